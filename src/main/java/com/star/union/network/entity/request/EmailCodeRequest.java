/*
 * Request body asking for a verification code to be sent to an email in a given language. create
 * sets the email, language, game id and time in seconds, then the seed.
 */
package com.star.union.network.entity.request;

import com.star.union.network.ElvaTorSDK;
import com.star.union.network.utils.RSAUtil;

public class EmailCodeRequest {
    public String email;
    public int game_id;
    public String language;
    /**
     * Private, exposed through getSeed.
     */
    private int seed;
    public long ts;

    public static EmailCodeRequest create(String email, String language) {
        EmailCodeRequest data = new EmailCodeRequest();
        data.setEmail(email);
        data.setLanguage(language);
        data.setGame_id(ElvaTorSDK.getInstance().getSdkParams().getGameName());
        // Integer division drops the milliseconds: 999 ms gives 0 and 1000 ms gives 1.
        data.setTs(System.currentTimeMillis() / 1000);
        // Set after all other fields, so randomSeed receives a complete request.
        data.setSeed(RSAUtil.randomSeed(data));
        return data;
    }

    public String getEmail() {
        return email;
    }

    public int getGame_id() {
        return game_id;
    }

    public String getLanguage() {
        return language;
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

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setSeed(int seed) {
        this.seed = seed;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }
}
