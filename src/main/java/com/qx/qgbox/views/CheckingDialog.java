package com.qx.qgbox.views;

import android.content.Context;

/**
 * Loading dialog the update screens show while they check for a firmware or app version.
 */
public class CheckingDialog extends LoadingDialog {

    public CheckingDialog(Context context) {
        super(context);
    }
}
