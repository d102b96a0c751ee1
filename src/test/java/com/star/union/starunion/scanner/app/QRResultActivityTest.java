package com.star.union.starunion.scanner.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.star.union.elvator.R;
import com.star.union.host.BackendStandIn;
import com.star.union.host.UnityConsole;
import com.star.union.network.ElvaTorSDK;
import com.star.union.network.entity.response.AccountInfo;
import com.star.union.network.listener.IElvaTorListener;
import com.star.union.starunion.third.ThirdQr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** The QR login: the game opens the scanner for its account, the code read is authorised on the result screen. */
@RunWith(RobolectricTestRunner.class)
public class QRResultActivityTest {
    private static BackendStandIn backend;
    /**
     * Filled by the listener from loginSuccess's second argument and read by the test thread
     * through await.
     */
    private static final AtomicReference<AccountInfo> login = new AtomicReference<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private final ElvaTorSDK sdk = ElvaTorSDK.getInstance();
    private Activity game;

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Checks up to 1000 times, 10 ms apart, idling the main looper each time, for about ten
        // seconds; the final assert fails the test if the condition never held.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The game's SDK, pointed at the stand-in, with a guest account logged in. */
    @Before
    public void loginAsTheGameDoes() throws Exception {
        if (backend == null) {
            backend = BackendStandIn.start();
            // Set once, together with the backend; the proxy keeps only loginSuccess's account,
            // answers equals and hashCode, and returns null for everything else.
            sdk.setListener((IElvaTorListener) Proxy.newProxyInstance(IElvaTorListener.class.getClassLoader(),
                    new Class<?>[]{IElvaTorListener.class}, (proxy, method, args) -> {
                        if (method.getName().equals("loginSuccess")) {
                            login.set((AccountInfo) args[1]);
                        }
                        return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : null;
                    }));
        }
        game = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.attachBaseContext(app);
        sdk.init(game, 1001, 1);
        sdk.setEndpointConfigFromJson(backend.baseUrl(), backend.baseUrl(), backend.baseUrl(), false);
        // Cleared before logging in so that await waits for this test's login and not an earlier
        // one.
        login.set(null);
        sdk.buildAccount(false);
        await(() -> login.get() != null);
    }

    private QRResultActivity openResult() {
        // Built from the next intent the application recorded as started, so it must be called
        // after whatever started QRResultActivity.
        return Robolectric.buildActivity(QRResultActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void scannedCodeIsAuthorisedForTheGamesAccount() throws Exception {
        long accountId = login.get().getAccount_id();
        // With camera permission granted, the permission activity finishes at once and the scanner
        // is the next activity started.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ThirdQr.openScanCode(game, 7, 1001, String.valueOf(accountId), "Nick", "r1");
        Activity permission = Robolectric.buildActivity(ApplyPermissionActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(permission.isFinishing());
        QRScannerActivity scanner = Robolectric.buildActivity(QRScannerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        String scanNo = backend.newLoginScanNo();
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        // A camera keeps sending frames; ZXing misses about one perfectly drawn code in a hundred,
        // so each frame shows the code anew until one reads.
        for (int frame = 0; frame < 5 && !scanner.isFinishing(); frame++) {
            // Each frame draws the login text for the backend's fresh scan number at the camera's
            // preview size.
            shadowOf(camera).invokePreviewCallback(UnityConsole.frameShowing(BackendStandIn.loginQrText(scanNo), camera.getParameters().getPreviewSize()));
        }
        assertTrue(scanner.isFinishing());
        QRResultActivity screen = openResult();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_root).getVisibility());

        // The test waits for the screen to finish, then checks that the backend recorded the
        // game's account for that scan number.
        screen.findViewById(R.id.tv_confirm).performClick();
        await(screen::isFinishing);
        assertEquals(Long.valueOf(accountId), backend.qrAuthorisedAccount(scanNo));
    }

    @Test
    public void aCodeTheBackendRefusesKeepsTheScreenAndSaysSo() throws Exception {
        // The backend never made this scan number, so it refuses the authorisation; the screen
        // must stay open and toast the failure text.
        QRResultActivity.start(game, BackendStandIn.loginQrText("never-made"));
        QRResultActivity screen = openResult();

        screen.findViewById(R.id.tv_confirm).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(screen.getString(R.string.star_authorizationFailure), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void textThatIsNoLoginCodeShowsTheTip() {
        // Text that is not a login code shows the tip and hides the main layout.
        QRResultActivity.start(game, "https://example.com/not-a-login-code");
        QRResultActivity screen = openResult();

        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_tips).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_root).getVisibility());
    }
}
