package com.cylero.android.app.viewer.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.manager.ManagerRegistry;

import com.cylero.android.app.viewer.activities.NotificationDetail;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.wabco.eicher.R;

import e.a.a_2;
import e.a.b_2;
import e.a.c_2;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Any exception is printed and the message then produces no notification.
        try {
            Log.e(TAG, "From: " + remoteMessage.l());

            if (remoteMessage.j().size() > 0) {
                Log.d(TAG, "Message data payload: " + remoteMessage.j());

            }

            if (remoteMessage.n() != null) {
                Log.d(TAG, "Message Notification Body: " + remoteMessage.n().c());
            }
            showNotification(remoteMessage.n().c(), remoteMessage.n().a());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void r(String s) {
        super.r(s);
    }

    // Shows the push notification, stores it and tells listeners about it
    private void showNotification(String title, String msg) {
        try {
            // A null or empty title becomes the app name. A blank title such as " " is kept.
            if (title == null) {
                title = getResources().getString(R.string.app_name);
            } else if (title != null && title.equalsIgnoreCase("")) {
                title = getResources().getString(R.string.app_name);
            }

            String message;
            message = msg;
            message = e.b.c_2.b(message, e.b.i.b_2.f());

            Bundle bundle = new Bundle();
            bundle.putString("notification_title", title);
            bundle.putString("notification_message", message);

            Intent notificationIntent = new Intent(this, NotificationDetail.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            notificationIntent.putExtras(bundle);

            // Request code 0 with FLAG_ONE_SHOT means the intent can be sent only once.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                    PendingIntent.FLAG_ONE_SHOT);

            NotificationCompat.Builder mBuilder;
            Uri ringUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // The branches differ only in the mipmap passed to u(), so keep the other calls in
            // step.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mBuilder = new NotificationCompat.Builder(this);
                mBuilder.u(R.mipmap.push_noti_ic);
                mBuilder.h(getResources().getColor(R.color.colorAccent));
                mBuilder.k(title);
                mBuilder.j(message);
                mBuilder.f(true);
                mBuilder.s(4);
                mBuilder.v(ringUri);
            } else {
                mBuilder = new NotificationCompat.Builder(this);
                mBuilder.u(R.mipmap.push_notify_trans);
                mBuilder.k(title);
                mBuilder.j(message);
                mBuilder.f(true);
                mBuilder.s(4);
                mBuilder.v(ringUri);
                mBuilder.h(getResources().getColor(R.color.colorAccent));
            }
            mBuilder.i(contentIntent);
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id 0 makes each new notification replace the previous one.
            mNotificationManager.notify(0, mBuilder.b());

            c_2 jsonObject = new c_2();
            jsonObject.B("title", title);
            jsonObject.B("message", message);
            saveNotification(jsonObject);
            // Receivers must listen for this exact action string.
            sendRefreshBroadcast();
        } catch (b_2 e) {
            Log.e("MyFirebaseMsgService", "Sending notification Exception " + e.toString());

        }

    }

    private void sendRefreshBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.fleetjackviewer.REFRESH_NOTIFICATION");
        intent.putExtra("new_notification_coming", true);
        this.sendBroadcast(intent);
    }

    /**
     * The new record is added first, then the stored entries in order. Once localNotify.h() is 5
     * or more, only indices 0 to 4 follow the record.
     */
    public void saveNotification(c_2 record) {
        try {
            a_2 notifyData = new a_2();
            // A null value under "notify_data" takes the first-save path, which stores the record
            // alone.
            if (ManagerRegistry.getInstance().
                    getPreferencesManager(getApplicationContext()).
                    getString("notify_data") == null) {

                notifyData.p(record);
                ManagerRegistry.getInstance().
                        getPreferencesManager(getApplicationContext()).
                        putString("notify_data", notifyData.toString());
            } else {
                a_2 localNotify;
                a_2 popularData;
                localNotify = new a_2(ManagerRegistry.getInstance().
                        getPreferencesManager(getApplicationContext()).
                        getString("notify_data"));
                popularData = new a_2();
                if (localNotify.h() < 5) {
                    popularData.p(record);

                    for (int i = 0; i < localNotify.h(); i++) {
                        popularData.p(localNotify.a(i));
                    }
                } else {
                    popularData.p(record);
                    for (int i = 0; i < 5; i++) {

                        popularData.p(localNotify.a(i));

                    }
                }

                ManagerRegistry.getInstance().
                        getPreferencesManager(getApplicationContext()).
                        putString("notify_data", popularData.toString());
            }
        } catch (b_2 e) {
            e.printStackTrace();
        }

    }
}
