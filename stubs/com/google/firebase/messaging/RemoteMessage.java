// Stand-in for Firebase Cloud Messaging's message, which no registry here serves. It is built
// from a Bundle: keys starting "gcm.notification." (title, body) make the notification
// part, every other string extra is data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private static final String NOTIFICATION_PREFIX = "gcm.notification.";

    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle bundle) {
        boolean hasNotification = false;
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (!(value instanceof String)) {
                continue;
            }
            if (key.startsWith(NOTIFICATION_PREFIX)) {
                hasNotification = true;
            } else {
                // Reserved keys like "from" or "google.*" stay in data here; Firebase leaves them
                // out.
                data.put(key, (String) value);
            }
        }
        notification = hasNotification ? new Notification() : null;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    // The notification part; the app only checks that it is there.
    public static class Notification {
    }
}
