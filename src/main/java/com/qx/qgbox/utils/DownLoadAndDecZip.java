package com.qx.qgbox.utils;

import android.os.AsyncTask;
import android.os.Handler;

import com.qx.qgbox.activity.UpdateFirmwareActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a release firmware archive for the Nordic screens and unpacks it into saveDir. The
 * archive holds the DFU package (a zip with manifest.json and the image files), which is written
 * as saveDir/dfu.zip, the file the screen hands to DfuServiceInitiator.setZip. An archive that is
 * itself a DFU package (manifest.json at its root) is kept as dfu.zip as it is.
 * <p>
 * The result goes to UpdateFirmwareActivity's handler: DOWN_LOAD_ZIP_FILES_SUCCESS or
 * DOWN_LOAD_ZIP_FILES_ERROR (obj = the reason).
 */
public class DownLoadAndDecZip extends AsyncTask<Void, Void, String> {
    private static final String TAG = "DownLoadAndDecZip";
    public static final String DFU_FILE_NAME = "dfu.zip";
    private static final String ARCHIVE_FILE_NAME = "fw_download.zip";
    private static final String MANIFEST = "manifest.json";
    private static final OkHttpClient client = new OkHttpClient();

    private final String url;
    private final String saveDir;

    public DownLoadAndDecZip(String url, String saveDir) {
        this.url = url;
        this.saveDir = saveDir;
    }

    /**
     * The screen told about the result; null when it is not open.
     */
    protected Handler getResultHandler() {
        UpdateFirmwareActivity activity = UpdateFirmwareActivity.getInstance();
        return activity == null ? null : activity.getMyHandler();
    }

    protected int getSuccessCode() {
        return UpdateFirmwareActivity.DOWN_LOAD_ZIP_FILES_SUCCESS;
    }

    protected int getErrorCode() {
        return UpdateFirmwareActivity.DOWN_LOAD_ZIP_FILES_ERROR;
    }

    /**
     * @return null on success, else the reason of the failure
     */
    @Override
    protected String doInBackground(Void... voids) {
        File dir = new File(saveDir);
        if (!dir.exists() && !dir.mkdirs()) {
            return "cannot create " + saveDir;
        }
        File dfuFile = new File(dir, DFU_FILE_NAME);
        // An older package must not be flashed in place of this one.
        if (dfuFile.exists()) {
            dfuFile.delete();
        }
        File archive = new File(dir, ARCHIVE_FILE_NAME);
        try {
            download(url, archive);
            if (containsEntry(archive, MANIFEST)) {
                copy(archive, dfuFile);
            } else if (!extractDfuPackage(archive, dfuFile)) {
                dfuFile.delete();
                return "no DFU package in " + url;
            }
            return null;
        } catch (Exception e) {
            MyLog.e(TAG, "download or unzip failed: " + e);
            dfuFile.delete();
            return String.valueOf(e);
        } finally {
            archive.delete();
        }
    }

    @Override
    protected void onPostExecute(String error) {
        Handler handler = getResultHandler();
        if (handler == null) {
            return;
        }
        if (error == null) {
            handler.obtainMessage(getSuccessCode(), new File(saveDir, DFU_FILE_NAME).getPath()).sendToTarget();
        } else {
            handler.obtainMessage(getErrorCode(), error).sendToTarget();
        }
    }

    private static void download(String url, File target) throws IOException {
        Request request = new Request.Builder().url(url).get().build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("http " + response.code());
            }
            try (InputStream is = response.body().byteStream();
                 OutputStream os = new FileOutputStream(target)) {
                pipe(is, os);
            }
        }
    }

    private static boolean containsEntry(File zip, String name) throws IOException {
        try (ZipInputStream zis = new ZipInputStream(new java.io.FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                if (!entry.isDirectory() && name.equals(entry.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Writes the first zip entry of the archive that is a DFU package (holds manifest.json) to
     * dfuFile.
     */
    private static boolean extractDfuPackage(File archive, File dfuFile) throws IOException {
        try (ZipInputStream zis = new ZipInputStream(new java.io.FileInputStream(archive))) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                if (entry.isDirectory() || !entry.getName().toLowerCase().endsWith(".zip")) {
                    continue;
                }
                try (OutputStream os = new FileOutputStream(dfuFile)) {
                    pipe(zis, os);
                }
                if (containsEntry(dfuFile, MANIFEST)) {
                    return true;
                }
                dfuFile.delete();
            }
        }
        return false;
    }

    private static void copy(File from, File to) throws IOException {
        try (InputStream is = new java.io.FileInputStream(from);
             OutputStream os = new FileOutputStream(to)) {
            pipe(is, os);
        }
    }

    private static void pipe(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[4096];
        int len;
        while ((len = is.read(buffer)) != -1) {
            os.write(buffer, 0, len);
        }
        os.flush();
    }
}
