package com.qx.qgbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.entitys.FWInfo;
import com.qx.qgbox.service.bluetoothdevmanager;
import com.qx.qgbox.utils.BlueCmdManager;
import com.qx.qgbox.utils.CommonUtils;
import com.qx.qgbox.utils.HttpUrlConfig;
import com.qx.qgbox.utils.OkHttpUtil;
import com.qx.qgbox.views.CustomDialog1;
import com.qx.qgbox.views.InputDialog;
import com.qx.qgbox.views.WarningDialog;
import com.tencent.mmkv.MMKV;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.gamepad.GamepadHost;
import standin.gamepad.StandInGamepad;
import standin.server.VendorServer;

/**
 * What the firmware and server tests share (a rule): the vendor stand-in on 127.0.0.1 as the app's
 * server line (server_ip), a main-looper handler for the app's server calls, and for the update
 * screens the home screen behind them and a gamepad on the app's own BLE link.
 */
public class FirmwareFixture extends ExternalResource {
    public final Application app = RuntimeEnvironment.getApplication();
    public VendorServer server;
    public Handler handler;
    private final List<Message> replies = new ArrayList<>();
    private final List<Message> home = new ArrayList<>();
    private final List<byte[]> linkReplies = new ArrayList<>();
    private ServiceController<bluetoothdevmanager> link;

    @Override
    protected void before() throws IOException {
        MMKV.initialize(app);
        server = new VendorServer();
        server.start(0);
        HttpUrlConfig.initServerIp(server.getBaseUrl());
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(Message.obtain(msg));
            }
        };
    }

    @Override
    protected void after() {
        if (link != null) {
            link.destroy();
        }
        server.stop();
        FirstPageActivity.mUiHandler = null;
        FirstPageActivity.instance = null;
    }

    /** The home screen behind the update screens (not created: only its menu icon is touched). */
    public void home() {
        FirstPageActivity.mUiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                home.add(Message.obtain(msg));
            }
        };
        FirstPageActivity first = Robolectric.buildActivity(FirstPageActivity.class).get();
        first.iv_menu = new ImageView(app);
        FirstPageActivity.instance = first;
    }

    public boolean homeGot(int what) {
        return home.stream().anyMatch(m -> m.what == what);
    }

    /** The gamepad on the app's link (bluetoothdevmanager), with the ids the home screen took. */
    public void link(StandInGamepad gamepad, String pid) {
        GamepadHost.attach(gamepad);
        MyApplication.setMtuNum(247);
        bluetoothdevmanager.setCallbaccmd(linkReplies::add);
        link = Robolectric.buildService(bluetoothdevmanager.class).create();
        idle();
        MyApplication.getmDeviceInfos().setDevicePid(pid);
        MyApplication.getmDeviceInfos().setDeviceVid("10343");
        MyApplication.getmDeviceInfos().setProjectName(gamepad.projectName);
    }

    /** Linked again after its restart, the version the gamepad's product info reports. */
    public String versionAfterRestart() {
        idleFor(3000);
        assertTrue(BlueCmdManager.sendNormalCmd(BlueCmdManager.CMD_GET_DEVICE_PRODUCT_INFO));
        idle();
        return CommonUtils.getFwVerCodeByBytes(linkReplies.get(linkReplies.size() - 1));
    }

    /** Opens an update screen and waits until it holds the server's image. */
    public <T extends Activity> T open(Class<T> screen) throws InterruptedException {
        T activity = Robolectric.buildActivity(screen).setup().get();
        waitFor(() -> app.getString(R.string.update_fw_tip2).equals(ShadowToast.getTextOfLatestToast()));
        return activity;
    }

    /** Beta screens: update, read the warning through, confirm, give the firmware code. */
    public static void enterBetaCode(Activity screen, String code) {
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
    }

    /** The newest firmware (a list's first) the server names for these params. */
    public FWInfo fwInfo(String api, HashMap<String, String> params) throws Exception {
        OkHttpUtil.postRequest(handler, 18, 19, api, params);
        Object data = new JSONObject((String) await(18).obj).get("data");
        return new FWInfo(data instanceof JSONArray ? ((JSONArray) data).getJSONObject(0) : (JSONObject) data);
    }

    /** A beta screen with the beta list as the home screen fetches it; it refuses a wrong code. */
    public Activity openBeta(Class<? extends Activity> screen, StandInGamepad gamepad, String icname) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("pid", String.valueOf(gamepad.pid));
        params.put("vid", String.valueOf(gamepad.vid));
        params.put("type", "1");
        params.put("icname", icname);
        OkHttpUtil.postRequest(handler, 202104, 202105, HttpUrlConfig.POST_GET_TEST_FW_INFO, params);
        JSONArray data = new JSONObject((String) await(202104).obj).getJSONArray("data");
        ArrayList<FWInfo> list = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            list.add(new FWInfo(data.getJSONObject(i)));
        }
        MyApplication.setmTestFWInfoList(list);
        Activity activity = open(screen);
        enterBetaCode(activity, "000000");
        assertEquals(app.getString(R.string.firmware_code), ShadowToast.getTextOfLatestToast());
        assertTrue(gamepad.otaWrites.isEmpty());
        return activity;
    }

    public Message download(String url, String path) throws InterruptedException {
        OkHttpUtil.downLoadFile(handler, 907, 908, url, path);
        return await(907);
    }

    /** Waits for the next reply to the handler; it must carry the expected code. */
    public Message await(int what) throws InterruptedException {
        waitFor(() -> !replies.isEmpty());
        Message msg = replies.remove(0);
        assertEquals("reply code (obj " + msg.obj + ")", what, msg.what);
        return msg;
    }

    /** The result dialog (CustomDialog1) while it shows. */
    public static Dialog resultDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof CustomDialog1 && dialog.isShowing() ? dialog : null;
    }

    public static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper (its clock too) while the server and the app's threads work. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                Dialog dialog = ShadowDialog.getLatestDialog();
                fail("timed out" + (dialog != null && dialog.isShowing() ? ", showing " + dialog.getClass().getSimpleName() : ""));
            }
            idleFor(50);
            Thread.sleep(5);
        }
    }
}
