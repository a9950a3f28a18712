package com.qx.qgbox.utils.notchlib;

import android.os.Build;

import com.qx.qgbox.utils.SystemProperties;

/**
 * Maker checks the notch code needs.
 */
public class RomUtils {

    public static boolean isVivo() {
        return !SystemProperties.get("ro.vivo.os.version", "").isEmpty() || makerIs("vivo");
    }

    private static boolean makerIs(String name) {
        return (Build.MANUFACTURER != null && Build.MANUFACTURER.equalsIgnoreCase(name))
                || (Build.BRAND != null && Build.BRAND.equalsIgnoreCase(name));
    }
}
