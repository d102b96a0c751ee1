/*
 * Robolectric tests that call GameHelper's static methods the way the game does, then read what
 * reached Crashlytics, the Facebook app event log and the Android system. Before each test a fresh
 * Robolectric activity is set as UnityPlayer.currentActivity. The recorded Crashlytics exceptions
 * and logs are also emptied, so earlier tests leave nothing behind.
 */
package com.elvator.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.star.union.elvator.FirebaseCrashlyticsBridge;
import com.star.union.network.utils.Logger;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.facebook.appevents.AppEventsLogger;

/** GameHelper's statics as the game calls them, with the game activity that Unity sets, read from the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GameHelperTest {
    private final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
    private Activity game;

    @Before
    public void unityRunsTheGame() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        crashlytics.exceptions.clear();
        crashlytics.logs.clear();
    }

    private Throwable lastReported() {
        // The most recent report; it throws if nothing was recorded, which fails the test.
        return crashlytics.exceptions.get(crashlytics.exceptions.size() - 1);
    }

    @Test
    public void crashReportLogLineCustomKeyAndUserIdReachCrashlytics() {
        GameHelper.setCrashUserId("player-7");
        GameHelper.logCrashInfo("net", "timeout");
        GameHelper.setCustomKey("level", "12");
        // An empty key is dropped rather than stored, as the assertion below checks.
        GameHelper.setCustomKey("", "dropped");
        HashMap<String, String> extra = new HashMap<>();
        extra.put("scene", "shop");
        GameHelper.reportException("NullPointer", "boom", "lua cause", extra);

        assertEquals("player-7", crashlytics.userId);
        assertEquals(Collections.singletonList("tag=net, log=timeout"), crashlytics.logs);
        assertEquals("12", crashlytics.customKeys.get("level"));
        assertFalse(crashlytics.customKeys.containsKey(""));
        Throwable reported = lastReported();
        // The message joins the name, the message and the extra map as JSON; the third argument
        // becomes the cause.
        assertEquals("exceptionName:NullPointer exceptionMsg:boom extraInfo:{\"scene\":\"shop\"}", reported.getMessage());
        assertEquals("lua cause", reported.getCause().getMessage());
    }

    @Test
    public void sdkAndScriptErrorsReachCrashlyticsThroughTheBridge() {
        IllegalStateException relayFailure = new IllegalStateException("relay failed");
        // Logger.exception passes the very same throwable on, not a wrapped copy.
        Logger.exception("relay", relayFailure);
        assertSame(relayFailure, lastReported());

        FirebaseCrashlyticsBridge.recordException("RuntimeError", "bad value", "stack traceback:\n\tmain.lua:12: in function 'f'\n\t[C]: in ?\n");
        Throwable script = lastReported();
        assertEquals("RuntimeError: bad value", script.getMessage());
        StackTraceElement[] frames = script.getStackTrace();
        assertEquals(2, frames.length);
        assertEquals("main.lua", frames[0].getFileName());
        assertEquals(12, frames[0].getLineNumber());
        assertEquals("in function 'f'", frames[0].getMethodName());
        assertEquals("[C]: in ?", frames[1].getMethodName());
    }

    @Test
    public void purchaseIsLoggedAsAnAppEvent() {
        GameHelper.LogPurchase("4.99", "EUR");
        List<Map.Entry<String, Bundle>> logged = AppEventsLogger.events;
        // The last entry is taken because the event list keeps events from earlier calls.
        Map.Entry<String, Bundle> purchase = logged.get(logged.size() - 1);
        assertEquals("fb_mobile_purchase", purchase.getKey());
        // The price text "4.99" arrives as the double 4.99 under _valueToSum.
        assertEquals(4.99, purchase.getValue().getDouble("_valueToSum"), 0);
        assertEquals("EUR", purchase.getValue().getString("fb_currency"));
    }

    @Test
    public void notificationAndPermissionStateAndPushSettings() {
        assertTrue(GameHelper.isNotificationEnabled());
        shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertFalse(GameHelper.isNotificationEnabled());

        // checkCameraPermission returns true while the camera permission is not granted, and false
        // once it is.
        assertTrue(GameHelper.checkCameraPermission());
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertFalse(GameHelper.checkCameraPermission());

        GameHelper.gotoPushSetting(game);
        // The intent must name this app's package, or the settings screen would not open on the
        // game's own notification settings.
        Intent settings = shadowOf(game).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(game.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
    }
}
