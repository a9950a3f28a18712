package com.qx.qgbox.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The CommonUtils rules the home screen and the firmware screens rest on: which firmware is newer,
 * whether a gamepad passes the challenge, and what the gamepad's replies say.
 */
public class CommonUtilsTest {

    @Test
    public void firmwareVersionsCompareByParts() {
        assertTrue(CommonUtils.checkFWVersion("1.24", "1.23"));
        assertTrue(CommonUtils.checkFWVersion("2.00", "1.99"));
        assertTrue(CommonUtils.checkFWVersion("1.10", "1.9"));
        assertFalse(CommonUtils.checkFWVersion("1.23", "1.23"));
        assertFalse(CommonUtils.checkFWVersion("1.22", "1.23"));
        assertFalse(CommonUtils.checkFWVersion(null, "1.23"));
        assertFalse(CommonUtils.checkFWVersion("1.24", ""));
    }

    /** A gamepad computing the documented answer from the challenge it received and its map. */
    private static byte[] deviceReply(byte[] challenge, byte[] map) {
        int x = challenge[4] & 0xFF;
        byte[] frame = new byte[3 + challenge.length];
        frame[0] = (byte) 0xA5;
        frame[1] = (byte) frame.length;
        frame[2] = 0x3A;
        for (int i = 0; i < challenge.length; i++) {
            x = (x * 37 + 0x65) & 0xFF;
            int key = x ^ 0xA5;
            frame[3 + i] = (byte) ((((challenge[i] ^ key) & 0xFF) + (map[i % 2] & 0xFF) + i) & 0xFF);
        }
        return frame;
    }

    @Test
    public void challengeAcceptsOnlyTheRightAnswer() {
        byte[] map = {0x5C, (byte) 0xE1, 0x02, 0x0C, 0x01};
        byte[] challenge = CommonUtils.getByteArray();
        byte[] key = CommonUtils.getEncrpyArray(challenge[4] & 0xFF);
        byte[] mapData = CommonUtils.getMapDataByteArray(map);

        byte[] reply = deviceReply(challenge, map);
        assertTrue(CommonUtils.checkDevice(challenge, key, mapData, CommonUtils.getDeviceEncrpyArray(reply)));

        byte[] wrong = reply.clone();
        wrong[7] ^= 0x01;
        assertFalse(CommonUtils.checkDevice(challenge, key, mapData, CommonUtils.getDeviceEncrpyArray(wrong)));

        byte[] otherMap = {0x11, 0x22, 0x02, 0x0C, 0x01};
        assertFalse(CommonUtils.checkDevice(challenge, key, mapData,
                CommonUtils.getDeviceEncrpyArray(deviceReply(challenge, otherMap))));

        byte[] shortReply = java.util.Arrays.copyOf(reply, reply.length - 1);
        shortReply[1] = (byte) shortReply.length;
        assertFalse(CommonUtils.checkDevice(challenge, key, mapData, CommonUtils.getDeviceEncrpyArray(shortReply)));
        assertFalse(CommonUtils.checkDevice(challenge, key, mapData, null));
    }

    @Test
    public void replyFieldsAreReadFromTheirOffsets() {
        // 0x03 product info: vid 0x1234, pid 0x5678, project "K766", version "1.23", work mode 1.
        byte[] info = {(byte) 0xA5, 15, 0x03, 0x34, 0x12, 0x78, 0x56, 'K', '7', '6', '6', '1', '2', '3', 0x01};
        assertEquals("1.23", CommonUtils.getFwVerCodeByBytes(info));
        assertEquals("K766", CommonUtils.getProjectNameByBytes(info));
        assertEquals("K766", CommonUtils.getFWName(info));

        // A shorter zero-padded project name.
        byte[] padded = info.clone();
        padded[9] = 0;
        padded[10] = 0;
        assertEquals("K7", CommonUtils.getProjectNameByBytes(padded));

        // 0x0A MAC address.
        byte[] mac = {(byte) 0xA5, 10, 0x0A, (byte) 0xDC, 0x0D, 0x30, 0x12, (byte) 0xAB, 0x04, 0x01};
        assertEquals("DC:0D:30:12:AB:04", CommonUtils.getMacAddressByBytes(mac));

        // 0x40 activation module: version "2.05", name "QXAM-766"; bytes past the length are ignored.
        byte[] module = {(byte) 0xA5, 18, 0x40, 0x01, 0x00, 0x02, 0x00, '2', '0', '5',
                'Q', 'X', 'A', 'M', '-', '7', '6', '6', 'Z', 'Z'};
        assertEquals("2.05", CommonUtils.getActivateModuleFwVerCodeByBytes(module));
        assertEquals("QXAM-766", CommonUtils.getActivateModuleBleNameByBytes(module));

        // Dead zone replies keep frame indexes, read unsigned.
        assertArrayEquals(new int[]{0xA5, 4, 0x25, 200}, CommonUtils.byteToInt(new byte[]{(byte) 0xA5, 4, 0x25, (byte) 200}));
    }
}
