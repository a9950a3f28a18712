/*
 * Logs display diagnostics: the pixel density of the context's own screen, then the size, rotation
 * and description of each presentation display.
 */
package com.qx.qgbox.utils;

import android.content.Context;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.view.Display;

public class HDMIOutputParameters {
    public static void getHDMIOutputParams(Context context){
        DisplayManager mDisplayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        // If no presentation display exists, the loop never runs and only the dpi line is logged.
        Display[] presentationDisplays = mDisplayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);

        MyLog.i("xdpi = " + context.getResources().getDisplayMetrics().xdpi+"   ydpi = " + context.getResources().getDisplayMetrics().ydpi);

        for (Display display : presentationDisplays) {
            // Id 0 is the default built-in display, so it is logged as not being an external
            // screen.
            if(display.getDisplayId() != 0) {
                Point point = new Point();
                display.getSize(point);
                MyLog.i("投屏测试-外设的宽度-width-" + point.x + ";height-" + point.y+";屏幕方向-rotation-"+display.getRotation()+"   "+display.toString());
            }else{
                MyLog.i("投屏测试-不是或没有投屏设备");
            }
        }
    }
}
