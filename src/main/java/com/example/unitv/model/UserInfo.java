/*
 * Receives the account response of player_api.php; Gson writes straight into the public fields.
 */
package com.example.unitv.model;

import com.google.gson.annotations.SerializedName;

/**
 * Resposta de player_api.php sem action (dados da conta).
 */
public class UserInfo {
    @SerializedName("user_info")
    public Details userInfo;
    /**
     * An int, so a missing "auth" key leaves it at 0.
     */
    @SerializedName("auth")
    public int auth;
    @SerializedName("message")
    public String message;

    public static class Details {
        @SerializedName("password")
        public String password;
    }
}
