/*
 * Carries an email address and a code to be checked, plus the game id from the SDK parameters, a
 * timestamp in seconds and a seed. create fills them in that order, with the seed last.
 */
package com.star.union.network.entity.request;

import com.star.union.network.ElvaTorSDK;

public class VerifyEcRequest {

    public String email;
    public String code;
    public int game_id;
    public long ts;
    /**
     * Unlike the other fields, seed is private, so it can only be read through getSeed.
     */
    private int seed;

    public static VerifyEcRequest create(String email, String code) {
        VerifyEcRequest request = new VerifyEcRequest();
        request.setEmail(email);
        request.setCode(code);
        // Needs ElvaTorSDK to be initialized with its SDK params, and the value must be an int
        // because setGame_id takes one.
        request.setGame_id(ElvaTorSDK.getInstance().getSdkParams().getGameName());
        request.setTs(System.currentTimeMillis() / 1000);
        request.setSeed(com.star.union.network.utils.RSAUtil.randomSeed(request));
        return request;
    }

    public String getCode() {
        return code;
    }

    public String getEmail() {
        return email;
    }

    public int getSeed() {
        return seed;
    }

    public long getTs() {
        return ts;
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
