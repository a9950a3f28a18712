package com.allerel;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.view.Surface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class BMPUtils {
    boolean detectOpen;
    Handler mHandler;
    ArrayList<Rect> detectAreas = new ArrayList<Rect>();

    public native int[][] initDetect(int w, int h, int wc, int hc);
    public native int parseLoopCheck(int index,Bitmap bmp);
    public native int[] parseAreaCheck(int index,Bitmap bmp);

    int[][] gunDatas;

    private Point offset;

    public boolean saveBitmap(Bitmap bitmap, File file) {
        if (bitmap == null) {
            return false;
        }
        FileOutputStream fOut = null;
        try {
            if (file.exists()) { // 判断是否存在,存在则删除
                file.delete();
            }

            fOut = new FileOutputStream(file);
            // 100表示不压缩
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
            fOut.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final Bitmap getRect(int orientation, Rect rect,int isRankE, int key)
    {
        Bitmap bitmap = null;
        if(Build.VERSION.SDK_INT >= 28)
        {
            bitmap = screenshot(rect,rect.width(),rect.height(),orientation);
        }
        else
        {
            if(orientation==Surface.ROTATION_90 || orientation==Surface.ROTATION_270)
            {
                if(orientation==Surface.ROTATION_90)
                    orientation = Surface.ROTATION_270;
                else
                    orientation = Surface.ROTATION_90;
            }
            rotateRect(rect,orientation);
            bitmap = screenshot(rect,rect.height(),rect.width(),Integer.MIN_VALUE, Integer.MAX_VALUE,false,orientation);
        }



        System.out.println("bmp:" + bitmap);

        File f1 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + File.separator + "qx" + File.separator + isRankE, key + ".jpg");
        if(!f1.getParentFile().exists())
        {
            f1.mkdirs();
        }
        if (bitmap != null && "huawei".equalsIgnoreCase(Build.BRAND) && (Build.MODEL.startsWith("LIO-AN") || Build.MODEL.startsWith("LIO-TN") || Build.MODEL.startsWith("LIO-AL") || Build.MODEL.startsWith("LIO-TL")))
        {
            offset = new Point((rect.width() - bitmap.getWidth()) /2,(rect.height() - bitmap.getHeight()) /2);
        }

        if(bitmap != null)
        {
            saveBitmap(bitmap, f1);
        }
        return bitmap;
    }

    public final Bitmap getBMP(Rect rect,int orientation)
    {
        Bitmap bitmap = null;
        if(Build.VERSION.SDK_INT >= 28)
        {
            bitmap = screenshot(rect,rect.width(),rect.height(),orientation);
        }
        else
        {
            if(orientation==Surface.ROTATION_90 || orientation==Surface.ROTATION_270)
            {
                if(orientation==Surface.ROTATION_90)
                    orientation = Surface.ROTATION_270;
                else
                    orientation = Surface.ROTATION_90;
            }
            rotateRect(rect,orientation);
            bitmap = screenshot(rect,rect.height(),rect.width(),Integer.MIN_VALUE, Integer.MAX_VALUE,false,orientation);
        }

        //        Android 8.0 以上的设备读取 Bitmap 中的像素时，如果 Bitmap 的 Config 是 HARDWARE
        //        的，则会报错 "Can't copy a hardware bitmap to a software bitmap."，需要将Config
        //        转换为 ARGB_8888 。
        if(bitmap != null && Build.VERSION.SDK_INT >= 26)
        {
            if(bitmap.getConfig() == Bitmap.Config.HARDWARE)
            {
                Bitmap hbmp = bitmap;
                bitmap = hbmp.copy(Bitmap.Config.ARGB_8888,false);
                hbmp.recycle();
            }
        }

        return bitmap;
    }


    public Bitmap screenshot(Rect sourceCrop, int width, int height,int minLayer, int maxLayer,boolean useIdentityTransform, int rotation)
    {
        Bitmap bitamp = null;
        try {
            Class<?> clazz = Class.forName("android.view.SurfaceControl");
            Method method = clazz.getDeclaredMethod("screenshot", new Class[] { Rect.class, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Boolean.TYPE, Integer.TYPE });

            method.setAccessible(true);

            bitamp = (Bitmap) method.invoke(null, new Object[] {sourceCrop, width,height,minLayer,maxLayer,useIdentityTransform,rotation});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitamp;
    }

    public Bitmap screenshot(Rect sourceCrop,int width, int height,int rotation)
    {
        Bitmap bitamp = null;
        try {
            Class<?> clazz = Class.forName("android.view.SurfaceControl");
            Method method = clazz.getDeclaredMethod("screenshot",Rect.class,int.class,int.class,int.class);

            method.setAccessible(true);
            bitamp = (Bitmap) method.invoke(null, sourceCrop, width,height,rotation);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitamp;
    }

    // Swaps the axes of the rect for 90/270 degree orientations
    public void rotateRect(Rect rect,int orientation)
    {
        if(orientation==Surface.ROTATION_90 || orientation==Surface.ROTATION_270)
        {
            int tmp = 0;
            tmp = rect.top;
            rect.top = rect.left;
            rect.left = tmp;
            tmp = rect.right;
            rect.right = rect.bottom;
            rect.bottom = tmp;
        }
    }

    public final float[] sightFactors = {
            1F,
            1.25F,
            1.71F,
            2.35F,
            3.5F,
            4.35F,
            5F,
    };

//    zhandunpa：站蹲趴
    public final float[] zhandunpaFactors = {
            1F,
            0.8F,
            0.65F,
    };

}
