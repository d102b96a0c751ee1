/*
 * Exercises the analytics and push jobs that ElvaTorSDK.init connects. Outgoing calls are read
 * back from the recorded event lists on FirebaseAnalytics, Singular and AppEventsLogger, and
 * listener calls from one proxy listener. Before each test, setup runs attachBaseContext, builds
 * an activity and calls init, then empties all recordings so each test sees only its own calls.
 * The proxy and its recorded calls are static, so every test in the class shares them.
 */
package com.star.union.elvator.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType;
import com.singular.sdk.Singular;
import com.star.union.elvator.third.StarFirebaseMessagingService;
import com.star.union.elvator.third.ThirdFB;
import com.star.union.network.ElvaTorEvent;
import com.star.union.network.ElvaTorSDK;
import com.star.union.network.listener.IElvaTorListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.facebook.appevents.AppEventsLogger;

/** The analytics and push jobs, through ElvaTorEvent as ElvaTorSDK.init loads SuEvent, read from the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class EventJobsTest {
    /** Each listener call: the method's name, then its arguments. */
    private static final List<List<Object>> calls = Collections.synchronizedList(new ArrayList<>());
    private static IElvaTorListener listener;
    private final ElvaTorEvent events = ElvaTorEvent.getInstance();
    private Application app;
    private Activity activity;
    private FirebaseAnalytics firebase;

    @Before
    public void initSdk() {
        // The proxy is built and registered only once; later tests reuse it and only clear the
        // calls it recorded.
        if (listener == null) {
            listener = (IElvaTorListener) Proxy.newProxyInstance(IElvaTorListener.class.getClassLoader(),
                    new Class<?>[]{IElvaTorListener.class}, (proxy, method, args) -> {
                        if (method.getDeclaringClass() == Object.class) {
                            // Object methods answer without being recorded: equals by identity,
                            // hashCode 0 and toString "recorder", so keeping the listener in a
                            // collection or printing it adds no entry to calls.
                            return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : "recorder";
                        }
                        List<Object> call = new ArrayList<>(Collections.singletonList(method.getName()));
                        // For a method with no parameters args is null, and the call is recorded
                        // as the name alone.
                        Collections.addAll(call, args == null ? new Object[0] : args);
                        calls.add(call);
                        return null;
                    });
            ElvaTorSDK.getInstance().setListener(listener);
        }
        app = RuntimeEnvironment.getApplication();
        // The SDK gets the application first, then is initialised with a resumed activity and the
        // ids 1001 and 1.
        ElvaTorSDK.getInstance().attachBaseContext(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ElvaTorSDK.getInstance().init(activity, 1001, 1);
        firebase = FirebaseAnalytics.getInstance(app);
        // Events logged by init itself are dropped, so assertions see only the test's own calls.
        firebase.events.clear();
        Singular.events.clear();
        Singular.revenues.clear();
        calls.clear();
    }

    private List<String> firebaseNames() {
        List<String> names = new ArrayList<>();
        // Names come back in the order they were logged, with duplicates kept.
        for (Map.Entry<String, Bundle> e : firebase.events) names.add(e.getKey());
        return names;
    }

    private Bundle firebaseParams(String name) {
        // Returns the first event with that name; on a miss the failure lists every name logged.
        for (Map.Entry<String, Bundle> e : firebase.events) if (e.getKey().equals(name)) return e.getValue();
        throw new AssertionError("no Firebase event " + name + " in " + firebaseNames());
    }

    private JSONObject singularParams(String name) {
        for (Map.Entry<String, JSONObject> e : Singular.events) if (e.getKey().equals(name)) return e.getValue();
        throw new AssertionError("no Singular event " + name);
    }

    private List<Object> call(String method) {
        // A synchronized list must be locked by hand while it is iterated.
        synchronized (calls) {
            for (List<Object> c : calls) if (c.get(0).equals(method)) return c;
        }
        throw new AssertionError("no " + method + " call");
    }

    @Test
    public void trackedEventsReachSingularFirebaseOrBoth() throws Exception {
        Map<String, Object> one = new HashMap<>();
        one.put("level", "5");
        events.trackEvent(activity, "level_up", one);
        assertEquals("5", firebaseParams("level_up").getString("level"));
        JSONObject singular = singularParams("level_up");
        assertEquals("5", singular.getString("level"));
        // Singular events carry an added fh_build_source attribute, local_build here.
        assertEquals("local_build", singular.getString("fh_build_source"));

        events.trackEventFirebase(activity, "fb_only", one);
        events.trackEventSingular(activity, "sng_only", one);
        events.firebaseEvent("json_event", "{\"item\":\"gem\",\"count\":\"3\"}");
        events.firebaseEvent("kv_event", "shop", "opened");
        // trackEventSingular adds nothing to Firebase and trackEventFirebase nothing to Singular,
        // so Singular holds only level_up and sng_only.
        assertEquals(Arrays.asList("level_up", "fb_only", "json_event", "kv_event"), firebaseNames());
        assertEquals(2, Singular.events.size());
        assertEquals("sng_only", Singular.events.get(1).getKey());
        assertEquals("3", firebaseParams("json_event").getString("count"));
        // The two-string form logs its second value under the key content.
        assertEquals("opened", firebaseParams("kv_event").getString("content"));
    }

    /** The game's JSON event keeps its numbers, flags and nested objects. */
    @Test
    public void jsonEventKeepsValuesThatAreNoStrings() {
        events.firebaseEvent("json_typed", "{\"item\":\"gem\",\"count\":3,\"price\":1.5,\"vip\":true,\"box\":{\"id\":7}}");
        Bundle params = firebaseParams("json_typed");
        assertEquals("gem", params.getString("item"));
        // Whole numbers become longs, decimals become doubles, booleans become the text true and
        // nested objects become their JSON text.
        assertEquals(3L, params.getLong("count"));
        assertEquals(1.5, params.getDouble("price"), 0);
        assertEquals("true", params.getString("vip"));
        assertEquals("{\"id\":7}", params.getString("box"));
    }

    @Test
    public void consentFlagsReachFirebase() {
        // The four flags map in order to analytics storage, ad storage, ad user data and ad
        // personalization; true grants and false denies.
        events.setProtocolState(true, false, true, false);
        assertEquals(ConsentStatus.GRANTED, firebase.consent.get(ConsentType.ANALYTICS_STORAGE));
        assertEquals(ConsentStatus.DENIED, firebase.consent.get(ConsentType.AD_STORAGE));
        assertEquals(ConsentStatus.GRANTED, firebase.consent.get(ConsentType.AD_USER_DATA));
        assertEquals(ConsentStatus.DENIED, firebase.consent.get(ConsentType.AD_PERSONALIZATION));
    }

    @Test
    public void verifiedPurchaseIsReportedOnceAsRevenue() {
        // A fresh transaction id per run, since a repeated id is suppressed as a duplicate, as the
        // second call shows.
        String txn = "GPA." + System.nanoTime();
        // the arguments ElvaTorSDK passes once the backend has verified an order
        events.trackPay(activity, "4.99", "gem_pack", "gem_pack", "", "USD", "order-1", txn, 1700000000000L, "purchase", true);
        assertEquals(1, Singular.revenues.size());
        Singular.Revenue revenue = Singular.revenues.get(0);
        assertEquals("USD", revenue.currency);
        // The price string 4.99 arrives as the amount 4.99.
        assertEquals(4.99, revenue.amount, 0);
        assertEquals(txn, revenue.attributes.get("store_transaction_id"));
        assertEquals("gem_pack", revenue.attributes.get("fh_sku_id"));
        Bundle firebasePurchase = firebaseParams("fh_iap_purchase");
        assertEquals(4.99, firebasePurchase.getDouble("price"), 0);
        assertEquals(txn, firebasePurchase.getString("store_transaction_id"));

        // The same transaction with another source, retry_timer, adds no second revenue but logs
        // sdk_iap_duplicate_suppressed with the transaction id.
        events.trackPay(activity, "4.99", "gem_pack", "gem_pack", "", "USD", "order-1", txn, 1700000000000L, "retry_timer", true);
        assertEquals(1, Singular.revenues.size());
        assertEquals(txn, firebaseParams("sdk_iap_duplicate_suppressed").getString("store_transaction_id"));

        ThirdFB.getInstance().init(activity); // as SuAccount.init sets Facebook up
        events.purchase("USD", "gem_pack", 4.99, "", "1700000000000");
        // The newest AppEventsLogger entry is the purchase; the amount goes to _valueToSum and the
        // sku to fb_content_id.
        Map.Entry<String, Bundle> appEvent = AppEventsLogger.events.get(AppEventsLogger.events.size() - 1);
        assertEquals("fb_mobile_purchase", appEvent.getKey());
        assertEquals(4.99, appEvent.getValue().getDouble("_valueToSum"), 0);
        assertEquals("gem_pack", appEvent.getValue().getString("fb_content_id"));
    }

    @Test
    public void deepLinkFromANewIntentReachesTheListeners() {
        // StarUnityActivity.onNewIntent hands the intent to Singular's link handling
        SingularUtil.getInstance().handleDeepLink(new Intent(Intent.ACTION_VIEW, Uri.parse("game://shop?item=gem")).putExtra("passthrough", "p1"));
        Map<String, String> params = Collections.singletonMap("item", "gem");
        // The listener gets the link, the passthrough extra, the query as a map and false.
        assertEquals(Arrays.asList("onDeepLinkResolved", "game://shop?item=gem", "p1", params, false), call("onDeepLinkResolved"));
    }

    @Test
    public void fcmTokenAndMessageReachTheListeners() {
        // Here the token travels in the intent extras; it must reach both the listener and
        // Singular.fcmToken.
        Robolectric.buildService(StarFirebaseMessagingService.class, new Intent().putExtra("token", "tok-1")).create().startCommand(0, 1);
        assertEquals(Arrays.asList("onNewToken", "tok-1"), call("onNewToken"));
        assertEquals("tok-1", Singular.fcmToken);

        // The body extra is handed on unchanged to unReadMessage.
        Robolectric.buildService(StarFirebaseMessagingService.class, new Intent().putExtra("body", "{\"title\":\"s01_gift\"}")).create().startCommand(0, 2);
        assertEquals(Arrays.asList("unReadMessage", "{\"title\":\"s01_gift\"}"), call("unReadMessage"));
    }

    @Test
    public void installReferrerBroadcastReachesTheSdk() throws Exception {
        // Addressed to this package so only the app's own receiver gets it; idling the looper then
        // runs that receiver.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()).putExtra("referrer", "utm_source=store"));
        shadowOf(Looper.getMainLooper()).idle();
        // the SDK keeps it and reads it nowhere yet
        Field referrer = ElvaTorSDK.class.getDeclaredField("referrer");
        referrer.setAccessible(true);
        assertEquals("utm_source=store", referrer.get(ElvaTorSDK.getInstance()));
    }

    @Test
    public void backgroundAndForegroundAreTracked() {
        // Touching ProcessLifecycleOwner starts it, so it follows the activity's start and stop.
        ProcessLifecycleOwner.get();
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        // Two seconds let the process lifecycle's delayed dispatch fire; the start events it
        // causes are then cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        firebase.events.clear();
        game.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Pausing and stopping the only activity yields exactly one fh_game_pause, which is also
        // the newest Singular event.
        assertEquals(Collections.singletonList("fh_game_pause"), firebaseNames());
        assertEquals("fh_game_pause", Singular.events.get(Singular.events.size() - 1).getKey());

        firebase.events.clear();
        game.start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Collections.singletonList("fh_game_resume"), firebaseNames());
        // The resume event must carry a non-empty fh_install_id.
        assertFalse(firebaseParams("fh_game_resume").getString("fh_install_id").isEmpty());
        assertEquals("fh_game_resume", Singular.events.get(Singular.events.size() - 1).getKey());
    }
}
