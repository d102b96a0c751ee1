/*
 * Request body for fetching a share link for an activity, tied to the signed-in account and to the
 * player's server and role. Every field except ts is private with a setter only. seed is computed
 * last from the filled object.
 */
package com.star.union.network.entity.request;

import com.star.union.network.ElvaTorSDK;
import com.star.union.network.utils.RSAUtil;

public class GetShareLinkRequest {
    private long account_id;
    private int activity_id;
    private int game_id;
    private String package_name;
    private String role_id;
    private int seed;
    private String server_id;
    public long ts;

    public static GetShareLinkRequest create(int activity_id, String server_id, String role_id) {
        GetShareLinkRequest data = new GetShareLinkRequest();
        data.setGame_id(ElvaTorSDK.getInstance().getSdkParams().getGameName());
        data.setPackage_name(ElvaTorSDK.getInstance().getSdkParams().getPackageName());
        // Dereferences getAccountInfo without a null check, so create needs account info to be
        // present. Without it, a NullPointerException escapes to the caller.
        data.setAccount_id(ElvaTorSDK.getInstance().getAccountInfo().getAccount_id());
        data.setActivity_id(activity_id);
        data.setRole_id(role_id);
        // server_id and role_id are stored as given, so a null value stays null.
        data.setServer_id(server_id);
        data.setTs(System.currentTimeMillis() / 1000);
        // Last step, after every field, including ts, is set.
        data.setSeed(RSAUtil.randomSeed(data));
        return data;
    }

    public void setAccount_id(long account_id) {
        this.account_id = account_id;
    }

    public void setActivity_id(int activity_id) {
        this.activity_id = activity_id;
    }

    public void setGame_id(int game_id) {
        this.game_id = game_id;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public void setSeed(int seed) {
        this.seed = seed;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }
}
