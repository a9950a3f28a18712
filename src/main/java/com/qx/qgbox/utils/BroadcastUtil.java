/*
 * Decodes fields at fixed offsets in a device's advertising record and gathers them into request
 * parameters for an OTA device. getOtaDeviceParams calls the name, pid and vid decoders on the
 * same record and adds fixed values.
 */
package com.qx.qgbox.utils;

import com.qx.qgbox.entitys.OtaDevice;

import java.util.HashMap;

public class BroadcastUtil {
    /**
     * The blename and model entries both get the decoded advertised name. The type and rows
     * entries are the constants "1" and "0".
     */
    public static HashMap<String, String> getOtaDeviceParams(OtaDevice device) {
        HashMap<String, String> params = new HashMap<>();
        params.put("blename", getNameByBroadcastRecord(device.getBroadcastRecord()));
        params.put("model", getNameByBroadcastRecord(device.getBroadcastRecord()));
        params.put("pid", getPidByBroadcastRecord(device.getBroadcastRecord()));
        params.put("vid", getVidByBroadcastRecord(device.getBroadcastRecord()));
        params.put("type", "1");
        params.put("rows", "0");
        // Takes the last three characters of the device name. A name shorter than three characters
        // makes substring throw.
        params.put("icname", device.getName().substring(device.getName().length() - 3));
        MyLog.i("my_tag", "post params = " + params.toString());
        return params;
    }

    public static String getNameByBroadcastRecord(byte[] record) {
        // Byte 0 gives the name length plus one. The name starts at index 2, so record[0] = 7
        // gives 6 bytes, index 2 to 7.
        int nameLen = (record[0] & 0xff) - 1;
        int index = 2;
        // Clamps the length to between zero and the bytes left after index 2. A zero length byte
        // (giving -1) or a short record yields an empty name instead of an exception.
        nameLen = Math.max(0, Math.min(nameLen, record.length - index));
        byte[] temp = new byte[nameLen];
        System.arraycopy(record, index, temp, 0, temp.length);
        String name = CommonUtils.byteArrayToString(temp);
        return name;
    }

    public static String getPidByBroadcastRecord(byte[] record) {
        // Each id is a little-endian 16-bit pair with the low byte first. Bytes 13 = 0x34 and 14 =
        // 0x12 give "4660". Reads up to index 26, so the record needs 27 bytes.
        String airTouchPid = String.valueOf(((record[14] << 8) | (record[13] & 0xff)));
        String cn51Pid = String.valueOf(((record[16] << 8) | (record[15] & 0xff)));
        String cn51UneWertPid = String.valueOf(((record[24] << 8) | (record[23] & 0xff)));
        String cn51DoubleVanePid = String.valueOf(((record[26] << 8) | (record[25] & 0xff)));
        // Returns the pair at 25–26 when CommonUtils.isSpecialDevice accepts the 13–14 and 15–16
        // values, and the pair at 15–16 otherwise.
        return CommonUtils.isSpecialDevice(airTouchPid, cn51Pid) ? cn51DoubleVanePid : cn51Pid;
    }

    public static String getVidByBroadcastRecord(byte[] record) {
        String airTouchPid = String.valueOf(((record[14] << 8) | (record[13] & 0xff)));
        String cn51Pid = String.valueOf(((record[16] << 8) | (record[15] & 0xff)));
        String cn51UneWertPid = String.valueOf(((record[24] << 8) | (record[23] & 0xff)));
        String cn51DoubleVanePid = String.valueOf(((record[26] << 8) | (record[25] & 0xff)));

        // Returns the pair at 23–24 when CommonUtils.isSpecialDevice accepts the 13–14 and 15–16
        // values, and the pair at 13–14 otherwise.
        return CommonUtils.isSpecialDevice(airTouchPid, cn51Pid) ? cn51UneWertPid : airTouchPid;
    }

    public static String getMacAddressByBroadcastRecord(byte[] record) {
        // Reads bytes 22 down to 17, reversed, and joins them with colons as hex passed through
        // CommonUtils.strUtil. The result is then upper-cased.
        String deviceMac = CommonUtils.strUtil(Integer.toHexString(record[22] & 0xff)) + ":" + CommonUtils.strUtil(Integer.toHexString(record[21] & 0xff)) + ":"
                + CommonUtils.strUtil(Integer.toHexString(record[20] & 0xff)) + ":" + CommonUtils.strUtil(Integer.toHexString(record[19] & 0xff)) + ":"
                + CommonUtils.strUtil(Integer.toHexString(record[18] & 0xff)) + ":" + CommonUtils.strUtil(Integer.toHexString(record[17] & 0xff)).trim();
        deviceMac = deviceMac.toUpperCase();
        return deviceMac;
    }
}
