package com.qx.qgbox.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.qx.qgbox.activity.FirmwareFixture;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/**
 * The app's server calls (HttpUrlConfig, OkHttpUtil, HttpUtil) against the vendor stand-in on
 * 127.0.0.1, answered on a main-looper handler with the codes and msg.obj types the screens read.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {
    @Rule
    public final FirmwareFixture fx = new FirmwareFixture();
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Upload a preset file (index in arg1), fetch it back from the returned url, log that url. */
    @Test
    public void uploadedFileIsServedBackFromItsUrl() throws Exception {
        byte[] content = {0, 0, 2, 7, 0, 0x60, 0x09, 0x38, 0x04, (byte) 0x9E};
        File file = new File(tmp.getRoot(), "preset.txt");
        Files.write(file.toPath(), content);

        HttpUtil.uploadFile(fx.handler, 202406, 202407, HttpUrlConfig.UPLOAD_FILE_URL, 2, file.getPath(), "preset.txt");
        Message uploaded = fx.await(202406);
        assertEquals(2, uploaded.arg1);
        String url = ((JSONObject) uploaded.obj).getString("url");
        assertTrue(url, url.startsWith(fx.server.getBaseUrl()));

        String back = new File(tmp.getRoot(), "gpFiles/back.txt").getPath();
        HttpUtil.downloadFile(fx.handler, 202404, 202405, url, back);
        fx.await(202404);
        assertArrayEquals(content, Files.readAllBytes(new File(back).toPath()));

        HttpUtil.addLogFileUrl(fx.handler, 202003, 202004, HttpUrlConfig.ADD_LOG_FILE_URL, url);
        fx.await(202003);
    }

    /** A refused log URL and an unreachable server both answer with the fail code. */
    @Test
    public void failuresAnswerWithTheFailCode() throws Exception {
        HttpUtil.addLogFileUrl(fx.handler, 202003, 202004, HttpUrlConfig.ADD_LOG_FILE_URL, fx.server.getBaseUrl() + "files/uploads/0/none.log");
        fx.await(202004);

        fx.server.stop();
        OkHttpUtil.get(fx.handler, HttpUrlConfig.GET_MTK_LIST_URL, 202003, 202004);
        fx.await(202004);
    }
}
