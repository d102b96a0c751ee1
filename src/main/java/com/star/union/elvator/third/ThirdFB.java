/*
 * Connects the Facebook SDK to the ElvaTor account flows: one shared instance reads the app id
 * and sets up the SDK in init, then login(type) runs a Facebook sign-in whose result is routed by
 * the stored type into bind, unbind, login, verify or a hand-off to ThirdGPG. The outcome of each
 * flow is reported to every IElvaTorListener registered with ElvaTorSDK. The instance keeps
 * state between calls: the type from the latest login call, the token from the last successful
 * sign-in, and the user id from the last successful verify, which type 5 reuses without a new
 * sign-in. init must run first, and the host activity must forward its results to
 * onActivityResult, or no Facebook callback here will fire. It also logs purchase events and opens
 * share dialogs for links and local images.
 */
package com.star.union.elvator.third;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.star.union.network.Constants;
import com.star.union.network.ElvaTorSDK;
import com.star.union.network.entity.response.AccountInfo;
import com.star.union.network.listener.IElvaTorListener;
import com.star.union.network.plugin.interfaces.OnBindListener;
import com.star.union.network.plugin.interfaces.OnLoginListener;
import com.star.union.network.plugin.interfaces.OnVerifyAccountListener;
import com.star.union.network.utils.Logger;
import com.star.union.network.utils.ElvaTorUtil;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ThirdFB {
    /**
     * Created lazily by getInstance; because that method is static synchronized, two threads can't
     * each create their own instance.
     */
    private static ThirdFB instance;
    /**
     * Created in init; it stays null if init returned early or threw, and then onActivityResult
     * forwards nothing.
     */
    private CallbackManager mCallbackManager;
    private Activity mActivity;
    /**
     * Set in login's onSuccess and sent with every bind, unbind, login and verify call; type 5
     * reuses it, so it is null until a sign-in has succeeded at least once in this process.
     */
    private String newToken;
    /**
     * Null until init finds the manifest value; login checks it and fails at once with code 103
     * when it is empty.
     */
    private String mAppId;
    /**
     * Holds the user id from the last successful verify and is cleared by a successful login; type
     * 5 sends it as the user id when ThirdGPG isn't used.
     */
    private String enterUserId;
    /**
     * Selects the flow a sign-in feeds: 1 bind, 2 unbind, 3 login, 4 verify, 8 login via ThirdGPG,
     * 5 replay of the stored token. It is overwritten on every login call and read when callbacks
     * fire, so a later call changes where a still-pending result goes.
     */
    private int type;

    public synchronized static ThirdFB getInstance() {
        if (null == instance) {
            instance = new ThirdFB();
        }
        return instance;
    }

    /**
     * Channel name reported to listeners and sent to ElvaTorSDK and ThirdGPG.
     */
    private String getChannel() {
        return "facebook";
    }

    /**
     * Requests the signed-in user's profile through the Graph API, then passes name, email and
     * picture URL to businessProcess together with the token's user id.
     */
    private void getUserInfo(final AccessToken accessToken) {
        Logger.d("Facebook token received");
        Bundle parameters = new Bundle();
        // A field missing from the response stays an empty string, because each read below is
        // guarded by has().
        parameters.putString("fields", "id,name,gender,picture,email");
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                        try {
                            // A null body still continues the flow, with empty profile strings, so
                            // the pending operation is not left without a result.
                            if (jsonObject != null) {
                                String name = "";
                                String gender = "";
                                String email = "";
                                String picture = "";
                                String openId = "";

                                if (jsonObject.has("name")) {
                                    name = jsonObject.optString("name");
                                }
                                if (jsonObject.has("gender")) {
                                    gender = jsonObject.optString("gender");
                                }
                                if (jsonObject.has("email")) {
                                    email = jsonObject.optString("email");
                                }
                                // The URL is nested as picture.data.url; each level is checked, so
                                // a missing or non-object level leaves picture empty instead of
                                // throwing.
                                if (jsonObject.has("picture")) {
                                    JSONObject pictureObject = jsonObject.optJSONObject("picture");
                                    if (null != pictureObject) {
                                        if (pictureObject.has("data")) {
                                            JSONObject pictureData = pictureObject.optJSONObject("data");
                                            if (null != pictureData) {
                                                if (pictureData.has("url")) {
                                                    picture = pictureData.optString("url");
                                                }
                                            }
                                        }
                                    }
                                }
                                if (jsonObject.has("id")) {
                                    openId = jsonObject.optString("id", "");
                                }
                                Logger.d("name:"+name+",gender:"+gender+",picture:"+picture+",email:"+email);

                                businessProcess(accessToken.getUserId(), name, email, picture);

                            } else {
                                businessProcess(accessToken.getUserId(), "", "", "");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Routes a sign-in result by the type stored in login. Bind and unbind need a current
     * ElvaTor account and, when getAccountInfo() is null, return without any listener callback;
     * login and verify go through reLogin and reVerify; type 8 hands only the token to ThirdGPG.
     * Any other type, including 5, does nothing here.
     */
    private void businessProcess(String thirdUserId, String thirdUserName, String mEmail, String headUrl) {
        if(type==ElvaTorSDK.BIND_ACCOUNT) {
            final AccountInfo accountInfo = ElvaTorSDK.getInstance().getAccountInfo();
            if (accountInfo != null) {
                ElvaTorSDK.getInstance().bindThird(accountInfo.getAccount_id(),
                        thirdUserId,
                        thirdUserName,
                        mEmail,
                        headUrl,
                        Constants.FACEBOOK, newToken, "", new OnBindListener() {
                            @Override
                            public void onBindFailed(int code, String message) {
                                List<IElvaTorListener> elvaTorListeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                                // Iteration holds the list's own lock, so code that also
                                // synchronizes on that list waits until every listener has been
                                // called; the same pattern is used for every listener loop below.
                                synchronized (elvaTorListeners){
                                    for (int i = 0;i<elvaTorListeners.size();i++){
                                        elvaTorListeners.get(i).bindFailed(code,message);
                                    }
                                }
                            }

                            @Override
                            public void onBindSuccess(AccountInfo accountInfo2) {
                                List<IElvaTorListener> elvaTorListeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                                synchronized (elvaTorListeners){
                                    for (int i = 0;i<elvaTorListeners.size();i++){
                                        elvaTorListeners.get(i).bindSuccess(accountInfo2);
                                    }
                                }
                            }
                        });
            }
        }else if(type==ElvaTorSDK.LOGIN){
            reLogin(newToken,thirdUserId,thirdUserName,mEmail,headUrl);
        }else if(type==ElvaTorSDK.PGS_SWITCH){
            // The Facebook user id and profile are dropped here; ThirdGPG gets only the token, the
            // constant and the channel.
            ThirdGPG.getInstance().setThirdParam(newToken, Constants.FACEBOOK, getChannel());
            ThirdGPG.getInstance().login(ElvaTorSDK.PGS_SWITCH);

        }else if(type==ElvaTorSDK.VERIFY){
            reVerify(newToken,thirdUserId,thirdUserName,mEmail,headUrl);
        }else if(type==ElvaTorSDK.UNBIND_ACCOUNT){

            final AccountInfo accountInfo = ElvaTorSDK.getInstance().getAccountInfo();
            if (accountInfo != null) {
                ElvaTorSDK.getInstance().unbindThird(accountInfo.getAccount_id(),
                        thirdUserId,
                        thirdUserName,
                        mEmail,
                        headUrl,
                        Constants.FACEBOOK, newToken, "", new OnBindListener() {
                            @Override
                            public void onBindFailed(int code, String message) {
                                List<IElvaTorListener> elvaTorListeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                                synchronized (elvaTorListeners){
                                    for (int i = 0;i<elvaTorListeners.size();i++){
                                        elvaTorListeners.get(i).unBindFailed(code,message);
                                    }
                                }
                            }

                            @Override
                            public void onBindSuccess(AccountInfo accountInfo2) {
                                // When the server reports an unbound user id, ElvaTorUtil
                                // removes that id from shared preferences before listeners are
                                // told, using the activity saved by init.
                                if(!TextUtils.isEmpty(accountInfo2.getUnbind_userid())){
                                    ElvaTorUtil.removeToSharedPreferences(mActivity,accountInfo2.getUnbind_userid());

                                }
                                List<IElvaTorListener> elvaTorListeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                                synchronized (elvaTorListeners){
                                    for (int i = 0;i<elvaTorListeners.size();i++){
                                        elvaTorListeners.get(i).unBindSuccess(accountInfo2);
                                    }
                                }
                            }
                        });
            }
        }
    }

    private void reLogin(String token, String thirdUserId, String thirdUserName, String mEmail, String headUrl) {
        // Signs in to ElvaTor with the Facebook token and profile; failures are reported with
        // the channel name attached.
        ElvaTorSDK.getInstance().loginByThird(token, thirdUserId, thirdUserName, mEmail, headUrl, Constants.FACEBOOK, getChannel(), "", new OnLoginListener() {
            @Override
            public void onLoginFailed(String mUserId, int code, String message) {
                List<IElvaTorListener> elvaTorListeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                synchronized (elvaTorListeners){
                    for (int i = 0;i<elvaTorListeners.size();i++){
                        elvaTorListeners.get(i).loginFailed(code,getChannel(),message);
                    }
                }
            }

            @Override
            public void onLoginSucceed(String mUserId, AccountInfo accountInfoResponse) {
                // Clearing the verified id means a later type 5 call won't send it after a full
                // login has succeeded.
                enterUserId = "";

                List<IElvaTorListener> elvaTorListeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                synchronized (elvaTorListeners){
                    for (int i = 0;i<elvaTorListeners.size();i++){
                        elvaTorListeners.get(i).loginSuccess(mUserId,accountInfoResponse);
                    }
                }
            }

            // A cancel from ElvaTor is ignored, so listeners get no callback for it.
            @Override
            public void onLoginCancel(String mUserId) {

            }
        });
    }

    /**
     * Verifies the Facebook identity with ElvaTor; unlike reLogin, the failure callback carries
     * no channel and the success callback carries one.
     */
    private void reVerify( String token, String thirdUserId, String thirdUserName, String mEmail, String headUrl) {
        ElvaTorSDK.getInstance().verifyAccount(token, thirdUserId, thirdUserName, mEmail, headUrl, Constants.FACEBOOK, getChannel(), "", new OnVerifyAccountListener() {
            @Override
            public void onLoginFailed(String mUserId, int code, String message) {
                List<IElvaTorListener> elvaTorListeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                synchronized (elvaTorListeners){
                    for (int i = 0;i<elvaTorListeners.size();i++){
                        elvaTorListeners.get(i).verifyFailed(code,message);
                    }
                }
            }

            @Override
            public void onLoginSucceed(String mUserId, AccountInfo accountInfoResponse) {
                // Kept so that a later login(5) can sign in to ElvaTor with this id and the
                // stored token without showing Facebook again.
                enterUserId = thirdUserId;
                List<IElvaTorListener> elvaTorListeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                synchronized (elvaTorListeners){
                    for (int i = 0;i<elvaTorListeners.size();i++){
                        elvaTorListeners.get(i).verifySuccess(getChannel(),accountInfoResponse);
                    }
                }
            }

            @Override
            public void onLoginCancel(String mUserId) {

            }
        });
    }

    /**
     *初始化
     *
     */
    public void init(Activity activity) {
        // The app id comes from the manifest meta-data key com.facebook.sdk.ApplicationId; without
        // it init returns before storing the activity or creating the callback manager, so login
        // then fails with 103.
        try {
            String facebookId = ElvaTorUtil.readMetaDataFromApplication(activity,"com.facebook.sdk.ApplicationId");
            if(TextUtils.isEmpty(facebookId)){
                Logger.d( "facebookId is NULL");
                return;
            }
            this.mAppId = facebookId;
            this.mActivity = activity;
            // mAppId and mActivity are already assigned when these calls run, so if one of them
            // throws, the Throwable is only printed and mCallbackManager may stay null while login
            // still passes its app id check.
            FacebookSdk.setApplicationId(mAppId);
            FacebookSdk.setAutoInitEnabled(true);
            FacebookSdk.fullyInitialize();
            FacebookSdk.sdkInitialize(mActivity.getApplicationContext());
            FacebookSdk.setAutoLogAppEventsEnabled(true);// 自动采集
            mCallbackManager = CallbackManager.Factory.create();
            AccessToken.setCurrentAccessToken(null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    //登录
    public void login(final int type) {
        // Stored before any check, so the early failure below and every later callback read the
        // same value.
        this.type = type;
        // Without an app id each listener gets code 103 in the callback matching the type; for
        // type 5 or an unknown type no listener method is called at all, and Facebook is never
        // touched.
        if(TextUtils.isEmpty(mAppId)){
            List<IElvaTorListener> elvaTorListeners = ElvaTorSDK.getInstance().getElvaTorListeners();
            synchronized (elvaTorListeners){
                for (int i = 0;i<elvaTorListeners.size();i++){
                    if(type==ElvaTorSDK.BIND_ACCOUNT) {
                        elvaTorListeners.get(i).bindFailed(103,"params is not found");
                    }else if(type==ElvaTorSDK.LOGIN){
                        elvaTorListeners.get(i).loginFailed(103,getChannel(),"params is not found");
                    }else if(type==ElvaTorSDK.UNBIND_ACCOUNT){
                        elvaTorListeners.get(i).unBindFailed(103,"params is not found");
                    }else if(type==ElvaTorSDK.PGS_SWITCH){
                        elvaTorListeners.get(i).loginFailed(103,getChannel(),"params is not found");
                    }else if(type==ElvaTorSDK.VERIFY){
                        elvaTorListeners.get(i).verifyFailed(103,"params is not found");
                    }
                }
            }
            return;
        }
        // Type 5 replays the stored newToken with no sign-in: straight to ElvaTor login with
        // enterUserId when isSupportPgs() is false, otherwise through ThirdGPG exactly as type 8
        // does in businessProcess.
        if(type==ElvaTorSDK.ENTER_GAME) {
            if(!ElvaTorSDK.getInstance().isSupportPgs()) {
                reLogin(newToken, enterUserId, "", "", "");
            }else {
                ThirdGPG.getInstance().setThirdParam(newToken, Constants.FACEBOOK, getChannel());
                ThirdGPG.getInstance().login(ElvaTorSDK.PGS_SWITCH);
            }
            return;
        }

        // A new callback is registered on each call; results reach it only after onActivityResult
        // passes them to mCallbackManager.
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // newToken must be set before businessProcess, which reads it for every
                        // flow; the profile strings passed here are empty.
                        newToken = loginResult.getAccessToken().getToken();
                        businessProcess(loginResult.getAccessToken().getUserId(),"","","");

                        LoginManager.getInstance().logOut();
                    }

                    @Override
                    public void onCancel() {
                        Logger.d("onCancel");
                        List<IElvaTorListener> elvaTorListeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                        synchronized (elvaTorListeners){
                            for (int i = 0;i<elvaTorListeners.size();i++){
                                if(type==ElvaTorSDK.BIND_ACCOUNT) {
                                    elvaTorListeners.get(i).cancelBind();
                                }else if(type==ElvaTorSDK.LOGIN){
                                    elvaTorListeners.get(i).cancelLogin();
                                }else if(type==ElvaTorSDK.UNBIND_ACCOUNT){
                                    elvaTorListeners.get(i).cancelUnBind();
                                }else if(type==ElvaTorSDK.PGS_SWITCH){
                                    elvaTorListeners.get(i).cancelLogin();
                                }else if(type==ElvaTorSDK.VERIFY){
                                    elvaTorListeners.get(i).verifyCancel();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        // Errors are reported with code 104 and the SDK message, chosen by type
                        // the same way as in onCancel.
                        exception.printStackTrace();
                        Logger.d("onError, e=" + exception.getMessage());
                        List<IElvaTorListener> elvaTorListeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                        synchronized (elvaTorListeners){
                            for (int i = 0;i<elvaTorListeners.size();i++){
                                if(type==ElvaTorSDK.BIND_ACCOUNT) {
                                    elvaTorListeners.get(i).bindFailed(104,exception.getMessage());
                                }else if(type==ElvaTorSDK.LOGIN){
                                    elvaTorListeners.get(i).loginFailed(104,getChannel(),exception.getMessage());
                                }else if(type==ElvaTorSDK.UNBIND_ACCOUNT){
                                    elvaTorListeners.get(i).unBindFailed(104,exception.getMessage());
                                }else if(type==ElvaTorSDK.PGS_SWITCH){
                                    elvaTorListeners.get(i).loginFailed(104,getChannel(),exception.getMessage());
                                }else if(type==ElvaTorSDK.VERIFY){
                                    elvaTorListeners.get(i).verifyFailed(104,exception.getMessage());
                                }
                            }
                        }
                        LoginManager.getInstance().logOut();
                    }
                });
        // When there is a current token that has not expired, the method logs out and returns
        // without opening the sign-in screen.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null && !accessToken.isExpired()) {
            LoginManager.getInstance().logOut();
            return;
        }
        // Asks for the public_profile and email permissions; the result comes back through the
        // callback registered above.
        LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile", "email"));
    }

    // Forwards activity results, the sign-in's and the share dialog's, to the callback manager.
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null callback manager means init never got that far, so the result is dropped.
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void setAutoLogAppEventsEnabled(boolean autoLogAppEventsEnabled) {
        // The setting is changed only while the SDK is initialized; otherwise the call has no
        // effect.
        if (FacebookSdk.isInitialized()) {
            FacebookSdk.setAutoLogAppEventsEnabled(autoLogAppEventsEnabled);// 自动采集
        }
    }

    /**
     * Logs one fb_mobile_purchase event with the amount and a bundle describing a single in-app
     * product.
     */
    public void purchase(String purchaseCurrency,
                         String productId,
                         double purchaseAmount,
                         String productName,
                         String transactionDate) {
        try {
            // Nothing is logged while the SDK is not initialized, and the event logger is created
            // only after this check passes.
            if (!FacebookSdk.isInitialized()) {
                return;
            }
            AppEventsLogger purchaseLogger = AppEventsLogger.newLogger(mActivity);
            Bundle parameters = new Bundle();
            parameters.putString("fb_currency",
                    purchaseCurrency);
            parameters.putString("fb_content_type",
                    "product");
            parameters.putString("fb_content_id",
                    productId);
            parameters.putString("fb_num_items", "1");
            parameters.putString("fb_content_title",
                    productName);
            parameters.putString("fb_iap_product_type", "inapp");
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            // transactionDate must be a decimal count of milliseconds since the epoch, since it goes
            // through Long.parseLong into a Date and is formatted in the device's default time
            // zone; a non-numeric date throws, the catch below prints it, and no event is logged.
            String thatDay = formatter.format(new Date(Long.parseLong(transactionDate)));
            parameters.putString("fb_transaction_date", thatDay);
            purchaseLogger.logEvent("fb_mobile_purchase", purchaseAmount,
                    parameters);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a share dialog for a single link; results are only logged. The callback is registered
     * on mCallbackManager, so it fires only if init created that manager and the activity forwards
     * results to onActivityResult.
     */
    public void share(Activity mainActivity,String link){
        ShareDialog shareDialog = new ShareDialog(mainActivity);
        shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result shareResult) {
                Logger.d("Facebook share onSuccess");
            }

            @Override
            public void onCancel() {
                Logger.d("Facebook share onCancel");
            }

            @Override
            public void onError(FacebookException e) {
                Logger.d( "Facebook share onError");
            }
        });


        ShareLinkContent content = new ShareLinkContent.Builder().
                setContentUrl(Uri.parse(link)).
                build();
        // show(content) is called only when canShow(content) returns true; otherwise share returns without
        // doing anything.
        if (shareDialog.canShow(content)) {
            shareDialog.show(content);
        }
    }

    /**
     * Shares a local image file as a single photo through the same dialog and callback pattern as
     * share.
     */
    public void sharePhoto(Activity mainActivity,String sharePic){

        ShareDialog shareDialog = new ShareDialog(mainActivity);
        shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result shareResult) {
                Logger.d( "Facebook share onSuccess");
            }

            @Override
            public void onCancel() {
                Logger.d( "Facebook share onCancel");
            }

            @Override
            public void onError(FacebookException e) {
                Logger.d( "Facebook share onError");
            }
        });

        // decodeFile returns null for a missing or unreadable file, and that null is passed on to
        // the photo builder as is.
        Bitmap bitmap = BitmapFactory.decodeFile(sharePic);
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(bitmap)
                .build();
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();
        // As in share, show(content) runs only when canShow(content) returns true.
        if (shareDialog.canShow(content)) {
            shareDialog.show(content);
        }
    }
}
