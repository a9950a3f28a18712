/*
 * Holds the shared string and int constants that other classes of the app compare against or pass
 * along by value. The nested RouterPath classes group screen route paths by area. Four small
 * classes give each set of state and mode codes its own marker annotation. The top-level fields
 * hold web addresses, preference names and keys, intent extra keys, action strings for messages
 * between components, statistics type codes and folder or file names. There are no methods and no
 * instance state. Nearly every field is a literal constant, but two paths are built from the
 * external storage directory when the class is first initialized, and four upload settings are
 * plain mutable statics.
 */
package com.qx.qgbox.utils;

import android.os.Environment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * No constructor is declared, so Java adds a public no-argument one, but an instance holds
 * nothing; every member is static and is reached through the class name.
 */
public class DataConstant {
    /**
     * The value ends in "id=", so the caller appends the article id directly. Appending "123"
     * gives an address whose last query parameter is id=123.
     */
    public static final String COMMUNITY_RECOMMEND_DETAIL = "http://next.vendor.example/read.php?hideTop=1&id=";
    /**
     * Holds the same text as KEY_BLUETOOTH_DEVICE, so either name reads and writes the same entry.
     */
    public static final String BLUETOOTH_DEVICE = "bluetooth_device";
    public static final String KEY_BLUETOOTH_DEVICE = "bluetooth_device";
    /**
     * Ends in an "id=" parameter, so the item id is appended as the last query value.
     */
    public static final String MAIN_RECOMMEND_GAME_GOOD_DETAIL_URL = "https://detail.tmall.com/item.htm?id=";
    /**
     * This field and the next share host and path and differ only in scheme (https versus an app
     * scheme). Both end in "shop_id=", so appending the same id to either names the same shop
     * page.
     */
    public static final String MAIN_RECOMMEND_TAOBAO_SHOP_WEB = "https://shop.m.taobao.com/shop/shop_index.htm?shop_id=";
    public static final String MAIN_RECOMMEND_TAOBAO_SHOP_URL = "taobao://shop.m.taobao.com/shop/shop_index.htm?shop_id=";
    /**
     * The five banner type codes are the strings "1" to "5". Compare them with equals, not ==. For
     * example, a banner whose type field is "3" matches MAIN_RECOMMEND_GAME_BANNER_URL.
     */
    public static final String MAIN_RECOMMEND_GAME_BANNER_MESSAGE = "1";
    public static final String MAIN_RECOMMEND_GAME_BANNER_GAME = "2";
    public static final String MAIN_RECOMMEND_GAME_BANNER_URL = "3";
    public static final String MAIN_RECOMMEND_GAME_GOOD_DETAIL = "4";
    public static final String MAIN_RECOMMEND_GAME_GOOD_SHOP = "5";
    /* 服务器域名 */
    public static final class ApiHost {
        /**
         * Each host ends in "/", so a relative path without a leading slash is joined directly.
         * HOST_MAIN + "a/b" yields the host followed by a/b with a single slash. The four hosts
         * are distinct strings.
         */
        public static final String HOST_MAIN = "https://api.vendor.example/";
        public static final String HOST_PASSPORT = "https://passport.vendor.example/";
        public static final String HOST_COMMUNITY = "https://bbsnew.vendor.example/";
        public static final String HOST_DATA = "https://data.vendor.example/";
    }

    /* Activity间路由 */
    public static final class RouterPath {
        /**
         * Routes take the form "/group/name". Every route string in this class, whether inside
         * RouterPath or among the top-level ROUTER_ fields, differs from every other, so each
         * string identifies one screen.
         */
        public static final String PATH_PREVIEW = "/base/preview";

        /* 账号相关 */
        public static final class Account {
            /* 登录 */
            public static final String PATH_LOGIN = "/account/login";
            /* 注册 */
            public static final String PATH_REGISTER = "/account/register";
            /* 重置密码 */
            public static final String PATH_RESET_PASSWORD = "/account/reset_password";
        }

        /* 社区相关 */
        public static final class Community {
            /* 社区中搜索页面 */
            public static final String PATH_SEARCH = "/community/search";
            /* 我的分享页面 */
            public static final String PATH_MY_SHARED_CONFIG = "/community/my_shared_config";
            /* 文章详情 */
            public static final String PATH_ARTICLE = "/community/article";
            /* 文章配置 */
            public static final String PATH_ARTICLE_CONFIG = "/community/article_config";
            /* 回复评论详情 */
            public static final String PATH_COMMENT = "/community/comment";
            /* 类型选择页面 */
            public static final String PATH_CATEGORY = "/community/category";
            /* 文章分享配置 */
            public static final String PATH_SHARE_CONFIG = "/community/share_config";
            /* 社区数据提供 */
            public static final String PATH_PROVIDER = "/community/provider";
        }

        /* 耳机相关 */
        public static final class Cyberfox {
            /**
             * These three headset routes share the "/cyberfox" first segment and carry no
             * per-field notes. Their names and the path suffix (connect, upgrade, detail) are all
             * that tells them apart.
             */
            public static final String PATH_HEADSET_CONNECT = "/cyberfox/connect";
            public static final String PATH_HEADSET_UPGRADE = "/cyberfox/upgrade";
            public static final String PATH_HEADSET_DETAIL = "/cyberfox/detail";
        }

        /* 设备管理页面 */
        public static final class DeviceManager {
            /* 设备连接 */
            public static final String PATH_CONNECTION = "/device/connection";
            /* 设备设置 */
            public static final String PATH_SETTING = "/device/setting";
            /* 设备详细资料 */
            public static final String PATH_DETIAL = "/device/detail";
            /* 设备激活 */
            public static final String PATH_ACTIVATION = "/device/activation";
            /* 设备激活打开悬浮窗 */
            public static final String PATH_OPEN_FLOAT_WINDOW_PERMISSION = "/device/open_float_window_permission";
            /* DFU扫描 */
            public static final String PATH_DFU_SCAN = "/device/dfu_scan";
            /* 固件升级 */
            public static final String PATH_FIRMWARE_UPGRADE = "/device/firmware_upgrade";
            /* 键鼠连接 */
            public static final String PATH_KEYBOARD_CONNECTION = "/device/keyboard_connection";
            /* mapping测试 */
            public static final String PATH_MAPPING_TEST = "/device/mapping_test";
            /* 去除绑定 */
            public static final String PATH_REMOVE_BOND = "/device/remove_bond";
            /* 同步设备配置 */
            public static final String PATH_SYNC_CONFIG = "/device/sync_config";
            /* 模式切换 */
            public static final String PATH_SWITCH_MODE = "/device/switch_mode";
            /* 遥控界面测试 */
            public static final String PATH_STINGER_TEST = "/device/stinger_test";
            /* 平台页面 */
            public static final String PATH_APEX_SPACE = "/device/apex_home";
            /* 数据提供 */
            public static final String PATH_PROVIDER = "/device/provider";
            /* 小悠助手 */
            public static final String PATH_XIAOYOU_HELP = "/device/xiaoyou_help";
            /* 吃鸡 */
            public static final String PATH_PUBG = "/device/pubg";

        }
        /* 游戏相关 */
        public static final class Game {
            /* 首页 */
            public static final String PATH_HOME = "/game/home";
            /* 详情页面 */
            public static final String PATH_DETAIL = "/game/detail";
            /* 分类页面 */
            public static final String PATH_CATEGORY = "/game/category";
            /* 搜索界面 */
            public static final String PATH_SEARCH = "/game/search";
            /* 下载页面 */
            public static final String PATH_DOWNLOAD = "/game/download";
            /* 数据提供 */
            public static final String PATH_PROVIDER = "/game/provider";
        }

        /* 主页 */
        public static final class Main {
            /**
             * PATH_HOME is declared in Main, Game and UserCenter with three different values
             * ("/main/home", "/game/home", "/user/home"). A reference must name the nested class
             * to pick the right one.
             */
            public static final String PATH_HOME = "/main/home";
        }

        /* 悬浮球单独组件相关 */
        public static final class Remote {
            /**
             * The first path segment is "/float", not the nested class name. PATH_PROVIDER exists
             * in Community, DeviceManager, Game, Remote and Statistics, each with its own group
             * segment.
             */
            public static final String PATH_PROVIDER = "/float/provider";
        }

        /* 统计相关 */
        public static final class Statistics {
            /**
             * This is the Statistics group's provider route, kept distinct from the other
             * PATH_PROVIDER values only by its "/statistics" segment.
             */
            public static final String PATH_PROVIDER = "/statistics/provider";
        }
        /* 用户中心相关 */
        public static final class UserCenter {
            /* 个人信息页面 */
            public static final String PATH_INFO = "/user/info";
            /* 首页 */
            public static final String PATH_HOME = "/user/home";
            /* 关于我们 */
            public static final String PATH_ABOUT_US = "/user/aboutUS";
            /* 修改昵称 */
            public static final String PATH_CHANGE_NICKNAME = "/user/change_nickname";
            /* 收藏 */
            public static final String PATH_FAVORITE = "/user/favorite";
            /* 消息 */
            public static final String PATH_MESSAGE = "/user/message";
            /**
             * Although these two sit in UserCenter, their first segment is "/account", the same
             * group as the Account routes, not "/user".
             */
            public static final String PATH_ABOUT_PHONE = "/account/about_phone";
            public static final String PATH_CONTACT_US = "/account/contact_us";
        }
    }

    /* 连接状态 */
    public static final class ConnectStatus {
        /* 断开连接 */
        public static final int STATE_DISCONNECTED = 0;
        /* 正在连接 */
        public static final int STATE_CONNECTING = 1;
        /* 已连接 */
        public static final int STATE_CONNECTED = 2;
        /**
         * Marks ints meant to hold the STATE_ codes above (0, 1, 2). RetentionPolicy.SOURCE keeps
         * it only in source, so reflection at runtime never sees it. It declares no members, so it
         * only tags a declaration.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface State {
        }
    }


    /* 按键映射模式 */
    public static final class MappingMode {
        /* 未知 */
        public static final int MODE_UNKNOWN = -1;
        /* 驱动层 */
        public static final int MODE_DRIVER = 0;
        /* 安卓T */
        public static final int MODE_ANDROID_T = 1;
        /* 安卓Q及T */
        public static final int MODE_ANDROID_Q_T = 3;
        /* ios */
        public static final int MODE_IOS = 4;
        /**
         * The mapping mode codes are -1, 0, 1, 3 and 4, and no name here uses 2. They cannot serve
         * as dense indices, for example into an array of length 5 read from 0 upward.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface Mode {
        }

    }


    /* 设备模式 */
    public static final class DeviceMode {
        /**
         * MODE_UNKNOWN is -1 here and in MappingMode. An int with value -1 does not say by itself
         * which of the two sets it came from.
         */
        public static final int MODE_UNKNOWN = -1;
        /* 全键盘模式 */
        public static final int MODE_WHOLE = 0;
        /* 小键盘模式 */
        public static final int MODE_KEYBOARD = 1;
        /* 半键盘模式 */
        public static final int MODE_HALF = 2;
        /**
         * Same source-only marker pattern as ConnectStatus.State. The name Mode is reused in three
         * nested classes, so a use has to qualify it, for example DeviceMode.Mode.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface Mode {
        }
    }


    /* 设备连接模式 */
    public static final class ConnectionMode {
        /* app */
        public static final int MODE_APP = 0;
        /* 系统 */
        public static final int MODE_SYSTEM = 1;
        /* DFU */
        public static final int MODE_DFU = 2;
        /**
         * ConnectionMode uses 0 to 2, the same numbers as ConnectStatus and the first three of
         * DeviceMode. Only the annotation or the field name at the use site shows which meaning an
         * int carries.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface Mode {
        }
    }

    /* 存储key相关 */
    public static final String SHOW_GAME_STRATEGY = "show_game_strategy";

    /**
     * Most web addresses below are complete literals. Those ending in "?" or "=" expect the caller
     * to append a query value.
     */
    public static final String URL_FLYDIGI_INTERNATIONAL_WEB = "http://www.vendor.example/en";
    /**
     * Ends with "?", so the caller appends query parameters directly, starting with a name=value
     * pair and no extra "?".
     */
    public static final String URL_YUNXI_CUSTOMER_SERVICE = "http://bbs.vendor.example/index/Online/index?";
    public static final String URL_WEIBO = "https://weibo.com/u/1000000000?hideTop=1";
    public static final String URL_DISCLAIMER = "http://next.vendor.example/read.php?id=478&hideTop=1";
    public static final String URL_USER_AGREEMENT = "http://next.vendor.example/read.php?id=818&hideTop=1";
    public static final String URL_HELP_INTERNATIONAL_FAQ = "http://next.vendor.example/read.php?id=972&hideTop=1";
    public static final String URL_OTHER_DEVELOPMENT = "http://home.vendor.example/read.php?id=724&hideTop=1";
    public static final String URL_GAME_STRATEGY = "http://www.vendor.example/a/u.php?u=1509524343&hideTop=1";
    public static final String URL_QUESTION_FIRMWARE_UPGRADE_ERROR = "http://data.vendor.example/api/web/link?u=1538030811";
    public static final String URL_QUESTION_SWITCH_MAPPING_MODE = "http://data.vendor.example/api/web/link?u=1536831576&hideTop=1";
    public static final String URL_COMPUTER_ACTIVE_HELP = "http://next.vendor.example/read.php?id=902&hideTop=1";
    /**
     * Ends with "peripheralMode=", so the mode value is appended last. Appending "1" makes the
     * last parameter peripheralMode=1.
     */
    public static final String URL_WEB_HERO_CFG_SMOBA = "http://next.vendor.example/static/wzry/?hideTop=1&peripheralMode=";
    public static final String URL_ACTIVATE_FAIL_XIAOYOU = "http://helper.vendor.example/read/134?hideTop=1";
    public static final String URL_FLOAT_WINDOW_OPEN_FAILED = "http://next.vendor.example/read.php?id=722&hideTop=1";
    public static final String URL_WEB_HELP_SHARE_CONFIG = "http://bbs.vendor.example/detail/4533?hideTop=1";
    public static final String URL_SPACE_SETTING_KEY_HELP = "http://next.vendor.example/read.php?id=684&hideTop=1";
    /**
     * English counterpart of URL_SPACE_SETTING_KEY_HELP. Unlike that field it uses https and
     * carries no hideTop parameter.
     */
    public static final String URL_SPACE_SETTING_KEY_HELP_EN = "https://bbs.vendor.example/en/detail/41";
    public static final String URL_SPACE_SETTING_LED_HELP = "http://next.vendor.example/read.php?id=686&hideTop=1";
    public static final String URL_SPACE_MACRO_KEY_HELP = "http://next.vendor.example/read.php?id=685&hideTop=1";
    public static final String URL_OFFICIAL_CCONFIG_QUESTION = "http://data.vendor.example/api/web/link?u=1530673921";
    public static final String URL_USER_PRIVACY = "http://next.vendor.example/read.php?id=1008&hideTop=1";
    public static final String URL_FEEDBACK = "http://data.vendor.example/api/web/link?u=1582696736";
    public static final String URL_WEB_HELP_H1 = "https://www.vendor.example/down/online/h1";
    public static final String URL_WEB_HELP_FC = "http://bbs.vendor.example/detail/3929";

    // 官网
    public static final String OFFICIAL_SITE = "https://www.vendor.example/";

    /* 固件版本检测 */
    public static final int FIRMWARE_VERSION_NEW = 5700;

    /**
     * Firmware versions are plain ints named after their value, so they compare numerically. For
     * example, 5812 > 5800 and 5812 < 5820. FIRMWARE_VERSION_NEW (5700) is below every named
     * version here.
     */
    public static final int FIRMWARE_VERSION_5771 = 5771;
    public static final int FIRMWARE_VERSION_5790 = 5790;
    public static final int FIRMWARE_VERSION_5800 = 5800;
    public static final int FIRMWARE_VERSION_5812 = 5812;
    public static final int FIRMWARE_VERSION_5820 = 5820;
    public static final int FIRMWARE_VERSION_5831 = 5831;
    public static final int FIRMWARE_VERSION_5860 = 5860;

    /* 设备常量 */
    public static final String DEVICE_NAME = "device_name";
    /**
     * These device fields are keys for extras or stored values, not the device data itself. The
     * data travels under these names.
     */
    public static final String DEVICE_ADDRESS = "device_address";
    public static final String VALUE_FLAG = "value_flag";
    /**
     * Statistics type codes are mixed hex and decimal but never repeat across the class: 0x02,
     * 0x03, 0x08, 0x09, 0x0A, 0x10, 0x11, 0x13 to 0x19, 26 (0x1A), 27 (0x1B), 0x1C. A new code has
     * to avoid all of these.
     */
    public static final int STATISTICS_TYPE_SWITCH_MAPPING_MODE = 0x02;
    public static final int STATISTICS_TYPE_MAPPING_TEST = 0x0A;
    public static final int STATISTICS_TYPE_ACTIVATION = 0x11;
    public static final int STATISTICS_TYPE_FIRMWARE_UPGRADE = 0x09;
    public static final int STATISTICS_TYPE_DEVICE_CONNECT = 0x03;
    public static final int STATISTICS_TYPE_ARTICLE_READ = 0x08;
    public static final int STATISTICS_TYPE_ADVERTISEMENT = 0x19;
    public static final int STATISTICS_TYPE_KEY_FUNC_USAGE = 0x1C;
    public static final int STATISTICS_TYPE_BLUETOOTH = 0x10;
    public static final String DEVICE_STATE = "device_state";
    public static final String DEVICE_MODE = "device_mode";
    public static final String DEVICE_KILL_SERVICE = "device_kill_service";
    public static final String DEVICE_QUIT_UART = "device_quit_uart";
    public static final String DEVICE_UART_GAME = "device_uart_game";
    public static final String DEVICE_UART_TEST = "device_uart_test";

    /**
     * The key is the bare word "type". A different extra stored under "type" in the same bundle
     * would replace it, because a bundle keeps one value per key.
     */
    public static final String KEYBOARD_MOUSE_CONNECT_TYPE = "type";
    public static final String CONNECTION_TYPE = "connection_type";
    public static final String KEYBOARD_MOUSE_USB_STATE = "keyboard_mouse_usb_state";

    public static final String DEVICE_CONNECT_BY_APP = "device_connect_by_app";

    /**
     * Each NAME/KEY pair below holds two different strings. Both strings of a pair must be used
     * together whenever the flag is read or written.
     */
    public static final String SP_CHECK_ALREADY_MAKE_KEY_NAME = "sp_make_key_name";
    public static final String SP_CHECK_ALREADY_MAKE_KEY_KEY = "sp_make_key_key";
    /**
     * These strings are upper case, while the make-key pair above is lower case. Keys match
     * case-sensitively, so "SP_MAKE_MACRO_NAME" and "sp_make_macro_name" would be different
     * entries.
     */
    public static final String SP_CHECK_ALREADY_MAKE_MACRO_NAME = "SP_MAKE_MACRO_NAME";
    public static final String SP_CHECK_ALREADY_MAKE_MACRO_KEY = "SP_MAKE_MACRO_KEY";
    public static final String SP_CHECK_ALREADY_CREATE_MACRO_NAME = "sp_create_macro_name";
    public static final String SP_CHECK_ALREADY_CREATE_MACRO_KEY = "sp_create_macro_key";
    public static final String SP_CHECK_CONNECTED_SUCCEED_NOTICED_NAME = "CHECK_CONNECTED_SUCCEED_NOTICED_NAME";
    public static final String SP_CHECK_CONNECTED_SUCCEED_NOTICED_KEY = "CHECK_CONNECTED_SUCCEED_NOTICED_KEY";
    public static final String SP_CHECK_LED_NAME = "sp_check_led_name";
    public static final String SP_CHECK_LED_KEY = "sp_check_led_key";

    /**
     * Two macro count limits, 40 and 60, are kept side by side. Which one applies is decided by
     * the code that reads them, not here.
     */
    public static final int MAX_MARCO_NUM_40 = 40;
    public static final int MAX_MARCO_NUM = 60;
    // 表示设备支持T模式
    public static final String DEVICE_KEY_SUPPORT_T = "key_support_t";
    public static final int DEFAULT_FOR_GAME_MODE_SWITCH = 1;

    /**
     * The three T-mode action strings are distinct and none is a prefix of another, so matching
     * with equals or startsWith gives the same result.
     */
    public static final String REMOTE_ACTION_TMODE_ONLY_TOUCH_MODE = "remote_action_t_mode_only_touch_mode";
    public static final String REMOTE_ACTION_TMODE_ONLY_GATT_MODE = "remote_action_t_mode_only_gatt_mode";
    public static final String REMOTE_ACTION_TMODE_TOUCH_AND_GATT_MODE = "remote_action_t_mode_touch_and_gatt_mode";

    // 设备连接的阶段：连接设备、切换映射模式、升级固件
    public static final int DEVICE_CONNECTION_ACTION_CONNECT = 0;
    /**
     * Stage codes 0, 1 and 2 correspond to connect, switch mapping mode and firmware upgrade.
     * DEVICE_KEY_CONNECTION_ACTION_MODE is the string key, a separate thing from these int values.
     */
    public static final int DEVICE_CONNECTION_ACTION_SWITCH_MAPPING_MODE = 1;
    public static final int DEVICE_CONNECTION_ACTION_FIRMWARE_UPGRADE = 2;
    public static final String DEVICE_KEY_CONNECTION_ACTION_MODE = "key_connection_action_mode";

    public static final String DEVICE_KEY_AUTO_CONNECT = "key_auto_connect";
    public static final String DEVICE_KEY_ACTIVATION_SHOW_DEV = "show_open_dev";

    public static final String DRIVER_INSERT_ROTATION = "driver_insert_rotation";
    public static final String REMOTE_ACTION_READ_DEVICE_CONFIG = "remote_action_read_device_config";
    public static final String REMOTE_ACTION_SET_DRIVER_ROTATION = "remote_action_set_driver_rotation";
    public static final String REMOTE_ACTION_CONFIG_CONTAINS_F1 = "remote_action_config_contains_f1";
    public static final String REMOTE_ACTION_CONFIG_CONTAINS_F2 = "remote_action_config_contains_f2";
    public static final String REMOTE_ACTION_CONFIG_CONTAINS_SELECT = "remote_action_config_contains_select";
    public static final String REMOTE_ACTION_CONFIG_CONTAINS_THUMBL= "remote_action_config_contains_thumb_l";
    public static final String REMOTE_ACTION_CONFIG_CURRENT_USE = "remote_action_config_current_use";
    /* 数据库和缓存 */
    public static final String CACHE_KEY_DEVICE_LIST = "devices.json";
    public static final String CACHE_KEY_DEVICE_DETAIL = "device_detail.json";

    /* 相关参数相关key */
    public static final String DEVICE_KEY_DEVICE_TYPE = "key_device_type";
    public static final String DEVICE_KEY_DEVICE_ID = "key_device_id";
    public static final String DEVICE_KEY_DEVICE_NAME = "key_device_name";
    public static final String DEVICE_KEY_DEVICE_CODE = "key_device_code";
    public static final String DEVICE_KEY_DEVICE_INFO = "key_device_info";
    public static final String DEVICE_KEY_DEVICE = "key_device";
    /**
     * Unlike most neighbours, its text has no "key_" prefix ("firmware_version"). Readers and
     * writers must use this exact text.
     */
    public static final String DEVICE_KEY_FIRMWARE_VERSION = "firmware_version";
    public static final String DEVICE_KEY_FIRMWARE_FORCE_LATEST = "firmware_force_newest";
    public static final String DEVICE_KEY_REMOVE_BOND_WHEN_UPGRADE_FIRMWARE = "key_remove_bond_when_upgrade_firmware";
    public static final String DEVICE_WHITE_LIST_VERSION = "white_list_version";
    public static final String MAIN_IMAGE_IS_FROM_GAME = "main_image_is_from_game";
    /**
     * The "false" value is the string "0", not a boolean, so it is compared as text against the
     * value stored under MAIN_IMAGE_IS_FROM_GAME.
     */
    public static final String MAIN_IMAGE_FROM_TYPE_FALSE = "0";
    public static final String MAIN_IMAGE_URLS = "main_image_urls";
    public static final String MAIN_IMAGE_CURRENT_POSITION = "main_image_current_position";
    /**
     * Folder name given without slashes, so it is joined to a parent path with a separator added
     * by the caller.
     */
    public static final String FOLDER_FILE = "files";
    public static final String PACKAGE_NAME = "package_name";
    public static final String DEVICE_SWITCH_MODE = "device_switch_mode";
    /**
     * Spelled as the platform's USB state broadcast action. It names a system broadcast, unlike
     * the app-defined action strings around it.
     */
    public static final String ACTION_USB_STATE = "android.hardware.usb.action.USB_STATE";
    public static final String REMOTE_ACTION_SWITCH_MODE_DRIVER = "remote_action_switch_mode";
    /* T 模式切换指令 */
    public static final String REMOTE_ACTION_SWITCH_MODE_T = "remote_action_switch_mode_t";
    public static final String REMOTE_ACTION_ENABLE_SHOW_MAPPING_ICON = "remote_action_enable_show_mapping_icon";
    public static final String REMOTE_ACTION_PAUSE_MAPPING = "remote_action_pause_mapping";
    public static final String REMOTE_ACTION_START_GAME = "remote_action_start_game";
    public static final String REMOTE_ACTION_END_GAME = "remote_action_end_game";
    public static final String REMOTE_ACTION_CHANGE_DEVICE_MODE = "remote_action_change_device_mode";
    public static final String REMOTE_ACTION_CHANGE_KEYBOARD_MOUSE_USB_STATE = "remote_action_change_keyboard_mouse_usb_state";
    public static final String REMOTE_ACTION_FLOAT_WINDOW = "remote_action_float_window";
    public static final String REMOTE_ACTION_HIDE_FLOAT_WINDOW = "remote_action_hide_float_window";
    public static final String REMOTE_ACTION_INSERT_THREE_KEY_DOWN = "remote_action_insert_three_key_down";
    public static final String REMOTE_ACTION_INSERT_THREE_KEY_UP = "remote_action_insert_three_key_up";
    public static final String REMOTE_ACTION_MAPPINGICON_SIZE = "remote_action_mappingicon_size";
    public static final String REMOTE_ACTION_START_TEST_KEYMAPPING = "remote_action_start_test_keymapping";
    public static final String REMOTE_ACTION_END_TEST_KEYMAPPING = "remote_action_end_test_keymapping";
    public static final String REMOTE_ACTION_KILL_DRIVER = "remote_action_kill_driver";
    public static final String REMOTE_ACTION_FLY_MOUSE_DATA = "remote_action_fly_mouse_data";
    public static final String REMOTE_ACTION_T_MODE_FLY_MOUSE = "remote_action_t_mode_fly_mouse";
    public static final String REMOTE_ACTION_T_MODE_RESET_JOYSTICK = "remote_action_t_mode_reset_joystick";
    public static final String REMOTE_ACTION_UART_MODE_START = "remote_action_uart_mode_start";
    public static final String REMOTE_ACTION_UART_MODE_END = "remote_action_uart_mode_end";
    public static final String REMOTE_ACTION_SWITCH_MODE_MI_8_DEVELOPER = "remote_action_switch_mode_mi_8_developer";
    public static final String REMOTE_ACTION_RUNNING_PKGNAME_BY_DRIVER = "remote_action_running_pkgname_by_driver";
    public static final String REMOTE_ACTION_WRITE_CONFIG_TO_FLASH = "remote_action_write_config_to_flash";
    public static final String REMOTE_ACTION_SWITCH_MODE_DFU = "remote_action_switch_dfu";
    /**
     * "remote_action_config" is a prefix of several other actions here, such as the contains_f1,
     * current_use and config_test ones. Only an exact comparison separates them.
     */
    public static final String REMOTE_ACTION_CONFIG = "remote_action_config";
    public static final String REMOTE_ACTION_CHECK_FIRMWARE_UPDATE = "remote_action_check_firmware_update";
    public static final String REMOTE_ACTION_CLEAR_GAME_SETTING = "remote_action_clear_game_setting";
    public static final String REMOTE_ACTION_REFRESH_GAME_CONFIG = "remote_action_refresh_game_config";
    public static final String REMOTE_ACTION_CHECK_APP_USAGE = "remote_action_check_app_usage";
    /**
     * Action strings are matched by their exact text on the sending and receiving side. The
     * callback variant further down is a different string and is not interchangeable with this
     * one.
     */
    public static final String REMOTE_ACTION_BY_BLUEBOOTH_SEND_BYTE_ARRAY = "remote_action_by_bluetooch_send_byte_array";
    public static final String REMOTE_ACTION_BY_SOCKET_SEND_BYTE_ARRAY = "remote_action_by_socket_send_byte_array";
    public static final String REMOTE_ACTION_USER_BEHAVIOR_EVENT = "remote_action_user_behavior_event";
    /**
     * Extra key that goes with REMOTE_ACTION_USER_BEHAVIOR_EVENT and carries the event's name.
     */
    public static final String EVENT_NAME = "event_name";
    public static final String REMOTE_ACTION_GET_ABS_DEVICE_TYPE_FROM_BYTEARRAY = "remote_action_get_abs_device_tpye_from_bytearray";
    public static final String REMOTE_ACTION_CONFIG_TEST = "remote_action_config_test";

    /* 启动相关 */
    public static final String PACKAGE_NAME_CIJIZHANCHNAG = "com.tencent.tmgp.pubgmhd";
    public static final String PACKAGE_NAME_QUAN_JUN_CHU_JI = "com.tencent.tmgp.pubgmhd";
    public static final String PACKAGE_NAME_COMMON_CJZC = "com.tencent.tmgp.pubgm";
    public static final String PACKAGE_NAME_COM_GAME_MOTIONELF = "com.game.motionelf";
    public static final String VIVO_IOTSERVER_PACKAGE_NAME = "com.vivo.iotserver";

    /* 其他key */
    public static final String CONFIG_TYPE = "config_type";
    public static final String TOAST_CONTENT = "toast_content";
    public static final String TEST_KEYMAPPING = "test_keymapping";
    public static final String BYTE_ARRAY = "byte_array";
    public static final String KILL_DRIVER_PID = "kill_driver_pid";
    /**
     * A file name with its extension. It is distinct from TEST_KEYMAPPING, which is only an extra
     * key.
     */
    public static final String NAME_TEST_KEY_MAPPING = "test_keymapping.local.fdg";

    // mainActivity启动时需要的Intent—key
    public static final String KEY_ROUTER_HOME_TAB_INDEX = "key_tab_index";

    /**
     * Login types are the strings "1" and "2". The same texts serve as codes in other sets here
     * (banner types, TYPE_INNER and TYPE_WEBVIEW), so the value alone does not say which set it
     * belongs to.
     */
    public static final String LOGIN_TYPE_QQ = "1";
    public static final String LOGIN_TYPE_WECHAT = "2";
    public static final String COMMUNITY_ARTICLE_TITLE = "community_message_title";
    public static final String COMMUNITY_ARTICLE_ID = "community_message_id";
    public static final String COMMUNITY_ARTICLE_TYPE = "community_message_type";
    public static final String COMMUNITY_ARTICLE_AUTHOR_ID = "community_message_author_id";
    public static final String COMMUNITY_ARTICLE_INFO = "article_info";
    /**
     * A generic key ("device_id"), so it must not share a bundle with another extra of the same
     * text.
     */
    public static final String COMMUNITY_ARTICLE_DETAIL_DEVICE_ID = "device_id";
    public static final String COMMUNITY_COMMENT_FROM_MESSAGE = "comment_from_message";
    public static final String COMMUNITY_COMMENT_ID = "community_message_item_id";
    public static final String COMMUNITY_COMMENT_DETAIL_FROM_MESSAGE = "community_comment_detail_from_message";
    /**
     * The key text is the generic word "title", with the same bundle collision rule as other short
     * keys.
     */
    public static final String COMMUNITY_MESSAGE_DETAIL_GAME_GUIDE_TITLE = "title";
    public static final String COMMUNITY_MESSAGE_DETAIL_STRATEGY_ID = "strategy_id";
    public static final String COMMUNITY_MESSAGE_ID = "message_id";

    /* SP名称 */
    public static final String SP_MAIN_BANNER_TOP_NEWS_NOTICE = "sp_main_banner_top_news_notice";
    public static final String SP_MAIN_AUTO_DELETE_APK = "sp_main_auto_delete_apk";
    public static final String SP_MAIN_NO_MORE_CIJI_NOTICE = "sp_no_more_ciji_notice";
    public static final String SP_GAME_KEY_PROPERTY_CONFIG_UPDATE_TIME = "sp_game_key_property_config_update_time";
    public static final String SP_LATEST_DEVICE = "latest_device";
    public static final String SP_MAIN = "sp_main";
    public static final String SP_COMMUNITY_HOME_TITLE_BANNER_LIST = "sp_community_home_title_banner_list";
    public static final String SP_COMMUNITY_HOME_TITLE_BANNER_DATA_LIST = "sp_community_home_title_banner_data_list";
    public static final String SP_COMMUNITY_HOME_MESSAGE_DATA_LIST = "sp_community_home_message_data_list";
    public static final String SP_COMMUNITY_HOME_MESSAGE_LIST = "sp_community_home_message_list";
    public static final String SP_COMMUNITY_HOME_TITLE_IMAGE_LIST = "sp_community_home_title_image_list";
    public static final String SP_COMMUNITY_HOME_TITLE_IMAGE_DATA_LIST = "sp_community_home_title_image_data_list";
    public static final String SP_MAIN_RECOMMEND_DATA_BANNER = "sp_main_recommend_data_banner";
    public static final String SP_MAIN_RECOMMEND_BANNER = "sp_main_recommend_banner";
    public static final String SP_MAIN_RECOMMEND_LIST = "sp_main_recommend_list";
    public static final String SP_MAIN_RECOMMEND_DATA_LIST = "sp_main_recommend_data_list";
    public static final String SP_MAIN_MY_ZAN_MESSAGE_LIST = "sp_main_my_zan_message_list";
    public static final String SP_MAIN_MY_ZAN_MESSAGE_DATA_LIST = "sp_main_my_zan_message_data_list";
    public static final String SP_MAIN_MY_MESSAGE_LIST = "sp_main_my_message_list";
    public static final String SP_MAIN_MY_MESSAGE_DATA_LIST = "sp_main_my_message_data_list";
    public static final String SP_ACCOUNT = "sp_account";
    public static final String SP_APP = "sp_app";
    public static final String SP_FLOAT = "sp_float";
    public static final String KEY_GAME_DO_NOT_DISTURB = "game_do_not_disturb";
    public static final String FLOAT_WINDOW_CLOSE_ALL = "float_window_close_all";
    public static final String SP_MAIN_DEVICE_GUIDE = "device_guide_start_game";
    public static final String SP_HAS_ACTIVE = "drive_has_active";
    public static final String KEY_ACTIVE_DRIVER = "active_driver";
    public static final String SP_APP_VERSION = "sp_app_version";
    public static final String SP_APP_KEY_FLASHPLAY_SUPPORT = "key_flashplay_support";
    public static final String SP_APP_GUIDE_SHOW = "guide_show";
    public static final String FLOAT_SHOW_WEB_VIEW_URL = "float_show_web_view_url";
    public static final String FLOAT_SHOW_WEB_VIEW_HALF = "float_show_web_view_half";
    public static final String DEVICE_SCAN_STOP = "device_scan_stop";
    public static final String SP_MAIN_RECO_GAME_LIST = "sp_main_reco_game_list";
    /**
     * Ends in "_", so an appended suffix stays separated. Appending "abc" gives
     * "sp_show_import_config_prefix_abc".
     */
    public static final String SP_SHOW_IMPORT_CONFIG_PREFIX = "sp_show_import_config_prefix_";
    public static final String SP_FLOAT_HIDE_GAME_STRATEGY_PREFIX = "sp_float_hide_game_strategy_prefix_";
    /**
     * Unlike the prefixes around it, the text has no trailing "_", so anything joined to it
     * follows immediately.
     */
    public static final String HIDE_CONFIG_PREFIX = "hide_config_prefix";
    /**
     * Position prefix with a trailing "_", so each suffix appended to it forms its own key.
     */
    public static final String SP_FLOAT_BALL_POSITION_PREFIX = "sp_float_ball_position_prefix_";
    public static final String SP_MAIN_FORBID_MARCO = "sp_main_forbid_marco";
    public static final String SP_MAIN_TCPIP_HAVE_ABLE_TO_ACTIVE = "sp_main_tcpip_have_able_to_active";
    public static final String SP_MAIN_GAME_VERSION = "game_version";
    /* game_key_property */
    public static final String GAME_KEY_PROPERTY_LIMIT_FOLDER = "game_key_property_limit";

    /**
     * Two more statistics codes, 0x16 and 0x15. They fit the distinct set listed above and sit
     * between 0x14 and 0x17.
     */
    public static final int STATISTICS_TYPE_GAME_STRATEGY = 0x16;
    public static final int STATISTICS_TYPE_SETTING_KEY_PROPERTY = 0x15;
    public static final String SP_CYBERFOX_LATENCY_LOW_HINT_SHOWN = "cyberfox_latency_low_hint_shown";

    /**
     * An int flag with value 1, compared against a number, unlike the string codes such as
     * LOGIN_TYPE_QQ.
     */
    public static final int COMMUNITY_IS_ALLOW_UPLOAD_MESSAGE = 1;

    /**
     * SP 文件名称
     */
    public static final String SP_NAME_APP_START_DATA_STATISTICS = "app_start_data_statistics";
    /**
     * These two name prefixes have no trailing "_", so a date or ratio suffix appended to them
     * joins directly.
     */
    public static final String SP_NAME_CONFIG_DATE_PREFIX = "sp_name_config_date_prefix";
    public static final String SP_NAME_CONFIG_RATIO_PREFIX = "sp_name_config_ratio_prefix";
    public static final String SP_NAME_IS_ALLOW_USER_INFO_ACCESS_POLICY = "is_allow_user_info_access_policy";

    /**
     * Float window actions, each distinct text. Go by the value: DEV_CHECK_PAGE_HIDE is
     * "..._dismiss", and FLOAT_GUIDE is "float_window_action_float_window".
     */
    public static final String FLOAT_WINDOW_ACTION_REFRESH_GAME_CONFIG = "float_window_action_refresh_game_config";
    public static final String FLOAT_WINDOW_ACTION_SHOW_WEB_VIEW = "float_window_action_show_web_view";
    public static final String FLOAT_WINDOW_ACTION_SHOW_GAME_STRATEGY = "float_window_action_show_game_strategy";
    public static final String FLOAT_WINDOW_ACTION_SHOW_MAIN_UI = "float_window_action_show_main_ui";
    public static final String FLOAT_WINDOW_ACTION_SHOW_ADJUST_CONFIG = "float_window_action_show_adjust_config";
    public static final String FLOAT_WINDOW_ACTION_SHOW_ADD_GAME_ADJUST_CONFIG = "float_window_action_show_add_game_adjust_config";
    public static final String FLOAT_WINDOW_ACTION_HIDE_FLOAT_MAPPING_ICON = "float_window_action_hide_float_mapping_icon";
    public static final String FLOAT_WINDOW_ACTION_DEV_CHECK_PAGE_SHOW = "float_window_action_dev_check_page_show";
    public static final String FLOAT_WINDOW_ACTION_DEV_CHECK_PAGE_HIDE = "float_window_action_dev_check_page_dismiss";
    public static final String FLOAT_WINDOW_ACTION_DRIVER_KEY_EVENT = "float_window_action_driver_key_event";
    public static final String FLOAT_WINDOW_ACTION_TOAST = "float_window_action_toast";
    public static final String FLOAT_WINDOW_ACTION_PROCESS_CHANGE = "float_window_action_process_change";
    public static final String FLOAT_WINDOW_ACTION_TASK_CHANGE = "float_window_action_task_change";
    public static final String FLOAT_WINDOW_ACTION_REMOVE_BOUNDED_FAILED = "float_window_action_remove_bounded_failed";
    public static final String FLOAT_WINDOW_ACTION_DEVICE_CONNECTED = "float_window_action_device_connected";
    public static final String FLOAT_WINDOW_ACTION_DEVICE_DISCONNECTED = "float_window_action_device_disconnected";
    public static final String FLOAT_WINDOW_ACTION_SHOW_IMPORT_CONFIG = "float_window_action_show_import_config";
    public static final String FLOAT_WINDOW_ACTION_CONFIG_IMPORT = "float_window_action_config_import";
    public static final String FLOAT_WINDOW_ACTION_FLOAT_GUIDE = "float_window_action_float_window";

    /**
     * The package-name key for shared settings is the word "common", which cannot be mistaken for
     * a real dotted package name.
     */
    public static final String KEY_COMMON_PKGNAME = "common";

    public static final String SP_NAME_SUB_IS_FINISH_SETTINGCONFIG_GUIDE = "is_finish_settingconfig_guide";
    public static final String SP_NAME_SUB_IS_FIRST_START_GAME = "first_start_game";

    public static final String SP_FLOAT_GAME_STRATEGY_PREFIX = "sp_float_game_strategy_prefix_";
    public static final String SP_FLOAT_SPECIAL_GAME_STRATEGY_PREFIX = "sp_float_special_game_strategy_prefix_";
    public static final String SP_FLOAT_VIEW_GUIDE_FLOAT_BALL = "sp_float_view_guide_float_ball";
    public static final String SP_FLOAT_VIEW_GUIDE_RECOMMEND_CONFIG = "sp_float_view_guide_recommend_config";
    public static final String SP_FLOAT_VIEW_GUIDE_SETTING_CONFIG = "sp_float_view_guide_setting_config";
    /**
     * The field name spells PERFIX, but its value ends in "prefix_" with a trailing underscore,
     * like the other float prefixes.
     */
    public static final String SP_FLOAT_VIEW_NOTICE_GAME_CONFIG_RATIO_PERFIX = "sp_float_view_notice_game_config_ratio_prefix_";
    public static final String COMMUNITY_KEY_STRATEGY_ID = "key_strategy_id";
    public static final String COMMUNITY_KEY_SEARCH_KEYWORD = "key_search_keyword";

    /**
     * A web screen route kept at top level, outside RouterPath. WEB_TITLE and WEB_URL are the
     * extra keys that go with it.
     */
    public static final String ROUTER_WEB_MAIN = "/web/main";
    public static final String WEB_TITLE = "web_title";
    /**
     * Page open types as strings. "1" is in-app and "2" is a web view, compared by equals.
     */
    public static final String TYPE_INNER = "1";
    public static final String TYPE_WEBVIEW = "2";
    public static final String WEB_URL = "web_url";
    public static final String MAIN_CUT_IMAGE_PATH = "main_cut_image_path";

    /* 社区游戏路由 */
    public static final String ROUTER_COMMUNITY_MY_ZAN_MESSAGE = "/community/zan_message";
    public static final String ROUTER_COMMUNITY_MY_MESSAGE = "/community/message";
    public static final String ROUTER_COMMUNITY_COMMENT_DETAIL = "/community/item_detail";
    public static final String ROUTER_LOGIN_REGISTER = "/login/register";
    public static final String ROUTER_LOGIN_RESET_PASSWORD = "/login/reset_password";
    public static final String ROUTER_LOGIN_LOGIN = "/login/login";
    public static final String ROUTER_COMMUNITY_ADD_MESSAGE = "/community/add_message";
    public static final String COMMUNITY_GAME_CAT = "game_cat";
    public static final String COMMUNITY_SEND_GAME_NAME = "community_send_game_name";
    public static final String COMMUNITY_SEND_GAME_PACKAGE_NAME = "community_send_game_package_name";
    public static final String COMMUNITY_SEND_GAME_PAD_TYPE = "community_send_game_pad_type";
    public static final String COMMUNITY_SEND_STRATEGY_ID = "community_send_strategy_id";
    public static final String COMMUNITY_SEND_CONFIG_ID = "community_send_config_id";
    public static final String COMMUNITY_SEND_CONFIG_NAME = "community_send_config_name";
    public static final String COMMUNITY_SEND_CONFIG_ARTICLE_BEAN = "community_send_config_article";

    /* 固件最低支持版本 */
    public static final String CONFIG_PATH_FIRMWARE_MIN_SUPPORTED = "firmware_min_supported.json";
    public static final String FIRMWARE_INFO_BEAN = "firmware_info_bean";
    public static final String KEY_AD_TYPE = "adType";
    /**
     * The key text is "data", a very generic name that shares the bundle collision rule of other
     * short keys.
     */
    public static final String KEY_AD_DATA_ID = "data";

    /**
     * These two codes are written in decimal; 26 and 27 are 0x1A and 0x1B, which fill the gap
     * between ADVERTISEMENT (0x19) and KEY_FUNC_USAGE (0x1C).
     */
    public static final int STATISTICS_TYPE_GAME_DETAIL = 26;
    public static final int STATISTICS_TYPE_GAME_DOWNLOAD = 27;
    /**
     * 配置文件导入相关
     */
    public static final int STATISTICS_TYPE_IMPORT_RECOM_CONFIG = 0x13;
    /**
     * 搜索
     */
    public static final int STATISTICS_TYPE_SEARCH = 0x14;
    /**
     * Statistics are sent under this action with the data, type and sync flag keys that follow.
     */
    public static final String ACTION_STATISTICS_SEND_DATA = "statistics_send_data";
    public static final String KEY_STATISTICS_DATA = "statistics_data";
    public static final String KEY_STATISTICS_TYPE = "statistics_type";
    /**
     * The key text is "statistics_only_save"; senders and receivers match this text, not the field
     * name.
     */
    public static final String KEY_STATISTICS_FORCE_SYNC = "statistics_only_save";

    /**
     * Relative folder names with no slashes. They are joined under a parent directory chosen by
     * the caller.
     */
    public static final String FIRMWARE_FOLDER = "firmware";
    public static final String CONFIG_FOLDER = "config";
    public static final String CONFIG_TEMP_FOLDER = "config_temp";
    public static final String GAME_FOLDER = "game";

    /* 音频相关 */
    public static final int STATISTICS_TYPE_HEADSET_CONNECT = 0x17;
    public static final int STATISTICS_TYPE_HEADSET_SETTING = 0x18;

    /**
     * More component action strings, again matched by their exact text.
     */
    public static final String REMOTE_ACTION_REQUEST_BLUETOOTH_STATE = "remote_action_request_bluetooth_state";
    public static final String REMOTE_ACTION_BY_BLUETOOTH_SEND_BYTE_ARRAY_WITH_CALLBACK = "remote_action_by_bluetooth_send_byte_array_with_callback";
    public static final String REMOTE_ACTION_DEVICE_STATE_BY_BLUETOOTH = "remote_action_device_state_by_bluetooth";
    public static final String REMOTE_ACTION_MAKE_SCREEN_ACTIVE = "remote_action_make_screen_active";
    public static final String REMOTE_ACTION_RESUME_MAPPING = "remote_action_resume_mapping";
    public static final String REMOTE_ACTION_DRIVER_ACTIVE_REQUEST = "remote_action_driver_active_request";
    public static final String REMOTE_ACTION_DRIVER_KEY_EVENT = "remote_action_driver_key_event";
    public static final String REMOTE_ACTION_DRIVER_VERSION_BY_DRIVER = "remote_action_driver_version_by_driver";
    public static final String REMOTE_ACTION_DRIVER_CONNECT_REQUEST = "remote_action_driver_connect_request";
    public static final String REMOTE_ACTION_TRY_CONNECT_THEN_KILL_DRIVER = "remote_action_try_connect_then_kill_driver";

    public static final String USE_APP_CONNECT_BY_SPEC_KERNEL = "use_app_connect_by_spec_kernel";
    public static final String DRIVER_KEY_EVENT = "driver_key_event";

    /**
     * Ends in "_", so a suffix appended directly forms a distinct name for each variant.
     */
    public static final String APP_FUNCTION_CONFIG = "function_config_";
    /**
     * These broadcast action strings are short and not dotted like the platform's USB action. They
     * match only senders that use the same exact text.
     */
    public static final String BROADCAST_ACTION_Kill_COM_GAME_MOTIONELF = "kill_com_game_motionelf";

    public static final String PKGNAME_NAME_SMOBA = "com.tencent.tmgp.sgame";

    public static final String PACKAGE_NAME_COM_FLYDIGI_QIJI = "com.flydigi.qiji";
    public static final String BROADCAST_ACTION_Kill_COM_FLYDIGI_QIJI = "kill_com_flydigi_qiji";

    /**
     * The key is camelCase ("gameId"), unlike the snake_case keys elsewhere, and is matched
     * case-sensitively.
     */
    public static final String KEY_GAME_ID = "gameId";

    public static final String MAIN_SYNC_CONFIG_GAME_NAME = "sync_config_game_name";
    public static final String MAIN_SYNC_CONFIG_SHARE = "sync_config_share";
    /**
     * Not a compile-time constant: it is computed once when DataConstant is first initialized. The
     * File from getExternalStorageDirectory() is turned into its path string and then joined. If
     * that path is /sdcard, the result is "/sdcard" followed by the literal, ending in "/".
     */
    public static final String FOLDR_SERVER = Environment.getExternalStorageDirectory() + "/Android/data/com.android.motionelf/server/";

    /**
     * 图片上传
     */
    public static String UPYUN_BUCKET = "YOUR_UPYUN_BUCKET";
    public static String UPYUN_COMMUNITY_BUCKET = "YOUR_UPYUN_COMMUNITY_BUCKET";
    /**
     * Ends in "/", so an uploaded image's relative path is joined directly to form its address.
     */
    public static String UPYUN_COMMUNITY_URI = "http://bbs.img.vendor.example/";

    /**
     * Also not final, like UPYUN_BUCKET. It is read at the moment of use, so an assignment made
     * earlier in the process is what gets used.
     */
    public static String UPYUN_OPERATER= "YOUR_UPYUN_OPERATOR";
    public static String UPYUN_PASSWORD= "YOUR_UPYUN_PASSWORD";
    /**
     * Built like FOLDR_SERVER, once, at class initialization. It ends in "/", so a file name is
     * joined directly: CONFIG_PATH + "a.cfg" gives the config folder followed by a.cfg.
     */
    public static final String CONFIG_PATH = Environment.getExternalStorageDirectory() + "/Android/data/com.android.motionelf/cfg/";
}
