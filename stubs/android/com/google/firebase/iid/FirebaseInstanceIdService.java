// Plain stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceIdService (the instance-id service can't be had here).
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** A plain Service that does nothing. */
public class FirebaseInstanceIdService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
