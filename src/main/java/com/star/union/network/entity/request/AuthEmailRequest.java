/*
 * Mutable request body for an email identity login, with public fields and a no-argument factory.
 * Unlike the other request classes, it fills nothing itself, so the caller must set every field,
 * including ts and seed.
 */
package com.star.union.network.entity.request;

public class AuthEmailRequest {
    public String advertising_id;
    public String channel;
    public String device_id;
    public int game_id;
    public String identity_auth;
    public String identity_id;
    /**
     * Left at 0 by create, because no RSAUtil call is made in this class.
     */
    public int seed;
    /**
     * Supplied by the caller; the other request classes store whole seconds here, not
     * milliseconds.
     */
    public long ts;

    /**
     * Returns a new instance on each call, with null strings and zero numbers.
     */
    public static AuthEmailRequest create() {
        return new AuthEmailRequest();
    }

    public String getAdvertising_id() {
        return advertising_id;
    }

    public String getChannel() {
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

    public void setChannel(String channel) {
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

    public void setSeed(int seed) {
        this.seed = seed;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }
}
