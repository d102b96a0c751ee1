/*
 * Drives the JueFeng (JF) channel SDK through reflection, so the app still runs without it. The
 * host hands over its activity in onCreate and a JFListener through setListener; initJFSDK gives
 * the SDK a proxy of its callback interface that forwards each callback to the JFListener method
 * of the same name. Login, payment and role updates are passed on to the SDK, whose answers arrive
 * through those callbacks.
 */
package com.star.union.elvator.third;

import android.app.Activity;

import com.star.union.network.utils.Logger;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class ThirdJF {
    /**
     * Resolved by name at run time: without the SDK, Class.forName throws and the caller logs the
     * failure instead of crashing.
     */
    private static final String JF_SDK_CLASS = "com.juefeng.sdk.juefengsdk.JFSDK";
    private static final String JF_CALLBACK_CLASS = "com.juefeng.sdk.juefengsdk.JFSDK$Callback";
    private static ThirdJF instance;
    /**
     * Set by onCreate and passed first to every SDK call, so a call made before onCreate passes
     * null.
     */
    private Activity activity;
    /**
     * The proxy reads this field at each callback, so setListener may come before or after
     * initJFSDK.
     */
    private JFListener listener;

    public static synchronized ThirdJF getInstance() {
        if (instance == null) {
            instance = new ThirdJF();
        }
        return instance;
    }

    public void onCreate(Activity activity) {
        this.activity = activity;
    }

    public void setListener(JFListener listener) {
        this.listener = listener;
    }

    public void initJFSDK() {
        try {
            Class<?> callbackClass = Class.forName(JF_CALLBACK_CLASS);
            Object callback = Proxy.newProxyInstance(callbackClass.getClassLoader(), new Class<?>[]{callbackClass},
                    (proxy, method, args) -> {
                        // A no-argument callback arrives with args null, so count 0 is needed to
                        // match methods such as onLogoutLogin.
                        int count = args == null ? 0 : args.length;
                        // Methods are matched by name and argument count only, and the first match
                        // wins; parameter types are not compared.
                        for (Method m : JFListener.class.getMethods()) {
                            if (listener != null && m.getName().equals(method.getName()) && m.getParameterCount() == count) {
                                // Every JFListener method is void, so the SDK always gets null
                                // back.
                                return m.invoke(listener, args);
                            }
                        }
                        // With no listener or no matching method, the callback is dropped.
                        return null;
                    });
            // callSdk catches its own failures, so only a missing callback class or a failed proxy
            // reaches the catch below.
            callSdk("init", activity, callback);
        } catch (Exception e) {
            Logger.e("JF init failed: " + e);
        }
    }

    public void loginJF() {
        callSdk("login", activity);
    }

    /**
     * Every value goes in as a String under a fixed key, and pay receives the activity and this
     * map.
     */
    public void tryPay(String amount, String body, String cpOrderId, String extInfo, String notifyUrl, String sign, String productDesc, String productName, String gameRole, String gameArea, String remark, String extra) {
        Map<String, String> payInfo = new HashMap<>();
        payInfo.put("amount", amount);
        payInfo.put("body", body);
        payInfo.put("cpOrderId", cpOrderId);
        payInfo.put("extInfo", extInfo);
        payInfo.put("notifyUrl", notifyUrl);
        payInfo.put("sign", sign);
        payInfo.put("productDesc", productDesc);
        payInfo.put("productName", productName);
        payInfo.put("gameRole", gameRole);
        payInfo.put("gameArea", gameArea);
        payInfo.put("remark", remark);
        payInfo.put("extra", extra);
        callSdk("pay", activity, payInfo);
    }

    /**
     * roleLevel, age and professionID are boxed into the map as Integer and Long beside the String
     * values.
     */
    public void updateRoleInfo(String roleName, String roleID, int roleLevel, String serviceName, String serviceID, String balance, String vipLevel, String gender, String profession, long professionID, int age, String unionName) {
        Map<String, Object> roleInfo = new HashMap<>();
        roleInfo.put("roleName", roleName);
        roleInfo.put("roleID", roleID);
        roleInfo.put("roleLevel", roleLevel);
        roleInfo.put("serviceName", serviceName);
        roleInfo.put("serviceID", serviceID);
        roleInfo.put("balance", balance);
        roleInfo.put("vipLevel", vipLevel);
        roleInfo.put("gender", gender);
        roleInfo.put("profession", profession);
        roleInfo.put("professionID", professionID);
        roleInfo.put("age", age);
        roleInfo.put("unionName", unionName);
        callSdk("updateRoleInfo", activity, roleInfo);
    }

    /**
     * Calls the SDK singleton's method of this name and argument count; a missing SDK or a failed
     * call is logged.
     */
    private void callSdk(String name, Object... args) {
        try {
            Class<?> sdkClass = Class.forName(JF_SDK_CLASS);
            // getInstance is looked up and called again on every call.
            Object sdk = sdkClass.getMethod("getInstance").invoke(null);
            for (Method m : sdkClass.getMethods()) {
                // Parameter types are not checked, so a mismatch fails in invoke and is logged.
                // When no method matches, nothing runs and nothing is logged.
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.invoke(sdk, args);
                    return;
                }
            }
        } catch (Exception e) {
            Logger.e("JF " + name + " failed: " + e);
        }
    }

    /**
     * Calls a callback result's public no-argument method of that name, and lookup and call
     * failures are thrown to the caller.
     */
    public static Object jfInvokeGet(Object result, String getter) throws Exception {
        return result.getClass().getMethod(getter).invoke(result);
    }

    /**
     * The same for a public field, inherited public fields included.
     */
    public static Object jfGetField(Object result, String field) throws Exception {
        return result.getClass().getField(field).get(result);
    }
}
