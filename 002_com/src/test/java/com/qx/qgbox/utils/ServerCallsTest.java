package com.qx.qgbox.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.qx.qgbox.activity.FirmwareFixture;
import com.qx.qgbox.entitys.FWInfo;
import com.qx.qgbox.entitys.SyncPresetInfo;
import com.tencent.mmkv.MMKV;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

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

    /**
     * Firmware lookup as the home screen sends it: a list for mode 0, the newest for mode 1. The
     * server line is kept as "server_ip" for the network-line menu and the next start.
     */
    @Test
    public void firmwareListIsReadForTheDeviceAndItsFileDownloads() throws Exception {
        assertEquals(fx.server.getBaseUrl(), MMKV.mmkvWithID("MyID", MMKV.MULTI_PROCESS_MODE).decodeString("server_ip"));
        assertTrue(HttpUrlConfig.POST_GET_FW_INFO.startsWith(fx.server.getBaseUrl()));

        OkHttpUtil.postRequest(fx.handler, 18, 19, HttpUrlConfig.POST_GET_FW_INFO, fwParams("0", "1", "4097"));
        JSONObject result = new JSONObject((String) fx.await(18).obj);
        assertEquals(1000, result.getInt("code"));
        JSONArray array = result.getJSONArray("data");
        assertEquals(2, array.length());
        FWInfo newest = new FWInfo(array.getJSONObject(0));
        assertEquals("1.0.3", newest.getVersionCode());
        assertEquals(1, newest.getIsPopTip());
        assertEquals("4097", newest.getPid());

        OkHttpUtil.postRequest(fx.handler, 18, 19, HttpUrlConfig.POST_GET_FW_INFO, fwParams("1", "0", "4097"));
        result = new JSONObject((String) fx.await(18).obj);
        assertEquals("1.1.0", new FWInfo(new JSONObject(result.getString("data"))).getVersionCode());

        OkHttpUtil.postRequest(fx.handler, 18, 19, HttpUrlConfig.POST_GET_FW_INFO, fwParams("0", "1", "9999"));
        assertEquals(0, new JSONObject((String) fx.await(18).obj).getJSONArray("data").length());

        String path = new File(tmp.getRoot(), "ota765.bin").getPath();
        assertEquals(path, fx.download(newest.getUrl(), path).obj);
        String head = new String(Files.readAllBytes(new File(path).toPath()), "ISO-8859-1");
        assertTrue(head.startsWith("STANDIN-FW 765 1.0.3"));
    }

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

    /** Upload configuration gives a sync code; receive configuration with it gives the list back. */
    @Test
    public void syncCodeReturnsThePostedPresetList() throws Exception {
        ArrayList<SyncPresetInfo> list = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            SyncPresetInfo info = new SyncPresetInfo();
            info.setPreset_name("Game " + i);
            info.setUrl(fx.server.getBaseUrl() + "files/presets/game10" + (i + 1) + ".txt");
            info.setGame_icon(fx.server.getBaseUrl() + "files/images/game10" + (i + 1) + ".png");
            info.setPkgname("com.example.game" + i);
            info.setMaxKey(40);
            info.setMaxMacro(3);
            info.setMaxMacroPoint(15);
            info.setDevice("QG-DEMO");
            list.add(info);
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("sysn_presetlist", list);
        OkHttpUtil.postRequestObject(fx.handler, 202409, 202407, HttpUrlConfig.POST_ADD_SYNC_PRESET, param);
        JSONObject added = new JSONObject((String) fx.await(202409).obj);
        assertEquals(1000, added.getInt("code"));
        int code = added.getInt("sync_code");

        HashMap<String, String> params = new HashMap<>();
        params.put("sync_code", String.valueOf(code));
        OkHttpUtil.postRequest(fx.handler, 202402, 202403, HttpUrlConfig.POST_GET_SYNC_PRESET_LIST, params);
        JSONObject got = new JSONObject((String) fx.await(202402).obj);
        assertEquals(1000, got.getInt("code"));
        SyncPresetInfo second = new SyncPresetInfo(got.getJSONArray("data").getJSONObject(1));
        assertEquals("Game 1", second.getPreset_name());
        assertEquals(list.get(1).getUrl(), second.getUrl());
        assertEquals(15, second.getMaxMacroPoint());
        assertEquals("QG-DEMO", second.getDevice());

        params.put("sync_code", String.valueOf(code == 999999 ? 100000 : code + 1));
        OkHttpUtil.postRequest(fx.handler, 202402, 202403, HttpUrlConfig.POST_GET_SYNC_PRESET_LIST, params);
        assertEquals(1001, new JSONObject((String) fx.await(202402).obj).getInt("code"));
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

    private static HashMap<String, String> fwParams(String type, String rows, String pid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("blename", "QG-DEMO-765");
        map.put("model", "QG-DEMO");
        map.put("pid", pid);
        map.put("vid", "11018");
        map.put("type", type);
        map.put("rows", rows);
        map.put("icname", "765");
        return map;
    }

}
