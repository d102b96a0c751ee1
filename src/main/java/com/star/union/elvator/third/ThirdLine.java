/*
 * Drives LINE sign-in entirely through reflection, so the app still runs when the LINE SDK is
 * absent; each entry point first checks that the login result class can be loaded and returns
 * quietly if not. login records the requested operation type and then either reuses a saved token
 * (type 5) or builds and starts the LINE login intent. The host must pass the activity result to
 * onActivityResult, which turns the SDK response into a code and binds, unbinds, logs in, verifies
 * or hands off to ThirdGPG, reporting to every registered IElvaTorListener. The singleton's
 * type, newToken and enterUserId fields carry state between these calls.
 */
package com.star.union.elvator.third;

import android.app.Activity;
import android.content.Context;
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

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public class ThirdLine {
    private static final String LINE_LOGIN_RESULT_CLASS = "com.linecorp.linesdk.auth.LineLoginResult";
    private static final String LINE_LOGIN_API_CLASS = "com.linecorp.linesdk.auth.LineLoginApi";
    private static final String LINE_SCOPE_CLASS = "com.linecorp.linesdk.Scope";
    private static final String LINE_AUTH_PARAMS_CLASS = "com.linecorp.linesdk.auth.LineAuthenticationParams";
    /**
     * Internal codes produced by getResponseCodeValue from the LINE response-code enum name;
     * onActivityResult switches on them, and any name not listed falls to INTERNAL_ERROR.
     */
    private static final int CANCEL = 1;
    private static final int SUCCESS = 0;
    private static final int NETWORK_ERROR = 2;
    private static final int SERVER_ERROR = 3;
    private static final int AUTHENTICATION_AGENT_ERROR = 4;
    private static final int INTERNAL_ERROR = 5;
    /**
     * Request code used with startActivityForResult; onActivityResult handles only results
     * carrying it.
     */
    public static final int REQUEST_CODE = 0x1388;

    /**
     * Single shared instance; its fields hold the pending operation between login and
     * onActivityResult.
     */
    private static ThirdLine instance;
    private Activity mActivity;
    /**
     * Operation chosen by the last login call: 1 bind, 2 unbind, 3 login, 4 verify, 8 hand-off to
     * ThirdGPG, 5 reuse saved credentials. onActivityResult and callback read it to pick which
     * listener method to call.
     */
    private int type;
    /**
     * Access token string from the last successful LINE login; it stays null until one succeeds,
     * and a type 5 request sends whatever it holds.
     */
    private String newToken;
    /**
     * LINE user id from the profile of that same login, sent together with newToken by a type 5
     * request.
     */
    private String enterUserId;

    /**
     * Lazily creates the singleton; synchronized so concurrent first calls get the same object.
     */
    public static synchronized ThirdLine getInstance() {
        if (instance == null) {
            instance = new ThirdLine();
        }
        return instance;
    }

    /**
     * Must run before login, because getLineLoginIntent and the unbind path use mActivity. The
     * presence check result is not kept, so every entry point checks again.
     */
    public void init(Activity activity) {
        mActivity = activity;
        ElvaTorUtil.isPresent(LINE_LOGIN_RESULT_CLASS);
    }

    /**
     * Stores type first, so it is set even when the method returns early. Any reflection or launch
     * failure is only logged, and callers then get no listener callback at all.
     */
    public void login(final int type) {
        try {
            this.type = type;
            if (!ElvaTorUtil.isPresent(LINE_LOGIN_RESULT_CLASS)) {
                return;
            }
            // Type 5 never opens LINE. With Play Games support enabled it passes the saved token
            // to ThirdGPG; otherwise it logs in again with the saved token and user id, both of
            // which may be null if no login has succeeded yet.
            if (type == ElvaTorSDK.ENTER_GAME) {
                if (ElvaTorSDK.getInstance().isSupportPgs()) {
                    ThirdGPG.getInstance().setThirdParam(newToken, Constants.LINE, "line", "");
                    ThirdGPG.getInstance().login(ElvaTorSDK.PGS_SWITCH);
                    return;
                }
                reLogin(newToken, enterUserId, "", "", "");
                return;
            }

            // The channel id comes from the application's manifest meta-data; without it the flow
            // stops with only a log message and no callback.
            String channelId = ElvaTorUtil.readMetaDataFromApplication(mActivity, "com.elvator.sdk.line_channel_id");
            if (TextUtils.isEmpty(channelId)) {
                Logger.d("Line渠道参数缺失，功能不可用！！！");
                return;
            }

            Intent loginIntent = getLineLoginIntent(channelId);
            mActivity.startActivityForResult(loginIntent, REQUEST_CODE);
        } catch (Exception e) {
            Logger.d(e.toString());
        }
    }

    /**
     * Logs in to the platform with a LINE token, using channel code 5 and the name "line", then
     * reports the outcome to every registered listener. The listener list is locked while
     * iterating so it cannot change mid-loop; a cancel is ignored.
     */
    private void reLogin(String token, String enterUserId, String oAuth, String refreshToken, String expiresIn) {
        ElvaTorSDK.getInstance().loginByThird(token, enterUserId, oAuth, refreshToken, expiresIn, Constants.LINE, "line", "", new OnLoginListener() {

            @Override
            public void onLoginSucceed(String s, AccountInfo accountInfo) {
                List<IElvaTorListener> listeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                synchronized (listeners) {
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).loginSuccess("line", accountInfo);
                    }
                }
            }

            @Override
            public void onLoginFailed(String s, int code, String msg) {
                List<IElvaTorListener> listeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                synchronized (listeners) {
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).loginFailed(code, "line", msg);
                    }
                }
            }

            @Override
            public void onLoginCancel(String s) {
            }
        });
    }

    /**
     * Works like reLogin but calls verifyAccount and reports verifySuccess or verifyFailed; a
     * failure carries the server code and message but not the channel name.
     */
    private void reVerify(String token, String enterUserId, String oAuth, String refreshToken, String expiresIn) {
        ElvaTorSDK.getInstance().verifyAccount(token, enterUserId, oAuth, refreshToken, expiresIn, Constants.LINE, "line", "", new OnVerifyAccountListener() {
            @Override
            public void onLoginSucceed(String s, AccountInfo accountInfo) {
                List<IElvaTorListener> listeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                synchronized (listeners) {
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).verifySuccess("line", accountInfo);
                    }
                }
            }

            @Override
            public void onLoginFailed(String s, int code, String msg) {
                List<IElvaTorListener> listeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                synchronized (listeners) {
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).verifyFailed(code, msg);
                    }
                }
            }

            @Override
            public void onLoginCancel(String s) {
            }
        });
    }

    /**
     * Builds the login intent reflectively. A LineAuthenticationParams builder requests the
     * PROFILE and OPENID_CONNECT scopes, gets a fresh nonce from ElvaTorUtil.random(16) on each
     * call and uses the aggressive bot prompt. LineLoginApi.getLoginIntent then receives the
     * application context and channel id. A missing class, member or nested type throws back to
     * login, which logs it.
     */
    private Intent getLineLoginIntent(String channelId) throws Exception {
        Class<?> lineLoginApiClass = Class.forName(LINE_LOGIN_API_CLASS);
        Class authParamsClassRef = Class.forName(LINE_AUTH_PARAMS_CLASS);
        Method getLoginIntentMethod = lineLoginApiClass.getMethod("getLoginIntent", Context.class, String.class, authParamsClassRef);

        Class<?> authParamsClass = Class.forName(LINE_AUTH_PARAMS_CLASS);
        // Takes the first declared nested class as the builder, which must have a no-argument
        // constructor.
        Class builderClass = authParamsClass.getDeclaredClasses()[0];
        Constructor builderConstructor = builderClass.getDeclaredConstructor();
        Object builderInstance = builderConstructor.newInstance();

        Class<?> scopeClass = Class.forName(LINE_SCOPE_CLASS);
        Field profileField = scopeClass.getField("PROFILE");
        Field openidField = scopeClass.getField("OPENID_CONNECT");
        Object profileScope = profileField.get(null);
        Object openidScope = openidField.get(null);

        Method scopesMethod = builderClass.getMethod("scopes", List.class);
        scopesMethod.invoke(builderInstance, Arrays.asList(profileScope, openidScope));

        Method nonceMethod = builderClass.getMethod("nonce", String.class);
        nonceMethod.invoke(builderInstance, ElvaTorUtil.random(16));

        // The second declared nested class is used as the botPrompt parameter type, and its public
        // static field aggressive supplies the value passed in.
        Method botPromptMethod = builderClass.getMethod("botPrompt", authParamsClass.getDeclaredClasses()[1]);
        Field aggressiveField = botPromptMethod.getParameterTypes()[0].getField("aggressive");
        Object aggressiveValue = aggressiveField.get(null);
        botPromptMethod.invoke(builderInstance, aggressiveValue);

        Method buildMethod = builderClass.getMethod("build");
        Object authParamsInstance = buildMethod.invoke(builderInstance);

        // getLoginIntent is static, so it is invoked with a null target.
        return (Intent) getLoginIntentMethod.invoke(null, mActivity.getApplicationContext(), channelId, authParamsInstance);
    }

    /**
     * Maps the response-code enum to the internal codes by its name() string, so the enum type
     * need not be known at compile time. For example, an enum named CANCEL returns 1, which
     * onActivityResult treats as a user cancel. Null, an unlisted name or a reflection failure all
     * return 5 and are reported as errors.
     */
    private int getResponseCodeValue(Object responseCode) {
        if (responseCode == null) {
            return 5;
        }
        try {
            Method nameMethod = responseCode.getClass().getMethod("name");
            String enumName = (String) nameMethod.invoke(responseCode);
            switch (enumName) {
                case "SUCCESS":
                    return 0;
                case "CANCEL":
                    return 1;
                case "NETWORK_ERROR":
                    return 2;
                case "SERVER_ERROR":
                    return 3;
                case "AUTHENTICATION_AGENT_ERROR":
                    return 4;
                default:
                    Logger.d("未知的响应码: " + enumName);
                    return 5;
            }
        } catch (Exception e) {
            Logger.d("转换响应码失败: " + e.toString());
            return 5;
        }
    }

    /**
     * Reports a failed LINE result to each listener with the fixed code 104 and the text of
     * getErrorData, choosing the failure method by type. Type 5 has no branch because it never
     * opens LINE, and a null loginResult reports nothing.
     */
    private void callback(Object loginResult) {
        if (loginResult != null) {
            try {
                Method getErrorDataMethod = loginResult.getClass().getMethod("getErrorData");
                Object errorData = getErrorDataMethod.invoke(loginResult);
                Logger.d("ERROR" + errorData.toString());
                List<IElvaTorListener> listeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                synchronized (listeners) {
                    for (int i = 0; i < listeners.size(); i++) {
                        // Types 3 and 8 both map to loginFailed with the line channel name, so
                        // listeners cannot tell them apart here.
                        if (this.type == ElvaTorSDK.BIND_ACCOUNT)
                            listeners.get(i).bindFailed(104, errorData.toString());
                        else if (this.type == ElvaTorSDK.LOGIN)
                            listeners.get(i).loginFailed(104, "line", errorData.toString());
                        else if (this.type == ElvaTorSDK.UNBIND_ACCOUNT)
                            listeners.get(i).unBindFailed(104, errorData.toString());
                        else if (this.type == ElvaTorSDK.PGS_SWITCH) {
                            listeners.get(i).loginFailed(104, "line", errorData.toString());
                        } else if (this.type == ElvaTorSDK.VERIFY) {
                            listeners.get(i).verifyFailed(104, errorData.toString());
                        }
                    }
                }
            } catch (Exception e) {
                Logger.d("反射获取错误信息失败: " + e.getMessage());
            }
        }
    }

    //登录第三方返回
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without the LINE SDK nothing is reported, matching login, which also returned early in
        // that case.
        if (!ElvaTorUtil.isPresent(LINE_LOGIN_RESULT_CLASS) || requestCode != REQUEST_CODE) {
            return;
        }
        Object loginResult;
        try {
            Class<?> loginApiClass = Class.forName(LINE_LOGIN_API_CLASS);
            Method getLoginResultMethod = loginApiClass.getMethod("getLoginResultFromIntent", Intent.class);
            // getLoginResultFromIntent is static. A null result makes the getClass call below
            // throw, and that is caught and only logged.
            loginResult = getLoginResultMethod.invoke(null, data);
            Class<?> resultClass = loginResult.getClass();
            Method getResponseCodeMethod = resultClass.getMethod("getResponseCode");
            Object responseCodeEnum = getResponseCodeMethod.invoke(loginResult);
            int code = getResponseCodeValue(responseCodeEnum);
            Logger.d("ThirdLine---onActivityResult-code:" + code);
            switch (code) {
                case SUCCESS:
                    // Reads the access token string through getLineCredential, getAccessToken and
                    // getTokenString, and the user id through getLineProfile. Both are stored in
                    // the fields before dispatching, so a later type 5 request can reuse them.
                    Method getLineIdTokenMethod = resultClass.getMethod("getLineCredential");
                    Object lineAccessToken = getLineIdTokenMethod.invoke(loginResult);
                    Method tokenString = lineAccessToken.getClass().getMethod("getAccessToken");
                    Object tokenObj = tokenString.invoke(lineAccessToken);

                    Method getTokenStringMethod = tokenObj.getClass().getMethod("getTokenString");
                    String accessToken = (String) getTokenStringMethod.invoke(tokenObj);

                    Method lineProfile = resultClass.getMethod("getLineProfile");
                    Object profileObj = lineProfile.invoke(loginResult);
                    Method userId = profileObj.getClass().getMethod("getUserId");
                    enterUserId = (String) userId.invoke(profileObj);
                    newToken = accessToken;

                    // Bind and unbind need the current platform account; when getAccountInfo
                    // returns null no request is made and no listener is called.
                    if (this.type == ElvaTorSDK.BIND_ACCOUNT) {
                        AccountInfo accountInfo = ElvaTorSDK.getInstance().getAccountInfo();
                        if (accountInfo != null)
                            ElvaTorSDK.getInstance().bindThird(accountInfo.getAccount_id(), "", "", "", "", Constants.LINE, accessToken, "", new OnBindListener() {
                                @Override
                                public void onBindSuccess(AccountInfo accountInfo) {
                                    List<IElvaTorListener> listeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                                    synchronized (listeners) {
                                        for (int i = 0; i < listeners.size(); i++) {
                                            listeners.get(i).bindSuccess(accountInfo);
                                        }
                                    }
                                }

                                @Override
                                public void onBindFailed(int code, String message) {
                                    List<IElvaTorListener> listeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                                    synchronized (listeners) {
                                        for (int i = 0; i < listeners.size(); i++) {
                                            listeners.get(i).bindFailed(code, message);
                                        }
                                    }
                                }
                            });
                    } else if (this.type == ElvaTorSDK.UNBIND_ACCOUNT) {
                        AccountInfo accountInfo = ElvaTorSDK.getInstance().getAccountInfo();
                        if (accountInfo != null) {
                            ElvaTorSDK.getInstance().unbindThird(accountInfo.getAccount_id(), "", "", "", "", Constants.LINE, accessToken, "", new OnBindListener() {
                                @Override
                                public void onBindSuccess(AccountInfo accountInfo) {
                                    // After a successful unbind, the unbound user id returned by
                                    // the server is removed from shared preferences before
                                    // listeners are told.
                                    if (!TextUtils.isEmpty(accountInfo.getUnbind_userid())) {
                                        ElvaTorUtil.removeToSharedPreferences(ThirdLine.this.mActivity, accountInfo.getUnbind_userid());
                                    }
                                    List<IElvaTorListener> listeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                                    synchronized (listeners) {
                                        for (int i = 0; i < listeners.size(); i++) {
                                            listeners.get(i).unBindSuccess(accountInfo);
                                        }
                                    }
                                }

                                @Override
                                public void onBindFailed(int code, String message) {
                                    List<IElvaTorListener> listeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                                    synchronized (listeners) {
                                        for (int i = 0; i < listeners.size(); i++) {
                                            listeners.get(i).unBindFailed(code, message);
                                        }
                                    }
                                }
                            });
                        }
                    } else if (this.type == ElvaTorSDK.LOGIN) {
                        // Types 3 and 4 send only the token and leave the user id empty, unlike
                        // the type 5 path.
                        reLogin(accessToken, "", "", "", "");
                    } else if (this.type == ElvaTorSDK.VERIFY) {
                        reVerify(accessToken, "", "", "", "");
                    } else if (this.type == ElvaTorSDK.PGS_SWITCH) {
                        // Type 8 hands the fresh token to ThirdGPG, as type 5 does with the saved
                        // one.
                        ThirdGPG.getInstance().setThirdParam(newToken, Constants.LINE, "line", "");
                        ThirdGPG.getInstance().login(ElvaTorSDK.PGS_SWITCH);
                    }
                    // The id token is only checked for presence and logged; it is not sent
                    // anywhere.
                    Object idTokenObj = resultClass.getMethod("getLineIdToken").invoke(loginResult);
                    if (idTokenObj != null) {
                        Logger.d("id_token: received");
                    }
                    Logger.d("获取到line到授权token");
                    break;
                // A user cancel maps the type to the matching cancel callback, with types 3 and 8
                // both giving cancelLogin.
                case CANCEL:
                    Logger.d("ERRORLINE Login Canceled by user.");
                    List<IElvaTorListener> listeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                    synchronized (listeners) {
                        for (int i = 0; i < listeners.size(); i++) {
                            if (this.type == ElvaTorSDK.BIND_ACCOUNT)
                                listeners.get(i).cancelBind();
                            else if (this.type == ElvaTorSDK.LOGIN)
                                listeners.get(i).cancelLogin();
                            else if (this.type == ElvaTorSDK.UNBIND_ACCOUNT)
                                listeners.get(i).cancelUnBind();
                            else if (this.type == ElvaTorSDK.PGS_SWITCH) {
                                listeners.get(i).cancelLogin();
                            } else if (this.type == ElvaTorSDK.VERIFY) {
                                listeners.get(i).verifyCancel();
                            }
                        }
                    }
                    break;
                // All error codes, including the fallback 5, share callback, which reports code
                // 104 whatever the actual cause.
                case NETWORK_ERROR:
                case SERVER_ERROR:
                case AUTHENTICATION_AGENT_ERROR:
                case INTERNAL_ERROR:
                    callback(loginResult);
                    break;
            }
        } catch (Exception e) {
            Logger.d("反射调用Line API失败: " + e.toString());
        }
    }
}
