// Plain stand-in for Firebase's com.google.firebase.messaging.FirebaseMessagingService (the push service can't be had here).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** A plain Service; a push is delivered by calling onMessageReceived with a RemoteMessage. */
public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
