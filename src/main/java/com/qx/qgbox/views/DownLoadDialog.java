package com.qx.qgbox.views;

import android.content.Context;

/**
 * Loading dialog the home screen shows while a preset is downloaded and sent to the device.
 */
public class DownLoadDialog extends LoadingDialog {

    public DownLoadDialog(Context context) {
        super(context);
    }
}
