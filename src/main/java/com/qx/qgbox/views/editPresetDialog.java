package com.qx.qgbox.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.entitys.OfficialGamePreset;

/**
 * Asks before a local preset is edited: editing starts its game and opens the key editor over it.
 * Both buttons hand the preset back to the listener.
 */
public class editPresetDialog extends Dialog {

    public interface ClickListenerInterface {
        void tv_sure(OfficialGamePreset preset);

        void tv_cancel(OfficialGamePreset preset);
    }

    private ClickListenerInterface clickListenerInterface;

    public editPresetDialog(Context context, final OfficialGamePreset preset) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.edit_preset_dialog);
        ((TextView) findViewById(R.id.tv_message)).setText(
                context.getString(R.string.ui_edit_preset_message, preset.getAppName()));
        findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListenerInterface != null) {
                    clickListenerInterface.tv_sure(preset);
                }
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListenerInterface != null) {
                    clickListenerInterface.tv_cancel(preset);
                }
            }
        });
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }
}
