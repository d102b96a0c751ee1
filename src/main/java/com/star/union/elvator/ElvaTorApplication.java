/*
 * Application subclass that, once its base context is attached, stores itself in a static field
 * and starts ElvaTorSDK and DataSdk. It then starts chat, a VK token-expiry handler and Play
 * Games, each only when a class-name check passes, and onCreate likewise calls ThirdIBT only after
 * a check for a billing class.
 */
package com.star.union.elvator;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.games.PlayGamesSdk;
import com.star.sdk.data.DataSdk;
import com.star.union.network.ElvaTorSDK;
import com.star.union.network.utils.ElvaTorUtil;
import com.star.union.elvator.third.ThirdChat;
import com.star.union.elvator.third.ThirdIBT;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.VKTokenExpiredHandler;

public class ElvaTorApplication extends Application {

    /**
     * Stays null until attachBaseContext runs, so code reading it earlier sees null.
     */
    public static Application myApplication;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        myApplication = this;
        // Runs after super.attachBaseContext so that the SDK receives an Application whose base
        // context is already set.
        ElvaTorSDK.getInstance().attachBaseContext(this);
        DataSdk.init(this);
        if (ElvaTorUtil.isPresent("com.elvator.chat.sdk.StarChatUtil")) {
            ThirdChat.getInstance().initApplication(this);
        }
        if (ElvaTorUtil.isPresent("com.vk.api.sdk.VK")) {
            VK.addTokenExpiredHandler(new VKTokenExpiredHandler() {
                @Override
                public void onTokenExpired() {
                    // Token was expired
                }
            });
        }
        if (ElvaTorUtil.isPresent("com.google.android.gms.games.PlayGamesSdk")){
            PlayGamesSdk.initialize(this);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The early return means ThirdIBT.onCreate is skipped entirely when the check fails.
        if (!ElvaTorUtil.isPresent("com.appcoins.sdk.billing.AppcoinsBillingClient")) {
            return;
        }
        ThirdIBT.getInstance().onCreate(this);
    }

}
