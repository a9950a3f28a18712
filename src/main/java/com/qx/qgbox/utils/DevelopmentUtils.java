/*
 * Reads system settings and properties to tell whether developer options, USB debugging, wireless
 * debugging and several ROM-specific USB switches are on, and helps request exemption from battery
 * optimization. checkAllUsbPermissionEnabled combines the single checks according to which ROM
 * RomUtils reports; the other checks stand alone and can be called in any order. The plain
 * Settings.Global reads treat a missing value as off. The two checks gated by
 * RomUtils.isHuaweiRom, and isUsbSecureEnabled, treat it as on only below API 24.
 */
package com.qx.qgbox.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.qx.qgbox.activity.MyApplication;

import java.io.UnsupportedEncodingException;

/**
 * @describe:  用以判断开发者模式是否已经开启
 *
 *             判断USB调试等相关功能是否全部打开的工具类
 */

public class DevelopmentUtils {

    /**
     * 判断是否USB无线调试是否开启
     *
     * @param context
     * @return
     */
    public static boolean isAdbWifiDebugEnable(Context context) {
        boolean usb_debug;
        // A missing key defaults to 0 and so reads as off; any positive value counts as on.
        int adb_wifi_enabled = Settings.Global.getInt(context.getContentResolver(), "adb_wifi_enabled", 0);
        usb_debug = ((adb_wifi_enabled > 0) ? true : false);
        return usb_debug;
    }

    //先USB调试 再 小米的usb安装权限 ， true表示都开启
    public static boolean checkAllUsbPermissionEnabled(Context context) {
        // Read once up front because every ROM branch needs it.
        boolean usbDebugEnable = isUsbDebugEnable(context);
        // When RomUtils.isMiuiRom is true, USB debugging and isUsbSecureEnabled must both be on,
        // and any exception while checking yields false.
        if (RomUtils.isMiuiRom()) {
            try {
                boolean miuiUsbBoot = isUsbSecureEnabled(context);
                boolean isAllUsbEnabled = false;
                if (usbDebugEnable && miuiUsbBoot) {
                    isAllUsbEnabled = true;
                }
                return isAllUsbEnabled;
            } catch (Exception e) {
            }
            return false;
        } else if (RomUtils.isHuaweiRom()) {
            boolean isEnableUsbConnPrompt = isEnableUsbConnPromptForHuawei(context);
            boolean isEnableChargingAdb = isEnableChargingAdbForHuawei(context);
            if (usbDebugEnable && isEnableUsbConnPrompt && isEnableChargingAdb) {
                return true;
            }
            return false;
        } else {
            return usbDebugEnable;
        }
    }

    /**
     * 异或方式加解密
     *
     * @param data
     * @param key
     * @return
     */
    public static String deal(String data, byte key) {
        // Starts as a zero-length array, so an encoding failure leaves nothing to transform
        // instead of a null.
        byte[] src = new byte[0];
        try {
            src = data.getBytes("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Every byte is XORed with the same key, so applying deal twice with one key restores the
        // original bytes.
        for (int i = 0; i < src.length; i++) {
            src[i] = (byte) (src[i] ^ key);
        }
        try {
            return new String(src, "");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "error";
        }
    }

    public static final String XIAOMI_SAFE_NAME = "";
    public static final byte KEY = 0x58;

    /**
     * 判断设置是否开启
     *
     * @param context
     * @return
     */
    public static boolean isDevelopmentSettingsEnabled(Context context) {
        // RomUtils.isVivoRom, RomUtils.isOppoRom and any API level below 28 report true without
        // reading the setting; only the remaining cases consult
        // isDevelopmentSettingsReallyEnabled.
        if (RomUtils.isVivoRom()) {
            return true;
        }
        if (RomUtils.isOppoRom()) {
            return true;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return true;
        }
        return isDevelopmentSettingsReallyEnabled(context);
    }

    public static boolean isDevelopmentSettingsReallyEnabled(Context context) {
        int devSettingsFlag = Settings.Global.getInt(
                context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);
        return devSettingsFlag > 0;
    }

    /**
     * 是否USB调试禁止打开弹窗已开启
     *
     * @param context
     * @return true 表示已开启
     */
    public static boolean isEnableChargingAdbForHuawei(Context context) {
        // Off the RomUtils.isHuaweiRom path this check does not apply, so it returns true and
        // never blocks a combined result.
        if (!RomUtils.isHuaweiRom()) {
            return true;
        }
        try {
            String flag = Settings.Global.getString(context.getContentResolver(), "allow_charging_adb");
            // A missing or empty value, or the literal text "null", counts as on only below API
            // 24; "0" is off, and "1" or any other text is on.
            if (flag == null || "".equals(flag)) {
                return Build.VERSION.SDK_INT < 24;
            }
            switch (flag) {
                case "0":
                    return false;
                case "1":
                    return true;
                case "null":
                    return Build.VERSION.SDK_INT < 24;
                default:
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * 是否USB禁止安装弹窗已开启
     *
     * @param context
     * @return
     */
    public static boolean isEnableUsbConnPromptForHuawei(Context context) {
        if (!RomUtils.isHuaweiRom()) {
            return true;
        }
        try {
            // Reads Settings.Secure rather than Settings.Global, then applies the same value rules
            // as the charging check.
            String flag = Settings.Secure.getString(context.getContentResolver(),"usb_conn_prompt");
            if (flag == null || "".equals(flag)) {
                return Build.VERSION.SDK_INT < 24;
            }
            switch (flag) {
                case "0":
                    return false;
                case "1":
                    return true;
                case "null":
                    return Build.VERSION.SDK_INT < 24;
                default:
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }


    /**
     * 判断USB调试是否开启
     *
     * @return
     */
    public static boolean isUsbDebugEnable(Context context) {
        boolean usb_debug;
        int adb_enabled = Settings.Global.getInt(context.getContentResolver(), "adb_enabled", 0);
        usb_debug = ((adb_enabled > 0) ? true : false);
        return usb_debug;
    }

    /**
     * 该功能设置也包含了安全性，MIUI原因，普通应用很难自动获取权限
     *
     * @return
     */
    public static boolean isUsbSecureEnabled(Context context) {
        // A device whose phone type is PHONE_TYPE_NONE passes at once, before any property is
        // read.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            return true;
        }
        // The property key comes from deal applied with KEY and is read through SystemProperties
        // with an empty default.
        String key = deal("", KEY);
        String dealValue = SystemProperties.get(key, "");
        // A missing, empty or "null" value counts as on only below API 24; "1" is on, and "0" or
        // any other value is off.
        if (dealValue == null || "".equals(dealValue) || "null".equals(dealValue)) {
            return Build.VERSION.SDK_INT < 24;
        }
        if ("1".equals(dealValue)) {
            return true;
        } else if ("0".equals(dealValue)) {
            return false;
        }
        return false;
    }

    //判断是否忽略电池优化
    public static boolean isIgnoringBatteryOptimizations() {
        PowerManager pm = (PowerManager) MyApplication.getApplication().getSystemService(Context.POWER_SERVICE);
        // Returns false when the power service is unavailable; otherwise it asks whether this
        // app's package is exempt.
        return null != pm && pm.isIgnoringBatteryOptimizations(MyApplication.getApplication().getPackageName());
    }

    // 申请忽略电池优化（白名单）
    public static void startBatteryOptimizations(Activity activity) {
        try {
            final Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            // The package: URI names this app so the system request targets it, and request code
            // 2022 is what the activity's onActivityResult receives.
            intent.setData(Uri.parse("package:" + MyApplication.getApplication().getPackageName()));
            //用来同步最新状态
            activity.startActivityForResult(intent, 2022);
        } catch (Exception e) {
            // If the direct request cannot start, this falls back to the general
            // battery-optimization settings screen, and a failure there is ignored.
            try {
                activity.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
            } catch (Exception e1) {
            }
        }
    }

}
