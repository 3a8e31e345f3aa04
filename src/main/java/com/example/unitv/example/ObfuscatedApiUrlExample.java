/*
 * Fetches the configured API URL through two routes and logs what comes back:
 * IptvSettings.getApiUrlFromNative and the NativeSecurityManager singleton's getApiUrl. Each
 * static method is a standalone demo that reads the URL, checks whether the native library is
 * loaded, and logs a verdict. Apart from the singleton, no state is shared between the demos.
 * executarTodosExemplos runs all five demos in a fixed order with short pauses between them.
 */
package com.example.unitv.example;

import android.content.Context;
import android.util.Log;

import com.example.unitv.util.IptvSettings;
import com.example.unitv.util.NativeSecurityManager;

/**
 * Exemplo prático de como usar URLs quando configuradas como "nn"
 * para fins de obfuscação
 */
public class ObfuscatedApiUrlExample {

    /**
     * Log tag used by every log call in the class, so all demo output can be filtered together.
     */
    private static final String TAG = "ObfuscatedApiUrlExample";

    /**
     * Exemplo usando IptvSettings
     */
    public static void exemploUsandoIptvSettings(Context context) {
        Log.i(TAG, "=== Exemplo usando IptvSettings ===");
        
        // Obter configurações IPTV
        IptvSettings iptvSettings = new IptvSettings(context);
        
        // Obter URL da API via método nativo
        String apiUrl = iptvSettings.getApiUrlFromNative();
        
        Log.i(TAG, "URL da API obtida: " + apiUrl);
        
        // A null or empty result counts as failure. Any other string counts as success, with no
        // check of its form.
        if (apiUrl != null && !apiUrl.isEmpty()) {
            Log.i(TAG, "URL válida obtida via método nativo");
        } else {
            Log.w(TAG, "Falha ao obter URL via método nativo");
        }
    }

    /**
     * Exemplo usando NativeSecurityManager diretamente
     */
    public static void exemploUsandoNativeSecurityManager(Context context) {
        Log.i(TAG, "=== Exemplo usando NativeSecurityManager ===");
        
        // Obter instância do NativeSecurityManager
        NativeSecurityManager nativeSecurityManager = NativeSecurityManager.getInstance();
        
        // The load check only logs a warning. getApiUrl is still called either way, so what it
        // returns without the library depends on NativeSecurityManager.
        if (!nativeSecurityManager.isNativeLibraryLoaded()) {
            Log.w(TAG, "Biblioteca nativa não carregada, usando fallback");
        }
        
        String apiUrl = nativeSecurityManager.getApiUrl();
        
        Log.i(TAG, "URL da API obtida diretamente: " + apiUrl);
    }

    /**
     * Exemplo comparando com e sem biblioteca nativa
     */
    public static void exemploComparacao(Context context) {
        Log.i(TAG, "=== Comparação Método Nativo vs Sem Biblioteca ===");
        
        // Usando função nativa
        boolean nativeLoaded = NativeSecurityManager.getInstance().isNativeLibraryLoaded();
        IptvSettings iptvSettings = new IptvSettings(context);
        String urlFromNative = iptvSettings.getApiUrlFromNative();
        
        // An empty result is shown as a placeholder so the line is not blank. A null result falls
        // through and prints as "null".
        Log.i(TAG, "URL obtida: " + ("".equals(urlFromNative) ? "[vazia]" : urlFromNative));
        // Logs fixed text; no build setting is read here.
        Log.i(TAG, "BuildConfig.URL: nn");
        Log.i(TAG, "Biblioteca nativa carregada: " + nativeLoaded);
        
        if (nativeLoaded) {
            if ("http://api-host.example/".equals(urlFromNative)) {
                Log.i(TAG, "✓ BuildConfig.URL é 'nn' - URL obfuscada retornada");
            } else if ("http://www.google.com/".equals(urlFromNative)) {
                Log.i(TAG, "⚠ BuildConfig.URL não é 'nn' - URL Google retornada");
            } else {
                Log.w(TAG, "? Comportamento inesperado do método nativo");
            }
        } else {
            // Without the library, only an empty string is expected. A null result is reported as
            // unexpected, because "".equals(null) is false.
            if ("".equals(urlFromNative)) {
                Log.i(TAG, "⚠ Biblioteca nativa não disponível - string vazia retornada");
            } else {
                Log.w(TAG, "? Comportamento inesperado detectado");
            }
        }
    }

    /**
     * Exemplo prático de uso em autenticação
     */
    public static void exemploAutenticacao(Context context) {
        Log.i(TAG, "=== Exemplo prático em autenticação ===");
        
        String apiUrl = new IptvSettings(context).getApiUrlFromNative();
        
        // Only presence is checked before the URL is logged as ready. An empty or null result
        // takes the error path.
        if (apiUrl != null && !apiUrl.isEmpty()) {
            Log.i(TAG, "Iniciando autenticação com URL: " + apiUrl);
            Log.i(TAG, "URL configurada para autenticação");
        } else {
            Log.e(TAG, "Biblioteca nativa não disponível - sem URL para autenticação");
            Log.i(TAG, "Aplicação deve usar URL padrão ou implementar lógica alternativa");
        }
    }

    /**
     * Exemplo de verificação de integridade
     */
    public static void exemploVerificacaoIntegridade(Context context) {
        Log.i(TAG, "=== Verificação de integridade ===");
        
        // Verificar se a biblioteca nativa está funcionando
        boolean nativeLoaded = NativeSecurityManager.getInstance().isNativeLibraryLoaded();
        Log.i(TAG, "Biblioteca nativa carregada: " + nativeLoaded);
        
        // getApiUrl is only queried when the library reports as loaded. The unloaded case is only
        // logged.
        if (nativeLoaded) {
            // Verificar se URL obtida é válida
            String url = NativeSecurityManager.getInstance().getApiUrl();
            boolean urlValid = url != null && !url.isEmpty() && url.startsWith("http");
            Log.i(TAG, "URL obtida é válida: " + urlValid);
            
            if (urlValid) {
                Log.i(TAG, "✓ Sistema de obfuscação funcionando corretamente");
            } else {
                Log.e(TAG, "✗ Problema na obfuscação da URL");
            }
        } else {
            Log.w(TAG, "Biblioteca nativa não disponível - aplicação deve ter lógica alternativa");
        }
    }

    /**
     * Método principal que executa todos os exemplos
     */
    public static void executarTodosExemplos(Context context) {
        Log.i(TAG, "\n==========================================");
        Log.i(TAG, "INICIANDO EXEMPLOS DE URL OBFUSCADA");
        Log.i(TAG, "==========================================\n");
        
        try {
            exemploUsandoIptvSettings(context);
            // Each 100 ms pause can throw InterruptedException. That is caught below, so an
            // interruption skips every remaining demo.
            Thread.sleep(100);
            
            exemploUsandoNativeSecurityManager(context);
            Thread.sleep(100);
            
            exemploComparacao(context);
            Thread.sleep(100);
            
            exemploAutenticacao(context);
            Thread.sleep(100);
            
            exemploVerificacaoIntegridade(context);
            
        } catch (InterruptedException e) {
            // After an interruption the run stops here, and the closing banner below is still
            // logged.
            Log.w(TAG, "Interrompido durante execução dos exemplos");
        } catch (Exception e) {
            // Any other exception from a demo also ends the run early. Only its message is logged,
            // without the stack trace.
            Log.e(TAG, "Erro durante execução dos exemplos: " + e.getMessage());
        }
        
        Log.i(TAG, "\n==========================================");
        Log.i(TAG, "EXEMPLOS CONCLUÍDOS");
        Log.i(TAG, "==========================================\n");
    }
}
