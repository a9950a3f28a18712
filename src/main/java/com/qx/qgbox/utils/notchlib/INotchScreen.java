package com.qx.qgbox.utils.notchlib;

import android.app.Activity;
import android.graphics.Rect;

import java.util.List;

/**
 * Finds the screen's notch (display cutout) of a shown activity and reports it asynchronously.
 */
public interface INotchScreen {

    void getNotchInfo(Activity activity, NotchScreenCallback callback);

    interface NotchScreenCallback {
        void onResult(NotchScreenInfo notchScreenInfo);
    }

    /**
     * hasNotch: the screen has a cutout; notchRects: its areas in window pixels (empty when the
     * system does not tell); rect: free for the caller (e.g. the first area).
     */
    class NotchScreenInfo {
        public boolean hasNotch;
        public List<Rect> notchRects;
        public Rect rect;
    }
}
