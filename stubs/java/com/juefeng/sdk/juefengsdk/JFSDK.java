/*
 * Stand-in for the JueFeng (JF) channel SDK. Its login signs in one local test user, whose id is
 * the system property "standin.user" (default "test-user"), and hands back a token built from that
 * id; its pay creates the order and then ends unpaid, as a cancelled payment. Results go to the
 * Callback given to init.
 */
package com.juefeng.sdk.juefengsdk;

import android.app.Activity;

import java.util.Map;

public class JFSDK {
    private static final JFSDK INSTANCE = new JFSDK();
    private Callback callback;
    private int orders;

    public interface Callback {
        void onInitSuccess(String initParams, boolean initSuccess);

        void onLoginSuccess(LoginResult result);

        void onCreatedOrder(PayResult order);

        void onPayFaildCallback(PayResult result);

        void onSyncSuccess();
    }

    public static class LoginResult {
        private final String userId;

        LoginResult(String userId) {
            this.userId = userId;
        }

        public String getJfUserId() {
            return userId;
        }

        public String getUserName() {
            return userId;
        }

        public String getToken() {
            return "jf-token-" + userId;
        }

        public String getChannelUserId() {
            return "jf-" + userId;
        }
    }

    public static class PayResult {
        public String orderId;
        public String gameRole;
        public String gameArea;
        public String productName;
        public String productDesc;
        public String remark;
        private int code;
        private String msg;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }

    public static JFSDK getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, Callback callback) {
        this.callback = callback;
        callback.onInitSuccess(activity.getPackageName(), true);
    }

    public void login(Activity activity) {
        callback.onLoginSuccess(new LoginResult(System.getProperty("standin.user", "test-user")));
    }

    public void pay(Activity activity, Map<String, String> payInfo) {
        PayResult order = new PayResult();
        order.orderId = "jf" + (++orders);
        order.gameRole = payInfo.get("gameRole");
        order.gameArea = payInfo.get("gameArea");
        order.productName = payInfo.get("productName");
        order.productDesc = payInfo.get("productDesc");
        order.remark = payInfo.get("remark");
        callback.onCreatedOrder(order);
        order.code = -1;
        order.msg = "user cancelled";
        callback.onPayFaildCallback(order);
    }

    public void updateRoleInfo(Activity activity, Map<String, Object> roleInfo) {
        callback.onSyncSuccess();
    }
}
