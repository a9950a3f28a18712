/*
 * Trims a received USB packet: a packet starting with 0xAB keeps its first 13 bytes, and any other
 * packet keeps as many leading bytes as its second byte gives.
 */
package com.qx.qgbox.usb.utils;

public class USBDataUtils {

    public static byte[] getEffectiveData(byte[] originData) {
        if (originData[0] == (byte) 0xAB) {
            byte[] effectData = new byte[13];
            System.arraycopy(originData, 0, effectData, 0, effectData.length);
            return effectData;
        } else {
            // The count includes the first two bytes themselves.
            byte[] res = new byte[originData[1]];
            System.arraycopy(originData, 0, res, 0, res.length);
            return res;
        }
    }
}
