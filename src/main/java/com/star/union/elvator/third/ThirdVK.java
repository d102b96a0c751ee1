/*
 * Wraps VK sign-in for the ElvaTor SDK as one shared instance that turns a VK access token into
 * a bind, unbind, login, verify or ThirdGPG handoff. login(type) records the requested type and
 * opens VK auth. The host activity must forward its results to onActivityResult, whose callback
 * saves the token and routes through businessProcess by that same stored type. Every outcome fans
 * out to all registered IElvaTorListener objects. newToken and enterUserId persist between
 * calls, so a later type 5 login can repeat the server login without opening VK.
 */
package com.star.union.elvator.third;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.star.union.network.Constants;
import com.star.union.network.ElvaTorSDK;
import com.star.union.network.entity.response.AccountInfo;
import com.star.union.network.listener.IElvaTorListener;
import com.star.union.network.plugin.interfaces.OnBindListener;
import com.star.union.network.plugin.interfaces.OnLoginListener;
import com.star.union.network.plugin.interfaces.OnVerifyAccountListener;
import com.star.union.network.utils.Logger;
import com.star.union.network.utils.ElvaTorUtil;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.utils.VKUtils;

import java.util.Arrays;
import java.util.List;

public class ThirdVK {

    /**
     * 登录/绑定/解绑
     */
    private int type;

    /**
     * Passed to VK.login, used for the package name, and used as the context when unbind clears
     * SharedPreferences; init must run before login or these calls receive null.
     */
    public Activity activity;

    /**
     * Created on first getInstance call and shared for the life of the process, so type, newToken
     * and enterUserId carry over between logins.
     */
    private static ThirdVK instance;

    /**
     * Token from the last successful VK login in this process; null until then, and reused by the
     * type 5 replay and the ThirdGPG handoff.
     */
    private String newToken;

    /**
     * 游客登录到VK直接转账号，账号登录到验证界面就不传id，账号登录到验证界面直接完成验证，就传id
     */
    private String enterUserId;

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized ThirdVK getInstance() {
        if (instance == null) {
            instance = new ThirdVK();
        }
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    public void login(int type) {
        // Stored first because the asynchronous VK callback reads it later to choose bind, unbind,
        // login or verify handling; a second call before the result arrives changes how the first
        // result is handled.
        this.type = type;
        // When the VK SDK class is absent at runtime this returns silently, and no listener is
        // notified.
        if (!ElvaTorUtil.isPresent("com.vk.api.sdk.VK")) {
            return;
        }
        // Type 5 replays the server login with the saved token instead of opening VK: without PGS
        // support it calls reLogin with enterUserId as the open id and empty profile fields,
        // otherwise it hands the token to ThirdGPG.
        if (type == ElvaTorSDK.ENTER_GAME) {
            if (!ElvaTorSDK.getInstance().isSupportPgs()) {
                reLogin(newToken, enterUserId, "", "", "");
            } else {
                ThirdGPG.getInstance().setThirdParam(newToken, Constants.VK, "vk");
                ThirdGPG.getInstance().login(ElvaTorSDK.PGS_SWITCH);
            }
            return;
        }
        // Opens VK auth asking for the email and offline scopes; the outcome arrives only through
        // onActivityResult.
        VK.login(activity, Arrays.asList(VKScope.EMAIL, VKScope.OFFLINE));
        // Logs at debug level the certificate fingerprints that VKUtils reports for this package.
        Logger.d("Fingerprint certificates: "
                + Arrays.toString(VKUtils.getCertificateFingerprint(activity, activity.getPackageName())));
    }

    /**
     * Must be called from the host activity's onActivityResult; VK.onActivityResult checks whether
     * the result is a VK auth result and, if so, invokes the callback below.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (!ElvaTorUtil.isPresent("com.vk.api.sdk.VK")) {
                return;
            }
            VK.onActivityResult(requestCode, resultCode, data, new VKAuthCallback() {
                @Override
                public void onLogin(VKAccessToken token) {
                    // Saved for businessProcess and for later type 5 or ThirdGPG calls; the
                    // numeric user id becomes a string through concatenation, and nick name and
                    // avatar URL are sent empty.
                    newToken = token.getAccessToken();
                    businessProcess(token.getUserId() + "", "", token.getEmail(), "");
                }

                @Override
                public void onLoginFailed(int errorCode) {
                    // The list is locked while iterating so that other code synchronizing on the
                    // same list cannot change it mid-loop.
                    List<IElvaTorListener> listeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                    synchronized (listeners) {
                        //用户取消登录
                        if (1 == errorCode) {
                            // Error code 1 maps to the cancel callback matching the stored type;
                            // types 3 and 8 both call cancelLogin, and any other type notifies
                            // nobody.
                            for (int i = 0; i < listeners.size(); i++) {
                                if (type == ElvaTorSDK.BIND_ACCOUNT) {
                                    listeners.get(i).cancelBind();
                                } else if (type == ElvaTorSDK.LOGIN) {
                                    listeners.get(i).cancelLogin();
                                } else if (type == ElvaTorSDK.UNBIND_ACCOUNT) {
                                    listeners.get(i).cancelUnBind();
                                } else if (type == ElvaTorSDK.PGS_SWITCH) {
                                    listeners.get(i).cancelLogin();
                                } else if (type == ElvaTorSDK.VERIFY) {
                                    listeners.get(i).verifyCancel();
                                }
                            }
                        } else {
                            // Every other error code becomes a failure with code 104 for the
                            // stored type; for example, type 4 with errorCode 2 calls
                            // verifyFailed(104, "user cancel").
                            for (int i = 0; i < listeners.size(); i++) {
                                if (type == ElvaTorSDK.BIND_ACCOUNT) {
                                    listeners.get(i).bindFailed(104, "user cancel");
                                } else if (type == ElvaTorSDK.LOGIN) {
                                    listeners.get(i).loginFailed(104, "vk", "user cancel");
                                } else if (type == ElvaTorSDK.UNBIND_ACCOUNT) {
                                    listeners.get(i).unBindFailed(104, "user cancel");
                                } else if (type == ElvaTorSDK.PGS_SWITCH) {
                                    listeners.get(i).loginFailed(104, "vk", "user cancel");
                                } else if (type == ElvaTorSDK.VERIFY) {
                                    listeners.get(i).verifyFailed(104, "user cancel");
                                }
                            }
                        }
                    }
                }
            });
        } catch (Throwable throwable) {
            // Any throwable from the VK call, including a missing class, is printed and swallowed
            // so the host's own result handling goes on.
            throwable.printStackTrace();
        }

    }

    /**
     * 获取到ID和token 合作方绑定或者登录处理
     *
     * @param openId     OpenID
     * @param nickName   昵称
     * @param email      邮箱
     * @param headImgUrl 头像URL
     */
    private void businessProcess(final String openId, String nickName, String email, String headImgUrl) {
        //执行绑定或者登录
        if (type == ElvaTorSDK.BIND_ACCOUNT) {
            // Binding needs a signed-in account; when getAccountInfo returns null, the bind is
            // skipped and no listener hears anything.
            AccountInfo accountInfo = ElvaTorSDK.getInstance().getAccountInfo();
            if (accountInfo != null) {
                // Sends the VK id, profile fields, the constant 11 and the saved token; the
                // outcome reaches every listener as bindSuccess or bindFailed.
                ElvaTorSDK.getInstance().bindThird(accountInfo.getAccount_id(), openId, nickName, email, headImgUrl, Constants.VK, newToken, "", new OnBindListener() {
                    @Override
                    public void onBindSuccess(AccountInfo info) {
                        List<IElvaTorListener> listeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                        synchronized (listeners) {
                            for (int i = 0; i < listeners.size(); i++) {
                                listeners.get(i).bindSuccess(info);
                            }
                        }
                    }

                    @Override
                    public void onBindFailed(int code, String errorMsg) {
                        List<IElvaTorListener> listeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                        synchronized (listeners) {
                            for (int i = 0; i < listeners.size(); i++) {
                                listeners.get(i).bindFailed(code, errorMsg);
                            }
                        }
                    }
                });
            }
        } else if (type == ElvaTorSDK.LOGIN) {
            // Type 3 finishes login on the server with the token just received.
            reLogin(newToken, openId, nickName, email, headImgUrl);
        } else if (type == ElvaTorSDK.PGS_SWITCH) {
            // Type 8 passes the token to ThirdGPG, which then runs its own login with code 8.
            ThirdGPG.getInstance().setThirdParam(newToken, Constants.VK, "vk");
            ThirdGPG.getInstance().login(ElvaTorSDK.PGS_SWITCH);
        } else if (type == ElvaTorSDK.VERIFY) {
            // Type 4 verifies the current account; on success reVerify records openId in
            // enterUserId.
            reVerify(newToken, openId, nickName, email, headImgUrl);
        } else if (type == ElvaTorSDK.UNBIND_ACCOUNT) {
            // Follows the same rule as binding: with no signed-in account nothing is sent and no
            // listener is told.
            AccountInfo accountInfo = ElvaTorSDK.getInstance().getAccountInfo();
            if (accountInfo != null) {
                ElvaTorSDK.getInstance().unbindThird(accountInfo.getAccount_id(), openId, nickName, email, headImgUrl, Constants.VK, newToken, "", new OnBindListener() {
                    @Override
                    public void onBindSuccess(AccountInfo info) {
                        // On success, the locally saved entry keyed by the unbound user id is
                        // removed before listeners are told; this step is skipped when that id is
                        // empty.
                        if (!TextUtils.isEmpty(info.getUnbind_userid())) {
                            ElvaTorUtil.removeToSharedPreferences(activity, info.getUnbind_userid());
                        }
                        List<IElvaTorListener> listeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                        synchronized (listeners) {
                            for (int i = 0; i < listeners.size(); i++) {
                                listeners.get(i).unBindSuccess(info);
                            }
                        }
                    }

                    @Override
                    public void onBindFailed(int code, String errorMsg) {
                        List<IElvaTorListener> listeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                        synchronized (listeners) {
                            for (int i = 0; i < listeners.size(); i++) {
                                listeners.get(i).unBindFailed(code, errorMsg);
                            }
                        }
                    }
                });
            }
        }
    }


    /**
     * 再次登录
     *
     * @param openId     OpenID
     * @param nickName   昵称
     * @param email      邮箱
     * @param headImgUrl 头像URL
     */
    private void reLogin(String accessToken, String openId, String nickName, String email, String headImgUrl) {
        // Logs in through the SDK with the VK token and open id, and reports success or failure to
        // every listener with the login way "vk".
        ElvaTorSDK.getInstance().loginByThird(accessToken, openId, nickName, email, headImgUrl, Constants.VK, "vk", "", new OnLoginListener() {
            @Override
            public void onLoginSucceed(String loginWay, AccountInfo accountInfo) {
                // Cleared so that a later type 5 replay sends an empty open id.
                enterUserId = "";
                List<IElvaTorListener> listeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                synchronized (listeners) {
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).loginSuccess("vk", accountInfo);
                    }
                }
            }

            @Override
            public void onLoginFailed(String loginWay, int code, String failMsg) {
                List<IElvaTorListener> listeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                synchronized (listeners) {
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).loginFailed(code, "vk", failMsg);
                    }
                }
            }

            // A cancel is dropped here; listeners receive neither a cancel nor a failure.
            @Override
            public void onLoginCancel(String loginWay) {
            }
        });
    }

    private void reVerify(String accessToken, String openId, String nickName, String email, String headImgUrl) {
        // Same call shape as reLogin, but goes through verifyAccount and reports verifySuccess or
        // verifyFailed.
        ElvaTorSDK.getInstance().verifyAccount(accessToken, openId, nickName, email, headImgUrl, Constants.VK, "vk", "", new OnVerifyAccountListener() {
            @Override
            public void onLoginSucceed(String loginWay, AccountInfo accountInfo) {
                // Remembers the verified VK id, so a following type 5 login sends it as the open
                // id, as the field's comment describes.
                enterUserId = openId;
                List<IElvaTorListener> listeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                synchronized (listeners) {
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).verifySuccess("vk", accountInfo);
                    }
                }
            }

            @Override
            public void onLoginFailed(String loginWay, int code, String failMsg) {
                List<IElvaTorListener> listeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                synchronized (listeners) {
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).verifyFailed(code, failMsg);
                    }
                }
            }

            // A verify cancel is also dropped without notifying listeners.
            @Override
            public void onLoginCancel(String loginWay) {
            }
        });
    }


}
