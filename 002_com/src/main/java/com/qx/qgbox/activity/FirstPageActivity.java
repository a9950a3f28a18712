package com.qx.qgbox.activity;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import cn.wch.blelib.ch573.callback.ScanResult;
import com.qx.qgbox.adapters.OfficialGameItemsAdapter;
import com.qx.qgbox.adapters.SunyesMaxGameItemsAdapter;
import com.qx.qgbox.db.DBManager;
import com.qx.qgbox.entitys.ActivateModuleFirmWareInfo;
import com.qx.qgbox.entitys.DevicesChangeModeMethod;
import com.qx.qgbox.entitys.FWInfo;
import com.qx.qgbox.entitys.FactoryInfo;
import com.qx.qgbox.entitys.MTKChip;
import com.qx.qgbox.entitys.MyAppInfo;
import com.qx.qgbox.entitys.NotifyMsg;
import com.qx.qgbox.entitys.OfficialGame;
import com.qx.qgbox.entitys.OtaDevice;
import com.qx.qgbox.entitys.SunyesMaxGamePreset;
import com.qx.qgbox.entitys.SyncPresetInfo;
import com.qx.qgbox.gamemouse.GunSetupDialog1;
import com.qx.qgbox.pulltorefreshgridview.DaisyRefreshLayout;
import com.qx.qgbox.usb.USBService;
import com.qx.qgbox.utils.CommonUtils;
import com.qx.qgbox.utils.DataBackupUtil;
import com.qx.qgbox.utils.MyLog;
import com.qx.qgbox.views.ChangeDeviceModePopupWindows;
import com.qx.qgbox.views.CustomDialog;
import com.qx.qgbox.views.CustomObjDialog;
import com.qx.qgbox.views.CustomSwitchDialog;
import com.qx.qgbox.views.CustomTipDialog;
import com.qx.qgbox.views.CustomTipDialog3;
import com.qx.qgbox.views.CustomTipDialog4;
import com.qx.qgbox.views.CustomWarningDialog;
import com.qx.qgbox.views.DownLoadDialog;
import com.qx.qgbox.views.FloatPressureGunSetupPopup;
import com.qx.qgbox.views.HomeActivationWizardDialog;
import com.qx.qgbox.views.HomeActivationWizardPopup;
import com.qx.qgbox.views.InputCodeDialog;
import com.qx.qgbox.views.InputTitleDialog;
import com.qx.qgbox.views.MyCustomDialog;
import com.qx.qgbox.views.MyLoadDialog;
import com.qx.qgbox.views.NotifyMsgDialog;
import com.qx.qgbox.views.PagerDialog;
import com.qx.qgbox.views.PermissionPurposeDialog;
import com.qx.qgbox.views.PopMenuSGP;
import com.qx.qgbox.views.SettingLanguagePagePopupWindow;
import com.qx.qgbox.views.SettingNetworkPagePopupWindow;
import com.qx.qgbox.views.SettingPagePopupWindow;
import com.qx.qgbox.views.SettingReceiveConfigPagePopupWindow;
import com.qx.qgbox.views.SettingScreenProjectionPagePopupWindow;
import com.qx.qgbox.views.SettingUploadConfigPagePopupWindow;
import com.qx.qgbox.views.UploadPresetSuccessDialog;
import com.qx.qgbox.views.editPresetDialog;
import com.qx.qgbox.views.presetCloudSyncDialog;
import com.qx.qgbox.views.syncdingDialog;
import com.tencent.mmkv.MMKV;
import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 主界面activity
 */
public class FirstPageActivity extends BaseActivity{

    private static final String TAG = "FirstPageActivity";

    // Storage Permissions variables
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both storage permissions are asked for together and answered under REQUEST_EXTERNAL_STORAGE.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Static handle to the activity. It is null until assigned, so every reader has to allow for
     * null.
     */
    public static FirstPageActivity instance = null;

    /**按接键msg*/
    public static final String F1="f1";
    public static final String F2="f2";
    public static final String F3="f3";
    public static final String F4="f4";
    public static final String F5="f5";
    public static final String UP = "up";
    public static final String DOWN = "down";
    public static final String LEFT = "left";
    public static final String RIGHT = "right";

    /**蓝牙连接失败*/
    public static final int MS_ON_BLE_DISCONNECT = 0;
    /**蓝牙连接中*/
    public static final int MS_CONN = 1;
    /**recv蓝牙通讯数据*/
    public static final int MS_REVDATA = 2;
    /**蓝牙连接成功*/
    public static final int MS_ON_BLE_CONNECTED = 3;
    /**返回主页面*/
    public static final int MSG_NATIVE_RETURN = 0x20;
    /**resume*/
    public static final int MSG_RESUME = 0x05;
    /**解析蓝牙数据*/
    public static final int MSG_ON_ANALYSE_BLUE_DATA = 0x06;
    /**获取设备id等相关信息成功*/
    public static final int MSG_ON_GET_DEVICE_ALL_INFOS_SUCCESS = 0x07;
    /**初始化设备相关信息*/
    public static final int MSG_ON_INIT_DEVICE_INFOS = 0x08;

    /**mapView初次加载数据成功*/
    public static final int MSG_ON_FIRST_LOAD_MAP_SUCCESS = 0x10;
    /**mapView初次加载数据failed*/
    public static final int MSG_ON_FIRST_LOAD_MAP_FAIL = 0x11;

    /**请求fw信息success*/
    public static final int MSG_ON_REQUEST_FW_INFO_SUCCESS = 0x12;
    /**请求fw信息error*/
    public static final int MSG_ON_REQUEST_FW_INFO_ERROR = 0x13;

    /**请求app新版本信息success*/
    public static final int MSG_ON_REQUEST_APP_INFO_SUCCESS = 0x14;
    /**请求app新版本信息error*/
    public static final int MSG_ON_REQUEST_APP_INFO_ERROR = 0x15;

    /**获取epst mode code 成功*/
    public static final int MSG_ON_GET_EPST_MODE_CODE_SUCCESS = 0x18;
    /**获取epst mode code 失败*/
    public static final int MSG_ON_GET_EPST_MODE_CODE_FAIL = 0x19;

    /**重新获取设备信息*/
    public static final int MSG_ON_REGET_DEVICE_INFO = 0x17;

    /**update固件成功*/
    public static final int MSG_ON_UPDATE_FW_SUCCESS = 0x16;
    /**获取USB固件OTA状态成功*/
    public static final int MSG_ON_GET_USB_FW_BY_OTA_STATUS_SUCCESS = 202411;

    /**
     * Handler message codes mix small hex values (0x05–0x20, which are 5–32 in decimal) with six-
     * and seven-digit decimal values. A new code must not equal any existing one, because the
     * handler tells messages apart only by what. For example, 0x16 is 22 and 0x10 is 16, so
     * neither collides with the 201805-style values.
     */
    public static final int MSG_ON_START_LOAD_MAP = 201805;

    /**修改映射0*/
    public static final int MSG_ON_CHANGE_MAP0 = 201811;
    /**修改映射1*/
    public static final int MSG_ON_CHANGE_MAP1 = 201812;
    /**修改映射2*/
    public static final int MSG_ON_CHANGE_MAP2 = 201813;
    /**修改映射3*/
    public static final int MSG_ON_CHANGE_MAP3 = 201814;
    /**修改映射4*/
    public static final int MSG_ON_CHANGE_MAP4 = 201815;

    /**检查预设图片*/
    public static final int MSG_ON_CHECK_PRESET_PIC = 201868;

    /**解析crc数据*/
    public static final int MSG_ON_ANALYSE_CRC_DATA = 201901;

    /**点击触摸下拉刷新超时强行关闭显示*/
    public static final int MSG_ON_PULL_DOWN_REFRESH_TIME_OUT = 201904;

    /**保存本地游戏预设到设备成功*/
    public static final int MSG_ON_SAVE_LOCALTION_GAME_PRESET_TO_DEVICE_SUCCESS = 201902;
    /**保存本地游戏预设到设备失败*/
    public static final int MSG_ON_SAVE_LOCALTION_GAME_PRESET_TO_DEVICE_FAIL = 201903;

    /**设备不支持竖屏*/
    public static final int MSG_ON_DEVICE_NOT_SUPPORT_PORTRAIT_SCREEN = 201907;

    /**获取加密密钥数组成功*/
    public static final int MSG_ON_GET_ENCRPY_BYTE_ARRAY_SUCCESS = 201905;
    /**获取加密密钥数组失败*/
    public static final int MSG_ON_GET_ENCRPY_BYTE_ARRAY_FAIL = 201906;

    /**立即更新POPUP*/
    public static final int MSG_ON_UPDATE_POPUPWINDOWS_UI = 202010;

    /**获取游戏预设失败*/
    public static final int MSG_ON_GET_OFFICIAL_GAME_PRESET_FAIL = 201875;
    /**获取游戏预设成功*/
    public static final int MSG_ON_GET_OFFICIAL_GAME_PRESET_SUCCESS = 201874;

    /**获取内容失败*/
    public static final int MSG_ON_GET_CONTENT_FAIL = 201873;
    /**获取内容成功*/
    public static final int MSG_ON_GET_CONTENT_SUCCESS = 201872;


    /**官方游戏预设文件下载成功*/
    public static final int MSG_ON_DOWNLOAD_OFFICIAL_GAME_PRESET_SUCCESS = 201876;
    /**官方游戏预设文件下载失败*/
    public static final int MSG_ON_DOWNLOAD_OFFICIAL_GAME_PRESET_FAIL = 201877;
    /**存储官方游戏预设文件到设备中*/
    public static final int MSG_ON_SAVE_OFFICIAL_GAME_PRESET_TO_DEVICE = 201878;
    /**存储官方游戏预设文件到设备中成功*/
    public static final int MSG_ON_SAVE_OFFICIAL_GAME_PRESET_TO_DEVICE_SUCCESS = 201879;
    /**存储官方游戏预设文件到设备中失败*/
    public static final int MSG_ON_SAVE_OFFICIAL_GAME_PRESET_TO_DEVICE_FAIL = 201880;

    /**获取MTKlist失败*/
    public static final int MSG_ON_GET_MTK_LIST_FAIL = 202004;
    /**获取MTKlist成功*/
    public static final int MSG_ON_GET_MTK_LIST_SUCCESS = 202003;

    /**激活超时*/
    public static final int MSG_ACTIVE_TIMEOUT = 202007;

    /**重启悬浮窗服务*/
    public static final int MSG_ON_RESTART_FLOAT_WINDOW_SERVICE = 202006;

    /**激活成功*/
    public static final int MSG_ON_ACTIVATED_SUCCESS = 202005;

    /**激活成功:打开/关闭*/
    public static final int MSG_ON_OPEN_CLOSE_ACTIVATION_SUCCESS = 202101;

    /**adb尝试连接*/
    public static final int MSG_ON_ADB_TRY = 202203;

    /**激活*/
    public static final int MSG_ACTIVE = 202009;

    /**
     * Result codes for the MTU query, one for success and one for failure.
     */
    public static final int MSG_ON_GET_MTU_INFO_SUCCESS = 202104;
    public static final int MSG_ON_GET_MTU_INFO_FAIL = 202105;
    public static final int MSG_ON_CLICK_PRESSURE_GUN = 202107;

    /** google play版本未激活 */
    public static final int MSG_ON_GOOGLE_VERSION_DID_NOT_ACT = 202108;

    /**
     * Message that starts the all-files-access request handled by
     * manageAppAllFilesAccessPermission.
     */
    public static final int MSG_ON_REQUEST_MANAGE_EXTERNAL_STORAGE = 202106;
    public static final int MSG_ON_GET_766_FW_BY_OTA_STATUS_SUCCRESS = 202110;
    public static final int MSG_ON_GET_766_FW_BY_OTA_STATUS_FAIL = 202111;
    /**
     * Posted by mScanResult with an OtaDevice in obj when a matching BLE device is found.
     */
    public static final int MSG_ON_START_CONNECT = 202109;
    public static final int MSG_ON_STOP_SCAN_BLE = 202112;
    /**
     * Private codes, so these two messages can only be posted from inside this class.
     */
    private static final int MSG_ON_CONFIRM_CHANGE_NETWORK = 202115;
    private static final int MSG_ON_REGET_DEVICE_INFO_AGAIN = 202116;


    /**
     * Activity request codes, not handler message codes. They arrive in a different callback, so a
     * match with a message number would not clash. Inside each group, though, the values must stay
     * distinct.
     */
    private static final int REQUEST_ACTION_LOCATION = 202113;
    /** 自己手动管理的位置权限 */
    public static final int REQUEST_ACTION_LOCATION_BY_HAND = 202201;
    private static final int REQUEST_ACTION_LOCATION_SOURCE_SETTINGS = 202114;
    /**
     * Separate request code so that the location result on Android 14 can be told apart from the
     * other location requests.
     */
    private static final int REQUEST_ACTION_LOCATION_ANDROID14 = 202410;

    /**请求激活模组信息success*/
    public static final int MSG_ON_REQUEST_ACTIVATE_MODULE_FW_INFO_SUCCESS = 202117;
    /**请求激活模组信息error*/
    public static final int MSG_ON_REQUEST_ACTIVATE_MODULE_FW_INFO_ERROR = 202118;

    public static final int MSG_ON_REGET_ACTIVATE_MODULE_INFO = 202119;
    public static final int MSG_ON_REFRESH_ACTIVATE_STATUS = 202120;

    /**请求test fw信息success*/
    public static final int MSG_ON_REQUEST_TEST_FW_INFO_SUCCESS = 202001;
    /**请求test fw信息error*/
    public static final int MSG_ON_REQUEST_TEST_FW_INFO_ERROR = 202002;

    /** 获取SunyesMax设备列表成功*/
    public static final int MSG_POST_GET_SUN_YES_MAX_DEVICES_LIST_SUCCESS = 202011;
    /**获取SunyesMax设备列表失败*/
    public static final int MSG_ON_POST_GET_SUN_YES_MAX_DEVICES_LIST_FAIL = 202012;

    /**获取V3.1设备列表*/
    public static final int MSG_ON_GET_V31_DEVICE_LIST_SUCCESS = 2024001;
    /**
     * Failure pair for the V3.1 device list. Like its success code, it has seven digits rather
     * than six.
     */
    public static final int MSG_ON_GET_V31_DEVICE_LIST_FAIL = 2024002;

    /** 获取问题设备信息 */
    public static final int MSG_ON_GET_QUESTION_DEVICE_SUCCESS = 2024003;
    public static final int MSG_ON_GET_QUESTION_DEVICE_FAIL = 2024004;

    /** 请求IC名称 */
    public static final int MSG_ON_REQUEST_IC_NAME_SUCCESS = 202301;
    public static final int MSG_ON_REQUEST_IC_NAME_FAIL = 202302;

    /** 请求app通知列表 */
    public static final int MSG_ON_REQUEST_APP_NOTIFY_LIST_SUCCESS = 202303;
    public static final int MSG_ON_REQUEST_APP_NOTIFY_LIST_FAIL = 202304;

    /** 请求特殊设备列表 */
    public static final int MSG_ON_REQUEST_SPECIAL_DEVICE_LIST_SUCCESS = 202305;
    public static final int MSG_ON_REQUEST_SPECIAL_DEVICE_LIST_FAIL = 202306;

    /** 检查权限 */
    public static final int MSG_ON_CHECK_PERMISSION = 202401;


    /** 保存预设到指定位置 (GM)*/
    public static final int MSG_ON_SAVE_LOCALTION_PRESET_FILE_TO_DEVICE_DESIGNATED_LOCATION = 202013;

    /** 保存预设到指定位置(yes) */
    public static final int MSG_ON_SAVE_SUN_YES_MAX_LOCALTION_PRESET_FILE_TO_DEVICE_DESIGNATED_LOCATION = 202014;

    /** 已安装应用列表页面requestCode */
    public static final int START_INSTALLED_APP_LIST_ACTIVITY_REQUEST_CODE = 9096;

    /** 联网同步 */
    public static final int MSG_ON_REQUEST_SYNC_PRESET_LIST_FAIL = 202403;
    public static final int MSG_ON_REQUEST_SYNC_PRESET_LIST_SUCCESS = 202402;
    public static final int MSG_ON_REQUEST_ADD_SYNC_PRESET_SUCCESS = 202409;

    /** 上传预设文件 */
    public static final int MSG_ON_UPLOAD_PRESET_FILE_SUCCESS = 202406;
    public static final int MSG_ON_UPLOAD_PRESET_FILE_FAIL = 202407;

    /** 下载预设文件 */
    public static final int MSG_ON_DOWNLOAD_PRESET_FILE_SUCCESS = 202404;
    public static final int MSG_ON_DOWNLOAD_PRESET_FILE_FAIL = 202405;

    /** 上传图片 */
    public static final int MSG_ON_UPLOAD_IMAGE_FILE_SUCCESS = 202408;

    /** 获取当前显屏信息 */
    public static final int MSG_ON_GET_DISPLAY_PRESENT_SUCCESS = 202412;
    public static final int MSG_ON_GET_DISPLAY_PRESENT_FAIL = 202413;

    /**
     * Static fields, so one pair of input fields is shared by every instance of this activity.
     */
    private static EditText et_x;
    private static EditText et_y;

    /**外设图片activity requestCode*/
    public static final int IMAGE_REQUEST_CODE = 201869;

    /** 连接超时时间*/
    private static final int CONNECT_TIME= 15 * 1000;
    /**
     * Must match the code checked in onActivityResult for the overlay settings page.
     */
    public static final int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 1234;

    private String globalState;


    /**存放测试固件版本信息集合*/
    private static ArrayList<FWInfo> mTestFWInfoList = new ArrayList<FWInfo>();

    /**是否正在激活*/
    public static volatile boolean inActivation = false;

    private Activity mActivity;
    private DBManager mDBManager;
    private DataBackupUtil mDataBackupUtil;
    private MyAppInfo mMyAppInfo;
    public int installing = 0;
    public boolean isUpdateFW = true;
    public boolean isUpdateActivateModuleFW = true;
    /**是否更新app*/
    public boolean isUpdateAPP = true;
    /**是否显示悬浮按钮*/
    public boolean isShowFBtn = true;
    public boolean isResetDevice = false;
    private Context mContext;

    /**UI线程handler*/
    public static Handler mUiHandler = null;
    /** 从哪个平台进入app */
    public int platform = 1;
    /**设备类型*/
    public int deviceType = 0;

    /**设备型号*/
    public String model = "";
    /**设备位置*/
    public String location = "";
    public String resolution = "";
    public String locationPath = "";
    /**通知*/
    private NotifyMsg notifyMsg = null;
    private NotifyMsgDialog mNotifyMsgDialog = null;
    private int reGetDeviceInfoNum = 0;
    private int saveNum = 0;
    private boolean isUpdateServer = false;

    /**应用名称*/
    public String appName = "";
    private FWInfo mFWInfo;
    public DispQueueThread mDispQueueThread = null;

    private boolean isReConnect = false;


    /**提醒更新*/
    private CustomDialog mCustomDialog = null;
    private CustomObjDialog mCustomObjDialog = null;
    private CustomTipDialog mCustomTipDialog = null;
    private CustomTipDialog3 mCustomTipDialog3 = null;
    private CustomSwitchDialog mCustomSwitchDialog = null;
    private CustomWarningDialog customWarningDialog;
    /**更新固件下载进度条*/
    private MyLoadDialog mMyLoadDialog = null;

    /**存放固件信息列表*/
    private ArrayList<FWInfo> mFWInfoList = new ArrayList<>();

    /**下载预设*/
    private DownLoadDialog downLoadDialog = null;
    public String officialGamePresetDownlocaPath = "";

    public boolean isSaveOfficialGamePresetNow = false;

    /**一键更新游戏预设中的实时信息的序号*/
    private int getGamePresetNum = 0;
    private int getGameListNum = 0;

    private PopMenuSGP popMenuSGP = null;

    private int isss = 0;

    private boolean isEnterCode = false;
    /**
     * Holds the code that was typed in. It starts empty until entry.
     */
    private String epseCode = "";
    private int clickNum = 0;

    private String currentDownLoadGameName = null;
    private ArrayList<OfficialGame> mOfficialGameList = new ArrayList<>();
    private ArrayList<String> imageUrlList = new ArrayList<>();
    private PagerDialog pagerDialog = null;
    private OfficialGameItemsAdapter mOfficialGameItemsAdapter;
    private SunyesMaxGameItemsAdapter mSunyesMaxGameItemsAdapter;

    private MTKChip mMTKChip;
    private ArrayList<MTKChip> mMTKChipList = new ArrayList<>();

    private int isFirstInstall = 1;

    private ArrayList<SunyesMaxGamePreset> mSunyesMaxGamePresetList = new ArrayList<>();
    private editPresetDialog mEditPresetDialog = null;

    private TextView tv_factory_name1;


    private String locale = null;

    public boolean isSyncPresetByGameIdNow = false;
    /**
     * Location used by the preset sync in progress. It is empty while no sync is running.
     */
    public String syncCurrentLocation = "";

    private int maxKey = 0;
    private int maxMacro = 0;
    private int maxMacroPoint = 0;

    private syncdingDialog mSyncdingDialog = null;
    public String syncToastStr = "";

    /**是否隐藏自动同步预设提示*/
    private boolean isHideAutoSyncPresetTip = false;
    private boolean showAutoSyncPresetTip = false;
    /**是否新设备*/
    private boolean isNewDevice = false;
    private presetCloudSyncDialog mpresetCloudSyncDialog = null;

    /** 映射信息是否正常*/
    private boolean isMapInfosSuccess = true;
    private CustomTipDialog4 mCustomTipDialog4 = null;

    /**忽略升级的版本号*/
    private String ignoreVersion = "1.01";

    public boolean issaveLocaltionPresetFileToDevice = false;


    private USBService.MyBinder myBinder;

    private GridView gv_official_game;
    private GridView gv_official_game_sunyes_max;
    private TextView tv_device_content;
    private ImageView current_device_icon;

    /**首页激活向导弹窗*/
    private HomeActivationWizardDialog homeActivationWizardDialog;

    private LinearLayout main;

    private LinearLayout ll_connstate;
    private TextView textconnstate;
    private LinearLayout ll_input_resolution;
    public ImageView iv_menu;
    private ImageView iv_game_list_ask;
    private LinearLayout ll_factory_manager;
    private LinearLayout ll_game_list;
    private LinearLayout ll_suspension_window_un_open;


    private ImageView iv_didnot_connect_device;

    private TextView tv_factory_name;
    private TextView tv_game_list;
    private TextView tv_factory_contact;
    private MMKV kv;

    /**激活向导弹窗*/
    private HomeActivationWizardPopup mActivationWizardPopupWindows;
    /**
     * Intent extra key shared with InstalledAppListActivity. Changing it breaks the hand-off of
     * the preset id.
     */
    public static final String SMGP_ID = "smgpId";
    private FactoryInfo mFactoryInfo;
    private DaisyRefreshLayout mRefreshLayout;
    private boolean isOpenGame = false;
    private boolean isPullDownRefresh = false;
    /**
     * Working buffers for the encryption exchange. They stay null until data is received, so
     * readers must check before use.
     */
    private byte[] RandomByteArray = null;
    private byte[] EncrpyArray = null;
    private byte[] MapDataByteArray = null;
    private byte[] deviceEncrpyArray = null;
    /**
     * -1 lies outside the 0–3 range of the MS_ connection codes above, so it cannot be mistaken
     * for any reported connection state.
     */
    public int connectState = -1;
    private ChangeDeviceModePopupWindows mChangeDeviceModePopupWindows = null;
    private InputTitleDialog mInputTitleDialog = null;

    public FloatPressureGunSetupPopup floatPressureGunSetupPopup;
    private PermissionPurposeDialog mPurposeDialog = null;
    private MyCustomDialog mMyCustomDialog = null;
    private MyCustomDialog mLocationHintDialog = null;

    private boolean isScanning = false;
    private OtaDevice mOtaDevice = null;
    private SettingPagePopupWindow mSettingPagePopupWindow = null;
    private SettingLanguagePagePopupWindow mSettingLanguagePagePopupWindow = null;
    private SettingNetworkPagePopupWindow mSettingNetworkPagePopupWindow = null;
    private SettingUploadConfigPagePopupWindow mSettingUploadConfigPagePopupWindow = null;

    private UploadPresetSuccessDialog uploadPresetSuccessDialog = null;
    /**提交上传预设集合*/
    private ArrayList<SunyesMaxGamePreset> mUploadPresetList = new ArrayList<>();
    /**提交上传图片集合*/
    private ArrayList<SunyesMaxGamePreset> mUploadImageList = new ArrayList<>();
    /**某一版本的选中预设集合*/
    private ArrayList<SunyesMaxGamePreset> mSelectPresetList = new ArrayList<>();
    /**上传配置列表*/
    private ArrayList<SyncPresetInfo> mUploadConfigList = new ArrayList<>();
    private SettingReceiveConfigPagePopupWindow mSettingReceiveConfigPagePopupWindow = null;
    /**下载预设预设序号*/
    private int downloadPresetNum = 0;
    /**需要下载预设集合*/
    private ArrayList<SunyesMaxGamePreset> mDownloadPresetList = new ArrayList<>();

    /** 输入兑换码口令 */
    private InputCodeDialog inputCodeDialog = null;
    private SettingScreenProjectionPagePopupWindow mSettingScreenProjectionPagePopupWindow = null;
    private ArrayList<DevicesChangeModeMethod> mDevicesChangeModeMethodList = new ArrayList<>();
    private ArrayList<ActivateModuleFirmWareInfo> mActivateModuleFirmWareInfoList = new ArrayList<>();
    private ActivateModuleFirmWareInfo mActivateModuleFirmWareInfo = null;
    private int downloadPreseTotalNum = 0;
    /**
     * Volatile because the flag is written and read from different threads without holding a lock.
     */
    private volatile boolean loopCheckPort = false;

    private boolean isOtaStart = false;
    /**
     * BLE scan callback. Only devices whose advertised name starts with "OTA_BM" are passed on,
     * each as one MSG_ON_START_CONNECT message. The callback does no connection work itself;
     * mUiHandler must already be set before a scan starts, since it is read here without a null
     * check.
     */
    private ScanResult mScanResult = new ScanResult() {
        @Override
        public void onResult(BluetoothDevice bluetoothDevice, int rssi, byte[] broadcastRecord) {
            // Devices with no name are skipped. The validity check must come first, because
            // getName() can return null and startsWith would then throw.
            if(CommonUtils.isStringValid(bluetoothDevice.getName()) && bluetoothDevice.getName().startsWith("OTA_BM")){
                MyLog.i("my_tag", "broadcastRecord:" + CommonUtils.byteToString(broadcastRecord));
                Message message1 = new Message();
                message1.what = MSG_ON_START_CONNECT;
                // The OtaDevice keeps the device, its signal strength, the raw advertisement bytes
                // and the name, so the handler needs nothing more from the scan.
                message1.obj = new OtaDevice(bluetoothDevice, rssi,broadcastRecord,bluetoothDevice.getName());
                // Posting through the handler moves the connect step onto the handler's thread,
                // away from the scan callback.
                mUiHandler.sendMessage(message1);
            }
        }
    };
    /**
     * A reentrant lock, so a thread that already holds it can take it again without blocking
     * itself. Every lock() needs a matching unlock(), or other threads wait forever.
     */
    private Lock lock = new ReentrantLock();

    /**
     * Static, so the dialog is shared across instances and outlives any single one of them.
     */
    public static GunSetupDialog1 mGunSetupDialog1;

    /**
     * Opens the installed-app list for one preset id. The id travels under SMGP_ID, so the
     * receiving activity must read that same key. The result comes back under
     * START_INSTALLED_APP_LIST_ACTIVITY_REQUEST_CODE (9096).
     */
    private void startInstalledAppListActivityForResult(int smgpId) {
        Intent intent = new Intent(mContext, InstalledAppListActivity.class);
        intent.putExtra(SMGP_ID, smgpId);
        startActivityForResult(intent, START_INSTALLED_APP_LIST_ACTIVITY_REQUEST_CODE);
    }

    /** 打开悬浮窗权限设置页 */
    private void openOverlayPermission() {
        // This action string is the platform's draw-over-other-apps settings page, scoped to this
        // package. The outcome returns to onActivityResult under
        // ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE (1234). Check the permission again there,
        // because the page can be left without granting it.
        startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                Uri.parse("package:" + getPackageName())), ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
    }

    /** 打开所有文件访问权限设置页 */
    private void manageAppAllFilesAccessPermission() {
        // This action string is the platform's all-files-access settings page. The "package:" data
        // opens it for this app only.
        Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
        intent.setData(Uri.parse("package:" + getPackageName()));
        // The result returns through onActivityResult with request code 1, the same number as
        // REQUEST_EXTERNAL_STORAGE. Runtime permission results use that number too, but they
        // arrive in onRequestPermissionsResult, a separate callback.
        startActivityForResult(intent, REQUEST_EXTERNAL_STORAGE);
    }
}
