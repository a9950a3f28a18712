package com.qx.qgbox.utils;

import android.os.Build;

import java.util.Locale;

/**
 * Which phone maker's system (ROM) the app runs on, from the ROM's own version properties and,
 * failing those, the maker name.
 */
public class RomUtils {

    public static final String ROM_HUAWEI = "huawei";
    public static final String ROM_MIUI = "xiaomi";
    public static final String ROM_OPPO = "oppo";
    public static final String ROM_VIVO = "vivo";
    public static final String ROM_MEIZU = "meizu";
    public static final String ROM_OTHER = "other";

    public static boolean isHuaweiRom() {
        return hasProp("ro.build.version.emui") || hasProp("hw_sc.build.platform.version")
                || makerIs("huawei") || makerIs("honor");
    }

    public static boolean isMiuiRom() {
        return hasProp("ro.miui.ui.version.name") || makerIs("xiaomi") || makerIs("redmi");
    }

    public static boolean isOppoRom() {
        return hasProp("ro.build.version.opporom") || makerIs("oppo") || makerIs("oneplus") || makerIs("realme");
    }

    public static boolean isVivoRom() {
        return hasProp("ro.vivo.os.version") || makerIs("vivo");
    }

    public static boolean isMeizuRom() {
        return (Build.DISPLAY != null && Build.DISPLAY.toLowerCase(Locale.ROOT).contains("flyme")) || makerIs("meizu");
    }

    /** A vivo X21 (its own settings pages differ from other vivo phones). */
    public static boolean isVivoX21() {
        return isVivoRom() && Build.MODEL != null && Build.MODEL.toLowerCase(Locale.ROOT).replace(" ", "").contains("x21");
    }

    /** Short ROM name used in guide picture names: huawei, xiaomi, oppo, vivo, meizu or other. */
    public static String getRomNameFlag() {
        if (isHuaweiRom()) {
            return ROM_HUAWEI;
        } else if (isMiuiRom()) {
            return ROM_MIUI;
        } else if (isOppoRom()) {
            return ROM_OPPO;
        } else if (isVivoRom()) {
            return ROM_VIVO;
        } else if (isMeizuRom()) {
            return ROM_MEIZU;
        }
        return ROM_OTHER;
    }

    private static boolean hasProp(String key) {
        return !SystemProperties.get(key, "").isEmpty();
    }

    private static boolean makerIs(String name) {
        return (Build.MANUFACTURER != null && Build.MANUFACTURER.equalsIgnoreCase(name))
                || (Build.BRAND != null && Build.BRAND.equalsIgnoreCase(name));
    }
}
