package com.qx.qgbox.views;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qx.qgbox.R;

/**
 * Tip dialog with an icon, a title, a message and a single confirm button. A null title or icon
 * is hidden. The button only reports to the listener; the caller decides whether to dismiss.
 */
public class CustomTipDialog extends Dialog {

    public interface ClickListenerInterface {
        void doConfirm();
    }

    private ClickListenerInterface clickListenerInterface;
    protected Button btn_sure;

    public CustomTipDialog(Activity activity, String title, String message, Drawable icon) {
        super(activity, R.style.CustomDialog);
        setContentView(R.layout.custom_tip_dialog);
        ImageView iv_icon = findViewById(R.id.iv_icon);
        TextView tv_title = findViewById(R.id.tv_title);
        TextView tv_message = findViewById(R.id.tv_message);
        btn_sure = findViewById(R.id.btn_sure);

        if (icon != null) {
            iv_icon.setImageDrawable(icon);
        } else {
            iv_icon.setVisibility(View.GONE);
        }
        if (title != null) {
            tv_title.setText(title);
        } else {
            tv_title.setVisibility(View.GONE);
        }
        tv_message.setText(message);
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListenerInterface != null) {
                    clickListenerInterface.doConfirm();
                }
            }
        });
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }
}
