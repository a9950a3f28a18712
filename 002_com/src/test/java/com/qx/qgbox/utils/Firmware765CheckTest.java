package com.qx.qgbox.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qx.qgbox.entitys.FWInfo;
import com.tencent.mmkv.MMKV;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import standin.server.VendorServer;

/**
 * The 765 update screens' file check (isBinFilePidVidEqualDevice765) on what the stand-in server
 * hands a BM-765 gamepad (vid 10343, pid 1893) as release and as beta: each image passes for it,
 * and is refused for another gamepad or when no more than its header arrived.
 */
@RunWith(RobolectricTestRunner.class)
public class Firmware765CheckTest {
    private VendorServer server;
    private final List<Message> replies = new ArrayList<>();
    private Handler handler;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        MMKV.initialize(RuntimeEnvironment.getApplication());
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

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void servedImagesPassForTheir765GamepadOnly() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HashMap<String, String> params = new HashMap<>();
        params.put("blename", "QX-GP765");
        params.put("model", "GP65");
        params.put("pid", "1893");
        params.put("vid", "10343");
        params.put("type", "1");
        params.put("rows", "0");
        params.put("icname", "765");
        String path = new File(tmp.getRoot(), "ota765.bin").getPath();
        String[] versions = {"1.0.7", "1.0.8"};
        String[] apis = {HttpUrlConfig.POST_GET_FW_INFO, HttpUrlConfig.POST_GET_TEST_FW_INFO};
        for (int i = 0; i < apis.length; i++) {
            OkHttpUtil.postRequest(handler, 18, 19, apis[i], params);
            Object data = new JSONObject((String) await(18).obj).get("data");
            FWInfo info = new FWInfo(data instanceof JSONArray ? ((JSONArray) data).getJSONObject(0) : (JSONObject) data);
            assertEquals(versions[i], info.getVersionCode());
            assertEquals(1, info.getIdCheck());
            OkHttpUtil.downLoadFile(handler, 907, 908, info.getUrl(), path);
            await(907);

            assertTrue(CommonUtils.isBinFilePidVidEqualDevice765(info.getIdCheck(), context, path, "1893", "10343"));
            // the 769 gamepad of the same maker
            assertFalse(CommonUtils.isBinFilePidVidEqualDevice765(info.getIdCheck(), context, path, "1897", "10343"));
        }
        // a download cut off after the header passes not even without the id check
        byte[] image = Files.readAllBytes(new File(path).toPath());
        Files.write(new File(path).toPath(), Arrays.copyOf(image, 32));
        assertFalse(CommonUtils.isBinFilePidVidEqualDevice765(0, context, path, "1893", "10343"));
    }

    /** Runs the main looper until a reply arrives; it must carry the expected code. */
    private Message await(int what) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!replies.isEmpty()) {
                Message msg = replies.remove(0);
                assertEquals("reply code (obj " + msg.obj + ")", what, msg.what);
                return msg;
            }
            Thread.sleep(10);
        }
        fail("no reply for " + what);
        return null;
    }
}
