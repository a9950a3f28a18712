package com.qx.qgbox.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.qx.qgbox.R;

/**
 * Offers to sync the official preset of the device's game to the device. Both buttons report
 * whether "don't ask again" is ticked, which the caller stores.
 */
public class presetCloudSyncDialog extends Dialog {

    public interface ClickListenerInterface {
        void tv_sure(boolean checked);

        void tv_cancel(boolean checked);
    }

    private ClickListenerInterface clickListenerInterface;
    private CheckBox cb_not_ask_again;

    public presetCloudSyncDialog(Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.preset_cloud_sync_dialog);
        cb_not_ask_again = findViewById(R.id.cb_not_ask_again);
        findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListenerInterface != null) {
                    clickListenerInterface.tv_sure(cb_not_ask_again.isChecked());
                }
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListenerInterface != null) {
                    clickListenerInterface.tv_cancel(cb_not_ask_again.isChecked());
                }
            }
        });
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }
}
