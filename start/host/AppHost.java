package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.qx.qgbox.activity.MainActivity;
import com.qx.qgbox.utils.BlueCmdUtils;
import com.tencent.mmkv.MMKV;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import moe.shizuku.manager.adb.AdbDaemon;
import standin.capture.ShadowMediaProjection;
import standin.gamepad.GamepadHost;
import standin.gamepad.GamepadUsbHost;
import standin.gamepad.StandInGamepad;
import standin.server.VendorServer;

/**
 * The host's part, inside a Robolectric sandbox: the stand-in vendor server on 127.0.0.1 (the
 * app's "server_ip" points at it), the stand-in gamepad connected to the phone, then the launcher
 * activity. Activities and services the app starts are followed, and a user's steps are played:
 * click:TEXT (a view showing TEXT, a clickable one before a label), item:TEXT (a list or grid row
 * showing TEXT), id:NAME (the view with that id), type:NAME=TEXT (text into an EditText),
 * tap:NAME[@FX,FY] / drag:FROM>TO (a finger on the view with id NAME or showing NAME, at its centre
 * or those fractions of its size, through the window's touch dispatch), back (the back key to the
 * focused window; from a system page the app opened: the user comes back unchanged), wait:MS,
 * allow (the system's permission dialog, the screen capture's consent, or the settings page the app
 * opened: the user allows or switches on what it asks for and comes back; the phone's "Allow USB
 * debugging?" prompt first, which back denies),
 * pick:NAME (on the picker the app opened, the user picks the picture NAME), pull:NAME (a finger
 * pulls the view with that id down: pull to refresh), display:NAME (the
 * phone starts projecting to the screen NAME), location:off / location:on (the user switches the
 * phone's location off or on); and on the gamepad's side press:KEY (a key goes
 * down, BlueCmdUtils' name), usb:attach / usb:detach (its cable goes in or out; the test class needs
 * {@code @Config(shadows = GamepadUsbHost.ShadowConnection.class)}) and gamepad:ota (it restarts
 * into its bootloader, the OTA-mode device). The gamepad's fields may be set before start (tests
 * set {@link #gamepad} directly; the start command passes -Dapp.gamepad="FIELD=VALUE;..." to
 * {@link #gamepad(String)}): a gamepad in OTA mode is not held by the phone, only seen by scans;
 * one with activationModule=true has its module (gamepad.module) advertising nearby.
 */
public class AppHost {

    public final VendorServer server = new VendorServer();
    public final StandInGamepad gamepad = new StandInGamepad();
    public GamepadHost gamepadHost;
    /** The gamepad on the phone's USB port while its cable is in (usb:attach), else null. */
    public GamepadUsbHost usbHost;
    private StandInGamepad.Output bleOutput;
    /** A wired gamepad: on the USB port from the start, not on BLE (-Dapp.gamepad's link=usb). */
    public boolean usbOnly;
    private static final String PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /** The services the app started, one instance each, as on a phone. */
    private final Map<String, ServiceController<? extends Service>> services = new java.util.LinkedHashMap<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private int toastsSeen;
    /** The phone's "Allow USB debugging?" prompt was on screen at the last look. */
    private boolean prompted;
    /** Pages outside the app (system settings, a picker) it opened for a result and not yet left, latest last. */
    public final List<ShadowActivity.IntentForResult> outside = new ArrayList<>();
    /** Who asked: the activity each request for a result came from, and each screen's request. */
    private final Map<ShadowActivity.IntentForResult, Activity> askedBy = new java.util.IdentityHashMap<>();
    private final Map<Activity, ShadowActivity.IntentForResult> openedFor = new java.util.IdentityHashMap<>();

    /** Starts the stand-ins and the launcher activity, and lets the start settle. */
    public AppHost start() throws Exception {
        server.start(0);
        MMKV.mmkvWithID("MyID", MMKV.MULTI_PROCESS_MODE).encode("server_ip", server.getBaseUrl());
        // the phone runs the services the app binds (USBService, the 769 OTA service) as Android does
        System.setProperty("robolectric.bindRealServices", "true");
        // a phone with BLE; fine location comes with coarse, as on a phone
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // its shared storage, and a game installed
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        installGame("com.example.demokart", "Demo Kart");
        if (usbOnly) {
            // a wired gamepad: the phone's Bluetooth is on, the gamepad is on its USB port only
            shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.BLUETOOTH_SCAN,
                    android.Manifest.permission.ACCESS_FINE_LOCATION);
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            usbHost = GamepadUsbHost.plugIn(gamepad);
        } else {
            gamepadHost = gamepad.otaMode ? GamepadHost.advertiseOnly(gamepad) : GamepadHost.attach(gamepad);
        }
        if (gamepad.activationModule && gamepad.module == null) {
            // its activation module, a CH573 with a radio of its own, near the phone as the gamepad reports it
            StandInGamepad module = new StandInGamepad();
            module.bleName = gamepad.moduleBleName;
            module.manufacturer = "CalroMex BM-766";
            module.vid = gamepad.moduleVid;
            module.pid = gamepad.modulePid;
            module.firmwareVersion = gamepad.moduleFirmwareVersion;
            module.mac = "C0:9A:4D:12:34:66";
            gamepad.module = module;
        }
        if (gamepad.module != null) {
            GamepadHost.advertiseOnly(gamepad.module);
        }
        activities.add(Robolectric.buildActivity(MainActivity.class).setup());
        settle(2000);
        return this;
    }

    /** The app closes (screens, then services taken down, their threads ended), then the stand-ins stop. */
    public void stop() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).get().isDestroyed()) {
                close(activities.get(i));
            }
        }
        activities.clear();
        for (android.content.ServiceConnection connection : new ArrayList<>(shadowOf(app).getBoundServiceConnections())) {
            try {
                app.unbindService(connection);
            } catch (RuntimeException e) {
                System.out.println("host: unbinding: " + e);
            }
        }
        for (ServiceController<? extends Service> c : services.values()) {
            try {
                c.destroy();
            } catch (RuntimeException e) {
                System.out.println("host: stopping " + c.get().getClass().getSimpleName() + ": " + e);
            }
        }
        services.clear();
        shadowOf(Looper.getMainLooper()).idle();
        if (usbHost != null) {
            usbHost.unplug();
        }
        server.stop();
    }

    /**
     * Sets up the stand-in gamepad before start (the start command's -Dapp.gamepad): FIELD=VALUE
     * pairs separated by ';' for its public fields (ints may be 0x hex, int arrays comma lists,
     * maps the number of slots it has), and link=usb for a wired gamepad (on USB from the start,
     * not on BLE).
     */
    public AppHost gamepad(String assignments) throws ReflectiveOperationException {
        for (String a : assignments.split(";")) {
            if (a.trim().isEmpty()) {
                continue;
            }
            String[] kv = a.split("=", 2);
            if (kv[0].trim().equals("link")) {
                usbOnly = kv.length > 1 && kv[1].trim().equals("usb");
                continue;
            }
            Field f = StandInGamepad.class.getField(kv[0].trim());
            String v = kv.length > 1 ? kv[1].trim() : "";
            if (f.getType() == int.class) {
                f.setInt(gamepad, Integer.decode(v));
            } else if (f.getType() == int[].class) {
                f.set(gamepad, java.util.Arrays.stream(v.split(",")).mapToInt(Integer::decode).toArray());
            } else if (f.getType() == byte[][].class) {
                // a number of slots: the gamepad keeps its first ones
                f.set(gamepad, java.util.Arrays.copyOf((byte[][]) f.get(gamepad), Integer.parseInt(v)));
            } else if (f.getType() == boolean.class) {
                f.setBoolean(gamepad, Boolean.parseBoolean(v));
            } else if (f.getType() == char.class) {
                f.setChar(gamepad, v.charAt(0));
            } else {
                f.set(gamepad, v);
            }
        }
        return this;
    }

    /**
     * Plays one step, then lets the app run for two seconds of its time. System.exit in the app
     * (see ProcessExit) ends the app's process, not the host: what the app started before it is
     * still followed.
     */
    @SuppressWarnings("removal")
    public AppHost step(String step) throws InterruptedException {
        boolean guard = System.getSecurityManager() == null;
        if (guard) {
            ProcessExit.install();
        }
        try {
            try {
                run(step.trim());
            } catch (ProcessExit exit) {
                processEnded(exit);
            }
            settle(2000);
        } finally {
            if (guard) {
                ProcessExit.uninstall();
            }
        }
        return this;
    }

    private void run(String step) throws InterruptedException {
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        if (step.startsWith("click:")) {
            clickable(check(find(arg, false), step)).performClick();
        } else if (step.startsWith("item:")) {
            View row = find(arg, true);
            if (row == null) {
                row = scrollTo(arg);
            }
            check(row, step);
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else if (step.startsWith("id:")) {
            check(findId(arg), step).performClick();
        } else if (step.startsWith("type:")) {
            String[] kv = arg.split("=", 2);
            ((EditText) check(findId(kv[0]), step)).setText(kv.length > 1 ? kv[1] : "");
        } else if (step.equals("back")) {
            if (outside.isEmpty() && !AdbDaemon.get().asking()) {
                backKey();
            } else {
                answer(false);
            }
        } else if (step.startsWith("wait:")) {
            settle(Long.parseLong(arg));
        } else if (step.equals("allow")) {
            answer(true);
        } else if (step.startsWith("pick:")) {
            for (int i = outside.size() - 1; i >= 0; i--) {
                if (!PERMISSIONS.equals(outside.get(i).intent.getAction())) {
                    giveBack(outside.remove(i), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(arg))));
                    return;
                }
            }
            throw new IllegalStateException("no picker open for " + step);
        } else if (step.startsWith("display:")) {
            // a Wi-Fi display (type 3), which the system gives FLAG_PRESENTATION, named as the user sees it
            ReflectionHelpers.callStaticMethod(ShadowDisplayManager.class, "addDisplayInternal",
                    ReflectionHelpers.ClassParameter.from(String.class, "w960dp-h540dp"),
                    ReflectionHelpers.ClassParameter.from(String.class, arg),
                    ReflectionHelpers.ClassParameter.from(int.class, 3));
        } else if (step.startsWith("location:")) {
            shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(arg.equals("on"));
        } else if (step.startsWith("tap:") || step.startsWith("drag:")) {
            // a finger down on FROM, for a drag moving to TO, then up, through the window's touch dispatch
            String[] ends = step.startsWith("drag:") ? arg.split(">", 2) : new String[]{arg, arg};
            View from = target(ends[0], step);
            touch(from.getRootView(), point(from, ends[0]), point(target(ends[1], step), ends[1]));
        } else if (step.startsWith("pull:")) {
            // a finger pulls the view down from its top and lets go (pull to refresh)
            View layout = check(findId(arg), step);
            long t = SystemClock.uptimeMillis();
            float x = layout.getWidth() / 2f;
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
            for (int i = 1; i <= 10; i++) {
                layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, 20 + i * 60, 0));
            }
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, 620, 0));
        } else if (step.startsWith("press:")) {
            try {
                gamepad.press(BlueCmdUtils.class.getField(arg).getInt(null));
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("no key " + step);
            }
        } else if (step.equals("gamepad:ota")) {
            // the gamepad restarts into its bootloader (e.g. an update broke off): it leaves the
            // links and comes back as the OTA device, on the cable if in, else by its advertisement
            gamepad.otaMode = true;
            if (usbHost != null) {
                usbHost.restart();
            } else {
                gamepadHost.detach();
                gamepadHost.advertise();
            }
        } else if (step.equals("usb:attach")) {
            // the gamepad's frames go to the cable from now on; the system tells the app
            bleOutput = outputOf(gamepad);
            usbHost = GamepadUsbHost.plugIn(gamepad);
            app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, usbHost.device()));
        } else if (step.equals("usb:detach")) {
            if (usbHost == null) {
                throw new IllegalStateException("no cable in for " + step);
            }
            usbHost.unplug();
            usbHost = null;
            gamepad.setOutput(bleOutput);
            app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
    }

    /**
     * The user answers the page the app opened last (the permission dialog, or a settings page
     * where allowing switches on what it asks for) and comes back; the asking screen gets the result.
     */
    private void answer(boolean allow) throws InterruptedException {
        // the phone's "Allow USB debugging?" prompt is over every page
        if (AdbDaemon.get().answerAuthPrompt(allow, 0)) {
            return;
        }
        // no page open: the user waits for that prompt (up to 30 s), the app's time keeping pace with the clock
        for (long end = System.currentTimeMillis() + 30000; outside.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(80)) {
            settle(100);
            if (AdbDaemon.get().answerAuthPrompt(allow, 0)) {
                return;
            }
        }
        if (outside.isEmpty()) {
            throw new IllegalStateException("no permission or settings page open");
        }
        ShadowActivity.IntentForResult page = outside.remove(outside.size() - 1);
        String action = String.valueOf(page.intent.getAction());
        if (action.equals(PERMISSIONS)) {
            String[] names = page.intent.getStringArrayExtra(PERMISSION_NAMES);
            int[] results = new int[names.length];
            java.util.Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (allow) {
                shadowOf(app).grantPermissions(names);
            }
            giveBack(page, Activity.RESULT_OK, new Intent().putExtra(PERMISSION_NAMES, names)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        } else if (app.getSystemService(MediaProjectionManager.class).createScreenCaptureIntent().getComponent()
                .equals(page.intent.getComponent())) {
            // the screen capture's consent: allowed, the phone gives back a projection token
            giveBack(page, allow ? Activity.RESULT_OK : Activity.RESULT_CANCELED, allow ? ShadowMediaProjection.consentGiven() : null);
        } else {
            if (allow) {
                switchOn(action);
            }
            giveBack(page, allow ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        }
    }

    /** What the user switches on, on the system's page the app opened (action), as a phone keeps it. */
    private void switchOn(String action) {
        switch (action) {
            case Settings.ACTION_MANAGE_OVERLAY_PERMISSION:
                ShadowSettings.setCanDrawOverlays(true);
                app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                        android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
                break;
            case Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION:
            case Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION:
                shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                        android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
                break;
            case Settings.ACTION_LOCATION_SOURCE_SETTINGS:
                shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
                break;
            case Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS:
                shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
                break;
            case Settings.ACTION_DEVICE_INFO_SETTINGS:
                // the user taps the build number until developer options are on
                Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
                break;
            case Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS:
                // what the app's guide asks for: USB debugging and wireless debugging
                Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
                Settings.Global.putInt(app.getContentResolver(), "adb_wifi_enabled", 1);
                break;
            case BluetoothAdapter.ACTION_REQUEST_ENABLE:
                shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
                break;
            default:
                // the app's own settings page: the user grants the permissions it declares
                try {
                    shadowOf(app).grantPermissions(app.getPackageManager()
                            .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
                } catch (PackageManager.NameNotFoundException e) {
                    throw new IllegalStateException(e);
                }
        }
    }

    /**
     * Sent to developer options with the app's pairing pad over them and wireless debugging on, the
     * user opens its "pair with code": the phone shows the code (the stand-in adb daemon's).
     */
    private void pairOnPhone(Intent page) {
        if (Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS.equals(page.getAction()) && findId("float_pair_num_enter") != null
                && Settings.Global.getInt(app.getContentResolver(), "adb_wifi_enabled", 0) == 1) {
            try {
                System.out.println("host: the phone shows pairing code " + AdbDaemon.get().showPairingDialog());
            } catch (java.io.IOException e) {
                System.out.println("host: the phone cannot open pairing: " + e);
            }
        }
    }

    /** The user leaves a page the app opened for a result: the asking screen gets it, as Android passes it. */
    private void giveBack(ShadowActivity.IntentForResult request, int resultCode, Intent data) {
        Activity caller = askedBy.remove(request);
        if (caller != null && !caller.isDestroyed()) {
            shadowOf(caller).receiveResult(request.intent, resultCode, data);
        }
    }

    /** A picture on the phone's shared storage (Pictures/NAME), as the user's photos are. */
    private static java.io.File picture(String name) {
        java.io.File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        java.io.File file = new java.io.File(dir, name);
        dir.mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return file;
    }

    /** A game on the phone: an app with a launcher entry. */
    public static void installGame(String pkg, String label) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main).nonLocalizedLabel = label;
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
    }

    /** A row further down a list: the user scrolls the lists on screen (topmost first) until it shows. */
    private static View scrollTo(String text) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            List<android.widget.AbsListView> lists = new ArrayList<>();
            listsIn(roots.get(i), lists);
            for (android.widget.AbsListView list : lists) {
                int count = list.getCount();
                for (int position = 0; position < count; position += Math.max(1, list.getChildCount() - 1)) {
                    list.setSelection(position);
                    shadowOf(Looper.getMainLooper()).idle();
                    View row = find(roots.get(i), text, true);
                    if (row != null) {
                        return row;
                    }
                }
            }
        }
        return null;
    }

    private static void listsIn(View v, List<android.widget.AbsListView> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof android.widget.AbsListView) {
            out.add((android.widget.AbsListView) v);
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                listsIn(g.getChildAt(i), out);
            }
        }
    }

    private static StandInGamepad.Output outputOf(StandInGamepad gamepad) {
        try {
            Field f = StandInGamepad.class.getDeclaredField("output");
            f.setAccessible(true);
            return (StandInGamepad.Output) f.get(gamepad);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The back key, down and up, as the phone gives it: to the focused window, the topmost one
     * taking keys (an open dialog or focusable popup closes), else the top screen's key handling
     * (onKeyDown/onKeyUp, by default onBackPressed). A screen that moves its task to the back
     * leaves the app running as it is.
     */
    private void backKey() {
        View focused = top().getWindow().getDecorView();
        for (View root : windows()) {
            if (root.isShown() && root.getLayoutParams() instanceof WindowManager.LayoutParams
                    && (((WindowManager.LayoutParams) root.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                focused = root;
            }
        }
        long t = SystemClock.uptimeMillis();
        focused.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        focused.dispatchKeyEvent(new KeyEvent(t, t + 50, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        for (ActivityController<? extends Activity> c : activities) {
            if (shadowOf(c.get()).isTaskMovedToBack()) {
                System.out.println("host: the app went to the background (" + c.get().getClass().getSimpleName()
                        + " moved its task to the back); it keeps running as it is");
                ReflectionHelpers.setField(shadowOf(c.get()), "isTaskMovedToBack", false);
            }
        }
    }

    /** The view a finger goes to: NAME or NAME@FX,FY, the view with id NAME, else one showing NAME. */
    private View target(String spec, String step) {
        String name = spec.contains("@") ? spec.substring(0, spec.lastIndexOf('@')) : spec;
        View v = app.getResources().getIdentifier(name, "id", app.getPackageName()) != 0 ? findId(name) : null;
        return check(v != null ? v : find(name, false), step);
    }

    /** The point on screen of spec on v: its centre, or with @FX,FY those fractions of its width and height. */
    private static float[] point(View v, String spec) {
        String[] f = spec.contains("@") ? spec.substring(spec.lastIndexOf('@') + 1).split(",") : new String[]{"0.5", "0.5"};
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return new float[]{at[0] + Float.parseFloat(f[0]) * v.getWidth(), at[1] + Float.parseFloat(f[1]) * v.getHeight()};
    }

    /** A finger on the window of root: down at from, moving to to in ten steps when apart, then up there. */
    private static void touch(View root, float[] from, float[] to) {
        int[] window = new int[2];
        root.getLocationOnScreen(window);
        int steps = from[0] == to[0] && from[1] == to[1] ? 0 : 10;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= steps + 1; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > steps ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float part = steps == 0 ? 1 : Math.min(i, steps) / (float) steps;
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    from[0] + (to[0] - from[0]) * part, from[1] + (to[1] - from[1]) * part, 0);
            // the window's own coordinates; the raw ones stay the screen's
            event.offsetLocation(-window[0], -window[1]);
            root.dispatchTouchEvent(event);
            event.recycle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static View check(View v, String step) {
        if (v == null) {
            throw new IllegalStateException("nothing on screen for " + step);
        }
        return v;
    }

    /**
     * Runs the main looper for ms of app time, letting background work (server calls) finish.
     * Its tasks run one at a time, and what a task asked to start is taken up right after it, as
     * the system would: a service started before another is bound is created first.
     */
    public void settle(long ms) throws InterruptedException {
        ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(20);
            long end = SystemClock.uptimeMillis() + 100;
            for (int tasks = 0; tasks < 10000; ) {
                if (!looper.isIdle()) {
                    try {
                        looper.runOneTask();
                    } catch (ProcessExit exit) {
                        processEnded(exit);
                    }
                    follow();
                    tasks++;
                    continue;
                }
                long next = looper.getNextScheduledTaskTime().toMillis();
                if (next == 0 || next > end) {
                    break;
                }
                ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, next - SystemClock.uptimeMillis())));
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, end - SystemClock.uptimeMillis())));
            try {
                looper.idle();
            } catch (ProcessExit exit) {
                processEnded(exit);
            }
            follow();
        }
    }

    /** The app's process ended: its screens and windows go with it (what it asked to start before is still opened). */
    private void processEnded(ProcessExit exit) {
        if (exit != null) {
            System.out.println("host: " + exit.getMessage());
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).get().isDestroyed()) {
                close(activities.get(i));
            }
        }
        activities.clear();
        for (View root : windows()) {
            app.getSystemService(WindowManager.class).removeViewImmediate(root);
        }
    }

    /** Builds what the app asked to start: activities on top, services created and started. */
    private void follow() {
        ShadowApplication shadowApp = shadowOf(app);
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            if (boundForReal(intent.getComponent())) {
                continue;
            }
            try {
                Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                ServiceController<? extends Service> running = services.get(cls.getName());
                if (running != null && !shadowOf(running.get()).isStoppedBySelf()) {
                    running.withIntent(intent).startCommand(0, services.size() + 1);
                    continue;
                }
                if (running != null) {
                    try {
                        running.destroy();
                    } catch (RuntimeException e) {
                        System.out.println("host: stopping " + cls.getSimpleName() + ": " + e);
                    }
                }
                services.put(cls.getName(), Robolectric.buildService(cls, intent).create().startCommand(0, 1));
                System.out.println("host: started service " + cls.getSimpleName());
            } catch (Exception e) {
                System.out.println("host: cannot start service " + intent + ": " + e);
            }
        }
        List<Activity> asking = new ArrayList<>();
        asking.add(null);
        for (ActivityController<? extends Activity> c : activities) {
            asking.add(c.get());
        }
        for (Activity a : asking) {
            Intent next;
            while ((next = a == null ? shadowApp.getNextStartedActivity() : shadowOf(a).getNextStartedActivity()) != null) {
                // the same start in the list kept with request codes (both lists take every start)
                ShadowActivity.IntentForResult request = activities.isEmpty() ? null
                        : shadowOf(activities.get(0).get()).getNextStartedActivityForResult();
                if (request != null && request.requestCode >= 0) {
                    askedBy.put(request, top());
                } else {
                    request = null;
                }
                if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                    System.out.println("host: outside the app: " + next);
                    if (request != null) {
                        outside.add(request);
                    }
                    if (PERMISSIONS.equals(next.getAction())) {
                        System.out.println("host: permission dialog for "
                                + String.join(", ", next.getStringArrayExtra(PERMISSION_NAMES)) + " (step allow grants, back denies)");
                    }
                    pairOnPhone(next);
                    continue;
                }
                try {
                    Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    ActivityController<? extends Activity> opened = Robolectric.buildActivity(cls, next).setup();
                    activities.add(opened);
                    if (request != null) {
                        openedFor.put(opened.get(), request);
                    }
                    System.out.println("host: opened " + cls.getSimpleName());
                } catch (Exception e) {
                    System.out.println("host: cannot open " + next + ": " + e);
                }
            }
        }
        // a finished activity is taken down (its window goes), as the system does
        boolean[] exited = {false};
        activities.removeIf(c -> {
            Activity a = c.get();
            if (a.isDestroyed()) {
                return true;
            }
            if (!a.isFinishing()) {
                return false;
            }
            exited[0] |= close(c);
            ShadowActivity.IntentForResult request = openedFor.remove(a);
            if (request != null) {
                giveBack(request, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            }
            return true;
        });
        if (exited[0]) {
            processEnded(null);
        }
        // the phone's own prompt for the app's key (the stand-in adb daemon's)
        boolean prompt = AdbDaemon.get().asking();
        if (prompt && !prompted) {
            System.out.println("host: the phone asks \"Allow USB debugging?\" for the app's key (step allow allows, back denies)");
        }
        prompted = prompt;
    }

    /**
     * Takes an activity down; true when that ended the app's process (the home screen calls
     * System.exit when destroyed): here that ends the app, not the host's JVM (see ProcessExit).
     */
    @SuppressWarnings("removal")
    private static boolean close(ActivityController<? extends Activity> c) {
        boolean guard = System.getSecurityManager() == null;
        if (guard) {
            ProcessExit.install();
        }
        try {
            c.pause().stop().destroy();
            return false;
        } catch (ProcessExit e) {
            System.out.println("host: closing " + c.get().getClass().getSimpleName() + ": " + e.getMessage());
            return true;
        } catch (RuntimeException e) {
            System.out.println("host: closing " + c.get().getClass().getSimpleName() + ": " + e.getMessage());
            return false;
        } finally {
            // its window goes with it
            View decor = c.get().getWindow().peekDecorView();
            if (decor != null && decor.isAttachedToWindow()) {
                c.get().getWindowManager().removeViewImmediate(decor);
            }
            if (guard) {
                ProcessExit.uninstall();
            }
        }
    }

    /** Whether Robolectric runs the service bound (robolectric.bindRealServices): not started again here. */
    private static boolean boundForReal(ComponentName component) {
        try {
            Object instrumentation = shadowOf(androidx.test.platform.app.InstrumentationRegistry.getInstrumentation());
            Field real = instrumentation.getClass().getDeclaredField("realBoundServices");
            real.setAccessible(true);
            Object realServices = real.get(instrumentation);
            Field records = realServices.getClass().getDeclaredField("records");
            records.setAccessible(true);
            return ((Map<?, ?>) records.get(realServices)).containsKey(component);
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    public Activity top() {
        if (activities.isEmpty()) {
            throw new IllegalStateException("the app is closed");
        }
        return activities.get(activities.size() - 1).get();
    }

    /** Every window's root view, oldest first (the top activity's dialogs and popups last). */
    @SuppressWarnings("unchecked")
    private static List<View> windows() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> roots = new ArrayList<>((List<View>) views.get(instance));
            // a window left by a screen that is gone (its process ended) is gone with it
            roots.removeIf(root -> {
                android.content.Context c = root.getContext();
                while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper) {
                    c = ((android.content.ContextWrapper) c).getBaseContext();
                }
                return c instanceof Activity && ((Activity) c).isDestroyed();
            });
            return roots;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the user sees: each window's visible texts, and a toast shown since the last call. */
    public String screen() {
        StringBuilder sb = new StringBuilder(activities.isEmpty() ? "(the app is closed)" : top().getClass().getSimpleName()).append('\n');
        for (View root : windows()) {
            if (root.getVisibility() != View.VISIBLE || !root.isAttachedToWindow()) {
                continue;
            }
            List<String> texts = new ArrayList<>();
            collect(root, texts);
            sb.append("-- window ").append(root.getContext().getClass().getSimpleName()).append(": ")
                    .append(String.join(" | ", texts)).append('\n');
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            Object text = ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsSeen)), "text");
            sb.append("-- toast: ").append(text).append('\n');
        }
        return sb.toString();
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t.length() == 0 && v instanceof EditText && ((EditText) v).getHint() != null) {
                t = "[" + ((EditText) v).getHint() + "]";
            }
            if (t.length() > 0) {
                out.add(t.toString().replace('\n', ' '));
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /**
     * The topmost visible view showing text: for a tap, one that is clickable or inside a
     * clickable parent before a plain label; for rows, the row of a list or grid holding it.
     */
    private static View find(String text, boolean inList) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), text, inList);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View root, String text, boolean inList) {
        List<View> shown = new ArrayList<>();
        showing(root, text, shown);
        View label = null;
        for (View v : shown) {
            if (inList) {
                View row = v;
                while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
                    row = (View) row.getParent();
                }
                if (row.getParent() instanceof AdapterView) {
                    return row;
                }
            } else if (clickable(v).hasOnClickListeners()) {
                return v;
            } else if (label == null) {
                label = v;
            }
        }
        return label;
    }

    /** The visible views under v showing text, in drawing order. */
    private static void showing(View v, String text, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equalsIgnoreCase(text.trim())) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                showing(g.getChildAt(i), text, out);
            }
        }
    }

    /** A label is often inside the clickable layout: the nearest clickable ancestor takes the tap. */
    private static View clickable(View v) {
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.hasOnClickListeners()) {
                return p;
            }
        }
        return v;
    }

    private View findId(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        return null;
    }
}
