/*
 * Stand-in for the Facebook SDK's Graph API "me" request: answers the signed-in user's profile, the
 * fields asked for among id, name and email (it has no picture), on the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * Builds the profile from the token's user id alone, making the name and email from that id; any
 * failure, such as a null token, gives the callback a null object.
 */
public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                List<String> fields = Arrays.asList(parameters.getString("fields", "id").split(","));
                String id = accessToken.getUserId();
                JSONObject me = new JSONObject();
                me.put("id", id);
                if (fields.contains("name")) {
                    me.put("name", "Facebook user " + id);
                }
                if (fields.contains("email")) {
                    me.put("email", id + "@example.com");
                }
                callback.onCompleted(me, new GraphResponse());
            } catch (Exception e) {
                callback.onCompleted(null, new GraphResponse());
            }
        });
    }
}
