package com.qx.qgbox.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.qx.qgbox.activity.MyApplication;
import com.qx.qgbox.entitys.DeviceInfos;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asynchronous server calls on OkHttp. Every call with a Handler answers with exactly one
 * message: the ok code when the server answered, the fail code when it could not be reached, did
 * not answer 2xx, or (where noted) answered with a code other than 1000.
 * msg.obj on ok: the body String for the post/request calls (the handler parses "code" itself),
 * a JSONObject for get, the saved path for downLoadFile. On fail it holds the reason as a String.
 */
public class OkHttpUtil {
    private static final String TAG = "OkHttpUtil";
    private static final int TIMEOUT_SECONDS = 10;
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .build();

    /**
     * GET; ok carries the reply as a JSONObject.
     */
    public static void get(final Handler handler, String url, final int ok, final int fail) {
        Request request = new Request.Builder().url(url).get().build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                send(handler, fail, String.valueOf(e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                try {
                    body = readBody(response);
                } catch (IOException e) {
                    send(handler, fail, String.valueOf(e));
                    return;
                }
                if (body == null) {
                    send(handler, fail, "http " + response.code());
                    return;
                }
                try {
                    send(handler, ok, new JSONObject(body));
                } catch (JSONException e) {
                    send(handler, fail, String.valueOf(e));
                }
            }
        });
    }

    /**
     * Form POST of String parameters; ok carries the body String.
     */
    public static void postRequest(Handler handler, int ok, int fail, String url, HashMap<String, String> params) {
        enqueueForBody(handler, ok, fail, false, new Request.Builder().url(url).post(formBody(params)).build());
    }

    /**
     * JSON POST of the parameters (values serialised by Gson, lists of entities included); ok
     * carries the body String.
     */
    public static void postRequestObject(Handler handler, int ok, int fail, String url, HashMap<String, Object> params) {
        String json = new Gson().toJson(params == null ? new HashMap<String, Object>() : params);
        enqueueForBody(handler, ok, fail, false, new Request.Builder().url(url).post(RequestBody.create(json, JSON)).build());
    }

    /**
     * JSON POST without an answer to the caller (reports).
     */
    public static void post(String url, String json) {
        Request request = new Request.Builder().url(url).post(RequestBody.create(json == null ? "{}" : json, JSON)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MyLog.e(TAG, "post " + call.request().url() + " failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                MyLog.i(TAG, "post " + call.request().url() + " -> " + readBody(response));
            }
        });
    }

    /**
     * Form POST of the phone information, without an answer to the caller. Once the server has
     * accepted it (code 1000), "is_post_phone_info" is set so it is sent only once.
     */
    public static void postDataWithParame(String url, HashMap<String, String> params) {
        Request request = new Request.Builder().url(url).post(formBody(params)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MyLog.e(TAG, "postDataWithParame failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = readBody(response);
                if (isCodeSuccess(body)) {
                    try {
                        MMKV.mmkvWithID("MyID", MMKV.MULTI_PROCESS_MODE).encode("is_post_phone_info", true);
                    } catch (Exception e) {
                        MyLog.e(TAG, "is_post_phone_info not stored: " + e);
                    }
                }
            }
        });
    }

    /**
     * Downloads url into savePath (parent folders are made, a partial file is removed on
     * failure); ok carries savePath.
     */
    public static void downLoadFile(final Handler handler, final int ok, final int fail, String url, final String savePath) {
        Request request;
        try {
            request = new Request.Builder().url(url).get().build();
        } catch (Exception e) {
            send(handler, fail, String.valueOf(e));
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                send(handler, fail, String.valueOf(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file = new File(savePath);
                try {
                    if (!response.isSuccessful() || response.body() == null) {
                        send(handler, fail, "http " + response.code());
                        return;
                    }
                    File parent = file.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    InputStream is = response.body().byteStream();
                    OutputStream os = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[4096];
                        int len;
                        while ((len = is.read(buffer)) != -1) {
                            os.write(buffer, 0, len);
                        }
                        os.flush();
                    } finally {
                        os.close();
                        is.close();
                    }
                    send(handler, ok, savePath);
                } catch (IOException e) {
                    file.delete();
                    send(handler, fail, String.valueOf(e));
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Official game presets for the connected device type at this phone's resolution.
     */
    public static void postGetGamePresetList(Handler handler, int ok, int fail, Context context) {
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceType", String.valueOf(getDeviceType()));
        params.put("resolution", CommonUtils.getPhoneResolutionToString(context, 1));
        params.put("os", "android");
        postRequest(handler, ok, fail, HttpUrlConfig.POST_GET_GAME_PRESET_LIST, params);
    }

    /**
     * The BLE MTU to use on this phone; the reply's data holds {"mtu": n}.
     */
    public static void postGetMtuInfo(Handler handler, int ok, int fail) {
        HashMap<String, String> params = new HashMap<>();
        params.put("brand", Build.BRAND);
        params.put("model", Build.MODEL);
        postRequest(handler, ok, fail, HttpUrlConfig.POST_GET_MTU_INFO, params);
    }

    public static void requestICName(Handler handler, int ok, int fail) {
        HashMap<String, String> params = new HashMap<>();
        params.put("os", "android");
        postRequest(handler, ok, fail, HttpUrlConfig.POST_GET_IC_LIST, params);
    }

    /**
     * Notices, newest first.
     */
    public static void requestAppNotifyList(Handler handler, int ok, int fail) {
        HashMap<String, String> params = new HashMap<>();
        params.put("os", "android");
        postRequest(handler, ok, fail, HttpUrlConfig.POST_GET_APP_NOTIFY_LIST, params);
    }

    public static void requestSpecialDeviceList(Handler handler, int ok, int fail) {
        HashMap<String, String> params = new HashMap<>();
        params.put("os", "android");
        postRequest(handler, ok, fail, HttpUrlConfig.POST_GET_SPECIAL_DEVICE_LIST, params);
    }

    /**
     * Games a preset can be posted for (key-map editor, engineering mode).
     */
    public static void postGetOfficialGameList(Handler handler, int ok, int fail) {
        HashMap<String, String> params = new HashMap<>();
        params.put("os", "android");
        postRequest(handler, ok, fail, HttpUrlConfig.POST_GET_OFFICIAL_GAME_LIST, params);
    }

    /**
     * Posts an uploaded preset file as the official preset of a game at a resolution. ok only when
     * the server stored it (code 1000).
     */
    public static void postGamePreset(Handler handler, int ok, int fail, int deviceType, int gameId, String resolution,
                                      String url, String eurl, boolean exclusive) {
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceType", String.valueOf(deviceType));
        params.put("gameId", String.valueOf(gameId));
        params.put("resolution", resolution);
        params.put("url", url);
        params.put("eurl", eurl);
        params.put("exclusive", exclusive ? "1" : "0");
        putDeviceLimits(params);
        enqueueForBody(handler, ok, fail, true, new Request.Builder().url(HttpUrlConfig.POST_ADD_GAME_PRESET).post(formBody(params)).build());
    }

    /**
     * Stores an uploaded preset file under a share code (read back by POST_GET_SHARE_PRESET with
     * "pwd"). ok only when the server stored it (code 1000).
     */
    public static void postSharePreset(Handler handler, int ok, int fail, String shareCode, String url) {
        HashMap<String, String> params = new HashMap<>();
        params.put("pwd", shareCode);
        params.put("url", url);
        putDeviceLimits(params);
        enqueueForBody(handler, ok, fail, true, new Request.Builder().url(HttpUrlConfig.POST_ADD_SHARE_PRESET).post(formBody(params)).build());
    }

    /**
     * The key, macro and macro-point limits of the connected device, which the preset was made
     * for; they come back with the preset so it can be rearranged after download.
     */
    private static void putDeviceLimits(HashMap<String, String> params) {
        DeviceInfos infos = MyApplication.getmDeviceInfos();
        if (infos != null) {
            params.put("maxKey", String.valueOf(infos.getMaxKey()));
            params.put("maxMacro", String.valueOf(infos.getMaxMacro()));
            params.put("maxMacroPoint", String.valueOf(infos.getMaxMacroPoint()));
            if (infos.getProjectName() != null) {
                params.put("device", infos.getProjectName());
            }
        }
    }

    /**
     * Device makeup 0 maps to 0, 1 to 1 and anything else to 3, as the key-map editor posts it.
     */
    private static int getDeviceType() {
        DeviceInfos infos = MyApplication.getmDeviceInfos();
        if (infos == null) {
            return 0;
        }
        return infos.getDeviceMakeup() == 0 ? 0 : (infos.getDeviceMakeup() == 1 ? 1 : 3);
    }

    private static void enqueueForBody(final Handler handler, final int ok, final int fail, final boolean needCodeSuccess, Request request) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MyLog.e(TAG, call.request().url() + " failed: " + e);
                send(handler, fail, String.valueOf(e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                try {
                    body = readBody(response);
                } catch (IOException e) {
                    MyLog.e(TAG, call.request().url() + " failed: " + e);
                    send(handler, fail, String.valueOf(e));
                    return;
                }
                if (body == null) {
                    send(handler, fail, "http " + response.code());
                } else if (needCodeSuccess && !isCodeSuccess(body)) {
                    send(handler, fail, body);
                } else {
                    send(handler, ok, body);
                }
            }
        });
    }

    private static RequestBody formBody(HashMap<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // a null value is sent as an empty one rather than dropping the key
                builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        return builder.build();
    }

    /**
     * The body of a 2xx reply, or null.
     */
    private static String readBody(Response response) throws IOException {
        try {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            return response.body().string();
        } finally {
            response.close();
        }
    }

    private static boolean isCodeSuccess(String body) {
        try {
            return body != null && new JSONObject(body).optInt("code") == 1000;
        } catch (JSONException e) {
            return false;
        }
    }

    private static void send(Handler handler, int what, Object obj) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage(what, obj);
        handler.sendMessage(msg);
    }
}
