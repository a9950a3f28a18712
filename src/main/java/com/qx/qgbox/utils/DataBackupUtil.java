/*
 * Copies app data directories to backup directories and back, or deletes the backup directories,
 * and reports each result with a toast. The constructor builds four source and destination path
 * pairs from two root strings. doBackup, doRestore and doClear each run one step per pair through
 * copyDir or clearDir. All three combine the step results with the non-short-circuit &, so every
 * step runs even after an earlier one fails. Each then shows one toast for the combined result.
 */
package com.qx.qgbox.utils;

import android.content.Context;
import android.os.Environment;

import com.qx.qgbox.R;
import com.qx.qgbox.activity.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class DataBackupUtil {
    private String APP_PATH, BACKUP_PATH;
    private String DATABASES, BACKUP_DATABASES;
    private String BACKUP_APP_SPFILES, APP_SPFILES;
    private String BACKUP_APP_GPFILES, APP_GPFILES;
    private String BACKUP_FILES, FILES;
    private Context mContext;

    /**
     * When external storage is not mounted, a no-SD-card toast is shown, but the object is still
     * built and usable.
     */
    public DataBackupUtil(Context context) {
        mContext = context;
        APP_PATH ="";

        if ( Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            BACKUP_PATH ="";
        } else {
            //没有sd卡
            BACKUP_PATH ="";
            MyApplication.showToast(mContext.getResources().
                    getString(R.string.no_sdcard));
        }
        DATABASES = APP_PATH + "/databases/";
        BACKUP_DATABASES = BACKUP_PATH + "/database/";
        APP_SPFILES = APP_PATH + "/app_spFiles/";
        BACKUP_APP_SPFILES = BACKUP_PATH + "/app_spFiles/";
        APP_GPFILES = APP_PATH + "/gpFiles/";
        BACKUP_APP_GPFILES = BACKUP_PATH + "/gpFiles/";
        FILES = APP_PATH + "/files/";
        BACKUP_FILES = BACKUP_PATH + "/files/";


    }


    public boolean doBackup() {
        // Example: if backupSpFiles fails, backupGpFiles and backupFiles still run, and flag ends
        // false.
        boolean flag = backupDB() & backupSpFiles() & backupGpFiles() & backupFiles();
        if (flag) {
            MyApplication.showToast(mContext.getResources().getString(R.string.data_backup_success));
        } else {
            MyApplication.showToast(mContext.getResources().getString(R.string.data_backup_fail));
        }
        return flag;
    }

    private boolean backupDB() {
        String success = mContext.getResources().getString(R.string.data_backup_success);
        String fail = mContext.getResources().getString(R.string.data_backup_fail);
        // The success and fail strings are passed on but copyDir does not show them.
        return copyDir(DATABASES, BACKUP_DATABASES, success, fail);
    }

    private boolean backupSpFiles() {
        String success = mContext.getResources().getString(R.string.data_backup_success);
        String fail = mContext.getResources().getString(R.string.data_backup_fail);
        return copyDir(APP_SPFILES, BACKUP_APP_SPFILES, success, fail);
    }

    private boolean backupGpFiles() {
        String success = mContext.getResources().getString(R.string.data_backup_success);
        String fail = mContext.getResources().getString(R.string.data_backup_fail);
        return copyDir(APP_GPFILES, BACKUP_APP_GPFILES, success, fail);
    }

    private boolean backupFiles() {
        String success = mContext.getResources().getString(R.string.data_backup_success);
        String fail = mContext.getResources().getString(R.string.data_backup_fail);
        return copyDir(FILES, BACKUP_FILES, success, fail);
    }

    public boolean doRestore() {
        // Uses the same path pairs as backup with source and destination swapped.
        boolean flag = restoreDB() & restoreSpFiles() & restoreGpFiles() & restoreFiles();

        if (flag) {
            MyApplication.showToast(mContext.getResources().getString(R.string.data_recovery_success));
        } else {
            MyApplication.showToast(mContext.getResources().getString(R.string.data_recovery_fail));
        }
        return flag;
    }


    private boolean restoreDB() {
        String success = mContext.getResources().getString(R.string.data_recovery_success);
        String fail = mContext.getResources().getString(R.string.data_recovery_fail);
        return copyDir(BACKUP_DATABASES, DATABASES, success, fail);
    }

    private boolean restoreSpFiles() {
        String success = mContext.getResources().getString(R.string.data_recovery_success);
        String fail = mContext.getResources().getString(R.string.data_recovery_fail);
        return copyDir(BACKUP_APP_SPFILES, APP_SPFILES, success, fail);
    }

    private boolean restoreGpFiles() {
        String success = mContext.getResources().getString(R.string.data_recovery_success);
        String fail = mContext.getResources().getString(R.string.data_recovery_fail);
        return copyDir(BACKUP_APP_GPFILES, APP_GPFILES, success, fail);
    }

    private boolean restoreFiles() {
        String success = mContext.getResources().getString(R.string.data_recovery_success);
        String fail = mContext.getResources().getString(R.string.data_recovery_fail);
        return copyDir(BACKUP_FILES, FILES, success, fail);
    }

    public boolean doClear(){
        // Only the backup directories are deleted; app data is left alone. clearDir also toasts
        // each step, so one doClear can show up to five toasts.
        boolean flag = clearDB() & clearSpFiles() & clearGpFiles() & clearFiles();

        if (flag) {
            MyApplication.showToast(mContext.getResources().getString(R.string.clear_data_success));
        } else {
            MyApplication.showToast(mContext.getResources().getString(R.string.clear_data_fail));
        }
        return flag;
    }

    private boolean clearDB() {
        String success = mContext.getResources().getString(R.string.clear_data_success);
        String fail = mContext.getResources().getString(R.string.clear_data_fail);
        return clearDir(BACKUP_DATABASES, success, fail);
    }

    private boolean clearSpFiles() {
        String success = mContext.getResources().getString(R.string.clear_data_success);
        String fail = mContext.getResources().getString(R.string.clear_data_fail);
        return clearDir(BACKUP_APP_SPFILES, success, fail);
    }

    private boolean clearGpFiles() {
        String success = mContext.getResources().getString(R.string.clear_data_success);
        String fail = mContext.getResources().getString(R.string.clear_data_fail);
        return clearDir(BACKUP_APP_GPFILES, success, fail);
    }

    private boolean clearFiles() {
        String success = mContext.getResources().getString(R.string.clear_data_success);
        String fail = mContext.getResources().getString(R.string.clear_data_fail);
        return clearDir(BACKUP_FILES, success, fail);
    }

    /**
     * Copies only the top-level regular files into desPath; subdirectories are skipped. A missing,
     * unreadable or empty source returns true without creating desPath. desPath must end with a
     * separator, because file names are appended to it directly. The first IOException ends the
     * loop, leaving earlier files copied, and the method returns false.
     */
    private final boolean copyDir(String srcPath, String desPath, String succStr, String failStr) {

        boolean flag = true;
        File srcFiles = new File(srcPath);
        // 仅在源目录存在时进行复制
        if (srcFiles.exists()) {
            File srcdir = new File(new File(srcPath).getAbsolutePath());
            if (null != srcdir) {
                File[] srcFileList = srcdir.listFiles();
                if (null != srcFileList) {
                    File desFile = new File(desPath);

                    if (srcFileList.length > 0) {
                        // 如果源文件存在则新建同样目录
                        if (!desFile.exists()) {
                            desFile.mkdirs();
                        }

                        try {
                            for (File file : srcFileList) {

                                if (!file.isDirectory()) {

                                    fileCopy(file, new File(desPath + file.getName()));

                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            flag = false;
                        }
                    }

                }

            }

        }

        return flag;
    }

    /**
     * Returns FileUtil.deleteFile's result and shows the matching toast.
     */
    private final boolean clearDir(String desPath, String succStr, String failStr) {
        boolean flag = FileUtil.deleteFile(desPath);

        if (flag) {
            MyApplication.showToast(succStr);
        } else {
            MyApplication.showToast(failStr);
        }

        return flag;
    }


    /**
     * Copies in one transferTo call from offset 0 for the source's full size. The target is
     * truncated or created by FileOutputStream. Errors are printed and rethrown, and both channels
     * are closed in finally.
     */
    public static void fileCopy(File source, File target) throws IOException {
        //源文件
        FileChannel in = new FileInputStream(source).getChannel();
        //备份文件
        FileChannel out = new FileOutputStream(target).getChannel();
        try {
            in.transferTo(0, in.size(), out);
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {

            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }

        }
    }


}
