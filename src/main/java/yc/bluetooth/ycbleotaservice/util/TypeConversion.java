package yc.bluetooth.ycbleotaservice.util;

import java.util.Locale;

/**
 * 字节数组与十六进制字符串之间的转换
 */
public class TypeConversion {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * 字节数组转十六进制字符串，两位一字节、大写、无分隔符，例如 {0xAB, 0x01} 得 "AB01"。
     * null 得 ""。
     */
    public static String bytes2HexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[2 * i] = HEX[(bytes[i] >> 4) & 0x0F];
            out[2 * i + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(out);
    }

    /**
     * 十六进制字符串转字节数组，两位一字节，空白忽略，例如 "ab 01" 得 {0xAB, 0x01}。
     * null、奇数位或含非十六进制字符时返回 null。
     */
    public static byte[] hexString2Bytes(String hex) {
        if (hex == null) {
            return null;
        }
        String s = hex.replaceAll("\\s", "");
        if (s.length() % 2 != 0) {
            return null;
        }
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(s.charAt(2 * i), 16);
            int lo = Character.digit(s.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    /**
     * long 转为 byteLen 个字节的十六进制字符串（大端，高位补0，超出部分截去高位），
     * 例如 (0x1234, 4) 得 "00001234"，(-1, 2) 得 "FFFF"。
     */
    public static String longToHexString(long value, int byteLen) {
        StringBuilder sb = new StringBuilder(byteLen * 2);
        for (int i = byteLen - 1; i >= 0; i--) {
            sb.append(i >= 8 ? "00" : String.format(Locale.US, "%02X", (value >> (8 * i)) & 0xFF));
        }
        return sb.toString();
    }
}
