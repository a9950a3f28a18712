package com.qx.qgbox.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.ImageView;

import com.qx.qgbox.R;
import com.qx.qgbox.entitys.FWInfo;
import com.qx.qgbox.service.bluetoothdevmanager;
import com.qx.qgbox.utils.BlueCmdManager;
import com.qx.qgbox.utils.CommonUtils;
import com.qx.qgbox.utils.HttpUrlConfig;
import com.qx.qgbox.utils.OkHttpUtil;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.gamepad.GamepadHost;
import standin.gamepad.StandInGamepad;
import standin.server.VendorServer;

/**
 * The 765 update screens against the stand-ins: the server's image is fetched and checked, sent by
 * ota765.OTABLEFunction over the app's link (bluetoothdevmanager) to a gamepad set up as a BM-765,
 * and runs there after the restart; the home screen hears 22. The beta screen flashes only after
 * its warning and the right firmware code.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateFirmwareActivity765Test {
    private final Application app = RuntimeEnvironment.getApplication();
    private VendorServer server;
    private StandInGamepad gamepad;
    private ServiceController<bluetoothdevmanager> service;
    private final List<Message> home = new ArrayList<>();
    private final List<byte[]> replies = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        MMKV.initialize(app);
        server = new VendorServer();
        server.start(0);
        HttpUrlConfig.initServerIp(server.getBaseUrl());
        gamepad = new StandInGamepad();
        gamepad.manufacturer = "CalroMex BM-765";
        gamepad.bleName = "QX-GP765";
        gamepad.projectName = "GP65";
        gamepad.pid = 0x0765;
        GamepadHost.attach(gamepad);
        MyApplication.setMtuNum(247);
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
        bluetoothdevmanager.setCallbaccmd(replies::add);
        service = Robolectric.buildService(bluetoothdevmanager.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        // what the home screen takes from the product info
        MyApplication.getmDeviceInfos().setDevicePid("1893");
        MyApplication.getmDeviceInfos().setDeviceVid("10343");
        MyApplication.getmDeviceInfos().setProjectName("GP65");
        assertEquals("765", MyApplication.getmDeviceInfos().getDeviceParam());
    }

    @After
    public void tearDown() {
        service.destroy();
        server.stop();
        FirstPageActivity.mUiHandler = null;
        FirstPageActivity.instance = null;
    }

    @Test
    public void releaseImageRunsOnTheGamepadAfterTheUpdate() throws Exception {
        Activity screen = Robolectric.buildActivity(UpdateFirmwareActivity765.class).setup().get();
        idleFor(600);
        waitFor(() -> app.getString(R.string.update_fw_tip2).equals(ShadowToast.getTextOfLatestToast()));

        screen.findViewById(R.id.tv_update_fw).performClick();
        waitFor(() -> gamepad.restarts == 1);
        confirmSuccess(screen);

        byte[] image = Files.readAllBytes(new File(app.getFilesDir(), "ota765.bin").toPath());
        int bank = gamepad.flash.length / 2;
        assertEquals('B', gamepad.runningImage);
        assertArrayEquals(Arrays.copyOfRange(image, 32, image.length),
                Arrays.copyOfRange(gamepad.flash, bank, bank + image.length - 32));
        // linked again after its restart, the gamepad reports the new version
        idleFor(3000);
        assertTrue(BlueCmdManager.sendNormalCmd(BlueCmdManager.CMD_GET_DEVICE_PRODUCT_INFO));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1.07", CommonUtils.getFwVerCodeByBytes(replies.get(replies.size() - 1)));
    }

    @Test
    public void betaFlashesAfterTheWarningAndTheRightCodeOnly() throws Exception {
        MyApplication.setmTestFWInfoList(betaList());
        Activity screen = Robolectric.buildActivity(UpdateTestFirmwareActivity765.class).setup().get();
        idleFor(600);
        waitFor(() -> app.getString(R.string.update_fw_tip2).equals(ShadowToast.getTextOfLatestToast()));

        for (String code : new String[]{"000000", "765108"}) {
            screen.findViewById(R.id.tv_update_fw).performClick();
            WarningDialog warning = (WarningDialog) ShadowDialog.getLatestDialog();
            assertTrue(warning.isShowing());
            idleFor(5000); // the reading countdown
            warning.findViewById(R.id.dialog_tips_btn_sure).performClick();
            InputDialog input = ReflectionHelpers.getField(screen, "mInputDialog");
            assertTrue(input.isShowing());
            ((EditText) input.getContentView().findViewById(R.id.et_preset_name)).setText(code);
            input.getContentView().findViewById(R.id.tv_sure).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            if (code.equals("000000")) {
                assertEquals(app.getString(R.string.firmware_code), ShadowToast.getTextOfLatestToast());
                assertTrue(gamepad.otaWrites.isEmpty());
            }
        }
        waitFor(() -> gamepad.restarts == 1);
        confirmSuccess(screen);
        assertEquals("108", gamepad.firmwareVersion);
    }

    /** The success dialog is up; its confirm tells the home screen (22) and closes the screen. */
    private void confirmSuccess(Activity screen) {
        idleFor(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(homeGot(22) != null);
        assertTrue(screen.isFinishing());
    }

    private Message homeGot(int what) {
        for (Message m : home) {
            if (m.what == what) {
                return m;
            }
        }
        return null;
    }

    /** The beta list as the home screen fetches it. */
    private ArrayList<FWInfo> betaList() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("pid", "1893");
        params.put("vid", "10343");
        params.put("type", "1");
        params.put("icname", "765");
        OkHttpUtil.postRequest(FirstPageActivity.mUiHandler, 202104, 202105, HttpUrlConfig.POST_GET_TEST_FW_INFO, params);
        waitFor(() -> homeGot(202104) != null);
        JSONArray data = new JSONObject((String) homeGot(202104).obj).getJSONArray("data");
        ArrayList<FWInfo> list = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            list.add(new FWInfo(data.getJSONObject(i)));
        }
        return list;
    }

    private void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper while the server and the screen's sender thread work. */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(5);
        }
        fail("timed out");
    }
}
