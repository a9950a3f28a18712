package com.qx.qgbox.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.qx.qgbox.R;

/**
 * Warning before an action that cannot be undone, built with a Builder of string texts. It shares
 * CustomDialog1's layout and button handling.
 */
public class CustomWarningDialog extends Dialog {

    public CustomWarningDialog(Context context) {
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

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public CustomWarningDialog create() {
            CustomWarningDialog dialog = new CustomWarningDialog(context);
            dialog.setContentView(R.layout.custom_builder_dialog);
            CustomDialog1.bind(dialog, title, message, positiveText, positiveListener, negativeText, negativeListener);
            return dialog;
        }
    }
}
