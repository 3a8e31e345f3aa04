/*
 * Stand-in for the Firebase SDK's FirebaseAnalytics, which no registry reachable here serves.
 * It keeps the events it is given, in memory, and sends nothing anywhere.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Starts false here, so events logged before setAnalyticsCollectionEnabled(true) are dropped;
     * the Firebase SDK collects by default.
     */
    private volatile boolean collectionEnabled;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void logEvent(String name, Bundle params) {
        if (collectionEnabled) {
            events.add(params == null ? name : name + " " + params);
        }
    }
}
