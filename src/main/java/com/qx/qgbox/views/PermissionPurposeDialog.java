package com.qx.qgbox.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.qx.qgbox.R;

/**
 * Explains, at the top of the screen, why the permission the system is asking for is needed. It
 * has no buttons: the caller dismisses it once the permission request is answered.
 */
public class PermissionPurposeDialog extends Dialog {

    public PermissionPurposeDialog(Context context, String title, String message) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.permission_purpose_dialog);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ((TextView) findViewById(R.id.tv_message)).setText(message);
        Window window = getWindow();
        window.setGravity(Gravity.TOP);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The system permission dialog shows below it, so the screen is not dimmed twice.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
