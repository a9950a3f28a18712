package com.qx.qgbox.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.qx.qgbox.activity.FirstPageActivity;
import com.qx.qgbox.activity.MyApplication;
import com.qx.qgbox.entitys.DeviceInfos;
import com.qx.qgbox.shootingplusdatainit.ShootingPlusAdvancedKeyView;
import com.qx.qgbox.shootingplusdatainit.ShootingPlusAdvancedKeyViewUtils;
import com.qx.qgbox.views.CommonAdvancedKeyView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * The key-map bytes the gamepad stores, as the editor and the preset paths make and read them
 * (CommonAdvancedKeyViewUtils for gamepads, ShootingPlusAdvancedKeyViewUtils for device mode 0):
 * header and CRC, 10-byte key records, macro blocks, and the turn between the landscape screen
 * and the device's portrait coordinates. The phone is 2400 x 1080.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w2400dp-h1080dp-land-mdpi")
public class KeyMapPackingTest {

    private static final int W = 2400;
    private static final int H = 1080;
    private static final int A = BlueCmdUtils.A;

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // the packing asks the home screen whether the cable is on the left
        FirstPageActivity.instance = Robolectric.buildActivity(FirstPageActivity.class).get();
        DeviceInfos info = MyApplication.getmDeviceInfos();
        info.setBLEConnection(true);
        info.setDeviceMode(2);
        info.setMapVersion(12);
        info.setMaxKey(20);
        info.setMaxMacro(4);
        info.setMaxMacroPoint(8);
        MyApplication.setMotorBitNum(0);
        MyApplication.setIsPortraitScreen(false);
    }

    @After
    public void tearDown() {
        FirstPageActivity.instance = null;
        MyApplication.setIsPortraitScreen(false);
    }

    /** A stick, the A key and a three-point macro on X, in that order. */
    private ArrayList<CommonAdvancedKeyView> layout(int ax, int ay) {
        ArrayList<CommonAdvancedKeyView> list = new ArrayList<>();
        list.add(CommonAdvancedKeyViewUtils.initJoystickView(context, 0xF0, "JOYSTICK1", 12, 600, 700, 280, 0, 10, 70, "-1", 0, (byte) 0));
        list.add(CommonAdvancedKeyViewUtils.initNormalKeyView(context, A, "A", 0, ax, ay, "-1", 0, (byte) 0));
        for (int i = 0; i < 3; i++) {
            list.add(CommonAdvancedKeyViewUtils.initMacroKeyView(context, BlueCmdUtils.X, "X", 13, 1000 + 100 * i, 500,
                    (byte) 14, 6, i == 2 ? 0xFF : 5, i, false, 0, (byte) 0));
        }
        return list;
    }

    private static int u16(byte[] d, int at) {
        return (d[at] & 0xFF) | ((d[at + 1] & 0xFF) << 8);
    }

    private static CommonAdvancedKeyView find(ArrayList<CommonAdvancedKeyView> list, int property, int index) {
        for (CommonAdvancedKeyView v : list) {
            if (v.getProperty() == property && v.getIndex() == index) return v;
        }
        throw new AssertionError("no key of property " + property + " index " + index);
    }

    @Test
    public void landscapeMapHasItsHeaderCrcRecordsAndMacroBlockAndReadsBack() {
        // as the editor saves in landscape: the resolution short side first
        byte[] map = CommonAdvancedKeyViewUtils.changeCommonAdvancedKeyViewListToByteArray(layout(600, 300), H, W, 12, 20, 4, 8);

        assertEquals(10 + 20 * 10 + 4 * (8 * 4 + 2), map.length);
        // CRC-16/MODBUS of bytes 2.. in bytes 0 (low) and 1 (high)
        assertEquals(0x4B37, CommonUtils.CRC_GetModbus16("123456789".getBytes(), 9));
        byte[] body = new byte[map.length - 2];
        System.arraycopy(map, 2, body, 0, body.length);
        assertEquals(CommonUtils.CRC_GetModbus16(body, body.length), u16(map, 0));
        // key map, version, landscape, resolution, no common key
        assertEquals(2, map[2]);
        assertEquals(12, map[3]);
        assertEquals(0, map[4]);
        assertEquals(H, u16(map, 5));
        assertEquals(W, u16(map, 7));
        assertEquals(0, map[9]);

        // record 0, the stick (type 11): one byte per axis in steps of side/256+1 of the device's
        // portrait frame (x = 1080 - 700 in steps of 5, y = 600 in steps of 10), radius low first
        assertEquals(11, map[10]);
        assertEquals((byte) 0xF0, map[11]);
        assertEquals(380 / 5, map[12]);
        assertEquals(600 / 10, map[13]);
        assertEquals(280, u16(map, 14));
        // record 1, the key (type 1): full 16-bit device coordinates, x = 1080 - 300, y = 600
        assertEquals(1, map[20]);
        assertEquals((byte) A, map[21]);
        assertEquals(780, u16(map, 22));
        assertEquals(600, u16(map, 24));
        // macro block after the 20 records: type, key, then x, y, time, pause per point
        int m = 10 + 20 * 10;
        assertEquals(14, map[m]);
        assertEquals((byte) BlueCmdUtils.X, map[m + 1]);
        assertEquals((1080 - 500) / 5, map[m + 2 + 4 * 2]);
        assertEquals(1200 / 10, map[m + 3 + 4 * 2]);
        assertEquals(6, map[m + 4 + 4 * 2]);
        assertEquals((byte) 0xFF, map[m + 5 + 4 * 2]);
        assertEquals(0, map[m + 2 + 4 * 3]);

        // read back on the same screen, as the editor loads it
        ArrayList<CommonAdvancedKeyView> keys = CommonAdvancedKeyViewUtils.byteArrayToCommonAdvancedKeyViewList(context, 1002, map, W, H, 4, 8, 12, 20, 0);
        assertEquals(5, keys.size());
        CommonAdvancedKeyView stick = find(keys, 12, 0);
        assertEquals(0xF0, stick.getKeyCode());
        assertEquals(600, stick.getX1());
        assertEquals(700, stick.getY1());
        assertEquals(280, stick.getRadius());
        CommonAdvancedKeyView a = find(keys, 0, 0);
        assertEquals(A, a.getKeyCode());
        assertEquals(600, a.getX1());
        assertEquals(300, a.getY1());
        CommonAdvancedKeyView last = find(keys, 13, 2);
        assertEquals(BlueCmdUtils.X, last.getKeyCode());
        assertEquals(1200, last.getX1());
        assertEquals(500, last.getY1());
        assertEquals(14, last.getMacroKeyType());
        assertEquals(0xFF, last.getMacroPauseTime());
        assertEquals(5, find(keys, 13, 0).getMacroPauseTime());

        // and packed again it is the same map
        assertArrayEquals(map, CommonAdvancedKeyViewUtils.changeCommonAdvancedKeyViewListToByteArray(keys, H, W, 12, 20, 4, 8));

        // a phone of half the size places every key at half the coordinates
        ArrayList<CommonAdvancedKeyView> half = CommonAdvancedKeyViewUtils.byteArrayToCommonAdvancedKeyViewList(context, 1002, map, W / 2, H / 2, 4, 8, 12, 20, 0);
        assertEquals(300, find(half, 0, 0).getX1());
        assertEquals(150, find(half, 0, 0).getY1());
        assertEquals(600, find(half, 13, 2).getX1());
    }

    /** From map version 5 on the header is 10 bytes: the records and macros follow it there, and read back. */
    @Test
    public void versionFiveMapReadsBackItsKeysAndMacro() {
        MyApplication.getmDeviceInfos().setMapVersion(5);
        byte[] map = CommonAdvancedKeyViewUtils.changeCommonAdvancedKeyViewListToByteArray(layout(600, 300), H, W, 5, 20, 4, 8);
        ArrayList<CommonAdvancedKeyView> keys = CommonAdvancedKeyViewUtils.byteArrayToCommonAdvancedKeyViewList(context, 1002, map, W, H, 4, 8, 5, 20, 0);
        assertEquals(5, keys.size());
        assertEquals(600, find(keys, 0, 0).getX1());
        assertEquals(300, find(keys, 0, 0).getY1());
        assertEquals(1200, find(keys, 13, 2).getX1());
    }

    @Test
    public void portraitMapKeepsScreenCoordinatesAndIsMarkedPortrait() {
        MyApplication.setIsPortraitScreen(true);
        // portrait: the editor passes the resolution long side first
        byte[] map = CommonAdvancedKeyViewUtils.changeCommonAdvancedKeyViewListToByteArray(layout(300, 1500), W, H, 12, 20, 4, 8);
        assertEquals(1, map[4]);
        assertEquals(H, u16(map, 5));
        assertEquals(W, u16(map, 7));
        // in portrait the screen is the device's frame: no turn
        assertEquals(300, u16(map, 22));
        assertEquals(1500, u16(map, 24));

        ArrayList<CommonAdvancedKeyView> keys = CommonAdvancedKeyViewUtils.byteArrayToCommonAdvancedKeyViewList(context, 1002, map, H, W, 4, 8, 12, 20, 0);
        assertEquals(300, find(keys, 0, 0).getX1());
        assertEquals(1500, find(keys, 0, 0).getY1());
    }

    @Test
    public void presetsAreRepackedForTheDeviceAndReadBackEqual() {
        // an official preset made on this phone, as the home screen and the editor write it
        byte[] preset = CommonAdvancedKeyViewUtils.changeCommonAdvancedKeyViewListToByteArray(layout(600, 300), H, W, 12, 20, 4, 8);
        assertArrayEquals(preset, rearrangeDataUtil.rearrangeData(preset.clone(), context, 20, 4, 8));

        // device mode 0: ShootingPlus records, same CRC rule, no turn of the header
        DeviceInfos info = MyApplication.getmDeviceInfos();
        info.setDeviceMode(0);
        info.setMapVersion(4);
        info.setMaxKey(24);
        MyApplication.setMacroBitNum(0);
        ArrayList<ShootingPlusAdvancedKeyView> list = new ArrayList<>();
        list.add(ShootingPlusAdvancedKeyViewUtils.initNormalKey(context, "Q", (byte) 1, 0x14, 600, 300, 0));
        list.add(ShootingPlusAdvancedKeyViewUtils.initNormalKey(context, "E", (byte) 1, 0x08, 1800, 900, 0));
        byte[] sp = ShootingPlusAdvancedKeyViewUtils.shootingPlusAdvancedKeyViewListToByteArray(list, H, W, 4);
        assertEquals(10 + 24 * 10, sp.length);
        assertEquals(1, sp[2]);
        assertEquals(4, sp[3]);
        byte[] body = new byte[sp.length - 2];
        System.arraycopy(sp, 2, body, 0, body.length);
        assertEquals(CommonUtils.CRC_GetModbus16(body, body.length), u16(sp, 0));
        assertEquals(1, sp[10]);
        assertEquals(0x14, sp[11]);
        assertEquals(1080 - 300, u16(sp, 12));
        assertEquals(600, u16(sp, 14));
        assertArrayEquals(sp, rearrangeDataUtil.rearrangeData(sp.clone(), context, 24, 0, 0));
    }
}
