/*
 * Connects a Unity game to the native account, payment, analytics and push services: Unity calls
 * the public methods here, and they hand the work to ElvaTorSDK, StarAccount, ElvaTorEvent and
 * the Third* wrappers. Results arrive later through the listener objects (listener, payListener,
 * the inline OnPayListener instances and the JFListener). Each listener builds a JSON envelope of
 * code, message and data and passes it to newCallUnity, which sends it to the game object named
 * through setUnityGameObjectName. The request methods and the callbacks share the loadingDialog: a
 * request shows it, and the matching callback closes it. requestDebug must run before requestInit,
 * because requestInit reads isDebug and supportPGS and registers listener. setUnityGameObjectName
 * must run before any callback fires, or every result is dropped.
 */
package com.star.union.elvator.unity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.star.union.network.ErrorCode;
import com.star.union.network.ElvaTorEndpointConfig;
import com.star.union.network.ElvaTorEvent;
import com.star.union.network.ElvaTorSDK;
import com.star.union.network.entity.response.AccountInfo;
import com.star.union.network.entity.response.GoodIds;
import com.star.union.network.entity.response.MDAResponse;
import com.star.union.network.entity.response.ResponseWrapper;
import com.star.union.network.listener.IElvaTorListener;
import com.star.union.network.plugin.StarAccount;
import com.star.union.network.plugin.interfaces.MDAListener;
import com.star.union.network.plugin.interfaces.OnPayListener;
import com.star.union.network.utils.DeviceUtils;
import com.star.union.network.utils.Logger;
import com.star.union.network.utils.RSAUtil;
import com.star.union.elvator.R;
import com.star.union.elvator.Utils.Share;
import com.star.union.network.utils.ElvaTorUtil;
import com.star.union.elvator.Utils.SystemShareUtils;
import com.star.union.elvator.account.NLoadingDialog;
import com.star.union.elvator.account.TermServiceDialog;
import com.star.union.elvator.event.FhLiveAnalytics;
import com.star.union.elvator.event.SingularUtil;
import com.star.union.elvator.third.JFListener;
import com.star.union.elvator.third.ThirdFB;
import com.star.union.elvator.third.ThirdGoogle;
import com.star.union.elvator.third.ThirdHW;
import com.star.union.elvator.third.ThirdIBT;
import com.star.union.elvator.third.ThirdJF;
import com.star.union.elvator.third.ThirdNewVK;
import com.star.union.elvator.third.ThirdStarPicSelection;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers the whole class; the only API-level check visible in it is the
 * SDK_INT test around requestPermissions.
 */
@SuppressLint("NewApi")
public abstract class StarUnityActivity extends UnityPlayerActivity {

    /**
     * Set only by requestDebug and read once in requestInit, so changing it after init has no
     * effect on the SDK.
     */
    private boolean isDebug = false;
    /**
     * Target of every UnitySendMessage; while it is null or empty, callUnityFunc discards all
     * results.
     */
    private String gameObjectName;
    /**
     * Assigned to this in onCreate and returned by getHostActivity; it stays null for any call
     * made before onCreate.
     */
    private Activity hostActivity;
    /**
     * Holds the launch or latest intent's data URI as a string; it stays null when the activity
     * was opened without data, and getOpenByUrl returns it as is.
     */
    private String deepLink;
    /**
     * Chosen in requestInit; when true, requestLogin and requestLoginNewAccount route through
     * StarAccount.loginV2 with numeric modes instead of login/loginNewAccount.
     */
    private boolean supportPGS = false;
    /**
     * Remembers only the most recent request code, so a permission result carrying an earlier code
     * is ignored by onRequestPermissionsResult.
     */
    private int requestPermissionCode;

    /**
     * Unity passes the name of the GameObject that implements StarNativeBack; call it before any
     * SDK request so its callbacks have somewhere to go.
     */
    public void setUnityGameObjectName(String objectName) {
        gameObjectName = objectName;
        Logger.d("gameObjectName=" + gameObjectName);
    }

    /**
     * Delivers msg to method fname on the registered game object; with no name registered, the
     * message is logged and lost, with no retry.
     */
    public void callUnityFunc(String fname, String msg) {
        Logger.d("通知unity,funcName:"+fname +",paramStr:"+msg);
        if (TextUtils.isEmpty(gameObjectName)) {
            Logger.d("gameObject is null,no listener is Ready!!!");
            return;
        }
        UnityPlayer.UnitySendMessage(gameObjectName, fname, msg);
    }

    /**
     * Wraps one key/value pair in a single-entry map, e.g. ("level_up","level","5") tracks event
     * level_up with {level:"5"}; the value stays a string.
     */
    public void trackEvent(String name, String key, String value) {
        Map<String, Object> params = new HashMap<>();
        params.put(key, value);
        ElvaTorEvent.getInstance().trackEvent(this, name, params);
    }

    /**
     * Same single-pair wrapping as trackEvent, sent through ElvaTorEvent's Firebase path.
     */
    public void trackEventFirebase(String name, String key, String value) {
        Map<String, Object> params = new HashMap<>();
        params.put(key, value);
        ElvaTorEvent.getInstance().trackEventFirebase(this, name, params);
    }

    /**
     * Same single-pair wrapping, sent through ElvaTorEvent's Singular path.
     */
    public void trackEventSingular(String name, String key, String value) {
        Map<String, Object> params = new HashMap<>();
        params.put(key, value);
        ElvaTorEvent.getInstance().trackEventSingular(this, name, params);
    }

    public String getDeviceID() {
        return DeviceUtils.getDeviceId(this);
    }

    /**
     * Takes all parameters as a JSON object string; a parse failure makes getValues return null
     * and no event is sent at all.
     */
    public void trackEvent(String name, String params) {
        Map<String, Object> paramsMap = getValues(params);
        if (paramsMap == null) {
            return;
        }
        ElvaTorEvent.getInstance().trackEvent(this, name, paramsMap);
    }

    public void trackEventFirebase(String name, String params) {
        Map<String, Object> paramsMap = getValues(params);
        if (paramsMap == null) {
            return;
        }
        ElvaTorEvent.getInstance().trackEventFirebase(this, name, paramsMap);
    }

    public void trackEventSingular(String name, String params) {
        Map<String, Object> paramsMap = getValues(params);
        if (paramsMap == null) {
            return;
        }
        ElvaTorEvent.getInstance().trackEventSingular(this, name, paramsMap);
    }

    /**
     * The JSON string is passed through unparsed; any parsing is left to
     * ElvaTorEvent.firebaseEvent.
     */
    public void requestFireBaseEvent(String eventName, String paramsJson) {
        ElvaTorEvent.getInstance().firebaseEvent(eventName, paramsJson);
    }

    public void requestFireBaseEvent(String eventName, String key, String value) {
        ElvaTorEvent.getInstance().firebaseEvent(eventName, key, value);
    }

    public String getAppsFlyerId() {
        return ElvaTorEvent.getInstance().getAppsFlyerId(this);
    }

    /**
     * Text sharing is handled entirely by Share.shareText; shareType and platform are passed
     * through unchanged.
     */
    public void share(int shareType, String text, String platform) {
        Share.shareText(this, shareType, text, platform);
    }

    /**
     * The uri string goes straight to the system share sheet helper.
     */
    public void sharePic(String uri) {
        SystemShareUtils.startSystemShare(this, uri);
    }

    public void share(String platform, int shareType, String text, String shareInfo) {
    }

    public void uploadShareParams(String platform, String params) {
    }

    /**
     * Copies every top-level key of the JSON object into a map and keeps the org.json value types.
     * For example, {"level":3,"mode":"pvp","tags":[1]} gives level→Integer 3, mode→"pvp",
     * tags→JSONArray. Any exception, such as malformed JSON, is printed and turns into null, so
     * callers skip the event rather than send a partial one.
     */
    private Map<String, Object> getValues(String params) {
        try {
            Map<String, Object> paramsMap = new HashMap<>();
            JSONObject jsonObject = new JSONObject(params);
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                paramsMap.put(key, jsonObject.get(key));
            }
            return paramsMap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void jumpGooglePlayStore(String packageName) {
        Intent localIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+packageName));
        startActivity(localIntent);
    }

    //sdk函数
    public void showProgress(CharSequence runningTitle, boolean cancelable) {
        // Dialog work is posted to the UI thread because Unity calls arrive on its own thread; the
        // whole post sits in a try so a failure never reaches the game.
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog is created once and then reused, and runningTitle is applied only
                    // on reuse, so the first call's title is not set here.
                    if (loadingDialog == null) {
                        loadingDialog = new NLoadingDialog(StarUnityActivity.this);
                    } else {
                        loadingDialog.setTitle(runningTitle);
                    }
                    // Listeners are cleared on every show, so handlers left by an earlier owner
                    // (see setLoadingDialog) never fire for this request.
                    loadingDialog.setOnCancelListener(null);
                    loadingDialog.setOnDismissListener(null);
                    loadingDialog.setOnKeyListener(null);
                    // When cancelable is true, back and outside taps both dismiss it; no callback
                    // is sent to Unity in that case.
                    loadingDialog.setCancelable(cancelable);
                    loadingDialog.setCanceledOnTouchOutside(cancelable);
                    // Skipped while finishing to avoid showing a window on a dying activity, and
                    // skipped while visible so repeated requests reuse a single dialog.
                    if (!isFinishing() && !loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }


    }

    public void closeProgress() {
        // Does nothing if showProgress never ran; the dismiss is posted to the UI thread, so it
        // runs after any show that was posted earlier from the same thread.
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Logs and toasts the text; Toast.makeText needs a thread with a Looper, so call this from the
     * UI thread.
     */
    public void showMsg(String msg) {
        Logger.d(msg);
        Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public void showPermissonDialog() {
        // The positive button opens this app's system settings page through a package: URI built
        // from getPackageName, where the user can grant the missing permission by hand.
        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.star_lackOfAuthority))
                .setMessage(getString(R.string.star_readPhoneMemoryPermission))
                .setPositiveButton(getString(R.string.star_goToSettings), (dialog, which) -> {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.parse("package:" + getPackageName());
                            intent.setData(uri);
                            startActivity(intent);
                        }
                )
                .setNegativeButton(getString(R.string.star_cancel), null)
                .setCancelable(true)
                .create();
        // Back can dismiss the dialog (setCancelable(true)), but outside taps cannot.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * 返回在 onCreate 中保存的 Activity
     */
    static Activity getHostActivity(StarUnityActivity activity) {
        // Static accessor used by the anonymous listeners to get the Activity for event tracking
        // and preferences; it returns null before onCreate.
        return activity.hostActivity;
    }

    /**
     * Shared by showProgress, closeProgress, payListener, the ThirdHW listener and
     * setLoadingDialog; it is null until the first showProgress or setLoadingDialog.
     */
    private NLoadingDialog loadingDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call comes first, then the result goes to StarAccount so the third-party login
        // and bind flows it started can finish; any exception is swallowed to keep the Unity
        // activity alive.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            StarAccount.getInstance().onActivityResult(requestCode, resultCode, data);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Window in milliseconds: two calls less than 8000 ms apart count as a fast click.
     */
    private static final int FAST_CLICK_DELAY_TIME = 8000;  // 快速点击间隔
    /**
     * Static, so the timestamp is shared by all instances; it starts at 0, so the first call
     * always reports false.
     */
    private static long lastClickTime;

    /**
     * Returns true when called within 8 s of the previous call, and updates the timestamp on every
     * call, rejected or not. For example, calls at t=0, 5000 and 14000 ms return false, true,
     * false (14000−5000=9000 ≥ 8000).
     */
    public static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        boolean fastClick;
        if (currentTime - lastClickTime < FAST_CLICK_DELAY_TIME) {
            fastClick = true;
        } else {
            fastClick = false;
        }
        lastClickTime = currentTime;
        return fastClick;
    }

    static void setLoadingDialog(StarUnityActivity activity, NLoadingDialog loadingDialog) {
        // Lets other code replace the dialog that showProgress and closeProgress operate on;
        // showProgress then only retitles and reconfigures it.
        activity.loadingDialog = loadingDialog;
    }

    static NLoadingDialog getLoadingDialog(StarUnityActivity activity) {
        return activity.loadingDialog;
    }


    /**
     * Created lazily in openMDA on the first popup response and reused afterwards, so its state
     * carries across calls.
     */
    private TermServiceDialog termServiceDialog;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Set before any SDK code runs, so getHostActivity is valid in every callback that
        // follows.
        hostActivity = this;
        // Captures the launch URI as the deep link; without data, deepLink stays null and the log
        // prints "null".
        if (getIntent() != null) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                deepLink = uri.toString();
            }
            Logger.d("获取到深度链接：" + deepLink);
        }

        // ThirdNewVK receives the launch intent on every create, whether or not it carries data.
        ThirdNewVK.getInstance().onCreate(getIntent());

        //初始化局峰sdk
        if (ElvaTorUtil.isPresent("com.star.union.elvator.third.ThirdJF")) {
            // Runs only when ElvaTorUtil.isPresent finds the ThirdJF class, so builds without it
            // skip this step.
            ThirdJF.getInstance().onCreate(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first so that onResume, which runs after this, reads the new
        // intent's push extras and not the old ones.
        setIntent(intent);
        ThirdNewVK.getInstance().onNewIntent(intent);
        // The deep link is replaced, and SingularUtil handles it, only when the new intent carries
        // data; otherwise the previous deepLink is kept.
        if (intent != null && intent.getData() != null) {
            deepLink = intent.getData().toString();
            SingularUtil.getInstance().handleDeepLink(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks for a push payload in the current intent's extras and forwards it to Unity. The
        // id comes from "google.message_id", or from "message_id" when that is empty; without
        // either, nothing is sent.
        try {
            if (getIntent() != null) {
                Intent intent = getIntent();
                if (intent.getExtras() != null) {
                    Logger.d("推送消息内容：" + intent.getExtras());
                    String messageId = intent.getExtras().getString("google.message_id");
                    if (TextUtils.isEmpty(messageId)) {
                        messageId = intent.getExtras().getString("message_id");
                    }
                    if (!TextUtils.isEmpty(messageId)) {
                        // Sent once: a later resume of the same intent finds no id.
                        intent.removeExtra("google.message_id");
                        intent.removeExtra("message_id");
                        String title = intent.getExtras().getString("title");
                        // Only titles starting with "s01_" are forwarded, with the body string as
                        // data under gamecenter_firebase_notificaiton. A message with no title
                        // throws here, and the catch below swallows it, so nothing is forwarded.
                        if (title.startsWith("s01_")) {
                            JSONObject object = new JSONObject();
                            object.put("code", ErrorCode.Server.SUCCESS.code);
                            object.put("data", intent.getExtras().getString("body"));
                            object.put("message", "ok");
                            newCallUnity(object, "gamecenter_firebase_notificaiton");
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        return super.dispatchTouchEvent(ev);
    }


    public void setPackageName(String gpName) {
    }

    /**
     * 退出游戏
     */
    public void exitGame() {
        // System.exit(0) ends the process right after finish, so the remaining lifecycle callbacks
        // such as onDestroy may never run.
        finish();
        System.exit(0);
    }

    /**
     * 复制文本到系统剪切板
     *
     * @param text
     * @return
     */
    public boolean copy(String text) {
        // 得到剪贴板管理器
        ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        // Writes a plain-text clip with a null label; the method returns true without checking the
        // outcome.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        return true;
    }


    public void setProtocolState(boolean analyticsStorage, boolean adStorage, boolean adUserData, boolean adPersonalization) {
        // Passes the four consent flags to ElvaTorEvent unchanged, in the same order.
        ElvaTorEvent.getInstance().setProtocolState(analyticsStorage, adStorage, adUserData, adPersonalization);
    }

    /**
     * Synchronized on the activity, so calls through requestIsBind run one at a time; the
     * requestIsBindFaceBook-style methods below query StarAccount without this lock.
     */
    private synchronized boolean isBind(String deviceChannel) {
        return StarAccount.getInstance().isBindChannel(deviceChannel);
    }

    /**
     * Logs the channel and the answer; the check itself is a synchronous StarAccount lookup.
     */
    public boolean requestIsBind(String deviceChannel) {
        Logger.d("调用了检测第三方绑定状态：" + deviceChannel);
        boolean bind = isBind(deviceChannel);
        Logger.d("检测结果：" + bind);
        return bind;
    }

    public boolean requestIsBindFaceBook() {
        // Each of these fixed-channel checks uses a literal channel string: "facebook", "gpg",
        // "google" and "vk".
        return StarAccount.getInstance().isBindChannel("facebook");
    }

    public boolean requestIsBindGPG() {
        return StarAccount.getInstance().isBindChannel("gpg");
    }

    public boolean requestIsBindGoogle() {
        return StarAccount.getInstance().isBindChannel("google");
    }

    public boolean requestIsBindVK() {
        return StarAccount.getInstance().isBindChannel("vk");
    }

    public void selectCustomImage(String type, int x, int y) {
        // An empty type returns before anything else runs; a non-numeric one makes
        // Integer.parseInt throw NumberFormatException back to the Unity caller.
        if (TextUtils.isEmpty(type)) {
            Logger.d("调用的渠道类型不能为空");
            return;
        }
        // The picker's callback code and image go to Unity under event customHead, with message
        // fixed to "ok"; a JSON failure is logged, not thrown.
        ThirdStarPicSelection.getInstance().selectAvatarPic(this, Integer.parseInt(type), x, y, (code, message, head) -> {
            try {
                JSONObject object = new JSONObject();
                object.put("code", code);
                object.put("data", head);
                object.put("message", "ok");
                newCallUnity(object, "customHead");
            } catch (Throwable e) {
                Logger.e("sample head data exception:" + e.getMessage());
            }
        });

    }

    /**
     * 玩家唯一id
     *
     * @return
     */
    public String getUserId_2() {
        // Returns "" while no account is logged in; otherwise it returns the account id turned
        // into a string by concatenation.
        if (ElvaTorSDK.getInstance().getAccountInfo() == null) return "";
        return ElvaTorSDK.getInstance().getAccountInfo().getAccount_id() + "";
    }

    public void loginJF() {
        // JF login results come back through the JFListener installed by initJFSDK, not through
        // listener.
        ThirdJF.getInstance().loginJF();
    }

    public void tryPay(String amount, String body, String cpOrderId, String extInfo, String notifyUrl, String sign, String productDesc, String productName, String gameRole, String gameArea, String remark, String extra) {
        // All twelve arguments go unchanged to ThirdJF.tryPay; results arrive as jf_pay_success or
        // jf_pay_failed from initJFSDK's listener.
        ThirdJF.getInstance().tryPay(amount, body, cpOrderId, extInfo, notifyUrl, sign, productDesc, productName, gameRole, gameArea, remark, extra);
    }

    public void updateRoleInfo(String roleName, String roleID, int roleLevel, String serviceName, String serviceID, String balance, String vipLevel, String gender, String profession, long professionID, int age, String unionName) {
        // Role data goes straight to ThirdJF, in the same argument order.
        ThirdJF.getInstance().updateRoleInfo(roleName, roleID, roleLevel, serviceName, serviceID, balance, vipLevel, gender, profession, professionID, age, unionName);
    }

    public void updateUserInfo(String languageCode, String sdkAccountId, String cpAccountId, String playerId, String serviceId, String nickName, String headBase64, String deviceId) {
        // The log includes every argument, including the full headBase64 image string.
        Logger.d("调用了updateUserInfo:languageCode=" + languageCode + "\n sdkAccountId=" + sdkAccountId + "\ncpAccountId=" + cpAccountId
                + "\nplayerId=" + playerId + "\nserviceId=" + serviceId + "\nnickName=" + nickName + "\nheadBase64=" + headBase64);
        // Store billing starts only when both serviceId and playerId are set. Each billing client
        // is checked by class name, so a build without Google Billing only logs an error.
        if (!TextUtils.isEmpty(serviceId) && !TextUtils.isEmpty(playerId)) {
            if (ElvaTorUtil.isPresent("com.android.billingclient.api.BillingClient")) {
                // payListener is registered before orderBusniss, so any order results from that
                // call reach Unity through onStarPay* events.
                ThirdGoogle.getInstance().setPayListener(payListener);
                ThirdGoogle.getInstance().orderBusniss();
            } else {
                Logger.e("没有找到Google支付必要的依赖项！！");
            }
            if (ElvaTorUtil.isPresent("com.appcoins.sdk.billing.AppcoinsBillingClient")) {
                ThirdIBT.getInstance().onResume();
            }
        }
        // The ids are stored even when empty, so a call with empty serviceId and playerId clears
        // them without starting any billing step.
        ElvaTorSDK.getInstance().setServer_id(serviceId);
        ElvaTorSDK.getInstance().setRole_id(playerId);
        ElvaTorSDK.getInstance().setCp_account_id(cpAccountId);
        ElvaTorSDK.getInstance().setDevice_id(deviceId);
        // The SDK account id is also passed to FhLiveAnalytics, separately from the cp account id
        // stored above.
        FhLiveAnalytics.setFhUserId(this, sdkAccountId);
    }

    /**
     * 在浏览器自定义标签页中打开社群链接
     *
     * @param x 自定义横向坐标
     * @param y 自定义纵向坐标
     */
    public void showCommunity(int x, int y, int viewWidth, int viewHeight, String url) {
        //判断是否有必要的依赖项
        if (ElvaTorUtil.isPresent("androidx.browser.customtabs.CustomTabsIntent")) {
            // url is used as the full URL opened in a Custom Tab; if the CustomTabsIntent
            // class is missing, the method only logs.
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(this, Uri.parse(url));
        } else {
            Logger.d("没有发现必要依赖项");
        }
    }


    public String getSDKVersion() {
        // Fixed version string returned to Unity; change it here when the native layer changes.
        return "1.9.0";
    }

    public void verifyAccount(String deviceChannel) {
        // The progress dialog shown here is closed by the verifySuccess, verifyFailed or
        // verifyCancel callback of listener.
        showProgress("", true);
        StarAccount.getInstance().verify(deviceChannel);
    }

    public void deleteAccount() {
        // Closed by listener.deleteResult, which also reports the result code to Unity under
        // deleteAccountResult.
        showProgress("", true);
        ElvaTorSDK.getInstance().deleteAccount();
    }

    public void requestBind(String channel) {
        Logger.d("将要绑定的第三方渠道为：" + channel);
        // The empty-channel check comes before showProgress, so no dialog is left open without a
        // pending callback; bindSuccess, bindFailed and cancelBind close it.
        if (TextUtils.isEmpty(channel)) {
            return;
        }
        showProgress("", true);
        StarAccount.getInstance().bind(channel);
    }

    public void requestUnBind(String channel) {
        Logger.d("将要解除绑定的第三方渠道为：" + channel);
        // Same order as requestBind; the dialog is closed by unBindSuccess, unBindFailed or
        // cancelUnBind.
        if (TextUtils.isEmpty(channel)) {
            return;
        }
        showProgress("", true);
        StarAccount.getInstance().unBind(channel);
    }

    /**
     * 查询绑定信息，accountId 为空时使用当前登录账号
     */
    public void requestBindInfo(String accountId) {
        // A given accountId is parsed as a long; a non-numeric id is caught and logged with no
        // callback. With an empty id, the current account is used, and if nobody is logged in,
        // nothing happens. Results arrive through listener.loadBindInfo.
        try {
            if (!TextUtils.isEmpty(accountId)) {
                long parsedAccountId = Long.parseLong(accountId);
                ElvaTorSDK.getInstance().loadBindInfo(parsedAccountId);
                return;
            }
            if (ElvaTorSDK.getInstance().getAccountInfo() != null) {
                ElvaTorSDK.getInstance().loadBindInfo(ElvaTorSDK.getInstance().getAccountInfo().getAccount_id());
            }
        } catch (Throwable e) {
            Logger.d("数据转换时出现了异常");
            e.printStackTrace();
        }
    }


    public void openMDA(String userProtocolUrl, String privacyProtocolUrl, boolean isShowNotice) {
        // The protocol URLs, popup flag and start time are stored before the cached decision is
        // checked, so they are set even on paths that never open the dialog.
        ElvaTorSDK.getInstance().setStartTime(System.currentTimeMillis());
        ElvaTorSDK.getInstance().setUserProtocol(userProtocolUrl);
        ElvaTorSDK.getInstance().setNeedSecondaryPopup(isShowNotice);
        ElvaTorSDK.getInstance().setPrivateProtocol(privacyProtocolUrl);

        // "enable_mda" caches the decision. While it is empty, the server is asked; once it holds
        // a value, the cached answer is reported without a network call.
        String dmaResult = ElvaTorUtil.getDataFromSharedPreferences(this, "enable_mda");
        if (TextUtils.isEmpty(dmaResult)) {
            ElvaTorSDK.getInstance().getMDAInfo(responseWrapper -> {
                if (responseWrapper.getCode() == ErrorCode.Server.SUCCESS.code) {
                    MDAResponse mdaResponse = (MDAResponse) responseWrapper.getObject();
                    // A popup response shows TermServiceDialog with the response; in that case no
                    // listener is notified here.
                    if (mdaResponse.isPopup()) {
                        if (termServiceDialog == null) {
                            termServiceDialog = new TermServiceDialog(this);
                        }
                        termServiceDialog.setMDAResponse(mdaResponse);
                        if (!termServiceDialog.isShowing()) {
                            termServiceDialog.show();
                        }
                    } else {
                        // The server does not require a popup, so "true" is cached and every
                        // listener gets mdaResponse(1, 0); later calls then take the cached
                        // branch.
                        ElvaTorUtil.saveDataToSharedPreferences(this, "enable_mda", "true");
                        for (int i = 0; i < ElvaTorSDK.getInstance().getElvaTorListeners().size(); i++) {
                            ElvaTorSDK.getInstance().getElvaTorListeners().get(i).mdaResponse(1, 0);
                        }
                    }
                } else {
                    // On a server error, nothing is cached and listeners get mdaResponse(3, 0), so
                    // the next call asks the server again.
                    for (int i = 0; i < ElvaTorSDK.getInstance().getElvaTorListeners().size(); i++) {
                        ElvaTorSDK.getInstance().getElvaTorListeners().get(i).mdaResponse(3, 0);
                    }
                }

            });

        } else {
            // Cached values map to codes as follows: "true"→1, "false"→2, anything else→3, always
            // with step 0, sent to every registered listener.
            for (int i = 0; i < ElvaTorSDK.getInstance().getElvaTorListeners().size(); i++) {
                if ("true".equals(dmaResult)) {
                    ElvaTorSDK.getInstance().getElvaTorListeners().get(i).mdaResponse(1, 0);
                } else if ("false".equals(dmaResult)) {
                    ElvaTorSDK.getInstance().getElvaTorListeners().get(i).mdaResponse(2, 0);
                } else {
                    ElvaTorSDK.getInstance().getElvaTorListeners().get(i).mdaResponse(3, 0);
                }
            }
        }
    }

    public void needShowLoginLoading(boolean needShow) {
        // Affects only requestLogin with a non-empty channel; the login dialog path and
        // requestLoginNewAccount do not read this flag.
        needShowLoginLoading = needShow;
    }

    public void requestNeedShowDMA() {
        // Reports true only when nothing is cached yet and the server asks for a popup; a cached
        // decision, a server error or a no-popup reply all report false. Nothing is written to the
        // cache here.
        String dmaResult = ElvaTorUtil.getDataFromSharedPreferences(this,"enable_mda");
        if (TextUtils.isEmpty(dmaResult)) {
            ElvaTorSDK.getInstance().getMDAInfo(new MDAListener() {
                @Override
                public void mdaResult(ResponseWrapper result) {
                    if (result.getCode() == ErrorCode.Server.SUCCESS.code) {
                        if (((MDAResponse)result.getObject()).isPopup()) {
                            //需要弹dma
                            for (int i = 0; i < ElvaTorSDK.getInstance().getElvaTorListeners().size(); i++) {
                                ElvaTorSDK.getInstance().getElvaTorListeners().get(i).needShowDma(true);
                            }
                        } else {
                            //不需要弹dma
                            for (int i = 0; i < ElvaTorSDK.getInstance().getElvaTorListeners().size(); i++) {
                                ElvaTorSDK.getInstance().getElvaTorListeners().get(i).needShowDma(false);
                            }
                        }
                    } else {
                        //不需要弹dma
                        for (int i = 0; i < ElvaTorSDK.getInstance().getElvaTorListeners().size(); i++) {
                            ElvaTorSDK.getInstance().getElvaTorListeners().get(i).needShowDma(false);
                        }
                    }
                }
            });
        } else {
            //不需要弹dma
            for (int i = 0; i < ElvaTorSDK.getInstance().getElvaTorListeners().size(); i++) {
                ElvaTorSDK.getInstance().getElvaTorListeners().get(i).needShowDma(false);
            }
        }
    }

    /**
     * 设置服务器地址
     * @param operationJson  地址配置 JSON 字符串
     * @param useCaRsaKey  RSA 密钥开关参数。
     */
    public void requestEndpointConfig(String operationJson, String serverJson, String configJson, boolean useCaRsaKey) {
        try {
            // The RSA key switch runs before parsing, so it stays set even when the parse fails or
            // finds no overrides.
            if (useCaRsaKey) RSAUtil.INSTANCE.setCARsaKey();

            // Three JSON strings merge into one config. Only a config with at least one override
            // replaces the endpoints, and a JSONException silently keeps the built-in defaults.
            ElvaTorEndpointConfig config = ElvaTorEndpointConfig.fromThreeJsonParams(operationJson, serverJson, configJson);
            if (config != null && config.hasAnyOverride()) {
                ElvaTorSDK.getInstance().setEndpointConfig(config, useCaRsaKey);
            } else {
                Logger.w("requestEndpointConfig: 解析结果为空，继续使用内置默认域名。");
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * 设置AB 环境
     */
    public void requestABServer(String params) {
        // A non-empty label is passed to setTServer; an empty one only logs a warning and keeps
        // the current environment.
        if (!TextUtils.isEmpty(params)) {
            ElvaTorSDK.getInstance().setTServer(params);
        } else {
            Logger.w("requestABServer: 环境标签为空，已继续使用默认环境配置。");
        }
    }

    public void requestDebug(String isDebug) {
        // Only "1" turns debug on; any other non-empty value turns it off, and an empty value
        // leaves it unchanged. Call this before requestInit.
        if (!TextUtils.isEmpty(isDebug))
            this.isDebug = isDebug.equals("1");
    }

    /**
     * 获取手机语系
     */
    public String requestDeviceLanguage() {
        return DeviceUtils.getDeviceLanguage(this);
    }

    /**
     * ip地址国家编码
     */
    public void requestCountryCode(String iso2) {
        // The ISO code is stored in the SDK as given, without validation.
        ElvaTorSDK.getInstance().setIp_address_operation(iso2);
    }



    /**
     * SDK初始化，异步，初始化结果通过 listener 的 onInit 回调
     *
     * @param gameId   gameId
     * @param gameKey  gameKey
     * @param supportPGS 是否支持PGS
     */
    public void requestInit(String gameId, String gameKey, boolean supportPGS) {
        // supportPGS is stored even when the ids are missing, so login routing changes without the
        // SDK being initialised.
        this.supportPGS = supportPGS;
        // JF listener setup runs whenever the JFSDK class is present, independent of the ids
        // below.
        if (ElvaTorUtil.isPresent("com.juefeng.sdk.juefengsdk.JFSDK")) {
            initJFSDK();
        }
        // Init runs only with both ids, and listener must be registered before init so that onInit
        // reaches Unity. Both strings go through Integer.parseInt, so "1001" and "123456" work but
        // "abc" throws NumberFormatException to the caller.
        if (!TextUtils.isEmpty(gameId) && !TextUtils.isEmpty(gameKey)) {
            ElvaTorSDK.getInstance().setSupportPgs(supportPGS);
            ElvaTorSDK.getInstance().setListener(listener);
            ElvaTorSDK.getInstance().setDebug(isDebug);
            ElvaTorSDK.getInstance().init(this, Integer.parseInt(gameId), Integer.parseInt(gameKey));
        }
    }

    /**
     * 获取手机的机型
     */
    public String requestDeviceModel() {
        return DeviceUtils.getDeviceModel();
    }

    /**
     * 获取手机的厂商
     */
    public String requestDeviceManuf() {
        return DeviceUtils.getDeviceManuf();
    }

    /**
     * Defaults to true, so explicit-channel logins show the progress dialog unless Unity turns it
     * off with needShowLoginLoading.
     */
    private boolean needShowLoginLoading = true;

    /**
     * 登录；channel 为空时弹出登录选择框，"2" 走JF登录
     */
    public void requestLogin(String channel) {
        Logger.d("开始调用登录，渠道为：" + channel);
        // Channel "2" goes to JF login and skips the star_login_start event and the progress
        // dialog.
        if ("2".equals(channel)) {
            loginJF();//局峰sdk走这一套逻辑
            return;
        }
        // The start event records device id, ad id and requested channel, even for an empty
        // channel.
        Map<String, Object> eventParams = new HashMap<>();
        eventParams.put("device_id", DeviceUtils.getDeviceId(hostActivity));
        eventParams.put("ad_id", ElvaTorSDK.getInstance().getSdkParams().getAdID());
        eventParams.put("channel", channel);
        ElvaTorEvent.getInstance().trackEvent(hostActivity, "star_login_start", eventParams);
        if (TextUtils.isEmpty(channel)) {
            // An empty channel opens the login chooser, and no progress dialog is shown on this
            // path.
            StarAccount.getInstance().startLoginDialog(this);
        } else {
            if (needShowLoginLoading) {
                showProgress("", true);
            }
            if (!supportPGS) {
                StarAccount.getInstance().login(channel);
            } else {
                // In PGS mode, "tourist" becomes loginV2("gpg", 7) and every other channel becomes
                // loginV2(channel, 8); without PGS, login(channel) is used.
                if ("tourist".equals(channel)) {
                    StarAccount.getInstance().loginV2("gpg", 7);
                } else {
                    StarAccount.getInstance().loginV2(channel, 8);//pgs渠道
                }
            }
        }
    }

    public void requestLoginNewAccount() {
        // The dialog is shown first; in PGS mode the new account uses loginV2("gpg", 9), and
        // otherwise loginNewAccount.
        showProgress("", true);
        if (supportPGS) {
            StarAccount.getInstance().loginV2("gpg", 9);
        } else {
            StarAccount.getInstance().loginNewAccount();
        }
    }

    public void requestPermisson(String permission, int code) {
        // The code is saved before the version check. Below API 23 the method returns without
        // requesting anything, so no result callback follows.
        this.requestPermissionCode = code;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        requestPermissions(new String[]{permission}, code);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any request code other than the last one passed to requestPermisson are
        // ignored, after the super call has run.
        if (requestCode != this.requestPermissionCode) return;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        // Only the first permission of the result is examined. A grant builds status 3 with
        // message "agree", and the object is logged and sent to Unity as requestPermissonResult.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            try {
                JSONObject object = new JSONObject();
                object.put("code", ErrorCode.Server.SUCCESS.code);
                object.put("message", "agree");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("status", 3);
                jsonObject.put("permisson", permissions[0]);
                object.put("data", jsonObject);
                Logger.d(object.toString());
                newCallUnity(object, "requestPermissonResult");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // 用户选择不再提醒时，不再需要向用户解释授权原因
            boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
            // After a denial, a false rationale flag is treated as "don't ask again" (status 1); a
            // true flag means a plain denial (status 2).
            if (!shouldShowRationale) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("code", ErrorCode.Server.SUCCESS.code);
                    object.put("message", "Deny and don't ask again");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("status", 1);
                    jsonObject.put("permisson", permissions[0]);
                    object.put("data", jsonObject);
                    Logger.d(object.toString());
                    newCallUnity(object, "requestPermissonResult");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    JSONObject object = new JSONObject();
                    object.put("code", ErrorCode.Server.SUCCESS.code);
                    object.put("message", "Deny");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("status", 2);
                    jsonObject.put("permisson", permissions[0]);
                    object.put("data", jsonObject);
                    Logger.d(object.toString());
                    newCallUnity(object, "requestPermissonResult");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 支付
     */
    public void requestPay(String amount, String uuid, String name, String id) {
        showProgress("", true);
        // Always uses the "google" store path with the shared payListener, which closes this
        // dialog from its callbacks.
        StarAccount.getInstance().pay("google", amount, uuid, name, id, payListener);
    }

    /**
     * 支付
     */
    public void coinsPay(String amount, String uuid, String name, String cpOrderId) {
        showProgress("", true);
        // ThirdIBT checkout runs with an inline listener. cpOrderId is captured by the callbacks
        // for tracking, and the empty fifth argument is passed as is.
        ThirdIBT.getInstance().startPay(this, amount, uuid, name, "", cpOrderId, new OnPayListener() {
            @Override
            public void payComplete(String orderId) {
                // On completion, onStarPayFinish is sent and star_pay_finish is tracked with
                // account id (when logged in), time and cp_order_id.
                closeProgress();
                try {
                    JSONObject object = new JSONObject();
                    object.put("code", ErrorCode.Server.SUCCESS.code);
                    object.put("message", "ok");
                    object.put("data", orderId);
                    newCallUnity(object, "onStarPayFinish");
                    Map<String, Object> eventParams = new HashMap<>();
                    if (ElvaTorSDK.getInstance().getAccountInfo() != null) {
                        eventParams.put("account_id", ElvaTorSDK.getInstance().getAccountInfo().getAccount_id());
                    }
                    eventParams.put("time", System.currentTimeMillis());
                    eventParams.put("cp_order_id", cpOrderId);
                    ElvaTorEvent.getInstance().trackEvent(getHostActivity(StarUnityActivity.this), "star_pay_finish", eventParams);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void payFailed(int code, String message) {
                // The failure code and message go to Unity (message doubles as data), and the
                // event adds desc, code and device_id.
                closeProgress();
                try {
                    JSONObject object = new JSONObject();
                    object.put("code", code);
                    object.put("message", message);
                    object.put("data", message);
                    newCallUnity(object, "onStarPayFailed");
                    Map<String, Object> eventParams = new HashMap<>();
                    if (ElvaTorSDK.getInstance().getAccountInfo() != null) {
                        eventParams.put("account_id", ElvaTorSDK.getInstance().getAccountInfo().getAccount_id());
                    }
                    eventParams.put("time", System.currentTimeMillis());
                    eventParams.put("cp_order_id", cpOrderId);
                    eventParams.put("desc", message);
                    eventParams.put("code", code);
                    eventParams.put("device_id", DeviceUtils.getDeviceId(StarUnityActivity.this));
                    ElvaTorEvent.getInstance().trackEvent(getHostActivity(StarUnityActivity.this), "star_pay_failed", eventParams);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void paySuccess(String orderId) {
                // Success reports the order id under onStarPaySuccess and tracks star_pay_success.
                closeProgress();
                try {
                    JSONObject object = new JSONObject();
                    object.put("code", ErrorCode.Server.SUCCESS.code);
                    object.put("message", "ok");
                    object.put("data", orderId);
                    newCallUnity(object, "onStarPaySuccess");
                    Map<String, Object> eventParams = new HashMap<>();
                    if (ElvaTorSDK.getInstance().getAccountInfo() != null) {
                        eventParams.put("account_id", ElvaTorSDK.getInstance().getAccountInfo().getAccount_id());
                    }
                    eventParams.put("time", System.currentTimeMillis());
                    eventParams.put("cp_order_id", cpOrderId);
                    ElvaTorEvent.getInstance().trackEvent(getHostActivity(StarUnityActivity.this), "star_pay_success", eventParams);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void payCancel() {
                // Cancel only closes the dialog; no Unity event or tracking is sent on this path.
                closeProgress();
            }

            @Override
            public void checkOrderResult(String result) {
                try {
                    // The result must be a JSON object string; it is forwarded whole under
                    // onStarCheckOrderResult, and invalid JSON is swallowed.
                    newCallUnity(new JSONObject(result), "onStarCheckOrderResult");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void requestSkuDetails(String skuIds) {
        // The empty check only logs, and no Unity callback is sent.
        if(TextUtils.isEmpty(skuIds)) {
            Logger.d("普通商品id列表为空");
            return;
        }
        try {
            // The string must parse as a JSON object before Gson maps it to GoodIds; a non-object
            // string throws JSONException and is printed. Results come back through
            // listener.loadSkuSuccess or loadSkuFailed.
            JSONObject object = new JSONObject(skuIds);
            GoodIds goodIds = new Gson().fromJson(object.toString(), GoodIds.class);
            String storeName = goodIds.getStoreName();
            StarAccount.getInstance().loadSkuList(goodIds.getProductIdList(),storeName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same parsing as requestSkuDetails; only the product id list is used, and any store name is
     * ignored.
     */
    public void requestSubsDetails(String skuIds) {
        if(TextUtils.isEmpty(skuIds)) {
            Logger.d("订阅商品id列表为空");
            return;
        }
        try {
            JSONObject object = new JSONObject(skuIds);
            GoodIds goodIds = new Gson().fromJson(object.toString(), GoodIds.class);
            StarAccount.getInstance().loadSubList(goodIds.getProductIdList());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void requestCoinsSkuDetails(String skuIds) {
        //这里是商品源id，不是本地化id
        Logger.d("获取艾伯特渠道商品本地化信息的商品源id：" + skuIds);
        if (TextUtils.isEmpty(skuIds)) {
            //没有提供给商品列表
            Logger.e("商品ID为空!!");
            return;
        }
        try {
            // Joins the ids with commas, e.g. ["a","b","c"] gives "a,b,c". The empty check on joinedIds
            // means a leading empty id adds no comma: ["","b"] gives "b", and an empty list sends
            // "".
            JSONObject object = new JSONObject(skuIds);
            GoodIds goodIds = new Gson().fromJson(object.toString(), GoodIds.class);
            List<String> productIds = goodIds.getProductIdList();
            String joinedIds = "";//商品源id，多个商品通过“,” 分隔（半角）
            for (int i = 0; i < productIds.size(); i++) {
                if(TextUtils.isEmpty(joinedIds)) {
                    joinedIds = productIds.get(i);
                } else {
                    joinedIds += "," + productIds.get(i);
                }
            }
            ThirdIBT.getInstance().queryAllSkuDetails(joinedIds);
        } catch (JSONException e) {
            Logger.e("解析商品id数据出现异常：" + e.getMessage());
        }

    }


    /**
     * Shared by requestPay and updateUserInfo's billing setup. Every outcome is tracked under the
     * single event sdk_payment_event, told apart by payment_event_name (st_pay_finish,
     * st_pay_failed, st_pay_success, st_pay_cancel, check_order_finish).
     */
    public OnPayListener payListener = new OnPayListener() {
        @Override
        public void payComplete(String orderId) {
            Logger.d("支付结束：payComplete");
            try {
                JSONObject object = new JSONObject();
                object.put("code", ErrorCode.Server.SUCCESS.code);
                object.put("message", "ok");
                object.put("data", orderId);
                newCallUnity(object, "onStarPayFinish");
                Map<String, Object> eventParams = new HashMap<>();
                if (ElvaTorSDK.getInstance().getAccountInfo() != null) {
                    eventParams.put("account_id", ElvaTorSDK.getInstance().getAccountInfo().getAccount_id());
                }
                eventParams.put("time", System.currentTimeMillis());
                eventParams.put("desc", orderId);
                eventParams.put("payment_event_name", "st_pay_finish");
                ElvaTorEvent.getInstance().trackEvent(getHostActivity(StarUnityActivity.this), "sdk_payment_event", eventParams);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Unlike the other callbacks, completion dismisses the dialog directly on the callback
            // thread, and only when it exists and is showing.
            if (getLoadingDialog(StarUnityActivity.this) != null && getLoadingDialog(StarUnityActivity.this).isShowing()) {
                getLoadingDialog(StarUnityActivity.this).dismiss();
            }
        }

        @Override
        public void payFailed(int code, String message) {
            Logger.d("支付失败：payFailed");
            closeProgress();
            try {
                JSONObject object = new JSONObject();
                object.put("code", code);
                object.put("message", message);
                // The message is sent both as message and as data, so Unity can read either field.
                object.put("data", message);
                newCallUnity(object, "onStarPayFailed");
                Map<String, Object> eventParams = new HashMap<>();
                if (ElvaTorSDK.getInstance().getAccountInfo() != null) {
                    eventParams.put("account_id", ElvaTorSDK.getInstance().getAccountInfo().getAccount_id());
                }
                eventParams.put("time", System.currentTimeMillis());
                eventParams.put("desc", message);
                eventParams.put("code", code);
                eventParams.put("device_id", DeviceUtils.getDeviceId(StarUnityActivity.this));
                eventParams.put("payment_event_name", "st_pay_failed");
                ElvaTorEvent.getInstance().trackEvent(getHostActivity(StarUnityActivity.this), "sdk_payment_event", eventParams);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void paySuccess(String result) {
            Logger.d("支付成功：paySuccess");
            closeProgress();
            try {
                JSONObject object = new JSONObject();
                object.put("code", ErrorCode.Server.SUCCESS.code);
                object.put("message", "ok");
                object.put("data", result);
                newCallUnity(object, "onStarPaySuccess");
                Map<String, Object> eventParams = new HashMap<>();
                if (ElvaTorSDK.getInstance().getAccountInfo() != null) {
                    eventParams.put("account_id", ElvaTorSDK.getInstance().getAccountInfo().getAccount_id());
                }
                eventParams.put("time", System.currentTimeMillis());
                eventParams.put("desc", result);
                eventParams.put("payment_event_name", "st_pay_success");
                ElvaTorEvent.getInstance().trackEvent(getHostActivity(StarUnityActivity.this), "sdk_payment_event", eventParams);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void payCancel() {
            closeProgress();
            try {
                Logger.d("这里是SDK打印的日志,回调到了支付取消!!!");
                // Cancel sends empty message and data strings together with the success code.
                newCallUnity(new JSONObject().put("code", ErrorCode.Server.SUCCESS.code).put("message", "").put("data", ""), "onStarPayCancel");
                Map<String, Object> eventParams = new HashMap<>();
                if (ElvaTorSDK.getInstance().getAccountInfo() != null) {
                    eventParams.put("account_id", ElvaTorSDK.getInstance().getAccountInfo().getAccount_id());
                }
                eventParams.put("time", System.currentTimeMillis());
                eventParams.put("device_id", DeviceUtils.getDeviceId(StarUnityActivity.this));
                eventParams.put("payment_event_name", "st_pay_cancel");
                ElvaTorEvent.getInstance().trackEvent(getHostActivity(StarUnityActivity.this), "sdk_payment_event", eventParams);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void checkOrderResult(String result) {
            try {
                // An empty result skips the Unity message, but the result is still tracked, empty
                // value included; a non-empty non-JSON result throws before tracking and is
                // printed.
                if (!TextUtils.isEmpty(result)) {
                    newCallUnity(new JSONObject(result), "onStarCheckOrderResult");
                }
                Logger.d("收到checkOrderResult");
                Map<String, Object> eventParams = new HashMap<>();
                eventParams.put("check_order_result", result);
                eventParams.put("payment_event_name", "check_order_finish");
                ElvaTorEvent.getInstance().trackEvent(StarUnityActivity.this, "sdk_payment_event", eventParams);
            } catch (Throwable e) {
                e.printStackTrace();
            }


        }
    };

    /**
     * Adds event_name to the caller's object and sends everything to StarNativeBack, where Unity
     * dispatches by event_name. For example, needShowDma(true) sends
     * {"code":20000,"message":"ok","data":{"need_show_dma":true},"event_name":"need_show_result"}.
     * An existing event_name key is overwritten.
     */
    public void newCallUnity(JSONObject jsonObject, String eventName) {
        try {
            jsonObject.put("event_name", eventName);
            callUnityFunc("StarNativeBack", jsonObject.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }


    /**
     * Registered with ElvaTorSDK in requestInit; each callback closes the progress dialog where
     * one was shown and turns the result into a Unity event.
     */
    private IElvaTorListener listener = new IElvaTorListener() {
        @Override
        public void onInit(int code, String msg) {
            // Both branches send the same code and message, so Unity tells success from failure
            // only by event_name: onInitSuccess versus onInitFailed.
            try {
                Logger.d("SDK初始化结束，code：" + code + ",msg:" + msg);
                JSONObject object = new JSONObject();
                if (code == ErrorCode.Server.SUCCESS.code) {
                    object.put("code", ErrorCode.Server.SUCCESS.code);
                    object.put("message", "ok");
                    newCallUnity(object, "onInitSuccess");
                } else {
                    object.put("code", ErrorCode.Server.SUCCESS.code);
                    object.put("message", "ok");
                    newCallUnity(object, "onInitFailed");
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void needShowDma(boolean needShow) {
            // Sent with code 20000 under need_show_result; this is the callback that
            // requestNeedShowDMA triggers on each listener.
            try {
                JSONObject object = new JSONObject();
                object.put("code", ErrorCode.Server.SUCCESS.code);
                object.put("message", "ok");
                JSONObject dmaData = new JSONObject();
                dmaData.put("need_show_dma",needShow);
                object.put("data", dmaData);
                newCallUnity(object,"need_show_result");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void mdaResponse(int choice, int step) {
            // The first argument is copied into all four consent keys and the second becomes step.
            // From openMDA, that means 1 for no popup or cached true, 2 for cached false and 3 for
            // error or unknown. The key spellings go to Unity as written, so the C# side must use
            // the same names.
            try {
                JSONObject object = new JSONObject();
                object.put("code", ErrorCode.Server.SUCCESS.code);
                object.put("message", "ok");
                JSONObject dmaData = new JSONObject();
                dmaData.put("analytice_storage",choice);
                dmaData.put("ad_storage",choice);
                dmaData.put("ad_user_data",choice);
                dmaData.put("ad_presonalization",choice);
                dmaData.put("step", step);
                object.put("data", dmaData);
                newCallUnity(object,"dma_auth_result");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }


        @Override
        public void loginSuccess(String platform, AccountInfo accountInfo) {
            // The dialog is closed before anything else, so even a failed relay leaves no spinner
            // behind.
            closeProgress();
            try {
                // An account without default JSON is reported as a login failure with code 30001
                // instead of a success.
                if(TextUtils.isEmpty(accountInfo.getDefaultJson())){
                    JSONObject object = new JSONObject();
                    object.put("code", ErrorCode.Server.NETWORK_ERROR.code);
                    object.put("message", "network is disConnection");
                    object.put("data", "network is disConnection");
                    newCallUnity(object, "onStarLoginFailed");
                    return;
                }
                // The analytics ids are synced before Unity hears of the login.
                FhLiveAnalytics.syncStandardIds(getHostActivity(StarUnityActivity.this));
                JSONObject jsonObject = new JSONObject(accountInfo.getDefaultJson());
                newCallUnity(jsonObject, "onStarLoginSuccess");
                Map<String, Object> eventParams = new HashMap<>();
                // account_id is added only when the SDK holds account info, but its value comes
                // from the callback's accountInfo.
                if (ElvaTorSDK.getInstance().getAccountInfo() != null) {
                    eventParams.put("account_id", accountInfo.getAccount_id());
                }
                eventParams.put("time", System.currentTimeMillis());
                eventParams.put("device_id", DeviceUtils.getDeviceId(StarUnityActivity.this));
                ElvaTorEvent.getInstance().trackEvent(getHostActivity(StarUnityActivity.this), "star_login_success", eventParams);
                // A new account also gets a create_account event with device id and advertising
                // id.
                if (accountInfo.isIs_new_account()) {
                    Map<String, Object> createAccountParams = new HashMap<>();
                    if (ElvaTorSDK.getInstance().getAccountInfo() != null) {
                        createAccountParams.put("account_id", accountInfo.getAccount_id());
                    }
                    createAccountParams.put("device_id", DeviceUtils.getDeviceId(StarUnityActivity.this));
                    createAccountParams.put("advertising_id", ElvaTorSDK.getInstance().getSdkParams().getAdID());
                    ElvaTorEvent.getInstance().trackEvent(getHostActivity(StarUnityActivity.this), "create_account", createAccountParams);
                }
            } catch (Throwable e) {
                // The catch closes the dialog again and logs, but sends no failure event to Unity.
                Logger.exception("loginSuccess failed to relay result to Unity/Lua", e);
                closeProgress();

            }
        }

        @Override
        public void loginFailed(int code, String channelId, String message) {
            //关闭等待框
            closeProgress();
            // The channelId argument is not forwarded; Unity gets code and message, with message
            // repeated as data.
            try{
                JSONObject object = new JSONObject();
                object.put("code", code);
                object.put("message", message);
                object.put("data", message);
                newCallUnity(object, "onStarLoginFailed");
                Map<String, Object> eventParams = new HashMap<>();
                eventParams.put("desc", message);
                eventParams.put("code", code);
                eventParams.put("device_id", DeviceUtils.getDeviceId(StarUnityActivity.this));
                ElvaTorEvent.getInstance().trackEvent(getHostActivity(StarUnityActivity.this), "star_login_failed", eventParams);
            } catch (JSONException e) {
                Logger.exception("loginFailed failed to relay result to Unity/Lua", e);
            }
        }



        @Override
        public void verifySuccess(String platform, AccountInfo accountInfo) {
            // Success and failure both use the event name verifyResult, so Unity must tell them
            // apart from the payload, such as the code.
            closeProgress();
            try {
                FhLiveAnalytics.syncStandardIds(getHostActivity(StarUnityActivity.this));
                JSONObject jsonObject = new JSONObject(accountInfo.getDefaultJson());
                newCallUnity( jsonObject,"verifyResult");
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }

        @Override
        public void verifyFailed(int code, String message) {
            // The failure reaches Unity under the same verifyResult name as a success.
            closeProgress();
            try{
                JSONObject object = new JSONObject();
                object.put("code", code);
                object.put("message", message);
                object.put("data", message);
                newCallUnity(object, "verifyResult");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void verifyCancel() {
            // Cancel has its own event name, verifyCancel, with the success code and an empty data
            // string.
            closeProgress();
            try{
                JSONObject object = new JSONObject();
                object.put("code", ErrorCode.Server.SUCCESS.code);
                object.put("message", "verifyCancel");
                object.put("data", "");
                newCallUnity(object,"verifyCancel");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void unBindSuccess(AccountInfo accountInfo) {
            // The account's default JSON is forwarded as is under unbindStarSuccess, and tracking
            // adds the ad id.
            closeProgress();
            try {
                JSONObject jsonObject = new JSONObject(accountInfo.getDefaultJson());
                newCallUnity( jsonObject,"unbindStarSuccess");
                Map<String, Object> eventParams = new HashMap<>();
                if (ElvaTorSDK.getInstance().getAccountInfo() != null) {
                    eventParams.put("account_id", ElvaTorSDK.getInstance().getAccountInfo().getAccount_id());
                }
                eventParams.put("time", System.currentTimeMillis());
                eventParams.put("device_id", DeviceUtils.getDeviceId(StarUnityActivity.this));
                eventParams.put("ad_id", ElvaTorSDK.getInstance().getSdkParams().getAdID());
                ElvaTorEvent.getInstance().trackEvent(getHostActivity(StarUnityActivity.this), "star_unbind_success", eventParams);

            } catch (Throwable e) {
                e.printStackTrace();
            }

        }

        @Override
        public void unBindFailed(int code, String message) {
            // The Unity relay and the tracking sit in separate try blocks, so an error in one does
            // not stop the other.
            closeProgress();
            try{
                JSONObject object = new JSONObject();
                object.put("code", code);
                object.put("message", message);
                object.put("data", message);
                newCallUnity(object, "unbindStarFailed");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                Map<String, Object> eventParams = new HashMap<>();
                if (ElvaTorSDK.getInstance().getAccountInfo() != null) {
                    eventParams.put("account_id", ElvaTorSDK.getInstance().getAccountInfo().getAccount_id());
                }
                eventParams.put("time", System.currentTimeMillis());
                eventParams.put("code", code);
                eventParams.put("message", message);
                eventParams.put("device_id", DeviceUtils.getDeviceId(StarUnityActivity.this));
                ElvaTorEvent.getInstance().trackEvent(getHostActivity(StarUnityActivity.this), "star_unbind_failed", eventParams);
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }

        @Override
        public void cancelUnBind() {
            // Only the success code is sent; there is no message or data field.
            closeProgress();
            try{
                newCallUnity(new JSONObject().put("code", ErrorCode.Server.SUCCESS.code),"onStarUnBindCancel");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void bindSuccess(AccountInfo accountInfo) {
            // event_name is set here and then set again to the same value by newCallUnity.
            try {
                closeProgress();
                JSONObject jsonObject = new JSONObject(accountInfo.getDefaultJson());
                jsonObject.put("event_name", "onStarBindSuccess");
                newCallUnity(jsonObject, "onStarBindSuccess");
                Map<String, Object> eventParams = new HashMap<>();
                if (ElvaTorSDK.getInstance().getAccountInfo() != null) {
                    eventParams.put("account_id", accountInfo.getAccount_id());
                }
                eventParams.put("device_id", DeviceUtils.getDeviceId(StarUnityActivity.this));
                eventParams.put("ad_id", ElvaTorSDK.getInstance().getSdkParams().getAdID());
                eventParams.put("time", System.currentTimeMillis());
                ElvaTorEvent.getInstance().trackEvent(getHostActivity(StarUnityActivity.this), "star_bind_success", eventParams);
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }

        @Override
        public void bindFailed(int code, String message) {
            // Unlike the other failures, bind failure sends no data field, only code and message.
            closeProgress();
            try{
                JSONObject object = new JSONObject();
                object.put("code", code);
                object.put("message", message);
                newCallUnity(object, "onStarBindFailed");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                Map<String, Object> eventParams = new HashMap<>();
                if (ElvaTorSDK.getInstance().getAccountInfo() != null) {
                    eventParams.put("account_id", ElvaTorSDK.getInstance().getAccountInfo().getAccount_id());
                }
                eventParams.put("time", System.currentTimeMillis());
                eventParams.put("code", code);
                eventParams.put("device_id", DeviceUtils.getDeviceId(StarUnityActivity.this));
                eventParams.put("message", message);
                ElvaTorEvent.getInstance().trackEvent(getHostActivity(StarUnityActivity.this), "star_bind_failed", eventParams);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void cancelBind() {
            // Only the success code is sent, under onStarBindCancel.
            closeProgress();
            try {
                newCallUnity(new JSONObject().put("code", ErrorCode.Server.SUCCESS.code),"onStarBindCancel");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void deleteResult(int code) {
            // Closes the dialog shown by deleteAccount and reports only the result code.
            try {
                closeProgress();
                JSONObject object = new JSONObject();
                object.put("code", code);
                newCallUnity(object,"deleteAccountResult");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void loadSkuSuccess(String skuDetails,String isInner) {
            // The raw details are cached under "starskuDetials" before parsing, so loadSkuFailed
            // can replay them; isInner does not affect anything here.
            closeProgress();
            try {
                ElvaTorUtil.saveDataToSharedPreferences(getHostActivity(StarUnityActivity.this),"starskuDetials",skuDetails);
                newCallUnity(new JSONObject(skuDetails),"onStarSkuSuccess");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void loadSkuFailed(int code, String message, String isInner) {
            // On failure, the last cached details are sent as onStarSkuSuccess, and
            // onStarSkuFailed is sent only when no cache exists. The cache is not keyed by product
            // list or store, so any failed request replays the last successful list.
            try {
                String skuDetails = ElvaTorUtil.getDataFromSharedPreferences(getHostActivity(StarUnityActivity.this),"starskuDetials");
                if(!TextUtils.isEmpty(skuDetails)) {
                    newCallUnity(new JSONObject(skuDetails),"onStarSkuSuccess");
                } else {
                    JSONObject object = new JSONObject();
                    object.put("code", code);
                    object.put("message", message);
                    newCallUnity(object, "onStarSkuFailed");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void loadSubSuccess(String subsDetails) {
            // Saved outside the try, so even unparsable details are cached and later replayed by
            // loadSubFailed.
            ElvaTorUtil.saveDataToSharedPreferences(getHostActivity(StarUnityActivity.this),"starSubsDetials",subsDetails);
            try {
                newCallUnity(new JSONObject(subsDetails),"onStarSubSuccess");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void loadSubFailed(int code, String message) {
            // Same replay rule as loadSkuFailed, using the "starSubsDetials" cache and the
            // onStarSubSuccess and onStarSubFailed events.
            try {
                String subsDetails = ElvaTorUtil.getDataFromSharedPreferences(getHostActivity(StarUnityActivity.this),"starSubsDetials");
                if(!TextUtils.isEmpty(subsDetails)) {
                    newCallUnity(new JSONObject(subsDetails),"onStarSubSuccess");
                } else {
                    JSONObject object = new JSONObject();
                    object.put("code", code);
                    object.put("message", message);
                    newCallUnity(object, "onStarSubFailed");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

        @Override
        public void cancelLogin() {
            // Cancel is reported with the success code, so Unity relies on the onStarCancelLogin
            // event name.
            closeProgress();
            try{
                JSONObject object = new JSONObject();
                object.put("code", ErrorCode.Server.SUCCESS.code);
                object.put("message", "onStarCancelLogin");
                object.put("data", "");
                newCallUnity(object, "onStarCancelLogin");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        @Override
        public void loadBindInfo(AccountInfo accountInfo) {
            // Answers requestBindInfo; the account's default JSON is forwarded as is, and invalid
            // JSON is printed with no event.
            try {
                newCallUnity(new JSONObject(accountInfo.getDefaultJson()), "loadBindInfo");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void conversionData(JSONObject conversionData) {
            try {
                JSONObject object = new JSONObject();
                object.put("code", ErrorCode.Server.SUCCESS.code);
                object.put("message", "ok");
                object.put("data", conversionData);
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onDeepLinkResolved(String deeplink, String passthrough, Map urlParams, boolean isDeferred) {
            // 沿用接口的默认处理
            IElvaTorListener.super.onDeepLinkResolved(deeplink, passthrough, urlParams, isDeferred);
        }

        @Override
        public void onNewToken(String token) {
            // Uses the same fireBaseToken event as getFireBaseToken's success path, so Unity
            // handles pushed and fetched tokens the same way.
            try {
                JSONObject object = new JSONObject();
                object.put("code", ErrorCode.Server.SUCCESS.code);
                object.put("message", "ok");
                object.put("data", token);
                newCallUnity(object, "fireBaseToken");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void unReadMessage(String jsonMessage) {
            // The message string must be a JSON object; it is nested as a parsed object under
            // data, and a parse failure sends nothing.
            try {
                JSONObject object = new JSONObject();
                object.put("code", ErrorCode.Server.SUCCESS.code);
                object.put("message", "ok");
                object.put("data", new JSONObject(jsonMessage));
                newCallUnity(object, "starUnReadMessage");
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }

        @Override
        public void networkDiagnostics(String result) {
            // ThirdDiagnose's whole text, one line a step.
            try {
                JSONObject object = new JSONObject();
                object.put("code", ErrorCode.Server.SUCCESS.code);
                object.put("message", "ok");
                object.put("data", result);
                newCallUnity(object, "networkDiagnostics");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void deviceLevelCallback(int code, String message, String levelCode) {
            // ThirdStarWeb's answer as given: code 0 with the level code, else the failure.
            try {
                JSONObject object = new JSONObject();
                object.put("code", code);
                object.put("message", message);
                object.put("data", levelCode);
                newCallUnity(object, "deviceLevelCallback");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }


    };

    //初始化局峰sdk的监听
    public void initJFSDK() {
        // The listener is installed before ThirdJF.initJFSDK runs below, so the init callbacks are
        // not missed. Each callback becomes a jf_* Unity event.
        ThirdJF.getInstance().setListener(new JFListener() {
            public void onInitSuccess(String initParams, boolean initSuccess) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("code", ErrorCode.Server.SUCCESS.code);
                    object.put("message", "ok");
                    newCallUnity(object, "jf_init_success");
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }

            public void onInitFaild(String msg) {
                try {
                    JSONObject object = new JSONObject();
                    // Init failure uses code 20001 and passes the JF message through.
                    object.put("code", 20001);
                    object.put("message", msg);
                    newCallUnity(object, "jf_init_failed");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            public void onLoginSuccess(Object loginResult) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("code", ErrorCode.Server.SUCCESS.code);
                    object.put("message", "ok");
                    JSONObject jsonObject = new JSONObject();
                    // Values are read through ThirdJF.jfInvokeGet by getter name. Because org.json
                    // drops a key whose value is null, a getter returning null leaves that key out
                    // of data.
                    jsonObject.put("account_id", ThirdJF.jfInvokeGet(loginResult, "getJfUserId"));
                    jsonObject.put("userName", ThirdJF.jfInvokeGet(loginResult, "getUserName"));
                    jsonObject.put("sign", ThirdJF.jfInvokeGet(loginResult, "getToken"));
                    jsonObject.put("channelUserId", ThirdJF.jfInvokeGet(loginResult, "getChannelUserId"));
                    object.put("data", jsonObject);
                    newCallUnity(object, "jf_login_success");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            public void onLoginFailed(Object loginResult) {
                try {
                    JSONObject object = new JSONObject();
                    // The failure code and message are also read by getter name from the result
                    // object; no data field is sent.
                    object.put("code", ThirdJF.jfInvokeGet(loginResult, "getCode"));
                    object.put("message", ThirdJF.jfInvokeGet(loginResult, "getErrorMsg"));
                    newCallUnity(object, "jf_login_failed");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            public void onLogoutLogin() {
                try {
                    JSONObject object = new JSONObject();
                    object.put("code", ErrorCode.Server.SUCCESS.code);
                    object.put("message", "cancel exit");
                    newCallUnity(object, "jf_logout");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            public void onExit(String message) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("code", ErrorCode.Server.SUCCESS.code);
                    object.put("message", "exit");
                    newCallUnity(object, "jf_exit");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            public void onCancleExit(String message) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("code", ErrorCode.Server.SUCCESS.code);
                    object.put("message", "cancel exit");
                    newCallUnity(object, "jf_cancel_exit");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            public void onPaySuccessCallback(Object payResult) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("code", ErrorCode.Server.SUCCESS.code);
                    object.put("message", "ok");
                    JSONObject jsonObject = new JSONObject();
                    // Pay results are read through ThirdJF.jfGetField by field name, not through
                    // getters; the same six fields appear in onCreatedOrder.
                    jsonObject.put("orderId", ThirdJF.jfGetField(payResult, "orderId"));
                    jsonObject.put("gameRole", ThirdJF.jfGetField(payResult, "gameRole"));
                    jsonObject.put("gameArea", ThirdJF.jfGetField(payResult, "gameArea"));
                    jsonObject.put("productName", ThirdJF.jfGetField(payResult, "productName"));
                    jsonObject.put("productDesc", ThirdJF.jfGetField(payResult, "productDesc"));
                    jsonObject.put("remark", ThirdJF.jfGetField(payResult, "remark"));
                    object.put("data", jsonObject);
                    newCallUnity(object, "jf_pay_success");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            public void onSwitchAccountSuccess(Object loginResult) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("code", ErrorCode.Server.SUCCESS.code);
                    object.put("message", "ok");
                    JSONObject jsonObject = new JSONObject();
                    // Same payload shape as onLoginSuccess, sent under jf_switch_success.
                    jsonObject.put("account_id", ThirdJF.jfInvokeGet(loginResult, "getJfUserId"));
                    jsonObject.put("userName", ThirdJF.jfInvokeGet(loginResult, "getUserName"));
                    jsonObject.put("sign", ThirdJF.jfInvokeGet(loginResult, "getToken"));
                    jsonObject.put("channelUserId", ThirdJF.jfInvokeGet(loginResult, "getChannelUserId"));
                    object.put("data", jsonObject);
                    newCallUnity(object, "jf_switch_success");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            public void onPayFaildCallback(Object payResult) {
                try {
                    JSONObject object = new JSONObject();
                    // Payment failure reads getCode and getMsg, not the getErrorMsg used for login
                    // failures.
                    object.put("code", ThirdJF.jfInvokeGet(payResult, "getCode"));
                    object.put("message", ThirdJF.jfInvokeGet(payResult, "getMsg"));
                    newCallUnity(object, "jf_pay_failed");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            public void onSyncSuccess() {

            }

            public void onCreatedOrder(Object orderInfo) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("code", ErrorCode.Server.SUCCESS.code);
                    object.put("message", "ok");
                    JSONObject jsonObject = new JSONObject();
                    // Order creation reports the same six fields as a successful payment, under
                    // jf_create_order.
                    jsonObject.put("orderId", ThirdJF.jfGetField(orderInfo, "orderId"));
                    jsonObject.put("gameRole", ThirdJF.jfGetField(orderInfo, "gameRole"));
                    jsonObject.put("gameArea", ThirdJF.jfGetField(orderInfo, "gameArea"));
                    jsonObject.put("productName", ThirdJF.jfGetField(orderInfo, "productName"));
                    jsonObject.put("productDesc", ThirdJF.jfGetField(orderInfo, "productDesc"));
                    jsonObject.put("remark", ThirdJF.jfGetField(orderInfo, "remark"));
                    object.put("data", jsonObject);
                    newCallUnity(object, "jf_create_order");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            public void onGameSwitchAccount() {
                try {
                    JSONObject object = new JSONObject();
                    object.put("code", ErrorCode.Server.SUCCESS.code);
                    object.put("message", "switch account");
                    newCallUnity(object, "jf_switch");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        ThirdJF.getInstance().initJFSDK();
    }

    public String getOpenByUrl() {
        // Null when neither the launch intent nor any later intent carried data.
        return deepLink;
    }


    public String getAdId() {
        // Returns "" until the SDK's params exist.
        if (ElvaTorSDK.getInstance().getSdkParams() != null) {
            return ElvaTorSDK.getInstance().getSdkParams().getAdID();
        }
        return "";
    }

    public void getFireBaseToken() {

        // The token arrives asynchronously. A failure is sent with code 1 and the exception
        // message; a success is first registered with SingularUtil and then sent under
        // fireBaseToken.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    Logger.d("Fetching FCM registration token failed" + task.getException());
                    try {
                        JSONObject object = new JSONObject();
                        object.put("code", 1);
                        object.put("message", task.getException().getMessage());
                        newCallUnity(object, "fireBaseToken");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                String token = task.getResult();
                SingularUtil.getInstance().registerFCMToken(token);
                try {
                    JSONObject object = new JSONObject();
                    object.put("code", ErrorCode.Server.SUCCESS.code);
                    object.put("message", "ok");
                    object.put("data", token);
                    newCallUnity(object, "fireBaseToken");
                    Logger.d("正常获取到firebase token：" + token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    public void requestCallSDKShare(String shareType, String title, String description, String imageUrl, String content, String hashtag, String quote, String extra) {
        // Only content is passed to ThirdFB.share; the other arguments do not affect the share.
        ThirdFB.getInstance().share(this, content);
    }

    public boolean isWindowsPlatForm() {
        // Always false on this Android activity.
        return false;
    }

    // Huawei PayCode
    public void requestHwPay(String googleProductId, String cpOrderId, String productName, String price) {
        // ThirdHW.pay takes the arguments in a different order from this method: cpOrderId,
        // productName, price, then googleProductId.
        Logger.d("huawei pay");
        showProgress("", true);
        ThirdHW.getInstance().pay(cpOrderId, productName, price, googleProductId, new OnPayListener() {
            @Override
            public void payComplete(String orderId) {
                // Completion only dismisses the dialog when it is showing; no Unity event or
                // tracking is sent for it.
                if (getLoadingDialog(StarUnityActivity.this) != null && getLoadingDialog(StarUnityActivity.this).isShowing()) {
                    getLoadingDialog(StarUnityActivity.this).dismiss();
                }
            }

            @Override
            public void payFailed(int code, String message) {
                // The failure is relayed and tracked in separate try blocks, with cp_order_id
                // captured from the request.
                closeProgress();
                try {
                    JSONObject object = new JSONObject();
                    object.put("code", code);
                    object.put("message", message);
                    object.put("data", message);
                    newCallUnity(object, "onStarPayFailed");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    Map<String, Object> eventParams = new HashMap<>();
                    if (ElvaTorSDK.getInstance().getAccountInfo() != null) {
                        eventParams.put("account_id", ElvaTorSDK.getInstance().getAccountInfo().getAccount_id());
                    }
                    eventParams.put("time", System.currentTimeMillis());
                    eventParams.put("cp_order_id", cpOrderId);
                    eventParams.put("desc", message);
                    eventParams.put("code", code);
                    eventParams.put("device_id", DeviceUtils.getDeviceId(StarUnityActivity.this));
                    ElvaTorEvent.getInstance().trackEvent(getHostActivity(StarUnityActivity.this), "star_pay_failed", eventParams);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void paySuccess(String outTradeNo) {
                // The outTradeNo string goes to Unity as data under onStarPaySuccess.
                closeProgress();
                try {
                    JSONObject object = new JSONObject();
                    object.put("code", ErrorCode.Server.SUCCESS.code);
                    object.put("message", "ok");
                    object.put("data", outTradeNo);
                    newCallUnity(object, "onStarPaySuccess");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    Map<String, Object> eventParams = new HashMap<>();
                    if (ElvaTorSDK.getInstance().getAccountInfo() != null) {
                        eventParams.put("account_id", ElvaTorSDK.getInstance().getAccountInfo().getAccount_id());
                    }
                    eventParams.put("time", System.currentTimeMillis());
                    eventParams.put("cp_order_id", cpOrderId);
                    ElvaTorEvent.getInstance().trackEvent(getHostActivity(StarUnityActivity.this), "star_pay_success", eventParams);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void payCancel() {
                closeProgress();
                try {
                    // Cancel sends only the success code under onStarPayCancel, then tracks
                    // star_pay_cancel with cp_order_id and device id.
                    newCallUnity(new JSONObject().put("code", ErrorCode.Server.SUCCESS.code), "onStarPayCancel");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    Map<String, Object> eventParams = new HashMap<>();
                    if (ElvaTorSDK.getInstance().getAccountInfo() != null) {
                        eventParams.put("account_id", ElvaTorSDK.getInstance().getAccountInfo().getAccount_id());
                    }
                    eventParams.put("time", System.currentTimeMillis());
                    eventParams.put("cp_order_id", cpOrderId);
                    eventParams.put("device_id", DeviceUtils.getDeviceId(StarUnityActivity.this));
                    ElvaTorEvent.getInstance().trackEvent(getHostActivity(StarUnityActivity.this), "star_pay_cancel", eventParams);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void checkOrderResult(String result) {

            }
        });
    }

    public void requestHwSkuDetails(String googleProductIds) {
        // Expects a JSON object that Gson maps to GoodIds; an empty string only logs, and
        // malformed JSON is printed.
        if(TextUtils.isEmpty(googleProductIds)) {
            Logger.d("普通商品id列表为空");
            return;
        }
        try {
            JSONObject object = new JSONObject(googleProductIds);
            GoodIds goodIds = new Gson().fromJson(object.toString(), GoodIds.class);
            ThirdHW.getInstance().loadSkuDetails(goodIds.getProductIdList());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void requestHwSubsDetails(String googleProductIds) {
        // Same input format as requestHwSkuDetails, passed to ThirdHW.loadSubsDetails.
        if(TextUtils.isEmpty(googleProductIds)) {
            Logger.d("订阅类商品id列表为空");
            return;
        }
        try {
            JSONObject object = new JSONObject(googleProductIds);
            GoodIds goodIds = new Gson().fromJson(object.toString(), GoodIds.class);
            ThirdHW.getInstance().loadSubsDetails(goodIds.getProductIdList());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public boolean checkEmulator() {
        // Always reports false, so Unity never treats the device as an emulator.
        return false;
    }

}
