package com.qx.qgbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.service.DfuService;
import com.qx.qgbox.utils.DownLoadAndDecZip;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

import no.nordicsemi.android.dfu.DfuBaseService;
import standin.gamepad.GamepadHost;
import standin.gamepad.StandInGamepad;
import standin.server.VendorServer;

/**
 * The Nordic release update (UpdateFirmwareActivity with DownLoadAndDecZip) against the stand-in
 * server: the server's archive is unpacked to the DFU package filesDir/dfu.zip, the update starts
 * DfuService with that package and the gamepad's address, and the DFU library opens the package and
 * fails only at its first transport step (the stand-in gamepad has no DFU service), which the screen
 * shows. An archive without a DFU package leaves nothing to flash.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateFirmwareActivityTest {
    private static final String ADDRESS = "C0:9A:4D:12:34:59";

    private VendorServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app);
        server = new VendorServer();
        server.start(0);
        HttpUrlConfig.initServerIp(server.getBaseUrl());
        // a Nordic gamepad (IC 759) connected over BLE, as the home screen read it
        MyApplication.getmDeviceInfos().setmConnectionState(1);
        MyApplication.getmDeviceInfos().setBLEConnection(true);
        MyApplication.getmDeviceInfos().setmDeviceAddress(ADDRESS);
        MyApplication.getmDeviceInfos().setmBluetoothName("QG-NRF");
        MyApplication.getmDeviceInfos().setDeviceMode(1);
        MyApplication.getmDeviceInfos().setProjectName("QGNR");
        MyApplication.getmDeviceInfos().setDevicePid("1881");
        MyApplication.getmDeviceInfos().setDeviceVid("10343");
        MyApplication.getmDeviceInfos().setDeviceParam("759");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void releasePackageIsOpenedByTheDfuServiceUpToItsTransport() throws Exception {
        UpdateFirmwareActivity screen = openWithDownloadedPackage();
        File dfu = new File(app.getFilesDir(), "dfu.zip");
        try (ZipFile zip = new ZipFile(dfu)) {
            assertNotNull(zip.getEntry("manifest.json"));
            assertNotNull(zip.getEntry("application.bin"));
        }

        screen.findViewById(R.id.tv_update_fw).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof CustomDialog1);
        confirm.findViewById(R.id.btn_positive).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(DfuService.class.getName(), started.getComponent().getClassName());
        assertEquals(ADDRESS, started.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        assertEquals(dfu.getPath(), started.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));

        // the library reads the package, connects and finds no DFU service on the gamepad
        StandInGamepad gamepad = new StandInGamepad();
        gamepad.mac = ADDRESS;
        GamepadHost.attach(gamepad);
        Robolectric.buildService(DfuService.class, started).create().startCommand(0, 1);
        waitFor(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog() instanceof CustomDialog1);
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.upgrade_fail), text(result, R.id.tv_title));
        assertEquals("DFU CHARACTERISTICS NOT FOUND", text(result, R.id.tv_message));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void archiveWithoutDfuPackageLeavesNothingToFlash() throws Exception {
        UpdateFirmwareActivity screen = openWithDownloadedPackage();
        File dfu = new File(app.getFilesDir(), "dfu.zip");

        // a plain image instead of an archive with a DFU package
        new DownLoadAndDecZip(server.getBaseUrl() + "files/firmware/qg-demo_765_m0_1.0.2.bin",
                app.getFilesDir() + File.separator).execute();
        waitFor(() -> app.getString(R.string.location_list12).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dfu.exists());

        screen.findViewById(R.id.tv_update_fw).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.update_fw_tip5), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    /** Opens the screen and waits until the server's package is unpacked. */
    private UpdateFirmwareActivity openWithDownloadedPackage() throws Exception {
        UpdateFirmwareActivity screen = Robolectric.buildActivity(UpdateFirmwareActivity.class).setup().get();
        waitFor(() -> app.getString(R.string.update_fw_tip2).equals(ShadowToast.getTextOfLatestToast()));
        return screen;
    }

    /** Runs the main looper (its clock too) while the server and the download work. */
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
