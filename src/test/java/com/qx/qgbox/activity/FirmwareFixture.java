package com.qx.qgbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qx.qgbox.entitys.FWInfo;
import com.qx.qgbox.utils.HttpUrlConfig;
import com.qx.qgbox.utils.OkHttpUtil;
import com.tencent.mmkv.MMKV;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.VendorServer;

/**
 * What the firmware and server tests share (a rule): the vendor stand-in on 127.0.0.1 as the app's
 * server line (server_ip) and a main-looper handler for the app's server calls.
 */
public class FirmwareFixture extends ExternalResource {
    public final Application app = RuntimeEnvironment.getApplication();
    public VendorServer server;
    public Handler handler;
    private final List<Message> replies = new ArrayList<>();

    @Override
    protected void before() throws IOException {
        MMKV.initialize(app);
        server = new VendorServer();
        server.start(0);
        HttpUrlConfig.initServerIp(server.getBaseUrl());
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(Message.obtain(msg));
            }
        };
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** The newest firmware (a list's first) the server names for these params. */
    public FWInfo fwInfo(String api, HashMap<String, String> params) throws Exception {
        OkHttpUtil.postRequest(handler, 18, 19, api, params);
        Object data = new JSONObject((String) await(18).obj).get("data");
        return new FWInfo(data instanceof JSONArray ? ((JSONArray) data).getJSONObject(0) : (JSONObject) data);
    }

    public Message download(String url, String path) throws InterruptedException {
        OkHttpUtil.downLoadFile(handler, 907, 908, url, path);
        return await(907);
    }

    /** Waits for the next reply to the handler; it must carry the expected code. */
    public Message await(int what) throws InterruptedException {
        waitFor(() -> !replies.isEmpty());
        Message msg = replies.remove(0);
        assertEquals("reply code (obj " + msg.obj + ")", what, msg.what);
        return msg;
    }

    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper (its clock too) while the server and the app's threads work. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                Dialog dialog = ShadowDialog.getLatestDialog();
                fail("timed out" + (dialog != null && dialog.isShowing() ? ", showing " + dialog.getClass().getSimpleName() : ""));
            }
            idleFor(50);
            Thread.sleep(5);
        }
    }
}
