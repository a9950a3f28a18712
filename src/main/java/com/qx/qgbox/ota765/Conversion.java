package com.qx.qgbox.ota765;

/**
 * Byte helpers of the 765 OTA frames: multi-byte fields are built from their bytes given most
 * significant first, and split into bytes from the least significant one (the frames carry them
 * little endian).
 */
public class Conversion {

    public static long buildUint32(byte b3, byte b2, byte b1, byte b0) {
        return ((long) (b3 & 0xFF) << 24) | ((b2 & 0xFF) << 16) | ((b1 & 0xFF) << 8) | (b0 & 0xFF);
    }

    public static int buildUint16(byte hi, byte lo) {
        return ((hi & 0xFF) << 8) | (lo & 0xFF);
    }

    public static byte loUint16(long value) {
        return (byte) value;
    }

    public static byte hiUint16(long value) {
        return (byte) (value >> 8);
    }

    /** The lowest byte of a 32-bit value. */
    public static byte Uint32_Lo1(long value) {
        return (byte) value;
    }

    public static byte Uint32_Lo2(long value) {
        return (byte) (value >> 8);
    }

    public static byte Uint32_Lo3(long value) {
        return (byte) (value >> 16);
    }

    /** The highest byte of a 32-bit value. */
    public static byte Uint32_Lo4(long value) {
        return (byte) (value >> 24);
    }
}
