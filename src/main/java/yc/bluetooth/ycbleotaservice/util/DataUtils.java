/*
 * Adds up the byte values of a hex string by reading it two characters at a time.
 */
package yc.bluetooth.ycbleotaservice.util;

public class DataUtils {

    /**
     * 将十六进制字符串按每2个字符（1个byte）累加求和
     *
     * @param data 十六进制字符串
     * @return 各byte之和，data为空时返回-1
     */
    public static int makeChecksum(String data) {

        if (data == null || data.equals("")) {
            return -1;
        }
        int total = 0;
        int len = data.length();
        int num = 0;
        while (num < len) {
            // For example, "0AFF" gives 0x0A + 0xFF = 10 + 255 = 265; the sum is not reduced to
            // one byte. An odd length makes substring throw, and non-hex characters make parseInt
            // throw NumberFormatException.
            String s = data.substring(num, num + 2);
            total += Integer.parseInt(s, 16);
            num = num + 2;
        }
        return total;
    }
}
