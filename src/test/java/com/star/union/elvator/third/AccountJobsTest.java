/*
 * Runs the account jobs (login, register, switch, new account, bind, unbind and verify) through
 * StarAccount with SuAccount joined to it, against a BackendStandIn server started fresh for each
 * test. Requests finish on other threads, so await idles the main looper and polls the recorded
 * listener calls, consuming the call it returns so a later wait needs a new one. Sign-in screens
 * started for a result are answered by answer, and the VK ID browser page by vkIdPage. The system
 * properties standin.user and standin.google.credential steer the sign-in answers and are cleared
 * after each test. The identity types read by bound are 2 google, 3 facebook, 5 line, 11 vk, 12
 * gpg and 14 huawei.
 */
package com.star.union.elvator.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.star.union.host.BackendStandIn;
import com.star.union.host.VkIdStandIn;
import com.star.union.network.ElvaTorSDK;
import com.star.union.network.entity.response.AccountInfo;
import com.star.union.network.entity.response.BindResult;
import com.star.union.network.listener.IElvaTorListener;
import com.star.union.network.plugin.StarAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The account jobs, each through StarAccount and SuAccount as ElvaTorSDK.init joins them, against
 * the sign-in stand-ins and a fresh backend stand-in. Sign-in screens are answered as the host
 * activity hands their results on to StarAccount.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /** Every listener call: the method's name, then its arguments. */
    private static final List<Object[]> calls = Collections.synchronizedList(new ArrayList<>());
    /**
     * Built once for the class; Object methods answer without being recorded, with hashCode 1.
     */
    private static final IElvaTorListener LISTENER = (IElvaTorListener) Proxy.newProxyInstance(
            IElvaTorListener.class.getClassLoader(), new Class<?>[]{IElvaTorListener.class}, (proxy, method, args) -> {
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 1 : "recorder";
                }
                List<Object> call = new ArrayList<>(Collections.singletonList(method.getName()));
                Collections.addAll(call, args == null ? new Object[0] : args);
                // Stored as an array whose first element is the method name.
                calls.add(call.toArray());
                return null;
            });
    private final StarAccount account = StarAccount.getInstance();
    private BackendStandIn backend;
    private Activity activity;

    @Before
    public void startSdk() throws Exception {
        backend = BackendStandIn.start();
        // Calls left over from an earlier test would satisfy await too early.
        calls.clear();
        ElvaTorSDK sdk = ElvaTorSDK.getInstance();
        sdk.setListener(LISTENER);
        sdk.attachBaseContext(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.init(activity, 1001, 1);
        // Points all three endpoints at this test's own server.
        sdk.setEndpointConfigFromJson(backend.baseUrl(), backend.baseUrl(), backend.baseUrl(), false);
        // init joins the account plug-in once a process; this test's activity joins it the same way
        account.init("com.star.union.elvator.third.SuAccount", RuntimeEnvironment.getApplication(), activity);
    }

    @After
    public void stopBackend() {
        backend.stop();
        // A test that sets these properties would otherwise leave them in place for the next test.
        System.clearProperty("standin.user");
        System.clearProperty("standin.google.credential");
    }

    /** Runs the main looper until a listener got this call; its arguments after the name. */
    private static Object[] await(String method) throws InterruptedException {
        // Waits up to 30 s in 20 ms steps, draining the main looper each round.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (calls) {
                for (Iterator<Object[]> it = calls.iterator(); it.hasNext(); ) {
                    Object[] call = it.next();
                    if (call[0].equals(method)) {
                        // Removing the matched call means two waits for the same name need two
                        // calls, which calling touristLogin twice relies on.
                        it.remove();
                        // Drops the name at index 0, so index 0 of the result is the first
                        // argument.
                        return Arrays.copyOfRange(call, 1, call.length);
                    }
                }
            }
        }
        throw new AssertionError("no " + method + " call; calls: " + names());
    }

    private static List<String> names() {
        List<String> names = new ArrayList<>();
        synchronized (calls) {
            for (Object[] call : calls) {
                // Formatted as [name, arg, ...], the form assertNoCall matches on.
                names.add(Arrays.toString(call));
            }
        }
        return names;
    }

    /** Answers the sign-in screen the SDK started for a result, with its result code only, as the console does. */
    private void answer(int resultCode) throws InterruptedException {
        ShadowActivity.IntentForResult started = null;
        // Allows up to 10 s for the SDK to start a screen for a result.
        for (long end = System.currentTimeMillis() + 10000; started == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivityForResult();
        }
        assertNotNull("no screen started for a result", started);
        // The request code is the one the screen was started with; only the result code comes
        // back, with no data intent.
        account.onActivityResult(started.requestCode, resultCode, null);
    }

    /** The VK ID page that the SDK opened in the browser, answered as the browser does: its redirect reaches the activity. */
    private void vkIdPage() {
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Skips started intents that are not ACTION_VIEW, leaving the browser one.
        while (started != null && !Intent.ACTION_VIEW.equals(started.getAction())) {
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals("id.vk.com", started.getData().getHost());
        // VkIdStandIn.authorize turns the page address into the redirect, which the VK handler
        // receives as a new intent.
        ThirdNewVK.getInstance().onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(VkIdStandIn.authorize(started.getDataString()))));
    }

    /** Fails if a listener got this call. */
    private static void assertNoCall(String method) {
        shadowOf(Looper.getMainLooper()).idle();
        for (String call : names()) {
            // Matches "[method," so that a call whose name merely starts with the same text is not
            // counted.
            assertFalse(call, call.startsWith("[" + method + ","));
        }
    }

    /** The user id bound on the account under this identity type, null if none. */
    private static String bound(AccountInfo info, int identityType) {
        // Returns the credential of the first bind with that type.
        for (BindResult bind : info.getBind_infos()) {
            if (bind.getIdentity_type() == identityType) {
                return bind.getIdentity_credential();
            }
        }
        return null;
    }

    private AccountInfo touristLogin() throws InterruptedException {
        account.login("tourist");
        // loginSuccess carries the channel name first, then the AccountInfo.
        return (AccountInfo) await("loginSuccess")[1];
    }

    @Test
    public void touristLoginGivesTheDeviceItsGuestAccount() throws Exception {
        AccountInfo first = touristLogin();
        assertTrue(first.isIs_new_account());
        // A second tourist login on the same device must return the same account.
        assertEquals(first.getAccount_id(), touristLogin().getAccount_id());
    }

    @Test
    public void googleLoginThroughCredentialManager() throws Exception {
        // The google path needs no answered screen; its credential comes without an activity
        // result.
        account.login("google");
        Object[] success = await("loginSuccess");
        assertEquals("google", success[0]);
        assertEquals("test-user", bound((AccountInfo) success[1], 2));
        assertNotNull(ElvaTorSDK.getInstance().getAccountInfo());
    }

    @Test
    public void googleWithoutCredentialFallsBackToTheLegacyPickerForTheSameAccount() throws Exception {
        account.login("google");
        long viaCredentialManager = ((AccountInfo) await("loginSuccess")[1]).getAccount_id();
        // With the credential turned off, the same login starts the legacy picker for a result,
        // and the account must still be the one found before.
        System.setProperty("standin.google.credential", "false");
        account.login("google");
        answer(Activity.RESULT_OK);
        Object[] success = await("loginSuccess");
        assertEquals("google", success[0]);
        assertEquals(viaCredentialManager, ((AccountInfo) success[1]).getAccount_id());
    }

    @Test
    public void facebookLogin() throws Exception {
        account.login("facebook");
        answer(Activity.RESULT_OK);
        Object[] success = await("loginSuccess");
        assertEquals("facebook", success[0]);
        assertEquals("test-user", bound((AccountInfo) success[1], 3));
    }

    @Test
    public void cancelledSignInGivesTheCancelCallback() throws Exception {
        account.login("facebook");
        // A cancelled result must give cancelLogin and no loginFailed.
        answer(Activity.RESULT_CANCELED);
        await("cancelLogin");
        assertNoCall("loginFailed");
    }

    @Test
    public void vkLogin() throws Exception {
        account.login("vk");
        answer(Activity.RESULT_OK);
        Object[] success = await("loginSuccess");
        assertEquals("vk", success[0]);
        // The VK id is the hash code of the user name with its sign bit masked off, so it is never
        // negative.
        assertEquals(String.valueOf("test-user".hashCode() & Integer.MAX_VALUE), bound((AccountInfo) success[1], 11));
    }

    @Test
    public void vkIdLoginWithItsRedirectReachesTheVkAccount() throws Exception {
        account.login("vk");
        answer(Activity.RESULT_OK);
        long vkAccount = ((AccountInfo) await("loginSuccess")[1]).getAccount_id();
        // vk_new opens the VK ID page instead of a screen for a result, yet success is still
        // reported under vk, for the same account.
        account.login("vk_new");
        vkIdPage();
        Object[] success = await("loginSuccess");
        assertEquals("vk", success[0]);
        assertEquals(vkAccount, ((AccountInfo) success[1]).getAccount_id());
    }

    @Test
    public void playGamesLogin() throws Exception {
        account.login("gpg");
        Object[] success = await("loginSuccess");
        assertEquals("gpg", success[0]);
        assertEquals("test-user", bound((AccountInfo) success[1], 12));
    }

    @Test
    public void lineLoginLeavesLaterScreensOfOtherChannelsAlone() throws Exception {
        account.login("line");
        answer(Activity.RESULT_OK);
        Object[] success = await("loginSuccess");
        assertEquals("line", success[0]);
        assertEquals("test-user", bound((AccountInfo) success[1], 5));
        // A later facebook screen's result must reach the facebook handler and not be taken by the
        // line one.
        account.login("facebook");
        answer(Activity.RESULT_CANCELED);
        await("cancelLogin");
        assertNoCall("loginFailed");
    }

    @Test
    public void huaweiLogin() throws Exception {
        account.login("huawei");
        answer(Activity.RESULT_OK);
        Object[] success = await("loginSuccess");
        assertEquals("huawei", success[0]);
        assertEquals("test-user", bound((AccountInfo) success[1], 14));
    }

    @Test
    public void playGamesRegisterJoinsTheGuestAccountAndCoverMakesANewOne() throws Exception {
        long guest = touristLogin().getAccount_id();
        // Register after a guest login puts the Play Games identity on the guest account; cover
        // then gives a new account holding that identity.
        account.loginV2("gpg", ElvaTorSDK.PGS_LOGIN);
        AccountInfo registered = (AccountInfo) await("loginSuccess")[1];
        assertEquals(guest, registered.getAccount_id());
        assertEquals("test-user", bound(registered, 12));
        account.loginV2("gpg", ElvaTorSDK.PGS_COVER_LOGIN);
        AccountInfo covered = (AccountInfo) await("loginSuccess")[1];
        assertNotEquals(guest, covered.getAccount_id());
        assertEquals("test-user", bound(covered, 12));
    }

    /** With no player signed in to Play Games, register falls back to one guest login, however many listeners the game set. */
    @Test
    public void playGamesRegisterWithoutAPlayerLogsTheGuestInOnce() throws Exception {
        // An empty user means no player is signed in to Play Games.
        System.setProperty("standin.user", "");
        // A second listener that records nothing: it answers equals and hashCode and returns null
        // for every other call.
        IElvaTorListener other = (IElvaTorListener) Proxy.newProxyInstance(IElvaTorListener.class.getClassLoader(),
                new Class<?>[]{IElvaTorListener.class}, (proxy, method, args) -> method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 2 : null);
        ElvaTorSDK.getInstance().setListener(other);
        try {
            account.loginV2("gpg", ElvaTorSDK.PGS_LOGIN);
            await("loginSuccess");
            // Two more seconds of idling give any second login time to report.
            for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNoCall("loginSuccess");
        } finally {
            // Removed again so later tests keep a single listener in the shared SDK.
            ElvaTorSDK.getInstance().getElvaTorListeners().remove(other);
        }
    }

    @Test
    public void playGamesSwitchMovesThePlayerToTheChannelAccount() throws Exception {
        account.loginV2("gpg", ElvaTorSDK.PGS_LOGIN);
        long guest = ((AccountInfo) await("loginSuccess")[1]).getAccount_id();
        // A switch with facebook after a Play Games login moves to a different account that holds
        // both identities.
        account.loginV2("facebook", ElvaTorSDK.PGS_SWITCH);
        answer(Activity.RESULT_OK);
        Object[] success = await("loginSuccess");
        assertEquals("facebook", success[0]);
        AccountInfo switched = (AccountInfo) success[1];
        assertNotEquals(guest, switched.getAccount_id());
        assertEquals("test-user", bound(switched, 3));
        assertEquals("test-user", bound(switched, 12));
    }

    @Test
    public void newAccountLeavesTheGuestAccount() throws Exception {
        long guest = touristLogin().getAccount_id();
        // loginNewAccount leaves the guest account, and the next tourist login returns the new
        // one.
        account.loginNewAccount();
        AccountInfo fresh = (AccountInfo) await("loginSuccess")[1];
        assertNotEquals(guest, fresh.getAccount_id());
        assertEquals(fresh.getAccount_id(), touristLogin().getAccount_id());
    }

    @Test
    public void bindJoinsTheIdentityToTheAccount() throws Exception {
        long guest = touristLogin().getAccount_id();
        account.bind("facebook");
        answer(Activity.RESULT_OK);
        // bindSuccess carries the AccountInfo as its first argument.
        AccountInfo bound = (AccountInfo) await("bindSuccess")[0];
        assertEquals(guest, bound.getAccount_id());
        assertEquals("test-user", bound(bound, 3));
        assertTrue(account.isBindChannel("facebook"));
    }

    @Test
    public void bindOfAnIdentityHeldByAnotherAccountFails() throws Exception {
        // The gpg login gives that identity to one account, and the tourist login that follows
        // moves to another, so binding gpg there must fail with IDENTITY_TAKEN.
        account.login("gpg");
        await("loginSuccess");
        touristLogin();
        account.bind("gpg");
        assertEquals(BackendStandIn.IDENTITY_TAKEN, await("bindFailed")[0]);
        assertFalse(account.isBindChannel("gpg"));
    }

    @Test
    public void unbindTakesTheIdentityOffTheAccount() throws Exception {
        touristLogin();
        account.bind("huawei");
        answer(Activity.RESULT_OK);
        await("bindSuccess");
        account.unBind("huawei");
        // Unbinding also starts a sign-in screen, so it is answered too.
        answer(Activity.RESULT_OK);
        AccountInfo unbound = (AccountInfo) await("unBindSuccess")[0];
        // unBindSuccess names the removed user id and lists no type 14 bind.
        assertEquals("test-user", unbound.getUnbind_userid());
        assertNull(bound(unbound, 14));
        assertFalse(account.isBindChannel("huawei"));
    }

    @Test
    public void verifyFindsTheAccountOfTheIdentityOnly() throws Exception {
        account.login("line");
        answer(Activity.RESULT_OK);
        long lineAccount = ((AccountInfo) await("loginSuccess")[1]).getAccount_id();
        account.verify("line");
        answer(Activity.RESULT_OK);
        Object[] verified = await("verifySuccess");
        assertEquals("line", verified[0]);
        assertEquals(lineAccount, ((AccountInfo) verified[1]).getAccount_id());
        // Another user on the line side has no account, so verify fails with NO_ACCOUNT.
        System.setProperty("standin.user", "someone-else");
        account.verify("line");
        answer(Activity.RESULT_OK);
        assertEquals(BackendStandIn.NO_ACCOUNT, await("verifyFailed")[0]);
    }

    @Test
    public void bindStateIsReadPerChannel() throws Exception {
        touristLogin();
        // google and vk_new need no screen result, while huawei does.
        account.bind("google");
        await("bindSuccess");
        account.bind("vk_new");
        vkIdPage();
        await("bindSuccess");
        account.bind("huawei");
        answer(Activity.RESULT_OK);
        await("bindSuccess");
        // A bind made through vk_new reads as bound for vk too.
        for (String channel : new String[]{"google", "vk", "vk_new", "huawei"}) {
            assertTrue(channel, account.isBindChannel(channel));
        }
        for (String channel : new String[]{"facebook", "gpg", "twitter"}) {
            assertFalse(channel, account.isBindChannel(channel));
        }
    }

    @Test
    public void unknownChannelGivesItsErrorCode() throws Exception {
        account.login("twitter");
        // An unknown channel fails with 10002, the channel name and NOT FOUND CHANNEL; bind fails
        // with the same code.
        assertEquals(Arrays.asList(10002, "twitter", "NOT FOUND CHANNEL"), Arrays.asList(await("loginFailed")));
        account.bind("twitter");
        assertEquals(10002, await("bindFailed")[0]);
    }
}
