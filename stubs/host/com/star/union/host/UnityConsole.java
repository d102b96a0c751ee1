/*
 * The Unity console: plays the Unity engine (and the device around the app) so the SDK can be run
 * without a game. main() boots the app under Robolectric as Android would (the manifest's
 * Application, then the launcher activity, from a VIEW deep link when one is given as the first
 * argument), starts the backend stand-in and prints its base URL. Then each line of standard input
 * `method arg1 arg2 ...` calls that public method of the running activity, as the game's scripts
 * do: ${backend} becomes the stand-in's base URL, 'quoted words' make one argument ('' is empty),
 * and arguments are converted to the parameter types. After each line the main looper runs until
 * the SDK is quiet, and everything that reached the game or the device is printed:
 * `unity <- <method> <message>` for each UnitySendMessage, the events the analytics stand-ins
 * kept, shown dialogs and toasts, and each screen the SDK started. An activity of the app is created; another app's screen started for a
 * result is answered RESULT_OK (the camera with a picture, an album with a picture file), or
 * RESULT_CANCELED after a `cancel-next` line, and a permission request is granted (denied after
 * `cancel-next`). Other lines: `tap <view id>` taps that view of the shown dialog, `link <uri>`
 * hands a VIEW intent to the running activity (onNewIntent), `quit` ends.
 * `java <class> <method> args... [; <method> args...]...` calls a class as Unity's AndroidJavaClass
 * and AndroidJavaObject do: a public static method, or the constructor for `new`, then each call
 * after `;` on what the previous one returned. There ${activity} is the running game activity, a
 * JSON array word a List, a JSON object word a Map, and `callback` for an interface a proxy that
 * prints each call (AndroidJavaProxy). `push <JSON object>` hands Play services' message (a `token`
 * key: a new token) to the app's messaging service, `notification <JSON object>` brings the game
 * back from the background by a tap on a notification with those extras, `scan <text>` shows the
 * open scanner screen a QR code of that text; ${loginqr} is a new login code of the backend
 * stand-in. The Crashlytics, app events, collector, web and QR records the stand-ins kept are
 * printed too.
 */
package com.star.union.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.hardware.Camera;
import android.view.View;

import com.facebook.appevents.AppEventsLogger;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.singular.sdk.Singular;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class UnityConsole {
    public static void main(String[] args) {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        if (args.length > 0) {
            System.setProperty("console.link", args[0]);
        }
        org.junit.runner.Result result = new JUnitCore().run(Request.method(UnityConsole.class, "run"));
        for (Failure f : result.getFailures()) {
            System.err.println("console session failed: " + f.getTrace());
        }
        // Robolectric leaves non-daemon threads behind
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static final String PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    private final Application app = RuntimeEnvironment.getApplication();
    /** The app's running activities, the latest on top. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private int messagesShown;
    private int singularShown;
    private int firebaseShown;
    private int toastsShown;
    private int dialogsShown;
    private int crashesShown;
    private int crashLogsShown;
    private int appEventsShown;
    private int reportsShown;
    private int submissionsShown;
    private final Map<String, String> crashKeysShown = new HashMap<>();
    private String crashUserShown;
    /** The login codes' scan numbers that ${loginqr} made and whose authorisation is not printed yet. */
    private final List<String> loginQrs = new ArrayList<>();
    private boolean cancelNext;

    /** Where the console prints; tests may silence it. */
    public PrintStream out = System.out;
    /** How long nothing must happen before the SDK counts as quiet. */
    public long quietMillis = 1000;
    /** Every screen of another app that the SDK started, in order. */
    public final List<Intent> screens = new ArrayList<>();
    /** The stand-in's base URL, which ${backend} stands for. */
    public String backend;

    private static BackendStandIn standIn;

    /** Started before the app, so the data collector reports to it too (star.agent_uri). */
    @BeforeClass
    public static void startBackend() throws Exception {
        standIn = BackendStandIn.start();
        System.setProperty("star.agent_uri", standIn.baseUrl());
        System.setProperty("star.open_gateway", standIn.baseUrl());
    }

    @Test
    public void run() throws Exception {
        backend = standIn.baseUrl();
        out.println("backend " + backend);
        boot(System.getProperty("console.link"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                continue;
            }
            out.println("> " + line.trim());
            try {
                play(line);
            } catch (Exception e) {
                out.println("console: " + (e.getCause() != null ? e.getCause() : e));
                settle();
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).pause().stop().destroy();
        }
        standIn.stop();
    }

    /**
     * Makes the device (a camera, apps that answer the camera and album intents, Play services'
     * advertising id), starts the launcher activity, from a VIEW intent of this link when one is
     * given, and waits until the SDK is quiet; the launcher activity.
     */
    public Activity boot(String link) throws Exception {
        PackageManager pm = app.getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        for (Intent screen : new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "device.apps";
            info.activityInfo.name = "device.apps.Screen";
            shadowOf(pm).addResolveInfoForIntent(screen, info);
        }
        // Play services with its advertising id service, then the Play Store that tells it is there
        String adId = UUID.randomUUID().toString();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms"),
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), new Binder() {
                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                        reply.writeNoException();
                        reply.writeString(adId);
                        return true;
                    }
                });
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(pm).installPackage(store);
        Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
        if (link != null) {
            launch = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setComponent(launch.getComponent());
        }
        start(launch);
        settle();
        return stack.get(0).get();
    }

    /** Plays one console line, then runs the SDK until it is quiet. */
    public void play(String line) throws Exception {
        line = line.trim().replace("${backend}", String.valueOf(backend));
        if (line.contains("${loginqr}")) {
            loginQrs.add(standIn.newLoginScanNo());
            line = line.replace("${loginqr}", BackendStandIn.loginQrText(loginQrs.get(loginQrs.size() - 1)));
        }
        List<String> words = words(line);
        String command = words.remove(0);
        if (command.equals("cancel-next")) {
            cancelNext = true;
        } else if (command.equals("tap")) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            int id = app.getResources().getIdentifier(words.get(0), "id", app.getPackageName());
            View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
            (view != null ? view : top().findViewById(id)).performClick();
        } else if (command.equals("link")) {
            stack.get(0).newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(words.get(0))));
        } else if (command.equals("java")) {
            Class<?> type = Class.forName(words.remove(0));
            Object target = null;
            while (!words.isEmpty()) {
                int end = words.contains(";") ? words.indexOf(";") : words.size();
                Object value = call(type, target, words.get(0), new ArrayList<>(words.subList(1, end)));
                // a void method leaves the next call on the same object, as a Unity script keeps it
                if (value != null) {
                    target = value;
                    type = value.getClass();
                }
                words.subList(0, Math.min(end + 1, words.size())).clear();
            }
        } else if (command.equals("push")) {
            // Play services starts the service that the manifest declares for messaging events
            Intent event = extras(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), words.get(0));
            ResolveInfo service = app.getPackageManager().resolveService(event, 0);
            Robolectric.buildService(Class.forName(service.serviceInfo.name).asSubclass(android.app.Service.class), event)
                    .create().startCommand(0, 1).destroy();
        } else if (command.equals("notification")) {
            // the game goes to the background; the tapped notification brings it back with its extras
            ActivityController<? extends Activity> game = stack.get(0);
            game.pause().stop();
            settle();
            game.restart().newIntent(extras(new Intent(), words.get(0))).resume();
        } else if (command.equals("scan")) {
            Camera camera = ReflectionHelpers.getField(top(), "camera");
            shadowOf(camera).invokePreviewCallback(frameShowing(words.get(0), camera.getParameters().getPreviewSize()));
        } else {
            call(stack.get(0).get().getClass(), stack.get(0).get(), command, words);
        }
        settle();
    }

    /**
     * Calls the first public method of that name whose parameters take these words: the target's,
     * or a static one of the type when there is no target, its constructor for `new`; what it
     * returned.
     */
    private Object call(Class<?> type, Object target, String name, List<String> words) throws Exception {
        for (Executable m : name.equals("new") ? type.getConstructors() : type.getMethods()) {
            if (m instanceof Method && (!m.getName().equals(name) || Modifier.isStatic(m.getModifiers()) != (target == null))
                    || m.getParameterCount() != words.size()) {
                continue;
            }
            Object[] args = new Object[words.size()];
            try {
                for (int i = 0; i < args.length; i++) {
                    args[i] = convert(words.get(i), m.getParameterTypes()[i]);
                }
            } catch (IllegalArgumentException e) {
                continue;
            }
            m.setAccessible(true);
            Object value = m instanceof Constructor ? ((Constructor<?>) m).newInstance(args) : ((Method) m).invoke(target, args);
            if (!(m instanceof Method) || ((Method) m).getReturnType() != void.class) {
                out.println("= " + value);
            }
            return value;
        }
        throw new IllegalArgumentException("no public method " + name + " taking " + words.size() + " such arguments");
    }

    private Object convert(String word, Class<?> type) throws Exception {
        if (word.equals("${activity}") && type.isInstance(UnityPlayer.currentActivity)) return UnityPlayer.currentActivity;
        if (word.equals("callback") && type.isInterface()) {
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : type.getName();
                }
                out.println("callback " + type.getSimpleName() + "." + method.getName() + " " + (args == null ? "" : Arrays.toString(args)));
                return null;
            });
        }
        if (word.startsWith("[") && type.isAssignableFrom(ArrayList.class)) {
            JSONArray array = new JSONArray(word);
            List<String> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
            return list;
        }
        if (word.startsWith("{") && type.isAssignableFrom(HashMap.class)) {
            JSONObject object = new JSONObject(word);
            Map<String, String> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.getString(key));
            }
            return map;
        }
        if (type == int.class || type == Integer.class) return Integer.valueOf(word);
        if (type == long.class || type == Long.class) return Long.valueOf(word);
        if (type == double.class || type == Double.class) return Double.valueOf(word);
        if (type == float.class || type == Float.class) return Float.valueOf(word);
        if (type == boolean.class || type == Boolean.class) {
            if (!word.equals("true") && !word.equals("false")) throw new IllegalArgumentException(word);
            return Boolean.valueOf(word);
        }
        if (type.isAssignableFrom(String.class)) return word;
        throw new IllegalArgumentException(type.getName());
    }

    /** The intent with the JSON object's entries as string extras. */
    private static Intent extras(Intent intent, String json) throws Exception {
        JSONObject object = new JSONObject(json);
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            intent.putExtra(key, object.getString(key));
        }
        return intent;
    }

    /** A camera preview frame (NV21) showing the text as a QR code. */
    public static byte[] frameShowing(String text, Camera.Size size) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                int cx = x - (size.width - code.getWidth()) / 2, cy = y - (size.height - code.getHeight()) / 2;
                boolean dark = cx >= 0 && cy >= 0 && cx < code.getWidth() && cy < code.getHeight() && code.get(cx, cy);
                frame[y * size.width + x] = (byte) (dark ? 0 : 255);
            }
        }
        return frame;
    }

    private static List<String> words(String line) {
        List<String> words = new ArrayList<>();
        Matcher m = Pattern.compile("'([^']*)'|(\\S+)").matcher(line);
        while (m.find()) {
            words.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        return words;
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private void start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        stack.add(Robolectric.buildActivity(type, intent).setup());
        out.println("console started " + type.getSimpleName());
    }

    /** Runs the main looper, answering the SDK, until nothing has happened for quietMillis. */
    private void settle() throws Exception {
        long end = System.currentTimeMillis() + 60000;
        for (long quiet = System.currentTimeMillis(); System.currentTimeMillis() - quiet < quietMillis && System.currentTimeMillis() < end; ) {
            if (step()) {
                quiet = System.currentTimeMillis();
            }
        }
    }

    /** Runs the SDK as settle does until done holds (30 s at most), then until it is quiet. */
    public void await(BooleanSupplier done) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            step();
        }
        settle();
    }

    /** Runs what is due on the main looper and answers the SDK; whether anything happened. */
    private boolean step() throws Exception {
        boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        busy |= answerScreens() | print();
        if (!busy) {
            Thread.sleep(20);
        }
        return busy;
    }

    private boolean answerScreens() throws Exception {
        boolean busy = false;
        for (int i = stack.size() - 1; i > 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                stack.remove(i).pause().stop().destroy();
                busy = true;
            }
        }
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(app).getNextStartedActivityForResult()) != null) {
            busy = true;
            Intent intent = started.intent;
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                start(intent);
                continue;
            }
            if (!PERMISSIONS.equals(intent.getAction())) {
                screens.add(intent);
                out.println("console <- screen " + intent);
            }
            if (Intent.ACTION_VIEW.equals(intent.getAction()) && "id.vk.com".equals(intent.getData().getHost())) {
                // the browser on VK ID's sign-in page: its redirect comes back to the game
                stack.get(0).newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(VkIdStandIn.authorize(intent.getDataString()))));
                out.println("console answered VK ID sign-in");
            }
            if (started.requestCode < 0) {
                continue;
            }
            boolean ok = !cancelNext;
            cancelNext = false;
            if (PERMISSIONS.equals(intent.getAction())) {
                // the system's permission dialog: every permission asked is granted, or denied
                String[] names = intent.getStringArrayExtra(PERMISSION_NAMES);
                int[] results = new int[names.length];
                if (ok) {
                    shadowOf(app).grantPermissions(names);
                } else {
                    Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                }
                shadowOf(top()).receiveResult(intent, Activity.RESULT_OK,
                        new Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, results));
                out.println("console answered permission " + String.join(",", names) + (ok ? " granted" : " denied"));
                continue;
            }
            shadowOf(top()).receiveResult(intent, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, ok ? answer(intent) : null);
            out.println("console answered " + intent.getAction() + (ok ? " RESULT_OK" : " RESULT_CANCELED"));
        }
        shadowOf(app).clearNextStartedActivities();
        return busy;
    }

    /**
     * What another app's screen hands back: the camera its picture, an album a picture file, any
     * other screen an empty result.
     */
    private Intent answer(Intent screen) throws Exception {
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(40, 120, 200));
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(screen.getAction())) {
            return new Intent().putExtra("data", picture);
        }
        if (Intent.ACTION_PICK.equals(screen.getAction()) || Intent.ACTION_GET_CONTENT.equals(screen.getAction())) {
            File file = File.createTempFile("album", ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return new Intent().setData(Uri.fromFile(file));
        }
        return new Intent();
    }

    private boolean print() {
        boolean busy = false;
        synchronized (UnityPlayer.messages) {
            for (; messagesShown < UnityPlayer.messages.size(); messagesShown++, busy = true) {
                String[] m = UnityPlayer.messages.get(messagesShown);
                out.println("unity <- " + m[1] + " " + m[2]);
            }
        }
        synchronized (Singular.class) {
            for (; singularShown < Singular.events.size(); singularShown++, busy = true) {
                Map.Entry<String, JSONObject> e = Singular.events.get(singularShown);
                out.println("singular <- " + e.getKey() + " " + e.getValue());
            }
        }
        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(app);
        synchronized (firebase) {
            for (; firebaseShown < firebase.events.size(); firebaseShown++, busy = true) {
                Map.Entry<String, Bundle> e = firebase.events.get(firebaseShown);
                out.println("firebase <- " + e.getKey() + " " + e.getValue());
            }
        }
        if (toastsShown < ShadowToast.shownToastCount()) {
            toastsShown = ShadowToast.shownToastCount();
            out.println("toast " + ShadowToast.getTextOfLatestToast());
            busy = true;
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsShown < dialogs.size(); dialogsShown++, busy = true) {
            out.println("dialog " + dialogs.get(dialogsShown).getClass().getSimpleName());
        }
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        synchronized (crashlytics) {
            for (; crashesShown < crashlytics.exceptions.size(); crashesShown++, busy = true) {
                Throwable e = crashlytics.exceptions.get(crashesShown);
                out.println("crashlytics <- exception " + e + (e.getCause() != null ? " caused by " + e.getCause() : ""));
            }
            for (; crashLogsShown < crashlytics.logs.size(); crashLogsShown++, busy = true) {
                out.println("crashlytics <- log " + crashlytics.logs.get(crashLogsShown));
            }
            for (Map.Entry<String, String> key : crashlytics.customKeys.entrySet()) {
                if (!key.getValue().equals(crashKeysShown.put(key.getKey(), key.getValue()))) {
                    out.println("crashlytics <- key " + key.getKey() + "=" + key.getValue());
                    busy = true;
                }
            }
            if (crashlytics.userId != null && !crashlytics.userId.equals(crashUserShown)) {
                crashUserShown = crashlytics.userId;
                out.println("crashlytics <- user " + crashUserShown);
                busy = true;
            }
        }
        synchronized (AppEventsLogger.events) {
            for (; appEventsShown < AppEventsLogger.events.size(); appEventsShown++, busy = true) {
                Map.Entry<String, Bundle> e = AppEventsLogger.events.get(appEventsShown);
                out.println("app-events <- " + e.getKey() + " " + e.getValue());
            }
        }
        // a test that drives the console runs its own backend stand-in, which it reads itself
        if (standIn == null) {
            return busy;
        }
        List<JsonObject> reports = standIn.collector().reports();
        for (; reportsShown < reports.size(); reportsShown++, busy = true) {
            out.println("collector <- " + reports.get(reportsShown));
        }
        for (; submissionsShown < standIn.web().submissions.size(); submissionsShown++, busy = true) {
            out.println("web <- " + standIn.web().submissions.get(submissionsShown));
        }
        for (Iterator<String> scans = loginQrs.iterator(); scans.hasNext(); ) {
            String scanNo = scans.next();
            if (standIn.qrAuthorisedAccount(scanNo) != 0) {
                out.println("qr <- " + scanNo + " authorised by account " + standIn.qrAuthorisedAccount(scanNo));
                scans.remove();
                busy = true;
            }
        }
        return busy;
    }
}
