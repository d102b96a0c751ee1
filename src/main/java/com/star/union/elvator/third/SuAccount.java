/*
 * Maps a channel string to the matching third-party sign-in singleton and passes Google billing
 * calls to ThirdGoogle only when the BillingClient class is found. init hands the activity to each
 * channel singleton. An unknown channel sends a 10002 "NOT FOUND CHANNEL" failure to every
 * listener, and the type code picks which callback is used.
 */
package com.star.union.elvator.third;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.star.union.network.ElvaTorSDK;
import com.star.union.network.entity.response.AccountInfo;
import com.star.union.network.entity.response.BindResult;
import com.star.union.network.listener.IElvaTorListener;
import com.star.union.network.plugin.interfaces.IElvaTorAccount;
import com.star.union.network.plugin.interfaces.OnPayListener;
import com.star.union.network.utils.Logger;
import com.star.union.network.utils.ElvaTorUtil;

import java.util.List;

public class SuAccount implements IElvaTorAccount {
    @Override
    public void init(Application application, Activity activity) {
        // Google sign-in is always inited, while billing init below depends on the BillingClient
        // class.
        ThirdGoogleAuth.Companion.getInstance().init(activity);

        // ThirdGoogle is touched only when the billing class is found; otherwise it is skipped
        // without any error.
        if (ElvaTorUtil.isPresent("com.android.billingclient.api.BillingClient")) {
            ThirdGoogle.getInstance().init(activity);
        }

        ThirdFB.getInstance().init(activity);
        ThirdVK.getInstance().init(activity);
        ThirdGPG.getInstance().init(activity);
        ThirdHW.getInstance().init(activity);
        ThirdNewVK.getInstance().init(activity);
        ThirdLine.getInstance().init(activity);
    }

    @Override
    public boolean isBindChannel(int type) {
        // Returns false when there is no account info. Otherwise it scans the bind list for a
        // matching identity type.
        AccountInfo info = ElvaTorSDK.getInstance().getAccountInfo();
        if (info != null) {
            List<BindResult> bindResultList = info.getBind_infos();
            for (int i = 0; i < bindResultList.size(); i++) {
                if (bindResultList.get(i).getIdentity_type() == type) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void loadAllSku(List<String> arrayList) {
        if (ElvaTorUtil.isPresent("com.android.billingclient.api.BillingClient")) {
            ThirdGoogle.getInstance().loadAllSku(arrayList);
        }
    }

    @Override
    public void loadSubsDetail(List<String> arrayList) {
        if (ElvaTorUtil.isPresent("com.android.billingclient.api.BillingClient")) {
            ThirdGoogle.getInstance().loadSubsDetail(arrayList);
        }
    }

    @Override
    public void login(String channel, int type) {
        // Any exception thrown by a channel is caught below and only logged; listeners get no
        // failure callback in that case.
        try {
            if ("google".equals(channel)) {
                ThirdGoogleAuth.Companion.getInstance().login(type);
            } else if ("facebook".equals(channel)) {
                ThirdFB.getInstance().login(type);
            } else if ("tourist".equals(channel)) {
                // Tourist login builds an account with false, while loginNewAccount passes true.
                ElvaTorSDK.getInstance().buildAccount(false);
            } else if ("vk".equals(channel)) {
                ThirdVK.getInstance().login(type);
            } else if ("vk_new".equals(channel)) {
                ThirdNewVK.getInstance().login(type);
            } else if ("gpg".equals(channel)) {
                // This branch sets ThirdGPG's parameters before logging in, which the gpg branch
                // of verifyAccount does not do.
                ThirdGPG.getInstance().setThirdParam("", 12, "gpg");
                ThirdGPG.getInstance().login(type);
            } else if ("line".equals(channel)) {
                ThirdLine.getInstance().login(type);
            } else if ("huawei".equals(channel)) {
                ThirdHW.getInstance().login(type);
            } else {
                // Type 1 maps to bindFailed, 3 to loginFailed and 2 to unBindFailed; any other
                // type notifies no one here. For example, login("twitter", 3) sends
                // loginFailed(10002, "twitter", "NOT FOUND CHANNEL") to each listener.
                Logger.exception("Invalid login channel type: " + type + " channel: " + channel);
                List<IElvaTorListener> listeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                // Holds the listener list's monitor while looping over it.
                synchronized (listeners) {
                    for (int i = 0; i < listeners.size(); i++) {
                        if (type == ElvaTorSDK.BIND_ACCOUNT) {
                            listeners.get(i).bindFailed(10002, "NOT FOUND CHANNEL");
                        } else if (type == ElvaTorSDK.LOGIN) {
                            listeners.get(i).loginFailed(10002, channel, "NOT FOUND CHANNEL");
                        } else if (type == ElvaTorSDK.UNBIND_ACCOUNT) {
                            listeners.get(i).unBindFailed(10002, "NOT FOUND CHANNEL");
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.exception(e.getMessage(), e);
        }
    }

    @Override
    public void loginNewAccount() {
        // Passes true, unlike the tourist branches, which pass false.
        ElvaTorSDK.getInstance().buildAccount(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to all five handlers in this order, and nothing here filters by
        // request code.
        ThirdFB.getInstance().onActivityResult(requestCode, resultCode, data);
        ThirdVK.getInstance().onActivityResult(requestCode, resultCode, data);
        ThirdGoogleOld.getInstance().onActivityResult(requestCode, resultCode, data);
        ThirdHW.getInstance().onActivityResult(requestCode, resultCode, data);
        ThirdLine.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void pay(String type, String sku, String price, String orderId, String extra, OnPayListener listener) {
        // Only the "google" type does anything. Any other type returns without calling the
        // listener.
        if ("google".equals(type)) {
            ThirdGoogle.getInstance().tryPay(price, orderId, extra, sku, listener);
        }
    }

    @Override
    public void showLoginDialog(Activity mActivity) {
        Logger.d("Unsupported login channel");
    }

    /**
     * Has no try/catch, unlike login, so an exception from a channel reaches the caller.
     */
    @Override
    public void verifyAccount(String channel, int type) {
        if ("google".equals(channel)) {
            ThirdGoogleAuth.Companion.getInstance().login(type);
        } else if ("facebook".equals(channel)) {
            ThirdFB.getInstance().login(type);
        } else if ("tourist".equals(channel)) {
            ElvaTorSDK.getInstance().buildAccount(false);
        } else if ("vk".equals(channel)) {
            ThirdVK.getInstance().login(type);
        } else if ("vk_new".equals(channel)) {
            ThirdNewVK.getInstance().login(type);
        } else if ("line".equals(channel)) {
            ThirdLine.getInstance().login(type);
        } else if ("huawei".equals(channel)) {
            ThirdHW.getInstance().login(type);
        } else if ("gpg".equals(channel)) {
            ThirdGPG.getInstance().login(type);
        }
        else {
            // Same failure dispatch as in login, but type 4 also maps to verifyFailed.
            Logger.d("Invalid login channel");
            List<IElvaTorListener> listeners = ElvaTorSDK.getInstance().getElvaTorListeners();
            synchronized (listeners) {
                for (int i = 0; i < listeners.size(); i++) {
                    if (type == ElvaTorSDK.BIND_ACCOUNT) {
                        listeners.get(i).bindFailed(10002, "NOT FOUND CHANNEL");
                    } else if (type == ElvaTorSDK.LOGIN) {
                        listeners.get(i).loginFailed(10002, channel, "NOT FOUND CHANNEL");
                    } else if (type == ElvaTorSDK.UNBIND_ACCOUNT) {
                        listeners.get(i).unBindFailed(10002, "NOT FOUND CHANNEL");
                    } else if (type == ElvaTorSDK.VERIFY) {
                        listeners.get(i).verifyFailed(10002, "NOT FOUND CHANNEL");
                    }
                }
            }

        }
    }

    /**
     * The second argument is ignored, and the call behaves like the one-argument loadAllSku.
     */
    @Override
    public void loadAllSku(List<String> arrayList, String s) {
        if (ElvaTorUtil.isPresent("com.android.billingclient.api.BillingClient")) {
            ThirdGoogle.getInstance().loadAllSku(arrayList);
        }
    }
}
