/*
 * Checks the data collector that starts with the application, against one BackendStandIn server
 * that serves the whole class and records every report it accepts or refuses. Tests first wait for
 * the install report to be accepted. They then drive activity lifecycles or the app's own
 * StarReporter, and poll the collector's lists or the local event database until the expected
 * report or row shows up. The collector's refusal flag is shared, so each test that sets it clears
 * it again before it expects delivery.
 */
package com.star.sdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.star.sdk.data.bean.DataReportBean;
import com.star.sdk.data.bean.EventConfigBean;
import com.star.union.elvator.ElvaTorApplication;
import com.star.union.host.BackendStandIn;
import com.star.union.host.CollectorStandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.Supplier;

/**
 * The data collector as the app starts it: ElvaTorApplication.attachBaseContext runs DataSdk.init,
 * whose reporter sends its events to the collector stand-in (star.agent_uri points at it).
 */
@RunWith(RobolectricTestRunner.class)
public class DataCollectorTest {
    private static BackendStandIn backend;
    private static CollectorStandIn collector;

    @BeforeClass
    public static void startCollector() throws Exception {
        backend = BackendStandIn.start();
        collector = backend.collector();
        // Set once before any test's application is created, since the collector address is read
        // as the application attaches.
        System.setProperty("star.agent_uri", backend.baseUrl());
    }

    @AfterClass
    public static void stopCollector() {
        // Cleared afterwards so later test classes do not send reports to a stopped server.
        System.clearProperty("star.agent_uri");
        backend.stop();
    }

    @Test
    public void appStartReachesTheCollectorWithTheDeviceId() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ElvaTorApplication);
        // find keeps the last matching report, so when several starts are recorded across tests
        // the newest one is read.
        JsonObject start = await(() -> find(collector.reports(), "st_app_start"));
        String deviceId = start.getAsJsonObject("data").get("st_device_id").getAsString();
        assertFalse(deviceId.isEmpty());
        assertEquals(DeviceIdHelper.INSTANCE.getDeviceId(app), deviceId);
    }

    @Test
    public void refusedEventStaysStoredAndIsSentOnTheNextStart() {
        Application app = RuntimeEnvironment.getApplication();
        awaitRules(app);
        // From here on the collector answers with a refusal, so the reporter has to keep the
        // event.
        collector.setRefusing(true);
        // the activity's end is the session's end
        Robolectric.buildActivity(Activity.class).setup().pause().stop().destroy();
        // The uid identifies this one event both in the refused list and in the database.
        String uid = await(() -> find(collector.refused(), "st_app_end")).get("uid").getAsString();
        // Mapping false to null keeps await polling until the row has been written.
        assertTrue(await(() -> stored(app, uid) ? true : null));

        collector.setRefusing(false);
        // A new reporter stands for the next app start, after which a report with the same uid
        // must arrive.
        new StarReporter(app);
        await(() -> collector.reports().stream().filter(r -> uid.equals(r.get("uid").getAsString())).findFirst().orElse(null));
        // The inverse mapping waits until the row has been deleted after delivery.
        assertTrue(await(() -> stored(app, uid) ? null : true));
    }

    @Test
    public void refusedUserPropertyIsSentAgainAsAUserReportAndThenRemoved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        awaitRules(app);
        collector.setRefusing(true);
        // Sent through the reporter the application created, read by reflection, rather than
        // through a new one.
        appReporter().reportUserPropertyEventValue("{\"vip_level\":3}");
        String uid = await(() -> collector.refused().stream().filter(r -> r.get("data").toString().contains("vip_level"))
                .findFirst().orElse(null)).get("uid").getAsString();
        // Passing true asks queryData for the user-property rows instead of the event rows.
        assertTrue(await(() -> stored(app, uid, true) ? true : null));

        collector.setRefusing(false);
        new StarReporter(app);
        JsonObject sent = await(() -> collector.reports().stream().filter(r -> uid.equals(r.get("uid").getAsString())).findFirst().orElse(null));
        // The resend goes out as a user report on the user path.
        assertEquals("/sdk/collector/user", sent.get("path").getAsString());
        assertTrue(await(() -> stored(app, uid, true) ? null : true));
    }

    @Test
    public void deviceDetailsCarryTheLocationAndTagTheyAreGiven() throws Exception {
        awaitRules(RuntimeEnvironment.getApplication());
        appReporter().reportDeviceMsg("52.52", "13.40", "tag-1");
        JsonObject details = await(() -> collector.reports().stream().map(r -> r.getAsJsonObject("data"))
                .filter(d -> "st_device_msg".equals(eventName(d)) && d.has("lat")).findFirst().orElse(null));
        assertEquals("52.52", details.get("lat").getAsString());
        assertEquals("13.40", details.get("lng").getAsString());
        assertEquals("tag-1", details.get("appTag").getAsString());
    }

    /** The event database: an app update that raises its version, and a config updated by a fresh bean. */
    @Test
    public void eventDatabaseUpgradesAndUpdatesConfigsStoredUnderTheirConfigId() {
        Application app = RuntimeEnvironment.getApplication();
        // Creates the database at version 1 and closes it, so that opening it at version 2 runs
        // the upgrade.
        new DatabaseHelper(app, "i18_upgrade", null, 1).getWritableDatabase().close();
        SQLiteDatabase upgraded = new DatabaseHelper(app, "i18_upgrade", null, 2).getWritableDatabase();
        // Four tables named from sdk_data_table must exist afterwards; the underscores in the LIKE
        // pattern also match any single character.
        assertEquals(4, upgraded.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name LIKE 'sdk_data_table%'", null).getCount());
        upgraded.close();

        EventDatabase database = EventDatabase.Companion.obtain(app);
        // The third argument is the interval; the second bean keeps the same event name, so it
        // refers to the same stored config.
        database.insertEventConfig(new EventConfigBean("i18_level_up", true, 1, 10L, null, 0L, 0L, null, null));
        EventConfigBean changed = new EventConfigBean("i18_level_up", true, 7, 10L, null, 0L, 0L, null, null);
        // The update must report exactly one changed row, and a query by the config id must then
        // read the new interval.
        assertEquals(1, database.updateEventConfig(changed));
        assertEquals(Integer.valueOf(7), database.queryEventConfig(changed.getConfigId()).getInterval());
    }

    @Test
    public void returnFromTheBackgroundIsAStartWithItsSource() {
        awaitRules(RuntimeEnvironment.getApplication());
        // The launch intent's address must come back as the start's res_type.
        Intent deepLink = new Intent(Intent.ACTION_VIEW, Uri.parse("elvator://open?from=push"));
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class, deepLink).setup();
        activity.pause().stop();
        // Restarting after stop counts as the return from the background, reported as a start with
        // is_retrieve true and a duration.
        activity.restart();
        JsonObject start = await(() -> collector.reports().stream()
                .map(r -> r.getAsJsonObject("data"))
                .filter(d -> "st_app_start".equals(eventName(d)) && d.get("is_retrieve").getAsBoolean())
                .findFirst().orElse(null));
        assertEquals("elvator://open?from=push", start.get("res_type").getAsString());
        assertTrue(start.has("duration"));
    }

    /**
     * The reporter has the collector's rules once its install report has been accepted; its own
     * start was built just before.
     */
    private static void awaitRules(Application app) {
        // Polls until LocalPrefs holds the install flag.
        await(() -> LocalPrefs.INSTANCE.read(app, "st_app_install"));
    }

    private static boolean stored(Application app, String uid) {
        return stored(app, uid, false);
    }

    private static boolean stored(Application app, String uid, boolean userProperty) {
        List<DataReportBean> rows = EventDatabase.Companion.obtain(app).queryData(userProperty);
        return rows.stream().anyMatch(row -> uid.equals(row.getUid()));
    }

    /** The reporter the app's collector started. */
    private static StarReporter appReporter() throws Exception {
        // The reporter is a private field of the StarDataManage singleton, so it is read by
        // reflection.
        Field reporter = StarDataManage.class.getDeclaredField("reporter");
        reporter.setAccessible(true);
        return (StarReporter) reporter.get(StarDataManage.Companion.getInstance());
    }

    private static JsonObject find(List<JsonObject> reports, String eventName) {
        return reports.stream()
                .filter(r -> eventName.equals(eventName(r.getAsJsonObject("data"))))
                .reduce((first, last) -> last).orElse(null);
    }

    /** Device reports carry no event name. */
    private static String eventName(JsonObject data) {
        // A missing name and a JSON null both give null, so device reports never match an event
        // name.
        return data.has("st_event_name") && !data.get("st_event_name").isJsonNull() ? data.get("st_event_name").getAsString() : null;
    }

    /**
     * Calls the condition every 50 ms for up to 30 s and returns its first non-null value; a
     * Boolean condition must map false to null to keep waiting.
     */
    private static <T> T await(Supplier<T> condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            T value = condition.get();
            if (value != null) {
                return value;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("the collector did not get there in time");
        // Never reached, since fail throws an AssertionError; the return only completes the
        // method.
        return null;
    }
}
