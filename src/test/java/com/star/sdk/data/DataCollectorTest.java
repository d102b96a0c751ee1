package com.star.sdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.star.sdk.data.bean.DataReportBean;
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
        System.setProperty("star.agent_uri", backend.baseUrl());
    }

    @AfterClass
    public static void stopCollector() {
        System.clearProperty("star.agent_uri");
        backend.stop();
    }

    @Test
    public void appStartReachesTheCollectorWithTheDeviceId() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ElvaTorApplication);
        JsonObject start = await(() -> find(collector.reports(), "st_app_start"));
        String deviceId = start.getAsJsonObject("data").get("st_device_id").getAsString();
        assertFalse(deviceId.isEmpty());
        assertEquals(DeviceIdHelper.INSTANCE.getDeviceId(app), deviceId);
    }

    @Test
    public void refusedEventStaysStoredAndIsSentOnTheNextStart() {
        Application app = RuntimeEnvironment.getApplication();
        awaitRules(app);
        collector.setRefusing(true);
        // the activity's end is the session's end
        Robolectric.buildActivity(Activity.class).setup().pause().stop().destroy();
        String uid = await(() -> find(collector.refused(), "st_app_end")).get("uid").getAsString();
        assertTrue(await(() -> stored(app, uid) ? true : null));

        collector.setRefusing(false);
        new StarReporter(app);
        await(() -> collector.reports().stream().filter(r -> uid.equals(r.get("uid").getAsString())).findFirst().orElse(null));
        assertTrue(await(() -> stored(app, uid) ? null : true));
    }

    @Test
    public void returnFromTheBackgroundIsAStartWithItsSource() {
        awaitRules(RuntimeEnvironment.getApplication());
        Intent deepLink = new Intent(Intent.ACTION_VIEW, Uri.parse("elvator://open?from=push"));
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class, deepLink).setup();
        activity.pause().stop();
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
        await(() -> LocalPrefs.INSTANCE.read(app, "st_app_install"));
    }

    private static boolean stored(Application app, String uid) {
        List<DataReportBean> rows = EventDatabase.Companion.obtain(app).queryData(false);
        return rows.stream().anyMatch(row -> uid.equals(row.getUid()));
    }

    private static JsonObject find(List<JsonObject> reports, String eventName) {
        return reports.stream()
                .filter(r -> eventName.equals(eventName(r.getAsJsonObject("data"))))
                .reduce((first, last) -> last).orElse(null);
    }

    /** Device reports carry no event name. */
    private static String eventName(JsonObject data) {
        return data.has("st_event_name") && !data.get("st_event_name").isJsonNull() ? data.get("st_event_name").getAsString() : null;
    }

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
        return null;
    }
}
