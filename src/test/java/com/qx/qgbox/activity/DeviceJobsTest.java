package com.qx.qgbox.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.qx.qgbox.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import host.AppHost;
import host.FreshProcessRunner;
import host.ProcessExit;
import standin.gamepad.GamepadUsbHost;
import standin.gamepad.StandInGamepad;

/**
 * The device-link and firmware jobs (3, 4, 5, 26, 27, 28) from the app's start, as a user runs
 * them, against the stand-in server and gamepad: the link shown on the home screen, USB taking
 * over from BLE, an OTA-mode gamepad found by the scan, and each firmware family reached from the
 * menu by the identity the home screen read from the gamepad, flashed and linked again on its new
 * version. Each test is a start of its own, in a fresh process (FreshProcessRunner).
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
        for (int t = 0; t < 5000 && app.gamepad.otaMode; t += 500) {
            app.settle(500); // a wired gamepad leaves its bootloader when told to reset
        }
        assertEquals(version, app.gamepad.firmwareVersion);
        assertFalse(app.gamepad.otaMode);
    }

    /** A beta screen flashes after the warning and only with the right firmware code. */
    private void betaRunsTo(String code, String version) throws Exception {
        String before = app.gamepad.firmwareVersion;
        for (String given : new String[]{"000000", code}) {
            app.step("click:Update firmware");
            app.step("wait:5000"); // the warning's reading time
            app.step("id:dialog_tips_btn_sure");
            app.step("type:et_preset_name=" + given);
            app.step("id:tv_sure");
            if (given.equals("000000")) {
                assertShows(text(R.string.firmware_code));
                assertEquals(before, app.gamepad.firmwareVersion);
            }
        }
        app.step("wait:3000");
        assertShows(text(R.string.upgrade_success));
        assertEquals(version, app.gamepad.firmwareVersion);
    }

    /** The result confirmed, the home screen is linked again to the gamepad, which reports the new version. */
    private void linkedAgainOn(String version) throws Exception {
        app.step("click:OK");
        app.step("wait:5000");
        assertTrue(app.top() instanceof FirstPageActivity);
        assertEquals(version, MyApplication.getmDeviceInfos().getFwVerCode());
    }

    private void openFromMenu(int item, Class<? extends Activity> screen) throws Exception {
        app.step("id:iv_menu");
        app.step("item:" + text(item));
        assertTrue(String.valueOf(app.top()), screen.isInstance(app.top()));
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

    /** A wired gamepad (QGWD, pid 0x2001) on USB from the start, on the given version. */
    private static AppHost wired(String version) {
        AppHost host = new AppHost();
        host.usbOnly = true;
        host.gamepad.pid = 0x2001;
        host.gamepad.projectName = "QGWD";
        host.gamepad.firmwareVersion = version;
        return host;
    }

    /** Jobs 4 and 27: a wired gamepad that restarts into its bootloader gets the OTA screen and is updated over USB. */
    @Test
    public void wiredGamepadInItsBootloaderIsUpdatedOnTheUsbOtaScreen() throws Exception {
        start(wired("105"));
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
        openFromMenu(R.string.setting_item_firmware_upgrade, UpdateFirmwareActivity766.class);
        app.step("allow");
        updateRunsTo("106");
        linkedAgainOn("1.06");
    }

    /** Job 26, beta: a double-bank 766 gets the beta over the app's own link into the bank it does not run. */
    @Test
    public void menuBetaFor766NeedsTheFirmwareCode() throws Exception {
        start(gamepad("766", "QX-GP766", "GP66", 0x7661));
        openFromMenu(R.string.setting_item_upgrade_beta, UpdateTestFirmwareActivity766.class);
        app.step("allow");
        betaRunsTo("766107", "107");
        byte[] image = Files.readAllBytes(new File(context.getFilesDir(), "ota766.bin").toPath());
        int bank = app.gamepad.flash.length / 2;
        assertEquals('B', app.gamepad.runningImage);
        assertArrayEquals(image, Arrays.copyOfRange(app.gamepad.flash, bank + 0x1000, bank + 0x1000 + image.length));
    }

    /** Job 26, 765: from 1.01 the menu offers 1.07, which ota765 sends over the link into bank B, which then runs. */
    @Test
    public void menuUpdatesA765OverItsLink() throws Exception {
        AppHost host = gamepad("765", "QX-GP765", "GP65", 0x0765);
        host.gamepad.firmwareVersion = "101";
        start(host);
        app.step("id:iv_menu");
        assertShows("1.01 → 1.07");
        openFromMenu(R.string.setting_item_firmware_upgrade, UpdateFirmwareActivity765.class);
        updateRunsTo("107");
        byte[] image = Files.readAllBytes(new File(context.getFilesDir(), "ota765.bin").toPath());
        int bank = app.gamepad.flash.length / 2;
        assertEquals('B', app.gamepad.runningImage);
        assertArrayEquals(Arrays.copyOfRange(image, 32, image.length), Arrays.copyOfRange(app.gamepad.flash, bank, bank + image.length - 32));
        linkedAgainOn("1.07");
    }

    /** Job 26, 765 beta. */
    @Test
    public void menuBetaFor765NeedsTheFirmwareCode() throws Exception {
        start(gamepad("765", "QX-GP765", "GP65", 0x0765));
        openFromMenu(R.string.setting_item_upgrade_beta, UpdateTestFirmwareActivity765.class);
        betaRunsTo("765108", "108");
    }

    /** Job 26, 769: the .dat is given the gamepad's address, BleOtaTool → BleOtaService flash its Normal part. */
    @Test
    public void menuUpdatesA769OverItsSerialService() throws Exception {
        start(new AppHost());
        openFromMenu(R.string.setting_item_firmware_upgrade, UpdateFirmwareActivity769.class);
        app.step("allow");
        // the file to flash carries the gamepad's address in its unit (C0:9A:4D:12:34:54, last pair first)
        byte[] image = Files.readAllBytes(new File(context.getFilesDir(), "ota769.dat").toPath());
        assertEquals(0x54, image[0x80A] & 0xFF);
        assertEquals(0xC0, image[0x80F] & 0xFF);
        updateRunsTo("108");
        linkedAgainOn("1.08");
    }

    /** Job 26, 769 beta. */
    @Test
    public void menuBetaFor769NeedsTheFirmwareCode() throws Exception {
        start(new AppHost());
        openFromMenu(R.string.setting_item_upgrade_beta, UpdateTestFirmwareActivity769.class);
        app.step("allow");
        betaRunsTo("769109", "109");
    }

    /** Job 26, wired: USBOtaTool restarts the gamepad into its bootloader and sends the image in 4 KB blocks. */
    @Test
    public void menuUpdatesAWiredGamepadOverUsb() throws Exception {
        start(wired("103"));
        openFromMenu(R.string.setting_item_firmware_upgrade, UpdateFirmwareActivityUSB.class);
        updateRunsTo("106");
        byte[] image = Files.readAllBytes(new File(context.getFilesDir(), "usb.bin").toPath());
        assertArrayEquals(image, Arrays.copyOf(app.gamepad.flash, image.length));
        // the bootloader was entered with the command, then 8 blocks of at most 4 KB
        assertTrue(app.gamepad.received.stream().anyMatch(f -> Arrays.equals(f, new byte[]{0x10, 0x03, 0x1F})));
        assertEquals(8, app.gamepad.received.stream().filter(f -> f.length == 8 && (f[0] & 0xFF) == 0xBA && (f[1] & 0xFF) == 0xC1).count());
        linkedAgainOn("1.06");
    }

    /** Job 26, wired: an image for another product is refused at the bootloader's answer. */
    @Test
    public void wiredUpdateRefusesAnImageOfAnotherProduct() throws Exception {
        start(wired("103"));
        openFromMenu(R.string.setting_item_firmware_upgrade, UpdateFirmwareActivityUSB.class);
        File file = new File(context.getFilesDir(), "usb.bin");
        byte[] image = Files.readAllBytes(file.toPath());
        image[0x6000 + 9] = 0x02; // the id block now names pid 0x2002
        Files.write(file.toPath(), image);
        app.step("click:Update firmware").step("wait:5000");
        assertShows(text(R.string.upgrade_fail));
        assertEquals("103", app.gamepad.firmwareVersion);
        assertFalse(app.gamepad.received.stream().anyMatch(f -> f.length > 1 && (f[0] & 0xFF) == 0xBA && (f[1] & 0xFF) == 0xC1));
    }

    /** Job 26, Nordic: DfuService sends the server's package over the Secure DFU service of the gamepad's bootloader. */
    @Test
    public void menuUpdatesANordicGamepadOverDfu() throws Exception {
        AppHost host = new AppHost().gamepad("manufacturer=CalroMexSemiconductor;bleName=QG-NRF;pid=0x0759;firmwareVersion=100");
        start(host);
        openFromMenu(R.string.setting_item_firmware_upgrade, UpdateFirmwareActivity.class);
        assertShows(text(R.string.update_fw_tip2));
        app.step("click:Update firmware").step("click:OK");
        assertShows(text(R.string.upgrade_success));
        linkedAgainOn("1.09");
    }

    /** Job 28: the activation module reported by the gamepad is found by its name and flashed. */
    @Test
    public void menuUpdatesTheActivationModule() throws Exception {
        AppHost host = new AppHost();
        host.gamepad.activationModule = true;
        start(host);
        openFromMenu(R.string.setting_item_activate_module_firmware, UpdateActivateModuleFirmwareActivity766.class);
        app.step("click:Update firmware");
        app.step("wait:5000");
        assertShows(text(R.string.upgrade_success));
        assertEquals("102", app.gamepad.module.firmwareVersion);
        // the gamepad itself is left as it was
        assertEquals("105", app.gamepad.firmwareVersion);
    }
}
