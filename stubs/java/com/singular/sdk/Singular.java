/*
 * Stand-in for the Singular attribution SDK: init checks the key and secret of its config, hands the
 * SDID to the config's handler and resolves the launch intent's link for the link handler; events,
 * revenue and the FCM token are kept in memory (readable by tests, printed by the console) and sent
 * nowhere.
 */
package com.singular.sdk;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Singular {
    /** One revenue call as it was made. */
    public static final class Revenue {
        public final String currency;
        public final double amount;
        public final Map<String, Object> attributes;

        Revenue(String currency, double amount, Map<String, Object> attributes) {
            this.currency = currency;
            this.amount = amount;
            this.attributes = attributes;
        }
    }

    public static SingularConfig config;
    /** Each event: its name and its attributes (null for a plain event). */
    public static final List<Map.Entry<String, JSONObject>> events = new ArrayList<>();
    public static final List<Revenue> revenues = new ArrayList<>();
    public static String fcmToken;

    private Singular() {
    }

    public static synchronized boolean init(Context context, SingularConfig singularConfig) {
        if (TextUtils.isEmpty(singularConfig.apiKey) || TextUtils.isEmpty(singularConfig.secret)) {
            return false;
        }
        config = singularConfig;
        if (singularConfig.sdidHandler != null) {
            if (singularConfig.customSdid != null) {
                singularConfig.sdidHandler.didSetSdid(singularConfig.customSdid);
            } else {
                singularConfig.sdidHandler.sdidReceived(UUID.randomUUID().toString());
            }
        }
        Uri link = singularConfig.linkIntent != null ? singularConfig.linkIntent.getData() : null;
        if (link != null && singularConfig.linkHandler != null) {
            HashMap<String, String> params = new HashMap<>();
            for (String key : link.getQueryParameterNames()) {
                params.put(key, link.getQueryParameter(key));
            }
            singularConfig.linkHandler.onResolved(new SingularLinkParams(link.toString(), "", params, false));
        }
        return true;
    }

    public static synchronized boolean event(String name) {
        events.add(new AbstractMap.SimpleEntry<>(name, (JSONObject) null));
        return config != null;
    }

    public static synchronized boolean eventJSON(String name, JSONObject args) {
        events.add(new AbstractMap.SimpleEntry<>(name, args));
        return config != null;
    }

    public static synchronized boolean revenue(String currency, double amount, Map<String, Object> attributes) {
        revenues.add(new Revenue(currency, amount, new HashMap<>(attributes)));
        return config != null;
    }

    public static synchronized void adRevenue(SingularAdData data) {
    }

    public static synchronized boolean setGlobalProperty(String key, String value, boolean overrideExisting) {
        return true;
    }

    public static synchronized void setCustomUserId(String id) {
    }

    public static synchronized void unsetCustomUserId() {
    }

    public static synchronized void setFCMDeviceToken(String token) {
        fcmToken = token;
    }
}
