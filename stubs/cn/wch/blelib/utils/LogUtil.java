// Stand-in for WCH's BLE library (cn.wch.blelib, not served): its debug log.
package cn.wch.blelib.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "blelib";

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
