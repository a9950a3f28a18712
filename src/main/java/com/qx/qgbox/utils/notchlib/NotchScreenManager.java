package com.qx.qgbox.utils.notchlib;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.qx.qgbox.utils.NotchSizeUtil;

import java.util.ArrayList;

/**
 * Notch lookup: from Android 9 the window's display cutout (read once the window is laid out),
 * before that the makers' own notch flags (no areas known).
 */
public class NotchScreenManager implements INotchScreen {

    private static final NotchScreenManager instance = new NotchScreenManager();

    private NotchScreenManager() {
    }

    public static NotchScreenManager getInstance() {
        return instance;
    }

    @Override
    public void getNotchInfo(final Activity activity, final NotchScreenCallback callback) {
        final NotchScreenInfo info = new NotchScreenInfo();
        info.notchRects = new ArrayList<Rect>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final View decorView = activity.getWindow().getDecorView();
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    WindowInsets insets = decorView.getRootWindowInsets();
                    DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
                    if (cutout != null && cutout.getBoundingRects() != null) {
                        info.notchRects.addAll(cutout.getBoundingRects());
                    }
                    info.hasNotch = !info.notchRects.isEmpty();
                    callback.onResult(info);
                }
            });
        } else {
            info.hasNotch = NotchSizeUtil.hasNotchInScreen(activity);
            callback.onResult(info);
        }
    }
}
