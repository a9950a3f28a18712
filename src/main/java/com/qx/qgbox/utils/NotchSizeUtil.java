package com.qx.qgbox.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Notch (display cutout) checks for full-screen windows.
 */
public class NotchSizeUtil {

    /** Huawei's flag that lets a window use the notch area before Android 9. */
    private static final int HUAWEI_FLAG_NOTCH_SUPPORT = 0x00010000;
    /** vivo's feature id of a notch screen. */
    private static final int VIVO_NOTCH = 0x00000020;

    /**
     * Whether the screen has a notch: from Android 9 the shown window's cutout (context an
     * Activity), otherwise or additionally the makers' notch flags.
     */
    public static boolean hasNotchInScreen(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            View decorView = window == null ? null : window.peekDecorView();
            WindowInsets insets = decorView == null ? null : decorView.getRootWindowInsets();
            if (insets != null && insets.getDisplayCutout() != null) {
                return true;
            }
        }
        return hasNotchHuawei(context) || hasNotchVivo() || hasNotchOppo(context) || hasNotchXiaomi();
    }

    /**
     * Lets the window lay out under the notch on the short edges, so a full-screen editor covers
     * the whole screen.
     */
    public static void setFullScreenWindowLayoutInDisplayCutout(Window window) {
        if (window == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
            return;
        }
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            Class<?> c = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Constructor<?> con = c.getConstructor(WindowManager.LayoutParams.class);
            Object layoutParamsEx = con.newInstance(lp);
            Method addHwFlags = c.getMethod("addHwFlags", int.class);
            addHwFlags.invoke(layoutParamsEx, HUAWEI_FLAG_NOTCH_SUPPORT);
            window.setAttributes(lp);
        } catch (Throwable e) {
            // not a Huawei system
        }
    }

    private static boolean hasNotchHuawei(Context context) {
        try {
            Class<?> c = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = c.getMethod("hasNotchInScreen");
            return (Boolean) get.invoke(c);
        } catch (Throwable e) {
            return false;
        }
    }

    private static boolean hasNotchVivo() {
        try {
            Class<?> c = Class.forName("android.util.FtFeature");
            Method get = c.getMethod("isFeatureSupport", int.class);
            return (Boolean) get.invoke(c, VIVO_NOTCH);
        } catch (Throwable e) {
            return false;
        }
    }

    private static boolean hasNotchOppo(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    private static boolean hasNotchXiaomi() {
        return "1".equals(SystemProperties.get("ro.miui.notch", "0"));
    }
}
