package com.qx.qgbox.views;

import android.content.Context;

/**
 * Loading dialog of the home screen that can be shown with a text resource.
 */
public class MyLoadDialog extends LoadingDialog {

    public MyLoadDialog(Context context) {
        super(context);
    }

    /**
     * Shows the dialog, then sets its text; setInfo needs the views that the first show creates.
     */
    public void show(int stringRes) {
        show();
        setInfo(getContext().getString(stringRes));
    }
}
