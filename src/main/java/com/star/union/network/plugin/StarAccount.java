/*
 * Holds one process-wide account plugin and forwards account, purchase and product-query calls to
 * it. init loads the implementation by class name through reflection. Until that succeeds the
 * plugin field stays null, and every forwarding method does nothing. Bind, unbind, verify and
 * login all funnel into the plugin's login(channel, type) and differ only in the type code. login
 * and loginV2 also report login, register and account-switch events through ElvaTorEvent, using
 * the SDK's current AccountInfo.
 */
package com.star.union.network.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.star.union.network.Constants;
import com.star.union.network.ElvaTorEvent;
import com.star.union.network.ElvaTorSDK;
import com.star.union.network.plugin.interfaces.IElvaTorAccount;
import com.star.union.network.plugin.interfaces.OnPayListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StarAccount extends ElvaTorBase {

    /**
     * Eagerly created singleton, so all callers share the same plugin and Activity.
     */
    private static final StarAccount instance = new StarAccount();
    private IElvaTorAccount account;
    /**
     * The Activity given to init, used as the Context for event tracking; null until init
     * succeeds.
     */
    private Activity mActivity;

    public static StarAccount getInstance() {
        return instance;
    }

    @Override
    public boolean init(String className, Application application, Activity activity) {
        // Any failure here returns false and leaves any previously loaded plugin in place.
        // Failures include a missing class, no accessible no-argument constructor, or a class that
        // does not implement IElvaTorAccount.
        try {
            Class<?> clazz = Class.forName(className);
            this.account = (IElvaTorAccount) clazz.newInstance();
        } catch (Exception ex) {
            return false;
        }
        // Runs outside the try, so an exception from the plugin's own init reaches the caller and
        // mActivity is not updated.
        account.init(application, activity);
        this.mActivity = activity;
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (account != null) {
            account.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void loadSkuList(List<String> skuList, String subsType) {
        if (account != null) {
            account.loadAllSku(skuList, subsType);
        }
    }

    public void loadSubList(List<String> skuList) {
        if (account != null) {
            account.loadSubsDetail(skuList);
        }
    }

    /**
     * 渠道登录
     */
    public void login(String channel) {
        if(account != null) {
            // Type 3 is the login code; bind, unBind and verify send 1, 2 and 4 through the same
            // method.
            account.login(channel, ElvaTorSDK.LOGIN);
        }
        // These events are tracked even when no plugin is loaded.
        ElvaTorEvent.getInstance().trackLogin(mActivity);
        ElvaTorEvent.getInstance().trackRegister(mActivity, channel);
        try {
            // The switch-account event is sent only when account info already exists, and a
            // Throwable from this block is printed instead of reaching the caller.
            if (ElvaTorSDK.getInstance().getAccountInfo() != null) {
                Map<String, Object> map = new HashMap<>();
                map.put("account_id", ElvaTorSDK.getInstance().getAccountInfo().getAccount_id()+"");
                map.put("channel", channel);
                ElvaTorEvent.getInstance().trackEvent(mActivity, "star_switch_account", map);
            }
        } catch (Throwable err) {
            err.printStackTrace();
        }
    }

    /**
     * 渠道绑定
     */
    public void bind(String channel) {
        if (account != null) {
            account.login(channel, ElvaTorSDK.BIND_ACCOUNT);
        }
    }

    /**
     * 渠道解绑
     */
    public void unBind(String channel) {
        if (account != null) {
            account.login(channel, ElvaTorSDK.UNBIND_ACCOUNT);
        }
    }

    /**
     * 账号验证
     */
    public void verify(String channel) {
        if (account != null) {
            account.login(channel, ElvaTorSDK.VERIFY);
        }
    }


    /**
     * 判断渠道是否已绑定
     */
    public boolean isBindChannel(String channel) {
        // "line", "email" and "twitter" report unbound without asking the plugin.
        if ("line".equals(channel)) {
            return false;
        }else if ("email".equals(channel)) {
            return false;
        }else if ("twitter".equals(channel)) {
            return false;
        }
        // Names map to ids: google 2, facebook 3, vk and vk_new 11, gpg 12, huawei 14; any other
        // name passes 0 to the plugin.
        int channelId = 0;
        if ("google".equals(channel)) {
            channelId = Constants.GOOGLE;
        } else if ("facebook".equals(channel)) {
            channelId = Constants.FACEBOOK;
        }else if("vk".equals(channel) || "vk_new".equals(channel)) {
            channelId = Constants.VK;
        }else if("gpg".equals(channel)){
            channelId = Constants.GPG;
        }else if("huawei".equals(channel)){
            channelId = Constants.HUAWEI;
        }
        if (account != null) {
            return account.isBindChannel(channelId);
        }
        return false;
    }

    /**
     * 内购
     *
     * @param skuId     商品id
     * @param payload   透传参数
     * @param listener 内购回调
     */
    public void pay(String skuId, String skuType, String oldSkuId, String queryId, String payload, OnPayListener listener) {
        if (account != null) {
            account.pay(skuId, skuType, oldSkuId, queryId, payload, listener);
        }
    }


    /**
     * Works like login, except the caller picks the type code and the switch-account event carries
     * a millisecond timestamp instead of the channel.
     */
    public void loginV2(String channel, int type) {
        if(account != null) {
            account.login(channel, type);
        }
        ElvaTorEvent.getInstance().trackLogin(mActivity);
        ElvaTorEvent.getInstance().trackRegister(mActivity, channel);
        try {
            if (ElvaTorSDK.getInstance().getAccountInfo() != null) {
                Map<String, Object> map = new HashMap<>();
                map.put("account_id", ElvaTorSDK.getInstance().getAccountInfo().getAccount_id()+"");
                map.put("time", System.currentTimeMillis());
                ElvaTorEvent.getInstance().trackEvent(mActivity, "star_switch_account", map);
            }
        } catch (Throwable err) {
            err.printStackTrace();
        }
    }

    public void startLoginDialog(Activity activity){
        if(account != null) {
            account.showLoginDialog(activity);
        }
    }

    /**
     * The star_return_life event is sent only when a plugin is loaded and an account is held, after
     * the plugin starts the new-account login.
     */
    public void loginNewAccount(){
        if(account != null) {
            account.loginNewAccount();
            if (ElvaTorSDK.getInstance().getAccountInfo() != null) {
                Map<String, Object> map = new HashMap<>();
                map.put("account_id",ElvaTorSDK.getInstance().getAccountInfo().getAccount_id()+"");
                ElvaTorEvent.getInstance().trackEvent(mActivity,"star_return_life",map);
            }
        }
    }
}
