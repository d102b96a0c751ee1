/*
 * The game's identity that every request body carries: its game id (gameName, sent as game_id),
 * channel, package name and the advertising ID that ElvaTorSDK fills in once its lookup ends.
 * ElvaTorSDK.init creates it; SDKTools.initSDKParams can also read it from sdk_config.json.
 */
package com.star.union.network;

import android.content.Context;

public class SDKParams {
    private int gameName;
    private int channel;
    private String packageName;
    private String adID;

    /**
     * The third argument is passed as 0 by ElvaTorSDK.init and is not kept.
     */
    public static SDKParams create(Context context, int gameName, int unused, int channel) {
        SDKParams params = new SDKParams();
        params.gameName = gameName;
        params.channel = channel;
        params.packageName = context.getPackageName();
        return params;
    }

    public int getGameName() {
        return gameName;
    }

    public int getChannel() {
        return channel;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAdID() {
        return adID;
    }

    public void setAdID(String adID) {
        this.adID = adID;
    }
}
