/*
 * Stand-in for Firebase Cloud Messaging's client: the registration token is made once from a random
 * UUID and kept in memory; a token handed to the messaging service replaces it.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private String token;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            token = "fcm-" + UUID.randomUUID();
        }
        return Tasks.forResult(token);
    }

    synchronized void setToken(String newToken) {
        token = newToken;
    }
}
