// Plain stand-in for Firebase's com.google.firebase.messaging.RemoteMessage (the push service can't be had here).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A push message read from a Bundle of String extras:
 * "from" → getFrom(); "gcm.notification.title" / "gcm.notification.body" → getNotification()
 * (null when neither is present); every other String extra whose key starts with neither "gcm."
 * nor "google." → getData().
 */
public final class RemoteMessage {
    public static final String KEY_FROM = "from";
    public static final String KEY_TITLE = "gcm.notification.title";
    public static final String KEY_BODY = "gcm.notification.body";

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle != null ? new Bundle(bundle) : new Bundle();
    }

    public String getFrom() {
        return bundle.getString(KEY_FROM);
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            // Keys "message_type" and "collapse_key" end up in the data map here, while Firebase's
            // getData leaves them out along with "from".
            if (key.equals(KEY_FROM) || key.startsWith("gcm.") || key.startsWith("google.")) continue;
            String value = bundle.getString(key);
            if (value != null) data.put(key, value);
        }
        return Collections.unmodifiableMap(data);
    }

    public Notification getNotification() {
        if (!bundle.containsKey(KEY_TITLE) && !bundle.containsKey(KEY_BODY)) return null;
        return new Notification(bundle.getString(KEY_TITLE), bundle.getString(KEY_BODY));
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
