/*
 * Non-cancelable loading dialog that shows one line of text, set at construction or later through
 * setInfo.
 */
package com.qx.qgbox.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.qx.qgbox.R;

/**
 * 加载框
 *
 */

public class LoadingDialog extends Dialog {

    TextView info;
    /**
     * Holds the latest text so that init, run when the dialog is first created, shows it; it is
     * empty when the one-argument constructor is used.
     */
    private String textIndicator = "";
    private Handler handler = new Handler(Looper.getMainLooper());

    public LoadingDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    public LoadingDialog(Context context, String info) {
        super(context, R.style.CustomDialog);
        textIndicator = info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_loading);
        this.setCancelable(false);
        init();
    }

    private void init() {
        info = (TextView) this.findViewById(R.id.tv_loading_info);
        info.setText(textIndicator);
    }

    public void setInfo(final String text) {
        // Posting to the main looper lets callers on any thread change the text, since the
        // TextView may only be touched on the main thread.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                textIndicator = text;
                info.setText(text);
            }
        });
    }
}
