package com.qx.qgbox.activity;

import static com.qx.qgbox.activity.FirmwareFixture.enterBetaCode;
import static com.qx.qgbox.activity.FirmwareFixture.idle;
import static com.qx.qgbox.activity.FirmwareFixture.idleFor;
import static com.qx.qgbox.activity.FirmwareFixture.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.qx.qgbox.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import standin.gamepad.StandInGamepad;

/**
 * The 765 update screens against the stand-ins: the server's image is fetched and checked, sent by
 * ota765.OTABLEFunction over the app's link (bluetoothdevmanager) to a gamepad set up as a BM-765,
 * and runs there after the restart; the home screen hears 22. The beta screen flashes only after
 * its warning and the right firmware code.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateFirmwareActivity765Test {
    @Rule
    public final FirmwareFixture fx = new FirmwareFixture();
    private final StandInGamepad gamepad = new StandInGamepad();

    @Before
    public void setUp() {
        gamepad.manufacturer = "CalroMex BM-765";
        gamepad.bleName = "QX-GP765";
        gamepad.projectName = "GP65";
        gamepad.pid = 0x0765;
        fx.home();
        fx.link(gamepad, "1893");
        assertEquals("765", MyApplication.getmDeviceInfos().getDeviceParam());
    }

    @Test
    public void releaseImageRunsOnTheGamepadAfterTheUpdate() throws Exception {
        Activity screen = fx.open(UpdateFirmwareActivity765.class);

        screen.findViewById(R.id.tv_update_fw).performClick();
        waitFor(() -> gamepad.restarts == 1);
        confirmSuccess(screen);

        byte[] image = Files.readAllBytes(new File(fx.app.getFilesDir(), "ota765.bin").toPath());
        int bank = gamepad.flash.length / 2;
        assertEquals('B', gamepad.runningImage);
        assertArrayEquals(Arrays.copyOfRange(image, 32, image.length),
                Arrays.copyOfRange(gamepad.flash, bank, bank + image.length - 32));
        assertEquals("1.07", fx.versionAfterRestart());
    }

    @Test
    public void betaFlashesAfterTheWarningAndTheRightCodeOnly() throws Exception {
        Activity screen = fx.openBeta(UpdateTestFirmwareActivity765.class, gamepad, "765");
        enterBetaCode(screen, "765108");
        waitFor(() -> gamepad.restarts == 1);
        confirmSuccess(screen);
        assertEquals("108", gamepad.firmwareVersion);
    }

    /** The success dialog is up; its confirm tells the home screen (22) and closes the screen. */
    private void confirmSuccess(Activity screen) {
        idleFor(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        idle();
        assertTrue(fx.homeGot(22));
        assertTrue(screen.isFinishing());
    }
}
