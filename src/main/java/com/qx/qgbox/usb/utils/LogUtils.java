/*
 * Thin wrappers over android.util.Log that write under one fixed tag and do nothing while isDebug
 * is false; saveLog only logs at info level.
 */
package com.qx.qgbox.usb.utils;

import android.util.Log;

public class LogUtils {

    /**
     * Public and mutable, so any caller can switch all of these methods off at run time.
     */
    public static boolean isDebug = true;
    public static final String TAG = "my_tag";

    public static void saveLog(String log) {
        if (isDebug) {
            i(log);
        }
    }

    public static void i(String log) {
        if (isDebug) {
            Log.i(TAG, log);
        }
    }

    public static void d(String log) {
        if (isDebug) {
            Log.d(TAG, log);
        }
    }

    public static void w(String log) {
        if (isDebug) {
            Log.w(TAG, log);
        }
    }

    public static void e(String e) {
        if (isDebug) {
            Log.e(TAG, e);
        }
    }
}
