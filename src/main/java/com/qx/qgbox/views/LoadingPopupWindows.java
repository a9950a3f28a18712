/*
 * Popup that shows a fixed progress layout, sized to wrap its content and focusable; it keeps no
 * listener or state, so callers only show and dismiss it.
 */
package com.qx.qgbox.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.qx.qgbox.R;

/**
 * 进度加载
 */

public class LoadingPopupWindows extends PopupWindow {
    private Context mContext;

    public LoadingPopupWindows(Context context) {
        super(context);
        mContext = context;
        init();
    }

    void init() {
        // 构建PopupWindow
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.my_progress_dialog1, null);
        setContentView(contentView);//设置view

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
    }



}
