/*
 * Connects Twitter OAuth to the ElvaTor account SDK. login(type) either reuses the last token or
 * starts TwitterOauth, then sends the token to an SDK call chosen by type (bind, unbind, login,
 * verify) or passes it to ThirdGPG. Every outcome reaches each IElvaTorListener in the SDK's list,
 * with that list's monitor held during the loop. The authorized token stays in newToken, so a
 * later ENTER_GAME call can sign in again without another OAuth round. init must run first,
 * because both the OAuth step and the unbind cleanup use the stored Activity.
 */
package com.star.union.elvator.third;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.star.union.network.Constants;
import com.star.union.network.ElvaTorSDK;
import com.star.union.network.entity.response.AccountInfo;
import com.star.union.network.listener.IElvaTorListener;
import com.star.union.network.plugin.interfaces.OnBindListener;
import com.star.union.network.plugin.interfaces.OnLoginListener;
import com.star.union.network.plugin.interfaces.OnVerifyAccountListener;
import com.star.union.network.utils.Logger;
import com.star.union.network.utils.ElvaTorUtil;
import com.star.union.elvator.Utils.TwitterOauth;

import java.util.List;

/**
 * Used as a process-wide singleton, so the token and Activity it holds are shared by every caller
 * of getInstance.
 */
public class ThirdTwitter {
    /**
     * Token from the most recent successful authorization. It is null until one succeeds, and each
     * later success overwrites it.
     */
    private String newToken;
    /**
     * Set by init. It is passed to TwitterOauth.startOauth and is used as the Context when stored
     * preferences are removed after an unbind.
     */
    private Activity mActivity;
    private static ThirdTwitter instance;

    /**
     * Creates the instance lazily. Because the static method is synchronized, two threads cannot
     * each build an instance on first use.
     */
    public static synchronized ThirdTwitter getInstance(){
        if (instance==null) {
            instance = new ThirdTwitter();
        }
        return instance;
    }

    /**
     * Signs in to the SDK with a Twitter token, leaving user, zone and both game-service ids
     * empty. The result goes to every registered listener as loginSuccess or loginFailed tagged
     * "twitter"; a cancel is not passed on.
     */
    private void reLogin(String token, String userId, String zoneId, String gcId, String gpgId){
        ElvaTorSDK.getInstance().loginByThird(token, userId, zoneId, gcId, gpgId, Constants.TWITTER
                , "twitter", new OnLoginListener() {
                    @Override
                    public void onLoginSucceed(String loginJson, AccountInfo accountInfo) {
                        List<IElvaTorListener> elvaTorListeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                        // Iterates by index with the list's own monitor held, so other code that
                        // synchronizes on the same list cannot add or remove listeners partway
                        // through the loop.
                        synchronized (elvaTorListeners){
                            for (int i = 0; i < elvaTorListeners.size(); i++) {
                                elvaTorListeners.get(i).loginSuccess("twitter", accountInfo);
                            }
                        }
                    }

                    @Override
                    public void onLoginFailed(String loginJson, int error, String msg) {

                        List<IElvaTorListener> elvaTorListeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                        synchronized (elvaTorListeners){
                            for (int i = 0; i < elvaTorListeners.size(); i++) {
                                elvaTorListeners.get(i).loginFailed(error, "twitter", msg);
                            }
                        }
                    }

                    @Override
                    public void onLoginCancel(String loginJson) {

                    }
                });
    }
    /**
     * Same shape as reLogin, but it calls verifyAccount and maps the results to verifySuccess and
     * verifyFailed; the failure path does not carry the "twitter" label.
     */
    private void reVerify(String token, String userId, String zoneId, String gcId, String gpgId) {
        ElvaTorSDK.getInstance().verifyAccount(token, userId, zoneId, gcId, gpgId,
                Constants.TWITTER, "twitter", new OnVerifyAccountListener() {
                    @Override
                    public void onLoginSucceed(String loginJson, AccountInfo accountInfo) {
                        List<IElvaTorListener> elvaTorListeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                        synchronized (elvaTorListeners){
                            for (int i = 0; i < elvaTorListeners.size(); i++) {
                                elvaTorListeners.get(i).verifySuccess("twitter", accountInfo);
                            }
                        }
                    }

                    @Override
                    public void onLoginFailed(String loginJson, int error, String msg) {
                        List<IElvaTorListener> elvaTorListeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                        synchronized (elvaTorListeners){
                            for (int i = 0; i < elvaTorListeners.size(); i++) {
                                elvaTorListeners.get(i).verifyFailed(error, msg);
                            }
                        }
                    }

                    @Override
                    public void onLoginCancel(String loginJson) {

                    }
                });
    }

    /**
     * Must be called before any login type other than ENTER_GAME; otherwise startOauth receives a
     * null Activity.
     */
    public void init(Activity activity){
        mActivity = activity;
    }

    // type: 1 bind, 2 unbind, 3 login, 4 verify, 5 login with the cached token, 8 login through ThirdGPG
    public void login(int type){
        // ENTER_GAME skips OAuth and reuses newToken, so it only carries a real token after an
        // earlier authorization in this process has succeeded.
        if (type == ElvaTorSDK.ENTER_GAME){
            // Without PGS support the token goes straight to the SDK login; with it, sign-in is
            // handed to ThirdGPG.
            if (!ElvaTorSDK.getInstance().isSupportPgs()) {
                reLogin(newToken, "", "", "", "");
            } else {
                // Passes the Twitter token and provider to ThirdGPG first, and only then calls its
                // login with PGS_SWITCH.
                ThirdGPG.getInstance().setThirdParam(newToken, Constants.TWITTER, "twitter");
                ThirdGPG.getInstance().login(ElvaTorSDK.PGS_SWITCH);
            }
        } else {
            // Every other type runs Twitter OAuth first. The type captured here decides, in both
            // callbacks, which listener method fires.
            TwitterOauth.getInstance().startOauth(mActivity, new TwitterOauth.TwitterOAuthListener() {
                @Override
                public void onFail(Integer code, String msg) {
                    // The provider's error code appears only in this log line; for non-cancel
                    // failures, listeners receive a fixed code instead.
                    Logger.d("Twitter授权失败-code："+code+"\nmsg:"+msg+"\ntype:"+type);
                    List<IElvaTorListener> elvaTorListeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                    synchronized (elvaTorListeners) {
                        // -99 is reported when the user cancelled the authorization
                        if (-99 == code){
                            // A cancellation maps to each type's own cancel callback, and
                            // PGS_SWITCH reports as a cancelled login. A type that matches none of
                            // the branches notifies no listener.
                            for (int i = 0; i < elvaTorListeners.size(); i++) {
                                if (type == ElvaTorSDK.BIND_ACCOUNT) {
                                    elvaTorListeners.get(i).cancelBind();
                                } else if (type == ElvaTorSDK.LOGIN) {
                                    elvaTorListeners.get(i).cancelLogin();
                                } else if (type == ElvaTorSDK.VERIFY) {
                                    elvaTorListeners.get(i).verifyCancel();
                                } else if (type == ElvaTorSDK.UNBIND_ACCOUNT) {
                                    elvaTorListeners.get(i).cancelUnBind();
                                }else if (type == ElvaTorSDK.PGS_SWITCH) {
                                    elvaTorListeners.get(i).cancelLogin();
                                }
                            }
                        } else {
                            // Any other failure code is replaced by 104 for listeners. For
                            // example, onFail(401, msg) with type BIND_ACCOUNT produces
                            // bindFailed(104, msg) on each listener.
                            for (int i = 0; i < elvaTorListeners.size(); i++) {
                                if (type == ElvaTorSDK.BIND_ACCOUNT) {
                                    elvaTorListeners.get(i).bindFailed(104, msg);
                                } else if (type == ElvaTorSDK.LOGIN) {
                                    elvaTorListeners.get(i).loginFailed(104, "twitter", msg);
                                } else if (type == ElvaTorSDK.VERIFY) {
                                    elvaTorListeners.get(i).verifyFailed(104, msg);
                                } else if (type == ElvaTorSDK.UNBIND_ACCOUNT) {
                                    elvaTorListeners.get(i).unBindFailed(104, msg);
                                } else if (type == ElvaTorSDK.PGS_SWITCH) {
                                    elvaTorListeners.get(i).loginFailed(104, "twitter", msg);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onSuccess(@NonNull String token) {
                    Logger.d("Twitter授权成功："+token+"\ntype:"+type);
                    // Stored before branching, so even an unmatched type or a failed SDK call
                    // leaves this token available for a later ENTER_GAME.
                    newToken = token;
                    if (type == ElvaTorSDK.BIND_ACCOUNT) {
                        // Bind needs the current account's id, which is read from the SDK at the
                        // moment authorization succeeds, not when login was called.
                        AccountInfo accountInfo = ElvaTorSDK.getInstance().getAccountInfo();
                        // With no signed-in account, the bind fails with code 104.
                        if (null == accountInfo) {
                            List<IElvaTorListener> elvaTorListeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                            synchronized (elvaTorListeners){
                                for (int i = 0; i < elvaTorListeners.size(); i++) {
                                    elvaTorListeners.get(i).bindFailed(104, "no account is signed in");
                                }
                            }
                            return;
                        }
                        // Binds the token to the signed-in account id, with the other id fields
                        // empty. Listeners receive bindSuccess, or bindFailed with the SDK's own
                        // error code rather than 104.
                        ElvaTorSDK.getInstance().bindThird(accountInfo.account_id, "", "", "", "",
                                Constants.TWITTER, newToken, new OnBindListener() {
                                    @Override
                                    public void onBindSuccess(AccountInfo accountinfo) {
                                        List<IElvaTorListener> elvaTorListeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                                        synchronized (elvaTorListeners){
                                            for (int i = 0; i < elvaTorListeners.size(); i++) {
                                                elvaTorListeners.get(i).bindSuccess(accountinfo);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onBindFailed(int error, String msg) {

                                        List<IElvaTorListener> elvaTorListeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                                        synchronized (elvaTorListeners){
                                            for (int i = 0; i < elvaTorListeners.size(); i++) {
                                                elvaTorListeners.get(i).bindFailed(error, msg);
                                            }
                                        }
                                    }
                                });

                    } else if (type == ElvaTorSDK.LOGIN) {
                        // LOGIN and VERIFY reuse the private helpers, which send their results to
                        // the listeners themselves.
                        reLogin(newToken, "", "", "", "");
                    } else if (type == ElvaTorSDK.VERIFY) {
                        reVerify(newToken, "", "", "", "");
                    } else if (type == ElvaTorSDK.UNBIND_ACCOUNT) {
                        // If no account is signed in, the unbind is not attempted and no listener
                        // is notified.
                        AccountInfo accountInfo = ElvaTorSDK.getInstance().getAccountInfo();
                        if (null != accountInfo) {
                            ElvaTorSDK.getInstance().unbindThird(accountInfo.getAccount_id(), "", "", "", "",
                                    Constants.TWITTER, newToken, new OnBindListener() {
                                        @Override
                                        public void onBindSuccess(AccountInfo accountinfo) {
                                            // The stored preference entry for the unbound user id
                                            // is removed before listeners receive unBindSuccess;
                                            // an empty id skips the removal.
                                            if (!TextUtils.isEmpty(accountinfo.getUnbind_userid())) {
                                                ElvaTorUtil.removeToSharedPreferences(mActivity, accountinfo.getUnbind_userid());
                                            }
                                            List<IElvaTorListener> elvaTorListeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                                            synchronized (elvaTorListeners){
                                                for (int i = 0; i < elvaTorListeners.size(); i++) {
                                                    elvaTorListeners.get(i).unBindSuccess(accountinfo);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onBindFailed(int error, String msg) {

                                            List<IElvaTorListener> elvaTorListeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                                            synchronized (elvaTorListeners){
                                                for (int i = 0; i < elvaTorListeners.size(); i++) {
                                                    elvaTorListeners.get(i).unBindFailed(error, msg);
                                                }
                                            }
                                        }
                                    });
                        }
                    } else if (type == ElvaTorSDK.PGS_SWITCH) {
                        // Same handoff to ThirdGPG as the ENTER_GAME path, but with the freshly
                        // authorized token.
                        ThirdGPG.getInstance().setThirdParam(newToken, Constants.TWITTER, "twitter");
                        ThirdGPG.getInstance().login(ElvaTorSDK.PGS_SWITCH);
                    }
                }
            });
        }
    }
}
