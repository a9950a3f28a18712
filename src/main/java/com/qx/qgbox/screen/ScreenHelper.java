package com.qx.qgbox.screen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import com.qx.qgbox.activity.FirstPageActivity;
import com.qx.qgbox.activity.MyApplication;
import com.qx.qgbox.utils.MyLog;
import com.qx.qgbox.utils.PressureGunUtils;
import com.qx.qgbox.views.MyFloatManager;

import java.io.File;
import java.util.ArrayList;

public class ScreenHelper implements ScreenUtils.SaveCallback {
    private static ScreenHelper screenHelper = new ScreenHelper();
    private ScreenUtils screenUtils;
    private ArrayList<PressureGunUtils.DetectArea> detectAreas;
    private File file;

    public void parseIntent(Intent intent) {
        FirstPageActivity.getInstance().floatPressureGunSetupPopup.auto_checked = true;
        MyLog.e("intent:" + intent);
        if (intent != null && screenUtils == null) {
            screenUtils = new ScreenUtils(intent, this);
        }
        final File rootFile = new File(Environment.getExternalStorageDirectory(), "qx");
        file = new File(rootFile, "3");
        MyApplication.getApplication().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startScreenshot(file.getAbsolutePath(), ScreenHelper.this);
            }
        }, 200);
    }

    public static ScreenHelper getScreenHelper() {
        return screenHelper;
    }

    public void startScreenshot(String path, ScreenUtils.SaveCallback callback) {
        MyLog.e("this:" + screenUtils);
        if (screenUtils != null) {
            screenUtils.startSaveImage(path, callback);
        }
    }

    public boolean isScreenUtilsNull() {
        return screenUtils != null;
    }

    public void start(ArrayList<PressureGunUtils.DetectArea> detectAreas) {
        this.detectAreas = detectAreas;
        if (!detectAreas.isEmpty()) {
            if (screenUtils == null) {
                //弹出申请界面
                MyApplication.getApplication().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Context context = MyApplication.getApplication();
                        Intent screenActivityIntent = ScreenActivity.initIntent(context);
                        context.startActivity(screenActivityIntent);
                    }
                }, 100);
                FirstPageActivity.getInstance().floatPressureGunSetupPopup.auto_checked = false;
            } else {
                //开始截图
                screenUtils.startSaveImage(file.getAbsolutePath(), this);
            }
        }
    }

    @Override
    public void saveSuccess(Bitmap bitmap) {
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        MyLog.e("success" + bitmap);
    }

    @Override
    public void saveFail() {
        MyLog.e("fail");
        MyFloatManager.isPressureGunAI = false;
    }
}
