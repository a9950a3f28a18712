package com.qx.qgbox.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qx.qgbox.R;

/**
 * Dialog with an icon, a title, a message and a confirm and a cancel button. The buttons only
 * report to the listener; the caller decides whether to dismiss.
 */
public class CustomDialog extends Dialog {

    public interface ClickListenerInterface {
        void doConfirm();

        void doCancel();
    }

    private ClickListenerInterface clickListenerInterface;
    protected TextView tv_message;
    protected Button btn_cancel, btn_sure;

    /**
     * @param isNoneCancel hides the cancel button, leaving confirm alone
     * @param isNoneTitle  hides the title
     */
    public CustomDialog(Context context, String title, String message, Drawable icon,
                        boolean isNoneCancel, boolean isNoneTitle) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.custom_dialog);
        ImageView iv_icon = findViewById(R.id.iv_icon);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_message = findViewById(R.id.tv_message);
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_sure = findViewById(R.id.btn_sure);

        if (icon != null) {
            iv_icon.setImageDrawable(icon);
        } else {
            iv_icon.setVisibility(View.GONE);
        }
        tv_title.setText(title);
        tv_title.setVisibility(isNoneTitle ? View.GONE : View.VISIBLE);
        tv_message.setText(message);
        btn_cancel.setVisibility(isNoneCancel ? View.GONE : View.VISIBLE);

        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListenerInterface != null) {
                    clickListenerInterface.doConfirm();
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListenerInterface != null) {
                    clickListenerInterface.doCancel();
                }
            }
        });
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }
}
