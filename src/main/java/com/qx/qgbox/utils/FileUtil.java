package com.qx.qgbox.utils;

import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;

/**
 * File helpers: delete files and folders, check external storage, strip extensions.
 */
public class FileUtil {

    /**
     * Deletes the file, or the folder with everything in it. False when the path does not exist
     * or something in it could not be deleted.
     */
    public static boolean deleteFile(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        return deleteRecursively(file);
    }

    /** Whether external storage is mounted and writable. */
    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Deletes the files directly in dir that filter accepts; a missing dir is left alone.
     */
    public static void delete(String dir, FilenameFilter filter) {
        if (dir == null) {
            return;
        }
        File folder = new File(dir);
        File[] files = folder.listFiles(filter);
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    /** "crash-x.log" gives "crash-x"; a name without a dot is returned as it is. */
    public static String getFileNameWithoutExtension(String name) {
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    private static boolean deleteRecursively(File file) {
        boolean ok = true;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    ok &= deleteRecursively(child);
                }
            }
        }
        return file.delete() && ok;
    }
}
