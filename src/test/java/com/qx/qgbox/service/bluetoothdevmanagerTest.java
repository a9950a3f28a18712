package com.qx.qgbox.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qx.qgbox.activity.FirstPageActivity;
import com.qx.qgbox.activity.MyApplication;
import com.qx.qgbox.utils.BlueCmdManager;
import com.qx.qgbox.utils.CommonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.gamepad.GamepadHost;
import standin.gamepad.StandInGamepad;

/**
 * The BLE link with the stand-in gamepad as the peer: connect and the info chain, a preset written
 * in packets and read back, the retry of a packet whose ack is lost, and the reset on disconnect.
 * A plain Handler stands where the home screen's mUiHandler is.
 */
@RunWith(RobolectricTestRunner.class)
public class bluetoothdevmanagerTest {

    private StandInGamepad gamepad;
    private GamepadHost host;
    private ServiceController<bluetoothdevmanager> service;
    private final List<Message> ui = new ArrayList<>();
    private final List<byte[]> replies = new ArrayList<>();

    @Before
    public void setUp() {
        FirstPageActivity.mUiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                ui.add(Message.obtain(msg));
            }
        };
        bluetoothdevmanager.setCallbaccmd(data -> replies.add(data));
        gamepad = new StandInGamepad();
        host = GamepadHost.attach(gamepad);
        MyApplication.setMtuNum(247);
        service = Robolectric.buildService(bluetoothdevmanager.class).create();
        idle();
    }

    @After
    public void tearDown() {
        service.destroy();
        FirstPageActivity.mUiHandler = null;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private boolean uiGot(int what) {
        for (Message m : ui) {
            if (m.what == what) return true;
        }
        return false;
    }

    private Message uiMessage(int what) {
        for (Message m : ui) {
            if (m.what == what) return m;
        }
        return null;
    }

    private byte[] reply(int cmd) {
        for (byte[] r : replies) {
            if ((r[2] & 0xFF) == cmd) return r;
        }
        return null;
    }

    private int sent(int cmd, int offset) {
        int n = 0;
        for (byte[] f : gamepad.received) {
            if (f[0] == 0x10 && (f[2] & 0xFF) == cmd && ((f[3] & 0xFF) | ((f[4] & 0xFF) << 8)) == offset) n++;
        }
        return n;
    }

    private static byte[] preset(int length) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) data[i] = (byte) (i * 7 + 3);
        return data;
    }

    private void writePreset(byte[] data) {
        Message message = new Message();
        message.what = 20013;
        message.obj = data;
        bluetoothdevmanager.servicehandle.sendMessage(message);
    }

    @Test
    public void connectsThenAnswersTheInfoChainTheMapAndTheChallenge() {
        assertTrue(uiGot(3));
        assertEquals(1, MyApplication.getmDeviceInfos().getmConnectionState());
        assertEquals(gamepad.bleName, MyApplication.getmDeviceInfos().getmBluetoothName());
        assertEquals(gamepad.manufacturer, MyApplication.getmDeviceInfos().getFactoryName());

        // code 3 makes the home screen ask for the product info, and so on down the chain
        assertTrue(BlueCmdManager.sendNormalCmd(BlueCmdManager.CMD_GET_DEVICE_PRODUCT_INFO));
        BlueCmdManager.sendNormalCmd(BlueCmdManager.CMD_GET_DEVICE_MAP_MODE);
        BlueCmdManager.sendNormalCmd(BlueCmdManager.CMD_GET_DEVICE_MAC_ADDRESS);
        idle();
        assertEquals("1.05", CommonUtils.getFwVerCodeByBytes(reply(0x03)));
        assertEquals(gamepad.projectName, CommonUtils.getProjectNameByBytes(reply(0x03)));
        assertEquals(12, reply(0x02)[4]);
        assertEquals(gamepad.mac, CommonUtils.getMacAddressByBytes(reply(0x0A)));

        // the map in parts of MTU - 6, then the challenge on it
        MyApplication.getmDeviceInfos().setSupportLargeSaveMap(true);
        BlueCmdManager.sendGetLargeMap(0, MyApplication.getMtuNumSize() - 6);
        idle();
        assertTrue(uiGot(16));
        assertArrayEquals(gamepad.maps[0], MyApplication.getGpDatapro());
        byte[] random = CommonUtils.getByteArray();
        BlueCmdManager.sendRandomByteArray(random);
        idle();
        byte[] answer = (byte[]) uiMessage(201905).obj;
        assertTrue(CommonUtils.checkDevice(random, CommonUtils.getEncrpyArray(random[4] & 0xFF),
                CommonUtils.getMapDataByteArray(MyApplication.getGpDatapro()), CommonUtils.getDeviceEncrpyArray(answer)));
    }

    @Test
    public void presetIsWrittenInAckedPacketsAndReadsBack() {
        byte[] data = preset(362);
        MyApplication.getmDeviceInfos().setSupportLargeSaveMap(false);
        BlueCmdManager.setDeviceCurrentMap((byte) 2);
        writePreset(data);
        idle();
        assertTrue(uiGot(201902));
        assertArrayEquals(data, gamepad.maps[2]);
        assertEquals(1, sent(0x08, 15 * 24)); // 15-byte packets, each acked before the next
        assertEquals(0, sent(0x08, 362));

        // read back piece by piece from the same slot
        MyApplication.setDataNum(data.length);
        BlueCmdManager.sendGetMapCmd((byte) 0, (byte) 0);
        idle();
        assertTrue(uiGot(16));
        assertArrayEquals(data, MyApplication.getGpDatapro());
    }

    @Test
    public void packetWithoutAckIsSentAgain() {
        byte[] data = preset(600);
        MyApplication.getmDeviceInfos().setSupportLargeSaveMap(true);
        gamepad.dropReplies(0x10, 0x08, 1);
        writePreset(data);
        idle();
        assertFalse(uiGot(201902));
        idleFor(300);
        assertTrue(uiGot(201902));
        assertEquals(2, sent(0x08, 0));
        assertArrayEquals(data, gamepad.maps[0]);

        // a gamepad that never answers: three more tries, then the link gives up
        ui.clear();
        gamepad.dropReplies(0x10, 0x08, 100);
        writePreset(data);
        idleFor(3000);
        assertEquals(2 + 4, sent(0x08, 0));
        assertFalse(uiGot(201902));
    }

    @Test
    public void disconnectResetsTheLink() {
        bluetoothdevmanager.disconnect();
        idle();
        assertTrue(uiGot(0));
        assertEquals(0, MyApplication.getmDeviceInfos().getmConnectionState());
        assertFalse(BlueCmdManager.sendNormalCmd(BlueCmdManager.CMD_GET_DEVICE_PRODUCT_INFO));
        // a dropped gamepad is not linked again while the system still holds it
        ui.clear();
        idleFor(5000);
        assertFalse(uiGot(3));

        // once it comes back the link is made anew
        host.detach();
        idleFor(2500);
        GamepadHost.attach(gamepad);
        idleFor(2500);
        assertTrue(uiGot(3));
        assertNotNull(bluetoothdevmanager.getService());
        assertTrue(BlueCmdManager.sendNormalCmd(BlueCmdManager.CMD_GET_DEVICE_PRODUCT_INFO));
    }
}
