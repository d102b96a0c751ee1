/*
 * Stand-in for Firebase Cloud Messaging's service base class. A start intent delivers what the
 * console or a test hands it, as the push service would: an extra "token" is a new registration
 * token (kept by FirebaseMessaging, then onNewToken); otherwise the intent's extras are the data of
 * a received message (onMessageReceived).
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String token = intent.getStringExtra("token");
            if (token != null) {
                FirebaseMessaging.getInstance().setToken(token);
                onNewToken(token);
            } else {
                onMessageReceived(new RemoteMessage(intent.getExtras()));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
