/*
 * Stand-in for the Firebase SDK's FirebaseApp, which no registry reachable here serves.
 * It keeps the application context it is given and sends nothing anywhere.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    /**
     * Always builds an instance; the Firebase SDK reads options from resources and returns null
     * when there are none.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp(context.getApplicationContext());
        }
        return instance;
    }

}
