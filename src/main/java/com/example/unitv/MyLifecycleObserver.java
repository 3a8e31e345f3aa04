/*
 * Logs start and pause of the observed lifecycle and, on start, forwards the event to one optional
 * listener.
 */
package com.example.unitv;

import android.util.Log;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public class MyLifecycleObserver implements DefaultLifecycleObserver {

    public interface OnAppForegroundListener {
        void onAppReturnedToForeground();
    }
    private OnAppForegroundListener foregroundListener;

    public void setOnAppForegroundListener(OnAppForegroundListener listener) {
        // Each call replaces the previous listener; passing null turns forwarding off.
        foregroundListener = listener;
    }
    @Override
    public void onStart(LifecycleOwner owner) {
        Log.d("MyLifecycleObserver", "App voltou ao foreground");
        // Skipped when no listener has been set yet.
        if (foregroundListener != null) {
            foregroundListener.onAppReturnedToForeground();
        }
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        Log.d("MyLifecycleObserver", "App foi para background");
    }
}
