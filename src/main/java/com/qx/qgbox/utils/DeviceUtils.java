/*
 * Returns device facts from android.os.Build, reads system properties through reflection, and
 * derives a device identifier by digesting the ANDROID_ID joined with the serial into lowercase
 * hex.
 */
package com.qx.qgbox.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceUtils {

    /**
     * 获取当前手机系统版本号
     *
     * @return 系统版本号
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    //获取cpu型号
    public static String getCpuInfo() {
        return Build.HARDWARE;
    }

    /**
     * 获取手机型号
     *
     * @return 手机型号
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * 获取手机厂商
     *
     * @return 手机厂商
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * Any failure in the reflective lookup, such as a missing class or method, is swallowed and
     * gives false; only a brand equal to "harmony", ignoring case, gives true.
     */
    public static boolean isHarmonyOs() {
        try {
            Class<?> buildExClass = Class.forName("");
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            MyLog.i("my_tag","osBrand = " + osBrand.toString());
            return "harmony".equalsIgnoreCase(osBrand.toString());
        } catch (Throwable e) {
        }
        return false;
    }

    public static String getHarmonyVersion() {
        return getProp("hw_sc.build.platform.version","");

    }

    private static String getProp(String key, String def) {
        String ret = def;
        try {
            // SystemProperties is not in the public SDK, so it is loaded by name and its
            // one-argument get is called statically; an empty result or any error returns def
            // instead.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class);
            ret = (String) get.invoke(c, key);
            if (TextUtils.isEmpty(ret)) {
                ret = def;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 获取设备的唯一标识，由设备的ANDROID_ID和Serial拼接起来的字符串的摘要值
     */
    public static String getUniqueId(Context context) {

        // If either part is null, concatenation turns it into the text "null".
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String serial = Build.SERIAL;
        String uuid = androidId + serial;
        try {
            // When the digest algorithm is unavailable, the raw joined string is returned instead
            // of a digest.
            return toMD5(uuid);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return uuid;
    }

    /**
     * 转为十六进制摘要字符串
     */
    private static String toMD5(String text) throws NoSuchAlgorithmException {
        //获取摘要器 MessageDigest
        MessageDigest messageDigest = MessageDigest.getInstance("");
        //通过摘要器对字符串的二进制字节数组进行hash计算
        byte[] digest = messageDigest.digest(text.getBytes());

        // Each byte is masked to 0..255 and written as two lowercase hex digits, so 0x0A becomes
        // "a" and is padded to "0a"; the result has twice as many characters as the digest has
        // bytes.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digest.length; i++) {
            //循环每个字符 将计算结果转化为正整数;
            int digestInt = digest[i] & 0xff;
            //将10进制转化为较短的16进制
            String hexString = Integer.toHexString(digestInt);
            //转化结果如果是个位数会省略0,因此判断并补0
            if (hexString.length() < 2) {
                sb.append(0);
            }
            //将循环结果添加到缓冲区
            sb.append(hexString);
        }
        //返回整个结果
        return sb.toString();
    }
}
