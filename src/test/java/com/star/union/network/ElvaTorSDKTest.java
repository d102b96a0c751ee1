package com.star.union.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.star.union.host.BackendStandIn;
import com.star.union.network.entity.response.AccountInfo;
import com.star.union.network.entity.response.OrderInfo;
import com.star.union.network.entity.response.PidResponse;
import com.star.union.network.entity.response.VerifyResponse;
import com.star.union.network.listener.IElvaTorListener;
import com.star.union.network.plugin.interfaces.OnBindListener;
import com.star.union.network.plugin.interfaces.OnBuildOrderListener;
import com.star.union.network.plugin.interfaces.OnQuerySkuListener;
import com.star.union.network.plugin.StarAccount;
import com.star.union.network.plugin.interfaces.OnVerifyListener;
import com.star.union.network.utils.GetUTCTimeUtil;
import com.star.union.network.utils.RSAUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import dalvik.system.CloseGuard;

/** The network core's jobs, run through ElvaTorSDK against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ElvaTorSDKTest {
    private static BackendStandIn backend;
    /** Every call the SDK made on a recorder: the method's name, then its arguments. */
    private static final List<Object[]> calls = Collections.synchronizedList(new ArrayList<>());
    private final ElvaTorSDK sdk = ElvaTorSDK.getInstance();

    /** An implementation of the listener type that records each call in calls. */
    static <T> T recorder(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Object's own methods are answered here and are not recorded: equals by identity,
            // hashCode as 0 and toString as the type's name.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : type.getName();
            }
            // Each entry holds the method name at index 0 and then the arguments, so a
            // loginSuccess call with two arguments is stored as three elements, with the account
            // at index 2.
            List<Object> call = new ArrayList<>();
            call.add(method.getName());
            Collections.addAll(call, args == null ? new Object[0] : args);
            calls.add(call.toArray());
            // Every recorded call returns null to the SDK.
            return null;
        }));
    }

    /** Runs the main looper until the SDK has made this call on a recorder; the call, taken from calls. */
    static Object[] await(String method) throws InterruptedException {
        // Polls every 20 ms for at most 30 seconds, and each pass idles the main looper so that
        // callbacks the SDK posts there get delivered.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            // Iterating a synchronized list needs its lock held; the lock also keeps a listener
            // call from being added during the scan.
            synchronized (calls) {
                for (Iterator<Object[]> it = calls.iterator(); it.hasNext(); ) {
                    Object[] call = it.next();
                    if (call[0].equals(method)) {
                        // The match is removed, so two awaits for the same name take two separate
                        // calls in the order they were recorded, as bindThenBindInfoThenUnbind
                        // does with onBindSuccess.
                        it.remove();
                        return call;
                    }
                }
            }
        }
        throw new AssertionError("no " + method + " call");
    }

    /** Runs the main looper until no verify body is stored any more. */
    static void awaitNoStoredVerify() throws InterruptedException {
        // A log id of 0 is read as no stored verify body; the loop idles every 50 ms and fails
        // through the assert once 40 seconds have passed.
        for (long end = System.currentTimeMillis() + 40000; ElvaTorApi.queryLogInfo().getLogId() != 0; Thread.sleep(50)) {
            assertTrue("stored verify body still there", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private AccountInfo guestLogin() throws InterruptedException {
        sdk.buildAccount(false);
        // Index 2 is the second argument of loginSuccess, the AccountInfo.
        return (AccountInfo) await("loginSuccess")[2];
    }

    private OrderInfo guestOrder(String cpOrderId) throws InterruptedException {
        guestLogin();
        sdk.buildOrder(cpOrderId, "s1", "r1", "gem_60", 1, "GOOGLE", "$0.99", 990000, "USD", recorder(OnBuildOrderListener.class));
        // Index 1 is the first argument of success, the order the backend built.
        return (OrderInfo) await("success")[1];
    }

    /** As the game starts the SDK, pointed at the stand-in through its endpoint override. */
    @Before
    public void startSdk() throws Exception {
        // Cleared so that calls left over from an earlier test cannot satisfy this test's awaits.
        calls.clear();
        if (backend == null) {
            backend = BackendStandIn.start();
            // The listener is set once, together with the backend; later tests go on using this
            // recorder, since calls is static.
            sdk.setListener(recorder(IElvaTorListener.class));
        }
        sdk.attachBaseContext(RuntimeEnvironment.getApplication());
        sdk.init(Robolectric.buildActivity(Activity.class).setup().get(), 1001, 1);
        sdk.setEndpointConfigFromJson(backend.baseUrl(), backend.baseUrl(), backend.baseUrl(), false);
    }

    /**
     * Binds, reads the bind info back, unbinds, and then unbinds again; the second unbind has
     * nothing left to remove.
     */
    @Test
    public void bindThenBindInfoThenUnbind() throws Exception {
        long id = guestLogin().getAccount_id();
        sdk.bindThird(id, "g-1", "Nick", "nick@example.com", "", 2, "token-g-1", "", recorder(OnBindListener.class));
        assertEquals("g-1", ((AccountInfo) await("onBindSuccess")[1]).getBind_infos().get(0).getIdentity_credential());
        sdk.loadBindInfo(id);
        AccountInfo info = (AccountInfo) await("loadBindInfo")[1];
        assertEquals(2, info.getBind_infos().get(0).getIdentity_type());
        sdk.unbindThird(id, "g-1", "Nick", "nick@example.com", "", 2, "token-g-1", "", recorder(OnBindListener.class));
        AccountInfo unbound = (AccountInfo) await("onBindSuccess")[1];
        assertTrue(unbound.getBind_infos().isEmpty());
        assertEquals("g-1", unbound.getUnbind_id());
        // the backend's refusal reaches the listener with its code
        sdk.unbindThird(id, "g-1", "Nick", "nick@example.com", "", 2, "token-g-1", "", recorder(OnBindListener.class));
        assertEquals(BackendStandIn.NOT_BOUND, await("onBindFailed")[1]);
    }

    /**
     * After deleteAccount, the next guest login on the same device must yield a different account
     * id.
     */
    @Test
    public void deletedAccountGivesTheDeviceANewOneAtNextLogin() throws Exception {
        long id = guestLogin().getAccount_id();
        sdk.deleteAccount();
        assertEquals(ErrorCode.Server.SUCCESS.code, await("deleteResult")[1]);
        assertNotEquals(id, guestLogin().getAccount_id());
    }

    /**
     * Two comma-separated game ids give two store product ids, in the order they were asked for.
     */
    @Test
    public void storeProductIdsForTheGamesProductIds() throws Exception {
        sdk.loadSkuIds("gem_60,vip_month", "GooglePlay", recorder(OnQuerySkuListener.class));
        PidResponse products = (PidResponse) await("result")[1];
        assertEquals(2, products.getProduct_ids().size());
        assertEquals("com.star.game.vipmonth", products.getProduct_ids().get(1).getProduct_id());
    }

    /**
     * After a verify that succeeds, no body stays stored, which the log id of 0 checks.
     */
    @Test
    public void builtOrderVerifies() throws Exception {
        OrderInfo order = guestOrder("cp-1");
        sdk.orderVerify("cp-1", order.getOrder_id(), "com.star.game.gem60", "token", "{}", 990000, "USD", "$0.99", recorder(OnVerifyListener.class));
        VerifyResponse verified = (VerifyResponse) await("result")[1];
        assertEquals(order.getOrder_id(), verified.getOrder_id());
        assertEquals("gem_60", verified.getCp_product_id());
        assertEquals(0.99, verified.getUsd_price(), 1e-9);
        assertEquals(0, ElvaTorApi.queryLogInfo().getLogId());
    }

    @Test
    public void unknownOrderFailsAndItsVerifyBodyStays() throws Exception {
        guestLogin();
        sdk.orderVerify("cp-x", "no-such-order", "com.star.game.gem60", "token", "{}", 990000, "USD", "$0.99", recorder(OnVerifyListener.class));
        assertEquals(ErrorCode.Server.PAY_EXCEPTION.code, await("failed")[1]);
        assertEquals("no-such-order", ElvaTorApi.queryLogInfo().getOrder_id());
        // The stored row is removed by hand so that later tests, which wait for or expect no
        // stored body, do not find this one.
        ElvaTorApi.deleteOrderInfo("no-such-order", null);
    }

    @Test
    public void verifyThatCouldNotBeSentIsReplayedByTheTimer() throws Exception {
        OrderInfo order = guestOrder("cp-2");
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the SDK see no connection, so the verify fails with the
        // network code and its body stays stored.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        sdk.orderVerify("cp-2", order.getOrder_id(), "com.star.game.gem60", "token", "{}", 990000, "USD", "$0.99", recorder(OnVerifyListener.class));
        assertEquals(ErrorCode.Server.NETWORK_ERROR.code, await("failed")[1]);
        assertEquals(order.getOrder_id(), ElvaTorApi.queryLogInfo().getOrder_id());
        // Restoring the saved network info lets the replayed body reach the backend.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // the timer that init started sends the stored body; the verified order's record goes
        awaitNoStoredVerify();
    }

    @Test
    public void backendThatDoesNotAnswerGivesTheNetworkCode() throws Exception {
        int port;
        // Binding port 0 picks a free loopback port, and closing the socket straight away leaves
        // nothing listening there, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        String nowhere = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port + "/";
        // All three pools go to the dead address, so no fallback base can answer.
        sdk.setEndpointConfigFromJson(nowhere, nowhere, nowhere, false);
        sdk.loadSkuIds("gem_60", "GooglePlay", recorder(OnQuerySkuListener.class));
        Object[] failed = await("failed");
        assertEquals(ErrorCode.Server.NETWORK_ERROR.code, failed[1]);
        // the connection's own error reaches the message
        assertTrue((String) failed[2], ((String) failed[2]).contains("Failed to connect"));
    }

    @Test
    public void baseThatAnswersAnErrorGivesWayToTheNextBase() throws Exception {
        String base = backend.baseUrl();
        sdk.setEndpointConfigFromJson("[\"" + base + "nothere/\",\"" + base + "\"]", base, base, false);
        sdk.loadSkuIds("gem_60", "GooglePlay", recorder(OnQuerySkuListener.class));
        assertEquals("com.star.game.gem60", ((PidResponse) await("result")[1]).getProduct_ids().get(0).getProduct_id());
    }

    @Test
    public void failedLoginIsReportedAsFailedWhileAnAccountIsHeld() throws Exception {
        guestLogin();
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        String nowhere = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port + "/";
        sdk.setEndpointConfigFromJson(nowhere, nowhere, nowhere, false);
        // With an account already held, both the guest login and the PGS login must report
        // loginFailed with the network code.
        sdk.buildAccount(false);
        assertEquals(ErrorCode.Server.NETWORK_ERROR.code, await("loginFailed")[1]);
        sdk.login_PGS("pgs-token", false, "Nick", "", "", "", "");
        assertEquals(ErrorCode.Server.NETWORK_ERROR.code, await("loginFailed")[1]);
    }

    @Test
    public void newAccountLoginWithNoAccountHeldYet() throws Exception {
        // Clearing the private accountInfo field by reflection puts the singleton into its
        // no-account state before loginNewAccount runs.
        Field held = ElvaTorSDK.class.getDeclaredField("accountInfo");
        held.setAccessible(true);
        held.set(sdk, null);
        StarAccount.getInstance().loginNewAccount();
        assertTrue(((AccountInfo) await("loginSuccess")[2]).getAccount_id() != 0);
    }

    @Test
    public void storedVerifyQueryLeavesNoCursorOpen() throws Exception {
        List<String> leaks = Collections.synchronizedList(new ArrayList<>());
        CloseGuard.Reporter reporter = CloseGuard.getReporter();
        // The reporter counts only CloseGuard warnings whose allocation stack passes through
        // selectLogs, so leaks from other code are ignored.
        CloseGuard.setReporter((message, site) -> {
            for (StackTraceElement e : site.getStackTrace()) {
                if (e.getMethodName().equals("selectLogs")) leaks.add(message);
            }
        });
        try {
            for (int i = 0; i < 20; i++) {
                ElvaTorApi.queryLogInfo();
            }
            // Up to 20 rounds of GC and finalization give unclosed cursors the chance to be
            // finalized and reported; the loop stops at the first report.
            for (int i = 0; i < 20 && leaks.isEmpty(); i++) {
                System.gc();
                System.runFinalization();
                Thread.sleep(50);
            }
        } finally {
            // Restored in finally so that the test's reporter never outlives the test.
            CloseGuard.setReporter(reporter);
        }
        assertTrue(leaks.size() + " cursors left open", leaks.isEmpty());
    }

    @Test
    public void backendTimeIsShownInGmtMinus8() {
        TimeZone zone = TimeZone.getDefault();
        // Tokyo is made the default zone to show that the result does not follow the device zone:
        // 10:00 UTC comes back as 02:00, eight hours earlier, and a second call gives the same
        // answer.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            assertEquals("2024-01-01 02:00", GetUTCTimeUtil.getLocalTimeFromUTC("2024-01-01 10:00"));
            assertEquals("2024-01-01 02:00", GetUTCTimeUtil.getLocalTimeFromUTC("2024-01-01 10:00"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void rsaEncryptsWithAPublicKeyAndMd5GivesHex() throws Exception {
        // A fresh RSA pair is made on each run; text encrypted with the public key must decrypt
        // with the private key, and md5 must give 32 lowercase hex digits.
        java.security.KeyPair pair = java.security.KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String publicKey = android.util.Base64.encodeToString(pair.getPublic().getEncoded(), android.util.Base64.DEFAULT);
        String privateKey = android.util.Base64.encodeToString(pair.getPrivate().getEncoded(), android.util.Base64.DEFAULT);
        assertEquals("order-1", RSAUtil.INSTANCE.decrypt(RSAUtil.INSTANCE.encrypt("order-1", publicKey), privateKey));
        assertEquals("0cc175b9c0f1b6a831c399e269772661", RSAUtil.INSTANCE.md5("a"));
    }

    @Test
    public void requestsSignedWithTheSecondTestKeyPass() throws Exception {
        // The fourth argument set to true is the only difference from @Before; a guest login must
        // still succeed and return JSON holding account_id.
        sdk.setEndpointConfigFromJson(backend.baseUrl(), backend.baseUrl(), backend.baseUrl(), true);
        assertTrue(guestLogin().getDefaultJson().contains("account_id"));
    }
}
