package com.qx.qgbox.utils;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * File transfers and plain requests on HttpURLConnection, in the style of HttpUtils, each on its
 * own thread; the result is posted to the handler as the ok or fail code.
 * Uploads answer ok with the server's reply JSONObject, whose "url" serves the file back.
 */
public class HttpUtil {
    private static final String TAG = "HttpUtil";
    private static final int TIMEOUT_MILLIS = 10000;
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String POST = "POST";
    private static final String GET = "GET";

    /**
     * GET; ok carries the reply as a JSONObject.
     */
    public static void HttpURLConnectionGet(final Handler handler, final String path, final int ok, final int fail) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection urlConnection = open(path, GET);
                    String result = readResult(urlConnection);
                    sendMsg(handler, ok, 0, new JSONObject(result));
                } catch (Exception e) {
                    MyLog.e(TAG, "get " + path + " failed: " + e);
                    sendMsg(handler, fail, 0, String.valueOf(e));
                }
            }
        }).start();
    }

    /**
     * Downloads path into savePath (parent folders are made, a partial file is removed on
     * failure); ok carries savePath.
     */
    public static void downloadFile(final Handler handler, final int ok, final int fail, final String path, final String savePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File saveFile = new File(savePath);
                InputStream is = null;
                OutputStream outputStream = null;
                try {
                    HttpURLConnection urlConnection = open(path, GET);
                    if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("http " + urlConnection.getResponseCode());
                    }
                    File parent = saveFile.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    is = urlConnection.getInputStream();
                    outputStream = new FileOutputStream(saveFile);
                    int len;
                    byte[] buffer = new byte[4096];
                    while ((len = is.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                    outputStream.flush();
                    outputStream.close();
                    outputStream = null;
                    sendMsg(handler, ok, 0, savePath);
                } catch (Exception e) {
                    MyLog.e(TAG, "download " + path + " failed: " + e);
                    close(outputStream);
                    outputStream = null;
                    saveFile.delete();
                    sendMsg(handler, fail, 0, String.valueOf(e));
                } finally {
                    close(is);
                    close(outputStream);
                }
            }
        }).start();
    }

    /**
     * Uploads the file at filePath as fileName; ok carries the reply (with "url") and arg1 = index
     * on both ok and fail, so the caller can match the answer to its list.
     */
    public static void uploadFile(Handler handler, int ok, int fail, String path, int index, String filePath, String fileName) {
        upload(handler, ok, fail, path, index, filePath, fileName);
    }

    /**
     * Uploads a log or preset text file; ok carries the reply (with "url").
     */
    public static void uploadLogFile(Handler handler, int ok, int fail, String path, String filePath, String fileName) {
        upload(handler, ok, fail, path, 0, filePath, fileName);
    }

    /**
     * Records the URL of an uploaded crash log; ok only when the server stored it (code 1000).
     */
    public static void addLogFileUrl(final Handler handler, final int ok, final int fail, final String path, final String fileUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String content = "url=" + URLEncoder.encode(fileUrl == null ? "" : fileUrl, "UTF-8");
                    HttpURLConnection urlConnection = open(path, POST);
                    urlConnection.setDoOutput(true);
                    urlConnection.addRequestProperty(CONTENT_TYPE, "application/x-www-form-urlencoded; charset=utf-8");
                    OutputStream out = urlConnection.getOutputStream();
                    out.write(content.getBytes("UTF-8"));
                    out.flush();
                    out.close();
                    JSONObject result = new JSONObject(readResult(urlConnection));
                    if (result.optInt("code") == 1000) {
                        sendMsg(handler, ok, 0, result);
                    } else {
                        sendMsg(handler, fail, 0, result.optString("message"));
                    }
                } catch (Exception e) {
                    MyLog.e(TAG, "addLogFileUrl failed: " + e);
                    sendMsg(handler, fail, 0, String.valueOf(e));
                }
            }
        }).start();
    }

    /**
     * multipart/form-data POST with the file in part "file"; ok only for a reply with code 1000.
     */
    private static void upload(final Handler handler, final int ok, final int fail, final String path, final int index,
                               final String filePath, final String fileName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream fis = null;
                try {
                    File file = new File(filePath);
                    if (!file.isFile()) {
                        throw new IOException("no file " + filePath);
                    }
                    String name = (fileName == null || fileName.isEmpty()) ? file.getName() : fileName;
                    String boundary = "----qgbox" + System.currentTimeMillis();
                    HttpURLConnection urlConnection = open(path, POST);
                    urlConnection.setDoOutput(true);
                    urlConnection.addRequestProperty(CONTENT_TYPE, "multipart/form-data; boundary=" + boundary);
                    OutputStream out = urlConnection.getOutputStream();
                    out.write(("--" + boundary + "\r\n"
                            + "Content-Disposition: form-data; name=\"file\"; filename=\"" + name.replace("\"", "") + "\"\r\n"
                            + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    fis = new FileInputStream(file);
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = fis.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
                    out.flush();
                    out.close();
                    JSONObject result = new JSONObject(readResult(urlConnection));
                    if (result.optInt("code") == 1000) {
                        sendMsg(handler, ok, index, result);
                    } else {
                        sendMsg(handler, fail, index, result.optString("message"));
                    }
                } catch (IOException | JSONException e) {
                    MyLog.e(TAG, "upload " + filePath + " failed: " + e);
                    sendMsg(handler, fail, index, String.valueOf(e));
                } finally {
                    close(fis);
                }
            }
        }).start();
    }

    private static HttpURLConnection open(String path, String method) throws IOException {
        URL url = new URL(path);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setDoInput(true);
        urlConnection.setUseCaches(false);
        urlConnection.setRequestMethod(method);
        urlConnection.setConnectTimeout(TIMEOUT_MILLIS);
        urlConnection.setReadTimeout(TIMEOUT_MILLIS);
        return urlConnection;
    }

    /**
     * The body of a 200 reply; anything else throws.
     */
    private static String readResult(HttpURLConnection urlConnection) throws IOException {
        if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("http " + urlConnection.getResponseCode());
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        InputStream is = urlConnection.getInputStream();
        try {
            while ((len = is.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
        } finally {
            is.close();
        }
        return outputStream.toString("UTF-8");
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private static void sendMsg(Handler handler, int what, int arg1, Object obj) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage(what, arg1, 0, obj);
        handler.sendMessage(msg);
    }
}
