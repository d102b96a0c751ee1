/*
 * Handles Firebase Cloud Messaging callbacks and relays them to every listener registered on
 * ElvaTorSDK. A data message with a non-empty "body" entry is parsed as JSON and passed to each
 * listener's unReadMessage. A new token goes first to SingularUtil and then to each listener's
 * onNewToken.
 */
package com.star.union.elvator.third;

import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.star.union.network.ElvaTorSDK;
import com.star.union.network.listener.IElvaTorListener;
import com.star.union.network.utils.Logger;
import com.star.union.elvator.event.SingularUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StarFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        try {
            Map<String, String> data = message.getData();
            if (!data.isEmpty()) {
                String body = data.get("body");
                if (!TextUtils.isEmpty(body)){
                    // Malformed JSON throws JSONException, which the catch below logs, and no
                    // listener is called. Listeners receive the re-serialised toString output, not
                    // the raw body text.
                    JSONObject jsonObject = new JSONObject(body);
                    List<IElvaTorListener> listeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).unReadMessage(jsonObject.toString());
                    }
                }
            }
        } catch (JSONException je) {
            Logger.e("handleMessage JSONException", je);
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // Singular is given the token before any listener is told about it.
        SingularUtil.getInstance().registerFCMToken(token);

        List<IElvaTorListener> listeners = ElvaTorSDK.getInstance().getElvaTorListeners();
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onNewToken(token);
        }
    }
}
