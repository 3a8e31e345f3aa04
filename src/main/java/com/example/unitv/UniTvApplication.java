package com.example.unitv;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.example.unitv.util.FirebaseManager;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Classe Application customizada para inicializar configurações específicas para Android TV Box
 */
public class UniTvApplication extends MultiDexApplication {
    private FirebaseAnalytics firebaseAnalytics;
    private static UniTvApplication instance;
    /**
     * instance is assigned at construction, before onCreate, so getInstance can return an object
     * whose Firebase fields are still unset.
     */
    public UniTvApplication() {
        instance = this;
    }
    public static UniTvApplication getInstance() {
        return instance;
    }
    // Método utilitário que permite acesso ao Context em qualquer parte do app
    public static Context getAppContext() {
        // Returns null only if called before the Application object has been constructed.
        return instance != null ? instance.getApplicationContext() : null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initializeFirebase();
        // Registra o observer global
        androidx.lifecycle.ProcessLifecycleOwner.get().getLifecycle().addObserver(new MyLifecycleObserver());

    }

    /**
     * Inicializa o Firebase e configura os serviços específicos para Android TV
     */
    private void initializeFirebase() {
        // Any failure here is only logged and startup goes on, so firebaseAnalytics may stay null;
        // the logging methods check for that.
        try {
            // Inicializa o Firebase
            FirebaseApp.initializeApp(this);
            
            // Configura Firebase Analytics
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            
            // Configura Firebase Crashlytics
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            
            // Must follow the FirebaseAnalytics assignment, or analytics collection is never
            // enabled.
            configureFirebaseForTvBox(crashlytics);
            
            // Inicializa o FirebaseManager
            FirebaseManager.initialize(this);
            
            // Configura informações específicas para TV Box
            FirebaseManager.setCustomKey("device_type", "tv_box");
            FirebaseManager.setCustomKey("app_version", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            
        } catch (Exception e) {
            android.util.Log.e("UniTvApplication", "Erro ao inicializar Firebase", e);
        }
    }

    /**
     * Ativa a coleta do Analytics e do Crashlytics
     */
    private void configureFirebaseForTvBox(FirebaseCrashlytics crashlytics) {
        if (firebaseAnalytics != null) {
            firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        }
        
        if (crashlytics != null) {
            crashlytics.setCrashlyticsCollectionEnabled(true);
        }
    }


    /**
     * Método para registrar eventos do Firebase Analytics
     * @param eventName Nome do evento
     * @param paramKey Chave do parâmetro
     * @param paramValue Valor do parâmetro
     */
    public void logAnalyticsEvent(String eventName, String paramKey, String paramValue) {
        // The event is silently dropped when Firebase setup failed.
        if (firebaseAnalytics != null) {
            android.os.Bundle bundle = new android.os.Bundle();
            bundle.putString(paramKey, paramValue);
            firebaseAnalytics.logEvent(eventName, bundle);
        }
    }
    
    /**
     * Método para registrar eventos do Firebase Analytics sem parâmetros
     * @param eventName Nome do evento
     */
    public void logAnalyticsEvent(String eventName) {
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent(eventName, null);
        }
    }
    
    /**
     * Encerra o processo quando a interface do app deixa de ser visível
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        
        // TRIM_MEMORY_UI_HIDDEN arrives when all of the app's UI leaves the screen, so every move
        // to background ends the process and the next launch starts fresh.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            // Força o encerramento do aplicativo
            // para forçar um restart limpo
            android.os.Process.killProcess(android.os.Process.myPid());
            // Reached only if killProcess has not already ended the process.
            System.exit(1);
        }
    }

}
