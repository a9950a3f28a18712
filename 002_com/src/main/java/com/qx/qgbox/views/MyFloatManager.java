package com.qx.qgbox.views;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The floating window shown over other apps.
 */
public class MyFloatManager extends LinearLayout {
    public static boolean isPressureGunAI = false;
    private static MyFloatManager sInstance;

    public static synchronized MyFloatManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MyFloatManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private MyFloatManager(Context context) {
        super(context);
    }

    public void createSmallWindow() {
    }

    public void removeSmallWindow() {
    }
}
