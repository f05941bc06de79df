/*
 * Handles Firebase push messages by turning the notification payload's title and body into a
 * system notification that opens NotificationDetail. The body is stripped of all HTML before use,
 * and the title falls back to the app name when it is null or empty. Each shown notification is
 * also added to the front of a JSON list kept under the "notify_data" preference and announced by
 * a refresh broadcast so listeners can reload. A message with no notification payload makes
 * getNotification() return null at the showNotification call; the catch logs the exception, and
 * nothing is shown or stored.
 */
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Log.e(TAG, "From: " + remoteMessage.getFrom());

            if (remoteMessage.getData().size() > 0) {
                Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            }

            if (remoteMessage.getNotification() != null) {
                Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getTitle());
            }
            // Runs whether or not the data check above matched; data values are only logged, and
            // only the notification payload is shown.
            showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onNewToken(String s) {
        // Only hands the new token to the parent class; it is not stored or sent here.
        super.onNewToken(s);
    }

    // Shows the push notification, stores it and tells listeners about it
    private void showNotification(String title, String msg) {
        // Only JSONException is caught in this method; other failures reach the catch in
        // onMessageReceived.
        try {
            if (title == null) {
                title = getResources().getString(R.string.app_name);
            } else if (title != null && title.equalsIgnoreCase("")) {
                title = getResources().getString(R.string.app_name);
            }

            // Safelist.none() removes every tag and keeps only the text, so the shown and stored
            // message is plain text.
            String message = org.jsoup.Jsoup.clean(msg, org.jsoup.safety.Safelist.none());

            Bundle bundle = new Bundle();
            bundle.putString("notification_title", title);
            bundle.putString("notification_message", message);

            Intent notificationIntent = new Intent(this, NotificationDetail.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            notificationIntent.putExtras(bundle);

            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
            // PendingIntent, whose extras are replaced by the newest title and message;
            // FLAG_ONE_SHOT lets it fire once.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder mBuilder;
            Uri ringUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // The branches differ only in the mipmap passed to setSmallIcon(), so keep the other calls in
            // step.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mBuilder = new NotificationCompat.Builder(this);
                mBuilder.setSmallIcon(R.mipmap.push_noti_ic);
                mBuilder.setColor(getResources().getColor(R.color.colorAccent));
                mBuilder.setContentTitle(title);
                mBuilder.setContentText(message);
                mBuilder.setAutoCancel(true);
                mBuilder.setPriority(4);
                mBuilder.setSound(ringUri);
            } else {
                mBuilder = new NotificationCompat.Builder(this);
                mBuilder.setSmallIcon(R.mipmap.push_notify_trans);
                mBuilder.setContentTitle(title);
                mBuilder.setContentText(message);
                mBuilder.setAutoCancel(true);
                mBuilder.setPriority(4);
                mBuilder.setSound(ringUri);
                mBuilder.setColor(getResources().getColor(R.color.colorAccent));
            }
            mBuilder.setContentIntent(contentIntent);
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id 0 makes each new notification replace the previous one instead of
            // adding another.
            mNotificationManager.notify(0, mBuilder.build());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("title", title);
            jsonObject.put("message", message);
            saveNotification(jsonObject);
            sendRefreshBroadcast();
        } catch (JSONException e) {
            Log.e("MyFirebaseMsgService", "Sending notification Exception " + e.toString());

        }

    }

    /**
     * Receivers must register for this exact action string; the boolean extra marks that a new
     * entry was just saved.
     */
    private void sendRefreshBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.exampleviewer.REFRESH_NOTIFICATION");
        intent.putExtra("new_notification_coming", true);
        this.sendBroadcast(intent);
    }

    /**
     * The new record is added first, then the stored entries in order. Once localNotify.length() is 5
     * or more, only indices 0 to 4 follow the record.
     */
    public void saveNotification(JSONObject record) {
        try {
            JSONArray notifyData = new JSONArray();
            // A missing "notify_data" preference starts a list that holds only this record.
            if (ManagerRegistry.getInstance().
                    getPreferencesManager(getApplicationContext()).
                    getString("notify_data") == null) {

                notifyData.put(record);
                ManagerRegistry.getInstance().
                        getPreferencesManager(getApplicationContext()).
                        putString("notify_data", notifyData.toString());
            } else {
                JSONArray localNotify;
                JSONArray popularData;
                localNotify = new JSONArray(ManagerRegistry.getInstance().
                        getPreferencesManager(getApplicationContext()).
                        getString("notify_data"));
                popularData = new JSONArray();
                // The stored list grows to at most six entries. Example: with 5 stored, the record
                // plus all 5 gives 6; the next time 6 are stored, the record plus indices 0 to 4
                // gives 6 again and drops the oldest entry, at index 5.
                if (localNotify.length() < 5) {
                    popularData.put(record);

                    for (int i = 0; i < localNotify.length(); i++) {
                        popularData.put(localNotify.get(i));
                    }
                } else {
                    popularData.put(record);
                    for (int i = 0; i < 5; i++) {

                        popularData.put(localNotify.get(i));

                    }
                }

                ManagerRegistry.getInstance().
                        getPreferencesManager(getApplicationContext()).
                        putString("notify_data", popularData.toString());
            }
        } catch (JSONException e) {
            // A stored value that is not valid JSON array text ends up here, and the new record is
            // not saved.
            e.printStackTrace();
        }

    }
}
