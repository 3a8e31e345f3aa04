/*
 * Keeps the IPTV login state in one private SharedPreferences file, passing most string values
 * through SecureStorage on write and read, while the auth type, validity days and success flag are
 * stored as plain values. Every setter writes through one Editor created in the constructor and
 * calls apply(), so each call is committed on its own, whereas saveAuthResult stages the whole
 * auth outcome and commits it with a single apply. clearAuthData drops login and device values but
 * keeps the auth type, while clearAll empties the file. The API URL is not stored here but fetched
 * from NativeSecurityManager on each call.
 */
package com.example.unitv.util;

import android.content.Context;
import android.content.SharedPreferences;

public class IptvSettings {
    private static final String PREFS_NAME = "unitv_iptv_settings";

    private static final String KEY_WIFI_MAC = "wifi_mac";
    private static final String KEY_ETHERNET_MAC = "ethernet_mac";
    private static final String KEY_MOBILE_TOKEN = "mobile_token";
    private static final String KEY_SERVER_URL = "server_url";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_USER_AGENT = "user_agent";
    private static final String KEY_AUTH_TYPE = "auth_type";
    private static final String KEY_VALIDITY_DAYS = "validity_days";
    private static final String KEY_AUTH_SUCCESS = "auth_success";
    private static final String KEY_AUTH_MESSAGE = "auth_message";

    private final SharedPreferences prefs;
    /**
     * One Editor is shared by all setters, saveAuthResult and both clear methods, so every write
     * in this class goes through the same object.
     */
    private final SharedPreferences.Editor editor;
    private final SecureStorage secureStorage;
    private final NativeSecurityManager nativeSecurityManager;

    // Constantes para tipos de autenticação
    public static final String AUTH_TYPE_MAC = "mac_address";
    public static final String AUTH_TYPE_CODE = "activation_code";
    public static final String AUTH_TYPE_MOBILE = "mobile";
    public static final String AUTH_TYPE_CUSTOM_MAC = "custom_mac";
    public static final String AUTH_TYPE_USER_PASS_MIDDLEWARE = "user_pass_middleware";
    public static final String AUTH_TYPE_USER_PASS_XTREAM = "user_pass_xtream";

    public IptvSettings(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = prefs.edit();
        secureStorage = new SecureStorage();
        nativeSecurityManager = NativeSecurityManager.getInstance();
    }

    // Getters e Setters para dados do usuário
    public String getWifiMac() {
        // Reads the stored ciphertext, or null when the key was never written, and hands it to
        // SecureStorage.decrypt; the other encrypted getters follow the same pattern.
        String encrypted = prefs.getString(KEY_WIFI_MAC, null);
        return secureStorage.decrypt(encrypted);
    }

    public void setWifiMac(String wifiMac) {
        // The value is stored as returned by SecureStorage.encrypt, not as passed in; the other
        // encrypted setters do the same.
        editor.putString(KEY_WIFI_MAC, secureStorage.encrypt(wifiMac)).apply();
    }

    public String getEthernetMac() {
        String encrypted = prefs.getString(KEY_ETHERNET_MAC, null);
        return secureStorage.decrypt(encrypted);
    }

    public void setEthernetMac(String ethernetMac) {
        editor.putString(KEY_ETHERNET_MAC, secureStorage.encrypt(ethernetMac)).apply();
    }

    public String getMobileToken() {
        String encrypted = prefs.getString(KEY_MOBILE_TOKEN, null);
        return secureStorage.decrypt(encrypted);
    }

    public void setMobileToken(String mobileToken) {
        editor.putString(KEY_MOBILE_TOKEN, secureStorage.encrypt(mobileToken)).apply();
    }

    public String getServerUrl() {
        String encrypted = prefs.getString(KEY_SERVER_URL, null);
        return secureStorage.decrypt(encrypted);
    }

    public void setServerUrl(String serverUrl) {
        editor.putString(KEY_SERVER_URL, secureStorage.encrypt(serverUrl)).apply();
    }

    /**
     * Obtém URL da API pelo método nativo
     */
    public String getApiUrlFromNative() {
        // Any exception from the native side becomes an empty string, so callers must treat "" as
        // no URL available.
        try {
            return nativeSecurityManager.getApiUrl();
        } catch (Exception e) {
            return "";
        }
    }

    public String getUsername() {
        String encrypted = prefs.getString(KEY_USERNAME, null);
        return secureStorage.decrypt(encrypted);
    }

    public void setUsername(String username) {
        editor.putString(KEY_USERNAME, secureStorage.encrypt(username)).apply();
    }

    public String getPassword() {
        String encrypted = prefs.getString(KEY_PASSWORD, null);
        return secureStorage.decrypt(encrypted);
    }

    public void setPassword(String password) {
        editor.putString(KEY_PASSWORD, secureStorage.encrypt(password)).apply();
    }

    public String getUserAgent() {
        String encrypted = prefs.getString(KEY_USER_AGENT, null);
        // Unlike the other encrypted getters, a missing key never reaches decrypt and yields the
        // default "UniTV/1.0" instead.
        return encrypted != null ? secureStorage.decrypt(encrypted) : "UniTV/1.0";
    }

    public void setUserAgent(String userAgent) {
        editor.putString(KEY_USER_AGENT, secureStorage.encrypt(userAgent)).apply();
    }

    public String getAuthType() {
        // Stored without encryption; when nothing was saved the MAC-address type is assumed, so a
        // fresh install reports AUTH_TYPE_MAC.
        return prefs.getString(KEY_AUTH_TYPE, AUTH_TYPE_MAC);
    }

    public void setAuthType(String authType) {
        editor.putString(KEY_AUTH_TYPE, authType).apply();
    }

    public int getValidityDays() {
        // Plain int that reads as 0 when no auth result has been saved or after clearAuthData.
        return prefs.getInt(KEY_VALIDITY_DAYS, 0);
    }

    public void setValidityDays(int validityDays) {
        editor.putInt(KEY_VALIDITY_DAYS, validityDays).apply();
    }

    public boolean isAuthSuccess() {
        // Defaults to false, so a fresh or cleared install counts as not authenticated.
        return prefs.getBoolean(KEY_AUTH_SUCCESS, false);
    }

    public void setAuthSuccess(boolean success) {
        editor.putBoolean(KEY_AUTH_SUCCESS, success).apply();
    }

    public String getAuthMessage() {
        String encrypted = prefs.getString(KEY_AUTH_MESSAGE, null);
        return secureStorage.decrypt(encrypted);
    }

    public void setAuthMessage(String message) {
        editor.putString(KEY_AUTH_MESSAGE, secureStorage.encrypt(message)).apply();
    }

    public void saveAuthResult(boolean success, String message, String serverUrl, 
                              String username, String password, int validityDays, String userAgent) {
        // All seven auth values are staged on the editor and committed by one apply(), so they
        // land together instead of one commit per setter.
        editor.putBoolean(KEY_AUTH_SUCCESS, success)
              .putString(KEY_AUTH_MESSAGE, secureStorage.encrypt(message))
              .putString(KEY_SERVER_URL, secureStorage.encrypt(serverUrl))
              .putString(KEY_USERNAME, secureStorage.encrypt(username))
              .putString(KEY_PASSWORD, secureStorage.encrypt(password))
              .putInt(KEY_VALIDITY_DAYS, validityDays)
              .putString(KEY_USER_AGENT, secureStorage.encrypt(userAgent))
              .apply();
    }

    public void clearAuthData() {
        // Removes credentials, the auth outcome, both MACs and the mobile token in one apply, but
        // leaves KEY_AUTH_TYPE, so the chosen login method survives.
        editor.remove(KEY_USERNAME)
              .remove(KEY_PASSWORD)
              .remove(KEY_SERVER_URL)
              .remove(KEY_AUTH_SUCCESS)
              .remove(KEY_AUTH_MESSAGE)
              .remove(KEY_VALIDITY_DAYS)
              .remove(KEY_USER_AGENT)
              .remove(KEY_WIFI_MAC)
              .remove(KEY_ETHERNET_MAC)
              .remove(KEY_MOBILE_TOKEN)
              .apply();
    }

    public void clearAll() {
        // Also removes the auth type, so getAuthType falls back to AUTH_TYPE_MAC afterwards.
        editor.clear().apply();
    }

    public boolean hasAuthCredentials() {
        String username = getUsername();
        String password = getPassword();
        
        // Both decrypted values must be non-null and non-empty; a stored username with no password
        // gives false.
        return username != null && !username.isEmpty() && 
               password != null && !password.isEmpty();
    }
}
