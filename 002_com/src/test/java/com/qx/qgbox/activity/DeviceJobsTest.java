package com.qx.qgbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.qx.qgbox.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;
import host.FreshProcessRunner;
import host.ProcessExit;
import standin.gamepad.GamepadUsbHost;
import standin.gamepad.StandInGamepad;

/**
 * The device-link and firmware jobs (3, 4, 5, 26, 27, 28) from the app's start, as a user runs
 * them, against the stand-in server and gamepad. The update screens' own flashing is tested per
 * family in UpdateFirmwareActivity*Test; here the paths that only the start joins: the link shown
 * on the home screen, USB taking over from BLE, an OTA-mode gamepad found by the scan, and the
 * menu routing by chip to screens that have no test of their own. Each test is a start of its
 * own, in a fresh process (FreshProcessRunner).
 */
@RunWith(FreshProcessRunner.class)
@Config(shadows = GamepadUsbHost.ShadowConnection.class)
public class DeviceJobsTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private AppHost app;

    /** System.exit ends the app's process, not the test's JVM (the home screen exits when it closes). */
    @Before
    public void exitEndsTheAppOnly() {
        ProcessExit.install();
    }

    @After
    public void tearDown() {
        if (app != null) {
            app.stop();
        }
        ProcessExit.uninstall();
    }

    private AppHost start(AppHost host) throws Exception {
        app = host.start();
        app.step("click:OK");
        app.step("wait:3000");
        return app;
    }

    /** A gamepad set up as the given chip's (its factory name ends with it). */
    private static AppHost gamepad(String chip, String bleName, String project, int pid) {
        AppHost host = new AppHost();
        StandInGamepad g = host.gamepad;
        g.manufacturer = "CalroMex BM-" + chip;
        g.bleName = bleName;
        g.projectName = project;
        g.pid = pid;
        return host;
    }

    /** Lets the app run until the screen shows text (up to 20 s of its time), else fails. */
    private void assertShows(String text) throws InterruptedException {
        String screen = app.screen();
        for (int t = 0; t < 20000 && !screen.contains(text); t += 500) {
            app.settle(500);
            screen += app.screen();
        }
        assertTrue(screen, screen.contains(text));
    }

    private String text(int id) {
        return context.getString(id);
    }

    /** Job 3: after the info chain and the encryption check the home screen shows name, mode and firmware. */
    @Test
    public void homeScreenShowsTheLinkedGamepadWithModeAndFirmware() throws Exception {
        start(new AppHost());
        assertShows("QX-GP769 " + text(R.string.connected) + "  " + text(R.string.direct_mode));
        assertTrue(ShadowToast.showedToast(text(R.string.first_page_tip5)));
        // the challenge went out and the map was read before the screen showed the link
        assertTrue(app.gamepad.received.stream().anyMatch(f -> f[0] == 0x10 && (f[2] & 0xFF) == 0x50));
        // the menu shows the firmware the gamepad runs, and the server's newer release
        app.step("id:iv_menu");
        assertShows("1.05 → 1.08");
    }

    /** Job 3's error path: a gamepad that leaves the encryption check unanswered is dropped. */
    @Test
    public void gamepadFailingTheEncryptionCheckIsNotShownAsLinked() throws Exception {
        AppHost host = new AppHost();
        host.gamepad.dropReplies(0x10, 0x50, 1000);
        start(host);
        app.step("wait:5000");
        // the chain ran to the challenge, which went unanswered: the link is dropped, not shown
        assertTrue(app.gamepad.received.stream().anyMatch(f -> f[0] == 0x10 && (f[2] & 0xFF) == 0x50));
        String home = app.screen();
        assertTrue(home, home.contains(text(R.string.connerror)));
        assertFalse(home, home.contains("QX-GP769 " + text(R.string.connected)));
        assertFalse(ShadowToast.showedToast(text(R.string.first_page_tip5)));
    }

    /** Job 4: the cable takes the link over from BLE (the USB info chain), and BLE takes it back. */
    @Test
    public void usbCableTakesTheLinkOverAndGivesItBack() throws Exception {
        start(new AppHost());
        app.step("usb:attach");
        app.step("wait:3000");
        // over USB the gamepad is named by its project name, from the product info it sent back
        assertShows("GP69 " + text(R.string.connected));
        assertFalse(MyApplication.getmDeviceInfos().isBLEConnection());
        assertEquals("1.05", MyApplication.getmDeviceInfos().getFwVerCode());

        app.step("usb:detach");
        app.step("wait:5000");
        assertShows("QX-GP769 " + text(R.string.connected));
        assertTrue(MyApplication.getmDeviceInfos().isBLEConnection());
    }

    /** The screen's "Update firmware" flashes the gamepad: success shown, the new image running. */
    private void updateRunsTo(String version) throws Exception {
        app.step("click:Update firmware").step("wait:5000");
        assertShows(text(R.string.upgrade_success));
        assertEquals(version, app.gamepad.firmwareVersion);
        assertFalse(app.gamepad.otaMode);
    }

    /** Jobs 5 and 27: a 769 left in OTA mode is found by the start's scan (its ids from the advertisement) and updated. */
    @Test
    public void otaMode769FoundByTheScanIsUpdatedOnItsOtaScreen() throws Exception {
        AppHost host = new AppHost();
        host.gamepad.otaMode = true;
        start(host);
        assertShows(text(R.string.ota_766_in_ota_mode));
        app.step("click:Now");
        assertTrue(app.top() instanceof UpdateOtaFirmwareActivity769);
        updateRunsTo("108");
    }

    /** Jobs 5 and 27: a single-bank 766 in OTA mode (OTA_BM766) is read over WCH's library and updated. */
    @Test
    public void otaMode766FoundByTheScanIsUpdatedOnItsOtaScreen() throws Exception {
        AppHost host = gamepad("766", "QX-GP766", "GP66", 0x0766);
        host.gamepad.otaMode = true;
        start(host);
        app.step("click:Now");
        assertTrue(app.top() instanceof UpdateOtaFirmwareActivity766);
        app.step("allow");
        updateRunsTo("106");
    }

    /** Jobs 4 and 27: a wired gamepad that restarts into its bootloader gets the OTA screen and is updated over USB. */
    @Test
    public void wiredGamepadInItsBootloaderIsUpdatedOnTheUsbOtaScreen() throws Exception {
        AppHost host = new AppHost();
        host.usbOnly = true;
        host.gamepad.pid = 0x2001;
        host.gamepad.projectName = "QGWD";
        start(host);
        assertShows("QGWD " + text(R.string.connected));
        app.step("gamepad:ota");
        app.step("wait:3000");
        assertShows(text(R.string.ota_766_in_ota_mode));
        app.step("click:Now");
        assertTrue(app.top() instanceof UpdateOtaFirmwareActivityUSB);
        updateRunsTo("106");
    }

    /** Job 26: the menu sends a single-bank 766 to its screen, which restarts it into OTA mode and flashes it. */
    @Test
    public void menuUpdatesASingleBank766ThroughItsBootloader() throws Exception {
        start(gamepad("766", "QX-GP766", "GP66", 0x0766));
        app.step("id:iv_menu");
        app.step("item:" + text(R.string.setting_item_firmware_upgrade));
        assertTrue(app.top() instanceof UpdateFirmwareActivity766);
        app.step("allow");
        updateRunsTo("106");
        app.step("click:OK");
        app.step("wait:3000");
        // linked again, running the new image
        assertTrue(app.top() instanceof FirstPageActivity);
        assertEquals("1.06", MyApplication.getmDeviceInfos().getFwVerCode());
    }

    /** Job 26, beta: the 766 beta screen flashes after the warning and only with the right firmware code. */
    @Test
    public void menuBetaFor766NeedsTheFirmwareCode() throws Exception {
        start(gamepad("766", "QX-GP766", "GP66", 0x7661));
        app.step("id:iv_menu");
        app.step("item:" + text(R.string.setting_item_upgrade_beta));
        assertTrue(app.top() instanceof UpdateTestFirmwareActivity766);
        app.step("allow");
        for (String code : new String[]{"000000", "766107"}) {
            app.step("click:Update firmware");
            app.step("wait:5000"); // the warning's reading time
            app.step("id:dialog_tips_btn_sure");
            app.step("type:et_preset_name=" + code);
            app.step("id:tv_sure");
            if (code.equals("000000")) {
                assertShows(text(R.string.firmware_code));
                assertEquals("105", app.gamepad.firmwareVersion);
            }
        }
        app.step("wait:3000");
        assertShows(text(R.string.upgrade_success));
        assertEquals("107", app.gamepad.firmwareVersion);
    }

    /** Job 28: the activation module reported by the gamepad is found by its name and flashed. */
    @Test
    public void menuUpdatesTheActivationModule() throws Exception {
        AppHost host = new AppHost();
        host.gamepad.activationModule = true;
        start(host);
        app.step("id:iv_menu");
        app.step("item:" + text(R.string.setting_item_activate_module_firmware));
        assertTrue(app.top() instanceof UpdateActivateModuleFirmwareActivity766);
        app.step("click:Update firmware");
        app.step("wait:5000");
        assertShows(text(R.string.upgrade_success));
        assertEquals("102", app.gamepad.module.firmwareVersion);
        // the gamepad itself is left as it was
        assertEquals("105", app.gamepad.firmwareVersion);
    }
}
