package com.qx.qgbox.views;

import android.app.Activity;

import com.qx.qgbox.R;

/**
 * Tells that the device is in a mode this phone cannot use; its one button leads to the Bluetooth
 * settings.
 */
public class CustomTipDialog3 extends CustomTipDialog {

    public CustomTipDialog3(Activity activity, String message) {
        super(activity, null, message, null);
        btn_sure.setText(R.string.ui_open_bluetooth_settings);
    }
}
