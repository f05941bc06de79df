// Plain stand-in for Firebase's com.google.firebase.FirebaseApp (Firebase services can't be had here).
package com.google.firebase;

import android.content.Context;

/** Keeps the application context that the other Firebase stand-ins use. */
public final class FirebaseApp {
    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    /**
     * Each call here replaces the kept instance and needs no Firebase options, while Firebase's
     * initializeApp(Context) returns the existing default app when there is one.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        Context app = context.getApplicationContext();
        instance = new FirebaseApp(app != null ? app : context);
        return instance;
    }

    /** @throws IllegalStateException before initializeApp */
    public static synchronized FirebaseApp getInstance() {
        if (instance == null) throw new IllegalStateException("FirebaseApp is not initialized");
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
