/*
 * Builds the request body for binding an email to an account. create takes the caller's account
 * id, email, auth and code, and adds a JSON snapshot of device and SDK settings. It then stamps
 * the time in seconds and the game id, and sets seed last from RSAUtil.randomSeed on the filled
 * object. Every value read here comes from the ElvaTorSDK singleton, which must already hold its
 * SDK params and application.
 */
package com.star.union.network.entity.request;

import com.star.union.network.ElvaTorSDK;
import com.star.union.network.utils.DeviceUtils;
import com.star.union.network.utils.NetUtils;
import com.star.union.network.utils.RSAUtil;
import com.star.union.network.utils.ElvaTorUtil;

import org.json.JSONObject;

public class BindEmailRequest {
    public long account_id;
    public String account_params;
    public String auth;
    public String code;
    public String email;
    public int game_id;
    /**
     * Private, unlike the other fields, but readable through getSeed.
     */
    private int seed;
    public long ts;

    /**
     * Collects the channel, game id, device id, local IP, advertising id, package name and MAC
     * into one JSON object. It also adds the fixed version "1.3.9" and os "ANDROID", then returns
     * the object's text.
     */
    private static String buildParamJson() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("channel", ElvaTorSDK.getInstance().getSdkParams().getChannel());
            jsonObject.put("game_id", ElvaTorSDK.getInstance().getSdkParams().getGameName());
            jsonObject.put("device", DeviceUtils.getDeviceId(ElvaTorSDK.getInstance().getApplication()));
            jsonObject.put("ip", NetUtils.getLocalIpAddress(ElvaTorSDK.getInstance().getApplication()));
            jsonObject.put("advertising_id", ElvaTorSDK.getInstance().getSdkParams().getAdID());
            jsonObject.put("package_name", ElvaTorSDK.getInstance().getSdkParams().getPackageName());
            jsonObject.put("mac", ElvaTorUtil.getMac(ElvaTorSDK.getInstance().getApplication()));
            jsonObject.put("version", "1.3.9");
            jsonObject.put("os", "ANDROID");

        } catch (Throwable e) {
            // Any failure, such as a lookup throwing, is only printed. The keys put before it stay
            // in the object, so the result may hold fewer keys than listed above.
            e.printStackTrace();
        }
        // Produces compact JSON text, and JSONObject does not promise any key order.
        return jsonObject.toString();
    }

    public static BindEmailRequest create(long accountId, String email, String auth, String code) {
        BindEmailRequest data = new BindEmailRequest();
        // account_params carries the JSON as a string value, not as a nested object.
        data.setAccount_params(buildParamJson());
        data.setAccount_id(accountId);
        data.setAuth(auth);
        data.setEmail(email);
        data.setCode(code);
        // Integer division keeps whole seconds, so 1234567 ms becomes 1234.
        data.setTs(System.currentTimeMillis() / 1000);
        data.setGame_id(ElvaTorSDK.getInstance().getSdkParams().getGameName());
        // Called last, so randomSeed receives the request with every other field already set.
        data.setSeed(RSAUtil.randomSeed(data));
        return data;
    }

    public long getAccount_id() {
        return account_id;
    }

    public String getAccount_params() {
        return account_params;
    }

    public String getAuth() {
        return auth;
    }

    public String getCode() {
        return code;
    }

    public String getEmail() {
        return email;
    }

    public int getGame_id() {
        return game_id;
    }

    public int getSeed() {
        return seed;
    }

    public long getTs() {
        return ts;
    }

    public void setAccount_id(long account_id) {
        this.account_id = account_id;
    }

    public void setAccount_params(String account_params) {
        this.account_params = account_params;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGame_id(int game_id) {
        this.game_id = game_id;
    }

    public void setSeed(int seed) {
        this.seed = seed;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }
}
