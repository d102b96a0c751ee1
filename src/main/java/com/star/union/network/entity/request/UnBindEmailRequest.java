/*
 * Builds the parameters for removing an email binding from an account. The static create method
 * fills the device identifiers from the application, the caller's account id and token, the game
 * id from the SDK parameters and a timestamp. It then sets a seed computed from the partly built
 * request. Every field except ts is private and has only a setter, so the values are set up
 * through create or the setters alone.
 */
package com.star.union.network.entity.request;

import com.star.union.network.ElvaTorSDK;
import com.star.union.network.utils.ElvaTorUtil;

/**********************************************************
 * @文件描述：解除绑定邮箱请求参数
 **********************************************************/
public class UnBindEmailRequest {

    private String device;
    private String advertising_id;
    private String mac;
    private long account_id;
    private String auth_token;
    private int game_id;
    public long ts;
    private int seed;

    /**
     * Relies on ElvaTorSDK already holding its SDK params and application, because the three
     * device fields and the game id are all read from that singleton.
     */
    public static UnBindEmailRequest create(long account_id, String auth_token) {
        UnBindEmailRequest request = new UnBindEmailRequest();
        request.setAdvertising_id(ElvaTorSDK.getInstance().getSdkParams().getAdID());
        request.setDevice(com.star.union.network.utils.DeviceUtils.getDeviceId(ElvaTorSDK.getInstance().getApplication()));
        request.setMac(ElvaTorUtil.getMac(ElvaTorSDK.getInstance().getApplication()));
        request.setAccount_id(account_id);
        request.setAuth_token(auth_token);
        request.setGame_id(ElvaTorSDK.getInstance().getSdkParams().getGameName());
        // The timestamp is in seconds, not milliseconds: integer division turns 1700000000123 into
        // 1700000000.
        request.setTs(System.currentTimeMillis() / 1000);
        // Runs last so that the request passed to randomSeed already carries every other field,
        // including ts.
        request.setSeed(com.star.union.network.utils.RSAUtil.randomSeed(request));
        return request;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setAdvertising_id(String advertising_id) {
        this.advertising_id = advertising_id;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setAccount_id(long account_id) {
        this.account_id = account_id;
    }

    public void setAuth_token(String auth_token) {
        this.auth_token = auth_token;
    }

    public void setGame_id(int game_id) {
        this.game_id = game_id;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public void setSeed(int seed) {
        this.seed = seed;
    }
}
