/*
 * Wraps analytics and crash reporting behind static calls that catch and log any exception.
 * initialize caches the analytics instance, and crash keys work regardless of it.
 */
package com.example.unitv.util;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Acesso central ao Analytics e ao Crashlytics. Nenhum método lança exceção, mesmo sem initialize.
 */
public class FirebaseManager {
    private static final String TAG = "FirebaseManager";
    /**
     * Stays null until initialize succeeds.
     */
    private static FirebaseAnalytics analytics;

    public static void initialize(Context context) {
        try {
            analytics = FirebaseAnalytics.getInstance(context);
        } catch (Exception e) {
            Log.e(TAG, "Erro ao inicializar FirebaseManager", e);
        }
    }

    public static void setCustomKey(String key, String value) {
        try {
            // Fetched on each call rather than cached.
            FirebaseCrashlytics.getInstance().setCustomKey(key, value);
        } catch (Exception e) {
            Log.e(TAG, "Erro ao definir chave " + key, e);
        }
    }

    public static void logScreenView(String screenName, String screenClass) {
        // Screen views sent before a successful initialize are dropped without a log line.
        if (analytics == null) {
            return;
        }
        try {
            Bundle params = new Bundle();
            params.putString("screen_name", screenName);
            params.putString("screen_class", screenClass);
            // Sent as the standard screen_view event with screen_name and screen_class parameters.
            analytics.logEvent("screen_view", params);
        } catch (Exception e) {
            Log.e(TAG, "Erro ao registrar tela " + screenName, e);
        }
    }
}
