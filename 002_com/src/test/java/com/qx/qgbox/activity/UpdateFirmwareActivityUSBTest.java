package com.qx.qgbox.activity;

import static com.qx.qgbox.activity.FirmwareFixture.idle;
import static com.qx.qgbox.activity.FirmwareFixture.message;
import static com.qx.qgbox.activity.FirmwareFixture.resultDialog;
import static com.qx.qgbox.activity.FirmwareFixture.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qx.qgbox.R;
import com.qx.qgbox.usb.USBService;
import com.qx.qgbox.usb.UsbCommunication;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import standin.gamepad.GamepadUsbHost;
import standin.gamepad.StandInGamepad;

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

    @Rule
    public final FirmwareFixture fx = new FirmwareFixture();
    private final StandInGamepad gamepad = new StandInGamepad();
    private GamepadUsbHost host;
    private ServiceController<USBService> usbService;

    @Before
    public void setUp() {
        gamepad.pid = WIRED_PID;
        gamepad.projectName = "QGWD";
        gamepad.firmwareVersion = "105";
        ReflectionHelpers.setStaticField(UsbCommunication.class, "Instance", null);
        host = GamepadUsbHost.plugIn(gamepad);
        usbService = Robolectric.buildService(USBService.class).create().bind();
        fx.home();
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
    }

    @Test
    public void releaseImageIsFlashedAndTheGamepadRunsIt() throws Exception {
        UpdateFirmwareActivityUSB screen = openWithDownloadedImage();
        byte[] image = Files.readAllBytes(new File(fx.app.getFilesDir(), "usb.bin").toPath());

        screen.findViewById(R.id.tv_update_fw).performClick();
        waitFor(() -> resultDialog() != null);
        assertEquals(fx.app.getString(R.string.upgrade_success), message(resultDialog()));
        // told to reset, the gamepad leaves its bootloader and runs the new image
        waitFor(() -> !gamepad.otaMode);
        assertEquals("106", gamepad.firmwareVersion);
        assertArrayEquals(image, Arrays.copyOf(gamepad.flash, image.length));
        // the bootloader was entered with the command, then 8 blocks of at most 4 KB
        assertTrue(gamepad.received.stream().anyMatch(f -> Arrays.equals(f, new byte[]{0x10, 0x03, 0x1F})));
        assertEquals(8, gamepad.received.stream().filter(f -> f.length == 8 && (f[0] & 0xFF) == 0xBA && (f[1] & 0xFF) == 0xC1).count());

        resultDialog().findViewById(R.id.btn_positive).performClick();
        idle();
        assertTrue(fx.homeGot(22));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void imageOfAnotherProductIsRefused() throws Exception {
        UpdateFirmwareActivityUSB screen = openWithDownloadedImage();
        File file = new File(fx.app.getFilesDir(), "usb.bin");
        byte[] image = Files.readAllBytes(file.toPath());
        image[0x6000 + 9] = 0x02; // the id block now names pid 0x2002
        Files.write(file.toPath(), image);

        screen.findViewById(R.id.tv_update_fw).performClick();
        waitFor(() -> resultDialog() != null);

        assertEquals(fx.app.getString(R.string.upgrade_fail), message(resultDialog()));
        assertEquals("105", gamepad.firmwareVersion);
        assertFalse(gamepad.received.stream().anyMatch(f -> f.length > 1 && (f[0] & 0xFF) == 0xBA && (f[1] & 0xFF) == 0xC1));
        resultDialog().findViewById(R.id.btn_positive).performClick();
        idle();
        assertFalse(fx.homeGot(22));
    }

    /** Opens the screen once the server's image is in filesDir/usb.bin. */
    private UpdateFirmwareActivityUSB openWithDownloadedImage() throws Exception {
        UpdateFirmwareActivityUSB screen = fx.open(UpdateFirmwareActivityUSB.class);
        assertTrue(new File(fx.app.getFilesDir(), "usb.bin").length() > 0x6000);
        return screen;
    }
}
