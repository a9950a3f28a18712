package com.qx.qgbox.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.usb.USBService;
import com.qx.qgbox.usb.UsbCommunication;
import com.qx.qgbox.utils.HttpUrlConfig;
import com.qx.qgbox.views.CustomDialog1;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.gamepad.GamepadUsbHost;
import standin.gamepad.StandInGamepad;
import standin.server.VendorServer;

/**
 * The wired firmware update (UpdateFirmwareActivityUSB → USBOtaTool over USBService) against the
 * stand-in server and the stand-in gamepad on USB: the image from the server is taken, the gamepad
 * restarts into its bootloader, gets the image in 4 KB blocks and runs the new version; an image
 * for another product is refused at the bootloader's answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GamepadUsbHost.ShadowConnection.class)
public class UpdateFirmwareActivityUSBTest {
    private static final int WIRED_PID = 0x2001;

    private VendorServer server;
    private StandInGamepad gamepad;
    private GamepadUsbHost host;
    private ServiceController<USBService> usbService;
    private final List<Integer> homeCodes = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app);
        server = new VendorServer();
        server.start(0);
        HttpUrlConfig.initServerIp(server.getBaseUrl());

        gamepad = new StandInGamepad();
        gamepad.pid = WIRED_PID;
        gamepad.projectName = "QGWD";
        gamepad.firmwareVersion = "105";
        ReflectionHelpers.setStaticField(UsbCommunication.class, "Instance", null);
        host = GamepadUsbHost.plugIn(gamepad);
        usbService = Robolectric.buildService(USBService.class).create().bind();

        // the home screen as the update screens reach it
        FirstPageActivity home = Robolectric.buildActivity(FirstPageActivity.class).get();
        ReflectionHelpers.setField(home, "iv_menu", new ImageView(app));
        FirstPageActivity.instance = home;
        FirstPageActivity.mUiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                homeCodes.add(msg.what);
            }
        };
        // what the home screen read from the gamepad's product info over USB
        MyApplication.getmDeviceInfos().setmConnectionState(1);
        MyApplication.getmDeviceInfos().setBLEConnection(false);
        MyApplication.getmDeviceInfos().setDeviceMode(1);
        MyApplication.getmDeviceInfos().setProjectName("QGWD");
        MyApplication.getmDeviceInfos().setDevicePid(String.valueOf(WIRED_PID));
        MyApplication.getmDeviceInfos().setDeviceVid(String.valueOf(gamepad.vid));
        MyApplication.getmDeviceInfos().setDeviceParam("769");
    }

    @After
    public void tearDown() {
        usbService.unbind().destroy();
        host.unplug();
        server.stop();
        FirstPageActivity.instance = null;
        FirstPageActivity.mUiHandler = null;
    }

    @Test
    public void releaseImageIsFlashedAndTheGamepadRunsIt() throws Exception {
        UpdateFirmwareActivityUSB screen = openWithDownloadedImage();
        byte[] image = Files.readAllBytes(new File(app.getFilesDir(), "usb.bin").toPath());

        screen.findViewById(R.id.tv_update_fw).performClick();
        waitFor(() -> resultDialog() != null && !gamepad.otaMode);

        assertEquals(app.getString(R.string.upgrade_success), message(resultDialog()));
        assertEquals("106", gamepad.firmwareVersion);
        assertArrayEquals(image, Arrays.copyOf(gamepad.flash, image.length));
        // the bootloader was entered with the command, then 8 blocks of at most 4 KB
        assertTrue(gamepad.received.stream().anyMatch(f -> Arrays.equals(f, new byte[]{0x10, 0x03, 0x1F})));
        assertEquals(8, gamepad.received.stream().filter(f -> f.length == 8 && (f[0] & 0xFF) == 0xBA && (f[1] & 0xFF) == 0xC1).count());

        resultDialog().findViewById(R.id.btn_positive).performClick();
        idle();
        assertTrue(homeCodes.contains(22));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void imageOfAnotherProductIsRefused() throws Exception {
        UpdateFirmwareActivityUSB screen = openWithDownloadedImage();
        File file = new File(app.getFilesDir(), "usb.bin");
        byte[] image = Files.readAllBytes(file.toPath());
        image[0x6000 + 9] = 0x02; // the id block now names pid 0x2002
        Files.write(file.toPath(), image);

        screen.findViewById(R.id.tv_update_fw).performClick();
        waitFor(() -> resultDialog() != null);

        assertEquals(app.getString(R.string.upgrade_fail), message(resultDialog()));
        assertEquals("105", gamepad.firmwareVersion);
        assertFalse(gamepad.received.stream().anyMatch(f -> f.length > 1 && (f[0] & 0xFF) == 0xBA && (f[1] & 0xFF) == 0xC1));
        resultDialog().findViewById(R.id.btn_positive).performClick();
        idle();
        assertFalse(homeCodes.contains(22));
    }

    /** Opens the screen and waits until the server's image is in filesDir/usb.bin. */
    private UpdateFirmwareActivityUSB openWithDownloadedImage() throws Exception {
        ActivityController<UpdateFirmwareActivityUSB> controller = Robolectric.buildActivity(UpdateFirmwareActivityUSB.class).setup();
        File file = new File(app.getFilesDir(), "usb.bin");
        waitFor(() -> app.getString(R.string.update_fw_tip2).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(file.length() > 0x6000);
        return controller.get();
    }

    private static Dialog resultDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof CustomDialog1 && dialog.isShowing() ? dialog : null;
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (its clock too) while the server and the USB threads work. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }
}
