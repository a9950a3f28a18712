package com.qx.qgbox.activity;

import static com.qx.qgbox.activity.FirmwareFixture.enterBetaCode;
import static com.qx.qgbox.activity.FirmwareFixture.idle;
import static com.qx.qgbox.activity.FirmwareFixture.message;
import static com.qx.qgbox.activity.FirmwareFixture.resultDialog;
import static com.qx.qgbox.activity.FirmwareFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.qx.qgbox.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;

import standin.gamepad.GamepadHost;
import standin.gamepad.StandInGamepad;
import yc.bluetooth.ycbleotaservice.service.BleOtaService;

/**
 * The 769 update screens against the stand-ins, with the stand-in gamepad as it starts (BM-769,
 * version 1.05): the server's .dat is fetched and given the gamepad's address, BleOtaTool →
 * BleOtaService flash its Normal part, the gamepad runs 1.08 (beta: 1.09, after the warning and
 * the firmware code) and the home screen hears 22.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateFirmwareActivity769Test {
    @Rule
    public final FirmwareFixture fx = new FirmwareFixture();
    private final StandInGamepad gamepad = new StandInGamepad();
    private ServiceController<BleOtaService> otaService;

    @Before
    public void setUp() {
        GamepadHost host = GamepadHost.attach(gamepad);
        shadowOf(fx.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // BleOtaTool binds BleOtaService
        otaService = Robolectric.buildService(BleOtaService.class).create();
        shadowOf(fx.app).setComponentNameAndServiceForBindService(new ComponentName(fx.app, BleOtaService.class),
                otaService.get().onBind(new Intent(fx.app, BleOtaService.class)));
        fx.home();
        // what the home screen holds for a gamepad linked over BLE
        MyApplication.getmDeviceInfos().setmConnectionState(1);
        MyApplication.getmDeviceInfos().setDeviceMode(2);
        MyApplication.getmDeviceInfos().setCurrDevice(host.device);
        MyApplication.getmDeviceInfos().setmDeviceAddress(gamepad.mac);
        MyApplication.getmDeviceInfos().setmBluetoothName(gamepad.bleName);
        MyApplication.getmDeviceInfos().setProjectName(gamepad.projectName);
        MyApplication.getmDeviceInfos().setDevicePid(String.valueOf(gamepad.pid));
        MyApplication.getmDeviceInfos().setDeviceVid(String.valueOf(gamepad.vid));
        MyApplication.getmDeviceInfos().setDeviceParam("769");
    }

    @After
    public void tearDown() {
        otaService.destroy();
    }

    @Test
    public void releaseImageRunsOnTheGamepadAfterTheUpdate() throws Exception {
        Activity screen = fx.open(UpdateFirmwareActivity769.class);
        // the file to flash carries the gamepad's address in its unit (C0:9A:4D:12:34:54, last pair first)
        byte[] image = Files.readAllBytes(new File(fx.app.getFilesDir(), "ota769.dat").toPath());
        assertEquals(0x54, image[0x80A] & 0xFF);
        assertEquals(0xC0, image[0x80F] & 0xFF);

        screen.findViewById(R.id.tv_update_fw).performClick();
        confirmSuccess(screen, "108");
    }

    @Test
    public void betaFlashesAfterTheWarningAndTheRightCodeOnly() throws Exception {
        Activity screen = fx.openBeta(UpdateTestFirmwareActivity769.class, gamepad, "769");
        enterBetaCode(screen, "769109");
        confirmSuccess(screen, "109");
    }

    /** The success dialog comes with the gamepad on the new version; its confirm closes the screen, the home screen hears 22. */
    private void confirmSuccess(Activity screen, String version) throws InterruptedException {
        waitFor(() -> resultDialog() != null);
        assertEquals(fx.app.getString(R.string.upgrade_success), message(resultDialog()));
        assertEquals(version, gamepad.firmwareVersion);
        resultDialog().findViewById(R.id.btn_positive).performClick();
        idle();
        assertTrue(screen.isFinishing());
        assertTrue(fx.homeGot(22));
    }
}
