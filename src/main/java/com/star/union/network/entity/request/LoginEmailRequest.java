/*
 * Request body for logging in with an email. create stores the email as identity_id and the auth
 * value as identity_auth. It adds the advertising id, channel, game id, device id, os "ANDROID"
 * and time in seconds, then sets seed from the filled object. Only os is private and has no
 * getter.
 */
package com.star.union.network.entity.request;

import com.star.union.network.ElvaTorSDK;
import com.star.union.network.utils.DeviceUtils;
import com.star.union.network.utils.RSAUtil;

public class LoginEmailRequest {
    public String advertising_id;
    /**
     * An int here, matching the type SdkParams.getChannel supplies in create.
     */
    public int channel;
    public String device_id;
    public int game_id;
    /**
     * Holds the auth argument of create.
     */
    public String identity_auth;
    /**
     * Holds the email argument of create, so identity_id is the address itself.
     */
    public String identity_id;
    private String os;
    public int seed;
    public long ts;

    /**
     * Arguments come in the order auth, then email; swapping them at a call site would put the
     * address into identity_auth.
     */
    public static LoginEmailRequest create(String auth, String email) {
        LoginEmailRequest data = new LoginEmailRequest();
        data.setAdvertising_id(ElvaTorSDK.getInstance().getSdkParams().getAdID());
        data.setChannel(ElvaTorSDK.getInstance().getSdkParams().getChannel());
        data.setGame_id(ElvaTorSDK.getInstance().getSdkParams().getGameName());
        data.setDevice_id(DeviceUtils.getDeviceId(ElvaTorSDK.getInstance().getApplication()));
        data.setIdentity_auth(auth);
        data.setIdentity_id(email);
        data.setOs("ANDROID");
        data.setTs(System.currentTimeMillis() / 1000);
        // Set last, so randomSeed receives every field already set, including os.
        data.setSeed(RSAUtil.randomSeed(data));
        return data;
    }

    public String getAdvertising_id() {
        return advertising_id;
    }

    public int getChannel() {
        return channel;
    }

    public String getDevice_id() {
        return device_id;
    }

    public int getGame_id() {
        return game_id;
    }

    public String getIdentity_auth() {
        return identity_auth;
    }

    public String getIdentity_id() {
        return identity_id;
    }

    public int getSeed() {
        return seed;
    }

    public long getTs() {
        return ts;
    }

    public void setAdvertising_id(String advertising_id) {
        this.advertising_id = advertising_id;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setGame_id(int game_id) {
        this.game_id = game_id;
    }

    public void setIdentity_auth(String identity_auth) {
        this.identity_auth = identity_auth;
    }

    public void setIdentity_id(String identity_id) {
        this.identity_id = identity_id;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setSeed(int seed) {
        this.seed = seed;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }
}
