// Plain stand-in for Firebase's com.google.firebase.messaging.FirebaseMessaging (the push service can't be had here).
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * getToken returns a String (the real one returns a Task): a random UUID made once per install and
 * kept in the SharedPreferences file "firebase_messaging_stand_in", key "token", of the context
 * given to FirebaseApp.initializeApp. Before initializeApp it is kept in memory only.
 */
public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static String memoryToken;

    private FirebaseMessaging() {
    }

    /**
     * Works before FirebaseApp.initializeApp here, while Firebase's getInstance throws
     * IllegalStateException until the default app is initialised.
     */
    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        Context context;
        try {
            context = FirebaseApp.getInstance().getApplicationContext();
        } catch (IllegalStateException notInitialized) {
            if (memoryToken == null) memoryToken = UUID.randomUUID().toString();
            return memoryToken;
        }
        SharedPreferences prefs = context.getSharedPreferences("firebase_messaging_stand_in", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }
}
