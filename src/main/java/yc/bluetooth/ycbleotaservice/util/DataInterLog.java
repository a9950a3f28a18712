/*
 * Appends timestamped text lines to one log file per instance, kept under a directory given to the
 * constructor. The constructor makes sure the directory exists and then creates a file named after
 * the moment of construction. Each saveLog call opens that file in append mode, writes one line
 * prefixed with the hour, minute and second, and closes it. saveLog writes only while FileUtils
 * reports the file as existing, so a failed setup leaves the logger writing nothing.
 */
package yc.bluetooth.ycbleotaservice.util;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DataInterLog {
    private static final String TAG = "DataInterLog";

    private String LOG_PATH_SDCARD_DIR;// 日志文件在sdcard中的路径
    private File logFile;// 日志文件

    /**
     * @param dataLogDir 日志目录路径
     */
    public DataInterLog(String dataLogDir) {
        LOG_PATH_SDCARD_DIR = dataLogDir;
        if (FileUtils.createOrExistsDir(LOG_PATH_SDCARD_DIR)) {
            Log.d(TAG, "log文件所在目录已存在：" + LOG_PATH_SDCARD_DIR);
        } else {
            Log.e(TAG, "log文件所在目录创建失败：" + LOG_PATH_SDCARD_DIR);
            // Returning here leaves logFile null, so no file is ever created for this instance.
            return;
        }
        // 日志文件名是： 日志文件所在目录/当前时间-data.txt
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
        // The name has one-second resolution, so two instances built within the same second get
        // the same name and, because createOrExistsFile also accepts an existing file, both append
        // to it.
        String logFileName = format.format(new Date()) + "-data.txt";
        // No separator is inserted, so dataLogDir must end with one; otherwise the time stamp is
        // glued onto the last directory's name and the file lands in the parent directory.
        String logFilePath = LOG_PATH_SDCARD_DIR + logFileName;
        logFile = new File(logFilePath);
        if (FileUtils.createOrExistsFile(logFile)) {
            Log.d(TAG, "log文件已存在：" + logFilePath);
        } else {
            Log.e(TAG, "log文件创建失败：" + logFilePath);
        }
    }

    /**
     * 保存log
     */
    public void saveLog(String log) {
        if (FileUtils.isFileExists(logFile)) {
            // 第二个参数事true，表示追加
            try (FileWriter writer = new FileWriter(logFile, true)) {
                // Each line reads "HH:mm:ss: message", with the day only recoverable from the file
                // name.
                writer.append(timeToFormatNoYear() + ": " + log);
                writer.append("\n");
                writer.flush();
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将时间戳转为字符串
     * @return 格式化的时间string
     */
    public String timeToFormatNoYear() {
        // Uses the default locale and time zone, unlike the file name format, which fixes
        // Locale.US.
        long timestamp = System.currentTimeMillis();
        String formatText = "HH:mm:ss";
        SimpleDateFormat format = new SimpleDateFormat(formatText);
        return format.format(new Date(timestamp));
    }
}
