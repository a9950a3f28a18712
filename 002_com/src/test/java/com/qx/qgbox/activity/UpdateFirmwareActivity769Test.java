package com.qx.qgbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.entitys.FWInfo;
import com.qx.qgbox.utils.HttpUrlConfig;
import com.qx.qgbox.utils.OkHttpUtil;
import com.qx.qgbox.views.CustomDialog1;
import com.qx.qgbox.views.InputDialog;
import com.qx.qgbox.views.WarningDialog;
import com.tencent.mmkv.MMKV;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.gamepad.GamepadHost;
import standin.gamepad.StandInGamepad;
import standin.server.VendorServer;
import yc.bluetooth.ycbleotaservice.service.BleOtaService;

/**
 * The 769 update screens against the stand-ins, with the stand-in gamepad as it starts (BM-769,
 * version 1.05): the server's .dat is fetched and given the gamepad's address, BleOtaTool →
 * BleOtaService flash its Normal part, the gamepad runs 1.08 (beta: 1.09, after the warning and
 * the firmware code) and the home screen hears 22.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateFirmwareActivity769Test {
    private final Application app = RuntimeEnvironment.getApplication();
    private VendorServer server;
    private StandInGamepad gamepad;
    private ServiceController<BleOtaService> otaService;
    private final List<Message> home = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        MMKV.initialize(app);
        server = new VendorServer();
        server.start(0);
        HttpUrlConfig.initServerIp(server.getBaseUrl());
        gamepad = new StandInGamepad();
        GamepadHost host = GamepadHost.attach(gamepad);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // BleOtaTool binds BleOtaService
        otaService = Robolectric.buildService(BleOtaService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleOtaService.class),
                otaService.get().onBind(new Intent(app, BleOtaService.class)));
        FirstPageActivity.mUiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                home.add(Message.obtain(msg));
            }
        };
        // the home screen behind the update screen (not created: only its menu icon is touched)
        FirstPageActivity first = Robolectric.buildActivity(FirstPageActivity.class).get();
        ReflectionHelpers.setField(first, "iv_menu", new ImageView(app));
        FirstPageActivity.instance = first;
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
        server.stop();
        FirstPageActivity.mUiHandler = null;
        FirstPageActivity.instance = null;
    }

    @Test
    public void releaseImageRunsOnTheGamepadAfterTheUpdate() throws Exception {
        Activity screen = Robolectric.buildActivity(UpdateFirmwareActivity769.class).setup().get();
        idleFor(600);
        waitFor(() -> app.getString(R.string.update_fw_tip2).equals(ShadowToast.getTextOfLatestToast()));
        // the file to flash carries the gamepad's address in its unit (C0:9A:4D:12:34:54, last pair first)
        byte[] image = Files.readAllBytes(new File(app.getFilesDir(), "ota769.dat").toPath());
        assertEquals(0x54, image[0x80A] & 0xFF);
        assertEquals(0xC0, image[0x80F] & 0xFF);

        screen.findViewById(R.id.tv_update_fw).performClick();
        waitFor(() -> resultDialog() != null);
        assertEquals(app.getString(R.string.upgrade_success), message(resultDialog()));
        assertEquals("108", gamepad.firmwareVersion);
        confirm(screen);
        assertTrue(homeGot(22));
    }

    @Test
    public void betaFlashesAfterTheWarningAndTheRightCodeOnly() throws Exception {
        MyApplication.setmTestFWInfoList(betaList());
        Activity screen = Robolectric.buildActivity(UpdateTestFirmwareActivity769.class).setup().get();
        idleFor(600);
        waitFor(() -> app.getString(R.string.update_fw_tip2).equals(ShadowToast.getTextOfLatestToast()));

        for (String code : new String[]{"000000", "769109"}) {
            screen.findViewById(R.id.tv_update_fw).performClick();
            WarningDialog warning = (WarningDialog) ShadowDialog.getLatestDialog();
            assertTrue(warning.isShowing());
            idleFor(5000); // the reading countdown
            warning.findViewById(R.id.dialog_tips_btn_sure).performClick();
            InputDialog input = ReflectionHelpers.getField(screen, "mInputDialog");
            assertTrue(input.isShowing());
            ((EditText) input.getContentView().findViewById(R.id.et_preset_name)).setText(code);
            input.getContentView().findViewById(R.id.tv_sure).performClick();
            idle();
            if (code.equals("000000")) {
                assertEquals(app.getString(R.string.firmware_code), ShadowToast.getTextOfLatestToast());
                assertTrue(gamepad.otaWrites.isEmpty());
            }
        }
        waitFor(() -> resultDialog() != null);
        assertEquals(app.getString(R.string.upgrade_success), message(resultDialog()));
        assertEquals("109", gamepad.firmwareVersion);
        confirm(screen);
        assertTrue(homeGot(22));
    }

    /** The result dialog's confirm closes the screen. */
    private void confirm(Activity screen) {
        resultDialog().findViewById(R.id.btn_positive).performClick();
        idle();
        assertTrue(screen.isFinishing());
    }

    private static Dialog resultDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof CustomDialog1 && dialog.isShowing() ? dialog : null;
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString();
    }

    private boolean homeGot(int what) {
        for (Message m : home) {
            if (m.what == what) {
                return true;
            }
        }
        return false;
    }

    /** The beta list as the home screen fetches it. */
    private ArrayList<FWInfo> betaList() throws Exception {
        List<Message> replies = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(Message.obtain(msg));
            }
        };
        HashMap<String, String> params = new HashMap<>();
        params.put("pid", String.valueOf(gamepad.pid));
        params.put("vid", String.valueOf(gamepad.vid));
        params.put("type", "1");
        params.put("icname", "769");
        OkHttpUtil.postRequest(handler, 1, 2, HttpUrlConfig.POST_GET_TEST_FW_INFO, params);
        waitFor(() -> !replies.isEmpty());
        assertEquals(1, replies.get(0).what);
        JSONArray data = new JSONObject((String) replies.get(0).obj).getJSONArray("data");
        ArrayList<FWInfo> list = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            list.add(new FWInfo(data.getJSONObject(i)));
        }
        return list;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper (its clock too) while the server thread and the flash work. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            idleFor(50);
            Thread.sleep(2);
        }
    }
}
