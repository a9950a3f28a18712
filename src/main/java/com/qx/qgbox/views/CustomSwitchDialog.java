package com.qx.qgbox.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import com.qx.qgbox.R;

/**
 * A titled on/off switch; confirm reports the switch's state.
 */
public class CustomSwitchDialog extends Dialog {

    public interface ClickListenerInterface {
        void doConfirm(boolean checkState);
    }

    private ClickListenerInterface clickListenerInterface;
    private Switch sw_state;

    public CustomSwitchDialog(Context context, String title) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.custom_switch_dialog);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        sw_state = findViewById(R.id.sw_state);
        Button btn_sure = findViewById(R.id.btn_sure);
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListenerInterface != null) {
                    clickListenerInterface.doConfirm(sw_state.isChecked());
                }
            }
        });
    }

    /** Sets the switch to the current state before the user changes it. */
    public void switchCheckState(boolean checked) {
        sw_state.setChecked(checked);
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }
}
