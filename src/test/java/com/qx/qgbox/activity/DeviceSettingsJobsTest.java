package com.qx.qgbox.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.location.LocationManager;
import android.os.PatternMatcher;
import android.os.Process;
import android.provider.Settings;
import android.view.Display;

import com.qx.qgbox.inative.NativeBridge;
import com.qx.qgbox.utils.ChangeDataUtil;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.stream.Stream;

import host.AppHost;
import host.FreshProcessRunner;
import moe.shizuku.manager.adb.AdbDaemon;
import standin.gamepad.GamepadUsbHost;

/**
 * Settings jobs 20-25 and activation (32, 33), each run from the app's start through the home
 * screen's menu (SettingPagePopupWindow, its advanced page) or its connection state, against the
 * stand-in gamepad, server, adb daemon and helper.
 */
@RunWith(FreshProcessRunner.class)
@Config(qualifiers = "h1600dp", shadows = GamepadUsbHost.ShadowConnection.class)
public class DeviceSettingsJobsTest {

    private AppHost app;

    @Before
    public void setUp() {
        AdbDaemon.shutdown();
    }

    @After
    public void tearDown() {
        if (app != null) {
            app.stop();
        }
        AdbDaemon.shutdown();
    }

    /** Starts the app, agrees to the terms and closes the firmware notices shown at first start. */
    private AppHost home() throws Exception {
        return agree(new AppHost().start());
    }

    private AppHost agree(AppHost started) throws Exception {
        app = started;
        app.step("click:OK");
        // the gamepad links once the home screen has the server's device list and has scanned
        awaitScreen("QX-GP769 connected");
        if (app.screen().contains("New firmware is available. Update now?")) {
            app.step("click:Later");
        }
        if (app.screen().contains("-- window FirstPageActivity: New firmware |")) {
            app.step("click:Cancel");
        }
        return app;
    }

    @Test
    public void factoryResetAndWiredModeChangeTheGamepad() throws Exception {
        app = new AppHost();
        app.gamepad.gunParams = new int[]{50, 50, 50, 50};
        agree(app.start());

        app.step("id:iv_menu").step("item:Advanced settings").step("item:Restore factory settings").step("click:OK");
        assertArrayEquals(new int[]{20, 20, 20, 20}, app.gamepad.gunParams);
        assertTrue(ShadowToast.showedToast("Controller restored to factory settings"));

        // switching to HID mode closes the app: the home screen finishes and ends the process
        Activity home = app.top();
        app.step("item:Device mode").step("click:OK");
        assertTrue(home.isDestroyed());
        assertEquals("HID", 1, app.gamepad.wiredMode);
        assertEquals(4, app.gamepad.workMode);
    }

    @Test
    public void keyTestShowsTheKeysOverBleAndUsb() throws Exception {
        home().step("id:iv_menu").step("item:Advanced settings").step("item:Key test");
        assertEquals(KeyTestActivity.class, app.top().getClass());
        app.step("press:A");
        assertTrue(app.screen(), app.screen().contains("Keys tested: A"));

        app.step("back").step("usb:attach").step("wait:2000").step("item:Key test");
        assertEquals(KeyTestHActivity.class, app.top().getClass());
        app.step("press:B");
        assertTrue(app.screen(), app.screen().contains("Connected by cable | B | Keys tested: B"));
    }

    @Test
    public void screenAdaptationPutsThisPhoneInTheV31List() throws Exception {
        home();
        // the item is unlocked by ten taps on the presets title
        for (int i = 0; i < 10; i++) {
            app.step("click:Game presets");
        }
        app.step("id:iv_menu").step("item:Advanced settings").step("item:Screen adaptation");
        assertTrue(app.screen().contains("Switch screen adaptation to V3.1 mode?"));
        app.step("click:OK");
        assertTrue(ChangeDataUtil.isV31());
        assertTrue(MyApplication.getKv().decodeStringSet("v31DevicesList").contains(MyApplication.getmPhone().getModel()));
    }

    @Test
    public void permissionItemsOpenTheSystemPages() throws Exception {
        LocationManager location = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(location).setLocationEnabled(false);
        AppOpsManager ops = RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), "com.qx.qgbox", AppOpsManager.MODE_ERRORED);
        home();

        // each row opens its system page, where the user switches it on and comes back (rows from
        // the bottom up: a row switched on leaves the menu)
        app.step("id:iv_menu").step("item:Battery optimization");
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, app.outside.get(0).intent.getAction());
        assertEquals(2022, app.outside.get(0).requestCode);
        app.step("allow").step("id:iv_menu").step("item:All files access");
        assertEquals("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", app.outside.get(0).intent.getAction());
        assertEquals("package:com.qx.qgbox", app.outside.get(0).intent.getDataString());
        app.step("allow").step("id:iv_menu").step("item:Location service is off");
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, app.outside.get(0).intent.getAction());
        assertEquals(202114, app.outside.get(0).requestCode);
        app.step("allow");
        assertTrue(app.outside.isEmpty());
    }

    @Test
    public void screenProjectionSettingSwitchesTheMode() throws Exception {
        // the phone already projects to a TV when the app starts
        DisplayManager displays = RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class);
        Display tv = displays.getDisplay(ShadowDisplayManager.addDisplay("w960dp-h540dp"));
        shadowOf(tv).setFlags(Display.FLAG_PRESENTATION);
        shadowOf(tv).setName("Living room TV");
        home().step("click:OK");
        assertEquals(1, MyApplication.getApplication().currentScreenProjectionSettingMode);

        app.step("id:iv_menu").step("item:Advanced settings").step("item:Screen projection mode").step("item:Direct cast");
        assertEquals(2, MyApplication.getApplication().currentScreenProjectionSettingMode);
        app.step("click:Back");
        assertTrue(app.screen(), app.screen().contains("Screen projection mode | Direct cast"));
    }

    @Test
    public void forcedUpdateSendsTheUserToTheDownloadPage() throws Exception {
        Path data = Files.createTempDirectory("vendor-data");
        Path stock = Paths.get("stubs/standin/server/data");
        try (Stream<Path> files = Files.walk(stock)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path copy = data.resolve(stock.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(p, copy);
                }
            }
        }
        Files.write(data.resolve("app_info.json"), ("{\"0\": {\"versionCode\": 2, \"versionName\": \"2.0.0\", \"type\": 1,"
                + " \"content\": \"\", \"english_content\": \"Required update\"}}").getBytes());
        System.setProperty("standin.server.data", data.toString());
        try {
            app = new AppHost().start();
        } finally {
            System.clearProperty("standin.server.data");
        }
        app.step("click:OK");
        assertTrue(awaitScreen("This version of the app is no longer supported."));
        IntentFilter download = new IntentFilter(Intent.ACTION_VIEW);
        download.addCategory(Intent.CATEGORY_BROWSABLE);
        download.addDataScheme("https");
        download.addDataAuthority("files.example", null);
        download.addDataPath("/app/download.html", PatternMatcher.PATTERN_LITERAL);
        Instrumentation.ActivityMonitor browser = InstrumentationRegistry.getInstrumentation().addMonitor(download, null, false);
        app.step("click:OK");
        assertEquals(1, browser.getHits());
    }

    @Test
    public void activationByWirelessPairingStartsTheHelper() throws Exception {
        // developer options and wireless debugging are on, USB debugging still off; the app may draw
        // over other apps (the pairing window)
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "development_settings_enabled", 1);
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "adb_wifi_enabled", 1);
        home();
        // the helper does not answer (not started): direct mode
        assertTrue(awaitScreen("QX-GP769 connected  Direct mode"));
        app.step("id:ll_connstate");
        assertTrue(app.screen().contains("QX-GP769 | connected | Direct mode | Direct mode"));

        // the helper is not running and adb over TCP is closed: the activation guide opens
        app.step("click:Activation mode").step("wait:5000");
        app.step("click:Activate with wireless debugging");
        assertTrue(app.screen(), app.screen().contains("USB debugging: off"));
        app.step("click:Turn on");
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, app.outside.get(0).intent.getAction());
        app.step("allow").step("click:Turn on");

        // the phone's "pair with code" dialog shows a code; a wrong one is refused
        String code = AdbDaemon.get().showPairingDialog();
        app.step("click:Go to pairing").step("wait:500");
        enterCode((char) ('0' + (code.charAt(0) - '0' + 1) % 10) + code.substring(1));
        assertTrue(awaitScreen("Wrong pairing code"));
        app.step("click:Go to pairing").step("wait:500");
        enterCode(code);

        assertTrue(app.screen(), awaitScreen("QX-GP769 connected  Activation mode"));
        assertEquals("1", NativeBridge.SendMessageToServer("2".getBytes()));

        app.step("id:ll_connstate");
        assertTrue(app.screen().contains("QX-GP769 | connected | Activation mode | Direct mode"));
        app.step("click:Direct mode");
        assertTrue(app.screen().contains("QX-GP769 | connected | Direct mode | Direct mode"));
        assertFalse(MyApplication.getApplication().isActivationMode());
        assertEquals("0", NativeBridge.SendMessageToServer("2".getBytes()));
    }

    @Test
    public void activationThroughTheGamepadsModuleOnceThePhoneAllowsTheKey() throws Exception {
        // developer options and USB debugging are on; the gamepad has the activation module
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "development_settings_enabled", 1);
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "adb_enabled", 1);
        app = new AppHost();
        app.gamepad.activationModule = true;
        agree(app.start());
        assertTrue(awaitScreen("QX-GP769 connected  Direct mode"));

        app.step("id:ll_connstate").step("click:Activation mode").step("wait:5000");
        app.step("click:Activate with the connected device").step("click:Cable connected, continue");
        // the module, its circuit opened, switches adbd to TCP; the phone asks to allow the app's
        // key, the user allows it
        long end = System.currentTimeMillis() + 30000;
        while (!AdbDaemon.get().answerAuthPrompt(true, 0)) {
            assertTrue("no prompt", System.currentTimeMillis() < end);
            app.settle(100);
            Thread.sleep(80);
        }
        assertTrue(app.screen(), awaitScreen("QX-GP769 connected  Activation mode"));
        assertTrue(app.screen().contains("QX-GP769 | connected | Activation mode | Direct mode"));
        synchronized (app.gamepad) {
            assertTrue(app.gamepad.received.stream().anyMatch(f -> Arrays.equals(f, new byte[]{0x10, 0x04, 0x41, 0x01})));
        }
    }

    /**
     * Lets the app run until the screen shows text, its time keeping pace with the clock (the
     * server, gamepad, adb daemon and helper answer from threads of their own), for up to 30 s.
     */
    private boolean awaitScreen(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!app.screen().contains(text)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            app.settle(100);
            Thread.sleep(80);
        }
        return true;
    }

    private void enterCode(String code) throws InterruptedException {
        for (char c : code.toCharArray()) {
            app.step("id:float_pair_num_" + c);
        }
        app.step("id:float_pair_num_enter");
    }

}
