/*
 * Request body reporting share parameters. create takes the referrer, account id, server id and
 * role id from the caller, adds the package name and the time in seconds, and sets seed last.
 * Unlike GetShareLinkRequest, it takes the account id as an argument and sends no game id, so it
 * does not need account info in the SDK.
 */
package com.star.union.network.entity.request;

import com.star.union.network.ElvaTorSDK;
import com.star.union.network.utils.RSAUtil;

public class ShareParamsRequest {
    private long account_id;
    private String package_name;
    private String referrer;
    private String role_id;
    private int seed;
    private String server_id;
    /**
     * The only public field; the rest are private, with getters and setters.
     */
    public long ts;

    public static ShareParamsRequest create(String referrer, long account_id, String server_id, String role_id) {
        ShareParamsRequest data = new ShareParamsRequest();
        // Stored as given, so 0 passes through unchanged.
        data.setAccount_id(account_id);
        data.setReferrer(referrer);
        data.setRole_id(role_id);
        data.setServer_id(server_id);
        // Reads the package name from the SDK params, which must be set before create is called.
        data.setPackage_name(ElvaTorSDK.getInstance().getSdkParams().getPackageName());
        data.setTs(System.currentTimeMillis() / 1000);
        // Computed after every other field, so randomSeed receives the complete request.
        data.setSeed(RSAUtil.randomSeed(data));
        return data;
    }

    public long getAccount_id() {
        return account_id;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String getReferrer() {
        return referrer;
    }

    public String getRole_id() {
        return role_id;
    }

    public int getSeed() {
        return seed;
    }

    public String getServer_id() {
        return server_id;
    }

    public long getTs() {
        return ts;
    }

    public void setAccount_id(long account_id) {
        this.account_id = account_id;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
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
