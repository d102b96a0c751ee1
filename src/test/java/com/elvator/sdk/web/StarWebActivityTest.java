/*
 * Drives StarWebActivity end to end under Robolectric, against a BackendStandIn server started
 * fresh for each test. Every test goes through open, which lets StarSdkWeb.jumpWeb build the
 * launch intent and then creates the activity from that intent. A plain address is loaded
 * directly, while a JSON argument makes the page ask the backend first. Because the backend
 * answers on other threads, await sleeps and drains the main looper until a condition holds.
 */
package com.elvator.sdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elvator.sdk.web.activity.StarWebActivity;
import com.elvator.sdk.web.view.StarWebView;
import com.google.gson.JsonObject;
import com.star.sdk.data.ClientConfigStore;
import com.star.union.elvator.R;
import com.star.union.host.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPairGenerator;
import java.util.function.BooleanSupplier;

/** The web page: opened from StarSdkWeb.jumpWeb with a URL or a questionnaire. */
@RunWith(RobolectricTestRunner.class)
public class StarWebActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendStandIn backend;
    private String baseUrl;

    @Before
    public void startBackend() throws Exception {
        backend = BackendStandIn.start();
        baseUrl = backend.baseUrl();
        // init must run before the gateway is set and before any jumpWeb call, since open goes
        // through this same singleton.
        StarSdkWeb.Companion.getInstance().init(app, 7, "en");
        // Points the client's gateway list at the local server alone, so every request the page
        // makes goes to it.
        ClientConfigStore.INSTANCE.clientConfig().setOpen_gateway(new String[]{baseUrl});
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private StarWebActivity open(String jumpInfo) {
        StarSdkWeb.Companion.getInstance().jumpWeb(app, jumpInfo);
        // jumpWeb only starts an activity; the shadow application hands back the intent it was
        // given, so the test can build the activity itself.
        Intent started = shadowOf(app).getNextStartedActivity();
        // setup runs create, start and resume, so the web view has its clients and its first load
        // by the time the activity is returned.
        return Robolectric.buildActivity(StarWebActivity.class, started).setup().get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds; each round drains the main looper so
        // that callbacks posted from background threads run.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void urlOpensWithTitleBackAndClose() {
        StarWebActivity activity = open("game.example/news");
        StarWebView web = activity.findViewById(R.id.star_webView);
        // The address was given without a scheme and is loaded with https in front.
        assertEquals("https://game.example/news", shadowOf(web).getLastLoadedUrl());

        // The chrome client is called by hand because no real page loads here; the title bar must
        // then copy the title.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, web.getTitle());
        assertEquals(web.getTitle(), ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        // With history to go back to, the back button steps the page back once and leaves the
        // activity open, while close finishes it.
        shadowOf(web).setCanGoBack(true);
        activity.findViewById(R.id.img_back).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.img_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLinkToAnotherSiteOpensInTheBrowserAwayFromTheBridge() {
        StarWebActivity activity = open("game.example/news");
        StarWebView web = activity.findViewById(R.id.star_webView);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // false keeps a link on the same host inside the web view; true means the activity handled
        // it itself by starting the browser intent read below.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://game.example/events"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://ads.example/offer"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://ads.example/offer", browser.getDataString());
    }

    @Test
    public void questionnaireLoadsTheConfiguredPageAndSubmitsTheActivity() throws Exception {
        StarWebActivity activity = open("{\"activity_id\":\"a1\",\"account_id\":\"u1\",\"role_id\":\"r1\"}");
        StarWebView web = activity.findViewById(R.id.star_webView);

        // The questionnaire's address comes from the backend, so both the load and the later
        // submission are polled.
        await(() -> (baseUrl + "web/marketing").equals(shadowOf(web).getLastLoadedUrl()));
        await(() -> backend.web().submissions.size() == 1);
        JsonObject submitted = backend.web().submissions.get(0);
        assertEquals("a1", submitted.get("activity_id").getAsString());
        assertEquals(1, submitted.get("event_type").getAsInt());
    }

    @Test
    public void aRequestTheServerCannotVerifyShowsTheErrorText() throws Exception {
        // A freshly generated 2048-bit RSA public key, which the backend's keys do not pair with,
        // replaces the configured key.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        String otherKey = Base64.encodeToString(generator.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
        StarSdkWeb.Companion.getInstance().init(0, 7, "en", "web-test-sign-key", otherKey);

        StarWebActivity activity = open("{\"activity_id\":\"a1\"}");

        await(() -> ShadowToast.getLatestToast() != null);
        // The error text is formatted with code 3, and no submission may reach the backend.
        assertEquals(activity.getString(R.string.star_sdk_web_error, 3), ShadowToast.getTextOfLatestToast());
        assertTrue(backend.web().submissions.isEmpty());
    }
}
