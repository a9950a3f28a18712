package com.qx.qgbox.utils;

import android.app.Activity;

import com.qx.qgbox.views.LoadingDialog;

/**
 * One loading dialog at a time (views.LoadingDialog), shown over an activity with a message.
 */
public class DialogUtil {

    private static final DialogUtil instance = new DialogUtil();
    private LoadingDialog loadingDialog;

    private DialogUtil() {
    }

    public static DialogUtil getInstance() {
        return instance;
    }

    /**
     * Shows the loading dialog with message over activity, replacing one already shown. Call on
     * the main thread.
     */
    public void showLoadingDialog(Activity activity, String message) {
        hideLoadingDialog();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        loadingDialog = new LoadingDialog(activity, message);
        loadingDialog.show();
    }

    /** Closes the loading dialog, if one is shown. Call on the main thread. */
    public void hideLoadingDialog() {
        if (loadingDialog != null) {
            try {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (Exception e) {
                // its activity's window is already gone
            }
            loadingDialog = null;
        }
    }
}
