package com.qx.qgbox.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.qx.qgbox.R;

/**
 * Shown after presets were uploaded: the sync code another phone enters to receive them.
 */
public class UploadPresetSuccessDialog extends Dialog {

    private TextView tv_code;

    public UploadPresetSuccessDialog(Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.upload_preset_success_dialog);
        tv_code = findViewById(R.id.tv_code);
        findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setTvCode(String code) {
        tv_code.setText(code);
    }
}
