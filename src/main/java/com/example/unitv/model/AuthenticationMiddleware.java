/*
 * Gson maps the JSON answer onto these read-only fields, with success telling whether the
 * remaining values apply. An absent key leaves its field at the Java default: false, 0 or null.
 */
package com.example.unitv.model;

import com.google.gson.annotations.SerializedName;

/**
 * Resposta da autenticação no middleware (api/v2-d/api.php?action=auth).
 */
public class AuthenticationMiddleware {
    @SerializedName("success")
    private boolean success;
    @SerializedName("message")
    private String message;
    @SerializedName("server")
    private String server;
    @SerializedName("username")
    private String username;
    @SerializedName("password")
    private String password;
    @SerializedName("validity")
    private int validity; // dias
    @SerializedName("user_agent")
    private String userAgent;

    public boolean isSuccess() { return success; }
    public String getMessage() { return message; }
    public String getServer() { return server; }
    public String getUsername() { return username; }
    public String getPassword() { return password; }
    public int getValidity() { return validity; }
    public String getUserAgent() { return userAgent; }
}
