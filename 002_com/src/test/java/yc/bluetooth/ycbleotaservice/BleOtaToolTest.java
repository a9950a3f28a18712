package yc.bluetooth.ycbleotaservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qx.qgbox.entitys.FWInfo;
import com.qx.qgbox.utils.CommonUtils;
import com.qx.qgbox.utils.HttpUrlConfig;
import com.qx.qgbox.utils.OkHttpUtil;
import com.tencent.mmkv.MMKV;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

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
import yc.bluetooth.ycbleotaservice.service.BleOtaService;

/**
 * The 769 update path below its screens: the image the stand-in server lists for the gamepad is
 * downloaded and given the gamepad's address by the screens' check (CommonUtils
 * .changeOtaFileMacAddress), then BleOtaTool finds the gamepad by its advertisement and
 * BleOtaService flashes the Normal part over the serial service until the gamepad runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class BleOtaToolTest {
    private Application app;
    private VendorServer server;
    private StandInGamepad gamepad;
    private GamepadHost host;
    private ServiceController<BleOtaService> service;
    private BleOtaTool tool;
    private final List<Message> replies = new ArrayList<>();
    private final List<Integer> progress = new ArrayList<>();
    private final List<BluetoothDevice> found = new ArrayList<>();
    private String success, error;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            replies.add(Message.obtain(msg));
        }
    };

    private final BleOtaToolListener listener = new BleOtaToolListener() {
        @Override
        public void foundDevice(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
            found.add(bluetoothDevice);
        }

        @Override
        public void scanFinished() {
        }

        @Override
        public void scanOutTime() {
        }

        @Override
        public void onUiStringNotify(String uiString, int resultType) {
        }

        @Override
        public void onSuccess(String result) {
            success = result;
        }

        @Override
        public void onError(String result) {
            error = result;
        }

        @Override
        public void onProgressChange(int p) {
            progress.add(p);
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app);
        server = new VendorServer();
        server.start(0);
        HttpUrlConfig.initServerIp(server.getBaseUrl());
        gamepad = new StandInGamepad();
        host = GamepadHost.attach(gamepad);
        // the screens bind BleOtaService through BleOtaTool
        service = Robolectric.buildService(BleOtaService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleOtaService.class),
                service.get().onBind(new Intent(app, BleOtaService.class)));
        tool = new BleOtaTool(app, listener);
        idle();
    }

    @After
    public void tearDown() {
        tool.closeService();
        service.destroy();
        server.stop();
    }

    @Test
    public void serverImagePassesTheCheckAndTheGamepadRunsIt() throws Exception {
        File image = new File(app.getFilesDir(), "ota769.dat");
        FWInfo info = downloadRelease(image);
        assertTrue(CommonUtils.changeOtaFileMacAddress(image.getPath() + ".tmp", image.getPath(), gamepad.mac, info.getIdCheck()));

        // BleOtaService passes on only devices that advertise the chip's manufacturer data
        tool.scanDevice(true);
        idle();
        assertEquals(Arrays.asList(host.device), found);
        tool.stopScanDevice();

        tool.initDataLog(false, app.getFilesDir().getPath() + "/");
        tool.setUpdateChoice(false, true);
        tool.startOta(image.getPath(), found.get(0));
        waitFor(() -> success != null || error != null);

        assertNull(error);
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        assertEquals("108", gamepad.firmwareVersion);
        // the Normal part is in the gamepad's flash, with the gamepad's own address in its unit
        byte[] file = Files.readAllBytes(image.toPath());
        byte[] normal = Arrays.copyOfRange(file, 0x800, 0x1800);
        assertArrayEquals(normal, Arrays.copyOfRange(gamepad.serialOta.flash, 0x800, 0x1800));
        assertArrayEquals(new byte[]{(byte) 0xAA, 0x55, 0x06, 0x00, 0x40, 0x41, 0x54, 0x34, 0x12, 0x4D, (byte) 0x9A, (byte) 0xC0},
                Arrays.copyOfRange(normal, 4, 16));
    }

    @Test
    public void imageWithoutTheAddressUnitIsRefused() throws Exception {
        File image = new File(app.getFilesDir(), "ota769.dat");
        FWInfo info = downloadRelease(image);
        File downloaded = new File(image.getPath() + ".tmp");
        byte[] bytes = Files.readAllBytes(downloaded.toPath());
        bytes[0x804] = 0; // no AA 55 06 00 unit any more: an image made without the address
        Files.write(downloaded.toPath(), bytes);

        assertEquals(1, info.getIdCheck());
        assertFalse(CommonUtils.changeOtaFileMacAddress(downloaded.getPath(), image.getPath(), gamepad.mac, info.getIdCheck()));
        assertFalse(image.exists());
    }

    /** What the release screen does: asks the server for the gamepad's firmware and downloads it to image + ".tmp". */
    private FWInfo downloadRelease(File image) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("blename", gamepad.bleName);
        params.put("model", gamepad.projectName);
        params.put("pid", String.valueOf(gamepad.pid));
        params.put("vid", String.valueOf(gamepad.vid));
        params.put("type", "1");
        params.put("rows", "0");
        params.put("icname", "769");
        OkHttpUtil.postRequest(handler, 1, 2, HttpUrlConfig.POST_GET_FW_INFO, params);
        JSONObject reply = new JSONObject((String) await(1).obj);
        FWInfo info = new FWInfo(new JSONObject(reply.getString("data")));
        assertEquals("1.08", info.getVersionCode());
        OkHttpUtil.downLoadFile(handler, 3, 4, info.getUrl(), image.getPath() + ".tmp");
        await(3);
        return info;
    }

    private Message await(int what) throws InterruptedException {
        waitFor(() -> !replies.isEmpty());
        Message msg = replies.remove(0);
        assertEquals("reply (obj " + msg.obj + ")", what, msg.what);
        return msg;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (its clock too) while the server thread and the flash work. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(2);
        }
    }
}
