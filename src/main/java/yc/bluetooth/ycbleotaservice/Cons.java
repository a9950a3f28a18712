/*
 * Shared constants for the OTA service and its client: timeouts, message codes exchanged over
 * Messengers, internal handler codes, flash checksum modes, SharedPreferences keys, and chip and
 * OTA type ids. It also holds two lookups keyed by OTA type. getUUIDArray returns three UUID
 * strings per type, and getMemoryAddressArray picks one entry from each offset table using the
 * type as the index. The process-wide bleOtaServiceMessenger is the only mutable state.
 */
package yc.bluetooth.ycbleotaservice;

import android.os.Messenger;

/**
 * 常量
 *
 */
public class Cons {
    public static final boolean BLE = true;
    /**
     * Derived from BLE, so the two flags are always opposite; with BLE true, BT3 is false.
     */
    public static final boolean BT3 = !BLE;

    /**
     * Each timeout is a count times 1000: 15000, 20000 and 10000.
     */
    public static final long SCAN_OUT_TIME = 15 * 1000;
    public static final long CONNECT_OUT_TIME = 20 * 1000;
    public static final long REPO_OUT_TIME = 10 * 1000;

    /**
     * Message codes are built from MSG_SCAN (1) by sums or products: for example MSG_STOP_SCAN = 1
     * + 16 = 17 and MSG_STOP_UPGRADE = 1 * 50 = 50. All resulting codes differ from each other and
     * stay below 256, so changing MSG_SCAN shifts every code and can make them collide.
     */
    public static final int MSG_SCAN = 1;//开始搜索或停止搜索
    public static final int MSG_REPO_SCAN_DEVICE = MSG_SCAN + 1;//搜索到的设备列表回调
    public static final int MSG_REPO_SCAN_FINISHED = MSG_SCAN + 2;//搜索结束回调
    public static final int MSG_REPO_SCAN_OUT_TIME = MSG_SCAN + 3;//搜索超时回调
    public static final int MSG_STOP_SCAN = MSG_SCAN + 16;//停止搜索,刷新重搜

    public static final int MSG_START_UPGRADE = MSG_SCAN + 48;//开始升级
    public static final int MSG_STOP_UPGRADE = MSG_SCAN * 50;//终止升级
    public static final int MSG_REPO_CONNECT_FAILURE = MSG_SCAN * 34;//ota升级过程中失败
    public static final int MSG_REPO_DIS_CONNECT_SUCCESS = MSG_SCAN * 35;//ota手动升级断开成功
    public static final int MSG_REPO_FINISH_ALL_UPGRADE = MSG_SCAN * 51;//完成ota升级
    /**
     * Codes 65 to 68 are the replies that BleOtaTool's handler turns into onUiStringNotify,
     * onSuccess, onError and onProgressChange.
     */
    public static final int MSG_REPO_UI_STRING_NOTIFY = MSG_SCAN * 65;//ui界面提示更新回调
    public static final int MSG_REPO_SUCCESS = MSG_SCAN * 66;//升级成功回调
    public static final int MSG_REPO_ERROR = MSG_SCAN * 67;//升级失败回调
    public static final int MSG_REPO_PROGRESS = MSG_SCAN * 68;//升级进度回调

    public static final int MSG_INIT_DATA_LOG_FILE = MSG_SCAN * 254;//是否记录数据日志
    /**
     * BleOtaTool sends MSG_INIT_BLUETOOTH (255) with true as soon as the service connects;
     * MSG_INIT_DATA_LOG_FILE is 254 and MSG_INIT_UPDATE_CHOICE is 251.
     */
    public static final int MSG_INIT_BLUETOOTH = MSG_SCAN * 255;//初始化蓝牙服务
    public static final int MSG_INIT_UPDATE_CHOICE = MSG_SCAN * 251;//设置升级选项


    /**
     * Public, static and not final, so any code in the process can read or replace it; it starts
     * as null.
     */
    public static Messenger bleOtaServiceMessenger;//蓝牙升级的通信


    /**
     * Handler codes run 256 to 265, 272 to 274, 513 to 521 and 528, so none overlaps a message
     * code above.
     */
    public static final int HANDLER_CONNECT_SUCCESS = 256;//连接ble成功
    public static final int HANDLER_SET_MTU_SUCCESS = 257;//设置mtu成功
    public static final int HANDLER_CHECK_IS_TO_OTA_UPGRADE = 258;//判断是否是ota升级设备
    public static final int HANDLER_CHECK_IS_TO_NORMAL_UPGRADE = 259;//判断是否有其他厂家的升级设备
    public static final int HANDLER_TO_OTA_UPGRADE_IMP = 260;//ota处理升级相关
    public static final int HANDLER_TO_NORMAL_UPGRADE = 261;//其他厂家是否有其他厂家的升级设备
    public static final int HANDLER_TO_NORMAL_UPGRADE_IMP = 262;//其他厂家处理升级相关
    public static final int HANDLER_TO_BEEP_UPGRADE_IMP = 263;//蜂鸣声升级处理升级相关
    public static final int HANDLER_DISCONNECT_SUCCESS = 264;//断开连接
    public static final int HANDLER_BACK_SCAN_DEST_DEVICE = 265;//回连搜索需要升级的设备

    /**
     * ota禁止Ancs收消息flash checksum
     */
    public static final int FLASH_CHECKSUM_OTA = 0;
    /**
     * 恢复Ancs收消息--肯定不重启flash checksum
     */
    public static final int FLASH_CHECKSUM_NORMAL = 1;
    /**
     * 恢复Ancs收消息--可能重启--flash checksum
     */
    public static final int FLASH_CHECKSUM_BEEP = 2;

    public static final int HANDLER_OTA_DATA_WRITE = 272;//OTA升级--开始写ota数据
    public static final int HANDLER_OTA_DATA_WRITE_CMD_SUCCESS = 273;//OTA升级--写ota数据成功
    public static final int HANDLER_TO_REQ_PROTOCOL_VERSION = 274;//OTA升级--写协议版本
    public static final int HANDLER_REPO_BUCK_SIZE = 514; //bass 升级写数据块大小
    public static final int HANDLER_REPO_PROTOCOL_VERSION = 513;//bass 协议版本
    public static final int HANDLER_REPO_WORK_MODE = 515;//bass 获取work mode
    public static final int HANDLER_REPO_FLASH_CHECKSUM_OTA = 516;//bass 回复消息
    public static final int HANDLER_REPO_FLASH_CHECKSUM_NORMAL = 517;//bass 回复消息
    public static final int HANDLER_REPO_FLASH_CHECKSUM_BEEP = 518;//bass 回复消息
    public static final int HANDLER_REPO_SWITCH_WORK_MODE = 519;//bass--Switch to work mode; 1:IAR mode; 2:normal mode; 3:reboot mode
    public static final int HANDLER_REPO_OTA_START = 520;//bass--开始OTA升级，OTA升级就绪通知
    public static final int HANDLER_REPO_OTA_DATA_WRITE_REQ = 521;//bass--数据写回复
    public static final int HANDLER_REPO_OTA_END = 528;//bass--设备关闭.不发送回复

    /**
     * SharedPreferences
     */
    public static final String SHP_NAME = "1121E_BLE_OTA"; //bass ota配置信息记忆数据
    /**
     * Keys inside the SHP_NAME preferences store for the type, name and address of the last
     * upgraded device.
     */
    public static final String SHP_DEVICE_TYPE = "deviceType"; //bass ota配置信息记忆数据, 上次升级的固件类型
    public static final String SHP_DEVICE_NAME = "deviceName";//bass ota配置信息记忆数据, 上次升级的固件名字
    public static final String SHP_DEVICE_ADDRESS = "deviceAddress";//bass ota配置信息记忆数据, 上次升级的固件地址


    public static final int CHIP_TYPE_1121E = 0;
    public static final int CHIP_TYPE_1121F = 1;


    /**
     * ota升级--公版升级--patch 升级
     */
    public static final int OTA_TYPE_PATCH_BLE = 0;
    /**
     * ota升级--公版升级--升级固件(含版本配置与 assp 和 pcm code)
     */
    public static final int OTA_TYPE_HEADSET_BLE = 1;


    /**
     * Each offset table has one entry per OTA type, indexed by OTA_TYPE_PATCH_BLE (0) and
     * OTA_TYPE_HEADSET_BLE (1), so those constants must stay valid indices into two-entry arrays.
     */
    private static final int XXX_START_OFFSET[] = {0x4B47, 0x4B3F};
    private static final int XIP_START_OFFSET[] = {0x487B, 0x4873};
    private static final int NAME_START_OFFSET[] = {0x4689, 0x4681};
    private static final int ADDRESS_START_OFFSET[] = {0x4140, 0x4140};
    private static final int HSP_ROLE_START_OFFSET[] = {0x488A, 0x4882};
    private static final int FIXED_HSP_ROLE_START_OFFSET[] = {0x488B, 0x4883};
    private static final int FLASH_SVN_TIME_LENGTH_OFFSET[] = {0x4360, 0x4358};
    private static final int FLASH_PCM_START_OFFSET[] = {0x4A26, 0x4A1E};
    private static final int NAME_BOX_START_OFFSET[] = {0X4E6A, 0X4E6A};

    public static String[] getUUIDArray(int md) {
        String[] uuids = null;
        // Any md other than 0 or 1 leaves uuids null, so callers get null rather than an empty
        // array.
        if (md == OTA_TYPE_PATCH_BLE) {
            uuids = new String[]{
                    "49535343-fe7d-4ae5-8fa9-9fafd205e455",
                    "49535343-1e4d-4bd9-ba61-23c647249616",
                    "49535343-8841-43f4-a8d4-ecbe34729bb3"
            };
        } else if (md == OTA_TYPE_HEADSET_BLE) {
            uuids = new String[]{
                    "0000ffff-0000-1000-8000-00805f9b34fb",
                    "0000ff11-0000-1000-8000-00805f9b34fb",
                    "0000ff22-0000-1000-8000-00805f9b34fb"
            };
        }
        return uuids;
    }

    public static int[] getMemoryAddressArray(int md) {
        // Starts filled with the index-0 entries, so an md that is neither type still gets the
        // patch offsets instead of failing; positions 0 to 8 follow the order of the tables above.
        int[] arr = {
                XXX_START_OFFSET[OTA_TYPE_PATCH_BLE],//0
                XIP_START_OFFSET[OTA_TYPE_PATCH_BLE],//1
                NAME_START_OFFSET[OTA_TYPE_PATCH_BLE],//2
                ADDRESS_START_OFFSET[OTA_TYPE_PATCH_BLE],//3
                HSP_ROLE_START_OFFSET[OTA_TYPE_PATCH_BLE],//4
                FIXED_HSP_ROLE_START_OFFSET[OTA_TYPE_PATCH_BLE],//5
                FLASH_SVN_TIME_LENGTH_OFFSET[OTA_TYPE_PATCH_BLE],//6
                FLASH_PCM_START_OFFSET[OTA_TYPE_PATCH_BLE],//7
                NAME_BOX_START_OFFSET[OTA_TYPE_PATCH_BLE]//8
        };
        if (md == OTA_TYPE_PATCH_BLE) {
            arr[0] = XXX_START_OFFSET[OTA_TYPE_PATCH_BLE];
            arr[1] = XIP_START_OFFSET[OTA_TYPE_PATCH_BLE];
            arr[2] = NAME_START_OFFSET[OTA_TYPE_PATCH_BLE];
            arr[3] = ADDRESS_START_OFFSET[OTA_TYPE_PATCH_BLE];
            arr[4] = HSP_ROLE_START_OFFSET[OTA_TYPE_PATCH_BLE];
            arr[5] = FIXED_HSP_ROLE_START_OFFSET[OTA_TYPE_PATCH_BLE];
            arr[6] = FLASH_SVN_TIME_LENGTH_OFFSET[OTA_TYPE_PATCH_BLE];
            arr[7] = FLASH_PCM_START_OFFSET[OTA_TYPE_PATCH_BLE];
            arr[8] = NAME_BOX_START_OFFSET[OTA_TYPE_PATCH_BLE];
        } else if (md == OTA_TYPE_HEADSET_BLE) {
            // For OTA_TYPE_HEADSET_BLE every position is replaced with its table's index-1 entry;
            // for example, position 0 becomes the second value of XXX_START_OFFSET.
            arr[0] = XXX_START_OFFSET[OTA_TYPE_HEADSET_BLE];
            arr[1] = XIP_START_OFFSET[OTA_TYPE_HEADSET_BLE];
            arr[2] = NAME_START_OFFSET[OTA_TYPE_HEADSET_BLE];
            arr[3] = ADDRESS_START_OFFSET[OTA_TYPE_HEADSET_BLE];
            arr[4] = HSP_ROLE_START_OFFSET[OTA_TYPE_HEADSET_BLE];
            arr[5] = FIXED_HSP_ROLE_START_OFFSET[OTA_TYPE_HEADSET_BLE];
            arr[6] = FLASH_SVN_TIME_LENGTH_OFFSET[OTA_TYPE_HEADSET_BLE];
            arr[7] = FLASH_PCM_START_OFFSET[OTA_TYPE_HEADSET_BLE];
            arr[8] = NAME_BOX_START_OFFSET[OTA_TYPE_HEADSET_BLE];
        }
        return arr;
    }
}
