/*
 * Runs Google Play Games Services sign-in through one shared singleton and sends the result to a
 * bind, unbind, login, verify, registration or account-switch call on ElvaTorSDK, chosen by the
 * integer stored in type. A caller runs init once with an Activity, may call setThirdParam to
 * store a third-party token, identity type and channel, and then calls login(type). login checks
 * for the Games SDK class, the client ID and Play services. authPGS then confirms the player is
 * authenticated and fetches the current player, and requestToken gets a server auth code into
 * newToken before businessProcess dispatches on type. Every failure path ends in notifyResult,
 * which reports an error to the listeners or falls back to buildAccount or loginByThird, depending
 * on type. All state sits in fields of the singleton, so a new login call replaces the type read
 * by any flow still waiting on a callback.
 */
package com.star.union.elvator.third;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.star.union.network.Constants;
import com.star.union.network.ElvaTorSDK;
import com.star.union.network.entity.response.AccountInfo;
import com.star.union.network.listener.IElvaTorListener;
import com.star.union.network.plugin.interfaces.OnBindListener;
import com.star.union.network.plugin.interfaces.OnLoginListener;
import com.star.union.network.plugin.interfaces.OnVerifyAccountListener;
import com.star.union.network.utils.Logger;
import com.star.union.network.utils.ElvaTorUtil;

import java.util.List;

public class ThirdGPG {

    /**
     * Created lazily by getInstance and kept for the life of the process, so every field below is
     * shared by all callers.
     */
    private static ThirdGPG instance;

    /**
     * Filled by init; if it stays empty, login goes straight to notifyResult and never contacts
     * Play Games.
     */
    private String googleClientId;
    /**
     * Comes from init; the Play Games clients, the Play services check and the preference removal
     * after unbind all use it, so init must run before login.
     */
    private Activity mActivity;
    /**
     * Written only when requestServerSideAccess succeeds; the type 5 path reads it without
     * requesting a new one, so it reuses whatever an earlier flow stored.
     */
    private String newToken;
    /**
     * Set to the player ID after a successful verify and cleared after a successful reLogin;
     * login(5) passes it as the thirdId.
     */
    private String enterUserId;
    /**
     * Read later inside asynchronous callbacks, so it must not be changed while a flow is still
     * pending.
     */
    private int type; // 1 绑定 2 解绑 3 普通登录 4 验证账号 5 传入谷歌token处理 6 三方登录绑定 7 PGS注册 8 切换账号 9 登录PGS
    /**
     * Together with tChannel, the value 12 with channel "gpg" selects the PGS branch of a switch
     * login; both fields are set only through setThirdParam.
     */
    private int identity_type;
    private String tChannel;
    private String thirdToken;
    /**
     * Set only by the four-argument setThirdParam; the three-argument overload leaves the earlier
     * value in place.
     */
    private String payload_token;


    /**
     * The method is synchronized so that two threads calling it at the same time still get one
     * instance; the fields themselves have no locking.
     */
    public static synchronized ThirdGPG getInstance() {
        if (instance == null) {
            instance = new ThirdGPG();
        }
        return instance;
    }

    public void init(Activity mActivity) {
        this.mActivity = mActivity;
        // The CLIENT_ID meta-data key is tried first, and the APP_ID key is used only when that
        // first key gives an empty value.
        googleClientId = ElvaTorUtil.readMetaDataFromApplication(mActivity, "com.elvator.sdk.google_CLIENT_ID");
        if (TextUtils.isEmpty(googleClientId)) {
            googleClientId = ElvaTorUtil.readMetaDataFromApplication(mActivity, "com.elvator.sdk.google_APP_ID");
        }
        if (TextUtils.isEmpty(googleClientId)) {
            // Only logs; init does not throw, and the empty ID is handled later by login.
            Logger.d("请在AndroidManifest.xml配置com.elvator.sdk.google_CLIENT_ID的值");
        }
    }

    /**
     * Stores type first, because notifyResult and businessProcess read the field rather than a
     * parameter.
     */
    public void login(int type) {
        this.type = type;
        // 1、如果PlayGamesSdk不存在，就直接返回，2如果googleClientId为空，就直接返回
        boolean sdkPlay = ElvaTorUtil.isPresent("com.google.android.gms.games.PlayGamesSdk");
        // A missing Games SDK class or an empty client ID goes straight to notifyResult with the
        // new type; for example, type 9 ends in buildAccount(true) without any Play Games call.
        if (!sdkPlay || TextUtils.isEmpty(googleClientId)) {
            notifyResult();
            return;
        }

        // 这种属于非PGS的流程切换
        if (type == ElvaTorSDK.ENTER_GAME) {
            // Type 5 skips Play services and the token request entirely and works only with
            // newToken, enterUserId, thirdToken and payload_token left by earlier calls.
            if (!ElvaTorSDK.getInstance().isSupportPgs()) { // 不支持PGS
                reLogin(newToken, enterUserId, "", "", "");
            } else {
                // 这里判断是PGS切换登录还是非PGS切换登录
                if (identity_type == Constants.GPG && "gpg".equals(tChannel)) { // 这里是PGS切换
                    Logger.d("通过PGS切换登录!!");
                    // In the PGS switch, newToken is passed as both of the first two arguments;
                    // the non-PGS branch passes the stored thirdToken as the second argument
                    // instead.
                    ElvaTorSDK.getInstance().switchLogin(newToken, newToken, payload_token, identity_type, tChannel);
                } else {
                    Logger.d("通过非PGS切换登录!!");
                    ElvaTorSDK.getInstance().switchLogin(newToken, this.thirdToken, payload_token, identity_type, tChannel);
                }

            }
            // Returning here keeps type 5 away from authPGS.
            return;
        }

        if (isGooglePlayServicesAvailable(mActivity)) {
            //Google Play 服务可用  先PGS登录
            authPGS();
        } else {
            //Google Play 服务不可用
            notifyResult();
        }

    }

    /**
     * Returns true only for ConnectionResult.SUCCESS, so any other result code, such as one that
     * needs an update, counts as unavailable.
     */
    public static boolean isGooglePlayServicesAvailable(Activity activity) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(activity);

        return resultCode == ConnectionResult.SUCCESS;
    }

    /**
     * Builds the failure outcome for each type: types 1 to 4 report error 2002 through the
     * matching listener method. Types 9 and 7 fall back to buildAccount(true) and
     * buildAccount(false). Type 8 falls back to a third-party login. Types 5 and 6 have no branch
     * here, so they report nothing.
     */
    private void notifyResult() {
        List<IElvaTorListener> elvaTorListeners = ElvaTorSDK.getInstance().getElvaTorListeners();
        // Holds the list's monitor during the index loop, so the size checked stays valid as long
        // as code that changes the list takes the same lock.
        synchronized (elvaTorListeners) {
            Logger.e("本次业务type=" + type);
            for (int i = 0; i < elvaTorListeners.size(); i++) {
                if (this.type == ElvaTorSDK.BIND_ACCOUNT) {
                    elvaTorListeners.get(i).bindFailed(2002, "google games service has exception");
                } else if (this.type == ElvaTorSDK.LOGIN) {
                    elvaTorListeners.get(i).loginFailed(2002, "gpg", "google games service has exception");
                } else if (this.type == ElvaTorSDK.UNBIND_ACCOUNT) {
                    elvaTorListeners.get(i).unBindFailed(2002, "google games service has exception");
                } else if (this.type == ElvaTorSDK.VERIFY) {
                    elvaTorListeners.get(i).verifyFailed(2002, "google games service has exception");
                }
            }
        }
        // Types 9, 7 and 8 fall back once, however many listeners there are.
        if (this.type == ElvaTorSDK.PGS_COVER_LOGIN) {
            ElvaTorSDK.getInstance().buildAccount(true);
        } else if (this.type == ElvaTorSDK.PGS_LOGIN) {
            ElvaTorSDK.getInstance().buildAccount(false);
        } else if (this.type == ElvaTorSDK.PGS_SWITCH) {
            // Type 8 logs in with the thirdToken, identity type, channel and payload
            // stored by setThirdParam, and passes empty strings for ID, name, icon and
            // extra, because no Google token was obtained.
            ElvaTorSDK.getInstance().loginByThird(this.thirdToken, "", "", "", "", identity_type, tChannel, payload_token, new OnLoginListener() {

                @Override
                public void onLoginSucceed(String userId, AccountInfo accountInfo) {
                    List<IElvaTorListener> elvaTorListeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                    synchronized (elvaTorListeners) {
                        for (int i = 0; i < elvaTorListeners.size(); i++) {
                            // Passes the userId given to the callback, while reLogin
                            // passes the fixed string "gpg".
                            elvaTorListeners.get(i).loginSuccess(userId, accountInfo);
                        }
                    }

                }

                @Override
                public void onLoginFailed(String userId, int code, String msg) {
                    List<IElvaTorListener> elvaTorListeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                    synchronized (elvaTorListeners) {
                        for (int i = 0; i < elvaTorListeners.size(); i++) {
                            elvaTorListeners.get(i).loginFailed(code, userId, msg);
                        }
                    }
                }

                @Override
                public void onLoginCancel(String userId) {
                    List<IElvaTorListener> elvaTorListeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                    synchronized (elvaTorListeners) {
                        for (int i = 0; i < elvaTorListeners.size(); i++) {
                            elvaTorListeners.get(i).cancelLogin();
                        }
                    }
                }
            });
        }
    }


    /**
     * Always logs in with identity type 12 and channel "gpg", using the given token and player
     * details. Listeners receive "gpg" as the first argument on both success and failure. A cancel
     * is ignored.
     */
    private void reLogin(String newToken, String thirdId, String thirdName, String thirdIcon, String thirdExtra1) {
        ElvaTorSDK.getInstance().loginByThird(newToken, thirdId, thirdName, thirdIcon, thirdExtra1, Constants.GPG, "gpg", this.payload_token, new OnLoginListener() {

            @Override
            public void onLoginSucceed(String userId, AccountInfo accountInfo) {
                // Cleared so that a later login(5) does not send the ID saved by an earlier
                // verify.
                enterUserId = "";
                List<IElvaTorListener> elvaTorListeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                synchronized (elvaTorListeners) {
                    for (int i = 0; i < elvaTorListeners.size(); i++) {
                        elvaTorListeners.get(i).loginSuccess("gpg", accountInfo);
                    }
                }

            }

            @Override
            public void onLoginFailed(String userId, int code, String msg) {
                List<IElvaTorListener> elvaTorListeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                synchronized (elvaTorListeners) {
                    for (int i = 0; i < elvaTorListeners.size(); i++) {
                        elvaTorListeners.get(i).loginFailed(code, "gpg", msg);
                    }
                }
            }

            @Override
            public void onLoginCancel(String userId) {

            }
        });
    }


    /**
     * Verifies the account with identity type 12 and channel "gpg", and passes an empty payload
     * instead of payload_token.
     */
    private void reVerify(String newToken, String thirdId, String thirdName, String thirdIcon, String thirdExtra1) {
        ElvaTorSDK.getInstance().verifyAccount(newToken, thirdId, thirdName, thirdIcon, thirdExtra1, Constants.GPG, "gpg", "", new OnVerifyAccountListener() {
            @Override
            public void onLoginSucceed(String userId, AccountInfo accountInfo) {
                // Keeping the verified player ID lets a following login(5) reuse it; for example,
                // after verifying player "P1", login(5) calls reLogin(newToken, "P1", "", "", "").
                enterUserId = thirdId;
                List<IElvaTorListener> elvaTorListeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                synchronized (elvaTorListeners) {
                    for (int i = 0; i < elvaTorListeners.size(); i++) {
                        elvaTorListeners.get(i).verifySuccess("gpg", accountInfo);
                    }
                }
            }

            @Override
            public void onLoginFailed(String userId, int code, String msg) {
                List<IElvaTorListener> elvaTorListeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                synchronized (elvaTorListeners) {
                    for (int i = 0; i < elvaTorListeners.size(); i++) {
                        elvaTorListeners.get(i).verifyFailed(code, msg);
                    }
                }
            }

            @Override
            public void onLoginCancel(String userId) {

            }
        });
    }

    /**
     * Reached only after requestToken has stored newToken; thirdId is the player ID and thirdName
     * the display name, while icon and extra are always empty. Types 1, 2 and 6 need a current
     * AccountInfo, and when it is null nothing is reported at all.
     */
    private void businessProcess(String thirdId, String thirdName, String thirdIcon, String thirdExtra1) {
        if (this.type == ElvaTorSDK.BIND_ACCOUNT) {
            AccountInfo accountInfo = ElvaTorSDK.getInstance().getAccountInfo();
            if (accountInfo != null) {
                // Binds the player to the current account_id with identity type 12 and passes the
                // new Google token and the stored payload.
                ElvaTorSDK.getInstance().bindThird(accountInfo.getAccount_id(), thirdId, thirdName, thirdIcon, thirdExtra1, Constants.GPG, newToken, payload_token, new OnBindListener() {
                    @Override
                    public void onBindSuccess(AccountInfo accountInfo) {
                        List<IElvaTorListener> elvaTorListeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                        synchronized (elvaTorListeners) {
                            for (int i = 0; i < elvaTorListeners.size(); i++) {
                                elvaTorListeners.get(i).bindSuccess(accountInfo);
                            }
                        }
                    }

                    @Override
                    public void onBindFailed(int code, String msg) {
                        List<IElvaTorListener> elvaTorListeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                        synchronized (elvaTorListeners) {
                            for (int i = 0; i < elvaTorListeners.size(); i++) {
                                elvaTorListeners.get(i).bindFailed(code, msg);
                            }
                        }
                    }
                });
            }
        } else if (this.type == ElvaTorSDK.UNBIND_ACCOUNT) {
            AccountInfo accountInfo = ElvaTorSDK.getInstance().getAccountInfo();
            if (accountInfo != null) {
                ElvaTorSDK.getInstance().unbindThird(accountInfo.getAccount_id(), thirdId, thirdName, thirdIcon, thirdExtra1, Constants.GPG, newToken, payload_token, new OnBindListener() {
                    @Override
                    public void onBindSuccess(AccountInfo accountInfo) {
                        // When the unbind response names an unbound user ID, that entry is removed
                        // from shared preferences before the listeners hear of the success.
                        if (!TextUtils.isEmpty(accountInfo.getUnbind_userid())) {
                            ElvaTorUtil.removeToSharedPreferences(mActivity, accountInfo.getUnbind_userid());
                        }
                        List<IElvaTorListener> elvaTorListeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                        synchronized (elvaTorListeners) {
                            for (int i = 0; i < elvaTorListeners.size(); i++) {
                                elvaTorListeners.get(i).unBindSuccess(accountInfo);
                            }
                        }
                    }

                    @Override
                    public void onBindFailed(int code, String msg) {
                        List<IElvaTorListener> elvaTorListeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                        synchronized (elvaTorListeners) {
                            for (int i = 0; i < elvaTorListeners.size(); i++) {
                                elvaTorListeners.get(i).unBindFailed(code, msg);
                            }
                        }
                    }
                });
            }
        } else if (this.type == ElvaTorSDK.LOGIN) {
            reLogin(newToken, thirdId, thirdName, thirdIcon, thirdExtra1);
        } else if (this.type == ElvaTorSDK.VERIFY) {
            reVerify(newToken, thirdId, thirdName, thirdIcon, thirdExtra1);
        } else if (this.type == ElvaTorSDK.PGS_LOGIN) {
            // Type 7 passes false and type 9 passes true, the same flag that notifyResult gives to
            // buildAccount for these types.
            ElvaTorSDK.getInstance().login_PGS(newToken, false, "", "", "", thirdName, thirdId);
        } else if (this.type == ElvaTorSDK.PGS_COVER_LOGIN) {
            ElvaTorSDK.getInstance().login_PGS(newToken, true, "", "", "", thirdName, thirdId);
        } else if (this.type == ElvaTorSDK.PGS_SWITCH) {
            // 这里判断是PGS切换登录还是非PGS切换登录
            if (identity_type == Constants.GPG && "gpg".equals(tChannel)) { // 这里是PGS切换
                Logger.d("通过PGS切换登录!!");
                ElvaTorSDK.getInstance().switchLogin(newToken, newToken, payload_token, identity_type, tChannel);
            } else {
                Logger.d("通过非PGS切换登录!!");
                ElvaTorSDK.getInstance().switchLogin(newToken, this.thirdToken, payload_token, identity_type, tChannel);
            }
        } else if (this.type == ElvaTorSDK.BACKGROUND_BIND) {
            // Binds the same way as type 1, but a failure reports nothing to the listeners.
            AccountInfo accountInfo = ElvaTorSDK.getInstance().getAccountInfo();
            if (accountInfo != null) {
                ElvaTorSDK.getInstance().bindThird(accountInfo.getAccount_id(), thirdId, thirdName, thirdIcon, thirdExtra1, Constants.GPG, newToken, payload_token, new OnBindListener() {
                    @Override
                    public void onBindSuccess(AccountInfo accountInfo) {
                        List<IElvaTorListener> elvaTorListeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                        synchronized (elvaTorListeners) {
                            for (int i = 0; i < elvaTorListeners.size(); i++) {
                                elvaTorListeners.get(i).bindSuccess(accountInfo);
                            }
                        }
                    }

                    @Override
                    public void onBindFailed(int code, String msg) {
                        // 不管就可以了
                    }
                });
            }
        }
    }


    /**
     * Chains three asynchronous steps: the authentication check, the current-player lookup and
     * then requestToken. The try block covers only the synchronous calls that set up and register
     * the first step; exceptions thrown later inside the callbacks are not caught here.
     */
    public void authPGS() {
        try {
            /*此处先判断是否能登录上PGS*/
            GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(mActivity);

            gamesSignInClient.isAuthenticated().addOnCompleteListener(isAuthenticatedTask -> {
                // A failed check task counts as not authenticated, and the result is read only
                // when the task succeeded.
                boolean isAuthenticated = isAuthenticatedTask.isSuccessful() &&
                        isAuthenticatedTask.getResult().isAuthenticated();

                if (isAuthenticated) {
                    // Continue with Play Games Services

                    PlayGames.getPlayersClient(mActivity).getCurrentPlayer()
                            .addOnCompleteListener(new OnCompleteListener<Player>() {
                                @Override
                                public void onComplete(Task<Player> task) {
                                    // Checks the exception before reading the result, because
                                    // Task.getResult throws on a failed task.
                                    if (task.getException() == null && task.getResult() != null) {
                                        String playerId = task.getResult().getPlayerId();
                                        String displayName = task.getResult().getDisplayName();

                                        Logger.d("PGS用户唯一ID:" + playerId + ",昵称:" + displayName);

                                        requestToken(gamesSignInClient, playerId, displayName);

                                    } else if (task.getException() == null) {
                                        // A failed task is left to the failure listener below.
                                        notifyResult();
                                    }
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    // On this failure path, types 9 and 7 go straight to
                                    // buildAccount with login or register semantics, and every
                                    // other type goes through notifyResult.
                                    Logger.e("GPG is not isAuthenticated");
                                    if (type == ElvaTorSDK.PGS_COVER_LOGIN) {//登录PGS
                                        ElvaTorSDK.getInstance().buildAccount(true);
                                    } else if (type == ElvaTorSDK.PGS_LOGIN) {//注册PGS
                                        ElvaTorSDK.getInstance().buildAccount(false);
                                    } else {
                                        notifyResult();
                                    }

                                }
                            });
                } else {

                    Logger.d("PGS is not isAuthenticated");
                    notifyResult();
                }

            });

        } catch (Throwable ex) {
            ex.printStackTrace();
            Logger.d("PGS has exception");
            notifyResult();
        }

    }

    /**
     * Requests server-side access with the stored client ID and without forcing a token refresh;
     * an unsuccessful task ends in notifyResult.
     */
    public void requestToken(GamesSignInClient gamesSignInClient, String playerId, String displayName) {

        gamesSignInClient.requestServerSideAccess(googleClientId, false).addOnCompleteListener(requestServerSideAccessTask -> {
            if (requestServerSideAccessTask.isSuccessful()) {
                // Must be assigned before businessProcess, because every branch there reads
                // newToken from the field.
                newToken = requestServerSideAccessTask.getResult();
                businessProcess(playerId, displayName, "", "");
            } else {
                notifyResult();
            }
        });

    }

    /**
     * Leaves payload_token as it was; use the four-argument overload to replace it.
     */
    public void setThirdParam(String thirdToken, int identity_type, String tChannel) {
        this.thirdToken = thirdToken;
        this.identity_type = identity_type;
        this.tChannel = tChannel;
    }

    /**
     * Call before login(5) or login(8), since those paths read all four of these values from the
     * fields.
     */
    public void setThirdParam(String thirdToken, int identity_type, String tChannel, String payload_token) {
        this.thirdToken = thirdToken;
        this.identity_type = identity_type;
        this.tChannel = tChannel;
        this.payload_token = payload_token;
    }
}
