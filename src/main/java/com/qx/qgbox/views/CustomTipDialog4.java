package com.qx.qgbox.views;

import android.content.Context;

import com.qx.qgbox.R;

/**
 * Tells that this phone's chip cannot work with the device. Confirm stops the warning for good,
 * cancel offers another device mode.
 */
public class CustomTipDialog4 extends CustomDialog {

    public CustomTipDialog4(Context context, String message) {
        super(context, null, message, null, false, true);
        btn_sure.setText(R.string.ui_do_not_remind_again);
        btn_cancel.setText(R.string.ui_change_device_mode);
    }
}
