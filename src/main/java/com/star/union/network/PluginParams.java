/*
 * Holds three plugin names (event, ad and account) that are produced by SDKTools.initPluginParams,
 * with plain getters and setters and a readable toString.
 */
package com.star.union.network;

import android.content.Context;

import com.star.union.network.utils.SDKTools;

public class PluginParams {

    private String event;
    private String ad;

    /**
     * Read and written through the AccountPlugin accessors, and printed under the label
     * accountPlugin by toString.
     */
    private String account;

    /**
     * Delegates entirely to SDKTools, so what the returned instance holds depends on that method.
     */
    public static PluginParams create(Context context) {
        return SDKTools.initPluginParams(context);
    }


    public String getAccountPlugin() {
        return account;
    }

    public String getAd() {
        return ad;
    }

    public String getEvent() {
        return event;
    }

    public void setAccountPlugin(String account) {
        this.account = account;
    }

    public void setAd(String ad) {
        this.ad = ad;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    @Override
    public String toString() {
        // A null field prints as the text null inside the quotes.
        return "PluginParams{" +
                "event='" + event + '\'' +
                ", ad='" + ad + '\'' +
                ", accountPlugin='" + account + '\'' +
                '}';
    }
}
