package com.example.unitv.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

/**
 * Classe de integração com a biblioteca nativa de segurança
 * Esta classe fornece interface Java para funções nativas
 */
public class NativeSecurityManager {
    private static final String TAG = "NativeSecurityManager";
    /**
     * System.loadLibrary maps this name to lib<name>.so for the device ABI.
     */
    private static final String NATIVE_LIB = "unitv-native";
    
    // Flag para indicar se a biblioteca nativa foi carregada
    private static boolean libraryLoaded;
    
    static {
        try {
            // Runs once, at class initialization. Every wrapper checks libraryLoaded first, so a
            // missing library yields empty strings rather than link errors.
            System.loadLibrary(NATIVE_LIB);
            libraryLoaded = true;
            Log.i(TAG, "✅ Biblioteca nativa '" + NATIVE_LIB + "' carregada com sucesso");
            
            // Teste de sanidade - chama uma função simples para verificar se funciona
            try {
                // The result is only logged. The inner handler catches Exception only, so an
                // UnsatisfiedLinkError from a missing native symbol reaches the outer catch and
                // sets libraryLoaded to false.
                NativeSecurityManager testInstance = new NativeSecurityManager();
                String testResult = testInstance.getApiUrl();
                Log.i(TAG, "✅ Teste de função nativa bem-sucedido: "
                        + (testResult != null && !testResult.isEmpty() ? "OK" : "FALHOU"));
            } catch (Exception testException) {
                Log.w(TAG, "⚠️ Biblioteca carregada mas teste falhou: " + testException.getMessage());
            }
            
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "❌ ERRO ao carregar biblioteca nativa '" + NATIVE_LIB + "': " + e.getMessage());
            Log.e(TAG, "📱 ABI do dispositivo: " + System.getProperty("os.arch"));
            Log.e(TAG, "📂 Caminho da biblioteca esperado: lib/" + System.getProperty("os.arch") + "/lib" + NATIVE_LIB + ".so");
            // From here on every wrapper returns "" without calling native code.
            libraryLoaded = false;
        }
    }
    
    /**
     * Created lazily under the class lock. This instance is separate from the throwaway one built
     * in the static block.
     */
    private static NativeSecurityManager instance;
    
    /**
     * Singleton pattern para garantir uma única instância
     */
    public static synchronized NativeSecurityManager getInstance() {
        if (instance == null) {
            instance = new NativeSecurityManager();
        }
        return instance;
    }
    
    private NativeSecurityManager() {
    }
    
    /**
     * Verifica se a biblioteca nativa foi carregada com sucesso
     * @return true se a biblioteca está disponível, false caso contrário
     */
    public boolean isNativeLibraryLoaded() {
        // Fixed once class initialization finishes.
        return libraryLoaded;
    }
    
    /**
     * Obtém informações sobre o carregamento da biblioteca nativa
     * @return String com detalhes do status da biblioteca
     */
    public String getLibraryLoadInfo() {
        StringBuilder info = new StringBuilder();
        info.append("Biblioteca carregada: ").append(libraryLoaded ? "SIM" : "NÃO");
        info.append("\nABI do dispositivo: ").append(System.getProperty("os.arch", "unknown"));
        // Build.CPU_ABI reports only the primary ABI. SUPPORTED_ABIS below lists all of them.
        info.append("\nArquitetura CPU: ").append(Build.CPU_ABI);
        info.append("\nArquiteturas suportadas: ");
        for (String abi : Build.SUPPORTED_ABIS) {
            info.append(abi).append(" ");
        }
        return info.toString();
    }
    
    /**
     * Obtém hash do APK via função nativa
     * @param context Contexto da aplicação
     * @return Hash do APK, ou string vazia em caso de falha
     */
    public String getApkHash(Context context) {
        // All wrappers return "" when the library is missing, when native code returns null, or
        // when it throws an Exception, so callers cannot tell a failure from an empty value.
        // Errors such as UnsatisfiedLinkError are not caught.
        if (!libraryLoaded) {
            Log.e(TAG, "Biblioteca nativa não carregada - getApkHash");
            return "";
        }
        
        try {
            // Native code receives the path of the installed base APK, not the Context.
            String sourceDir = context.getApplicationInfo().sourceDir;
            Log.d(TAG, "Calculando hash do APK: " + sourceDir);
            String hash = getApkHashNative(sourceDir);
            return hash != null ? hash : "";
        } catch (Exception e) {
            Log.e(TAG, "Erro ao obter hash do APK via nativo: " + e.getMessage());
            return "";
        }
    }
    
    /**
     * Obtém assinatura do APK via função nativa
     * @param context Contexto da aplicação
     * @return Assinatura do APK, ou string vazia em caso de falha
     */
    public String getApkSignature(Context context) {
        if (!libraryLoaded) {
            Log.e(TAG, "Biblioteca nativa não carregada - getApkSignature");
            return "";
        }
        
        try {
            String signature = getApkSignatureNative(context);
            return signature != null ? signature : "";
        } catch (Exception e) {
            Log.e(TAG, "Erro ao obter assinatura do APK via nativo: " + e.getMessage());
            return "";
        }
    }
    
    /**
     * Obtém MAC Ethernet via função nativa
     * @return MAC Ethernet, ou string vazia em caso de falha
     */
    public String getEthernetMac() {
        if (!libraryLoaded) {
            Log.e(TAG, "Biblioteca nativa não carregada - getEthernetMac");
            return "";
        }
        
        try {
            String mac = getEthernetMacNative();
            return mac != null ? mac : "";
        } catch (Exception e) {
            Log.e(TAG, "Erro ao obter MAC Ethernet via nativo: " + e.getMessage());
            return "";
        }
    }
    
    /**
     * Obtém MAC WiFi via função nativa
     * @param context Contexto da aplicação
     * @return MAC WiFi, ou string vazia em caso de falha
     */
    public String getWifiMac(Context context) {
        if (!libraryLoaded) {
            Log.e(TAG, "Biblioteca nativa não carregada - getWifiMac");
            return "";
        }
        
        try {
            String mac = getWifiMacNative(context);
            return mac != null ? mac : "";
        } catch (Exception e) {
            Log.e(TAG, "Erro ao obter MAC WiFi via nativo: " + e.getMessage());
            return "";
        }
    }
    
    /**
     * Obtém informações do dispositivo via função nativa
     * @param context Contexto da aplicação
     * @return Informações do dispositivo, ou string vazia em caso de falha
     */
    public String getDeviceInfo(Context context) {
        if (!libraryLoaded) {
            Log.e(TAG, "Biblioteca nativa não carregada - getDeviceInfo");
            return "";
        }
        
        try {
            String deviceInfo = getDeviceInfoNative(context);
            return deviceInfo != null ? deviceInfo : "";
        } catch (Exception e) {
            Log.e(TAG, "Erro ao obter device info via nativo: " + e.getMessage());
            return "";
        }
    }
    
    /**
     * Obtém URL da API via função nativa
     * @return URL da API, ou string vazia em caso de falha
     */
    public String getApiUrl() {
        if (!libraryLoaded) {
            Log.e(TAG, "Biblioteca nativa não carregada - getApiUrl");
            return "";
        }
        
        try {
            String url = getObfuscatedApiUrlNative("nn");
            return url != null ? url : "";
        } catch (Exception e) {
            Log.e(TAG, "Erro ao obter URL da API via nativo: " + e.getMessage());
            return "";
        }
    }
    
    /**
     * Obtém informações completas de segurança do dispositivo
     * @param context Contexto da aplicação
     * @return Objeto SecurityInfo com todas as informações
     */
    public SecurityInfo getCompleteSecurityInfo(Context context) {
        // Each getter fails on its own, so one empty field does not stop the others. Without the
        // library every string is "" and isNativeMethod is false.
        SecurityInfo info = new SecurityInfo();
        info.apkHash = getApkHash(context);
        info.apkSignature = getApkSignature(context);
        info.ethernetMac = getEthernetMac();
        info.wifiMac = getWifiMac(context);
        info.deviceInfo = getDeviceInfo(context);
        // Wall-clock milliseconds, taken after all the native calls have returned.
        info.timestamp = System.currentTimeMillis();
        info.isNativeMethod = libraryLoaded;
        
        return info;
    }
    
    // ========== DECLARAÇÕES DE MÉTODOS NATIVOS ==========
    
    private native String getApkHashNative(String apkPath);
    
    private native String getApkSignatureNative(Context context);
    
    private native String getEthernetMacNative();
    
    private native String getWifiMacNative(Context context);
    
    private native String getDeviceInfoNative(Context context);
    
    private native String getObfuscatedApiUrlNative(String encryptedUrl);
    
    /**
     * Classe para armazenar informações de segurança
     */
    public static class SecurityInfo {
        public String apkHash;
        public String apkSignature;
        public String ethernetMac;
        public String wifiMac;
        public String deviceInfo;
        public long timestamp;
        public boolean isNativeMethod;
        
        @Override
        public String toString() {
            // Prints MACs, hashes and device info in full.
            return "SecurityInfo{" +
                    "apkHash='" + apkHash + '\'' +
                    ", apkSignature='" + apkSignature + '\'' +
                    ", ethernetMac='" + ethernetMac + '\'' +
                    ", wifiMac='" + wifiMac + '\'' +
                    ", deviceInfo='" + deviceInfo + '\'' +
                    ", timestamp=" + timestamp +
                    ", isNativeMethod=" + isNativeMethod +
                    '}';
        }
        
        /**
         * Gera um fingerprint do dispositivo
         * @return String baseada nas informações coletadas
         */
        public String generateDeviceFingerprint() {
            // Example: apkHash "abcdef1234567890" with ethernet "AA:BB:CC:DD:EE:FF" gives
            // "abcdef12_AABBCCDDEEFF". A null or empty field is skipped, so the result starts with
            // "_" when apkHash is missing and is "" when every field is empty.
            StringBuilder sb = new StringBuilder();
            if (apkHash != null && !apkHash.isEmpty()) {
                // Takes the first 8 characters. A shorter hash is used whole.
                sb.append(apkHash.substring(0, Math.min(8, apkHash.length())));
            }
            if (ethernetMac != null && !ethernetMac.isEmpty()) {
                sb.append("_").append(ethernetMac.replace(":", ""));
            }
            if (wifiMac != null && !wifiMac.isEmpty()) {
                sb.append("_").append(wifiMac.replace(":", ""));
            }
            if (deviceInfo != null && !deviceInfo.isEmpty()) {
                // Math.abs(Integer.MIN_VALUE) is still negative, so a "-" can appear in this part.
                sb.append("_").append(Math.abs(deviceInfo.hashCode()));
            }
            return sb.toString();
        }
    }
}
