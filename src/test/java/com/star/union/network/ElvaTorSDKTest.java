package com.star.union.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.star.union.host.BackendStandIn;
import com.star.union.network.entity.response.AccountInfo;
import com.star.union.network.listener.IElvaTorListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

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
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : type.getName();
            }
            List<Object> call = new ArrayList<>();
            call.add(method.getName());
            Collections.addAll(call, args == null ? new Object[0] : args);
            calls.add(call.toArray());
            return null;
        }));
    }

    /** Runs the main looper until the SDK has made this call on a recorder; the call, taken from calls. */
    static Object[] await(String method) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (calls) {
                for (Iterator<Object[]> it = calls.iterator(); it.hasNext(); ) {
                    Object[] call = it.next();
                    if (call[0].equals(method)) {
                        it.remove();
                        return call;
                    }
                }
            }
        }
        throw new AssertionError("no " + method + " call");
    }

    /** As the game starts the SDK, pointed at the stand-in through its endpoint override. */
    @Before
    public void startSdk() throws Exception {
        if (backend == null) {
            backend = BackendStandIn.start();
            sdk.setListener(recorder(IElvaTorListener.class));
        }
        sdk.attachBaseContext(RuntimeEnvironment.getApplication());
        sdk.init(Robolectric.buildActivity(Activity.class).setup().get(), 1001, 1);
        sdk.setEndpointConfigFromJson(backend.baseUrl(), backend.baseUrl(), backend.baseUrl(), false);
    }

    @Test
    public void guestLoginGivesTheDeviceItsAccountAgain() throws Exception {
        sdk.buildAccount(false);
        AccountInfo first = (AccountInfo) await("loginSuccess")[2];
        sdk.buildAccount(false);
        AccountInfo again = (AccountInfo) await("loginSuccess")[2];
        assertEquals(first.getAccount_id(), again.getAccount_id());
        assertTrue(again.getDefaultJson().contains("\"account_id\":" + first.getAccount_id()));
        assertEquals(first.getAccount_id(), sdk.getAccountInfo().getAccount_id());
    }
}
