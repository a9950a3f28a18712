/*
 * A popup window that shows the savedialog2 layout, sized to its content; the constructor sets it
 * up at once, so it is ready to show.
 */
package com.qx.qgbox.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.qx.qgbox.R;

public class errorloggwindow extends PopupWindow {

    private Context mContext;

    public errorloggwindow(Context mContext) {
        super(mContext);
        this.mContext = mContext;

        init();
    }


    void init() {


        // The view is inflated with no parent, so its root layout params are dropped, and width
        // and height are set explicitly below.
        setContentView(LayoutInflater.from(mContext).inflate(R.layout.savedialog2, null));
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Focusable, so the popup takes key and input events while shown.
        setFocusable(true);


    }
}
