package com.qx.qgbox.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtils {

    /**
     * Returns 0 when storage access is already granted, or on versions before M. Returns 1 on R
     * and later without all-files access, and 2 on M through Q when read or write is missing.
     */
    public static int checkStorageManager(Context context) {
        int state = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                state = 1;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int readExternalStorage = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
            int writeExternalStorage = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (readExternalStorage != PackageManager.PERMISSION_GRANTED || writeExternalStorage != PackageManager.PERMISSION_GRANTED) {
                state = 2;
            }
        }
        return state;
    }

}
