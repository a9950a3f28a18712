package com.qx.qgbox.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.service.bluetoothdevmanager;
import com.qx.qgbox.utils.BlueCmdManager;
import com.qx.qgbox.utils.CommonUtils;
import com.qx.qgbox.utils.HttpUrlConfig;
import com.qx.qgbox.views.MyCustomDialog;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.gamepad.GamepadHost;
import standin.gamepad.StandInGamepad;
import standin.server.VendorServer;

/**
 * The 766 release screen with a double-bank BM-766 (pid 0x7661) against the stand-ins: the
 * server's image is fetched and checked, CH573OTAUtils writes it over the app's own link into the
 * bank the gamepad does not run, the gamepad restarts into it and reports its version, and the home
 * screen hears 22.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateFirmwareActivity766Test {
    private final Application app = RuntimeEnvironment.getApplication();
    private VendorServer server;
    private StandInGamepad gamepad;
    private ServiceController<bluetoothdevmanager> service;
    private final List<Integer> home = new ArrayList<>();
    private final List<byte[]> replies = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        MMKV.initialize(app);
        server = new VendorServer();
        server.start(0);
        HttpUrlConfig.initServerIp(server.getBaseUrl());
        gamepad = new StandInGamepad();
        gamepad.manufacturer = "CalroMex BM-766";
        gamepad.bleName = "QX-GP766";
        gamepad.projectName = "GP66";
        gamepad.pid = 0x7661;
        GamepadHost.attach(gamepad);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MyApplication.setMtuNum(247);
        FirstPageActivity.mUiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                home.add(msg.what);
            }
        };
        // the home screen behind the update screen (not created: only its menu icon is touched)
        FirstPageActivity first = Robolectric.buildActivity(FirstPageActivity.class).get();
        ReflectionHelpers.setField(first, "iv_menu", new ImageView(app));
        FirstPageActivity.instance = first;
        bluetoothdevmanager.setCallbaccmd(replies::add);
        service = Robolectric.buildService(bluetoothdevmanager.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        // what the home screen takes from the product info
        MyApplication.getmDeviceInfos().setDevicePid("30305");
        MyApplication.getmDeviceInfos().setDeviceVid("10343");
        MyApplication.getmDeviceInfos().setProjectName("GP66");
        assertEquals("766", MyApplication.getmDeviceInfos().getDeviceParam());
        assertTrue(CommonUtils.isDoubleBankOta766("30305", "10343"));
    }

    @After
    public void tearDown() {
        service.destroy();
        server.stop();
        FirstPageActivity.mUiHandler = null;
        FirstPageActivity.instance = null;
    }

    @Test
    public void doubleBankImageRunsOnTheGamepadAfterTheUpdate() throws Exception {
        UpdateFirmwareActivity766 screen = Robolectric.buildActivity(UpdateFirmwareActivity766.class).setup().get();
        waitFor(() -> app.getString(R.string.update_fw_tip2).equals(ShadowToast.getTextOfLatestToast()));
        byte[] image = Files.readAllBytes(new File(app.getFilesDir(), "ota766.bin").toPath());

        screen.findViewById(R.id.tv_update_fw).performClick();
        waitFor(() -> resultDialog(screen) != null);

        MyCustomDialog result = resultDialog(screen);
        assertEquals(app.getString(R.string.upgrade_success),
                ((TextView) result.getContentView().findViewById(R.id.tv_message)).getText().toString());
        // the image went into bank B from 0x1000 on, and B runs now with its version
        int bank = gamepad.flash.length / 2;
        assertEquals('B', gamepad.runningImage);
        assertArrayEquals(image, Arrays.copyOfRange(gamepad.flash, bank + 0x1000, bank + 0x1000 + image.length));
        assertEquals("106", gamepad.firmwareVersion);
        assertEquals(1, gamepad.restarts);

        result.getContentView().findViewById(R.id.btn_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.contains(22));
        assertTrue(screen.isFinishing());
        // linked again after its restart, the gamepad reports the new version
        idleFor(3000);
        assertTrue(BlueCmdManager.sendNormalCmd(BlueCmdManager.CMD_GET_DEVICE_PRODUCT_INFO));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1.06", CommonUtils.getFwVerCodeByBytes(replies.get(replies.size() - 1)));
    }

    private static MyCustomDialog resultDialog(UpdateFirmwareActivity766 screen) {
        MyCustomDialog dialog = ReflectionHelpers.getField(screen, "mMyCustomDialog");
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper (its clock too) while the server and the screen's threads work. */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            idleFor(50);
            Thread.sleep(5);
        }
    }
}
