/*
 * Drives the SDK's payment paths under Robolectric for the Google, Huawei and AppCoins entry
 * points: catalogue loads, and unpaid, paid, failed and refused-verify purchases. Listener
 * interfaces are implemented by recorder proxies that append every call to the shared calls list.
 * await idles the main looper and removes the first matching call, so a test reads results in the
 * order it asks for them, not the order they arrived. startSdk rebuilds the activity, re-inits,
 * signs in a guest and clears calls before each test. unpay resets the paid switch and the verify
 * refusal so that state does not leak into later tests.
 */
package com.star.union.elvator.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.PlayBillingSwitch;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.star.union.host.BackendStandIn;
import com.star.union.network.ElvaTorSDK;
import com.star.union.network.listener.IElvaTorListener;
import com.star.union.network.plugin.StarAccount;
import com.star.union.network.plugin.interfaces.OnPayListener;
import com.star.union.network.sqlite.SQLiteDB;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The pay jobs against the billing stand-ins, which answer unpaid unless a test pays them, entered
 * as the Unity activity enters them: Google through StarAccount and SuAccount, Huawei and AppCoins
 * (which ElvaTorApplication starts) through ThirdHW and ThirdIBT, store screens' results through
 * StarAccount.onActivityResult.
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
    /**
     * Created by the first startSdk call that finds it null and reused by every later test,
     * together with the single IElvaTorListener recorder registered at that moment.
     */
    private static BackendStandIn backend;
    /** Every call the SDK made on a recorder: the method's name, then its arguments. */
    private static final List<Object[]> calls = Collections.synchronizedList(new ArrayList<>());
    /**
     * A process-wide singleton, so its endpoints outlive a test; startSdk sets them again each
     * time, which undoes the unreachable endpoints that huaweiPaymentThatCannotStartFails
     * installs.
     */
    private final ElvaTorSDK sdk = ElvaTorSDK.getInstance();
    /**
     * Its calls go into the same calls list as the SDK listener's, so await finds pay results by
     * method name no matter which recorder received them.
     */
    private final OnPayListener payListener = recorder(OnPayListener.class);
    private Activity activity;

    /**
     * Returns a dynamic proxy that records every non-Object method as [name, args...] and returns
     * null, so it only suits methods returning void or an object; a method with a primitive return
     * type would fail when null is unboxed.
     */
    static <T> T recorder(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Object's methods are answered locally and never recorded: equals by identity,
            // hashCode as 0, toString (the last branch) as the interface's name.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : type.getName();
            }
            List<Object> call = new ArrayList<>();
            call.add(method.getName());
            // A method with no parameters arrives with args null, so its call is recorded as just
            // [name].
            Collections.addAll(call, args == null ? new Object[0] : args);
            calls.add(call.toArray());
            return null;
        }));
    }

    /** Runs the main looper until the SDK has made this call on a recorder; the call, taken from calls. */
    static Object[] await(String method) throws InterruptedException {
        // Polls for up to 30 seconds, sleeping 20 ms between passes; each pass first idles the
        // main looper so callbacks the SDK posted there get to run.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            // Iterating a synchronized list needs its monitor held by hand, because other threads
            // may add calls during the scan.
            synchronized (calls) {
                for (Iterator<Object[]> it = calls.iterator(); it.hasNext(); ) {
                    Object[] call = it.next();
                    if (call[0].equals(method)) {
                        // Removing the match means a second await for the same name waits for a
                        // second call; for example, the three payFailed awaits in
                        // huaweiPaymentThatCannotStartFails each consume one failure.
                        it.remove();
                        return call;
                    }
                }
            }
        }
        throw new AssertionError("no " + method + " call");
    }

    /** Runs the main looper until the condition holds. */
    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before the first idle, so a condition that already holds
        // returns at once; after 30 seconds the assertion fails with "timed out".
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Neither waits nor consumes, so it only sees calls recorded so far; the negative checks after
     * an await cover just what had arrived by then.
     */
    private static boolean called(String method) {
        return calls.stream().anyMatch(call -> call[0].equals(method));
    }

    /** As the game starts the SDK, pointed at the stand-in, with a guest signed in. */
    @Before
    public void startSdk() throws Exception {
        if (backend == null) {
            backend = BackendStandIn.start();
            sdk.setListener(recorder(IElvaTorListener.class));
        }
        // A fresh activity for each test, on which init and the account plug-in are run again.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.init(activity, 1001, 1);
        // All three endpoints point at the backend's base URL.
        sdk.setEndpointConfigFromJson(backend.baseUrl(), backend.baseUrl(), backend.baseUrl(), false);
        // init joins the account plug-in once a process; this test's activity joins it the same way
        StarAccount.getInstance().init("com.star.union.elvator.third.SuAccount", RuntimeEnvironment.getApplication(), activity);
        // Sign-in must finish before any pay job; clearing calls afterwards drops the login and
        // init callbacks so each test sees only its own calls.
        sdk.buildAccount(false);
        await("loginSuccess");
        calls.clear();
    }

    @After
    public void unpay() {
        // Runs after every test, so a test that pays or refuses verification does not leave the
        // next one paid or refused.
        PlayBillingSwitch.setPaid(false);
        backend.setRefusingVerify(false);
    }

    /** The JSON's product list as "cp id price" entries. */
    private static List<String> products(String skuInfos) throws Exception {
        JSONObject json = new JSONObject(skuInfos);
        // The catalogue answer must carry code 20000, the value every catalogue test here treats
        // as success; each entry then becomes, for example, "gem_60 $0.99".
        assertEquals(20000, json.getInt("code"));
        JSONArray data = json.getJSONArray("data");
        List<String> found = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            found.add(data.getJSONObject(i).getString("productId") + " " + data.getJSONObject(i).getString("price"));
        }
        return found;
    }

    private static boolean verifyStored() {
        // A non-zero id on the newest log row is read as a verify record still stored for retry.
        return SQLiteDB.getInstance(RuntimeEnvironment.getApplication()).selectLogs(1).getLogId() != 0;
    }

    @Test
    public void googleCatalogueListsTheMappedItemsAndSubscriptions() throws Exception {
        // The unmapped no_such_item is dropped from the answer; element 1 of the call is the JSON
        // and element 2 the store name.
        StarAccount.getInstance().loadSkuList(Arrays.asList("gem_60", "gem_330", "no_such_item"), "GooglePlay");
        Object[] skus = await("loadSkuSuccess");
        assertEquals(Arrays.asList("gem_60 $0.99", "gem_330 $4.99"), products((String) skus[1]));
        assertEquals("GooglePlay", skus[2]);

        StarAccount.getInstance().loadSubList(Collections.singletonList("vip_month"));
        assertEquals(Collections.singletonList("vip_month $9.99"), products((String) await("loadSubSuccess")[1]));
    }

    @Test
    public void appCoinsCatalogueListsTheMappedItems() throws Exception {
        // AppCoins takes its ids as one comma-separated string, and of the two only gem_60 comes
        // back.
        ThirdIBT.getInstance().queryAllSkuDetails("gem_60,gem_330");
        Object[] skus = await("loadSkuSuccess");
        assertEquals(Collections.singletonList("gem_60 $0.99"), products((String) skus[1]));
        assertEquals("Catappult", skus[2]);
    }

    @Test
    public void huaweiCatalogueListsTheMappedItemsAndSubscriptions() throws Exception {
        // vip_month is asked for among the items but is not listed as one; it only appears through
        // loadSubsDetails, with prices in US$ form.
        ThirdHW.getInstance().loadSkuDetails(Arrays.asList("gem_60", "gem_330", "vip_month"));
        Object[] skus = await("loadSkuSuccess");
        assertEquals(Arrays.asList("gem_60 US$0.99", "gem_330 US$4.99"), products((String) skus[1]));
        assertEquals("HUAWEI", skus[2]);

        ThirdHW.getInstance().loadSubsDetails(Collections.singletonList("vip_month"));
        assertEquals(Collections.singletonList("vip_month US$9.99"), products((String) await("loadSubSuccess")[1]));
    }

    /** The checkout screen started for a result is answered as the activity hands it on. */
    @Test
    public void unpaidHuaweiPurchaseEndsCancelledWithoutVerify() throws Exception {
        ThirdHW.getInstance().pay("cp-order-5", "server-1", "role-1", "gem_60", payListener);
        // The Huawei checkout is started for a result, so the test waits until that start is
        // recorded on the activity before answering it.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // RESULT_OK with an empty Intent, under the request code the checkout was started with, is
        // what produces payCancel here.
        StarAccount.getInstance().onActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK, new Intent());
        await("payCancel");
        assertFalse(called("paySuccess") || called("payComplete") || verifyStored());
    }

    /** A product the backend does not map, or a backend that cannot be reached, ends the Huawei payment failed. */
    @Test
    public void huaweiPaymentThatCannotStartFails() throws Exception {
        ThirdHW.getInstance().pay("cp-order-6", "server-1", "role-1", "no_such_item", payListener);
        // An unmapped product fails with 203 before any checkout opens.
        assertEquals(203, await("payFailed")[1]);
        // Loading gem_60 first makes its price known, so its later pay goes straight to ordering,
        // unlike gem_330.
        ThirdHW.getInstance().loadSkuDetails(Collections.singletonList("gem_60"));
        await("loadSkuSuccess");
        String gone = backend.baseUrl() + "gone/";
        // A path under the backend that the SDK cannot use, so ordering fails.
        sdk.setEndpointConfigFromJson(gone, gone, gone, false);
        // gem_60's price is known, so its order is asked for at once; gem_330 is looked up first
        ThirdHW.getInstance().pay("cp-order-7", "server-1", "role-1", "gem_60", payListener);
        // Both the direct order (gem_60) and the lookup-first path (gem_330) end in 30001, and
        // neither is reported as a cancel.
        assertEquals(30001, await("payFailed")[1]);
        ThirdHW.getInstance().pay("cp-order-8", "server-1", "role-1", "gem_330", payListener);
        assertEquals(30001, await("payFailed")[1]);
        assertFalse(called("payCancel"));
    }

    @Test
    public void unpaidGooglePurchaseEndsCancelledWithoutVerify() throws Exception {
        // The billing switch is unpaid by default, so this purchase ends cancelled.
        StarAccount.getInstance().pay("google", "gem_60", "cp-order-1", "server-1", "role-1", payListener);
        await("payCancel");
        assertFalse(called("paySuccess") || called("payComplete") || verifyStored());
    }

    @Test
    public void unpaidAppCoinsPurchaseEndsCancelledWithoutVerify() throws Exception {
        ThirdIBT.getInstance().startPay(activity, "server-1", "role-1", "gem_60", "", "cp-order-2", payListener);
        await("payCancel");
        assertFalse(called("paySuccess") || called("payComplete") || verifyStored());
    }

    @Test
    public void paidGooglePurchaseIsVerifiedConsumedAndReported() throws Exception {
        // Paid, the purchase goes through payComplete, the order check and paySuccess; each await
        // scans the whole list, so their arrival order does not matter.
        PlayBillingSwitch.setPaid(true);
        StarAccount.getInstance().pay("google", "gem_330", "cp-order-3", "server-1", "role-1", payListener);
        await("payComplete");
        await("checkOrderResult");
        JSONObject paid = new JSONObject((String) await("paySuccess")[1]);
        assertEquals("cp-order-3", paid.getString("cp_order_id"));
        assertEquals("gem_330", paid.getString("cp_product_id"));
        // The purchase token sits in a JSON string nested under "data"; a token no longer owned
        // means the purchase was consumed.
        assertFalse(PlayBillingSwitch.owns(new JSONObject(paid.getString("data")).getString("purchaseToken")));
        assertFalse(verifyStored());
    }

    /**
     * Refused, the verify is reported and stays stored, the purchase owned; the restore on
     * updateUserInfo verifies and consumes it.
     */
    @Test
    public void refusedVerifyKeepsTheOrderForRetry() throws Exception {
        PlayBillingSwitch.setPaid(true);
        backend.setRefusingVerify(true);
        StarAccount.getInstance().pay("google", "gem_60", "cp-order-4", "server-1", "role-1", payListener);
        // The token is read from payComplete's nested data so ownership can be checked before and
        // after the retry.
        String token = new JSONObject(new JSONObject((String) await("payComplete")[1]).getString("data")).getString("purchaseToken");
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
        // No listener call marks the refusal, so the test waits for the sdk_iap_verify_failed
        // analytics event instead.
        idleUntil(() -> analytics.events.stream().anyMatch(event -> event.getKey().equals("sdk_iap_verify_failed")));
        assertTrue(verifyStored() && PlayBillingSwitch.owns(token));
        assertFalse(called("paySuccess"));

        backend.setRefusingVerify(false);
        // The listener is set on ThirdGoogle again before running the restore, so the restored
        // paySuccess reaches the recorder.
        ThirdGoogle.getInstance().setPayListener(payListener);
        ThirdGoogle.getInstance().orderBusniss();
        assertEquals("cp-order-4", new JSONObject((String) await("paySuccess")[1]).getString("cp_order_id"));
        // Once retried, the token is consumed and the stored verify record is gone.
        assertFalse(PlayBillingSwitch.owns(token) || verifyStored());
    }
}
