package com.qx.qgbox.utils;

import com.tencent.mmkv.MMKV;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Every server address the app uses, built from one server base. The base is the network line
 * kept under the MMKV key "server_ip" (store "MyID"); the network-line menu changes it through
 * initServerIp, which also stores it, so the next start uses the same line.
 * Replies are {"code":1000, "message":..., "data":...}; any other code is a failure.
 */
public class HttpUrlConfig {

    /** The first line of the network-line menu (SettingNetworkPagePopupWindow). */
    private static final String DEFAULT_SERVER = "https://line1.example/";
    private static final String KEY_SERVER_IP = "server_ip";

    private static String server = DEFAULT_SERVER;

    // 固件
    public static String POST_GET_FW_INFO;
    public static String POST_GET_TEST_FW_INFO;
    public static String POST_GET_ACTIVATE_MODULE_FW_INFO;
    // 设备与手机列表
    public static String POST_GET_DISPLAY_PRESENT;
    public static String POST_GET_QUESTION_DEVICE;
    public static String POST_GET_V31_DEVICE_LIST;
    public static String POST_GET_SUN_YES_MAX_DEVICES_LIST;
    public static String POST_GET_IC_LIST;
    public static String POST_GET_SPECIAL_DEVICE_LIST;
    public static String POST_GET_MTU_INFO;
    public static String GET_MTK_LIST_URL;
    public static String POST_GET_APP_NOTIFY_LIST;
    // 预设
    public static String POST_GET_GAME_PRESET_LIST;
    public static String POST_GET_OFFICIAL_GAME_LIST;
    public static String POST_ADD_GAME_PRESET;
    public static String POST_ADD_SHARE_PRESET;
    public static String POST_GET_SHARE_PRESET;
    public static String POST_ADD_SYNC_PRESET;
    public static String POST_GET_SYNC_PRESET_LIST;
    public static String GET_UNSUPPORTED_RESOLUTION_URL;
    // 上报
    public static String POST_DEVICE_INFO_AND_PHONE_INFO;
    public static String POST_PHONE_INFO_URL;
    // 文件与日志
    public static String UPLOAD_FILE_URL;
    public static String ADD_LOG_FILE_URL;
    // 其他
    public static String GET_EPST_MODE_CODE;
    public static String getServerUpInfo;
    // 网页
    public static String config_yhfw;
    public static String config_yszc;
    public static String faq_feedback;

    static {
        String stored = null;
        try {
            stored = MMKV.mmkvWithID("MyID", MMKV.MULTI_PROCESS_MODE).decodeString(KEY_SERVER_IP);
        } catch (Exception e) {
            // MMKV not initialised yet: the default line is used
        }
        initServerIp(stored != null && !stored.trim().isEmpty() ? stored : DEFAULT_SERVER);
    }

    /**
     * Makes every address start from the given line and stores it under "server_ip".
     * "127.0.0.1:8080" becomes "http://127.0.0.1:8080/"; an empty value keeps the current line.
     */
    public static void initServerIp(String serverIp) {
        if (serverIp == null || serverIp.trim().isEmpty()) {
            return;
        }
        String base = serverIp.trim();
        if (!base.contains("://")) {
            base = "http://" + base;
        }
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        server = base;

        POST_GET_FW_INFO = server + "api/firmware/info";
        POST_GET_TEST_FW_INFO = server + "api/firmware/test_info";
        POST_GET_ACTIVATE_MODULE_FW_INFO = server + "api/firmware/activate_module";

        POST_GET_DISPLAY_PRESENT = server + "api/device/display_present";
        POST_GET_QUESTION_DEVICE = server + "api/device/question_list";
        POST_GET_V31_DEVICE_LIST = server + "api/device/v31_list";
        POST_GET_SUN_YES_MAX_DEVICES_LIST = server + "api/device/sunyes_max_list";
        POST_GET_IC_LIST = server + "api/device/ic_list";
        POST_GET_SPECIAL_DEVICE_LIST = server + "api/device/special_list";
        POST_GET_MTU_INFO = server + "api/phone/mtu";
        GET_MTK_LIST_URL = server + "api/phone/mtk_list";
        POST_GET_APP_NOTIFY_LIST = server + "api/notice/list";

        POST_GET_GAME_PRESET_LIST = server + "api/preset/official_list";
        POST_GET_OFFICIAL_GAME_LIST = server + "api/game/list";
        POST_ADD_GAME_PRESET = server + "api/preset/add";
        POST_ADD_SHARE_PRESET = server + "api/share/add";
        POST_GET_SHARE_PRESET = server + "api/share/get";
        POST_ADD_SYNC_PRESET = server + "api/sync/add";
        POST_GET_SYNC_PRESET_LIST = server + "api/sync/list";
        GET_UNSUPPORTED_RESOLUTION_URL = server + "api/preset/unsupported_resolutions";

        POST_DEVICE_INFO_AND_PHONE_INFO = server + "api/report/device_phone";
        POST_PHONE_INFO_URL = server + "api/report/phone";

        UPLOAD_FILE_URL = server + "api/file/upload";
        ADD_LOG_FILE_URL = server + "api/log/add";

        GET_EPST_MODE_CODE = server + "api/epst/code";
        getServerUpInfo = server + "api/app/server_up";

        config_yhfw = server + "page/user_agreement.html";
        config_yszc = server + "page/privacy_policy.html";
        faq_feedback = server + "page/faq.html";

        try {
            MMKV.mmkvWithID("MyID", MMKV.MULTI_PROCESS_MODE).encode(KEY_SERVER_IP, server);
        } catch (Exception e) {
            // MMKV not initialised yet: the line holds for this run only
        }
    }

    /**
     * 应用版本信息，type 0 普通版本，3 Google Play 激活版本
     */
    public static String getAppInfo(int type) {
        return server + "api/app/info?type=" + type;
    }

    /**
     * 厂商信息（工厂面板），按项目名查询
     */
    public static String getConteneUrl(String projectName) {
        return server + "api/factory/content?project=" + encode(projectName);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
