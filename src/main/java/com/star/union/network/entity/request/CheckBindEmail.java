/*
 * Request body asking whether an account has an email bound. create parses the account id text,
 * stamps the time in seconds and the game id, then sets the seed from the filled object.
 */
package com.star.union.network.entity.request;

import com.star.union.network.ElvaTorSDK;
import com.star.union.network.utils.RSAUtil;

public class CheckBindEmail {
    public long account_id;
    public int game_id;
    public int seed;
    public long ts;

    public static CheckBindEmail create(String account_id) {
        CheckBindEmail data = new CheckBindEmail();
        try {
            // A non-numeric or null id, such as "12a", throws NumberFormatException. The exception
            // is printed, account_id stays 0, and the request is still built.
            data.setAccount_id(Long.parseLong(account_id));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        data.setTs(System.currentTimeMillis() / 1000);
        data.setGame_id(ElvaTorSDK.getInstance().getSdkParams().getGameName());
        // Last step, after account_id, ts and game_id are set.
        data.setSeed(RSAUtil.randomSeed(data));
        return data;
    }

    public long getAccount_id() {
        return account_id;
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
