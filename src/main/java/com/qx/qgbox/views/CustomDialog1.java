package com.qx.qgbox.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qx.qgbox.R;

/**
 * Message dialog of the firmware screens, built with a Builder: an optional title, a message and
 * a positive and an optional negative button. A button only calls its listener, which dismisses
 * the dialog itself.
 */
public class CustomDialog1 extends Dialog {

    public CustomDialog1(Context context) {
        super(context, R.style.CustomDialog);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String positiveText, negativeText;
        private DialogInterface.OnClickListener positiveListener, negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int title) {
            this.title = context.getString(title);
            return this;
        }

        public Builder setMessage(int message) {
            this.message = context.getString(message);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            this.positiveText = context.getString(text);
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            this.negativeText = context.getString(text);
            this.negativeListener = listener;
            return this;
        }

        public CustomDialog1 create() {
            final CustomDialog1 dialog = new CustomDialog1(context);
            dialog.setContentView(R.layout.custom_builder_dialog);
            bind(dialog, title, message, positiveText, positiveListener, negativeText, negativeListener);
            return dialog;
        }
    }

    /**
     * Fills custom_builder_dialog: a null title or negative text hides that view, and each button
     * calls its listener with the dialog and its DialogInterface.BUTTON_ constant.
     */
    static void bind(final Dialog dialog, String title, String message,
                     String positiveText, final DialogInterface.OnClickListener positiveListener,
                     String negativeText, final DialogInterface.OnClickListener negativeListener) {
        TextView tv_title = dialog.findViewById(R.id.tv_title);
        Button btn_positive = dialog.findViewById(R.id.btn_positive);
        Button btn_negative = dialog.findViewById(R.id.btn_negative);
        tv_title.setText(title);
        tv_title.setVisibility(title == null ? View.GONE : View.VISIBLE);
        ((TextView) dialog.findViewById(R.id.tv_message)).setText(message);
        btn_positive.setText(positiveText);
        btn_positive.setVisibility(positiveText == null ? View.GONE : View.VISIBLE);
        btn_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveListener != null) {
                    positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
        btn_negative.setText(negativeText);
        btn_negative.setVisibility(negativeText == null ? View.GONE : View.VISIBLE);
        btn_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
    }
}
