package com.qx.qgbox.activity;

import static com.qx.qgbox.activity.FirmwareFixture.idle;
import static com.qx.qgbox.activity.FirmwareFixture.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.utils.CommonUtils;
import com.qx.qgbox.views.MyCustomDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import standin.gamepad.StandInGamepad;

/**
 * The 766 release screen with a double-bank BM-766 (pid 0x7661) against the stand-ins: the
 * server's image is fetched and checked, CH573OTAUtils writes it over the app's own link into the
 * bank the gamepad does not run, the gamepad restarts into it and reports its version, and the home
 * screen hears 22.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateFirmwareActivity766Test {
    @Rule
    public final FirmwareFixture fx = new FirmwareFixture();
    private final StandInGamepad gamepad = new StandInGamepad();

    @Before
    public void setUp() {
        gamepad.manufacturer = "CalroMex BM-766";
        gamepad.bleName = "QX-GP766";
        gamepad.projectName = "GP66";
        gamepad.pid = 0x7661;
        shadowOf(fx.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(fx.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        fx.home();
        fx.link(gamepad, "30305");
        assertEquals("766", MyApplication.getmDeviceInfos().getDeviceParam());
        assertTrue(CommonUtils.isDoubleBankOta766("30305", "10343"));
    }

    @Test
    public void doubleBankImageRunsOnTheGamepadAfterTheUpdate() throws Exception {
        UpdateFirmwareActivity766 screen = fx.open(UpdateFirmwareActivity766.class);
        byte[] image = Files.readAllBytes(new File(fx.app.getFilesDir(), "ota766.bin").toPath());

        screen.findViewById(R.id.tv_update_fw).performClick();
        waitFor(() -> resultDialog(screen) != null);

        MyCustomDialog result = resultDialog(screen);
        assertEquals(fx.app.getString(R.string.upgrade_success),
                ((TextView) result.getContentView().findViewById(R.id.tv_message)).getText().toString());
        // the image went into bank B from 0x1000 on, and B runs now with its version
        int bank = gamepad.flash.length / 2;
        assertEquals('B', gamepad.runningImage);
        assertArrayEquals(image, Arrays.copyOfRange(gamepad.flash, bank + 0x1000, bank + 0x1000 + image.length));
        assertEquals("106", gamepad.firmwareVersion);
        assertEquals(1, gamepad.restarts);

        result.getContentView().findViewById(R.id.btn_sure).performClick();
        idle();
        assertTrue(fx.homeGot(22));
        assertTrue(screen.isFinishing());
        assertEquals("1.06", fx.versionAfterRestart());
    }

    private static MyCustomDialog resultDialog(UpdateFirmwareActivity766 screen) {
        MyCustomDialog dialog = ReflectionHelpers.getField(screen, "mMyCustomDialog");
        return dialog != null && dialog.isShowing() ? dialog : null;
    }
}
