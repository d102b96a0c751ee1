/*
 * Runs LINE sign-in for the ElvaTorSDK account layer and turns a successful token into a bind,
 * unbind, login, verification or ThirdGPG hand-off. login records the requested type and, except
 * for type 5, starts LINE's login activity. The host must then forward the activity result to
 * onActivityResult, which caches the access token and user id in fields and branches on the stored
 * type. Type 5 reuses those cached values, so it depends on an earlier successful round. Outcomes
 * are re-broadcast to the IElvaTorListener list from ElvaTorSDK, and init must run first so
 * mActivity is set.
 */
package com.star.union.starunion.third;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.linecorp.linesdk.LineIdToken;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.star.union.network.ElvaTorSDK;
import com.star.union.network.entity.response.AccountInfo;
import com.star.union.network.listener.IElvaTorListener;
import com.star.union.network.plugin.interfaces.OnBindListener;
import com.star.union.network.plugin.interfaces.OnLoginListener;
import com.star.union.network.plugin.interfaces.OnVerifyAccountListener;
import com.star.union.network.utils.Logger;
import com.star.union.network.utils.ElvaTorUtil;

import java.util.Arrays;
import java.util.List;

public class ThirdLine {
    /**
     * One shared instance from getInstance, so type, newToken and enterUserId carry over from one
     * call to the next.
     */
    private static ThirdLine instance;
    /**
     * Passed to startActivityForResult; onActivityResult reads neither the request code nor the
     * result code, so the host should forward only results for this code.
     */
    public final static int REQUEST_CODE = 5000;
    private Activity mActivity;
    /**
     * Operation chosen by the last login call: in onActivityResult 1 binds, 2 unbinds, 3 logs in,
     * 4 verifies and 8 hands off to ThirdGPG, while login handles 5 itself.
     */
    private int type;
    /**
     * Access token from the latest successful LINE result, kept so a later login(5) can reuse it
     * without showing LINE's UI again.
     */
    private String newToken;
    /**
     * LINE user id from the latest success; only the type 5 server login sends it, the type 3
     * login sends an empty id.
     */
    private String enterUserId;
    /**
     * Synchronized lazy creation, so two threads calling this at once cannot each build their own
     * instance.
     */
    public synchronized static ThirdLine getInstance() {
        if (instance == null) {
            instance = new ThirdLine();
        }
        return instance;
    }

    /**
     * Stores the activity used for the manifest metadata read and for startActivityForResult; the
     * presence check has nothing after it, so it changes nothing.
     */
    public void init(Activity activity) {
        this.mActivity = activity;
        if (!ElvaTorUtil.isPresent("com.linecorp.linesdk.auth.LineLoginResult")){
            return;
        }

    }


    public void login(int type) {
        try {
            // Stored before anything else so that onActivityResult and callback branch on this
            // request's type.
            this.type=type;
            // Without the LINE SDK classes the call ends here and no listener is told anything.
            if (!ElvaTorUtil.isPresent("com.linecorp.linesdk.auth.LineLoginResult")){
                return;
            }
            // Type 5 skips LINE's UI and reuses newToken and enterUserId from the last success:
            // with Pgs support it goes through ThirdGPG.login(8), otherwise straight to a server
            // login.
            if (type == 5) {
                if (ElvaTorSDK.getInstance().isSupportPgs()) {
                    ThirdGPG.getInstance().setThirdParam(newToken,5, "line");
                    ThirdGPG.getInstance().login(8);
                    return;
                }else {
                    reLogin(newToken,enterUserId,"","","");
                }
            } else {
                // Channel id comes from application manifest metadata; when it is missing or empty
                // no intent is built and the call only logs.
                String channelId = ElvaTorUtil.readMetaDataFromApplication(mActivity, "com.elvator.sdk.line_channel_id");
                if (TextUtils.isEmpty(channelId)){
                    Logger.d("Line渠道参数缺失，功能不可用！！！");
                    return;
                }
                // Asks for profile and OpenID scopes, with a fresh random nonce for each attempt
                // and the aggressive bot prompt.
                Intent loginIntent = LineLoginApi.getLoginIntent(
                        mActivity.getApplicationContext(),
                        channelId,
                        new LineAuthenticationParams.Builder()
                                .scopes(Arrays.asList(Scope.PROFILE, Scope.OPENID_CONNECT))
                                .nonce(ElvaTorUtil.random(16))
                                .botPrompt(LineAuthenticationParams.BotPrompt.aggressive)
                                .build());
                // The result goes to the host activity's onActivityResult, which has to pass it on
                // to this class's onActivityResult.
                mActivity.startActivityForResult(loginIntent, REQUEST_CODE);
            }
        } catch (Exception e) {
            // Exceptions are only logged; no listener hears of the failure.
            Logger.d(e.toString());
        }
    }

    //登录所有流程走完
    private void reLogin(String token, String third_user_id, String refresh_token, String secret_token, String extra) {
        // Sends the credentials to loginByThird as channel 5 under the name "line"; failure and
        // success are passed on to every registered listener, cancel to none.
        ElvaTorSDK.getInstance().loginByThird(token, third_user_id, refresh_token, secret_token, extra, 5, "line", new OnLoginListener() {
            @Override
            public void onLoginFailed(String response, int code, String msg) {
                List<IElvaTorListener> allStarSdkListener = ElvaTorSDK.getInstance().getElvaTorListeners();
                // Holds the list's monitor while iterating; this only keeps out writers that lock
                // the same list.
                synchronized (allStarSdkListener) {
                    for (int i = 0; i < allStarSdkListener.size(); i++) {
                        allStarSdkListener.get(i).loginFailed(code, "line", msg);
                    }
                }
            }

            @Override
            public void onLoginSucceed(String response, AccountInfo accountInfo) {
                List<IElvaTorListener> allStarSdkListener = ElvaTorSDK.getInstance().getElvaTorListeners();
                synchronized (allStarSdkListener) {
                    for (int i = 0; i < allStarSdkListener.size(); i++) {
                        allStarSdkListener.get(i).loginSuccess("line", accountInfo);
                    }
                }
            }

            @Override
            public void onLoginCancel(String response) {

            }
        });
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!ElvaTorUtil.isPresent("com.linecorp.linesdk.auth.LineLoginResult")){
            return;
        }
        // The outcome is decided only by LINE's response code parsed from the returned intent.
        LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
        Logger.d("ThirdLine---onActivityResult-code:"+result.getResponseCode());
        switch (result.getResponseCode()) {
            case SUCCESS:
                String newToken = result.getLineCredential().getAccessToken().getTokenString();
                String userId = result.getLineProfile().getUserId();
                // Cached in fields so that a later login(5) or the ThirdGPG hand-off can reuse the
                // token and user id.
                this.newToken=newToken;
                this.enterUserId=userId;
                if (type == 1) {
                    // Bind info is recorded in ThirdData before the account check, so it is set
                    // even when the server bind is skipped.
                    ThirdData.getInstance().setBindInfo(userId, "line", "");
                    AccountInfo accountInfo = ElvaTorSDK.getInstance().getAccountInfo();
                    // With no current account the bind is skipped and no listener is notified.
                    if (accountInfo != null) {
                        // Binds the LINE access token to the current account as channel 5, with
                        // the other credential fields left empty.
                        ElvaTorSDK.getInstance().bindThird(accountInfo.getAccount_id(), "", "", "", "", 5, newToken, new OnBindListener() {
                            @Override
                            public void onBindFailed(int code, String msg) {
                                List<IElvaTorListener> allStarSdkListener = ElvaTorSDK.getInstance().getElvaTorListeners();
                                synchronized (allStarSdkListener) {
                                    for (int i = 0; i < allStarSdkListener.size(); i++) {
                                        allStarSdkListener.get(i).bindFailed(code, msg);
                                    }
                                }
                            }

                            @Override
                            public void onBindSuccess(AccountInfo response) {
                                List<IElvaTorListener> allStarSdkListener = ElvaTorSDK.getInstance().getElvaTorListeners();
                                synchronized (allStarSdkListener) {
                                    for (int i = 0; i < allStarSdkListener.size(); i++) {
                                        allStarSdkListener.get(i).bindSuccess(response);
                                    }
                                }
                            }
                        });
                    }
                } else if (type == 3) {
                    // A plain login sends an empty user id, unlike the type 5 path, which sends
                    // the cached enterUserId.
                    reLogin(newToken,"","","","");
                } else if (type == 8) {
                    // Same hand-off as login(5) with Pgs support, using the token just received.
                    ThirdGPG.getInstance().setThirdParam(newToken,5, "line");
                    ThirdGPG.getInstance().login(8);
                }else if (type==2){
                    AccountInfo accountInfo = ElvaTorSDK.getInstance().getAccountInfo();
                    if (accountInfo!=null) {
                        ElvaTorSDK.getInstance().unbindThird(accountInfo.getAccount_id(), "", "", "", "", 5, newToken, new OnBindListener() {
                            @Override
                            public void onBindFailed(int code, String msg) {
                                List<IElvaTorListener> allStarSdkListener = ElvaTorSDK.getInstance().getElvaTorListeners();
                                synchronized (allStarSdkListener) {
                                    for (int i = 0; i < allStarSdkListener.size(); i++) {
                                        allStarSdkListener.get(i).unBindFailed(code, msg);
                                    }
                                }
                            }

                            @Override
                            public void onBindSuccess(AccountInfo response) {
                                // After a successful unbind the stored preferences entry keyed by
                                // the unbound user id is removed before listeners hear of it.
                                if (!TextUtils.isEmpty(response.getUnbind_userid())){
                                    ElvaTorUtil.removeToSharedPreferences(mActivity,response.getUnbind_userid());
                                }
                                List<IElvaTorListener> allStarSdkListener = ElvaTorSDK.getInstance().getElvaTorListeners();
                                synchronized (allStarSdkListener) {
                                    for (int i = 0; i < allStarSdkListener.size(); i++) {
                                        allStarSdkListener.get(i).unBindSuccess(response);
                                    }
                                }
                            }
                        });
                    }
                }else if (type==4){
                    reVerify(newToken,"","","","");
                }
                // The id token is only checked for presence and its value is never logged.
                LineIdToken idToken = result.getLineIdToken();

                if (idToken != null) {
                    Logger.d("id_token:***");
                }

                Logger.d("获取到line到授权token：***");
                break;

            // Cancel maps to the cancel callback for the stored type; types 5 and other unknown
            // values match no branch and notify nobody.
            case CANCEL:
                Logger.d("ERRORLINE Login Canceled by user.");
                List<IElvaTorListener> allStarSdkListener = ElvaTorSDK.getInstance().getElvaTorListeners();
                synchronized (allStarSdkListener) {
                    for (int i = 0; i < allStarSdkListener.size(); i++) {
                        if (type == 1) {
                            allStarSdkListener.get(i).cancelBind();
                        } else if (type == 3) {
                            allStarSdkListener.get(i).cancelLogin();
                        }else if (type==2){
                            allStarSdkListener.get(i).cancelUnBind();
                        }else if (type == 8) {
                            allStarSdkListener.get(i).cancelLogin();
                        }else if (type==4){
                            allStarSdkListener.get(i).verifyCancel();
                        }
                    }
                }
                break;

            // The four error codes fall through to one shared callback; any other response code
            // leaves the switch without notifying listeners.
            case NETWORK_ERROR:

            case SERVER_ERROR:

            case AUTHENTICATION_AGENT_ERROR:

            case INTERNAL_ERROR:
                callback(result);
                break;
        }
    }

    /**
     * Reports every LINE error with the fixed code 104 and the error data's text, choosing the
     * failure callback by the stored type.
     */
    private void callback(LineLoginResult result){
        if (result==null){
            return;
        }
        Logger.d("ERROR"+result.getErrorData().toString());
        List<IElvaTorListener> allStarSdkListener = ElvaTorSDK.getInstance().getElvaTorListeners();
        synchronized (allStarSdkListener) {
            for (int i = 0; i < allStarSdkListener.size(); i++) {
                if (type == 1) {
                    allStarSdkListener.get(i).bindFailed(104, result.getErrorData().toString());
                } else if (type == 3) {
                    allStarSdkListener.get(i).loginFailed(104, "line", result.getErrorData().toString());
                }else if (type==2){
                    allStarSdkListener.get(i).unBindFailed(104,result.getErrorData().toString());
                }else if (type == 8) {
                    allStarSdkListener.get(i).loginFailed(104, "line", result.getErrorData().toString());
                }else if (type==4){
                    allStarSdkListener.get(i).verifyFailed(104,result.getErrorData().toString());
                }
            }
        }
    }
    /**
     * Mirrors reLogin but calls verifyAccount, mapping failure to verifyFailed and success to
     * verifySuccess under "line"; cancel is dropped.
     */
    private void reVerify(String token, String third_user_id, String refresh_token, String secret_token, String extra) {
        ElvaTorSDK.getInstance().verifyAccount(token, third_user_id, refresh_token, secret_token, extra, 5, "line", new OnVerifyAccountListener() {
            @Override
            public void onLoginFailed(String response, int code, String msg) {
                List<IElvaTorListener> allStarSdkListener = ElvaTorSDK.getInstance().getElvaTorListeners();
                synchronized (allStarSdkListener) {
                    for (int i = 0; i < allStarSdkListener.size(); i++) {
                        allStarSdkListener.get(i).verifyFailed(code,msg);
                    }
                }

            }

            @Override
            public void onLoginSucceed(String response, AccountInfo accountInfo) {
                List<IElvaTorListener> allStarSdkListener = ElvaTorSDK.getInstance().getElvaTorListeners();
                synchronized (allStarSdkListener) {
                    for (int i = 0; i < allStarSdkListener.size(); i++) {
                        allStarSdkListener.get(i).verifySuccess("line",accountInfo);
                    }
                }
            }

            @Override
            public void onLoginCancel(String response) {

            }
        });
    }
}
