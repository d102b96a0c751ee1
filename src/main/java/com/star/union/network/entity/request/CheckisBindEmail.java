/*
 * Request body checking whether an email address is already bound, keyed by the address itself
 * rather than an account id. create fills the email, the time in seconds and the game id, then the
 * seed.
 */
package com.star.union.network.entity.request;

import com.star.union.network.ElvaTorSDK;
import com.star.union.network.utils.RSAUtil;

public class CheckisBindEmail {
    /**
     * Has a setter but no getter, so it is read directly as a public field.
     */
    public String email;
    public int game_id;
    public int seed;
    public long ts;

    public static CheckisBindEmail create(String email) {
        CheckisBindEmail data = new CheckisBindEmail();
        data.setEmail(email);
        data.setTs(System.currentTimeMillis() / 1000);
        data.setGame_id(ElvaTorSDK.getInstance().getSdkParams().getGameName());
        // Computed after the other three fields are set.
        data.setSeed(RSAUtil.randomSeed(data));
        return data;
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
