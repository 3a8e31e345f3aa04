/*
 * Signs a device in to an IPTV service, either through a middleware endpoint or directly against
 * an Xtream-style server, and keeps the outcome in IptvSettings. The middleware paths differ only
 * in what they put in the persisted Wi-Fi and Ethernet MAC slots. getAuthDataV2 then reads those
 * slots, encrypts them together with the mobile token into a single "e" parameter, and
 * authenticateMiddleware sends that parameter with a user agent chosen by each path. The Xtream
 * path sends trimmed credentials itself. Replies arrive asynchronously through Retrofit and reach
 * the caller's AuthenticationCallback, while the shared settings object carries the MAC slots,
 * token, auth type and result from one call to the next.
 */
package com.example.unitv.auth;

import android.content.Context;
import android.text.TextUtils;

import com.example.unitv.api.ApiManager;
import com.example.unitv.model.AuthenticationMiddleware;
import com.example.unitv.model.UserInfo;
import com.example.unitv.util.EncryptionKeyManager;
import com.example.unitv.util.IptvSettings;
import com.example.unitv.util.NetworkUtils;
import com.github.mervick.aes_everywhere.legacy.Aes256;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Gerenciador unificado de autenticação IPTV
 * Suporta todos os tipos de autenticação existentes
 */
public class UnifiedAuthenticationManager {
    
    /**
     * The five sign-in paths this class offers; each method records its kind in settings as its
     * own lowercase string label.
     */
    public enum AuthType {
        MAC_ADDRESS,
        MOBILE,
        USER_PASS_MIDDLEWARE,
        CUSTOM_MAC,
        USER_PASS_XTREAM
    }
    
    /**
     * Application context, so a long-lived manager holds no Activity.
     */
    private final Context context;
    /**
     * Persistent store read or written by every method; the MAC slots and mobile token set here
     * feed later calls to getAuthDataV2 and getMiddlewareAuthData.
     */
    private final IptvSettings iptvSettings;
    
    public UnifiedAuthenticationManager(Context context) {
        this.context = context.getApplicationContext();
        this.iptvSettings = new IptvSettings(this.context);
    }
    
    /**
     * Autenticação por MAC Address
     */
    public void authenticateMacAddress(String middlewareUrl, AuthenticationCallback callback) {
        try {
            // Empties the MAC slots, which an earlier code, user/password or custom MAC sign-in
            // filled, so getAuthDataV2 sends and stores the device MACs.
            iptvSettings.setWifiMac(null);
            iptvSettings.setEthernetMac(null);
            Map<String, String> params = getAuthDataV2(false);
            authenticateMiddleware(middlewareUrl, params, "UniTV_MAC", callback);
            // Written once the request is queued, before the server replies, so it names the
            // chosen path rather than its outcome; it is skipped only if building the payload
            // throws.
            iptvSettings.setAuthType("mac_address");
        } catch (Exception e) {
            // Reached when reading the device MACs or encrypting throws; such failures go to the
            // String overload of onError.
            callback.onError("MAC authentication failed: " + e.getMessage());
        }
    }
    
    /**
     * Autenticação Mobile
     */
    public void authenticateMobile(String middlewareUrl, String mobileCode, AuthenticationCallback callback) {
        try {
            // Stored before the payload is built so getAuthDataV2 puts it in the mobile field; it
            // stays stored and is also sent by later non-mobile sign-ins.
            iptvSettings.setMobileToken(mobileCode);
            // As in authenticateMacAddress, the device MACs replace whatever an earlier sign-in
            // stored in the MAC slots.
            iptvSettings.setWifiMac(null);
            iptvSettings.setEthernetMac(null);
            // true makes the payload carry isMobile=true, which with the user agent is all that
            // separates this path from the MAC one.
            Map<String, String> params = getAuthDataV2(true);
            authenticateMiddleware(middlewareUrl, params, "UniTV_Mobile", callback);
            iptvSettings.setAuthType("mobile");
        } catch (Exception e) {
            callback.onError("Mobile authentication failed: " + e.getMessage());
        }
    }
    
    /**
     * Autenticação por Código de Ativação
     */
    public void authenticateCode(String middlewareUrl, String code, AuthenticationCallback callback) {
        try {
            // A null or empty code is rejected before any settings change, so the earlier MAC
            // slots survive.
            if (TextUtils.isEmpty(code)) {
                callback.onError("Activation code is required");
                return;
            }
            // Worked example: code "AB12" fills both slots with "AB12:AB12", which is non-empty,
            // so getAuthDataV2 sends it as wifi and lan instead of reading the device MACs; the
            // payload's code field still carries "NAN".
            String mac = code + ":" + code; // wifi/mac + lan/eth
            iptvSettings.setWifiMac(mac);
            iptvSettings.setEthernetMac(mac);
            Map<String, String> params = getAuthDataV2(false);
            authenticateMiddleware(middlewareUrl, params, "UniTV_Code", callback);
            iptvSettings.setAuthType("activation_code");
        } catch (Exception e) {
            callback.onError("Activation code authentication failed: " + e.getMessage());
        }
    }
    
    /**
     * Autenticação por Usuário/Senha (Middleware)
     */
    public void authenticateUserPassMiddleware(String middlewareUrl, String username, String password, AuthenticationCallback callback) {
        try {
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                callback.onError("Username and password are required");
                return;
            }
            // The credentials travel in the MAC slots: username "joe" with password "pw" becomes
            // "joe:pw" for both wifi and lan.
            String mac = username + ":" + password;
            iptvSettings.setWifiMac(mac);
            iptvSettings.setEthernetMac(mac);
            Map<String, String> params = getAuthDataV2(false);
            authenticateMiddleware(middlewareUrl, params, "UniTV_UserPass", callback);
            iptvSettings.setAuthType("user_pass_middleware");
        } catch (Exception e) {
            callback.onError("User/Password middleware authentication failed: " + e.getMessage());
        }
    }
    
    /**
     * Autenticação por MAC Customizado
     */
    public void authenticateCustomMac(String middlewareUrl, String customMac, AuthenticationCallback callback) {
        try {
            // Checked before touching settings, so a rejected value leaves the earlier slots
            // unchanged.
            if (TextUtils.isEmpty(customMac) || !isValidMacFormat(customMac)) {
                callback.onError("Invalid MAC address format");
                return;
            }
            // Uppercased so "aa-bb-cc-dd-ee-ff" and "AA-BB-CC-DD-EE-FF" send the same value; the
            // separator is kept as typed.
            iptvSettings.setWifiMac(customMac.toUpperCase());
            iptvSettings.setEthernetMac(customMac.toUpperCase());
            Map<String, String> params = getAuthDataV2(false);
            authenticateMiddleware(middlewareUrl, params, "UniTV_CustomMAC", callback);
            iptvSettings.setAuthType("custom_mac");
        } catch (Exception e) {
            callback.onError("Custom MAC authentication failed: " + e.getMessage());
        }
    }
    
    /**
     * Autenticação por Usuário/Senha (Xtream)
     */
    public void authenticateUserPassXtream(String serverUrl, String username, String password, AuthenticationCallback callback) {
        try {
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                callback.onError("Username and password are required");
                return;
            }
            
            // Both values are trimmed and the username lowercased; the password keeps its case.
            // The same values are sent and saved, so stored credentials match what the server saw.
            final String finalUsername = username.toLowerCase().trim();
            final String finalPassword = password.trim();
            
            // Unlike the middleware paths, nothing is stored before the call; settings change only
            // when a reply with a body arrives.
            ApiManager.getXtreamApi(serverUrl, context).authenticate(finalUsername, finalPassword)
                    .enqueue(new Callback<UserInfo>() {
                        @Override
                        public void onResponse(Call<UserInfo> call, Response<UserInfo> response) {
                            // Any 2xx reply with a body counts: onXtreamSuccess is called even
                            // when userInfo.auth is not 1, with authSuccess saved as false, so the
                            // callback has to check auth itself.
                            if (response.isSuccessful() && response.body() != null) {
                                UserInfo userInfo = response.body();
                                
                                // Salvar configurações
                                iptvSettings.setServerUrl(serverUrl);
                                iptvSettings.setUsername(finalUsername);
                                iptvSettings.setPassword(finalPassword);
                                iptvSettings.setAuthType("user_pass_xtream");
                                iptvSettings.setAuthSuccess(userInfo.auth == 1);
                                iptvSettings.setAuthMessage(userInfo.message);
                                
                                callback.onXtreamSuccess(userInfo);
                            } else {
                                // HTTP error codes and empty bodies end here with nothing saved.
                                callback.onError("Xtream authentication failed: " + response.message());
                            }
                        }
                        
                        @Override
                        public void onFailure(Call<UserInfo> call, Throwable t) {
                            // Transport failures go to the Throwable overload instead of a message
                            // string.
                            callback.onError(t);
                        }
                    });
        } catch (Exception e) {
            callback.onError("Xtream authentication failed: " + e.getMessage());
        }
    }
    
    /**
     * Obtém dados de autenticação no formato criptografado V2
     */
    private Map<String, String> getAuthDataV2(boolean isMobile) throws Exception {
        String wifiMac = iptvSettings.getWifiMac();
        String lanMac = iptvSettings.getEthernetMac();
        
        // If either slot is missing, both are replaced, so wifi and lan come from the same source;
        // the MACs read here are persisted and reused by later calls.
        if (wifiMac == null || lanMac == null || wifiMac.isEmpty() || lanMac.isEmpty()) {
            wifiMac = NetworkUtils.getMacWifi(context).toUpperCase();
            lanMac = NetworkUtils.getMacEthernet(context).toUpperCase();
            iptvSettings.setWifiMac(wifiMac);
            iptvSettings.setEthernetMac(lanMac);
        }
        
        // For a plain MAC sign-in with no token this yields
        // "wifi=<WIFI>&lan=<LAN>&code=NAN&mobile=NAN&isMobile=false", with the placeholders being
        // the uppercased device MACs.
        String txt = String.format(
            Locale.getDefault(),
            "wifi=%s&lan=%s&code=%s&mobile=%s&isMobile=%s",
            wifiMac,
            lanMac,
            "NAN",
            iptvSettings.getMobileToken() == null ? "NAN" : iptvSettings.getMobileToken(),
            isMobile ? "true" : "false"
        );
        
        Map<String, String> map = new HashMap<>();
        // The whole query string is encrypted with the key from EncryptionKeyManager and sent as
        // the one "e" entry, so none of the values travel in plain form.
        String data = Aes256.encrypt(txt, EncryptionKeyManager.getKey());
        map.put("e", data);
        
        return map;
    }
    
    /**
     * Obtém dados de autenticação para middleware
     */
    public Map<String, String> getMiddlewareAuthData() throws Exception {
        // Only a stored "mobile" type sets isMobile; any other or missing type rebuilds a
        // non-mobile payload from the current slots.
        boolean isMobile = "mobile".equals(iptvSettings.getAuthType());
        return getAuthDataV2(isMobile);
    }
    
    /**
     * Autenticação genérica para middleware
     */
    private void authenticateMiddleware(String middlewareUrl, Map<String, String> params, String userAgent, AuthenticationCallback callback) {
        try {
            ApiManager.getXtreamApi(middlewareUrl, context)
                    .getEaiAuth(params, userAgent)
                    .enqueue(new Callback<AuthenticationMiddleware>() {
                        @Override
                        public void onResponse(Call<AuthenticationMiddleware> call, Response<AuthenticationMiddleware> response) {
                            if (response.isSuccessful() && response.body() != null) {
                                AuthenticationMiddleware authData = response.body();
                                
                                // Salvar dados de autenticação
                                if (authData.isSuccess()) {
                                    iptvSettings.saveAuthResult(
                                        authData.isSuccess(),
                                        authData.getMessage(),
                                        authData.getServer(),
                                        authData.getUsername(),
                                        authData.getPassword(),
                                        authData.getValidity(),
                                        authData.getUserAgent()
                                    );
                                }
                                
                                callback.onMiddlewareSuccess(authData);
                            } else {
                                callback.onError("Middleware authentication failed: " + response.message());
                            }
                        }
                        
                        @Override
                        public void onFailure(Call<AuthenticationMiddleware> call, Throwable t) {
                            callback.onError(t);
                        }
                    });
        } catch (Exception e) {
            // Catches exceptions from building the API client or queuing the call; the calling
            // method still records its auth type after this returns.
            callback.onError("Middleware authentication error: " + e.getMessage());
        }
    }
    
    /**
     * Valida formato de MAC address
     */
    private boolean isValidMacFormat(String mac) {
        if (mac == null) return false;
        // Accepts six hex pairs joined by ':' or '-', and the separators may be mixed:
        // "aa:BB-cc:dd:ee:ff" passes, while "aabbccddeeff" fails.
        return mac.matches("^([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})$");
    }
    
    /**
     * Obtém o tipo de autenticação atual
     */
    public String getCurrentAuthType() {
        // Returns the label last written by a sign-in method, which may have been written even
        // though that sign-in failed.
        return iptvSettings.getAuthType();
    }
    
    /**
     * Verifica se está autenticado
     */
    public boolean isAuthenticated() {
        return iptvSettings.isAuthSuccess();
    }
    
    /**
     * Limpa dados de autenticação
     */
    public void clearAuthentication() {
        // Delegates to IptvSettings, which decides which fields are reset.
        iptvSettings.clearAuthData();
    }
    
    /**
     * Obtém configurações atuais
     */
    public IptvSettings getSettings() {
        // Returns the shared instance itself, so changes made through it affect what the sign-in
        // methods read next.
        return iptvSettings;
    }
}
