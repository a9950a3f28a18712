/*
 * Defines shared constants for the OTA service: cache directory paths, packet length limits, log
 * levels, signal-strength limits and error codes. The path constants are computed once when the
 * class is initialised, each by its own call to getBaseCacheDir, so they do not change if storage
 * availability changes later.
 */
package yc.bluetooth.ycbleotaservice.constant;

import android.os.Environment;

import yc.bluetooth.ycbleotaservice.util.SystemUtil;

/**
 * 常量文件
 */
public class YCOTAConstantParam {
    private static final String CACHR_DIR_NAME = "YCHeadsetOta";
    public static final String BASE_CACHR_DIR = getBaseCacheDir();//获取根目录
    /**
     * The base path ends with "/", so each subfolder name is appended directly and itself ends
     * with "/".
     */
    public static final String IMAGE_SAVE_CACHE = getBaseCacheDir() + "saveImage/";
    public static final String FILE_SAVE_CACHE = getBaseCacheDir() + "saveFile/";
    public static final String FILE_TEMP_SAVE_CACHE = getBaseCacheDir() + "saveTempFile/";
    public static final String LOG_SAVE_CACHE = getBaseCacheDir() + "saveLog/";

    private static String getBaseCacheDir() {
        // Chooses the external storage root when SystemUtil reports an SD card, otherwise a fixed
        // path under /data/data/; both end in the YCHeadsetOta folder.
        return SystemUtil.isExistSD() ? Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + CACHR_DIR_NAME + "/" : "/data/data/" + "packageName" + "/" + CACHR_DIR_NAME + "/";
    }

    /**
     * 最大包长
     */
    public static final int PACKET_DEFAULT_MAX_LENGTH_SIZE = 96;
    public static final int PACKET_MAX_LENGTH_SIZE = 190;
    //log的输出级别
    public static final int LOG_LEVEL_DEBUG = 0;
    public static final int LOG_LEVEL_INFO = 1;
    public static final int LOG_LEVEL_WARNING = 2;
    public static final int LOG_LEVEL_ERROR = 3;

    /***工厂测试时最大最小信号*/
    public static final int FAC_TEST_LIMIT_RSSI = -50;
    /**
     * The minimum is lower than the limit, so a reading between -70 and -50 falls inside this
     * range.
     */
    public static final int FAC_TEST_LIMIT_RSSI_MIN = -70;

    /***升级和烧mac时，最大最小信号*/
    public static final int FAC_UPDATE_LIMIT_RSSI = -45;
    public static final int FAC_UPDATE_LIMIT_RSSI_MIN = -70;

    /**
     * 错误码
     */
    public static final int ERROR_CODE_FILE_ERROR = 0;
    public static final int ERROR_CODE_DEVICE_CONNECT_ERROR = 1;
    public static final int ERROR_CODE_PCM_UPDATE_ERROR = 2;
    public static final int ERROR_CODE_CODE_UPDATE_ERROR = 3;
}
