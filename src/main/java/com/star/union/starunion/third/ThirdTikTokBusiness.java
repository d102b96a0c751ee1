/*
 * Starts the TikTok Business SDK from two string resources and sends custom and checkout events
 * through it. initTikTok reads the app id and TikTok app id, posts configuration and startup to
 * the UI thread, and sets isInitTikTok. trackTTEvent and ttCheckoutEvent drop events silently
 * until that flag is set. The flag is set right after posting, before the UI thread has run the
 * setup.
 */
package com.star.union.starunion.third;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.star.union.network.ElvaTorSDK;
import com.star.union.network.utils.Logger;
import com.star.union.starunion.Utils.StarResUtil;
import com.star.union.network.utils.ElvaTorUtil;
import com.tiktok.TikTokBusinessSdk;
import com.tiktok.appevents.base.TTBaseEvent;
import com.tiktok.appevents.contents.TTCheckoutEvent;
import com.tiktok.appevents.contents.TTContentsEventConstants;

import java.util.Iterator;

import org.json.JSONObject;

public class ThirdTikTokBusiness {
    private static ThirdTikTokBusiness instance;
    /**
     * Only ever set to true; a later initTikTok with missing ids does not reset it.
     */
    private boolean isInitTikTok=false;

    public synchronized static ThirdTikTokBusiness getInstance() {
        if (instance == null) {
            instance = new ThirdTikTokBusiness();
        }
        return instance;
    }
    public void initTikTok(Application application, Activity activity){
        try {
            // Without the TikTok SDK classes the call returns quietly and the flag stays false.
            if (!ElvaTorUtil.isPresent("com.tiktok.TikTokBusinessSdk")){
                return;
            }
            // Both ids are looked up by resource name, and both must be non-empty before the SDK
            // is set up.
            final String appId = StarResUtil.getString(application, "string", "star_business_app_id");
            final String tikTokAppId = StarResUtil.getString(application, "string", "star_business_tiktok_app_id");
            Logger.d("TiktokBusinessSdk appId:"+appId+"\ntikTokAppId:"+tikTokAppId);
            if (!TextUtils.isEmpty(appId)&&!TextUtils.isEmpty(tikTokAppId)){
                activity.runOnUiThread(() -> {
                    // Build a `TTConfig` with the application and start the SDK on the UI thread.
                    TikTokBusinessSdk.TTConfig ttConfig = new TikTokBusinessSdk.TTConfig(
                            application)
                            .setAppId(appId)
                            .setTTAppId(tikTokAppId)
                            .enableAutoIapTrack();

                    // Debug logging and debug mode are turned on only while ElvaTorSDK's isDebug
                    // is set.
                    if(ElvaTorSDK.getInstance().isDebug) {
                        ttConfig.setLogLevel(TikTokBusinessSdk.LogLevel.DEBUG);
                        ttConfig.openDebugMode();  //only set in application debug mode
                    }
                    TikTokBusinessSdk.initializeSdk(ttConfig);
                    TikTokBusinessSdk.startTrack();
                });
                // Set once setup is posted, so a tracking call made off the UI thread can run
                // before initializeSdk has.
                isInitTikTok=true;
            }else {
                Logger.d("TiktokBusinessSdk appId和tikTokAppId不能为空");
            }
        }catch (Exception e){
            Logger.e("TiktokBusinessSdk-初始化异常："+e.getMessage());
        }

    }

    public void trackTTEvent(String eventName,String params){
        Logger.d(isInitTikTok+"）TiktokBusinessSdk-trackTTEvent-eventName："+eventName+"\nparams:"+params);
        if (isInitTikTok) {
            try {
                TTBaseEvent.Builder builder = TTBaseEvent.newBuilder(eventName);
                // Properties are read only when params starts with "{"; for example {"level":3}
                // adds the property level=3. Empty or non-object params send the event without
                // properties, and malformed JSON throws, is logged and sends nothing.
                if (!TextUtils.isEmpty(params)&&params.startsWith("{")) {
                    JSONObject jsonObject = new JSONObject(params);
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        builder.addProperty(key, jsonObject.get(key));
                    }
                }
                TikTokBusinessSdk.trackTTEvent(builder.build());
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("TiktokBusinessSdk-trackTTEvent异常：" + e.getMessage());
            }
        }
    }

    /**
     * 支付回调事件
     */
    public void ttCheckoutEvent(String description, String contentId, int quantity,String currency){
        Logger.d(isInitTikTok+"）TiktokBusinessSdk-ttCheckoutEvent-description："+description+"\ncontentId:"+contentId+"\nquantity:"+quantity+"\ncurrency:"+currency);
        if (isInitTikTok) {
            try {
                // The currency string must match a Currency constant name exactly, case included;
                // otherwise valueOf throws, the exception is logged and no event is sent.
                TikTokBusinessSdk.trackTTEvent(TTCheckoutEvent.newBuilder()
                        .setDescription(description)
                        .setContentId(contentId)
                        //货币单位
                        .setCurrency(TTContentsEventConstants.Currency.valueOf(currency))
                        // Custom parameter besides the required ones above.
                        .addProperty("quantity", quantity)
                        .build());
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("TiktokBusinessSdk-ttCheckoutEvent异常：" + e.getMessage());
            }
        }
    }
}
