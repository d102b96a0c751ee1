/*
 * Plays the game's jobs on MainActivity through UnityConsole lines, against BackendStandIn, and
 * checks the JSON messages that reach the game through UnityPlayer.messages. The backend is
 * started once for the class, before the app, and stopped after it. Each test resets ElvaTorSDK's
 * init flag by reflection, boots a fresh MainActivity and runs the setup lines up to
 * onInitSuccess. play records where each line's messages begin, and await waits until a message
 * with the wanted event_name, sent to StarSDK's StarNativeBack, appears from that point on. Tests
 * that change backend or billing flags reset them in finally blocks.
 */
package com.star.union.elvator.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Base64;
import android.widget.TextView;

import com.android.billingclient.api.PlayBillingSwitch;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.singular.sdk.Singular;
import com.star.sdk.data.ClientConfigStore;
import com.star.union.elvator.account.NLoadingDialog;
import com.star.union.elvator.account.SecondConfirmDialog;
import com.star.union.elvator.account.TermServiceDialog;
import com.star.union.host.BackendStandIn;
import com.star.union.host.UnityConsole;
import com.star.union.network.ElvaTorSDK;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * The game's jobs, played on MainActivity line by line as the Unity console plays them, against
 * the backend stand-in; each checks what reached the game through UnitySendMessage.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own console and its own list of
     * started screens.
     */
    private final UnityConsole console = new UnityConsole();
    private static BackendStandIn backend;
    private MainActivity game;
    /**
     * Index into UnityPlayer.messages where the most recently played line began; sent only
     * searches from here.
     */
    private int mark;

    /** Started before the app, so the data collector reports to it too (star.agent_uri). */
    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendStandIn.start();
        // Set before any app starts, so the data collector reads the backend's URL from
        // star.agent_uri.
        System.setProperty("star.agent_uri", backend.baseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void startGame() throws Exception {
        // each test starts the app as a new process would: ElvaTorSDK's init runs once a process
        Field initialized = ElvaTorSDK.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(ElvaTorSDK.getInstance(), false);
        // The value the played lines receive for ${backend}.
        console.backend = backend.baseUrl();
        console.quietMillis = 200;
        // Console output is discarded.
        console.out = new PrintStream(OutputStream.nullOutputStream());
        // No deep link at boot; deepLinksAreKept boots a second activity with one.
        game = (MainActivity) console.boot(null);
        // The game object name set here must be "StarSDK", because sent only accepts messages
        // addressed to that object.
        play("setUnityGameObjectName StarSDK", "requestEndpointConfig ${backend} ${backend} ${backend} false",
                "requestInit 1001 1 false");
        await("onInitSuccess");
    }

    /** Plays each line as the console does; mark is where the last line's messages begin. */
    private void play(String... lines) throws Exception {
        for (String line : lines) {
            // Messages are read under the list's lock, the same lock sent holds while it scans.
            synchronized (UnityPlayer.messages) {
                // Reset for every line, so when several lines are played only the last line's
                // messages are searched; in play("cancel-next", "selectCustomImage ..."), for
                // example, the search starts at selectCustomImage.
                mark = UnityPlayer.messages.size();
            }
            console.play(line);
        }
    }

    /** The first message of this event that the game got since the last line began, waited for. */
    private JSONObject await(String event) throws Exception {
        // A one-element array lets the lambda hand out the message it matched.
        JSONObject[] found = new JSONObject[1];
        console.await(() -> (found[0] = sent(event)) != null);
        // Fails with the event's name if the wait ends without a match.
        assertNotNull("the game got no " + event, found[0]);
        return found[0];
    }

    private JSONObject sent(String event) {
        synchronized (UnityPlayer.messages) {
            // Each message is [object, method, JSON payload], and only those from mark onward are
            // looked at.
            for (String[] m : UnityPlayer.messages.subList(mark, UnityPlayer.messages.size())) {
                try {
                    JSONObject message = new JSONObject(m[2]);
                    if (event.equals(message.optString("event_name")) && m[0].equals("StarSDK") && m[1].equals("StarNativeBack")) {
                        return message;
                    }
                } catch (JSONException e) {
                    // Any message in range that is not JSON fails the test.
                    throw new AssertionError(e);
                }
            }
        }
        return null;
    }

    private void awaitDialog(Class<? extends Dialog> type) throws Exception {
        // Waits until the latest dialog is both of the wanted type and showing.
        console.await(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(type.isInstance(ShadowDialog.getLatestDialog()));
    }

    private Intent lastScreen() {
        // The most recently started screen; this fails if no screen has been started.
        return console.screens.get(console.screens.size() - 1);
    }

    @Test
    public void guestLoginReachesTheGame() throws Exception {
        play("requestLogin tourist");
        JSONObject account = await("onStarLoginSuccess").getJSONObject("data");
        // The account id in the login message must equal the id the activity reports.
        assertEquals(String.valueOf(account.getLong("account_id")), game.getUserId_2());
    }

    @Test
    public void accountCallsReachTheGame() throws Exception {
        play("requestLogin tourist");
        long accountId = await("onStarLoginSuccess").getJSONObject("data").getLong("account_id");
        play("requestBind facebook");
        await("onStarBindSuccess");
        assertTrue(game.requestIsBindFaceBook());
        assertFalse(game.requestIsBindVK());
        // an empty account id asks for the current account
        play("requestBindInfo ''");
        JSONObject info = await("loadBindInfo").getJSONObject("data");
        assertEquals(accountId, info.getLong("account_id"));
        // After the facebook bind, the bind list is expected to contain an entry with
        // identity_type 3.
        assertTrue(info.getJSONArray("bind_infos").toString().contains("\"identity_type\":3"));
        play("requestUnBind facebook");
        await("unbindStarSuccess");
        assertFalse(game.requestIsBind("facebook"));
        play("deleteAccount");
        assertEquals(20000, await("deleteAccountResult").getInt("code"));
    }

    @Test
    public void consentRefusedThenConfirmedIsKept() throws Exception {
        play("requestNeedShowDMA");
        assertTrue(await("need_show_result").getJSONObject("data").getBoolean("need_show_dma"));
        // Terms link, privacy link, then true.
        play("openMDA https://game.example/terms https://game.example/privacy true");
        awaitDialog(TermServiceDialog.class);
        // Cancelling the terms dialog opens the second confirmation; agreeing there reports
        // ad_storage 1 with step 2.
        play("tap txt_cancel");
        awaitDialog(SecondConfirmDialog.class);
        play("tap txt_agree");
        JSONObject consent = await("dma_auth_result").getJSONObject("data");
        assertEquals(1, consent.getInt("ad_storage"));
        assertEquals(2, consent.getInt("step"));
        // the answer is kept: no dialog and no server question the next time
        play("openMDA https://game.example/terms https://game.example/privacy true");
        // The second time, the kept answer is reported with step 0 and no dialog is shown.
        assertEquals(0, await("dma_auth_result").getJSONObject("data").getInt("step"));
        play("requestNeedShowDMA");
        assertFalse(await("need_show_result").getJSONObject("data").getBoolean("need_show_dma"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Links with escapes (%20, %2F) go into the second dialog's text as they are. */
    @Test
    public void consentLinksWithEscapesShowTheSecondDialog() throws Exception {
        play("openMDA https://game.example/terms%20of%20use https://game.example/privacy%2Fpolicy true");
        awaitDialog(TermServiceDialog.class);
        play("tap txt_cancel");
        awaitDialog(SecondConfirmDialog.class);
        Spanned text = (Spanned) ((TextView) ShadowDialog.getLatestDialog().findViewById(com.star.union.elvator.R.id.txt_content)).getText();
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        // The links are read in the order they appear in the text, terms first, and must keep
        // their escapes unchanged.
        assertEquals("https://game.example/terms%20of%20use", links[0].getURL());
        assertEquals("https://game.example/privacy%2Fpolicy", links[1].getURL());
        play("tap txt_agree");
        assertEquals(1, await("dma_auth_result").getJSONObject("data").getInt("ad_storage"));
    }

    /** Where the server needs no DMA popup, none is shown and consent is reported given. */
    @Test
    public void consentWithoutPopupIsGiven() throws Exception {
        // The finally block turns the popup back on so later tests see the usual answer.
        backend.setNoDmaPopup(true);
        try {
            play("requestNeedShowDMA");
            assertFalse(await("need_show_result").getJSONObject("data").getBoolean("need_show_dma"));
            play("openMDA https://game.example/terms https://game.example/privacy true");
            assertEquals(1, await("dma_auth_result").getJSONObject("data").getInt("ad_storage"));
            assertFalse(ShadowDialog.getLatestDialog() instanceof TermServiceDialog);
        } finally {
            backend.setNoDmaPopup(false);
        }
    }

    /** The web module's device level, which the game asks ThirdStarWeb for (the server matches the RAM). */
    @Test
    public void deviceLevelReachesTheGame() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4096 × 1024 × 1024 = 4,294,967,296 bytes (4 GiB) of RAM, which the backend matches to
        // "medium".
        memory.totalMem = 4096L * 1024 * 1024;
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // The web module reads its gateway from the client config, so it is pointed at the backend
        // here.
        ClientConfigStore.INSTANCE.clientConfig().setOpen_gateway(new String[]{backend.baseUrl()});
        // A java line names a class and then calls methods on it in a chain separated by ';', with
        // ${activity} filled in.
        play("java com.star.union.starunion.third.ThirdStarWeb getInstance ; init ${activity} 1001 en ; getDeviceLevel ${activity}");
        JSONObject level = await("deviceLevelCallback");
        assertEquals(0, level.getInt("code"));
        assertEquals("medium", level.getString("data"));
    }

    /** A device level answer the SDK cannot read still reaches the game, as a failure. */
    @Test
    public void unreadableDeviceLevelReachesTheGameAsAFailure() throws Exception {
        String[] gateway = ClientConfigStore.INSTANCE.clientConfig().getOpen_gateway();
        // The gateway is saved and then pointed at a path whose answer the SDK cannot read; it is
        // restored in finally because the config is a shared singleton.
        ClientConfigStore.INSTANCE.clientConfig().setOpen_gateway(new String[]{backend.baseUrl() + "web/marketing/"});
        try {
            play("java com.star.union.starunion.third.ThirdStarWeb getInstance ; init ${activity} 1001 en ; getDeviceLevel ${activity}");
            assertNotEquals(0, await("deviceLevelCallback").getInt("code"));
        } finally {
            ClientConfigStore.INSTANCE.clientConfig().setOpen_gateway(gateway);
        }
    }

    /** Network diagnosis, which the game asks ThirdDiagnose for: each step's line reaches the game. */
    @Test
    public void networkDiagnosisReachesTheGame() throws Exception {
        String host = Uri.parse(backend.baseUrl()).getEncodedAuthority();
        play("java com.star.union.elvator.third.ThirdDiagnose getInstance ; networkDiagnosis ${activity} " + host);
        String report = await("networkDiagnostics").getString("data");
        // The report must contain a line starting "connect <host>: ok in".
        assertTrue(report, report.contains("\nconnect " + host + ": ok in "));
    }

    @Test
    public void purchaseEndsUnpaidAndCatalogueIsListed() throws Exception {
        play("requestLogin tourist");
        await("onStarLoginSuccess");
        // The billing switch is unpaid here, so the purchase ends with onStarPayCancel.
        play("requestPay gem_60 order-1 s1 r1");
        await("onStarPayCancel");
        play("requestSkuDetails {\"productIdList\":[\"gem_60\"]}");
        assertEquals(20000, await("onStarSkuSuccess").getInt("code"));
    }

    /** Offline, the game is given the catalogue it was last given. */
    @Test
    public void catalogueLastListedIsListedAgainOffline() throws Exception {
        play("requestSkuDetails {\"storeName\":\"GooglePlay\",\"productIdList\":[\"gem_60\"]}");
        String listed = await("onStarSkuSuccess").getJSONArray("data").toString();
        // With no active network, the SDK is offline for the next request.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Two items are asked for, but the one-item list given before comes back unchanged.
        play("requestSkuDetails {\"storeName\":\"GooglePlay\",\"productIdList\":[\"gem_60\",\"gem_330\"]}");
        assertEquals(listed, await("onStarSkuSuccess").getJSONArray("data").toString());
    }

    /** A paid purchase whose verify the backend refused is restored when the game reports its player. */
    @Test
    public void purchaseRestoredOnPlayerUpdateReachesTheGame() throws Exception {
        play("requestLogin tourist");
        await("onStarLoginSuccess");
        PlayBillingSwitch.setPaid(true);
        backend.setRefusingVerify(true);
        try {
            play("requestPay gem_60 order-9 s1 r1");
            // onStarPayFinish arrives even though the verify was refused; the verify is then
            // allowed again before the restore runs.
            await("onStarPayFinish");
            backend.setRefusingVerify(false);
            // Reporting the player through updateUserInfo is what sets off the restore that
            // produces onStarPaySuccess.
            play("updateUserInfo en 1 cp-1 role-9 server-9 nick '' device-1");
            assertEquals("order-9", new JSONObject(await("onStarPaySuccess").getString("data")).getString("cp_order_id"));
        } finally {
            PlayBillingSwitch.setPaid(false);
            backend.setRefusingVerify(false);
        }
    }

    @Test
    public void trackedEventsReachAnalytics() throws Exception {
        // trackEvent goes to Firebase and trackEventSingular only to Singular; setProtocolState
        // true true false false leaves AD_STORAGE granted and AD_USER_DATA denied.
        play("trackEvent level_up level 5", "trackEventSingular boss_won {\"boss\":7}",
                "setProtocolState true true false false");
        Map.Entry<String, JSONObject> last = Singular.events.get(Singular.events.size() - 1);
        assertEquals("boss_won", last.getKey());
        assertEquals(7, last.getValue().getInt("boss"));
        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(game);
        assertTrue(firebase.events.stream().anyMatch(e -> e.getKey().equals("level_up") && "5".equals(e.getValue().getString("level"))));
        // The Singular event must not also be logged to Firebase.
        assertTrue(firebase.events.stream().noneMatch(e -> e.getKey().equals("boss_won")));
        assertEquals(FirebaseAnalytics.ConsentStatus.GRANTED, firebase.consent.get(FirebaseAnalytics.ConsentType.AD_STORAGE));
        assertEquals(FirebaseAnalytics.ConsentStatus.DENIED, firebase.consent.get(FirebaseAnalytics.ConsentType.AD_USER_DATA));
    }

    @Test
    public void pushTokenReachesTheGame() throws Exception {
        play("getFireBaseToken");
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), await("fireBaseToken").getString("data"));
    }

    @Test
    public void deepLinksAreKept() throws Exception {
        // A second console boots a second activity with a deep link at launch, sharing the muted
        // output stream.
        UnityConsole linked = new UnityConsole();
        linked.out = console.out;
        MainActivity opened = (MainActivity) linked.boot("elvator://open?referrer=mail");
        assertEquals("elvator://open?referrer=mail", opened.getOpenByUrl());
        // A link arriving while the game runs replaces the URL the activity reports.
        play("link elvator://event?id=3");
        assertEquals("elvator://event?id=3", game.getOpenByUrl());
    }

    @Test
    public void jfChannelSignsInAndEndsUnpaid() throws Exception {
        // Channel 2 signs in with the account id "test-user".
        play("requestLogin 2");
        assertEquals("test-user", await("jf_login_success").getJSONObject("data").getString("account_id"));
        // The quoted 'Gem pack' arrives as a single argument and comes back as productName; area-2
        // comes back as gameArea.
        play("tryPay 6 body cp-1 ext https://game.example/notify sign gems 'Gem pack' role-1 area-2 note extra");
        JSONObject order = await("jf_create_order").getJSONObject("data");
        assertEquals("Gem pack", order.getString("productName"));
        assertEquals("area-2", order.getString("gameArea"));
        // The order is reported as created first, and the payment then fails with -1.
        assertEquals(-1, await("jf_pay_failed").getInt("code"));
    }

    @Test
    public void sharingAndPagesOpenTheirScreens() throws Exception {
        play("share 1 'hello there' facebook");
        // Sharing opens a chooser, so the shared text is read from the Intent it wraps.
        assertEquals("hello there", ((Intent) lastScreen().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        play("sharePic file:///sdcard/shot.png");
        assertEquals("image/*", ((Intent) lastScreen().getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        play("requestCallSDKShare 1 t d i https://game.example/page tag q e");
        assertEquals("com.facebook.SHARE", lastScreen().getAction());
        play("showCommunity 0 0 100 100 https://community.example");
        assertEquals("https://community.example", lastScreen().getDataString());
        play("jumpGooglePlayStore com.star.game");
        assertEquals("https://play.google.com/store/apps/details?id=com.star.game", lastScreen().getDataString());
    }

    @Test
    public void avatarComesFromCameraAndAlbum() throws Exception {
        // Asks for a 30 × 20 image; the answer is a Base64 JPEG that must decode to exactly that
        // size.
        play("selectCustomImage 1 30 20");
        JSONObject head = await("customHead");
        assertEquals(20000, head.getInt("code"));
        byte[] jpeg = Base64.decode(head.getString("data"), Base64.DEFAULT);
        Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(30, picture.getWidth());
        assertEquals(20, picture.getHeight());
        play("selectCustomImage 2 40 40");
        assertEquals(20000, await("customHead").getInt("code"));
        // cancel-next makes the next screen come back cancelled, reported as -3.
        play("cancel-next", "selectCustomImage 2 40 40");
        assertEquals(-3, await("customHead").getInt("code"));
    }

    @Test
    public void permissionAnswersReachTheGame() throws Exception {
        play("requestPermisson android.permission.CAMERA 9");
        // An answered request reports status 3; a cancelled one reports status 1 together with the
        // permission's name.
        assertEquals(3, await("requestPermissonResult").getJSONObject("data").getInt("status"));
        play("cancel-next", "requestPermisson android.permission.RECORD_AUDIO 10");
        JSONObject denied = await("requestPermissonResult").getJSONObject("data");
        assertEquals(1, denied.getInt("status"));
        assertEquals("android.permission.RECORD_AUDIO", denied.getString("permisson"));
        // Tapping the dialog's positive button opens this app's settings screen, addressed as
        // package:<name>.
        play("showPermissonDialog", "tap android:id/button1");
        assertEquals("package:" + game.getPackageName(), lastScreen().getDataString());
    }

    @Test
    public void deviceAnswersAreTheDevices() {
        assertEquals(Build.MODEL, game.requestDeviceModel());
        assertEquals(Build.MANUFACTURER, game.requestDeviceManuf());
        // Only non-emptiness is checked for the device id and the ad id.
        assertFalse(game.getDeviceID().isEmpty());
        assertFalse(game.getAdId().isEmpty());
    }

    @Test
    public void toolsCopyToastAndLoad() throws Exception {
        // The progress dialog is opened with an empty message and true; closeProgress must leave
        // it hidden.
        play("copy 'room 42'", "showMsg saved", "showProgress '' true");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("room 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        awaitDialog(NLoadingDialog.class);
        play("closeProgress");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
