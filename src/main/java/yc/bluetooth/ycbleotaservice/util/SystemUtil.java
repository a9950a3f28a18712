package yc.bluetooth.ycbleotaservice.util;

import android.os.Environment;

public class SystemUtil {

    /** Whether external storage is mounted and writable. */
    public static boolean isExistSD() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
