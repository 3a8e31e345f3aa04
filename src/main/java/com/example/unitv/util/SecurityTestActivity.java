/*
 * Runs a one-screen diagnostic that calls each query on NativeSecurityManager and shows what it
 * returns and how long it took. onCreate builds the layout in code and then starts
 * initSecurityTest, which does all the calls on a background thread. The thread collects the
 * report in a StringBuilder, logs it, and posts it to the result view through runOnUiThread.
 * runQuickTest is a static entry point that can be called from anywhere with a Context. It runs
 * only the combined query and writes its fields to logcat, without any UI.
 */
package com.example.unitv.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

/**
 * Activity de teste para verificar o funcionamento da segurança nativa
 * Esta classe serve para testes e validação das funcionalidades implementadas
 */
public class SecurityTestActivity extends Activity {
    
    private static final String TAG = "SecurityTest";
    private NativeSecurityManager securityManager;
    /**
     * Set in onCreate before the worker thread starts, so the thread always sees a view to write
     * the final report into.
     */
    private TextView resultTextView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Cria interface simples para teste
        resultTextView = new TextView(this);
        TextView titleTextView = new TextView(this);
        titleTextView.setText("UniTV - Teste de Segurança Nativa");
        titleTextView.setTextSize(24);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setPadding(20, 20, 20, 10);
        
        resultTextView.setText("Carregando...");
        resultTextView.setTextSize(12);
        resultTextView.setTextColor(Color.WHITE);
        resultTextView.setPadding(20, 10, 20, 20);
        
        // Layout simples
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.BLACK);
        layout.addView(titleTextView);
        layout.addView(resultTextView);
        
        // The layout is attached before the test starts, so "Carregando..." stays visible while
        // the slow calls run.
        setContentView(layout);
        
        // Inicia os testes
        initSecurityTest();
    }
    
    /**
     * Inicializa e executa todos os testes de segurança
     */
    private void initSecurityTest() {
        // A single shared instance is obtained once here and then used from the worker thread.
        securityManager = NativeSecurityManager.getInstance();
        
        // Every security call runs here, off the main thread, because their times are measured and
        // may be long; nothing touches views until runOnUiThread.
        new Thread(() -> {
            StringBuilder results = new StringBuilder();
            
            try {
                results.append("=== TESTE DE SEGURANÇA NATIVA ===\n\n");
                
                // Verifica se a biblioteca nativa foi carregada
                boolean nativeLoaded = securityManager.isNativeLibraryLoaded();
                results.append("Biblioteca Nativa Carregada: ").append(nativeLoaded ? "SIM" : "NÃO").append("\n\n");
                
                // A missing library does not stop the test; the same calls still run, and section
                // 6 reports whether the combined result came from the native path.
                if (!nativeLoaded) {
                    results.append("AVISO: Biblioteca nativa não carregada. Usando métodos fallback.\n\n");
                }
                
                // 1. Teste de Hash do APK
                results.append("1. HASH DO APK:\n");
                // Each section measures wall-clock milliseconds around one call by reusing
                // startTime. For example, a call that starts at 1000 and returns at 1042 reports
                // 42ms.
                long startTime = System.currentTimeMillis();
                String apkHash = securityManager.getApkHash(this);
                long hashTime = System.currentTimeMillis() - startTime;
                // An empty string is treated as a failed call and shown as "ERRO"; anything the
                // call throws is handled by the catch below instead.
                results.append("   Hash: ").append(apkHash.isEmpty() ? "ERRO" : apkHash).append("\n");
                results.append("   Tempo: ").append(hashTime).append("ms\n\n");
                
                // 2. Teste de Assinatura do APK
                results.append("2. ASSINATURA DO APK:\n");
                startTime = System.currentTimeMillis();
                String signature = securityManager.getApkSignature(this);
                long sigTime = System.currentTimeMillis() - startTime;
                // Only the first 32 characters are shown, followed by "...". A 40-character
                // signature shows 32 characters and "...", and a 10-character one shows all 10
                // characters and "...".
                results.append("   Assinatura: ").append(signature.isEmpty() ? "ERRO" : signature.substring(0, Math.min(32, signature.length())) + "...").append("\n");
                results.append("   Tempo: ").append(sigTime).append("ms\n\n");
                
                // 3. Teste de MAC Address Ethernet
                results.append("3. MAC ETHERNET:\n");
                startTime = System.currentTimeMillis();
                String ethernetMac = securityManager.getEthernetMac();
                long ethTime = System.currentTimeMillis() - startTime;
                // An empty MAC is reported as not found rather than as an error, and it does not
                // affect the final status.
                results.append("   MAC: ").append(ethernetMac.isEmpty() ? "NÃO ENCONTRADO" : ethernetMac).append("\n");
                results.append("   Tempo: ").append(ethTime).append("ms\n\n");
                
                // 4. Teste de MAC Address WiFi
                results.append("4. MAC WIFI:\n");
                startTime = System.currentTimeMillis();
                String wifiMac = securityManager.getWifiMac(this);
                long wifiTime = System.currentTimeMillis() - startTime;
                results.append("   MAC: ").append(wifiMac.isEmpty() ? "NÃO ENCONTRADO" : wifiMac).append("\n");
                results.append("   Tempo: ").append(wifiTime).append("ms\n\n");
                
                // 5. Teste de Informações do Dispositivo
                results.append("5. INFORMAÇÕES DO DISPOSITIVO:\n");
                startTime = System.currentTimeMillis();
                String deviceInfo = securityManager.getDeviceInfo(this);
                long deviceTime = System.currentTimeMillis() - startTime;
                results.append("   Info: ").append(deviceInfo.isEmpty() ? "ERRO" : deviceInfo).append("\n");
                results.append("   Tempo: ").append(deviceTime).append("ms\n\n");
                
                // 6. Teste das informações completas de segurança
                results.append("6. INFORMAÇÕES COMPLETAS:\n");
                startTime = System.currentTimeMillis();
                // The combined query is timed on its own, so it can be compared with the sum of
                // the five separate calls.
                NativeSecurityManager.SecurityInfo secInfo = securityManager.getCompleteSecurityInfo(this);
                long completeTime = System.currentTimeMillis() - startTime;
                
                results.append("   Fingerprint: ").append(secInfo.generateDeviceFingerprint()).append("\n");
                results.append("   Método: ").append(secInfo.isNativeMethod ? "NATIVO" : "FALLBACK").append("\n");
                results.append("   Tempo Total: ").append(completeTime).append("ms\n\n");
                
                // Resumo de Performance
                results.append("=== RESUMO DE PERFORMANCE ===\n");
                // Economia is the sum of the five separate times minus the combined time, and it
                // can come out negative. For example, 40+30+5+5+20 = 100ms individually against
                // 60ms combined gives 40ms.
                long totalTime = hashTime + sigTime + ethTime + wifiTime + deviceTime;
                results.append("Tempo Total Individual: ").append(totalTime).append("ms\n");
                results.append("Tempo Método Completo: ").append(completeTime).append("ms\n");
                results.append("Economia: ").append(totalTime - completeTime).append("ms\n\n");
                
                // Status Final
                results.append("=== STATUS FINAL ===\n");
                // Success needs a non-empty hash, signature and device info; the two MACs are left
                // out, so a device with no network interface can still report SUCESSO.
                boolean allSuccess = !apkHash.isEmpty() && !signature.isEmpty() && !deviceInfo.isEmpty();
                results.append("Status: ").append(allSuccess ? "SUCESSO" : "PARCIAL").append("\n");
                results.append("Timestamp: ").append(new Date()).append("\n");
                
                // Log para debug adicional
                Log.i(TAG, results.toString());
                
                // Atualiza a interface na thread principal
                runOnUiThread(() -> {
                    // Guards against the field being null when the posted runnable finally runs.
                    if (resultTextView != null) {
                        resultTextView.setText(results.toString());
                    }
                });
                
            } catch (Exception e) {
                Log.e(TAG, "Erro durante teste de segurança", e);
                
                // On any exception, only the message is shown in place of the partial report, and
                // the full stack trace goes to the log.
                runOnUiThread(() -> {
                    if (resultTextView != null) {
                        resultTextView.setText("ERRO: " + e.getMessage());
                    }
                });
            }
        }).start();
    }
    
    /**
     * Método estático para rodar teste rápido com saída no logcat
     */
    public static void runQuickTest(Context context) {
        // Runs the combined query on its own thread; failures are only logged, so callers get no
        // result or error back.
        new Thread(() -> {
            try {
                NativeSecurityManager secManager = NativeSecurityManager.getInstance();
                NativeSecurityManager.SecurityInfo info = secManager.getCompleteSecurityInfo(context);
                
                Log.i(TAG, "=== TESTE RÁPIDO DE SEGURANÇA ===");
                Log.i(TAG, "Biblioteca Nativa: " + secManager.isNativeLibraryLoaded());
                // The hash is null-checked and cut to 16 characters, while the MACs are
                // concatenated as they are, so a null MAC prints as "null".
                Log.i(TAG, "APK Hash: " + (info.apkHash != null ? info.apkHash.substring(0, Math.min(16, info.apkHash.length())) + "..." : "null"));
                Log.i(TAG, "Ethernet MAC: " + info.ethernetMac);
                Log.i(TAG, "WiFi MAC: " + info.wifiMac);
                Log.i(TAG, "Device Fingerprint: " + info.generateDeviceFingerprint());
                Log.i(TAG, "Método: " + (info.isNativeMethod ? "NATIVO" : "FALLBACK"));
                
            } catch (Exception e) {
                Log.e(TAG, "Erro no teste rápido", e);
            }
        }).start();
    }
}
