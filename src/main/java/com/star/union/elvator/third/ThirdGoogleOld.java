/*
 * Runs Google Sign-In for the SDK's bind, unbind, login and account-verify flows, plus a handoff
 * to ThirdGPG, chosen by an integer type stored on one shared instance. init stores the Activity
 * and builds a GoogleSignInClient from a manifest meta-data ID when Play services are present.
 * login either reuses the last token (type 5) or signs out and opens the account picker. The host
 * must forward onActivityResult, and handleSignInResult turns the picker result into an ID token
 * and account ID for the matching ElvaTorSDK call. Every outcome goes to the SDK's listener list
 * under its lock, and setup or token failures are also logged as diagnostic events.
 */
package com.star.union.elvator.third;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.star.union.network.ErrorCode;
import com.star.union.network.ElvaTorEvent;
import com.star.union.network.Constants;
import com.star.union.network.ElvaTorSDK;
import com.star.union.network.entity.response.AccountInfo;
import com.star.union.network.listener.IElvaTorListener;
import com.star.union.network.plugin.interfaces.OnBindListener;
import com.star.union.network.plugin.interfaces.OnLoginListener;
import com.star.union.network.plugin.interfaces.OnVerifyAccountListener;
import com.star.union.network.utils.Logger;
import com.star.union.network.utils.ElvaTorUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * One shared instance keeps all flow state, so the type set by the latest login call decides how
 * every later picker result and failure is routed.
 */
public class ThirdGoogleOld {
    /**
     * Built once by ensureGoogleSignInClient and reused; it stays null while Play services or the
     * meta-data ID are missing.
     */
    private GoogleSignInClient mGoogleSignInClient;
    private static ThirdGoogleOld instance;
    /** The one thread that every signOut's completion listener runs on. */
    private final Executor signOutExecutor = Executors.newSingleThreadExecutor();
    /**
     * Set only by init and read by login, the picker launch, preference writes and diagnostics, so
     * init must run before login.
     */
    private Activity mActivity;
    /**
     * The ID token from the last successful picker result; reLogin and reVerify save it on
     * success, and type 5 and type 8 pass it on.
     */
    private String newToken;
    /**
     * Set to the account ID after a successful verify and cleared to an empty string after a
     * successful login; type 5 passes it to reLogin.
     */
    private String enterUserId;
    private int type;

    /**
     * Returns true at once if a client exists; otherwise builds one, and a missing or empty ID
     * returns false and leaves the field null, so the next call tries again.
     */
    private boolean ensureGoogleSignInClient(Activity activity) {
        if (mGoogleSignInClient != null) {
            return true;
        }

        String googleAppId = ElvaTorUtil.readMetaDataFromApplication(
                activity, "com.elvator.sdk.google_APP_ID");
        if (TextUtils.isEmpty(googleAppId)) {
            Logger.d("Please configure com.elvator.sdk.google_APP_ID in AndroidManifest.xml");
            trackLoginDiagnostic(activity, "ensure_legacy_client", "missing_google_app_id_meta");
            return false;
        }

        // requestIdToken takes the meta-data value as the server client ID, which is what makes
        // account.getIdToken() return the token sent to the SDK backend later.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(googleAppId)
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
        return true;
    }

    /**
     * Synchronized lazy creation, so threads that race on the first call still get the same
     * instance.
     */
    public synchronized static ThirdGoogleOld getInstance() {
        if (instance == null) {
            instance = new ThirdGoogleOld();
        }
        return instance;
    }

    /**
     * When Play services are missing, the client is not built here; login checks again and can
     * still build it later.
     */
    public void init(Activity ctx) {
        mActivity = ctx;
        if (!isGooglePlayServicesAvailable(ctx)) {
            Logger.d("google service is not available");
            trackLoginDiagnostic(ctx, "init_legacy", "gms_unavailable");
            return;
        }
        ensureGoogleSignInClient(ctx);
    }

    /**
     * Types 1, 2, 3, 4 and 8 open the picker, type 5 skips it, and any other value does nothing
     * beyond the availability checks.
     */
    public void login(int type) {
        this.type = type;
        if (!isGooglePlayServicesAvailable(mActivity)) {
            trackLoginDiagnostic(mActivity, "login_gms_check", "gms_unavailable");
            notifyGoogleServiceUnavailable(type);
            return;
        }

        // Covers the case where init skipped building the client, and builds it now, so
        // picker-based types always have a non-null client before signOut runs.
        if (mGoogleSignInClient == null && !ensureGoogleSignInClient(mActivity)) {
            notifyGoogleServiceUnavailable(type);
            return;
        }

        // Type 5 opens no picker: it reuses newToken and enterUserId from earlier flows, and calls
        // reLogin directly or hands the token to ThirdGPG when the SDK reports PGS support.
        if(type == ElvaTorSDK.ENTER_GAME)
        {
            if(!ElvaTorSDK.getInstance().isSupportPgs()) {
                reLogin(newToken,enterUserId);
            }else{
                ThirdGPG.getInstance().setThirdParam(newToken,Constants.GOOGLE,"google");
                ThirdGPG.getInstance().login(ElvaTorSDK.PGS_SWITCH);
            }
        }
        else if(type == ElvaTorSDK.BIND_ACCOUNT || type == ElvaTorSDK.LOGIN||type == ElvaTorSDK.VERIFY||type == ElvaTorSDK.UNBIND_ACCOUNT || type == ElvaTorSDK.PGS_SWITCH){
            signOut();
        }
    }

    /**
     * Only ConnectionResult.SUCCESS counts as available; any other status, such as missing or
     * outdated services, returns false.
     */
    public static boolean isGooglePlayServicesAvailable(Activity activity) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status =   googleApiAvailability.isGooglePlayServicesAvailable(activity);
        return status ==  ConnectionResult.SUCCESS;
    }

    /**
     * Maps the type to a failure callback: 1 to bindFailed, 3 and 8 to loginFailed, 2 to
     * unBindFailed, 4 to verifyFailed; other types notify no listener.
     */
    private void notifyGoogleServiceUnavailable(int loginType) {
        List<IElvaTorListener> listeners = ElvaTorSDK.getInstance().getElvaTorListeners();
        // Holds the list's monitor while iterating, as every notifier in this class does.
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); i++) {
                if (loginType == ElvaTorSDK.BIND_ACCOUNT) {
                    listeners.get(i).bindFailed(ErrorCode.Server.GOOGLE_SERVICE_IS_NOT_Available.code, ErrorCode.Server.GOOGLE_SERVICE_IS_NOT_Available.msg);
                } else if (loginType == ElvaTorSDK.LOGIN) {
                    listeners.get(i).loginFailed(ErrorCode.Server.GOOGLE_SERVICE_IS_NOT_Available.code, "google",ErrorCode.Server.GOOGLE_SERVICE_IS_NOT_Available.msg);
                } else if (loginType == ElvaTorSDK.UNBIND_ACCOUNT) {
                    listeners.get(i).unBindFailed(ErrorCode.Server.GOOGLE_SERVICE_IS_NOT_Available.code, ErrorCode.Server.GOOGLE_SERVICE_IS_NOT_Available.msg);
                } else if (loginType == ElvaTorSDK.PGS_SWITCH) {
                    listeners.get(i).loginFailed(ErrorCode.Server.GOOGLE_SERVICE_IS_NOT_Available.code,"google", ErrorCode.Server.GOOGLE_SERVICE_IS_NOT_Available.msg);
                } else if (loginType == ElvaTorSDK.VERIFY) {
                    listeners.get(i).verifyFailed(ErrorCode.Server.GOOGLE_SERVICE_IS_NOT_Available.code, ErrorCode.Server.GOOGLE_SERVICE_IS_NOT_Available.msg);
                }
            }
        }
    }

    /**
     * The completion listener runs on the class's single-thread executor and fires whether or not
     * sign-out succeeded, then starts the picker with request code 9001, which onActivityResult
     * matches.
     */
    public void signOut(){
        Task<Void> task = mGoogleSignInClient.signOut();

        // Launch the account picker once the previous session has been cleared
        task.addOnCompleteListener(signOutExecutor, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                try {
                    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                    mActivity.startActivityForResult(signInIntent, 9001);
                } catch (Throwable e) {
                    Logger.exception("Google legacy sign-in failed to launch account picker", e);
                    trackLoginDiagnostic(mActivity, "legacy_launch_picker",
                            e.getClass().getSimpleName());
                    notifyLegacyFailure(
                            ErrorCode.Server.GOOGLE_SERVICE_IS_NOT_Available.code,
                            ErrorCode.Server.GOOGLE_SERVICE_IS_NOT_Available.msg);
                }
            }
        });
    }

    /**
     * The host Activity must forward its results here; results with any other request code are
     * ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if (requestCode == 9001) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    /**
     * getResult(ApiException.class) rethrows sign-in errors, including cancellation, as
     * ApiException; other task failures surface as RuntimeExecutionException.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // A result with no underlying Account is reported as an invalid token under the
            // current type and goes no further.
            if (account.getAccount() == null) {
                Logger.exception(
                        "Google legacy sign-in returned an account with a null underlying Account",
                        new IllegalStateException("account.getAccount() == null"));
                trackLoginDiagnostic(mActivity, "legacy_account_result",
                        "account_getAccount_null");
                notifyLegacyFailure(
                        ErrorCode.Server.GOOGLE_TOKEN_INVALID.code,
                        ErrorCode.Server.GOOGLE_TOKEN_INVALID.msg);
                return;
            }
            // Stored before dispatch so the reLogin and reVerify success handlers can save it, and
            // a later type 5 call can reuse it; getId() is the Google user ID sent as the account
            // name.
            newToken = account.getIdToken();
            String accountName = account.getId();

            // Bind needs the SDK's current account; when getAccountInfo() is null, no call is made
            // and no listener is told.
            if (type == ElvaTorSDK.BIND_ACCOUNT) {
                AccountInfo accountInfo = ElvaTorSDK.getInstance().getAccountInfo();
                if (accountInfo != null) {
                    // The ID token and Google user ID are bound to the current SDK account ID; the
                    // constant 2 is passed in every SDK call made from this class.
                    ElvaTorSDK.getInstance().bindThird(accountInfo.getAccount_id(), accountName, "", "", "", Constants.GOOGLE, account.getIdToken(), "", new OnBindListener() {
                        @Override
                        public void onBindFailed(int code, String msg) {
                            List<IElvaTorListener> listeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                            synchronized (listeners) {
                                for (int i = 0; i < listeners.size(); i++) {
                                    listeners.get(i).bindFailed(code, msg);
                                }
                            }
                        }

                        @Override
                        public void onBindSuccess(AccountInfo userInfo) {
                            List<IElvaTorListener> listeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                            synchronized (listeners) {
                                for (int i = 0; i < listeners.size(); i++) {
                                    listeners.get(i).bindSuccess(userInfo);
                                }
                            }
                        }
                    });
                }
            } else if (type == ElvaTorSDK.LOGIN) {
                reLogin(newToken,accountName);
            } else if (type == ElvaTorSDK.PGS_SWITCH) {
                ThirdGPG.getInstance().setThirdParam(newToken,Constants.GOOGLE,"google");
                ThirdGPG.getInstance().login(ElvaTorSDK.PGS_SWITCH);
            } else if (type == ElvaTorSDK.VERIFY) {
                reVerify(newToken,accountName);
            } else if (type == ElvaTorSDK.UNBIND_ACCOUNT) {
                // Like bind, unbind is skipped with no callback when there is no current account.
                AccountInfo accountInfo = ElvaTorSDK.getInstance().getAccountInfo();
                if (accountInfo != null) {
                    ElvaTorSDK.getInstance().unbindThird(accountInfo.getAccount_id(), accountName, "", "", "", Constants.GOOGLE, newToken, "", new OnBindListener() {
                        @Override
                        public void onBindFailed(int code, String msg) {
                            List<IElvaTorListener> listeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                            synchronized (listeners) {
                                for (int i = 0; i < listeners.size(); i++) {
                                    listeners.get(i).unBindFailed(code, msg);
                                }
                            }
                        }

                        @Override
                        public void onBindSuccess(AccountInfo userInfo) {
                            // On success, removes the preference entry keyed by the unbound user
                            // ID the server returns; an empty ID skips the removal.
                            if (!TextUtils.isEmpty(userInfo.getUnbind_userid())) {
                                ElvaTorUtil.removeToSharedPreferences(mActivity, userInfo.getUnbind_userid());
                            }
                            List<IElvaTorListener> listeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                            synchronized (listeners) {
                                for (int i = 0; i < listeners.size(); i++) {
                                    listeners.get(i).unBindSuccess(userInfo);
                                }
                            }
                        }
                    });
                }
            }

        }catch (RuntimeExecutionException e) {
            Logger.exception("Google legacy sign-in RuntimeExecutionException: "
                    + e.getMessage(), e);
            trackLoginDiagnostic(mActivity, "legacy_token_result",
                    e.getClass().getSimpleName());
            notifyLegacyFailure(
                    ErrorCode.Server.GOOGLE_TOKEN_INVALID.code,
                    ErrorCode.Server.GOOGLE_TOKEN_INVALID.msg);
        }catch (ApiException e) {
            List<IElvaTorListener> listeners = ElvaTorSDK.getInstance().getElvaTorListeners();
            int statusCode = e.getStatusCode();
            String message = e.getMessage();
            synchronized (listeners) {
                // Cancelling the picker maps to each type's cancel callback: cancelBind,
                // cancelLogin for 3 and 8, cancelUnBind, and verifyCancel for 4.
                if(GoogleSignInStatusCodes.SIGN_IN_CANCELLED == statusCode){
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
                }else {
                    Logger.exception("Google legacy auth ApiException: "
                            + statusCode + " " + message, e);
                    for (int i = 0; i < listeners.size(); i++) {
                        if (type == ElvaTorSDK.BIND_ACCOUNT) {
                            listeners.get(i).bindFailed(statusCode, message);
                        } else if (type == ElvaTorSDK.LOGIN) {
                            listeners.get(i).loginFailed(statusCode, "google", message);
                        } else if (type == ElvaTorSDK.UNBIND_ACCOUNT) {
                            listeners.get(i).unBindFailed(statusCode, message);
                        } else if (type == ElvaTorSDK.PGS_SWITCH) {
                            listeners.get(i).loginFailed(statusCode, "google", message);
                        } else if (type == ElvaTorSDK.VERIFY) {
                            listeners.get(i).verifyFailed(statusCode, message);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same mapping as notifyGoogleServiceUnavailable, but it also reports type 4 through
     * verifyFailed; type 5 and unknown types reach no listener.
     */
    private void notifyLegacyFailure(int code, String message) {
        List<IElvaTorListener> listeners = ElvaTorSDK.getInstance().getElvaTorListeners();
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); i++) {
                if (type == ElvaTorSDK.BIND_ACCOUNT) {
                    listeners.get(i).bindFailed(code, message);
                } else if (type == ElvaTorSDK.LOGIN || type == ElvaTorSDK.PGS_SWITCH) {
                    listeners.get(i).loginFailed(code, "google", message);
                } else if (type == ElvaTorSDK.UNBIND_ACCOUNT) {
                    listeners.get(i).unBindFailed(code, message);
                } else if (type == ElvaTorSDK.VERIFY) {
                    listeners.get(i).verifyFailed(code, message);
                }
            }
        }
    }

    /**
     * Sends a star_login_diagnostic event tagged with channel google plus the failing stage and
     * reason; with a null Activity nothing is sent.
     */
    private void trackLoginDiagnostic(Activity activity, String stage, String reason) {
        if (activity == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("channel", "google");
        params.put("stage", stage);
        params.put("reason", reason);
        ElvaTorEvent.getInstance().trackEvent(activity,
                "star_login_diagnostic", params);
    }

    /**
     * On success, saves the token under the Google account ID, records that ID for later type 5
     * logins, and hands the token to ThirdGoogleAuth before notifying verifySuccess.
     */
    private void reVerify(String token,String accountId){
        ElvaTorSDK.getInstance().verifyAccount(token,accountId,"","","",Constants.GOOGLE,"google","", new OnVerifyAccountListener() {
            @Override
            public void onLoginFailed(String account,int code,String msg) {
                List<IElvaTorListener> listeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                synchronized (listeners){
                    for(int i=0;i<listeners.size();i++){
                        listeners.get(i).verifyFailed(code,msg);
                    }
                }
            }

            @Override
            public void onLoginSucceed(String account,AccountInfo userInfo) {
                ElvaTorUtil.saveDataToSharedPreferences(mActivity,accountId,newToken);
                // Kept so a later type 5 login can call reLogin with this verified account without
                // opening the picker.
                enterUserId = accountId;
                ThirdGoogleAuth.Companion.getInstance().setAuthToken(newToken);
                List<IElvaTorListener> listeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                synchronized (listeners){
                    for(int i=0;i<listeners.size();i++){
                        listeners.get(i).verifySuccess("google",userInfo);
                    }
                }
            }

            @Override
            public void onLoginCancel(String account) {
                List<IElvaTorListener> listeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                synchronized (listeners){
                    for(int i=0;i<listeners.size();i++){
                        listeners.get(i).verifyCancel();
                    }
                }
            }
        });
    }
    /**
     * Logs in to the SDK backend with the Google ID token; each result is fanned out to
     * loginFailed, loginSuccess or cancelLogin.
     */
    private void reLogin(String token,String accountId){
        ElvaTorSDK.getInstance().loginByThird(token,accountId,"","","",Constants.GOOGLE,"google","", new OnLoginListener() {
            @Override
            public void onLoginFailed(String account,int code,String msg) {
                List<IElvaTorListener> listeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                synchronized (listeners){
                    for(int i=0;i<listeners.size();i++){
                        listeners.get(i).loginFailed(code,"google",msg);
                    }
                }
            }

            @Override
            public void onLoginSucceed(String account,AccountInfo userInfo) {
                ElvaTorUtil.saveDataToSharedPreferences(mActivity,accountId,newToken);
                // Cleared after a successful login, so a following type 5 call passes an empty
                // account ID unless a new verify sets it again.
                enterUserId = "";
                List<IElvaTorListener> listeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                synchronized (listeners){
                    for(int i=0;i<listeners.size();i++){
                        listeners.get(i).loginSuccess("google",userInfo);
                    }
                }
            }

            @Override
            public void onLoginCancel(String account) {
                List<IElvaTorListener> listeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                synchronized (listeners){
                    for(int i=0;i<listeners.size();i++){
                        listeners.get(i).cancelLogin();
                    }
                }
            }
        });
    }
}
