package com.qx.qgbox.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * Asks whether the screen projection the app noticed should be used. Over a game (isInApp other
 * than 1) the app is in the background, so the dialog is an overlay window.
 */
public class CheckScreenProjectionStatusDialog extends CustomDialog {

    public CheckScreenProjectionStatusDialog(Context context, String title, String message,
                                             Drawable icon, int isInApp) {
        super(context, title, message, icon, false, false);
        if (isInApp != 1) {
            getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
    }

    /** Leaves only the confirm button. */
    public void setCancelGone() {
        btn_cancel.setVisibility(View.GONE);
    }
}
