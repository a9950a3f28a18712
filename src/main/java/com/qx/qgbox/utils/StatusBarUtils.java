/*
 * Puts an activity's window into sticky immersive full screen and changes its opacity, using one
 * shared instance that is created lazily. hideBottomUIMenu hides both system bars and registers a
 * listener that hides them again. backgroundAlpha sets the window alpha and turns on dimming
 * behind the window.
 */
package com.qx.qgbox.utils;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtils {
    public static final int DEFAULT_STATUS_BAR_ALPHA = 112;

    private static final int TAG_KEY_HAVE_SET_OFFSET = -123;

    private static volatile StatusBarUtils statusBarUtils;

    /**
     * Creates the instance on the first call while holding the class lock, and every later call
     * returns that same object.
     */
    public static StatusBarUtils getInstance(){
        synchronized (StatusBarUtils.class){
            if (statusBarUtils == null){
                synchronized (StatusBarUtils.class){
                    if (statusBarUtils == null)
                        statusBarUtils = new StatusBarUtils();
                }
            }
            return statusBarUtils;
        }
    }

    public void hideBottomUIMenu(Window window) {
        final View decorView = window.getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar
        decorView.setSystemUiVisibility(uiOptions);
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // The listener runs each time the bar visibility changes. If the fullscreen bit is
                // now clear because the status bar came back, the same flags are applied again so
                // the revealed bars hide once more.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0){
                    decorView.setSystemUiVisibility(uiOptions);
                }
            }
        });

    }

    public void backgroundAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.alpha = alpha;
        activity.getWindow().setAttributes(layoutParams);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

    }
}
