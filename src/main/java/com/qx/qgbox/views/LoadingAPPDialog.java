package com.qx.qgbox.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qx.qgbox.R;

/**
 * 加载框
 */

public class LoadingAPPDialog extends Dialog {

    /**
     * This static field is shared by every instance, and each create() overwrites it. setProgress
     * therefore drives the bar of the most recently built dialog, and calling it before any
     * create() has no bar to use. While the dialog holding it is dismissed it is cleared, and
     * setProgress then drives this dialog's own bar.
     */
    public static TasksCompletedView my_pb;

    public LoadingAPPDialog(Context context) {
        super(context);
    }

    public LoadingAPPDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setProgress(int progress) {
        TasksCompletedView pb = my_pb != null ? my_pb : findViewById(R.id.my_pb);
        if (pb != null) {
            pb.setProgress(progress);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (my_pb == null) {
            my_pb = findViewById(R.id.my_pb);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (my_pb != null && my_pb == findViewById(R.id.my_pb)) {
            my_pb = null;
        }
    }

    public static class Builder {
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }


        /**
         * Create the custom dialog
         */
        public LoadingAPPDialog create() {
            // Build through this method; the public constructors alone never assign my_pb.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final LoadingAPPDialog dialog = new LoadingAPPDialog(context,
                    R.style.custom_dialog2_style);
            View layout = inflater.inflate(
                    R.layout.download_app_file_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            my_pb = (TasksCompletedView) layout
                    .findViewById(R.id.my_pb);
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
