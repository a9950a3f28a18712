/*
 * TextView that reports itself focused while not stopped, so a marquee keeps scrolling without
 * real focus. stopScroll and start switch this, and detaching from a window stops it until it is
 * attached again.
 */
package com.qx.qgbox.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {
    private boolean isStop = false;
    /**
     * True only when the last detach stopped a running view, so reattaching resumes it; a view
     * already stopped by stopScroll before detaching stays stopped.
     */
    private boolean stoppedByDetach = false;

    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isFocused() {
        //未停止时始终视为已获得焦点，使跑马灯持续滚动
        if (isStop) {
            return super.isFocused();
        } else {
            return true;
        }
    }

    public void stopScroll() {
        isStop = true;
    }

    public void start() {
        isStop = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resume the forced focus if it was turned off only by detaching.
        if (stoppedByDetach) {
            stoppedByDetach = false;
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stoppedByDetach = !isStop;
        stopScroll();
        super.onDetachedFromWindow();
    }
}
