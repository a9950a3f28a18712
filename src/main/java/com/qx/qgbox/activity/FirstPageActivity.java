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
import com.qx.qgbox.views.InputDialog;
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
import com.qx.qgbox.views.LoadingDialog;
import com.tencent.mmkv.MMKV;
import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import cn.wch.blelib.ch573.CH573BluetoothManager;
import cn.wch.blelib.ch573.callback.ConnectStatus;
import cn.wch.blelib.ch573.ota.CH573OTAManager;
import cn.wch.blelib.exception.BLELibException;
import cn.wch.blelib.utils.LogUtil;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.qx.qgbox.BuildConfig;
import com.qx.qgbox.R;
import com.qx.qgbox.entitys.DeviceList;
import com.qx.qgbox.entitys.InstalledApp;
import com.qx.qgbox.entitys.NativeMsg;
import com.qx.qgbox.entitys.OfficialGamePreset;
import com.qx.qgbox.entitys.PresentationBean;
import com.qx.qgbox.gamemouse.IniFile;
import com.qx.qgbox.pulltorefreshgridview.BaseRefreshLayout;
import com.qx.qgbox.service.bluetoothdevmanager;
import com.qx.qgbox.usb.entitys.EventMessage;
import com.qx.qgbox.utils.ADBConfig;
import com.qx.qgbox.utils.BlueCmdManager;
import com.qx.qgbox.utils.BlueCmdUtils;
import com.qx.qgbox.utils.BroadcastUtil;
import com.qx.qgbox.utils.ChangeDataUtil;
import com.qx.qgbox.utils.CheckScreenProjectionManager;
import com.qx.qgbox.utils.DevelopmentUtils;
import com.qx.qgbox.utils.DeviceUtils;
import com.qx.qgbox.utils.DialogUtil;
import com.qx.qgbox.utils.FileUtil;
import com.qx.qgbox.utils.FileUtils;
import com.qx.qgbox.utils.HttpUrlConfig;
import com.qx.qgbox.utils.HttpUtil;
import com.qx.qgbox.utils.ListIniFileToData;
import com.qx.qgbox.utils.LocaleUtils;
import com.qx.qgbox.utils.MarkUtils;
import com.qx.qgbox.utils.NativeManagerUtils;
import com.qx.qgbox.utils.OkHttpUtil;
import com.qx.qgbox.utils.PermissionUtils;
import com.qx.qgbox.utils.ProjectFilterConfig;
import com.qx.qgbox.utils.ResponseUtil;
import com.qx.qgbox.utils.RomUtils;
import com.qx.qgbox.utils.SimpleAdbUtils;
import com.qx.qgbox.utils.StartMarketUtil;
import com.qx.qgbox.utils.UMengUtils;
import com.qx.qgbox.utils.rearrangeDataUtil;
import com.qx.qgbox.views.FloatPairView;
import com.qx.qgbox.views.MyFloatManager;
import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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

    private LoadingDialog mSyncdingDialog = null;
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
    private InputDialog inputCodeDialog = null;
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


    /**
     * Dispatches a settings item by its key. "software_upgrade" and any unknown key do nothing.
     * Some cases close the settings page and others leave it open behind their dialog.
     */
    private void onSettingItemClickListener(String into_busName) {
        switch (into_busName) {
            //TODO:语言选择
            case "language_selection":
                mSettingLanguagePagePopupWindow = new SettingLanguagePagePopupWindow(mContext);
                mSettingLanguagePagePopupWindow.initData(LocaleUtils.getLanguageLocal(mContext));
                mSettingLanguagePagePopupWindow.setClickListener(new SettingLanguagePagePopupWindow.ClickListenerInterface() {
                    @Override
                    public void cancel() {
                        mSettingLanguagePagePopupWindow.dismiss();
                    }

                    @Override
                    public void sure(String currentLanguage) {
                        LocaleUtils.setLanguageLocal(mContext, currentLanguage);
                        MyApplication.setIsPickerLanguage(true);
                        EventBus.getDefault().post("EVENT_REFRESH_LANGUAGE");

                        Intent intent = new Intent(mActivity, MainActivity.class);
                        // NEW_TASK lets MainActivity start on its own task, so the launch does not
                        // depend on this activity, which is about to die with the process.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        // The process ends right after the start request is queued, so the
                        // relaunched MainActivity runs in a fresh process and no static state from
                        // this one carries over. Moving the exit above startActivity would end the
                        // process before any relaunch is requested.
                        System.exit(0);
                    }
                });
                mSettingLanguagePagePopupWindow.showAtLocation(main, Gravity.NO_GRAVITY, 0, Gravity.CENTER);
                break;
            //TODO:服务器IP
            case "change_network":
                mSettingNetworkPagePopupWindow = new SettingNetworkPagePopupWindow(mContext);
                mSettingNetworkPagePopupWindow.initData(MyApplication.getKv().decodeString("server_ip"));
                mSettingNetworkPagePopupWindow.setClickListener(new SettingNetworkPagePopupWindow.ClickListenerInterface() {
                    @Override
                    public void cancel() {
                        mSettingNetworkPagePopupWindow.dismiss();
                    }

                    @Override
                    public void sure(String server_IP) {
                        HttpUrlConfig.initServerIp(server_IP);

                        // The new server IP is applied before 202115 is sent, so the handler of
                        // that message sees the updated configuration.
                        FirstPageActivity.mUiHandler.sendEmptyMessage(202115);
                    }
                });
                mSettingNetworkPagePopupWindow.showAtLocation(main, Gravity.NO_GRAVITY, 0, Gravity.CENTER);

                break;
            //TODO:反馈中心
            case "feedback":
                Intent intent = new Intent(mContext, FeedbackActivity.class);
                startActivity(intent);
                mSettingPagePopupWindow.dismiss();
                break;
            //TODO:硬件信息
            case "hardware_information":
                // The previous hardware dialog is closed and dropped before a new one is built, so
                // only one is ever shown.
                if (this.mCustomDialog != null) {
                    if (this.mCustomDialog.isShowing())
                        this.mCustomDialog.dismiss();
                    this.mCustomDialog = null;
                }

                // Info level 1 is used only when the firmware version is non-empty, the shared
                // test list is non-empty, and the version is in that list. Every other case,
                // including an empty list, uses level 0.
                if (CommonUtils.isStringValid(MyApplication.getmDeviceInfos().getFwVerCode())
                        && FirstPageActivity.mTestFWInfoList.size() != 0
                        && CommonUtils.isTestFw(MyApplication.getmDeviceInfos().getFwVerCode(), FirstPageActivity.mTestFWInfoList)) {
                    this.mCustomDialog = new CustomDialog(this.mContext, getResources().getString(R.string.my_hwversion), CommonUtils.getHWInfo(1, this.mContext),
                            getResources().getDrawable(R.mipmap.ic_launcher), false, false);
                } else {
                    this.mCustomDialog = new CustomDialog(this.mContext, getResources().getString(R.string.my_hwversion), CommonUtils.getHWInfo(0, this.mContext),
                            getResources().getDrawable(R.mipmap.ic_launcher), false, false);
                }
                this.mCustomDialog.setClicklistener(new CustomDialog.ClickListenerInterface() {
                    @Override
                    public void doConfirm() {
                        mCustomDialog.dismiss();
                    }

                    @Override
                    public void doCancel() {
                        mCustomDialog.dismiss();
                    }
                });
                mCustomDialog.show();
                break;
            //TODO:用户服务协议
            case "user_services_agreement":
                WebActivity.startWebActivity(mContext, HttpUrlConfig.config_yhfw,
                        mContext.getString(R.string.user_services_agreement));

                break;
            //TODO:隐私政策
            case "privacy_policy":
                WebActivity.startWebActivity(mContext, HttpUrlConfig.config_yszc,
                        mContext.getString(R.string.privacy_policy));
                break;
            //TODO:常见问题
            case "faq":
                WebActivity.startWebActivity(mContext, HttpUrlConfig.faq_feedback,
                        mContext.getString(R.string.faq_android));
                mSettingPagePopupWindow.dismiss();
                break;
            //TODO:帮助
            case "help":
                Intent helpIntent = new Intent(this, NewHelpActivity.class);
                helpIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(helpIntent);
                mSettingPagePopupWindow.dismiss();
                break;
            //TODO:关于
            case "about":
                showMyDialogForAbout();
                break;
            //TODO:接收配置
            case "receive_configuration":
                inputCodeDialog = new InputDialog(mContext);
                inputCodeDialog.initTitle(mContext.getString(R.string.input_extracted_code));
                inputCodeDialog.setClickListener(new InputDialog.ClickListenerInterface() {
                    @Override
                    public void tv_sure(String extractedCode) {
                        // An empty code shows a toast and leaves the dialog open. A valid code
                        // closes the dialog right away, without waiting for the reply. The reply
                        // comes back on mUiHandler as 202402 or 202403.
                        if (!CommonUtils.isStringValid(extractedCode)) {
                            MyApplication.showToast(mContext.getString(R.string.please_input_extracted_code));
                        } else {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("sync_code", extractedCode);

                            //Post预设列表请求
                            OkHttpUtil.postRequest(mUiHandler, 202402, 202403
                                    , HttpUrlConfig.POST_GET_SYNC_PRESET_LIST, params);
                            inputCodeDialog.dismiss();
                        }
                    }

                    @Override
                    public void tv_cancel() {
                        inputCodeDialog.dismiss();
                    }
                });
                inputCodeDialog.showAtLocation(main, Gravity.NO_GRAVITY, 0, Gravity.CENTER);
                break;
            //TODO:固件升级（正式）
            case "firmware_upgrade":
                // 1 selects the release firmware upgrade.
                updateFirmware(1);
                break;
            //TODO:固件升级（测试）
            case "upgrade_beta":
                // 2 selects the beta firmware upgrade.
                updateFirmware(2);
                break;


            //TODO:悬浮按钮开关
            case "floating_button_switch":
                // The old switch dialog is closed and dropped so a fresh one reflects the current
                // isShowFBtn.
                if (this.mCustomSwitchDialog != null) {
                    if (this.mCustomSwitchDialog.isShowing())
                        this.mCustomSwitchDialog.dismiss();
                    this.mCustomSwitchDialog = null;
                }
                //初始化开关窗口
                this.mCustomSwitchDialog = new CustomSwitchDialog(this.mContext, getResources().getString(R.string.floating_button_switch));
                //根据旧的状态初始化切换按钮
                mCustomSwitchDialog.switchCheckState(isShowFBtn);
                //开关点击监听
                this.mCustomSwitchDialog.setClicklistener(new CustomSwitchDialog.ClickListenerInterface() {
                    @Override
                    public void doConfirm(boolean checkState) {
                        // Turning the button on requires overlay permission. Without it,
                        // isShowFBtn and the stored key stay unchanged and the permission screen
                        // opens. The dialog closes in every case.
                        if (checkState) {
                            if (CommonUtils.checkFloatPermissionToastDialog(mContext)) {
                                isShowFBtn = true;
                                // The choice is persisted under "float_btn_setup_key".
                                kv.encode("float_btn_setup_key", isShowFBtn);//存储浮窗是否显示
                                MyFloatManager.getInstance(MyApplication.getApplication()).createSmallWindow();
                            } else {
                                openOverlayPermission();
                            }
                        } else {
                            isShowFBtn = false;
                            kv.encode("float_btn_setup_key", isShowFBtn);//存储浮窗是否显示
                            MyFloatManager.getInstance(MyApplication.getApplication()).removeSmallWindow();
                        }

                        mCustomSwitchDialog.dismiss();
                    }
                });
                mCustomSwitchDialog.show();
                break;
            //TODO:悬浮窗权限
            case "floating_window":
                if (CommonUtils.checkFloatPermissionToastDialog(mContext)) {
                    MyApplication.showToast(mContext.getResources().getString(R.string.indicator5));
                } else {
                    openOverlayPermission();
                    mSettingPagePopupWindow.dismiss();
                }
                break;
            //TODO:数据备份
            case "data_backup"://备份
                // One MyCustomDialog, built on the application context, is shared by backup,
                // restore, clear and screen adaptation. Each case sets its own text and listener
                // before showing it, and any visible copy is closed first.
                if (mMyCustomDialog == null)
                    mMyCustomDialog = new MyCustomDialog(MyApplication.getApplication());

                if (mMyCustomDialog.isShowing())
                    mMyCustomDialog.dismiss();

                // The existence of backup_time.txt is the marker for "a backup exists". Restore
                // and clear refuse to act without it, and clear deletes it, so backup must keep
                // writing it.
                File backUpTimeFile = new File("/sdcard/com.qx.qgbox/backup/backup_time.txt");
                String title = getString(R.string.data_backup_tip);
                if (backUpTimeFile.exists()) {
                    // The title shows the file's stored text directly after the label, with no
                    // parsing.
                    title = getString(R.string.last_backup_time) + new String(ChangeDataUtil.getBytes("/sdcard/com.qx.qgbox/backup/backup_time.txt"));
                }

                mMyCustomDialog.initUI(mContext.getResources().getDrawable(R.mipmap.ic_launcher),
                        getString(R.string.op46), title, getString(R.string.update_later), getString(R.string.update_now),
                        false, Gravity.CENTER);
                mMyCustomDialog.setClicklistener(new MyCustomDialog.ClickListenerInterface() {
                    @Override
                    public void doConfirm() {
                        // The date is written only after doBackup returns, so the file records the
                        // most recent backup. Its raw bytes are later shown as the last backup
                        // time and the recovery time.
                        mDataBackupUtil.doBackup();

                        String backup_time = CommonUtils.getTime(CommonUtils.FORMATTER_YYYY_MM_DD);
                        ChangeDataUtil.createFileWithByte("/sdcard/com.qx.qgbox/backup/backup_time.txt", backup_time.getBytes());

                    }

                    @Override
                    public void doCancel() {

                    }
                });
                mMyCustomDialog.showAtLocation(main, Gravity.CENTER, 0, 0);
                break;
            //TODO:数据恢复
            case "data_restore"://恢复
                // Without the marker, a toast reports that there is nothing to recover and no
                // dialog opens.
                File restoreFile = new File("/sdcard/com.qx.qgbox/backup/backup_time.txt");
                if (restoreFile.exists()) {
                    if (mMyCustomDialog == null)
                        mMyCustomDialog = new MyCustomDialog(MyApplication.getApplication());

                    if (mMyCustomDialog.isShowing())
                        mMyCustomDialog.dismiss();

                    String recovery_time = new String(ChangeDataUtil.getBytes("/sdcard/com.qx.qgbox/backup/backup_time.txt"));
                    mMyCustomDialog.initUI(mContext.getResources().getDrawable(R.mipmap.ic_launcher),
                            getString(R.string.op46), getString(R.string.data_recovery_tip) + recovery_time,
                            getString(R.string.update_later), getString(R.string.update_now), false, Gravity.CENTER);

                    mMyCustomDialog.setClicklistener(new MyCustomDialog.ClickListenerInterface() {
                        @Override
                        public void doConfirm() {
                            mDataBackupUtil.doRestore();
                            // The restore is followed 300 ms later by message what=5, arg1=10086.
                            // If mUiHandler is null, the restore still runs but no message is
                            // sent.
                            Message msg = new Message();
                            msg.what = 5;
                            msg.arg1 = 10086;
                            if (mUiHandler != null) {
                                mUiHandler.sendMessageDelayed(msg, 300);
                            }
                        }

                        @Override
                        public void doCancel() {

                        }
                    });
                    mMyCustomDialog.showAtLocation(main, Gravity.CENTER, 0, 0);
                } else {
                    MyApplication.showToast(getString(R.string.no_data_to_recovery));
                }
                break;
            //TODO:数据清除
            case "data_clear":
                File clearFile = new File("/sdcard/com.qx.qgbox/backup/backup_time.txt");
                if (clearFile.exists()) {
                    if (mMyCustomDialog == null)
                        mMyCustomDialog = new MyCustomDialog(MyApplication.getApplication());

                    if (mMyCustomDialog.isShowing())
                        mMyCustomDialog.dismiss();

                    mMyCustomDialog.initUI(mContext.getResources().getDrawable(R.mipmap.ic_launcher),
                            getString(R.string.warning),
                            getString(R.string.clear_data_tip),
                            getString(R.string.update_later), getString(R.string.update_now), false, Gravity.CENTER);

                    mMyCustomDialog.setClicklistener(new MyCustomDialog.ClickListenerInterface() {
                        @Override
                        public void doConfirm() {
                            // The data is cleared first, then the marker is deleted, so restore
                            // and clear report no data afterwards.
                            mDataBackupUtil.doClear();
                            FileUtil.deleteFile("/sdcard/com.qx.qgbox/backup/backup_time.txt");
                        }

                        @Override
                        public void doCancel() {

                        }
                    });
                    mMyCustomDialog.showAtLocation(main, Gravity.CENTER, 0, 0);
                } else {
                    // When there is no backup marker, nothing is cleared and the success toast is
                    // shown directly.
                    MyApplication.showToast(getString(R.string.clear_data_success));
                }
                break;
            //TODO:切换设备模式
            case "change_device_mode":
                // Device mode 2 opens the wired-mode dialog with 1. Every other mode opens it with
                // 0.
                if (MyApplication.getmDeviceInfos().getDeviceMode() == 2) {
                    showWiredModeDialog(1);
                } else {
                    showWiredModeDialog(0);
                }

                break;
            //TODO:手机信息
            case "phone_information":
                // The previous phone info dialog is closed and dropped before a new one is built.
                if (this.mCustomObjDialog != null) {
                    if (this.mCustomObjDialog.isShowing())
                        this.mCustomObjDialog.dismiss();
                    this.mCustomObjDialog = null;
                }


                this.mCustomObjDialog = new CustomObjDialog(this.mContext,
                        getResources().getString(R.string.phone_info), MyApplication.getmPhone(),
                        getResources().getDrawable(R.mipmap.ic_launcher), false, false,
                        "phone info");

                this.mCustomObjDialog.setClicklistener(new CustomObjDialog.ClickListenerInterface() {
                    @Override
                    public void doConfirm() {
                        mCustomObjDialog.dismiss();
                    }

                    @Override
                    public void doCancel() {
                        mCustomObjDialog.dismiss();
                    }

                });
                mCustomObjDialog.show();
                break;
            //TODO:测试介面
            case "test_interface":
                // Key testing needs connection state 1. isTestKeyMode is set before launch. A BLE
                // connection opens KeyTestActivity, and any other connection opens
                // KeyTestHActivity.
                if (MyApplication.getmDeviceInfos().getmConnectionState() == 1) {
                    MyApplication.isTestKeyMode = true;
                    if (MyApplication.getmDeviceInfos().isBLEConnection()) {
                        KeyTestActivity.startKeyTestActivity(mContext);
                    } else {
                        KeyTestHActivity.startKeyTestActivity(mContext);
                    }
                } else {
                    MyApplication.showToast(mContext.getResources().getString(R.string.update_fw_tip8));
                }
                break;
            //TODO:屏幕适配
            case "screen_adaptation":
                if (mMyCustomDialog == null)
                    mMyCustomDialog = new MyCustomDialog(MyApplication.getApplication());

                if (mMyCustomDialog.isShowing())
                    mMyCustomDialog.dismiss();


                // The text offers the mode this model is not currently using.
                String modeDesc = ChangeDataUtil.isV31() ?
                        mContext.getResources().getString(R.string.change_to_v3_mode)
                        : mContext.getResources().getString(R.string.change_to_v31_mode);

                mMyCustomDialog.initUI(mContext.getResources().getDrawable(R.mipmap.ic_launcher),
                        getString(R.string.warning),
                        modeDesc,
                        getString(R.string.cancel),
                        getString(R.string.sure),
                        false,
                        Gravity.CENTER);

                mMyCustomDialog.setClicklistener(new MyCustomDialog.ClickListenerInterface() {
                    @Override
                    public void doCancel() {
                        mMyCustomDialog.dismiss();
                    }

                    @Override
                    public void doConfirm() {
                        // Confirming toggles this phone model's membership in the V31 list. The
                        // whole list is then persisted under "v31DevicesList".
                        if (ChangeDataUtil.isV31()) {
                            MyApplication.getV31DevicesList().remove(DeviceUtils.getSystemModel());
                        } else {
                            MyApplication.getV31DevicesList().add(DeviceUtils.getSystemModel());
                        }

                        MyApplication.getKv().encode("v31DevicesList", MyApplication.getV31DevicesList());
                        mMyCustomDialog.dismiss();

                        //隐藏设置界面
                        mSettingPagePopupWindow.dismiss();
                    }
                });

                mMyCustomDialog.showAtLocation(main, Gravity.CENTER, 0, 0);
                break;
            //TODO:位置服务
            case "location_disabled":
                Intent intent_location = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Request code 202114 identifies the location settings result when it returns to
                // this activity.
                startActivityForResult(intent_location, 202114);
                mSettingPagePopupWindow.dismiss();
                break;
            //TODO:存储权限
            case "external_storage":
                // checkStorageManager result 1 posts 202106 after 200 ms. Result 2 shows the
                // purpose explanation first and then requests both storage permissions with
                // request code 1. Any other result does nothing.
                if (PermissionUtils.checkStorageManager(mContext) == 1) {
                    mUiHandler.sendEmptyMessageDelayed(202106, 200);
                } else if (PermissionUtils.checkStorageManager(mContext) == 2) {
                    showBlueToothPermissionPurpose(mContext.getString(R.string.storage_instructions),
                            mContext.getString(R.string.storage_instructions_msg));
                    ActivityCompat.requestPermissions(mActivity,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }

                break;
            //TODO:电池优化
            case "battery_optimization":
                DevelopmentUtils.startBatteryOptimizations(mActivity);
                mSettingPagePopupWindow.dismiss();
                break;
            //TODO:管理所有文件
            case "manage_external_storage":
                manageAppAllFilesAccessPermission();
                mSettingPagePopupWindow.dismiss();
                break;
            //TODO：升级套件模块
            case "update_activate_module_firmware":
                updateActivateModuleFirmWare();
                break;
            //TODO：恢复出厂设置
            case "restore_factory":
                // Any setup dialog held by bluetoothdevmanager is closed and released before the
                // reset warning is shown, so the two are never on screen together.
                if (bluetoothdevmanager.mNewSetupdialog != null) {
                    if (bluetoothdevmanager.mNewSetupdialog.isShowing())
                        bluetoothdevmanager.mNewSetupdialog.dismiss();
                    bluetoothdevmanager.mNewSetupdialog.cancel();
                    bluetoothdevmanager.mNewSetupdialog = null;
                }


                customWarningDialog = new CustomWarningDialog.Builder(mContext)
                        .setTitle(mContext.getResources().getString(R.string.warning))
                        .setMessage(mContext.getResources().getString(R.string.enter_reset_device2))
                        .setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //发送恢复出厂设置指令
                                BlueCmdManager.sendResetCmd();

                                if (MyApplication.getmDeviceInfos().getDeviceMode() == 0) {
                                    MyApplication.setDatapro(null);
                                } else {
                                    MyApplication.setGpDatapro(null);
                                }

                                // isResetDevice records that a reset was requested. Message 8
                                // follows 1500 ms after the command.
                                isResetDevice = true;
                                mUiHandler.sendEmptyMessageDelayed(8, 1500);

                                customWarningDialog.dismiss();
                            }
                        })
                        .setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                customWarningDialog.dismiss();
                            }
                        })
                        .create();
                // The reset warning can only be closed through its buttons, not by touching
                // outside it.
                customWarningDialog.setCanceledOnTouchOutside(false);
                customWarningDialog.show();
                break;

            //TODO:屏显菜单设置
            case "screen_projection_setting":
                // The projection window is created once and reused. Its data is reloaded on every
                // open, so changed settings show up.
                if (mSettingScreenProjectionPagePopupWindow == null) {
                    mSettingScreenProjectionPagePopupWindow = new SettingScreenProjectionPagePopupWindow(mContext);
                }
                mSettingScreenProjectionPagePopupWindow.initData(CommonUtils.initScreenProjectSetting(mContext));
                mSettingScreenProjectionPagePopupWindow.showAtLocation(main, Gravity.CENTER, 0, 0);
                break;
            //TODO:上传配置
            case "upload_configuration":
                // The upload window is reused. It is closed if already showing, refreshed, given a
                // new listener and shown again.
                if (mSettingUploadConfigPagePopupWindow == null) {
                    mSettingUploadConfigPagePopupWindow = new SettingUploadConfigPagePopupWindow(mContext);
                }

                if (mSettingUploadConfigPagePopupWindow.isShowing()) {
                    mSettingUploadConfigPagePopupWindow.dismiss();
                }

                mSettingUploadConfigPagePopupWindow.refresh();
                mSettingUploadConfigPagePopupWindow.setClickListener(new SettingUploadConfigPagePopupWindow.ClickListenerInterface() {
                    @Override
                    public void cancel() {
                        mSettingUploadConfigPagePopupWindow.dismiss();
                    }

                    @Override
                    public void upload(ArrayList<SunyesMaxGamePreset> selectPresetList) {
                        // All three lists are cleared before the new selection is copied in, so
                        // nothing from an earlier upload batch remains.
                        mSelectPresetList.clear();
                        mUploadPresetList.clear();
                        mUploadImageList.clear();
                        mSelectPresetList.addAll(selectPresetList);

                        // The wait dialog is created once on the static instance and is only shown
                        // if not already visible.
                        if (mMyLoadDialog == null)
                            mMyLoadDialog = new MyLoadDialog(instance);

                        if (!mMyLoadDialog.isShowing())
                            mMyLoadDialog.show(R.string.wait);

                        // Each selected preset is uploaded separately and tagged with its index i.
                        // Replies arrive on mUiHandler as 202406 or 202407, and the index maps
                        // them back to mSelectPresetList.
                        for (int i = 0; i < mSelectPresetList.size(); ++i) {
                            File file = new File(mSelectPresetList.get(i).getPresetPath());
                            HttpUtil.uploadFile(mUiHandler, 202406
                                    , 202407, HttpUrlConfig.UPLOAD_FILE_URL,
                                    i, mSelectPresetList.get(i).getPresetPath(), file.getName());
                        }
                    }

                });
                mSettingUploadConfigPagePopupWindow.showAtLocation(main, Gravity.CENTER, 0, 0);
                break;
            case "software_upgrade":
            default:
                break;
        }
    }
    public void setIsUpdateFW(boolean isUpdateFW) {
        this.isUpdateFW = isUpdateFW;
        // The plain menu icon appears only when all three update flags are true. If any one is
        // false, menu_1 is shown.
        if(isUpdateFW && isUpdateAPP && isUpdateActivateModuleFW) {
            iv_menu.setImageDrawable(getResources().getDrawable(R.mipmap.menu));
        }else{
            iv_menu.setImageDrawable(getResources().getDrawable(R.mipmap.menu_1));
        }
    }

    public void setIsUpdateActivateModuleFW(boolean isUpdateActivateModuleFW) {
        this.isUpdateActivateModuleFW = isUpdateActivateModuleFW;
        if(this.isUpdateActivateModuleFW) {
            // Setting the flag to true also posts message 202119 after 300 ms and drops the cached
            // activate-module firmware info. Setting it to false does neither.
            mUiHandler.sendEmptyMessageDelayed(202119,300);
        }
        if(this.isUpdateActivateModuleFW)mActivateModuleFirmWareInfo = null;
        if(isUpdateFW && isUpdateAPP && isUpdateActivateModuleFW) {
            iv_menu.setImageDrawable(getResources().getDrawable(R.mipmap.menu));
        }else{
            iv_menu.setImageDrawable(getResources().getDrawable(R.mipmap.menu_1));
        }
    }
    public static FirstPageActivity getInstance() {
        return instance;
    }

    @Override
    public void onDestroy() {
        // Unless MyApplication.isIsPickerLanguage() returns true, destroying this activity stops
        // the Bluetooth service and ends the whole process.
        super.onDestroy();
        MyLog.i("my_tag","--onDestroy");
        if(!MyApplication.isIsPickerLanguage()) {
            stopService(new Intent(MyApplication.getApplication(), bluetoothdevmanager.class));
            System.exit(0);
        }
    }

    private void startmyservice() {
        startService(new Intent(MyApplication.getApplication(), bluetoothdevmanager.class));
        initUSBService();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mUiHandler != null) {
            Message message = new Message();
            message.what = 5;
            message.arg1 = 10080;
            mUiHandler.sendMessage(message);
        }
        // The saved float-button preference defaults to true when the key is missing.
        isShowFBtn = kv.decodeBool("float_btn_setup_key",true);
        // Without overlay permission on API 23+, the preference is turned off and saved, and the
        // method returns early. In that case no float window is created and isInAppOrGame is not
        // set.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
            isShowFBtn = false;
            kv.encode("float_btn_setup_key", isShowFBtn);
            return;
        }
        if(isShowFBtn) {
            MyFloatManager.getInstance(MyApplication.getApplication()).createSmallWindow();
        }
        MyApplication.getApplication().isInAppOrGame = 1;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key sends the task to the background instead of finishing, so onDestroy and its
        // System.exit are not triggered. Held-key repeats fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyLog.i("my_tag","onActivityResult requestCode = "+requestCode+"   resultCode = "+resultCode);
        if (requestCode == 1234) {
            // On API 23 and below, the overlay result is treated as granted without any check.
            if (Build.VERSION.SDK_INT > 23) {
                if (!Settings.canDrawOverlays(this)) {
                    MyApplication.showToast(mContext.getResources().getString(R.string.open_pp_fail));
                } else {
                    MyApplication.showToast(mContext.getResources().getString(R.string.indicator5));
                    isShowFBtn = true;
                    kv.encode("float_btn_setup_key", isShowFBtn);
                    MyFloatManager.getInstance(MyApplication.getApplication()).createSmallWindow();
                }
            } else {
                MyApplication.showToast(mContext.getResources().getString(R.string.indicator5));
                isShowFBtn = true;
                kv.encode("float_btn_setup_key", isShowFBtn);
                MyFloatManager.getInstance(MyApplication.getApplication()).createSmallWindow();
            }
            if(Build.VERSION.SDK_INT > 23 && !CommonUtils.checkFloatPermissionToastDialog(mContext)){
                ll_suspension_window_un_open.setVisibility(View.VISIBLE);
            }else{
                ll_suspension_window_un_open.setVisibility(View.GONE);
            }
        }else if(requestCode == 9096){
            //游戏预设网络获取列表清除
            MyApplication.getmOfficialGamePresetList().clear();
            if (mUiHandler != null) {
                Message message = new Message();
                message.what = 5;
                message.arg1 = 10080;
                mUiHandler.sendMessage(message);
            }
        }else if(requestCode == 1002){
            //设备激活向导 Activation guidance
            if (mActivationWizardPopupWindows != null && !mActivationWizardPopupWindows.isShowing()) {
                mActivationWizardPopupWindows.showAtLocation(main, Gravity.BOTTOM, 0, 0);
            }
            // On API 30+, the pairing float view is dismissed when returning from the activation
            // flow.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)FloatPairView.getInstance(MyApplication.getApplication()).dissmiss();
        } else if (requestCode == 201869 && resultCode == RESULT_OK && data != null) {
            Uri path = data.getData();
            Cursor cursor = getContentResolver().query(path, new String[]{
                    MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                cursor.getString(columnIndex);
            }
        }else if (requestCode == 1){
            if (mPurposeDialog != null && mPurposeDialog.isShowing()) {
                mPurposeDialog.dismiss();
            }
            // The copy task runs only on API 30+, in non-Play builds, and once all-files access is
            // granted.
            if(Build.VERSION.SDK_INT >= 30 ) {
                if(!BuildConfig.isGooglePlayVersion){ //google版不提供读取权限获取
                    boolean isRes = Environment.isExternalStorageManager();
                    if(isRes){
                        new DoCopyFileTask(mActivity,mCustomTipDialog).execute();
                    }
                }
            }
        }else if(requestCode == 202113){
            // On API 31–33 the service starts only if both nearby-device permissions are granted.
            // On API 34+ both location permissions are checked instead.
            if (Build.VERSION.SDK_INT>=31 && Build.VERSION.SDK_INT<34){
                int checkResult = ContextCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT);
                int checkResult2 = ContextCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_SCAN);
                if(checkResult == PackageManager.PERMISSION_GRANTED && checkResult2 == PackageManager.PERMISSION_GRANTED){
                    startmyservice();
                }
            }else if(Build.VERSION.SDK_INT>=34){
                int checkResult = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION);
                int checkResult2 = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
                if(checkResult == PackageManager.PERMISSION_GRANTED && checkResult2 == PackageManager.PERMISSION_GRANTED){
                    startmyservice();
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_page);
        installing = 0;
        mContext = this;
        mActivity = this;
        instance = this;
        // Construction failures are swallowed, so mDataBackupUtil and mDBManager can stay null.
        try {
            mDataBackupUtil = new DataBackupUtil(this);
            mDBManager = new DBManager(mContext);
        }catch (Exception e){

        }
        if(mDispQueueThread != null) {
            mDispQueueThread.interrupt();
            mDispQueueThread = null;
        }
        mDispQueueThread = new DispQueueThread();
        mDispQueueThread.start();
        locale = Locale.getDefault().toString();
        // kv must be opened here, before the worker thread below and before onResume, because both
        // read it.
        kv = MMKV.mmkvWithID("MyID", MMKV.MULTI_PROCESS_MODE);
        mMyCustomDialog = new MyCustomDialog(MyApplication.getApplication());
        initView();
        // Below API 31 the service starts right away. On API 31+ it is started later, from the
        // permission and scan paths.
        if(Build.VERSION.SDK_INT < 31) {
            startmyservice();
        }
        // Raw device bytes are passed to the UI thread as message 6. They are dropped if the
        // handler is null.
        bluetoothdevmanager.setCallbaccmd(new bluetoothdevmanager.Callback3() {
            @Override
            public void onDataChange( byte[] data) {
                Message message = new Message();
                message.what = 6;
                message.obj = data;
                if (mUiHandler != null) {
                    mUiHandler.sendMessage(message);
                }
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                // ignore_version falls back to "1.01" only when a valid ProjectName is stored.
                if(CommonUtils.isStringValid(kv.decodeString("ProjectName"))) {
                    ignoreVersion = kv.decodeString("ignore_version");
                    if(ignoreVersion == null) ignoreVersion = "1.01";
                }else{
                    isUpdateFW = true;
                }
                // This decodeBool has no default, so a missing key gives false here, unlike the
                // true default used in onResume.
                isShowFBtn = kv.decodeBool("float_btn_setup_key");
                isHideAutoSyncPresetTip = kv.decodeBool("auto_sync_preset_tip_key",false);
                OkHttpUtil.requestAppNotifyList(mUiHandler, 202303, 202304);
            }
        }).start();
        initViewOfficialGame();
        initViewFactoryManager();
        initViewOfSunyesMaxGame();
        // The old value is read before 3 is written, so only this launch sees the previous value.
        // It is 1 on a fresh install, and every later launch reads 3.
        isFirstInstall = kv.decodeInt("isFirstInstall",1);
        kv.encode("isFirstInstall",3);
        mUiHandler.sendEmptyMessageDelayed(202401,100);
        // Polls for the wireless debugging port while the device mode popup is shown
        MyApplication.getApplication().getThreadPoolExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    while (true) {
                        // The port is only probed while loopCheckPort is set, the activity is
                        // alive, and the device mode popup is showing.
                        if (isActivityEnable() && loopCheckPort && mChangeDeviceModePopupWindows != null && mChangeDeviceModePopupWindows.isShowing()) {
                            if(SimpleAdbUtils.getInstance().getPort()){
                                // The flag is cleared on success, so each arming triggers this
                                // sequence once. The loading dialog shows first, ADB starts 2 s
                                // later, and message 202203 follows at 7 s.
                                loopCheckPort = false;
                                mUiHandler.post(() -> {
                                    dismissActivationGuide();
                                    if(mMyLoadDialog == null){
                                        mMyLoadDialog = new MyLoadDialog(FirstPageActivity.getInstance());
                                    }
                                    if(!mMyLoadDialog.isShowing()) {
                                        mMyLoadDialog.show(R.string.wait);
                                    }
                                });
                                mUiHandler.postDelayed(()->{SimpleAdbUtils.getInstance().startSimpleAdb(mUiHandler,202203);},2000);
                                mUiHandler.sendEmptyMessageDelayed(202203,7000);
                            }
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            // Interrupting this thread ends the loop with an unchecked exception.
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
        });
        MyApplication.getApplication().isInAppOrGame = 1;
        getV31DeviceList();
        getQuestionDeviceList();
        getDisplayPresent();
    }


    private void getDisplayPresent(){
        HashMap<String, String> map = new HashMap<>();
        OkHttpUtil.postRequest(mUiHandler, 202412, 202413, HttpUrlConfig.POST_GET_DISPLAY_PRESENT, map);
    }

    private void initUSBService() {
        ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {

                // myBinder is only non-null while the USB service is bound.
                myBinder = (USBService.MyBinder) service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

                myBinder = null;
            }
        };

        bindService(new Intent(this, USBService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventBusMes(EventMessage message) {//解析usb传递来的信息
        // A USB connection takes over from BLE. The state becomes 1, the BLE link is closed, and
        // the product info query is then sent, presumably over USB.
        if (message.getFlag().equalsIgnoreCase("msg_on_usn_device_connected")) {
            MyApplication.getmDeviceInfos().setmConnectionState(1);//usb连接
            MyApplication.getmDeviceInfos().setBLEConnection(false);
            if(bluetoothdevmanager.instance!=null){
                bluetoothdevmanager.instance.close();
            }

            BlueCmdManager.sendNormalCmd(BlueCmdManager.CMD_GET_DEVICE_PRODUCT_INFO);
        } else if (message.getFlag().equalsIgnoreCase("msg_on_usn_device_disconnected")) {
            // On USB disconnect the state returns to 0 and BLE is marked active again before
            // message 0 refreshes the UI.
            MyApplication.getmDeviceInfos().setmConnectionState(0);
            MyApplication.getmDeviceInfos().setBLEConnection(true);
            if(bluetoothdevmanager.instance!=null){
                bluetoothdevmanager.instance.usbclose();
            }
            mUiHandler.sendEmptyMessage(0);
        } else if(message.getFlag().equalsIgnoreCase("msg_on_ota_device_connected")){
            // Once the OTA activity message has set isOtaStart, later OTA device connections do
            // not resend the start command.
            if(!isOtaStart){
                USBService.sendData(BlueCmdManager.CMD_OTA_START);
            }
        }else if(message.getFlag().equalsIgnoreCase("msg_on_ota_start_activity")){
            isOtaStart = true;
            HashMap<String, String> map = new HashMap<>();//获取升级对应的固件信息
            // The firmware info request uses the current device's pid, vid and IC name.
            map.put("pid", MyApplication.getmDeviceInfos().getDevicePid());
            map.put("vid", MyApplication.getmDeviceInfos().getDeviceVid());
            map.put("icname", MyApplication.getmDeviceInfos().getDeviceParam());
            map.put("type", "1");
            map.put("rows", "0");
            OkHttpUtil.postRequest(mUiHandler, 202411, 202111, HttpUrlConfig.POST_GET_FW_INFO, map);

        }
    }

    private void getQuestionDeviceList(){
        LogUtil.d("获取-getQuestionDeviceList");
        HashMap<String, String> map = new HashMap<>();
        OkHttpUtil.postRequest(mUiHandler, 2024003, 2024004, HttpUrlConfig.POST_GET_QUESTION_DEVICE, map);
    }

    private void getV31DeviceList(){
        LogUtil.d("获取-getV31DeviceList");
        HashMap<String, String> map = new HashMap<>();
        OkHttpUtil.postRequest(mUiHandler, 2024001, 2024002, HttpUrlConfig.POST_GET_V31_DEVICE_LIST, map);
    }

    private boolean isActivityEnable(){
        if (isDestroyed() || isFinishing()){
            return false;
        }
        return true;
    }

    /**
     * 检测权限
     */
    private void checkSelfPermission() {
        if(Build.VERSION.SDK_INT >=31) {
            int checkResult = ContextCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT);
            int checkResult2 = ContextCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_SCAN);
            if(checkResult == PackageManager.PERMISSION_GRANTED && checkResult2 == PackageManager.PERMISSION_GRANTED){
                int checkResult3 = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION);
                int checkResult4 = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
                if(checkResult3 == PackageManager.PERMISSION_GRANTED && checkResult4 == PackageManager.PERMISSION_GRANTED) {
                    OkHttpUtil.requestSpecialDeviceList(mUiHandler, 202305, 202306);
                }else if(Build.VERSION.SDK_INT >=31) {
                    startmyservice();
                }
                return;
            }
            showBlueToothPermissionPurpose(mContext.getString(R.string.nearby_equipment_instructions), mContext.getResources().getString(R.string.nearby_devices_permission_purpose));
            ActivityCompat.requestPermissions(mActivity,
                    new String[]{
                            Manifest.permission.BLUETOOTH_CONNECT,
                            Manifest.permission.BLUETOOTH_SCAN,
                    },
                    202113);
            return;
        }else {
            int checkResult = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION);
            int checkResult2 = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
            if(checkResult == PackageManager.PERMISSION_GRANTED && checkResult2 == PackageManager.PERMISSION_GRANTED){
                OkHttpUtil.requestSpecialDeviceList(mUiHandler, 202305, 202306);
                return;
            }
        }
    }

    private void openGPS(){
        // The dialog is reused, and a showing one is dismissed before being reinitialised, so at
        // most one location prompt is visible.
        if(mMyCustomDialog == null ){
            mMyCustomDialog = new MyCustomDialog(MyApplication.getApplication());
        }
        if(mMyCustomDialog.isShowing()){
            mMyCustomDialog.dismiss();
        }
        mMyCustomDialog.initUI(mContext.getResources().getDrawable(R.mipmap.ic_launcher), getString(R.string.update_fw_tip18),mContext.getResources().getString(R.string.location_disabled),
                getString(R.string.cancel), getString(R.string.sure),false, Gravity.CENTER);
        mMyCustomDialog.setClicklistener(new MyCustomDialog.ClickListenerInterface() {
            @Override
            public void doCancel() {
                mMyCustomDialog.dismiss();
            }
            @Override
            public void doConfirm() {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // The location settings screen is opened under request code 202114.
                startActivityForResult(intent, 202114);
                mMyCustomDialog.dismiss();
            }
        });
        mMyCustomDialog.showAtLocation(main, Gravity.CENTER, 0, 0);
    }

    private void startScan() {
        // On API 31+ the service is started before the Bluetooth check, so it starts even when the
        // adapter is off.
        if (Build.VERSION.SDK_INT >= 31) {
            startmyservice();
        }
        // With Bluetooth off, the method only shows a toast; no scan starts and no timeout is
        // posted.
        if (!CommonUtils.isBluetoothAdapterOpened()) {
            MyApplication.showToast("请先打开蓝牙");

            return;
        }
        MyLog.i("my_tag", "开始扫描");
        isScanning = true;
        mOtaDevice = null;
        try {
            CH573BluetoothManager.getInstance().startScan(mScanResult);
            // Message 202112 is posted 15 s (15 × 1000 = 15000 ms) after the scan starts. If
            // startScan throws, no timeout is posted and isScanning stays true.
            mUiHandler.sendEmptyMessageDelayed(202112,15*1000);
        } catch (BLELibException e) {
            e.printStackTrace();
        }
    }

    void stopScan(){
        // The flag is cleared before stopping, so it reads false even if stopScan throws.
        isScanning = false;
        try {
            CH573BluetoothManager.getInstance().stopScan();
        } catch (BLELibException e) {
            e.printStackTrace();
        }
    }

    private void connect(BluetoothDevice mBleDevice) {
        try {
            // The connection attempt times out after 15 seconds, which is 15 * 1000L milliseconds.
            CH573OTAManager.getInstance().connect(mBleDevice.getAddress(), 15 * 1000L, new ConnectStatus() {
                @Override
                public void OnError(Throwable throwable) {
                    MyApplication.showToast(throwable.getMessage());
                }

                @Override
                public void OnConnecting() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

                @Override
                public void OnConnectSuccess(String macAddress) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The version and name queries run only while isBleDisConnect()
                            // reports true.
                            if (MyApplication.getmDeviceInfos().isBleDisConnect()) {
                                MyLog.i("my_tag", "-----获取当前设备版本信息信息---");
                                // GAMEPAD_ID_AND_VER
                                byte[] bytes = CH573OTAManager.getInstance().spWRCharacteristic(new byte[]{(byte) 0x85});
                                MyLog.i("my_tag", "GAMEPAD_ID_AND_VER = " + CommonUtils.byteToString(bytes));
                                //验证手柄返回数据
                                if (bytes != null && bytes.length >= 14) {
                                    if (MyApplication.getmDeviceInfos().isBleDisConnect()) {
                                        // The low byte is at index 3 and only that byte is masked.
                                        // For example, bytes[3] = 0x34 and bytes[4] = 0x12 give
                                        // 0x1234, which is stored as the decimal string "4660".
                                        // The pid below uses the same layout at indexes 5 and 6.
                                        String vid = String.valueOf(bytes[4] << 8 | bytes[3] & 0x00ff);
                                        String pid = String.valueOf(bytes[6] << 8 | bytes[5] & 0x00ff);
                                        String name = CommonUtils.getFWName(bytes);
                                        // The version is built from bytes 11, 12 and 13, with a
                                        // dot after the first, so it reads as "X.YZ".
                                        String fwVerCode = CommonUtils.asciiToString(String.valueOf(bytes[11])) + "." + CommonUtils.asciiToString(String.valueOf(bytes[12])) + CommonUtils.asciiToString(String.valueOf(bytes[13]));

                                        // GAMEPAD_ADV_NAME1
                                        byte[] bytes_name1 = CH573OTAManager.getInstance().spWRCharacteristic(new byte[]{(byte) 0x86});
                                        MyLog.i("my_tag", "GAMEPAD_ADV_NAME1 = " + CommonUtils.byteToString(bytes_name1));
                                        byte[] advName1 = readAdvName(bytes_name1);

                                        // GAMEPAD_ADV_NAME2
                                        byte[] bytes_name2 = CH573OTAManager.getInstance().spWRCharacteristic(new byte[]{(byte) 0x87});
                                        byte[] advName2 = readAdvName(bytes_name2);

                                        MyLog.i("my_tag", "GAMEPAD_ADV_NAME2 = " + CommonUtils.byteToString(bytes_name2));
                                        // Both name halves are required. If either is missing,
                                        // nothing is stored in the device info and no request is
                                        // sent.
                                        if (advName1 == null || advName2 == null) {
                                            return;
                                        }
                                        String bleName = CommonUtils.getBleName(advName1, advName2);
                                        MyLog.i("my_tag", "pid = " + pid + ";  vid = " + vid + ";  name = " + name + ";  fwVerCode = " + fwVerCode + ";  bleName = " + bleName);

                                        HashMap<String, String> hashMap = new HashMap<>();
                                        hashMap.put("blename", bleName);
                                        hashMap.put("model", name);
                                        hashMap.put("pid", pid);
                                        hashMap.put("vid", vid);
                                        hashMap.put("type", "1");
                                        hashMap.put("rows", "0");
                                        hashMap.put("icname", "766");

                                        // The device info and OTA params are filled in before the
                                        // request is posted, so they are already set when its
                                        // reply is handled.
                                        MyApplication.getmDeviceInfos().setmDeviceAddress(macAddress);
                                        MyApplication.getmDeviceInfos().setFwVerCode(fwVerCode);
                                        MyApplication.getmDeviceInfos().setmBluetoothName(bleName);
                                        MyApplication.getmDeviceInfos().setProjectName(name);
                                        MyApplication.getmDeviceInfos().setDevicePid(pid);
                                        MyApplication.getmDeviceInfos().setDeviceVid(vid);

                                        MyApplication.setOtaParams(hashMap);

                                        // The reply arrives on mUiHandler under message code
                                        // 202110 or 202111.
                                        OkHttpUtil.postRequest(mUiHandler, 202110, 202111, HttpUrlConfig.POST_GET_FW_INFO, hashMap);

                                    }
                                }
                            }
                        }
                    });

                }

                @Override
                public void onInvalidDevice(String address) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MyApplication.showToast("该设备不是目标设备CH573");
                            try {
                                CH573OTAManager.getInstance().disconnect(mBleDevice.getAddress(), false);
                            } catch (BLELibException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }

                @Override
                public void OnConnectTimeout(String mac) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On timeout, the only cleanup is hiding the loading dialog.
                            DialogUtil.getInstance().hideLoadingDialog();
                        }
                    });
                }

                @Override
                public void OnDisconnect(String mac, int status) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            });
        } catch (BLELibException e) {
            e.printStackTrace();
        }
    }


    /**
     * Response layout: byte 1 holds a length that counts the three header bytes, and the name
     * follows from index 3. For example, response[1] = 10 copies the seven bytes at indexes 3 to
     * 9. A length of exactly 3 gives an empty array. Null means the reply is too short or its
     * length byte is out of range.
     */
    private static byte[] readAdvName(byte[] response) {
        if (response == null || response.length < 2) {
            return null;
        }
        int length = response[1] & 0xFF;
        if (length < 3 || length > response.length) {
            return null;
        }
        byte[] advName = new byte[length - 3];
        System.arraycopy(response, 3, advName, 0, length - 3);
        return advName;
    }

    /**
     * Checks if the app has permission to write to device storage
     * <p>
     * If the app does not has permission then the user may be prompted to grant permissions
     */
    public void verifyStoragePermissions(Activity activity) {
        // Check if we have read or write permission
        if (Build.VERSION.SDK_INT >= 30 && !BuildConfig.isGooglePlayVersion) {
            if (Environment.isExternalStorageManager()) {
                DoCopyFileTask copyFileTask = new DoCopyFileTask(mActivity, mCustomTipDialog);
                copyFileTask.execute();
            } else {
                // On HarmonyOS or Huawei ROMs, prompting stops once isFirstInstall reaches 3.
                if (isFirstInstall >= 3 && (DeviceUtils.isHarmonyOs() || RomUtils.isHuaweiRom())) {
                    return;
                }

                // Without that access, message 202106 is posted after 200 ms instead of prompting
                // here.
                mUiHandler.sendEmptyMessageDelayed(202106, 200);
            }

        } else if (Build.VERSION.SDK_INT >= 23) {
            int readPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
            int writePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (readPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED) {
                DoCopyFileTask copyFileTask = new DoCopyFileTask(mActivity, mCustomTipDialog);
                copyFileTask.execute();
            } else {
                if (isFirstInstall >= 3 && (DeviceUtils.isHarmonyOs() || RomUtils.isHuaweiRom())) {
                    return;
                }
                // The purpose dialog is shown before the system request, and case 1 of
                // onRequestPermissionsResult dismisses it.
                showBlueToothPermissionPurpose(mContext.getString(R.string.storage_instructions), mContext.getString(R.string.storage_instructions_msg));
                // Request code 1 must match case 1 in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(activity, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }
        }
    }

    /**
     * Any existing purpose dialog is dismissed and dropped first, so at most one is held at a
     * time.
     */
    private void showBlueToothPermissionPurpose(String title, String message) {
        if (mPurposeDialog != null) {
            if (mPurposeDialog.isShowing()) {
                mPurposeDialog.dismiss();
            }
            mPurposeDialog = null;
        }
        mPurposeDialog = new PermissionPurposeDialog(mContext, title, message);
        mPurposeDialog.show();

    }

    private void openScanBlueToothPermissions(String title) {
        // The dialog is built once with the application context and reused. It is dismissed before
        // initUI runs again.
        if (mMyCustomDialog == null) {
            mMyCustomDialog = new MyCustomDialog(MyApplication.getApplication());
        }
        if (mMyCustomDialog.isShowing()) {
            mMyCustomDialog.dismiss();
        }
        mMyCustomDialog.initUI(title, mContext.getResources().getDrawable(R.mipmap.ic_launcher), false, false, Gravity.CENTER);
        mMyCustomDialog.setClicklistener(new MyCustomDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                // Code 202113 is the same code handled in onRequestPermissionsResult.
                PermissionUtils.goSetting(mActivity, 202113);
            }

            @Override
            public void doCancel() {

            }
        });
        mMyCustomDialog.showAtLocation(main, Gravity.CENTER, 0, 0);
    }

    //android6.0以上的permission动态申请
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 202410:
                if (mPurposeDialog != null && mPurposeDialog.isShowing()) {
                    mPurposeDialog.dismiss();
                }
                int response_1 = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION);
                int response_2 = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
                int response_3 = ContextCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT);
                int response_4 = ContextCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_SCAN);
                // The service starts only when both location permissions and both Bluetooth
                // permissions are granted.
                if (response_1 == PackageManager.PERMISSION_GRANTED && response_2 == PackageManager.PERMISSION_GRANTED) {
                    if (response_3 == PackageManager.PERMISSION_GRANTED && response_4 == PackageManager.PERMISSION_GRANTED) {
                        startmyservice();
                    }
                }
                break;
            case 202201:
                if (mPurposeDialog != null && mPurposeDialog.isShowing()) {
                    mPurposeDialog.dismiss();
                }
                break;
            case 1://安卓6.0以上添加程序所需要的权限，指定文件存储的位置
                if (mPurposeDialog != null && mPurposeDialog.isShowing()) {
                    mPurposeDialog.dismiss();
                }
                if (mSettingPagePopupWindow != null && mSettingPagePopupWindow.isShowing()) {
                    mSettingPagePopupWindow.dismiss();
                }
                // Only the first result is checked, which is READ_EXTERNAL_STORAGE given the order
                // used in the request.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //用户同意使用write

                    DoCopyFileTask copyFileTask = new DoCopyFileTask(mActivity, mCustomTipDialog);
                    copyFileTask.execute();

                } else {
                    // Google Play builds show no explanation dialog when the permission is denied.
                    if (!BuildConfig.isGooglePlayVersion) {
                        mCustomDialog = new CustomDialog(mContext,
                                mContext.getResources().getString(R.string.ask_for_permission),
                                mContext.getResources().getString(R.string.maneactivity_tip1),
                                getResources().getDrawable(R.mipmap.ic_launcher), false, false);
                        mCustomDialog.setCanceledOnTouchOutside(false);
                        mCustomDialog.setClicklistener(new CustomDialog.ClickListenerInterface() {
                            @Override
                            public void doConfirm() {
                                mCustomDialog.dismiss();
                            }

                            @Override
                            public void doCancel() {
                                mCustomDialog.dismiss();
                            }
                        });
                        mCustomDialog.show();
                    }
                }
                break;
            case 202113:
                if (mPurposeDialog != null && mPurposeDialog.isShowing()) {
                    mPurposeDialog.dismiss();
                }
                int responseLocation1 = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION);
                int responseLocation2 = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
                // When location is granted, the special device list is fetched. Otherwise, on API
                // 31 and above, the service can still start if both Bluetooth permissions are
                // held.
                if (responseLocation1 == PackageManager.PERMISSION_GRANTED && responseLocation2 == PackageManager.PERMISSION_GRANTED) {
                    OkHttpUtil.requestSpecialDeviceList(mUiHandler, 202305, 202306);

                } else {
                    if (Build.VERSION.SDK_INT >= 31) {
                        int responseConnect = ContextCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT);
                        int responseScan = ContextCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_SCAN);
                        if (responseConnect == PackageManager.PERMISSION_GRANTED && responseScan == PackageManager.PERMISSION_GRANTED) {
                            startmyservice();
                        } else {
                            MyLog.i("my_tag", "-----Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
                        }
                    }
                }
                break;
            default:
                // Request codes not handled above are passed to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    /**
     * 初始化控件
     */
    private void initViewOfSunyesMaxGame() {
        gv_official_game_sunyes_max = findViewById(R.id.gv_official_game_sunyes_max);
        // The adapter is built over the same list field that the menu actions later replace, which
        // is why every reload ends with adapter.refresh(list).
        mSunyesMaxGameItemsAdapter = new SunyesMaxGameItemsAdapter(mContext, mSunyesMaxGamePresetList);
        // The add-app entry goes in as the first and only item before any presets are loaded, so
        // the grid shows at least the add button.
        mSunyesMaxGamePresetList.add(CommonUtils.getAddAppSunyesMaxGamePreset(mContext));
        gv_official_game_sunyes_max.setAdapter(mSunyesMaxGameItemsAdapter);
        gv_official_game_sunyes_max.setVisibility(View.VISIBLE);
        // item监听
        gv_official_game_sunyes_max.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                               @Override
                                                               public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                                                                   // The grid always ends with the add-app entry,
                                                                   // appended after every reload, so the last position
                                                                   // is the add button and every earlier position is a
                                                                   // stored preset.
                                                                   if (position == mSunyesMaxGamePresetList.size() - 1) {
                                                                       // 点击最后一个添加APP按钮，跳转到已装APP列表界面
                                                                       startInstalledAppListActivityForResult(-1);
                                                                   } else {
                                                                       // A new popup menu is built on every tap, so its
                                                                       // entries always reflect the current device mode and
                                                                       // mapping capacity.
                                                                       popMenuSGP = new PopMenuSGP(mContext, 0);
                                                                       popMenuSGP.addItem(new PopMenuSGP.Item(mContext
                                                                               .getString(R.string.location_list13), R.mipmap.pointb1, "related_games"));
                                                                       popMenuSGP.addItem(new PopMenuSGP.Item(mContext
                                                                               .getString(R.string.location_list14), R.mipmap.pointb1, "edit_name"));
                                                                       popMenuSGP.addItem(new PopMenuSGP.Item(mContext
                                                                               .getString(R.string.location_list3), R.mipmap.pointb1, "start_the_game"));
                                                                       popMenuSGP.addItem(new PopMenuSGP.Item(mContext
                                                                               .getString(R.string.location_list4), R.mipmap.pointb1, "edit_preset"));
                                                                       if (MyApplication.getmDeviceInfos().getDeviceMode() == 0) {
                                                                           // 0 为普通模式
                                                                           popMenuSGP.addItem(new PopMenuSGP.Item(mContext
                                                                                   .getString(R.string.first_page_tip18), R.mipmap.pointb1, "download_preset_to_f1"));
                                                                           popMenuSGP.addItem(new PopMenuSGP.Item(mContext
                                                                                   .getString(R.string.first_page_tip19), R.mipmap.pointb1, "download_preset_to_f2"));
                                                                           popMenuSGP.addItem(new PopMenuSGP.Item(mContext
                                                                                   .getString(R.string.first_page_tip20), R.mipmap.pointb1, "download_preset_to_f3"));
                                                                           popMenuSGP.addItem(new PopMenuSGP.Item(mContext
                                                                                   .getString(R.string.first_page_tip21), R.mipmap.pointb1, "download_preset_to_f4"));
                                                                           popMenuSGP.addItem(new PopMenuSGP.Item(mContext
                                                                                   .getString(R.string.first_page_tip22), R.mipmap.pointb1, "download_preset_to_f5"));
                                                                       } else {// 其他模式：映射容量不小于4时可下载到上下左右方向
                                                                           // In modes other than 0, the four direction targets
                                                                           // are offered only when getMapMaxNum() is at least
                                                                           // 4. With 3 or fewer, a single generic download
                                                                           // entry is offered instead.
                                                                           if (MyApplication.getmDeviceInfos().getMapMaxNum() >= 4) {
                                                                               popMenuSGP.addItem(new PopMenuSGP.Item(mContext
                                                                                       .getString(R.string.first_page_tip23), R.mipmap.pointb1, "download_preset_to_up"));
                                                                               popMenuSGP.addItem(new PopMenuSGP.Item(mContext
                                                                                       .getString(R.string.first_page_tip24), R.mipmap.pointb1, "download_preset_to_right"));
                                                                               popMenuSGP.addItem(new PopMenuSGP.Item(mContext
                                                                                       .getString(R.string.first_page_tip25), R.mipmap.pointb1, "download_preset_to_down"));
                                                                               popMenuSGP.addItem(new PopMenuSGP.Item(mContext
                                                                                       .getString(R.string.first_page_tip26), R.mipmap.pointb1, "download_preset_to_left"));
                                                                           } else {
                                                                               popMenuSGP.addItem(new PopMenuSGP.Item(mContext
                                                                                       .getString(R.string.location_list2), R.mipmap.pointb1, "download_preset"));
                                                                           }
                                                                       }
                                                                       popMenuSGP.addItem(new PopMenuSGP.Item(mContext
                                                                               .getString(R.string.location_list5), R.mipmap.pointb1, "delete_preset"));

                                                                       popMenuSGP.setOnItemClickListener(new
                                                                                                                 AdapterView.OnItemClickListener() {
                                                                                                                     @Override
                                                                                                                     public void onItemClick(AdapterView<?>
                                                                                                                                                     menuParent, View menuView, int i, long menuId) {
                                                                                                                         MyLog.i("ItemFlag", "---" + popMenuSGP
                                                                                                                                 .geiItemFlag(i));

                                                                                                                         // These flag strings must match the third argument
                                                                                                                         // of the PopMenuSGP.Item entries added above. A flag
                                                                                                                         // with no case here falls to default and only closes
                                                                                                                         // the menu.
                                                                                                                         switch (popMenuSGP.geiItemFlag(i)) {
                                                                                                                             case "start_the_game":
                                                                                                                                 // 启动游戏
                                                                                                                                 if (!CommonUtils.isAvilible(mContext,
                                                                                                                                         mSunyesMaxGamePresetList.get(position)
                                                                                                                                                 .getAppPackageName())) {
                                                                                                                                     MyApplication.showToast(mContext
                                                                                                                                             .getResources().getString(R.string.app_not_install));
                                                                                                                                     // This return leaves the menu listener before
                                                                                                                                     // popMenuSGP.dismiss() at the end, so the menu stays
                                                                                                                                     // open when the game is not installed. The same
                                                                                                                                     // applies to the return in edit_preset.
                                                                                                                                     return;
                                                                                                                                 }
                                                                                                                                 // The game is launched first. The preset upload that
                                                                                                                                 // follows only happens when the service handler
                                                                                                                                 // exists, test-key mode is off and the connection
                                                                                                                                 // state is 1; otherwise the game simply starts.
                                                                                                                                 CommonUtils.startInstallApp(mContext,
                                                                                                                                         mSunyesMaxGamePresetList.get(position).getAppPackageName());
                                                                                                                                 // sgpId and mSunyesMaxGamePreset are declared in
                                                                                                                                 // this case, and Java scopes them to the whole
                                                                                                                                 // switch block, so the download_preset case below
                                                                                                                                 // assigns them without declaring them again. Moving
                                                                                                                                 // or bracing this case would break that later case.
                                                                                                                                 int sgpId = 0;
                                                                                                                                 // Device mode 0 uses preset set 0 and every other
                                                                                                                                 // mode uses set 1. The queryAll calls below use the
                                                                                                                                 // same split, so the lookup and the list stay on the
                                                                                                                                 // same set.
                                                                                                                                 if (MyApplication.getmDeviceInfos().getDeviceMode() == 0)
                                                                                                                                     sgpId = 0;
                                                                                                                                 else
                                                                                                                                     sgpId = 1;
                                                                                                                                 SunyesMaxGamePreset mSunyesMaxGamePreset = mDBManager.queryByGame(mSunyesMaxGamePresetList.get(position).getAppName(), sgpId);
                                                                                                                                 if (CommonUtils.isStringValid(mSunyesMaxGamePreset.getPresetPath())) {
                                                                                                                                     if (bluetoothdevmanager.servicehandle != null && !MyApplication.isTestKeyMode
                                                                                                                                             && MyApplication.getmDeviceInfos().getmConnectionState() == 1) {
                                                                                                                                         // isOpenGame is set only on this launch path, and
                                                                                                                                         // only just before a preset upload, so it separates
                                                                                                                                         // launch-time uploads from the plain download_preset
                                                                                                                                         // menu action.
                                                                                                                                         isOpenGame = true;
                                                                                                                                         saveLocaltionPresetFileToDevice(mSunyesMaxGamePreset, mSunyesMaxGamePresetList.get(position).getAppName());
                                                                                                                                     }
                                                                                                                                 } else if (bluetoothdevmanager.servicehandle != null) {
                                                                                                                                     Message msg2 = new
                                                                                                                                             Message();
                                                                                                                                     msg2.what = 20037;
                                                                                                                                     msg2.obj = mSunyesMaxGamePresetList.get(position).getAppName();
                                                                                                                                     bluetoothdevmanager.servicehandle.sendMessageDelayed
                                                                                                                                             (msg2, 800);
                                                                                                                                 }
                                                                                                                                 break;
                                                                                                                             case "related_games":
                                                                                                                                 // An existing entry passes its own smgpId, while the
                                                                                                                                 // add button passes -1. The same screen is used both
                                                                                                                                 // to relate a game to an existing preset and to add
                                                                                                                                 // a new one.
                                                                                                                                 startInstalledAppListActivityForResult(mSunyesMaxGamePresetList.get(position).getSmgpId());
                                                                                                                                 break;
                                                                                                                             case "edit_name":
                                                                                                                                 // One rename dialog is reused across edits. initData
                                                                                                                                 // and the listener are set again on each use, so
                                                                                                                                 // tv_sure always acts on the entry tapped most
                                                                                                                                 // recently.
                                                                                                                                 if (mInputTitleDialog == null) {
                                                                                                                                     mInputTitleDialog = new InputTitleDialog(mContext);
                                                                                                                                 }
                                                                                                                                 mInputTitleDialog.initData(mSunyesMaxGamePresetList.get(position).getSmgpId(), mSunyesMaxGamePresetList.get(position).getAppName());
                                                                                                                                 mInputTitleDialog.setClicklistener(new InputTitleDialog.ClickListenerInterface() {
                                                                                                                                     @Override
                                                                                                                                     public void tv_sure(String appName, int id) {
                                                                                                                                         if (mDBManager != null) {
                                                                                                                                             // The rename is skipped when mDBManager is null, but
                                                                                                                                             // the list is still reloaded through mDBManager on
                                                                                                                                             // the lines below.
                                                                                                                                             mDBManager.updatePresetNameById(appName, id);
                                                                                                                                         }
                                                                                                                                         // The list is rebuilt from the database for the
                                                                                                                                         // current mode after the rename, so the grid shows
                                                                                                                                         // the stored name. The add-app entry is then
                                                                                                                                         // appended again to keep it last.
                                                                                                                                         mSunyesMaxGamePresetList.clear();
                                                                                                                                         getGameListNum = 0;
                                                                                                                                         if (MyApplication.getmDeviceInfos().getDeviceMode() == 0)
                                                                                                                                             mSunyesMaxGamePresetList = mDBManager.queryAll(0);
                                                                                                                                         else
                                                                                                                                             mSunyesMaxGamePresetList = mDBManager.queryAll(1);
                                                                                                                                         // Appending the add-app entry after every reload
                                                                                                                                         // keeps the last-position check in the grid click
                                                                                                                                         // handler correct.
                                                                                                                                         mSunyesMaxGamePresetList.add(CommonUtils.getAddAppSunyesMaxGamePreset(mContext));
                                                                                                                                         mSunyesMaxGameItemsAdapter.refresh(mSunyesMaxGamePresetList);
                                                                                                                                         mInputTitleDialog.dismiss();
                                                                                                                                     }

                                                                                                                                     @Override
                                                                                                                                     public void tv_cancel() {
                                                                                                                                         mInputTitleDialog.dismiss();
                                                                                                                                     }
                                                                                                                                 });
                                                                                                                                 mInputTitleDialog.showAtLocation
                                                                                                                                         (main, Gravity.CENTER, 0, 0);
                                                                                                                                 break;
                                                                                                                             case "edit_preset":
                                                                                                                                 if (!CommonUtils.isAvilible(mContext,
                                                                                                                                         mSunyesMaxGamePresetList.get(position).getAppPackageName())) {
                                                                                                                                     MyApplication.showToast(mContext
                                                                                                                                             .getResources().getString(R.string.app_not_install));
                                                                                                                                     return;
                                                                                                                                 }
                                                                                                                                 // Editing wraps the grid entry in an
                                                                                                                                 // OfficialGamePreset so the shared edit dialog can
                                                                                                                                 // be reused. It is only offered once the target app
                                                                                                                                 // is confirmed installed.
                                                                                                                                 OfficialGamePreset mOfficialGamePreset = new
                                                                                                                                         OfficialGamePreset(mSunyesMaxGamePresetList.get
                                                                                                                                         (position), 1);
                                                                                                                                 showEditPresetDialog
                                                                                                                                         (mOfficialGamePreset);
                                                                                                                                 break;
                                                                                                                             case "download_preset":
                                                                                                                                 if (MyApplication.getmDeviceInfos().getDeviceMode() == 0)
                                                                                                                                     sgpId = 0;
                                                                                                                                 else
                                                                                                                                     sgpId = 1;
                                                                                                                                 mSunyesMaxGamePreset = mDBManager.queryByGame(mSunyesMaxGamePresetList.get(position).getAppName(), sgpId);
                                                                                                                                 // Unlike the launch path, a missing preset file
                                                                                                                                 // shows a toast here instead of posting a message to
                                                                                                                                 // the service. A valid file is still uploaded only
                                                                                                                                 // when connected and not in test-key mode.
                                                                                                                                 if (CommonUtils.isStringValid(mSunyesMaxGamePreset.getPresetPath())) {
                                                                                                                                     if (bluetoothdevmanager.servicehandle != null && !MyApplication.isTestKeyMode
                                                                                                                                             && MyApplication.getmDeviceInfos().getmConnectionState() == 1) {
                                                                                                                                         saveLocaltionPresetFileToDevice(mSunyesMaxGamePreset, mSunyesMaxGamePresetList.get(position).getAppName());
                                                                                                                                     }
                                                                                                                                 } else {
                                                                                                                                     MyApplication.showToast(mContext
                                                                                                                                             .getResources().getString(R.string.location_list9));
                                                                                                                                 }
                                                                                                                                 break;
                                                                                                                             case "delete_preset":
                                                                                                                                 // The database row is removed by smgpId and the
                                                                                                                                 // stored drawable by app name. The list is then
                                                                                                                                 // reloaded for the current mode and the add entry
                                                                                                                                 // appended again before refreshing the grid.
                                                                                                                                 mDBManager.delete(mSunyesMaxGamePresetList.get(position).getSmgpId());
                                                                                                                                 CommonUtils.delDrawable(mContext, mSunyesMaxGamePresetList.get(position).getAppName());
                                                                                                                                 if (MyApplication.getmDeviceInfos().getDeviceMode() == 0)
                                                                                                                                     mSunyesMaxGamePresetList = mDBManager.queryAll(0);
                                                                                                                                 else
                                                                                                                                     mSunyesMaxGamePresetList = mDBManager.queryAll(1);
                                                                                                                                 mSunyesMaxGamePresetList.add(CommonUtils.getAddAppSunyesMaxGamePreset(mContext));
                                                                                                                                 mSunyesMaxGameItemsAdapter.refresh(mSunyesMaxGamePresetList);
                                                                                                                                 break;
                                                                                                                             // F1 to F5 map to the consecutive codes 201811 to
                                                                                                                             // 201815, together with the tapped grid position.
                                                                                                                             case "download_preset_to_f1":
                                                                                                                                 saveLocaltionSunYesMaxPresetFileToDeviceDesignatedLocation(201811, position);
                                                                                                                                 break;
                                                                                                                             case "download_preset_to_f2":
                                                                                                                                 saveLocaltionSunYesMaxPresetFileToDeviceDesignatedLocation(201812, position);
                                                                                                                                 break;
                                                                                                                             case "download_preset_to_f3":
                                                                                                                                 saveLocaltionSunYesMaxPresetFileToDeviceDesignatedLocation(201813, position);
                                                                                                                                 break;
                                                                                                                             case "download_preset_to_f4":
                                                                                                                                 saveLocaltionSunYesMaxPresetFileToDeviceDesignatedLocation(201814, position);
                                                                                                                                 break;
                                                                                                                             case "download_preset_to_f5":
                                                                                                                                 saveLocaltionSunYesMaxPresetFileToDeviceDesignatedLocation(201815, position);
                                                                                                                                 break;
                                                                                                                             // The direction entries reuse the first four slot
                                                                                                                             // codes of the F1–F4 entries: up 201811, right
                                                                                                                             // 201812, down 201813, left 201814. Only one of the
                                                                                                                             // two groups is ever added to the menu, depending on
                                                                                                                             // device mode.
                                                                                                                             case "download_preset_to_up":
                                                                                                                                 saveLocaltionSunYesMaxPresetFileToDeviceDesignatedLocation(201811, position);
                                                                                                                                 break;
                                                                                                                             case "download_preset_to_right":
                                                                                                                                 saveLocaltionSunYesMaxPresetFileToDeviceDesignatedLocation(201812, position);
                                                                                                                                 break;
                                                                                                                             case "download_preset_to_down":
                                                                                                                                 saveLocaltionSunYesMaxPresetFileToDeviceDesignatedLocation(201813, position);
                                                                                                                                 break;
                                                                                                                             case "download_preset_to_left":
                                                                                                                                 saveLocaltionSunYesMaxPresetFileToDeviceDesignatedLocation(201814, position);
                                                                                                                                 break;
                                                                                                                             default:
                                                                                                                                 break;
                                                                                                                         }
                                                                                                                         popMenuSGP.dismiss();
                                                                                                                     }
                                                                                                                 });
                                                                       // The menu drops down anchored to the tapped grid
                                                                       // cell.
                                                                       popMenuSGP.showAsDropDown(view, 0, 0);
                                                                   }
                                                               }
                                                           }
        );
    }

    /**
     * 显示悬浮窗权限的询问对话框
     */
    private void checkFloatPermission() {
        // Any earlier permission dialog is dismissed and dropped first, so at most one is on
        // screen at a time.
        if (mCustomDialog != null) {
            if (mCustomDialog.isShowing())
                mCustomDialog.dismiss();

            mCustomDialog = null;
        }
        mCustomDialog = new CustomDialog(mContext, getResources().getString(R.string.ask_for_permission), getResources().
                getString(R.string.permission_info), getResources().getDrawable(R.mipmap.ic_launcher), false, false);
        // Touching outside does not close the dialog, so the user has to choose confirm or cancel.
        mCustomDialog.setCanceledOnTouchOutside(false);

        mCustomDialog.setClicklistener(new CustomDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                // The settings screen is opened only when the API level is strictly above M. On M
                // itself, and below, confirming just closes the dialog.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    if (mActivity != null) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse
                                ("package:" + getPackageName()));
                        // The result arrives through mActivity's onActivityResult under request
                        // code 1234. When mActivity is null, confirming only closes the dialog.
                        mActivity.startActivityForResult(intent, 1234);
                    }
                }

                // The dialog is closed in both branches, whether or not the settings screen was
                // opened.
                mCustomDialog.dismiss();
            }

            @Override
            public void doCancel() {
                mCustomDialog.dismiss();
            }
        });

        mCustomDialog.show();
    }


    private void initViewFactoryManager() {
        ll_factory_manager = (LinearLayout) findViewById(R.id.ll_factory_manager);
        current_device_icon = (ImageView) findViewById(R.id.current_device_icon);//图标
        tv_device_content = (TextView) findViewById(R.id.tv_device_content);//详情内容
        tv_factory_name = (TextView) findViewById(R.id.tv_factory_name);//设备名称
        tv_factory_name1 = (TextView) findViewById(R.id.tv_factory_name1);//厂家内容
        tv_factory_contact = (TextView) findViewById(R.id.tv_factory_contact);//联系方式
        // The factory panel starts hidden and is only shown once factory data is available.
        ll_factory_manager.setVisibility(View.GONE);
    }


    /**
     * 显示厂家内容
     */
    private void showFactoryContent(FactoryInfo factoryInfo) {
        // Glide shows the launcher icon until the small picture loads, and keeps showing it if the
        // load does not complete.
        Glide.with(mContext).load(Uri.parse(mFactoryInfo.getSmallPic())).
                placeholder(R.mipmap.ic_launcher).into(current_device_icon);
        tv_factory_name.setText(mFactoryInfo.getName());
        tv_factory_contact.setText(mFactoryInfo.getPhone());
        tv_factory_name1.setText(mFactoryInfo.getContent());
        // The click handlers read mFactoryInfo at click time, so they use whatever factory info
        // the field holds when tapped, not when the listener was set.
        tv_device_content.setOnClickListener(new View.OnClickListener() {//设备内容点击查看
            @Override
            public void onClick(View view) {
                // An empty or invalid detail shows a toast instead of opening a blank detail
                // screen.
                if (CommonUtils.isStringValid(mFactoryInfo.getDetail())) {
                    Intent stdIntent = new Intent(FirstPageActivity.this, DeviceContentActivity.class);
                    // REORDER_TO_FRONT brings an existing DeviceContentActivity to the front
                    // instead of stacking a new one. In that case the new detail text arrives
                    // through onNewIntent, not onCreate.
                    stdIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    stdIntent.putExtra("device_content", mFactoryInfo.getDetail());
                    startActivity(stdIntent);
                } else {
                    MyApplication.showToast(mContext.getResources().getString(R.string.first_page_tip30));
                }
            }
        });

        current_device_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picture gallery only opens when the connected Bluetooth name is a SunYes Max
                // device; for other devices the tap does nothing.
                if (!MyApplication.isSunYesMaxDevice(MyApplication.getmDeviceInfos().getmBluetoothName()))//判断是否是宿空手柄
                    return;
                // The list is cleared and rebuilt on every tap, so it never carries pictures from
                // an earlier tap.
                imageUrlList.clear();
                // Up to five pictures are kept in field order, each only if it is a valid string
                // and a picture URL. For example, if only the second and fourth are valid, the
                // gallery gets two pages in that order.
                if (CommonUtils.isStringValid(mFactoryInfo.getPic()) && CommonUtils.isPicUrl(mFactoryInfo.getPic()))
                    imageUrlList.add(mFactoryInfo.getPic());
                if (CommonUtils.isStringValid(mFactoryInfo.getPic_second()) && CommonUtils.isPicUrl(mFactoryInfo.getPic_second()))
                    imageUrlList.add(mFactoryInfo.getPic_second());
                if (CommonUtils.isStringValid(mFactoryInfo.getPic_third()) && CommonUtils.isPicUrl(mFactoryInfo.getPic_third()))
                    imageUrlList.add(mFactoryInfo.getPic_third());
                if (CommonUtils.isStringValid(mFactoryInfo.getPic_fourth()) && CommonUtils.isPicUrl(mFactoryInfo.getPic_fourth()))
                    imageUrlList.add(mFactoryInfo.getPic_fourth());
                if (CommonUtils.isStringValid(mFactoryInfo.getPic_fifth()) && CommonUtils.isPicUrl(mFactoryInfo.getPic_fifth()))
                    imageUrlList.add(mFactoryInfo.getPic_fifth());


                // With no usable picture, a toast is shown and no dialog is created.
                if (imageUrlList.size() == 0) {
                    MyApplication.showToast("大图不存在！");
                    return;
                }

                // The old gallery dialog is dismissed and replaced, so the new one is built from
                // the list just collected.
                if (pagerDialog != null) {
                    if (pagerDialog.isShowing())
                        pagerDialog.dismiss();

                    pagerDialog = null;
                }
                pagerDialog = new PagerDialog(mContext, imageUrlList);
                pagerDialog.show();
            }
        });
    }

    /**
     * 初始化官方预设
     */
    private void initViewOfficialGame() {
        mRefreshLayout = (DaisyRefreshLayout) findViewById(R.id.refresh_layout);

        // Load-more is off, so only a pull-down starts a request from this layout.
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setOnRefreshListener(new BaseRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 下拉刷新：清除原有数据并请求第一页数据
                MyApplication.getmOfficialGamePresetList().clear();
                // Both are reset before the request goes out, so the reply to this request is
                // handled as a fresh first page rather than appended to old data.
                isPullDownRefresh = true;
                getGameListNum = 0;
                // 请求游戏库
                OkHttpUtil.postGetGamePresetList(mUiHandler, 201874, 201875,
                        mContext);
                MyLog.i("my_tag", "mRefreshLayout");
                // The spinner stops after a fixed 3500 ms, and 201904 is sent whether or not the
                // preset request has answered by then. new Handler() binds to the looper of the
                // thread running onRefresh.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.setRefreshing(false);
                        mUiHandler.sendEmptyMessage(201904);
                    }
                }, 3500);
            }
        });

        gv_official_game = (GridView) findViewById(R.id.gv_official_game);
        iv_game_list_ask = (ImageView) findViewById(R.id.iv_game_list_ask);
        tv_game_list = (TextView) findViewById(R.id.tv_game_list);
        ll_game_list = (LinearLayout) findViewById(R.id.ll_game_list);
        // The header and grid both start hidden, and nothing in this method makes them visible.
        ll_game_list.setVisibility(View.GONE);
        gv_official_game.setVisibility(View.GONE);
        // The adapter is built over the application-wide preset list. This is the same list the
        // refresh, rename and delete paths clear or shrink, and after a delete the adapter is
        // refreshed explicitly.
        mOfficialGameItemsAdapter = new OfficialGameItemsAdapter(mContext,
                MyApplication.getmOfficialGamePresetList());
        gv_official_game.setAdapter(mOfficialGameItemsAdapter);
        // Screen adaptation is switched off and the tap count cleared every time the grid is set
        // up. The hidden ten-tap switch must be used again after each setup.
        MyApplication.getmDeviceInfos().setShowScreenAdaptation(false);
        clickNum = 0;

        tv_game_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tenth tap on the title turns screen adaptation on and restarts the count.
                // Taps 1 to 9 do nothing visible, and tap 10 shows "ok".
                clickNum++;
                if (clickNum >= 10) {
                    clickNum = 0;
                    MyApplication.getmDeviceInfos().setShowScreenAdaptation(true);
                    // 显示适配
                    CommonUtils.showMsg(mContext, "ok");
                }
            }
        });

        iv_game_list_ask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A previous tip dialog is dismissed and released before a new one is built, so
                // only one exists.
                if (mCustomTipDialog != null) {
                    if (mCustomTipDialog.isShowing()) {
                        mCustomTipDialog.dismiss();
                    }
                    mCustomTipDialog = null;
                }
                // The tip text depends on whether the connected Bluetooth name passes
                // isSunYesMaxDevice. Matching names get location_list6 and all others get
                // location_list7.
                if (MyApplication.isSunYesMaxDevice(MyApplication.getmDeviceInfos().getmBluetoothName())) {
                    mCustomTipDialog = new CustomTipDialog(mActivity, getResources().getString(R.string.op46),
                            getResources().getString(R.string.location_list6),
                            getResources().getDrawable(R.mipmap.ic_launcher));
                } else {
                    mCustomTipDialog = new CustomTipDialog(mActivity, getResources().getString(R.string.op46),
                            getResources().getString(R.string.location_list7),
                            getResources().getDrawable(R.mipmap.ic_launcher));
                }

                mCustomTipDialog.setClicklistener(new CustomTipDialog.ClickListenerInterface() {
                    @Override
                    public void doConfirm() {
                        mCustomTipDialog.dismiss();
                    }
                });
                mCustomTipDialog.show();
            }
        });

        gv_official_game.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Each grid click builds a new menu, and this only drops the reference to the
                // earlier one.
                if (popMenuSGP != null) {
                    popMenuSGP = null;
                }
                // The last cell of the grid is always the "choose other" entry, whatever its
                // dataOrg. It opens the installed-app list with -1 instead of a preset id.
                if (position == MyApplication.getmOfficialGamePresetList().size() - 1) {
                    //选择等其余
                    startInstalledAppListActivityForResult(-1);
                } else if (MyApplication.getmOfficialGamePresetList().get(position).getDataOrg() == 0) {
                    popMenuSGP = new PopMenuSGP(mContext, 0);
                    // 预览
                    popMenuSGP.addItem(new PopMenuSGP.Item(mContext.getString(R.string.first_page_tip17),
                            R.mipmap.pointb1, "preview"));
                    // 下载应用
                    if (!Locale.getDefault().toString().contains("zh_CN")) {
                        popMenuSGP.addItem(new PopMenuSGP.Item(mContext.getString(R.string.analyse_crc_text3),
                                R.mipmap.pointb1, "download_game"));
                    }

                    // Device mode 0 offers the five slots f1 to f5. Other modes offer four
                    // directions when getMapMaxNum() is at least 4, and otherwise a single
                    // "download_preset" entry.
                    if (MyApplication.getmDeviceInfos().getDeviceMode() == 0) {
                        popMenuSGP.addItem(new PopMenuSGP.Item(mContext.getString(R.string.first_page_tip18),
                                R.mipmap.pointb1, "download_preset_to_f1"));
                        popMenuSGP.addItem(new PopMenuSGP.Item(mContext.getString(R.string.first_page_tip19),
                                R.mipmap.pointb1, "download_preset_to_f2"));
                        popMenuSGP.addItem(new PopMenuSGP.Item(mContext.getString(R.string.first_page_tip20),
                                R.mipmap.pointb1, "download_preset_to_f3"));
                        popMenuSGP.addItem(new PopMenuSGP.Item(mContext.getString(R.string.first_page_tip21),
                                R.mipmap.pointb1, "download_preset_to_f4"));
                        popMenuSGP.addItem(new PopMenuSGP.Item(mContext.getString(R.string.first_page_tip22),
                                R.mipmap.pointb1, "download_preset_to_f5"));
                    } else {
                        if (MyApplication.getmDeviceInfos().getMapMaxNum() >= 4) {
                            popMenuSGP.addItem(new PopMenuSGP.Item(mContext.getString(R.string.first_page_tip23),
                                    R.mipmap.pointb1, "download_preset_to_up"));
                            popMenuSGP.addItem(new PopMenuSGP.Item(mContext.getString(R.string.first_page_tip24),
                                    R.mipmap.pointb1, "download_preset_to_right"));
                            popMenuSGP.addItem(new PopMenuSGP.Item(mContext.getString(R.string.first_page_tip25),
                                    R.mipmap.pointb1, "download_preset_to_down"));
                            popMenuSGP.addItem(new PopMenuSGP.Item(mContext.getString(R.string.first_page_tip26),
                                    R.mipmap.pointb1, "download_preset_to_left"));
                        } else {
                            popMenuSGP.addItem(new PopMenuSGP.Item(mContext.getString(R.string.first_page_tip23_1),
                                    R.mipmap.pointb1, "download_preset"));
                        }
                    }


                    // Despite its name, requestCode is the index of the tapped menu row.
                    // geiItemFlag turns it into the string flag given to addItem, so every case
                    // label below must match one of those flags exactly.
                    popMenuSGP.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int requestCode,
                                                long arg3) {
                            // The menu captures the grid position when it is built. A pull-down
                            // refresh or a delete can clear or shrink the shared list while the
                            // menu is open, so a position that is now out of range just closes the
                            // menu.
                            if (MyApplication.getmOfficialGamePresetList().size() <= position) {
                                popMenuSGP.dismiss();
                                return;
                            }
                            // This is recorded for every menu action, including preview and store
                            // download, not only preset downloads.
                            currentDownLoadGameName = MyApplication.getmOfficialGamePresetList().get(position)
                                    .getGameName();
                            MyLog.i("ItemFlag", "---" + popMenuSGP.geiItemFlag(requestCode));
                            String flag = popMenuSGP.geiItemFlag(requestCode);
                            switch (flag) {
                                case "preview":// 查看预览图
                                    String presetPic;

                                    // The preview image depends on the device. Mode 0 uses the
                                    // throne picture, and any other mode with makeup 2 uses the
                                    // single picture. Every other case uses the handle picture.
                                    if (MyApplication.getmDeviceInfos().getDeviceMode() == 0) {
                                        presetPic = MyApplication.getmOfficialGamePresetList().get(position)
                                                .getThronePicUrl();
                                    } else {
                                        if (MyApplication.getmDeviceInfos().getDeviceMakeup() == 2) {
                                            presetPic = MyApplication.getmOfficialGamePresetList().get(position)
                                                    .getAndroid_singlePic();
                                        } else {
                                            presetPic = MyApplication.getmOfficialGamePresetList().get(position)
                                                    .getHandlePicUrl();
                                        }
                                    }
                                    String android_pulgPic = MyApplication.getmOfficialGamePresetList().get(position)
                                            .getExclusivePic();

                                    // The exclusive picture wins whenever it is a picture URL. The
                                    // device-specific picture is used only as the fallback, and if
                                    // neither is a picture URL a toast is shown instead.
                                    if (CommonUtils.isPicUrl(presetPic) || CommonUtils.isPicUrl(android_pulgPic)) {
                                        Intent tempIntent = new Intent(FirstPageActivity.this,
                                                PreviewPresetActivity.class);
                                        tempIntent.putExtra("effect_preview_url",
                                                CommonUtils.isPicUrl(android_pulgPic) ? android_pulgPic : presetPic);
                                        startActivity(tempIntent);
                                    } else {
                                        MyApplication.showToast(mContext.getResources()
                                                .getString(R.string.first_page_tip29));
                                    }
                                    break;
                                case "download_game":
                                    if (CommonUtils.isStringValid(MyApplication.getmOfficialGamePresetList()
                                            .get(position).getAndroid_url())) {
                                        try {
                                            // The Play Store package is tried first. If no
                                            // activity resolves, the same URL is offered to any
                                            // app that can view it, and if that also fails to
                                            // resolve, nothing happens and no message is shown.
                                            Intent intent_download = new Intent(Intent.ACTION_VIEW);
                                            intent_download.setData(Uri.parse(MyApplication
                                                    .getmOfficialGamePresetList().get(position).getAndroid_url()));
                                            intent_download.setPackage("com.android.vending");
                                            if (intent_download.resolveActivity(mContext.getPackageManager()) != null) {
                                                mContext.startActivity(intent_download);
                                            } else {
                                                Intent intent_download_two = new Intent(
                                                        Intent.ACTION_VIEW);
                                                intent_download_two.setData(Uri.parse(MyApplication
                                                        .getmOfficialGamePresetList().get(position)
                                                        .getAndroid_url()));
                                                if (intent_download_two.resolveActivity(mContext
                                                        .getPackageManager()) != null) {
                                                    mContext.startActivity(intent_download_two);
                                                }
                                            }
                                        } catch (ActivityNotFoundException e) {
                                            MyLog.i("my_tag", "GoogleMarket Intent not found");
                                        }

                                    } else {
                                        MyApplication.showToast(mContext.getResources()
                                                .getString(R.string.analyse_crc_text4));
                                    }

                                    break;
                                // The single-slot option writes to the same "up" target as the
                                // first direction. For example, a device with getMapMaxNum() of 3
                                // only gets this entry, and its preset goes to "up".
                                case "download_preset":
                                    downloadPresetTo("up", MyApplication.getmOfficialGamePresetList().get(position)
                                            , MyApplication.getmOfficialGamePresetList().get(position).getPresetUrl());

                                    // Any earlier download dialog is dismissed and dropped first,
                                    // so at most one is alive at a time.
                                    if (downLoadDialog != null) {
                                        if (downLoadDialog.isShowing()) {
                                            downLoadDialog.dismiss();
                                        }
                                        downLoadDialog = null;
                                    }
                                    downLoadDialog = new DownLoadDialog(mContext);
                                    // Back and outside touches are ignored, so this dialog closes
                                    // only through a dismiss() call.
                                    downLoadDialog.setCancelable(false);
                                    downLoadDialog.setCanceledOnTouchOutside(false);
                                    downLoadDialog.show();
                                    break;
                                case "download_preset_to_f1":
                                    // The f1 to f5 and direction cases below repeat this block and
                                    // differ only in the slot name given to downloadPresetTo.
                                    downloadPresetTo("f1", MyApplication.getmOfficialGamePresetList().get(position)
                                            , MyApplication.getmOfficialGamePresetList().get(position).getPresetUrl());

                                    if (downLoadDialog != null) {
                                        if (downLoadDialog.isShowing()) {
                                            downLoadDialog.dismiss();
                                        }
                                        downLoadDialog = null;
                                    }
                                    downLoadDialog = new DownLoadDialog(mContext);
                                    downLoadDialog.setCancelable(false);
                                    downLoadDialog.setCanceledOnTouchOutside(false);
                                    downLoadDialog.show();
                                    break;
                                case "download_preset_to_f2":
                                    downloadPresetTo("f2", MyApplication.getmOfficialGamePresetList().get(position)
                                            , MyApplication.getmOfficialGamePresetList().get(position).getPresetUrl());

                                    if (downLoadDialog != null) {
                                        if (downLoadDialog.isShowing()) {
                                            downLoadDialog.dismiss();
                                        }
                                        downLoadDialog = null;
                                    }
                                    downLoadDialog = new DownLoadDialog(mContext);
                                    downLoadDialog.setCancelable(false);
                                    downLoadDialog.setCanceledOnTouchOutside(false);
                                    downLoadDialog.show();
                                    break;
                                case "download_preset_to_f3":
                                    downloadPresetTo("f3", MyApplication.getmOfficialGamePresetList().get(position)
                                            , MyApplication.getmOfficialGamePresetList().get(position).getPresetUrl());

                                    if (downLoadDialog != null) {
                                        if (downLoadDialog.isShowing()) {
                                            downLoadDialog.dismiss();
                                        }
                                        downLoadDialog = null;
                                    }
                                    downLoadDialog = new DownLoadDialog(mContext);
                                    downLoadDialog.setCancelable(false);
                                    downLoadDialog.setCanceledOnTouchOutside(false);
                                    downLoadDialog.show();
                                    break;
                                case "download_preset_to_f4":
                                    downloadPresetTo("f4", MyApplication.getmOfficialGamePresetList().get(position)
                                            , MyApplication.getmOfficialGamePresetList().get(position).getPresetUrl());

                                    if (downLoadDialog != null) {
                                        if (downLoadDialog.isShowing()) {
                                            downLoadDialog.dismiss();
                                        }
                                        downLoadDialog = null;
                                    }
                                    downLoadDialog = new DownLoadDialog(mContext);
                                    downLoadDialog.setCancelable(false);
                                    downLoadDialog.setCanceledOnTouchOutside(false);
                                    downLoadDialog.show();
                                    break;
                                case "download_preset_to_f5":
                                    downloadPresetTo("f5", MyApplication.getmOfficialGamePresetList().get(position)
                                            , MyApplication.getmOfficialGamePresetList().get(position).getPresetUrl());

                                    if (downLoadDialog != null) {
                                        if (downLoadDialog.isShowing()) {
                                            downLoadDialog.dismiss();
                                        }
                                        downLoadDialog = null;
                                    }
                                    downLoadDialog = new DownLoadDialog(mContext);
                                    downLoadDialog.setCancelable(false);
                                    downLoadDialog.setCanceledOnTouchOutside(false);
                                    downLoadDialog.show();
                                    break;
                                case "download_preset_to_up":
                                    downloadPresetTo("up", MyApplication.getmOfficialGamePresetList().get(position)
                                            , MyApplication.getmOfficialGamePresetList().get(position).getPresetUrl());

                                    if (downLoadDialog != null) {
                                        if (downLoadDialog.isShowing()) {
                                            downLoadDialog.dismiss();
                                        }
                                        downLoadDialog = null;
                                    }
                                    downLoadDialog = new DownLoadDialog(mContext);
                                    downLoadDialog.setCancelable(false);
                                    downLoadDialog.setCanceledOnTouchOutside(false);
                                    downLoadDialog.show();
                                    break;
                                case "download_preset_to_right":
                                    downloadPresetTo("right", MyApplication.getmOfficialGamePresetList().get(position)
                                            , MyApplication.getmOfficialGamePresetList().get(position).getPresetUrl());

                                    if (downLoadDialog != null) {
                                        if (downLoadDialog.isShowing()) {
                                            downLoadDialog.dismiss();
                                        }
                                        downLoadDialog = null;
                                    }
                                    downLoadDialog = new DownLoadDialog(mContext);
                                    downLoadDialog.setCancelable(false);
                                    downLoadDialog.setCanceledOnTouchOutside(false);
                                    downLoadDialog.show();
                                    break;
                                case "download_preset_to_down":
                                    downloadPresetTo("down", MyApplication.getmOfficialGamePresetList().get(position)
                                            , MyApplication.getmOfficialGamePresetList().get(position).getPresetUrl());

                                    if (downLoadDialog != null) {
                                        if (downLoadDialog.isShowing()) {
                                            downLoadDialog.dismiss();
                                        }
                                        downLoadDialog = null;
                                    }
                                    downLoadDialog = new DownLoadDialog(mContext);
                                    downLoadDialog.setCancelable(false);
                                    downLoadDialog.setCanceledOnTouchOutside(false);
                                    downLoadDialog.show();
                                    break;
                                case "download_preset_to_left":
                                    downloadPresetTo("left", MyApplication.getmOfficialGamePresetList().get(position)
                                            , MyApplication.getmOfficialGamePresetList().get(position).getPresetUrl());

                                    if (downLoadDialog != null) {
                                        if (downLoadDialog.isShowing()) {
                                            downLoadDialog.dismiss();
                                        }
                                        downLoadDialog = null;
                                    }
                                    downLoadDialog = new DownLoadDialog(mContext);
                                    downLoadDialog.setCancelable(false);
                                    downLoadDialog.setCanceledOnTouchOutside(false);
                                    downLoadDialog.show();
                                    break;


                                default:
                                    break;
                            }
                            popMenuSGP.dismiss();
                        }
                    });
                    // The menu drops down beneath the grid cell that was tapped.
                    popMenuSGP.showAsDropDown(arg1, 0, 0);
                } else if (MyApplication.getmOfficialGamePresetList().get(position).getDataOrg() == 1) {
                    // 本地创建
                    popMenuSGP = new PopMenuSGP(mContext, 0);
                    // 关联游戏
                    popMenuSGP.addItem(new PopMenuSGP.Item(mContext.getString(R.string.location_list13),
                            R.mipmap.pointb1, "related_games"));
                    // 修改名称
                    popMenuSGP.addItem(new PopMenuSGP.Item(mContext.getString(R.string.location_list14),
                            R.mipmap.pointb1, "edit_name"));
                    // Editing is offered only when the preset has a package name and that app is
                    // installed.
                    if (CommonUtils.isStringValid(MyApplication.getmOfficialGamePresetList()
                            .get(position).getAppPackageName()) && CommonUtils.isAvilible(mContext, MyApplication.getmOfficialGamePresetList()
                            .get(position).getAppPackageName())) {
                        //编辑预设
                        popMenuSGP.addItem(new PopMenuSGP.Item(mContext.getString(R.string.location_list4),
                                R.mipmap.pointb1, "edit_preset"));
                    }
                    if (MyApplication.getmDeviceInfos().getDeviceMode() == 0) {
                        popMenuSGP.addItem(new PopMenuSGP.Item(mContext.getString(R.string.first_page_tip18),
                                R.mipmap.pointb1, "download_preset_to_f1"));
                        popMenuSGP.addItem(new PopMenuSGP.Item(mContext.getString(R.string.first_page_tip19),
                                R.mipmap.pointb1, "download_preset_to_f2"));
                        popMenuSGP.addItem(new PopMenuSGP.Item(mContext.getString(R.string.first_page_tip20),
                                R.mipmap.pointb1, "download_preset_to_f3"));
                        popMenuSGP.addItem(new PopMenuSGP.Item(mContext.getString(R.string.first_page_tip21),
                                R.mipmap.pointb1, "download_preset_to_f4"));
                        popMenuSGP.addItem(new PopMenuSGP.Item(mContext.getString(R.string.first_page_tip22),
                                R.mipmap.pointb1, "download_preset_to_f5"));
                    } else {
                        if (MyApplication.getmDeviceInfos().getMapMaxNum() >= 4) {
                            popMenuSGP.addItem(new PopMenuSGP.Item(mContext.getString(R.string.first_page_tip23),
                                    R.mipmap.pointb1, "download_preset_to_up"));
                            popMenuSGP.addItem(new PopMenuSGP.Item(mContext.getString(R.string.first_page_tip24),
                                    R.mipmap.pointb1, "download_preset_to_right"));
                            popMenuSGP.addItem(new PopMenuSGP.Item(mContext.getString(R.string.first_page_tip25),
                                    R.mipmap.pointb1, "download_preset_to_down"));
                            popMenuSGP.addItem(new PopMenuSGP.Item(mContext.getString(R.string.first_page_tip26),
                                    R.mipmap.pointb1, "download_preset_to_left"));
                        } else {
                            // Local presets label the single-slot option with location_list2,
                            // unlike the official menu's first_page_tip23_1. Both share the
                            // "download_preset" flag.
                            popMenuSGP.addItem(new PopMenuSGP.Item(mContext.getString(R.string.location_list2),
                                    R.mipmap.pointb1, "download_preset"));
                        }
                    }
                    //删除预设
                    popMenuSGP.addItem(new PopMenuSGP.Item(mContext.getString(R.string.location_list5),
                            R.mipmap.pointb1, "delete_preset"));

                    popMenuSGP.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int requestCode,
                                                long arg3) {
                            if (MyApplication.getmOfficialGamePresetList().size() <= position) {
                                popMenuSGP.dismiss();
                                return;
                            }
                            MyLog.i("ItemFlag", "---" + popMenuSGP.geiItemFlag(requestCode));
                            String flag = popMenuSGP.geiItemFlag(requestCode);
                            switch (flag) {
                                case "edit_name":
                                    // 编辑名称
                                    if (mInputTitleDialog == null) {
                                        mInputTitleDialog = new InputTitleDialog(mContext);
                                    }
                                    mInputTitleDialog.initData(MyApplication.getmOfficialGamePresetList()
                                                    .get(position).getSmgpId(),
                                            MyApplication.getmOfficialGamePresetList().get(position).getAppName());
                                    mInputTitleDialog.setClicklistener(new InputTitleDialog.ClickListenerInterface() {
                                        @Override
                                        public void tv_sure(String content, int id) {
                                            // When mDBManager is null the name is not saved, but
                                            // the list is still cleared and requested again.
                                            if (mDBManager != null) {
                                                mDBManager.updatePresetNameById(content, id);
                                            }
                                            // 更新列表
                                            MyApplication.getmOfficialGamePresetList().clear();
                                            isPullDownRefresh = true;
                                            getGameListNum = 0;
                                            // 请求游戏库
                                            OkHttpUtil.postGetGamePresetList(mUiHandler, 201874, 201875,
                                                    mContext);
                                            mInputTitleDialog.dismiss();
                                        }

                                        @Override
                                        public void tv_cancel() {
                                            mInputTitleDialog.dismiss();
                                        }
                                    });
                                    // The rename dialog is centred over the root layout.
                                    mInputTitleDialog.showAtLocation(main, Gravity.CENTER, 0, 0);
                                    break;
                                case "start_the_game":

                                    if (CommonUtils.isAvilible(mContext, MyApplication.getmOfficialGamePresetList().
                                            get(position).getAppPackageName())) {
                                        // 运行游戏
                                        CommonUtils.startInstallApp(mContext,
                                                MyApplication.getmOfficialGamePresetList().
                                                        get(position).getAppPackageName());
                                        // 检查当前手柄中是否有对应配置
                                        int mopearId = 0;
                                        if (MyApplication.getmDeviceInfos().getDeviceMode() == 0) {
                                            mopearId = 0;
                                        } else {
                                            mopearId = 1;
                                        }
                                        if (CommonUtils
                                                .isStringValid(mDBManager
                                                        .queryByGame(
                                                                MyApplication.getmOfficialGamePresetList()
                                                                        .get(position).getAppName(), mopearId)
                                                        .getPresetPath())) {
                                            isOpenGame = true;
                                            // 当前已连接蓝牙
                                            if (bluetoothdevmanager.servicehandle != null
                                                    && !MyApplication.isTestKeyMode
                                                    && MyApplication.getmDeviceInfos().getmConnectionState() == 1) {
                                                saveLocaltionPresetFileToDevice(
                                                        mDBManager.queryByGame(MyApplication.getmOfficialGamePresetList()
                                                                .get(position).getAppName(), mopearId),
                                                        MyApplication.getmOfficialGamePresetList().get(position).getAppName());
                                            }
                                        } else if (bluetoothdevmanager.servicehandle != null) {
                                            // 当前游戏无对应预设
                                            Message msg = new Message();
                                            msg.what = 20037;
                                            msg.obj = MyApplication.getmOfficialGamePresetList().get(position).getAppName();
                                            bluetoothdevmanager.servicehandle.sendMessageDelayed(msg, 800);
                                        }
                                    } else {
                                        MyApplication.showToast(mContext.getResources()
                                                .getString(R.string.app_not_install));
                                        return;
                                    }
                                    break;
                                case "related_games":
                                    // 关联游戏
                                    startInstalledAppListActivityForResult(MyApplication.getmOfficialGamePresetList().get(position).getSmgpId());
                                    break;
                                case "edit_preset":
                                    // 编辑预设
                                    //已关联游戏或者已安装游戏
                                    if (CommonUtils.isAvilible(mContext, MyApplication.getmOfficialGamePresetList()
                                            .get(position).getAppPackageName())) {
                                        showEditPresetDialog(MyApplication.getmOfficialGamePresetList().get(position));
                                    } else {
                                        MyApplication.showToast(mContext.getResources()
                                                .getString(R.string.please_associate_the_game_first));
                                        return;
                                    }

                                    break;
                                case "download_preset":
                                    // 存入手柄
                                    int mopearId;
                                    if (MyApplication.getmDeviceInfos().getDeviceMode() == 0) {
                                        mopearId = 0;
                                    } else {
                                        mopearId = 1;
                                    }
                                    // The preset is looked up by app name and mopearId (0 in
                                    // device mode 0, otherwise 1). It is written only when a
                                    // preset path exists and the Bluetooth service handle is
                                    // present, test key mode is off and the connection state is 1.
                                    // If a preset exists but any of those checks fails, nothing is
                                    // shown.
                                    if (CommonUtils
                                            .isStringValid(mDBManager
                                                    .queryByGame(
                                                            MyApplication.getmOfficialGamePresetList().get(position).getAppName(), mopearId)
                                                    .getPresetPath())) {
                                        if (bluetoothdevmanager.servicehandle != null
                                                && !MyApplication.isTestKeyMode
                                                && MyApplication.getmDeviceInfos().getmConnectionState() == 1) {
                                            // 当前已连接蓝牙，直接保存
                                            saveLocaltionPresetFileToDevice(
                                                    mDBManager
                                                            .queryByGame(
                                                                    MyApplication.getmOfficialGamePresetList().get(position).getAppName(), mopearId),
                                                    MyApplication.getmOfficialGamePresetList().get(position).getAppName());
                                        }

                                    } else {
                                        // 当前游戏无对应预设
                                        MyApplication.showToast(mContext.getResources()
                                                .getString(R.string.location_list9));
                                    }
                                    break;
                                case "delete_preset":
                                    // 删除
                                    mDBManager.delete(MyApplication.getmOfficialGamePresetList().get(position).getSmgpId());

                                    CommonUtils.delDrawable(mContext, MyApplication.getmOfficialGamePresetList().get(position).getAppName());

                                    // The shared list is changed first and the adapter refreshed
                                    // afterwards, so the grid shows the shortened list.
                                    MyApplication.getmOfficialGamePresetList().remove(position);
                                    mOfficialGameItemsAdapter.refresh(MyApplication.getmOfficialGamePresetList());
                                    break;
                                case "download_preset_to_f1":
                                    // Slot codes passed to the device: f1 and up share 201811, f2
                                    // and right 201812, f3 and down 201813, f4 and left 201814,
                                    // and f5 alone uses 201815.
                                    saveLocaltionPresetFileToDeviceDesignatedLocation(201811, position);
                                    break;
                                case "download_preset_to_f2":
                                    saveLocaltionPresetFileToDeviceDesignatedLocation(201812, position);
                                    break;
                                case "download_preset_to_f3":
                                    saveLocaltionPresetFileToDeviceDesignatedLocation(201813, position);
                                    break;
                                case "download_preset_to_f4":
                                    saveLocaltionPresetFileToDeviceDesignatedLocation(201814, position);
                                    break;
                                case "download_preset_to_f5":
                                    saveLocaltionPresetFileToDeviceDesignatedLocation(201815, position);
                                    break;
                                case "download_preset_to_up":
                                    saveLocaltionPresetFileToDeviceDesignatedLocation(201811, position);
                                    break;
                                case "download_preset_to_right":
                                    saveLocaltionPresetFileToDeviceDesignatedLocation(201812, position);
                                    break;
                                case "download_preset_to_down":
                                    saveLocaltionPresetFileToDeviceDesignatedLocation(201813, position);
                                    break;
                                case "download_preset_to_left":
                                    saveLocaltionPresetFileToDeviceDesignatedLocation(201814, position);
                                    break;

                                default:
                                    break;
                            }
                            popMenuSGP.dismiss();
                        }
                    });

                    popMenuSGP.showAsDropDown(arg1, 0, 0);
                }
            }
        });

    }

	private void downloadPresetTo(String syncCurrentLocation, OfficialGamePreset preset, String downloadUrl) {
		this.syncCurrentLocation = syncCurrentLocation;
		maxKey = preset.getMaxKey();
		maxMacro = preset.getMaxMacro();
		maxMacroPoint = preset.getMaxMacroPoint();
		officialGamePresetDownlocaPath = null;
		MyLog.i("my_tag", "getPresetTxtFileUrl = " + preset.getPresetTxtFileUrl());
		// Without a txt URL, the caller's URL is kept and saved as .ini. Otherwise the txt URL
		// replaces it and is saved as .txt.
		if (!CommonUtils.isStringValid(preset.getPresetTxtFileUrl())) {
			// The path is files dir + "/" + project name + location. For example, project "P" and
			// location "2" give ".../P2.ini".
			officialGamePresetDownlocaPath = mContext.getApplicationContext().getFilesDir().getPath() + "/"
					+ MyApplication.getmDeviceInfos().getProjectName() + this.syncCurrentLocation + ".ini";
		} else {
			downloadUrl = preset.getPresetTxtFileUrl();
			officialGamePresetDownlocaPath = mContext.getApplicationContext().getFilesDir().getPath() + "/"
					+ MyApplication.getmDeviceInfos().getProjectName() + this.syncCurrentLocation + ".txt";
		}
		// Removes any earlier file at this path before downloading into it.
		File f = new File(officialGamePresetDownlocaPath);
		if (f.exists())
			f.delete();

		HttpUtil.downloadFile(FirstPageActivity.mUiHandler, 201876,
				201877, downloadUrl, officialGamePresetDownlocaPath);// 下载键位文件
	}

	private void saveLocaltionPresetFileToDevice(SunyesMaxGamePreset preset, String appName) {
		this.mUiHandler.sendEmptyMessageDelayed(201903, 3000L);
		issaveLocaltionPresetFileToDevice = true;
		this.appName = appName;
		byte[] data = ChangeDataUtil.getBytes(preset.getPresetPath());
		MyLog.i("my_tag", "------location Preset File data length = " + (data != null ? data.length : 0));
		if (data != null) {
			if (MyApplication.getmDeviceInfos().getDeviceMode() == 1) {
				// Assumes the preset data is at least five bytes long. A value of 1 or 3 at index
				// 4 is refused when the map version is below 7.
				int temp = data[4];
				if ((temp == 1 || temp == 3) && MyApplication.getmDeviceInfos().getMapVersion() < 7) {
					// Cancels the 3 s timeout posted above so that only the 201907 result is
					// reported.
					mUiHandler.removeMessages(201903);
					mUiHandler.sendEmptyMessage(201907);
					return;
				}
			}
			// If there is no service handler, nothing is sent and the pending 201903 timeout still
			// fires.
			if (bluetoothdevmanager.servicehandle != null) {
				Message message = new Message();
				message.what = 20013;
				message.obj = rearrangeDataUtil.rearrangeData(data, mContext, preset.getMaxKey(), preset.getMaxMacro(),
						preset.getMaxMacroPoint());
				bluetoothdevmanager.servicehandle.sendMessage(message);
				// The saved copy is built from the same inputs as the message sent to the device.
				MyApplication.setSaveData(rearrangeDataUtil.rearrangeData(data, mContext, preset.getMaxKey(),
						preset.getMaxMacro(), preset.getMaxMacroPoint())// 保存刚发的数据
				);
			}
		} else {
			// When no data could be read, 201903 is reported at once instead of waiting for the
			// timeout.
			this.mUiHandler.sendEmptyMessage(201903);
		}
	}

	/**
	 * 把current sunyes max模式键位 发送到指定的位置上去显示
	 */
	private void saveLocaltionSunYesMaxPresetFileToDeviceDesignatedLocation(final int LOCATION_ERROR, int location) {
		// The error message is posted first. The request for the given location follows 1 s later
		// in arg1.
		mUiHandler.sendEmptyMessage(LOCATION_ERROR);
		Message msg = new Message();
		msg.what = 202014;
		msg.arg1 = location;
		mUiHandler.sendMessageDelayed(msg, 1000L);
	}

	private void saveLocaltionPresetFileToDeviceDesignatedLocation(final int LOCATION_ERROR, int location) {
		mUiHandler.sendEmptyMessage(LOCATION_ERROR);
		Message msg = new Message();
		msg.what = 202013;
		msg.arg1 = location;
		mUiHandler.sendMessageDelayed(msg, 1000L);
	}

	private void sendOfficialPresetToDevice(String syncCurrentLocation, int maxKey, int maxMacro, int maxMacroPoint) {
		isSaveOfficialGamePresetNow = true;
		locationPath = null;
		locationPath = mContext.getApplicationContext().getFilesDir().getPath() + "/"
				+ MyApplication.getmDeviceInfos().getProjectName() + syncCurrentLocation + ".txt";
		// An existing .txt file selects the official path. Otherwise only device mode 0 reads the
		// .ini, and other modes send nothing.
		if (new File(locationPath).exists()) {// 一般是官方的
			MyLog.i("my_tag", "locationPath = " + locationPath);
			byte[] data = ChangeDataUtil.getBytes(locationPath);
			if (data != null) {
				int temp = data[4];
				if ((temp == 1 || temp == 3) && MyApplication.getmDeviceInfos().getMapVersion() < 7) {
					mUiHandler.removeMessages(201880);
					mUiHandler.sendEmptyMessage(201907);
				} else if (bluetoothdevmanager.servicehandle != null) {
					Message message = new Message();
					message.what = 20013;
					message.obj = rearrangeDataUtil.rearrangeData(data, mContext, maxKey, maxMacro, maxMacroPoint);
					bluetoothdevmanager.servicehandle.sendMessage(message);
					MyApplication.setSaveData(rearrangeDataUtil.rearrangeData(data, mContext, maxKey, maxMacro, maxMacroPoint));
				}
				// The file is deleted whether it was sent or refused. It is kept only when it
				// could not be read.
				File f = new File(locationPath);
				f.delete();
			} else {
				this.mUiHandler.sendEmptyMessage(201880);
			}
		} else {// 一般是mk
			if (MyApplication.getmDeviceInfos().getDeviceMode() == 0) {
				MyLog.i("my_tag", "locationPath = " + locationPath);
				locationPath = mContext.getApplicationContext().getFilesDir().getPath() + "/"
						+ MyApplication.getmDeviceInfos().getProjectName() + syncCurrentLocation + ".ini";
				IniFile i = new IniFile(new File(locationPath));// 一般是mk用的
				if (bluetoothdevmanager.servicehandle != null) {
					Message message = new Message();
					message.what = 20013;
					message.obj = rearrangeDataUtil
							.rearrangeData(
									ListIniFileToData.listIniFileToDataMK(mContext, i, currentDownLoadGameName),
									mContext, maxKey, maxMacro, maxMacroPoint);
					bluetoothdevmanager.servicehandle.sendMessage(message);
					MyApplication.setSaveData(
							rearrangeDataUtil.rearrangeData(
									ListIniFileToData.listIniFileToDataMK(mContext, i, currentDownLoadGameName),
									mContext, maxKey, maxMacro, maxMacroPoint));
				}
				File f = new File(locationPath);
				f.delete();
			}
		}
	}
	
	/**
	 * Requires et_x and et_y to be set. Values 1920 and 1080 give "1920x1080".
	 */
	public static String getPhoneResolution(){
		return  et_x.getText().toString()+"x"+et_y.getText().toString();
	}

    /**
     * Binds views, wires listeners and creates mUiHandler. Other classes post to the static
     * mUiHandler, so it stays null until this method has run once.
     */
    void initView() {
        textconnstate = (TextView) findViewById(R.id.connstate);
        ll_connstate = (LinearLayout) findViewById(R.id.ll_connstate);
        iv_didnot_connect_device = (ImageView) findViewById(R.id.iv_didnot_connect_device);
        iv_menu = (ImageView) findViewById(R.id.iv_menu);
        main = findViewById(R.id.main_Layout1);
        ll_input_resolution = (LinearLayout) findViewById(R.id.ll_input_resolution);
        et_x = (EditText) findViewById(R.id.et_x);
        et_y = (EditText) findViewById(R.id.et_y);
        ll_input_resolution.setVisibility(View.GONE);
        // Prefilled with the phone resolution; index 0 goes to x and index 1 to y.
        et_x.setText(CommonUtils.getPhoneResolution(mContext, 1)[0] + "");
        et_y.setText(CommonUtils.getPhoneResolution(mContext, 1)[1] + "");
        iv_didnot_connect_device.setImageDrawable(getResources().getDrawable(R.mipmap.didnot_connect_device));

        ll_suspension_window_un_open = findViewById(R.id.ll_suspension_window_un_open);
        // Strictly greater than M, so on API 23 itself the overlay banner stays hidden.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if (!CommonUtils.checkFloatPermissionToastDialog(mContext)) {
                ll_suspension_window_un_open.setVisibility(View.VISIBLE);
            } else {
                ll_suspension_window_un_open.setVisibility(View.GONE);
            }
        } else {
            ll_suspension_window_un_open.setVisibility(View.GONE);
        }

        ll_suspension_window_un_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOverlayPermission();
            }
        });

        iv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The language is applied before the window is built, and initData runs on every
                // open, so the menu reflects the current update flags.
                changeAppLanguage();
                if (mSettingPagePopupWindow == null) {
                    mSettingPagePopupWindow = new SettingPagePopupWindow(mContext);
                }
                mSettingPagePopupWindow.initData(isUpdateAPP, isUpdateFW, MyApplication.getmDeviceInfos().getFwVerCode(), mTestFWInfoList, mFWInfo, mMyAppInfo, mActivateModuleFirmWareInfo);
                MyLog.i("my_tag", "mTestFWInfoList.size() = " + mTestFWInfoList.size());
                mSettingPagePopupWindow.initUi(CommonUtils.initManagerItemList(mContext, MyApplication.getmDeviceInfos().getFwVerCode(), mTestFWInfoList, isUpdateAPP, isUpdateFW, mFWInfo, mMyAppInfo, mActivateModuleFirmWareInfo), MyApplication.getmPhone());
                mSettingPagePopupWindow.setClicklistener(new SettingPagePopupWindow.ClickListenerInterface() {
                    @Override
                    public void onItemClickListener(String tag) {
                        onSettingItemClickListener(tag);
                    }

                    @Override
                    public void OnItemLongClickListener(String tag) {
                    }

                    @Override
                    public void onBack() {
                        mSettingPagePopupWindow.dismiss();
                    }
                });
                mSettingPagePopupWindow.showAtLocation(main, 0, 0, 17);
            }
        });
        ll_connstate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When not connected, the user is sent to the system Bluetooth settings after the
                // permission checks. When connected, the mode dialog opens.
                if (MyApplication.getmDeviceInfos().getmConnectionState() != 1) {
                    //先检测蓝牙是否打开，并检测定位权限是否开启
                    if (!PermissionUtils.isOpenBluetooth(mActivity)) {
                        openScanBlueToothPermissions(mContext.getResources().getString(R.string.open_nearby_devices_permission));
                        return;
                    } else {
                        // From API 34, location must also be on before sending the user to scan.
                        // Older versions check Bluetooth only.
                        if (Build.VERSION.SDK_INT >= 34) {
                            if (!PermissionUtils.isOpenLocation(mActivity)) {
                                openScanBlueToothPermissions(mContext.getResources().getString(R.string.open_location_permission));
                                return;
                            }
                        }
                    }
                    // Some devices have no activity for this settings action; the exception is
                    // caught so the tap does nothing.
                    try {
                        Intent it = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                        it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(it);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showChangeDeviceModeDialog();
                }
            }
        });
        // Bound to the main looper, so every case runs on the UI thread whichever thread posts the
        // message.
        mUiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Disconnected. All per-device state is reset so the next connection starts
                    // fresh: firmware flags back to true, activation module info dropped, dialogs
                    // closed, globalState emptied. isReConnect is set only when the state actually
                    // changes to 0.
                    case 0:
                        if (MyApplication.getmDeviceInfos().getmConnectionState() != 0) {
                            MyApplication.getmDeviceInfos().setmConnectionState(0);
                            isReConnect = true;
                        }
                        textconnstate.setTextColor(Color.RED);
                        textconnstate.setText(R.string.connerror);
                        MyApplication.getApplication().setActivationMode(false);
                        iv_didnot_connect_device.setImageDrawable(getResources().getDrawable(R.mipmap.didnot_connect_device));
                        ll_game_list.setVisibility(View.GONE);
                        ll_factory_manager.setVisibility(View.GONE);
                        MyApplication.getmOfficialGamePresetList().clear();
                        if (mMyCustomDialog != null) {
                            if (mMyCustomDialog.isShowing()) {
                                mMyCustomDialog.dismiss();
                            }
                            mMyCustomDialog = null;
                        }
                        connectState = -1;
                        globalState = "";
                        if (mChangeDeviceModePopupWindows != null) {
                            if (mChangeDeviceModePopupWindows.isShowing()) {
                                mChangeDeviceModePopupWindows.dismiss();
                            }
                            mChangeDeviceModePopupWindows = null;
                        }
                        dismissActivationGuide();
                        isUpdateFW = true;
                        isUpdateActivateModuleFW = true;
                        mActivateModuleFirmWareInfoList.clear();
                        mActivateModuleFirmWareInfo = null;
                        initUpdateUI();
                        // Tells the key-test screen that matches the connection type (BLE or
                        // wired), if one is open.
                        if (MyApplication.getmDeviceInfos().isBLEConnection()) {
                            if (KeyTestActivity.mUiHandler != null) {
                                KeyTestActivity.mUiHandler.sendEmptyMessage(44);
                            }
                        } else {
                            if (KeyTestHActivity.mUiHandler != null) {
                                KeyTestHActivity.mUiHandler.sendEmptyMessage(44);
                            }
                        }
                        break;
                    // Connected. Scanning stops and the pending 202112 scan timeout is cancelled.
                    // A forced app update (type 1) blocks here with a dialog instead of requesting
                    // device info.
                    case 3:
                        stopScan();
                        removeMessages(202112);
                        if (mMyAppInfo != null && mMyAppInfo.getType() == 1) {
                            showErrorCodeDialog(getResources().getString(R.string.update_app_tip), 0, 1);
                        } else {
                            isReConnect = false;
                            if (!isReConnect) {
                                mUiHandler.sendEmptyMessageDelayed(8, 20);
                            } else {
                                MyApplication.showToast(mContext.getResources().getString(R.string.first_page_tip3));
                                mUiHandler.sendEmptyMessageDelayed(23, 20);
                            }
                            // Captured here for the chip compatibility check in 202003.
                            mMTKChip = new MTKChip(DeviceUtils.getDeviceBrand(), DeviceUtils.getSystemModel(), DeviceUtils.getCpuInfo());
                            MyLog.i("my_tag", "CPU info = " + DeviceUtils.getCpuInfo());
                        }
                        break;
                    // Resume or refresh. arg1 10086, or a language change, forces the preset list
                    // to reload.
                    case 5:
                        if (msg.arg1 == 10086 || MyApplication.isIsPickerLanguage()) {
                            MyApplication.getmOfficialGamePresetList().clear();
                        }
                        if (mMyAppInfo != null && mMyAppInfo.getType() == 1 && MyApplication.getmDeviceInfos().getmConnectionState() == 1) {
                            showErrorCodeDialog(getResources().getString(R.string.update_app_tip), 0, 1);
                            break;
                        }
                        if (MyApplication.getmDeviceInfos().getmConnectionState() == 1) {
                            if (MyApplication.getmOfficialGamePresetList().isEmpty()) {
                                MyApplication.getmOfficialGamePresetList().clear();
                                mOfficialGameItemsAdapter.refresh(MyApplication.getmOfficialGamePresetList());
                                getGameListNum = 0;
                                // After a language change, the UI is rebuilt at once with the
                                // empty list, before the request returns.
                                if (MyApplication.isIsPickerLanguage()) {
                                    MyApplication.setIsPickerLanguage(false);
                                    showUi();
                                }
                                OkHttpUtil.postGetGamePresetList(mUiHandler, 201874, 201875, mContext);
                            } else {
                                showUi();
                            }
                            MyLog.i("my_tag", "MSG_RESUME");
                            break;
                        }
                        textconnstate.setTextColor(Color.RED);
                        textconnstate.setText(R.string.connerror);
                        MyApplication.getApplication().setActivationMode(false);
                        iv_didnot_connect_device.setImageDrawable(getResources().getDrawable(R.mipmap.didnot_connect_device));
                        ll_game_list.setVisibility(View.GONE);
                        ll_factory_manager.setVisibility(View.GONE);
                        isUpdateFW = true;
                        initUpdateUI();
                        break;
                    // Raw bytes from the device, parsed on the UI thread.
                    case 6:
                        byte[] bytes = (byte[]) msg.obj;
                        analyseBlueData(bytes);
                        break;
                    // Device mode 3 gets gamepad mode 2. A BLE device with address detection that
                    // is not in V3 mode gets mode 1. Anything else gets mode 0, loads the map and
                    // fetches presets. The mode is set even when the activity is in the
                    // background; only the dialogs need the foreground.
                    case 7:
                        if (MyApplication.getmDeviceInfos().getDeviceMode() == 3) {
                            MyApplication.getmDeviceInfos().setGamePadMode(2);
                            if (MarkUtils.isForeground(mActivity)) {
                                if (MyApplication.getmDeviceInfos().isBLEConnection()) {
                                    showIOSModeDialog(0);
                                } else {
                                    showWiredModeDialog(0);
                                }
                            }
                            MyLog.i("my_tag", "HID模式");
                        } else {
                            if (MyApplication.getmDeviceInfos().isBLEConnection() && CommonUtils.isStringValid(MyApplication.getmDeviceInfos().getmDeviceAddress()) && CommonUtils.isStringValid(MyApplication.getmDeviceInfos().getFactoryName()) && ProjectFilterConfig.isSupportAddressDetection(MyApplication.getmDeviceInfos().getFactoryName()) && !CommonUtils.isAndroidV3Mode(MyApplication.getmDeviceInfos().getmDeviceAddress())) {
                                MyApplication.getmDeviceInfos().setGamePadMode(1);
                                if (MarkUtils.isForeground(mActivity)) {
                                    showIOSModeDialog(1);
                                }
                            } else {
                                MyApplication.getmDeviceInfos().setGamePadMode(0);
                                loadMap();
                                getGameListNum = 0;
                                OkHttpUtil.postGetGamePresetList(mUiHandler, 201874, 201875, mContext);
                            }
                        }
                        break;
                    // State 0 means not connected, so only a toast is shown.
                    case 8:
                        if (MyApplication.getmDeviceInfos().getmConnectionState() == 0) {
                            MyApplication.showToast(mContext.getResources().getString(R.string.first_page_tip7));
                        } else {
                            if (isResetDevice) {
                                isResetDevice = false;
                                MyApplication.showToast(mContext.getResources().getString(R.string.reset_device_success));
                            }
                            // Starts the retry count used by 202116. A send that fails is retried
                            // 60 ms later.
                            reGetDeviceInfoNum = 1;
                            if (!BlueCmdManager.sendNormalCmd(BlueCmdManager.CMD_GET_DEVICE_PRODUCT_INFO)) {
                                mUiHandler.sendEmptyMessageDelayed(202116, 60);
                            }
                        }
                        break;
                    // The map info has loaded. For factories with encryption verification, a
                    // random challenge goes to the device and the expected answer is prepared
                    // locally. 201905 checks the reply, and 201906 disconnects if no reply arrives
                    // within 500 ms. Device mode 0 takes its map data from getDatapro, and every
                    // other mode from getGpDatapro.
                    case 16:
                        isMapInfosSuccess = true;
                        if (CommonUtils.isStringValid(MyApplication.getmDeviceInfos().getFactoryName()) && ProjectFilterConfig.isSupportEncryptionVerification(MyApplication.getmDeviceInfos().getFactoryName())) {
                            RandomByteArray = CommonUtils.getByteArray();
                            // Masking with 0xFF reads byte 4 as unsigned, 0..255 (a byte of -1
                            // becomes 255), so the challenge array must hold at least five bytes.
                            EncrpyArray = CommonUtils.getEncrpyArray(RandomByteArray[4] & 0xFF);
                            if (MyApplication.getmDeviceInfos().getDeviceMode() == 0) {
                                MapDataByteArray = CommonUtils.getMapDataByteArray(MyApplication.getDatapro());
                            } else {
                                MapDataByteArray = CommonUtils.getMapDataByteArray(MyApplication.getGpDatapro());
                            }
                            BlueCmdManager.sendRandomByteArray(RandomByteArray);
                            mUiHandler.sendEmptyMessageDelayed(201906, 500);
                        } else {
                            // Without factory encryption, only non-zero device modes with map
                            // version 7 or higher are challenged. Everything else shows the UI at
                            // once.
                            if (MyApplication.getmDeviceInfos().getDeviceMode() != 0 && MyApplication.getmDeviceInfos().getMapVersion() >= 7) {
                                RandomByteArray = CommonUtils.getByteArray();
                                EncrpyArray = CommonUtils.getEncrpyArray(RandomByteArray[4] & 0xFF);
                                MapDataByteArray = CommonUtils.getMapDataByteArray(MyApplication.getGpDatapro());
                                BlueCmdManager.sendRandomByteArray(RandomByteArray);
                                mUiHandler.sendEmptyMessageDelayed(201906, 500);
                            } else {
                                if (mMyLoadDialog != null && mMyLoadDialog.isShowing()) {
                                    mMyLoadDialog.dismiss();
                                }
                                showUi();
                                MyApplication.showToast(mContext.getResources().getString(R.string.first_page_tip5));
                            }
                        }
                        // The upload is posted right after the challenge is sent, so it does not
                        // wait for the verification result.
                        if ((!MyApplication.getmDeviceInfos().isDoesItSupport() && CommonUtils.isAndroidV3Mode(MyApplication.getmDeviceInfos().getUuidStrList())) || !ProjectFilterConfig.isSWFactoryIC(MyApplication.getmDeviceInfos().getFactoryName())) {
                            //上传手机和手柄信息
                            HashMap<String, Object> hashMap = new HashMap<>();
                            hashMap.put("type", 0);
                            hashMap.put("mBluetoothName", MyApplication.getmDeviceInfos().getmBluetoothName());
                            hashMap.put("mDeviceAddress", MyApplication.getmDeviceInfos().getmDeviceAddress());
                            hashMap.put("factoryName", MyApplication.getmDeviceInfos().getFactoryName());
                            hashMap.put("devicePid", MyApplication.getmDeviceInfos().getDevicePid());
                            hashMap.put("deviceVid", MyApplication.getmDeviceInfos().getDeviceVid());
                            hashMap.put("mapVersion", MyApplication.getmDeviceInfos().getMapVersion());
                            hashMap.put("projectName", MyApplication.getmDeviceInfos().getProjectName());
                            hashMap.put("mPhone", MyApplication.getmPhone());
                            OkHttpUtil.post(HttpUrlConfig.POST_DEVICE_INFO_AND_PHONE_INFO, new Gson().toJson(hashMap));
                        }
                        break;
                    // Loading the map failed. Encrypted factories (-4009) and non-zero modes with
                    // map version 7 or higher (-4007) disconnect and show an error code. Other
                    // devices just show the UI with a toast. isMapInfosSuccess is set true on
                    // these paths as well.
                    case 17:
                        if (CommonUtils.isStringValid(MyApplication.getmDeviceInfos().getFactoryName()) && ProjectFilterConfig.isSupportEncryptionVerification(MyApplication.getmDeviceInfos().getFactoryName())) {
                            isMapInfosSuccess = true;
                            if (mMyLoadDialog != null && mMyLoadDialog.isShowing()) {
                                mMyLoadDialog.dismiss();
                            }
                            MyLog.i("my_tag", "763手柄，预设加载失败，禁用！");
                            bluetoothdevmanager.disconnect();
                            showErrorCodeDialog("", -4009, 0);
                        } else {
                            if (MyApplication.getmDeviceInfos().getDeviceMode() != 0 && MyApplication.getmDeviceInfos().getMapVersion() >= 7) {
                                isMapInfosSuccess = true;
                                if (mMyLoadDialog != null && mMyLoadDialog.isShowing()) {
                                    mMyLoadDialog.dismiss();
                                }
                                bluetoothdevmanager.disconnect();
                                showErrorCodeDialog("", -4007, 0);
                            } else {
                                isMapInfosSuccess = true;
                                if (mMyLoadDialog != null && mMyLoadDialog.isShowing()) {
                                    mMyLoadDialog.dismiss();
                                }
                                showUi();
                                MyLog.i("my_tag", "MSG_ON_FIRST_LOAD_MAP_FAIL");
                                MyApplication.showToast(mContext.getResources().getString(R.string.first_page_tip6));
                            }
                        }
                        break;
                    // Firmware info from the server. An exception anywhere in the try, including a
                    // null pid or vid, ends with isUpdateFW = true. The test-firmware request
                    // follows in every outcome.
                    case 18:
                        try {
                            JSONObject result = new JSONObject((String) msg.obj);
                            MyLog.i("my_tag", "feInfoResult = " + result);
                            if (result.getInt("code") == 1000) {
                                mFWInfoList.clear();
                                // In device mode 0, "data" is an array and the loop keeps each
                                // entry that passes checkFWVersion against the current candidate.
                                // In other modes, "data" is a single object held as a string.
                                if (MyApplication.getmDeviceInfos().getDeviceMode() == 0) {
                                    JSONArray array = result.getJSONArray("data");
                                    if (array.length() > 0) {
                                        for (int i = 0; i < array.length(); i++) {
                                            mFWInfoList.add(new FWInfo((JSONObject) array.get(i)));
                                        }
                                    }
                                    for (int i = 0; i < mFWInfoList.size(); i++) {
                                        if (i == 0) {
                                            mFWInfo = mFWInfoList.get(i);
                                        } else {
                                            if (CommonUtils.checkFWVersion(mFWInfoList.get(i).getVersionCode(), mFWInfo.getVersionCode())) {
                                                mFWInfo = mFWInfoList.get(i);
                                            }
                                        }
                                    }
                                } else {
                                    JSONObject array = new JSONObject(result.getString("data"));
                                    mFWInfo = new FWInfo(array);
                                    mFWInfoList.add(mFWInfo);
                                }
                                // An update is offered only if all of these hold: the server
                                // version passes checkFWVersion against the device version;
                                // ignoreVersion allows it (mode 0 only); and pid and vid match,
                                // ignoring case.
                                if (mFWInfo != null && CommonUtils.isStringValid(MyApplication.getmDeviceInfos().getFwVerCode())) {
                                    if (CommonUtils.checkFWVersion(mFWInfo.getVersionCode(), MyApplication.getmDeviceInfos().getFwVerCode())
                                            && (ignoreVersion == null || (ignoreVersion != null && CommonUtils.checkFWVersion(mFWInfo.getVersionCode(), ignoreVersion)) || MyApplication.getmDeviceInfos().getDeviceMode() != 0)
                                            && MyApplication.getmDeviceInfos().getDevicePid().equalsIgnoreCase(mFWInfo.getPid())
                                            && MyApplication.getmDeviceInfos().getDeviceVid().equalsIgnoreCase(mFWInfo.getVid())) {
                                        isUpdateFW = false;
                                        MyApplication.setfWInfoList(mFWInfoList);
                                        showUpdateFirmwareDialog();
                                    } else {
                                        isUpdateFW = true;
                                    }
                                    initUpdateUI();
                                }
                            } else {
                                isUpdateFW = true;
                                initUpdateUI();
                                MyLog.i("my_tag", "-----获取服务器上分位信息返回失败----");
                            }
                        } catch (Exception jsonException) {
                            jsonException.printStackTrace();
                            isUpdateFW = true;
                            initUpdateUI();
                        }
                        //请求测试固件信息
                        checkTestFWOnServer();
                        break;
                    case 19:
                        isUpdateFW = true;
                        initUpdateUI();

                        //请求测试固件信息
                        checkTestFWOnServer();
                        break;
                    // App version from the server. A newer version of type 1 forces the update
                    // dialog, and isUpdateAPP is false whenever the server version is newer than
                    // the local one.
                    case 20:
                        try {
                            JSONObject result = (JSONObject) msg.obj;
                            if (result.getInt("code") == 1000) {
                                JSONObject array = new JSONObject(result.getString("data"));
                                mMyAppInfo = new MyAppInfo(array);
                                if (mMyAppInfo.getVersionCode() > CommonUtils.getLocalVersion(mContext) && mMyAppInfo.getType() == 1) {
                                    showErrorCodeDialog(getResources().getString(R.string.update_app_tip), 0, 1);
                                }
                                MyLog.i("my_tag", "VersionCode = " + mMyAppInfo.getVersionCode() + "   LocalVersion = " + CommonUtils.getLocalVersion(mContext) + "   isApplicationMarketVersion = " + BuildConfig.isApplicationMarketVersion);
                                if (mMyAppInfo.getVersionCode() > CommonUtils.getLocalVersion(mContext)) {
                                    isUpdateAPP = false;
                                } else {
                                    isUpdateAPP = true;
                                }

                            } else {
                                isUpdateAPP = true;
                            }
                        } catch (Exception jsonException) {
                            jsonException.printStackTrace();
                            isUpdateAPP = true;
                        }
                        initUpdateUI();
                        break;
                    case 21:
                        isUpdateAPP = true;
                        initUpdateUI();
                        break;
                    case 22:
                        isUpdateFW = true;
                        initUpdateUI();
                        break;
                    // Same product-info request as case 8, but without the reset toast.
                    case 23:
                        isReConnect = false;
                        reGetDeviceInfoNum = 1;
                        if (!BlueCmdManager.sendNormalCmd(BlueCmdManager.CMD_GET_DEVICE_PRODUCT_INFO)) {
                            mUiHandler.sendEmptyMessageDelayed(202116, 60);
                        }
                        break;
                    // Engineering-mode check. It needs code 1000, message "success" (ignoring
                    // case), and a non-empty pwd equal to epseCode (ignoring case). Any other
                    // answer or parse error goes to 25, which clears the mode and the code.
                    case 24:
                        try {
                            JSONObject result = (JSONObject) msg.obj;
                            if (result.getInt("code") == 1000
                                    && result.getString("message").equalsIgnoreCase("success")
                                    && CommonUtils.isStringValid(result.getString("pwd"))
                                    && result.getString("pwd").equalsIgnoreCase(epseCode)) {
                                bluetoothdevmanager.isEpstMode = true;
                                MyApplication.showToast("已处于工程模式！");
                                epseCode = "";
                            } else {
                                mUiHandler.sendEmptyMessage(25);
                            }
                        } catch (Exception jsonException) {
                            mUiHandler.sendEmptyMessage(25);
                        }
                        break;
                    case 25:
                        bluetoothdevmanager.isEpstMode = false;
                        epseCode = "";
                        MyApplication.showToast("打开工程模式失败");
                        break;
                    // Global state reported by the native side, acted on only while the device is
                    // connected. Here `return` ends handleMessage, which has the same effect as
                    // break. Each state is handled only when it differs from globalState, so
                    // repeated reports do nothing.
                    case 32:
                        String globalStateInfo = (String) msg.obj;
                        if (MyApplication.getmDeviceInfos().getmConnectionState() != 1) {
                            return;
                        }

                        if (!TextUtils.isEmpty(globalStateInfo)) {
                            switch (globalStateInfo) {
                                case "running":
                                    // Mapping is not running. Active mode is switched off, the
                                    // pending adb timeout (202007) and adb start (202203) are
                                    // cancelled, then "1:1" is queued and "2" is queued with its
                                    // reply routed to 202005, in that order.
                                    if (!TextUtils.equals(globalStateInfo, globalState)) {
                                        //关闭激活模式
                                        BlueCmdManager.switchActive(false);
                                        globalState = globalStateInfo;
                                        if (mUiHandler.hasMessages(202007)) {
                                            mUiHandler.removeMessages(202007);
                                        }
                                        if (mUiHandler.hasMessages(202203)) {
                                            mUiHandler.removeMessages(202203);
                                        }
                                        mDispQueueThread.AddQueue(new NativeMsg("1:1", null, 0));
                                        mDispQueueThread.AddQueue(new NativeMsg("2", mUiHandler, 202005));
                                        MyFloatManager.isPressureGunAI = false;
                                        dismissActivationGuide();
                                        if (mMyLoadDialog != null && mMyLoadDialog.isShowing()) {
                                            mMyLoadDialog.dismiss();
                                        }
                                        loopCheckPort = false;
                                        MyApplication.showToast(getString(R.string.mapping_is_not_turned_on));
                                    }

                                    break;
                                case "no match":
                                case "no devices":
                                    if (!TextUtils.equals(globalStateInfo, globalState)) {
                                        connectState = 1;
                                        globalState = globalStateInfo;
                                        textconnstate.setText(MyApplication.getmDeviceInfos().getmBluetoothName() + " " + getResources().getString(R.string.connected) + "\n " + getResources().getString(R.string.activation_mode));
                                        MyApplication.getApplication().setActivationMode(true);
                                        BlueCmdManager.switchActive(true);
                                        if (mMyLoadDialog != null && mMyLoadDialog.isShowing()) {
                                            mMyLoadDialog.dismiss();
                                        }
                                        loopCheckPort = false;
                                        dismissActivationGuide();
                                        if (mChangeDeviceModePopupWindows != null && mChangeDeviceModePopupWindows.isShowing()) {
                                            mChangeDeviceModePopupWindows.changeState(1);
                                        }
                                    }
                                    break;
                                case "recv error":
                                    if (!TextUtils.equals(globalStateInfo, globalState)) {
                                        BlueCmdManager.switchActive(false);
                                        // The alone-gamepad tip shows only for the first state
                                        // after a connect (globalState is emptied in case 0) and
                                        // only when the makeup is 2.
                                        if (TextUtils.isEmpty(globalState) && MyApplication.getmDeviceInfos().getDeviceMakeup() == 2) {
                                            showAloneGamepadTip();
                                        }
                                        connectState = 0;
                                        globalState = globalStateInfo;
                                        textconnstate.setText(MyApplication.getmDeviceInfos().getmBluetoothName() + " " + getResources().getString(R.string.connected) + "\n " + getResources().getString(R.string.direct_mode));
                                        MyApplication.getApplication().setActivationMode(false);
                                        if (mChangeDeviceModePopupWindows != null && mChangeDeviceModePopupWindows.isShowing()) {
                                            mChangeDeviceModePopupWindows.changeState(0);
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            textconnstate.setText(MyApplication.getmDeviceInfos().getmBluetoothName() + " " + getResources().getString(R.string.connected));
                            MyApplication.getApplication().setActivationMode(false);
                            if (mChangeDeviceModePopupWindows != null && mChangeDeviceModePopupWindows.isShowing()) {
                                mChangeDeviceModePopupWindows.changeState(0);
                            }
                        }
                        break;
                    // The picked image comes back to onActivityResult with request code 201869.
                    case 201868:
                        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(pickIntent, 201869);
                        break;
                    // Reply to the queued "2" command. "recv error" starts the adb helper behind a
                    // wait dialog. "1" means activation mode, except on MIUI with USB security
                    // settings off, where "1:0" is queued and the screen falls back to direct
                    // mode. Any other value means direct mode.
                    case 202005:
                        String adbResult = (String) msg.obj;
                        if (TextUtils.equals(adbResult, "recv error")) {
                            if (mMyLoadDialog == null) {
                                mMyLoadDialog = new MyLoadDialog(instance);
                            }
                            if (!mMyLoadDialog.isShowing()) {
                                mMyLoadDialog.show(R.string.wait);
                            }
                            startSimpleAdb();
                        } else if (adbResult.equals("1")) {
                            if (RomUtils.isMiuiRom() && !DevelopmentUtils.isUsbSecureEnabled(mContext)) {
                                mDispQueueThread.AddQueue(new NativeMsg("1:0", null, 0));
                                connectState = 0;
                                textconnstate.setText(MyApplication.getmDeviceInfos().getmBluetoothName() + " " + getResources().getString(R.string.connected) + "\n " + getResources().getString(R.string.direct_mode));
                                MyApplication.getApplication().setActivationMode(false);
                                MyApplication.showToast(mContext.getResources().getString(R.string.turned_on_map_step15) + mContext.getResources().getString(R.string.turned_on_map_step3_3));
                                if (mChangeDeviceModePopupWindows != null && mChangeDeviceModePopupWindows.isShowing()) {
                                    mChangeDeviceModePopupWindows.changeState(0);
                                    startActivedGuide();
                                }
                            } else {
                                connectState = 1;
                                textconnstate.setText(MyApplication.getmDeviceInfos().getmBluetoothName() + " " + getResources().getString(R.string.connected) + "\n " + getResources().getString(R.string.activation_mode));
                                MyApplication.getApplication().setActivationMode(true);
                                dismissActivationGuide();
                                if (mChangeDeviceModePopupWindows != null && mChangeDeviceModePopupWindows.isShowing()) {
                                    mChangeDeviceModePopupWindows.changeState(1);
                                }
                            }
                        } else {
                            connectState = 0;
                            textconnstate.setText(MyApplication.getmDeviceInfos().getmBluetoothName() + " " + getResources().getString(R.string.connected) + "\n " + getResources().getString(R.string.direct_mode));
                            MyApplication.getApplication().setActivationMode(false);
                            if (MyApplication.getmDeviceInfos().getDeviceMakeup() == 2) {
                                showAloneGamepadTip();
                            }
                            if (mChangeDeviceModePopupWindows != null && mChangeDeviceModePopupWindows.isShowing()) {
                                mChangeDeviceModePopupWindows.changeState(0);
                                startActivedGuide();
                            }
                        }
                        // Drops duplicate replies already queued so that only one outcome is
                        // applied.
                        removeMessages(202005);
                        break;
                    // The adb attempt ended without activation, either by callback or by the 5 s
                    // fallback. Both pending copies and 202009 are removed so this runs once. The
                    // guide opens only if the mode popup is showing; otherwise a toast is shown.
                    case 202007:
                        removeMessages(202009);
                        removeMessages(202007);
                        if (mMyLoadDialog != null && mMyLoadDialog.isShowing()) {
                            mMyLoadDialog.dismiss();
                        }
                        if (ADBConfig.getInstance().adbProgress >= 1 && ADBConfig.getInstance().adbProgress <= 10) {
                            MyLog.e("adb progress:" + ADBConfig.getInstance().adbProgress);
                        }
                        if (mChangeDeviceModePopupWindows != null && mChangeDeviceModePopupWindows.isShowing()) {
                            mChangeDeviceModePopupWindows.changeState(0);
                            startActivedGuide();
                        } else {
                            MyApplication.showToast(mContext.getResources().getString(R.string.activation_mode_invalid));
                        }
                        break;
                    // The SunYes-Max name list is replaced only when the server returns a
                    // non-empty array. The list is cleared before the loop, so an exception
                    // partway through leaves only the names read so far.
                    case 202011:
                        try {
                            JSONObject result = new JSONObject((String) msg.obj);
                            if (result.getInt("code") == 1000) {
                                JSONArray array = result.getJSONArray("data");
                                if (array.length() > 0) {
                                    MyApplication.getSunYesMaxDeviceList().clear();
                                    for (int i = 0; i < array.length(); i++) {
                                        MyApplication.getSunYesMaxDeviceList().add(array.getJSONObject(i).getString("bleName"));
                                    }
                                    if (MyApplication.getSunYesMaxDeviceList().size() == 0) {
                                        MyApplication.getSunYesMaxDeviceList().add("SUNYES-MAX");
                                        MyApplication.getSunYesMaxDeviceList().add("SUNYES-MAX-PRO");
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // the current device list is kept
                        }
                        break;
                    case 202112:
                        stopScan();
                        break;
                    // Starts the adb helper with 202007 as its callback and also arms 202007 as a
                    // 5000 ms fallback. Whichever runs first removes the other in case 202007.
                    case 202203:
                        removeMessages(202203);
                        SimpleAdbUtils.getInstance().startSimpleAdb(mUiHandler, 202007);
                        mUiHandler.sendEmptyMessageDelayed(202007, 5000);
                        break;
                    case 202401:
                        checkSelfPermission();
                        break;

                    // Received sync presets. A null list means parsing failed.
                    case 202402:
                        ArrayList<SyncPresetInfo> syncPresetList = ResponseUtil.getSyncPresetList((String) msg.obj);
                        if (syncPresetList == null) {
                            MyApplication.showToast(mContext.getString(R.string.data_acquisition_failed));
                        } else {
                            if (mSettingReceiveConfigPagePopupWindow == null) {
                                mSettingReceiveConfigPagePopupWindow = new SettingReceiveConfigPagePopupWindow(mContext);
                            }
                            mSettingReceiveConfigPagePopupWindow.initData(syncPresetList);
                            mSettingReceiveConfigPagePopupWindow.setClickListener(new SettingReceiveConfigPagePopupWindow.ClickListenerInterface() {
                                @Override
                                public void cancel() {
                                    mSettingReceiveConfigPagePopupWindow.dismiss();
                                }

                                @Override
                                public void download(ArrayList<SyncPresetInfo> list) {
                                    if (mMyLoadDialog == null) {
                                        mMyLoadDialog = new MyLoadDialog(instance);
                                    }
                                    if (!mMyLoadDialog.isShowing()) {
                                        mMyLoadDialog.show(R.string.wait);
                                    }
                                    // The total is set before any download starts, because 202404
                                    // compares against it on each completion. Presets are only
                                    // queued here; 202404 writes them to the database.
                                    downloadPreseTotalNum = list.size();
                                    downloadPresetNum = 0;
                                    mDownloadPresetList.clear();
                                    for (SyncPresetInfo item : list) {
                                        SunyesMaxGamePreset preset = new SunyesMaxGamePreset();
                                        preset.setAppPackageName(item.getPkgname());
                                        preset.setAppName(item.getPreset_name());
                                        preset.setIconPath(item.getGame_icon());
                                        preset.setAddTime(CommonUtils.getCurrentDateTime());
                                        preset.setMaxKey(item.getMaxKey());
                                        preset.setMaxMacro(item.getMaxMacro());
                                        preset.setMaxMacroPoint(item.getMaxMacroPoint());
                                        preset.setDeviceType(1);
                                        String time = CommonUtils.getTime(CommonUtils.FORMATTER_YYYYMMDDHHMMSS);
                                        // Each file is stored under the private gpFiles directory
                                        // and named by the current time to the second and its place in the list.
                                        String downloadPresetPath = mContext.getApplicationContext().getDir("gpFiles", Context.MODE_PRIVATE).getPath() + "/" + time + "_" + mDownloadPresetList.size() + ".txt";
                                        HttpUtil.downloadFile(mUiHandler, 202404, 202405, item.getUrl(), downloadPresetPath);
                                        preset.setPresetPath(downloadPresetPath);
                                        preset.setPresetUrl(item.getUrl());
                                        mDownloadPresetList.add(preset);
                                    }
                                }
                            });
                            mSettingReceiveConfigPagePopupWindow.showAtLocation(main, Gravity.CENTER, 0, 0);
                            if (inputCodeDialog != null) {
                                inputCodeDialog.dismiss();
                            }
                        }
                        break;

                    case 202403:
                        if (mMyLoadDialog != null && mMyLoadDialog.isShowing()) {
                            mMyLoadDialog.dismiss();
                        }
                        MyApplication.showToast(mContext.getString(R.string.data_acquisition_failed));
                        break;

                    // Counts each successful download. The presets go into the database only when
                    // the count reaches the total. Example: with 3 chosen, the third success saves
                    // all three, refreshes the list and resets the counter.
                    case 202404:
                        downloadPresetNum++;
                        if (downloadPresetNum == downloadPreseTotalNum) {
                            if (mMyLoadDialog != null && mMyLoadDialog.isShowing()) {
                                mMyLoadDialog.dismiss();
                            }
                            for (SunyesMaxGamePreset item : mDownloadPresetList) {
                                mDBManager.addSunyesMaxGamePreset(item);
                            }
                            MyApplication.getmOfficialGamePresetList().clear();
                            // Marks the request as a pull-down refresh so that 201904 stops the
                            // refresh spinner.
                            isPullDownRefresh = true;
                            getGameListNum = 0;
                            OkHttpUtil.postGetGamePresetList(mUiHandler, 201874, 201875, mContext);
                            MyApplication.showToast(mContext.getString(R.string.download_configuration_successful));
                            downloadPresetNum = 0;
                        }
                        break;

                    case 202405:
                        if (mMyLoadDialog != null && mMyLoadDialog.isShowing()) {
                            mMyLoadDialog.dismiss();
                        }
                        MyApplication.showToast(mContext.getString(R.string.download_configuration_failed));
                        break;

                    // Upload result for one preset file; arg1 is its index in mSelectPresetList.
                    // Once every selected preset has a URL, local icons are uploaded through
                    // 202408, while icons already starting with "http" are counted directly.
                    // Example: with 3 selected and 1 local icon, 2 are counted now and the third
                    // after 202408.
                    case 202406:
                        try {
                            JSONObject result = (JSONObject) msg.obj;
                            int position = msg.arg1;
                            String url = result.getString("url");
                            if (CommonUtils.isStringValid(url)) {
                                mSelectPresetList.get(position).setPresetUrl(url);
                                mUploadPresetList.add(mSelectPresetList.get(position));
                            } else {
                                mUiHandler.sendEmptyMessage(202407);
                            }
                            if (mUploadPresetList.size() == mSelectPresetList.size()) {
                                mUploadImageList.clear();
                                for (int i = 0; i < mUploadPresetList.size(); i++) {
                                    if (!mUploadPresetList.get(i).getIconPath().startsWith("http")) {
                                        HttpUtil.uploadFile(mUiHandler, 202408, 202407, HttpUrlConfig.UPLOAD_FILE_URL, i, mUploadPresetList.get(i).getIconPath(), "icon.png");
                                    } else {
                                        mUploadImageList.add(mUploadPresetList.get(i));
                                    }
                                }
                                // If every icon was already remote, the sync list is submitted
                                // here. Otherwise 202408 submits it when the last icon arrives.
                                if (mUploadPresetList.size() == mUploadImageList.size()) {
                                    mUploadConfigList.clear();
                                    for (SunyesMaxGamePreset item : mUploadImageList) {
                                        SyncPresetInfo presetInfo = new SyncPresetInfo();
                                        presetInfo.setPreset_name(item.getAppName());
                                        presetInfo.setUrl(item.getPresetUrl());
                                        presetInfo.setGame_icon(item.getIconPath());
                                        presetInfo.setPkgname(item.getAppPackageName());
                                        presetInfo.setMaxKey(item.getMaxKey());
                                        presetInfo.setMaxMacro(item.getMaxMacro());
                                        presetInfo.setMaxMacroPoint(item.getMaxMacroPoint());
                                        presetInfo.setDevice(MyApplication.getmDeviceInfos().getProjectName());
                                        mUploadConfigList.add(presetInfo);
                                    }
                                    HashMap<String, Object> param = new HashMap<>();
                                    param.put("sysn_presetlist", mUploadConfigList);
                                    OkHttpUtil.postRequestObject(mUiHandler, 202409, 202407, HttpUrlConfig.POST_ADD_SYNC_PRESET, param);
                                }
                            }
                        } catch (JSONException e) {
                            mUiHandler.sendEmptyMessage(202407);
                        }
                        break;

                    case 202407:
                        if (mMyLoadDialog != null && mMyLoadDialog.isShowing()) {
                            mMyLoadDialog.dismiss();
                        }
                        MyApplication.showToast(mContext.getString(R.string.upload_configuration_failed));
                        break;

                    // Icon upload result; arg1 is the index in mUploadPresetList. When every
                    // preset has a remote icon, the sync list is posted, tagged with the project
                    // name as the device, and the server replies with a sync_code shown in 202409.
                    case 202408:
                        try {
                            JSONObject result = (JSONObject) msg.obj;
                            int position = msg.arg1;
                            String url = result.getString("url");
                            if (CommonUtils.isStringValid(url)) {
                                mUploadPresetList.get(position).setIconPath(url);
                                mUploadImageList.add(mUploadPresetList.get(position));
                            } else {
                                mUiHandler.sendEmptyMessage(202407);
                            }
                            if (mUploadPresetList.size() == mUploadImageList.size()) {
                                mUploadConfigList.clear();
                                for (SunyesMaxGamePreset item : mUploadImageList) {
                                    SyncPresetInfo presetInfo = new SyncPresetInfo();
                                    presetInfo.setPreset_name(item.getAppName());
                                    presetInfo.setUrl(item.getPresetUrl());
                                    presetInfo.setGame_icon(item.getIconPath());
                                    presetInfo.setPkgname(item.getAppPackageName());
                                    presetInfo.setMaxKey(item.getMaxKey());
                                    presetInfo.setMaxMacro(item.getMaxMacro());
                                    presetInfo.setMaxMacroPoint(item.getMaxMacroPoint());
                                    presetInfo.setDevice(MyApplication.getmDeviceInfos().getProjectName());
                                    mUploadConfigList.add(presetInfo);
                                }
                                HashMap<String, Object> param = new HashMap<>();
                                param.put("sysn_presetlist", mUploadConfigList);
                                OkHttpUtil.postRequestObject(mUiHandler, 202409, 202407, HttpUrlConfig.POST_ADD_SYNC_PRESET, param);
                            }
                        } catch (JSONException e) {
                            mUiHandler.sendEmptyMessage(202407);
                        }
                        break;

                    // On success the sync code is shown; any other answer reports an upload
                    // failure.
                    case 202409:
                        if (mMyLoadDialog != null && mMyLoadDialog.isShowing()) {
                            mMyLoadDialog.dismiss();
                        }
                        try {
                            JSONObject data = new JSONObject((String) msg.obj);
                            if (data.getInt("code") == 1000) {
                                int code = data.getInt("sync_code");
                                if (uploadPresetSuccessDialog == null) {
                                    uploadPresetSuccessDialog = new UploadPresetSuccessDialog(mContext);
                                }
                                if (uploadPresetSuccessDialog.isShowing()) {
                                    uploadPresetSuccessDialog.dismiss();
                                }
                                uploadPresetSuccessDialog.show();
                                uploadPresetSuccessDialog.setTvCode(String.valueOf(code));
                            } else {
                                mUiHandler.sendEmptyMessage(202407);
                            }
                        } catch (JSONException e) {
                            mUiHandler.sendEmptyMessage(202407);
                        }
                        break;

                    // OTA prompt over USB, built on the application context. It is shown only
                    // while BLE is disconnected.
                    case 202411:
                        if (mMyCustomDialog == null) {
                            mMyCustomDialog = new MyCustomDialog(MyApplication.getApplication());
                        }
                        if (mMyCustomDialog.isShowing()) {
                            mMyCustomDialog.dismiss();
                        }
                        mMyCustomDialog.initUI(mContext.getResources().getDrawable(R.mipmap.ic_launcher), getString(R.string.op46), getString(R.string.ota_766_in_ota_mode), getString(R.string.update_later), getString(R.string.update_now), false, Gravity.CENTER
                        );
                        mMyCustomDialog.setClicklistener(new MyCustomDialog.ClickListenerInterface() {
                            @Override
                            public void doCancel() {
                            }

                            @Override
                            public void doConfirm() {
                                startActivity(new Intent(FirstPageActivity.getInstance(), UpdateOtaFirmwareActivityUSB.class));
                            }
                        });

                        if (MyApplication.getmDeviceInfos().isBleDisConnect()) {
                            mMyCustomDialog.showAtLocation(main, 0, 0, 17);
                        }
                        break;

                    case 202412:
                        ArrayList<PresentationBean> displaypresent = ResponseUtil.getDisplayPresent((String) msg.obj);
                        CheckScreenProjectionManager.getInstance().matchBrandModel(displaypresent, mActivity);
                        break;

                    case 202413:
                        MyLog.e("my_tag", "MSG_ON_GET_DISPLAY_PRESENT_FAIL");
                        break;

                    // Server device lists fall back to the local ones when parsing returns null or
                    // the request fails.
                    case 2024001:
                        LogUtil.d("获取-MSG_ON_GET_V31_DEVICE_LIST_SUCCESS");
                        ArrayList<DeviceList> deviceLists = ResponseUtil.getDeviceList((String) msg.obj);
                        if(deviceLists != null){
                            MyApplication.getApplication().initV31DeviceList(deviceLists);
                        }else{
                            MyApplication.getApplication().initV31DeviceByLocal();
                        }
                        break;
                    case 2024002:
                        LogUtil.d("获取-MSG_ON_GET_V31_DEVICE_LIST_FAIL");
                        MyApplication.getApplication().initV31DeviceByLocal();
                        break;
                    case 2024003:
                        LogUtil.d("获取-MSG_ON_GET_QUESTION_DEVICE_SUCCESS-"+(String) msg.obj);
                        ArrayList<DeviceList> questionDeviceLists = ResponseUtil.getDeviceList((String) msg.obj);
                        MyApplication.getApplication().setQuestionDeviceList(questionDeviceLists);
                        break;
                    case 2024004:
                        LogUtil.d("获取-MSG_ON_GET_QUESTION_DEVICE_FAIL");
                        MyApplication.getApplication().initQuestionDeviceListByLocal();
                        break;
                    // 201811 to 201815 select device map slot 0 to 4. Case 201876 uses them to
                    // position the device before sending a preset.
                    case 201811:
                        BlueCmdManager.setDeviceCurrentMap((byte) 0);
                        break;
                    case 201812:
                        BlueCmdManager.setDeviceCurrentMap((byte) 1);
                        break;
                    case 201813:
                        BlueCmdManager.setDeviceCurrentMap((byte) 2);
                        break;
                    case 201814:
                        BlueCmdManager.setDeviceCurrentMap((byte) 3);
                        break;
                    case 201815:
                        BlueCmdManager.setDeviceCurrentMap((byte) 4);
                        break;
                    case 201872:
                        try {
                            JSONObject obj = (JSONObject) msg.obj;
                            if (obj.getInt("code") == 1000) {
                                JSONArray array = obj.getJSONArray("data");
                                if (array.length() > 0) {
                                    mFactoryInfo = new FactoryInfo(array.getJSONObject(0));
                                    showFactoryContent(mFactoryInfo);
                                    ll_factory_manager.setVisibility(View.VISIBLE);
                                } else {
                                    mUiHandler.sendEmptyMessage(201873);
                                }
                            } else {
                                mUiHandler.sendEmptyMessage(201873);
                            }
                        } catch (Exception e) {
                            mUiHandler.sendEmptyMessage(201873);
                        }
                        break;
                    case 201873:
                        ll_factory_manager.setVisibility(View.GONE);
                        break;
                    // Parses the official preset list, which is cleared first. Only more than one
                    // entry counts as success: a response with exactly one entry goes to 201875,
                    // which clears the list again and retries.
                    case 201874:
                        //解析游戏预设数据
                        try {
                            JSONObject result = new JSONObject((String) msg.obj);
                            MyApplication.getmOfficialGamePresetList().clear();
                            if (result.getInt("code") == 1000) {
                                JSONArray array = result.getJSONArray("data");
                                if (array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        MyApplication.getmOfficialGamePresetList().add(new OfficialGamePreset(array.getJSONObject(i).optString("eurl"), array.getJSONObject(i).optString("url"), array.getJSONObject(i).optString("logo"), array.getJSONObject(i).optInt("gameId"), array.getJSONObject(i).optString("handlePic"), array.getJSONObject(i).optString("thronePic"), array.getJSONObject(i).optString("name"), array.getJSONObject(i).optString("android_url"), 0, array.getJSONObject(i).optString("android_singlePic"), array.getJSONObject(i).optString("exclusivePic"), array.getJSONObject(i).optInt("maxKey"), array.getJSONObject(i).optInt("maxMacro"), array.getJSONObject(i).optInt("maxMacroPoint"), array.getJSONObject(i).optInt("presetId"), array.getJSONObject(i).optString("create_date")));
                                    }
                                    if (MyApplication.getmOfficialGamePresetList().size() > 1) {
                                        CommonUtils.reSortList();
                                        getOfficialGamePresetSuccessFromServer();
                                    } else {
                                        mUiHandler.sendEmptyMessage(201875);
                                    }
                                } else {
                                    mUiHandler.sendEmptyMessage(201875);
                                }
                            } else if (result.getInt("code") == 1001) {
                                mUiHandler.sendEmptyMessage(201875);
                            } else {
                                mUiHandler.sendEmptyMessage(201875);
                            }
                        } catch (Exception jsonException) {
                            MyLog.e("my_tag", "--MSG_ON_GET_OFFICIAL_GAME_PRESET_FAIL = " + jsonException);
                            mUiHandler.sendEmptyMessage(201875);
                        }
                        break;
                    // Each failure increments getGamePresetNum and requests again while the count
                    // is below 3. At 3 it proceeds with the empty list.
                    case 201875:
                        MyApplication.getmOfficialGamePresetList().clear();
                        MyLog.e("my_tag", "--MSG_ON_GET_OFFICIAL_GAME_PRESET_FAIL getGamePresetNum = " + getGamePresetNum);
                        getGamePresetNum++;
                        if (getGamePresetNum < 3) {
                            OkHttpUtil.postGetGamePresetList(mUiHandler, 201874, 201875, mContext);
                        } else {
                            getOfficialGamePresetSuccessFromServer();
                        }
                        break;
                    // Selects the device slot first, then sends the preset 1 s later in 201878.
                    // The mapping is up/f1 to 0, right/f2 to 1, down/f3 to 2, left/f4 to 3 and f5
                    // to 4. Any other location sends nothing.
                    case 201876:
                        saveNum = 0;
                        if (CommonUtils.isStringValid(syncCurrentLocation) && syncCurrentLocation.equalsIgnoreCase("up")) {
                            mUiHandler.sendEmptyMessage(201811);
                            mUiHandler.sendEmptyMessageDelayed(201878, 1000);
                        } else if (CommonUtils.isStringValid(syncCurrentLocation) && syncCurrentLocation.equalsIgnoreCase("right")) {
                            mUiHandler.sendEmptyMessage(201812);
                            mUiHandler.sendEmptyMessageDelayed(201878, 1000);
                        } else if (CommonUtils.isStringValid(syncCurrentLocation) && syncCurrentLocation.equalsIgnoreCase("down")) {
                            mUiHandler.sendEmptyMessage(201813);
                            mUiHandler.sendEmptyMessageDelayed(201878, 1000);
                        } else if (CommonUtils.isStringValid(syncCurrentLocation) && syncCurrentLocation.equalsIgnoreCase("left")) {
                            mUiHandler.sendEmptyMessage(201814);
                            mUiHandler.sendEmptyMessageDelayed(201878, 1000);
                        } else if (CommonUtils.isStringValid(syncCurrentLocation) && syncCurrentLocation.equalsIgnoreCase("f1")) {
                            mUiHandler.sendEmptyMessage(201811);
                            mUiHandler.sendEmptyMessageDelayed(201878, 1000);
                        } else if (CommonUtils.isStringValid(syncCurrentLocation) && syncCurrentLocation.equalsIgnoreCase("f2")) {
                            mUiHandler.sendEmptyMessage(201812);
                            mUiHandler.sendEmptyMessageDelayed(201878, 1000);
                        } else if (CommonUtils.isStringValid(syncCurrentLocation) && syncCurrentLocation.equalsIgnoreCase("f3")) {
                            mUiHandler.sendEmptyMessage(201813);
                            mUiHandler.sendEmptyMessageDelayed(201878, 1000);
                        } else if (CommonUtils.isStringValid(syncCurrentLocation) && syncCurrentLocation.equalsIgnoreCase("f4")) {
                            mUiHandler.sendEmptyMessage(201814);
                            mUiHandler.sendEmptyMessageDelayed(201878, 1000);
                        } else if (CommonUtils.isStringValid(syncCurrentLocation) && syncCurrentLocation.equalsIgnoreCase("f5")) {
                            mUiHandler.sendEmptyMessage(201815);
                            mUiHandler.sendEmptyMessageDelayed(201878, 1000);
                        }
                        break;
                    case 201877:
                        isSyncPresetByGameIdNow = false;
                        if (downLoadDialog != null) {
                            if (downLoadDialog.isShowing()) {
                                downLoadDialog.dismiss();
                            }
                            downLoadDialog = null;
                        }
                        if (mSyncdingDialog != null && mSyncdingDialog.isShowing()) {
                            mSyncdingDialog.dismiss();
                        }
                        MyApplication.showToast(mContext.getResources().getString(R.string.first_page_tip28));
                        break;
                    // Sends the preset and arms the 3 s confirmation check in 201880.
                    case 201878:
                        UMengUtils.getInstance().OnBtnClick(MyApplication.getApplication(), "sendOfficialPresetToDevice", syncCurrentLocation);
                        sendOfficialPresetToDevice(syncCurrentLocation, maxKey, maxMacro, maxMacroPoint);
                        mUiHandler.sendEmptyMessageDelayed(201880, 3000);
                        break;
                    // The device confirmed the save. Cancelling 201880 stops the resend loop, and
                    // the key prefix in the toast is Ctrl for device mode 0 and Home otherwise.
                    case 201879:
                        saveNum = 0;
                        mUiHandler.removeMessages(201880);
                        if (isSaveOfficialGamePresetNow) {
                            MyApplication.showToast(MyApplication.getmDeviceInfos().getDeviceMode() == 0
                                    ? getResources().getString(R.string.first_page_tip27) + "Ctrl + " + syncCurrentLocation
                                    : getResources().getString(R.string.first_page_tip27) + "Home + " + syncCurrentLocation);
                            // The sync of default game ids chains one slot at a time. The next
                            // slot depends on the list size and the slot just saved: 2 ids after
                            // "up" goes to "right" (id 1), 3 after "right" goes to "down" (id 2),
                            // 4 after "down" goes to "left" (id 3). Saving "left" or leaving sync
                            // mode goes to the else branch.
                            if (MyApplication.getmDeviceInfos().getDefaultGameId().size() > 1 && !syncCurrentLocation.equalsIgnoreCase("left") && isSyncPresetByGameIdNow) {
                                if (MyApplication.getmDeviceInfos().getDefaultGameId().size() == 2 && syncCurrentLocation.equalsIgnoreCase("up")) {
                                    downloadPresetTo("right", CommonUtils.getGameDownloadOfficialGamePreset(MyApplication.getmOfficialGamePresetList(), (Integer) MyApplication.getmDeviceInfos().getDefaultGameId().get(1)), CommonUtils.getGameDownloadUrl(MyApplication.getmOfficialGamePresetList(), (Integer) MyApplication.getmDeviceInfos().getDefaultGameId().get(1)));
                                }
                                if (MyApplication.getmDeviceInfos().getDefaultGameId().size() == 3 && syncCurrentLocation.equalsIgnoreCase("right")) {
                                    downloadPresetTo("down", CommonUtils.getGameDownloadOfficialGamePreset(MyApplication.getmOfficialGamePresetList(), (Integer) MyApplication.getmDeviceInfos().getDefaultGameId().get(2)), CommonUtils.getGameDownloadUrl(MyApplication.getmOfficialGamePresetList(), (Integer) MyApplication.getmDeviceInfos().getDefaultGameId().get(2)));
                                }
                                if (MyApplication.getmDeviceInfos().getDefaultGameId().size() == 4 && syncCurrentLocation.equalsIgnoreCase("down")) {
                                    downloadPresetTo("left", CommonUtils.getGameDownloadOfficialGamePreset(MyApplication.getmOfficialGamePresetList(), (Integer) MyApplication.getmDeviceInfos().getDefaultGameId().get(3)), CommonUtils.getGameDownloadUrl(MyApplication.getmOfficialGamePresetList(), (Integer) MyApplication.getmDeviceInfos().getDefaultGameId().get(3)));
                                }
                            } else {
                                mUiHandler.sendEmptyMessageDelayed(201805, 1000);
                                if (downLoadDialog != null) {
                                    if (downLoadDialog.isShowing()) {
                                        downLoadDialog.dismiss();
                                    }
                                    downLoadDialog = null;
                                }
                                if (mSyncdingDialog != null && mSyncdingDialog.isShowing()) {
                                    mSyncdingDialog.dismiss();
                                }
                            }
                        }
                        // Cleared on every path, so a late duplicate confirmation only resets
                        // saveNum.
                        isSaveOfficialGamePresetNow = false;
                        break;
                    // Retry counter for sending the official preset. Each send arms this 3 s check
                    // and a 201879 confirmation cancels it. Unconfirmed, it resends while saveNum
                    // is 2 or less, so there are three sends in all and the attempt is abandoned
                    // about 9 s after the first one.
                    case 201880:
                        saveNum++;
                        if (saveNum <= 2) {
                            mUiHandler.sendEmptyMessage(201878);
                        } else {
                            if (downLoadDialog != null && isSaveOfficialGamePresetNow) {
                                if (downLoadDialog.isShowing()) {
                                    downLoadDialog.dismiss();
                                }
                                downLoadDialog = null;
                                if (mSyncdingDialog != null && mSyncdingDialog.isShowing()) {
                                    mSyncdingDialog.dismiss();
                                }
                                MyApplication.showToast(mContext.getResources().getString(R.string.first_page_tip28));
                            }
                            isSyncPresetByGameIdNow = false;
                        }
                        break;
                    // The cloud-sync prompt shows at most once per showAutoSyncPresetTip, and only
                    // if the first default game id is in the loaded list.
                    case 201901:
                        if (MyApplication.getmOfficialGamePresetList().size() > 0 && CommonUtils.isContain(MyApplication.getmOfficialGamePresetList(), (Integer) MyApplication.getmDeviceInfos().getDefaultGameId().get(0)) && showAutoSyncPresetTip) {
                            showPresetCloudSyncDialog();
                            showAutoSyncPresetTip = false;
                        }
                        break;
                    // A local preset was saved. Its 201903 timeout is cancelled, and a pending
                    // game launch is forwarded to the service handler 300 ms later with appName.
                    case 201902:
                        issaveLocaltionPresetFileToDevice = false;
                        mUiHandler.removeMessages(201903);
                        if (isOpenGame) {
                            isOpenGame = false;
                            Message message1 = new Message();
                            message1.what = 20037;
                            message1.obj = appName;
                            bluetoothdevmanager.servicehandle.sendMessageDelayed(message1, 300);
                        }
                        MyApplication.showToast(mContext.getResources().getString(R.string.first_page_tip5));
                        break;
                    case 201903:
                        issaveLocaltionPresetFileToDevice = false;
                        MyApplication.showToast(mContext.getResources().getString(R.string.new_setup_dialog_tip10));
                        break;
                    case 201904:
                        if (isPullDownRefresh) {
                            mRefreshLayout.setRefreshing(false);
                            isPullDownRefresh = false;
                            MyApplication.showToast(mContext.getResources().getString(R.string.pulltorefreshgridview3));
                        }
                        break;
                    // See 1201.
                    case 201905:
                        // The device answered, so the 500 ms timeout armed in case 16 is
                        // cancelled. The answer must match the challenge values computed locally
                        // from RandomByteArray; a mismatch disconnects and shows code -4008.
                        mUiHandler.removeMessages(201906);
                        deviceEncrpyArray = CommonUtils.getDeviceEncrpyArray((byte[]) msg.obj);
                        if (CommonUtils.checkDevice(RandomByteArray, EncrpyArray, MapDataByteArray, deviceEncrpyArray)) {
                            isMapInfosSuccess = true;
                            if (mMyLoadDialog != null && mMyLoadDialog.isShowing()) {
                                mMyLoadDialog.dismiss();
                            }
                            showUi();
                            MyApplication.showToast(mContext.getResources().getString(R.string.first_page_tip5));
                        } else {
                            isMapInfosSuccess = true;
                            if (mMyLoadDialog != null && mMyLoadDialog.isShowing()) {
                                mMyLoadDialog.dismiss();
                            }
                            bluetoothdevmanager.disconnect();
                            showErrorCodeDialog("", -4008, 0);
                        }
                        break;
                    // The challenge timed out. The device is disconnected and the loader closed,
                    // without an error dialog.
                    case 201906:
                        bluetoothdevmanager.disconnect();
                        isMapInfosSuccess = true;
                        if (mMyLoadDialog != null && mMyLoadDialog.isShowing()) {
                            mMyLoadDialog.dismiss();
                        }
                        break;
                    case 201907:
                        if (downLoadDialog != null && downLoadDialog.isShowing()) {
                            downLoadDialog.dismiss();
                        }
                        downLoadDialog = null;
                        if (mSyncdingDialog != null && mSyncdingDialog.isShowing()) {
                            mSyncdingDialog.dismiss();
                        }
                        isSaveOfficialGamePresetNow = false;
                        issaveLocaltionPresetFileToDevice = false;
                        MyApplication.showToast(mContext.getResources().getString(R.string.support_ps));
                        break;
                    // A missing or malformed response leaves the test list empty.
                    case 202001:
                        try {
                            JSONObject result = new JSONObject((String) msg.obj);
                            if (result.getInt("code") == 1000) {
                                JSONArray array = result.getJSONArray("data");
                                mTestFWInfoList.clear();
                                if (array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        mTestFWInfoList.add(new FWInfo((JSONObject) array.get(i)));
                                    }
                                }
                            } else {
                                mTestFWInfoList.clear();
                            }
                        } catch (Exception jsonException) {
                            mTestFWInfoList.clear();
                        }
                        break;
                    case 202002:
                        mTestFWInfoList.clear();
                        break;
                    // The stored chip list is replaced only by a non-empty array. The warning
                    // dialog appears unless the MMKV key "showMTKChipNotWorkDialog" is false; it
                    // defaults to true.
                    case 202003:
                        try {
                            JSONObject obj = (JSONObject) msg.obj;
                            if (obj.getInt("code") == 1000) {
                                JSONArray array = obj.getJSONArray("data");
                                if (array.length() > 0) {
                                    mMTKChipList.clear();
                                    for (int i = 0; i < array.length(); i++) {
                                        mMTKChipList.add(new MTKChip(array.getJSONObject(i)));
                                    }
                                }
                                if (!CommonUtils.isCurrentChipCanWorkV3(mMTKChip, mMTKChipList)) {
                                    MyLog.i("my_tag", "-----当前手机不可玩V3直连模式 = " + mMTKChip.getHardware());
                                    if (kv.decodeBool("showMTKChipNotWorkDialog", true)) {
                                        showMTKChipNotWorkDialog(mMTKChip.getHardware());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            mUiHandler.sendEmptyMessage(202004);
                        }
                        break;
                    // arg1 is an index into the official preset list. Device type is 1 for any
                    // non-zero device mode. The preset is sent only when the service handler
                    // exists, key-test mode is off and the device is connected; otherwise nothing
                    // happens.
                    case 202013:
                        int officialDeviceType = MyApplication.getmDeviceInfos().getDeviceMode() != 0 ? 1 : 0;
                        if (CommonUtils.isStringValid(mDBManager.queryByGame(((OfficialGamePreset) MyApplication.getmOfficialGamePresetList().get(msg.arg1)).getAppName(), officialDeviceType).getPresetPath())) {
                            if (bluetoothdevmanager.servicehandle != null && !MyApplication.isTestKeyMode && MyApplication.getmDeviceInfos().getmConnectionState() == 1) {
                                saveLocaltionPresetFileToDevice(mDBManager.queryByGame(((OfficialGamePreset) MyApplication.getmOfficialGamePresetList().get(msg.arg1)).getAppName(), officialDeviceType), ((OfficialGamePreset) MyApplication.getmOfficialGamePresetList().get(msg.arg1)).getAppName());
                            }
                        } else {
                            MyApplication.showToast(mContext.getResources().getString(R.string.location_list9));
                        }
                        break;
                    // Same as 202013, but arg1 indexes mSunyesMaxGamePresetList.
                    case 202014:
                        int sunyesDeviceType = MyApplication.getmDeviceInfos().getDeviceMode() != 0 ? 1 : 0;
                        if (CommonUtils.isStringValid(mDBManager.queryByGame(mSunyesMaxGamePresetList.get(msg.arg1).getAppName(), sunyesDeviceType).getPresetPath())) {
                            if (bluetoothdevmanager.servicehandle != null && !MyApplication.isTestKeyMode && MyApplication.getmDeviceInfos().getmConnectionState() == 1) {
                                saveLocaltionPresetFileToDevice(mDBManager.queryByGame(mSunyesMaxGamePresetList.get(msg.arg1).getAppName(), sunyesDeviceType), mSunyesMaxGamePresetList.get(msg.arg1).getAppName());
                            }
                        } else {
                            MyApplication.showToast(mContext.getResources().getString(R.string.location_list9));
                        }
                        break;
                    // MTU from the server. Whether it succeeds or fails, checkAppVer runs, and the
                    // device-list request below is always sent.
                    case 202104:
                        try {
                            JSONObject result = new JSONObject((String) msg.obj);
                            if (result.getInt("code") == 1000) {
                                MyApplication.setMtuNum(new JSONObject(result.getString("data")).getInt("mtu"));
                                checkAppVer();
                            } else if (result.getInt("code") == 1001) {
                                mUiHandler.sendEmptyMessage(202105);
                            }
                        } catch (Exception e) {
                            mUiHandler.sendEmptyMessage(202105);
                        }
                        HashMap<String, String> sunYesMaxParams = new HashMap<>();
                        sunYesMaxParams.put("os", "android");
                        OkHttpUtil.postRequest(mUiHandler, 202011, 202012, HttpUrlConfig.POST_GET_SUN_YES_MAX_DEVICES_LIST, sunYesMaxParams);
                        break;
                    case 202105:
                        checkAppVer();
                        break;
                    case 202106:
                        if (mMyCustomDialog == null) {
                            mMyCustomDialog = new MyCustomDialog(MyApplication.getApplication());
                        }
                        if (mMyCustomDialog.isShowing()) {
                            mMyCustomDialog.dismiss();
                        }
                        mMyCustomDialog.initUI(mContext.getString(R.string.storage_instructions_msg), mContext.getResources().getDrawable(R.mipmap.files_icon), false, true, 81);
                        mMyCustomDialog.setButtonText(getString(R.string.cancel), getString(R.string.sure));
                        mMyCustomDialog.setClicklistener(new MyCustomDialog.ClickListenerInterface() {
                            @Override
                            public void doConfirm() {
                                manageAppAllFilesAccessPermission();
                                if (mSettingPagePopupWindow != null && mSettingPagePopupWindow.isShowing()) {
                                    mSettingPagePopupWindow.dismiss();
                                }
                            }

                            @Override
                            public void doCancel() {
                            }
                        });
                        mMyCustomDialog.showAtLocation(main, Gravity.CENTER, 0, 0);
                        break;
                    // Toggles the gun setup dialog. A message with a non-null obj can only close
                    // it, never open it. Removing the queued copies stops them from toggling it
                    // back.
                    case 202107:
                        if (mGunSetupDialog1 == null) {
                            mGunSetupDialog1 = new GunSetupDialog1(MyApplication.getApplication());
                        }
                        if (mGunSetupDialog1.isShowing()) {
                            mGunSetupDialog1.dismiss();
                        } else if (msg.obj == null) {
                            mGunSetupDialog1.show();
                        }
                        removeMessages(202107);
                        break;
                    case 202108:
                        if (mMyCustomDialog == null) {
                            mMyCustomDialog = new MyCustomDialog(MyApplication.getApplication());
                        }
                        if (mMyCustomDialog.isShowing()) {
                            mMyCustomDialog.dismiss();
                        }
                        mMyCustomDialog.initUI(mContext.getResources().getDrawable(R.mipmap.ic_launcher), getString(R.string.op46), getString(R.string.current_version), getString(R.string.cancel), getString(R.string.sure), false, Gravity.CENTER);
                        mMyCustomDialog.setClicklistener(new MyCustomDialog.ClickListenerInterface() {
                            @Override
                            public void doConfirm() {
                                startActivity(new Intent(mActivity, UpdateAppActivity.class));
                            }

                            @Override
                            public void doCancel() {
                            }
                        });
                        mMyCustomDialog.showAtLocation(main, Gravity.CENTER, 0, 0);
                        break;
                    // The first OTA device found wins; later ones are ignored while mOtaDevice is
                    // set. 766 devices connect directly. For 769 devices, the address, pid and vid
                    // are read from the broadcast record before the server is asked for firmware.
                    case 202109:
                        stopScan();
                        if (mOtaDevice != null) {
                            break;
                        }
                        mOtaDevice = (OtaDevice) msg.obj;
                        if (ProjectFilterConfig.isOtaDevice766IC(mOtaDevice.getName())) {
                            connect(mOtaDevice.getDevice());
                        } else if (ProjectFilterConfig.isOtaDevice769IC(mOtaDevice.getName())) {
                            MyLog.i("my_tag", "BroadcastRecord data = " + CommonUtils.byteToString(mOtaDevice.getBroadcastRecord()));
                            MyApplication.getmDeviceInfos().setmDeviceAddress(BroadcastUtil.getMacAddressByBroadcastRecord(mOtaDevice.getBroadcastRecord()));
                            MyApplication.getmDeviceInfos().setDevicePid(BroadcastUtil.getPidByBroadcastRecord(mOtaDevice.getBroadcastRecord()));
                            MyApplication.getmDeviceInfos().setDeviceVid(BroadcastUtil.getVidByBroadcastRecord(mOtaDevice.getBroadcastRecord()));
                            MyApplication.getmDeviceInfos().setCurrDevice(mOtaDevice.getDevice());
                            MyApplication.setOtaParams(BroadcastUtil.getOtaDeviceParams(mOtaDevice));
                            OkHttpUtil.postRequest(mUiHandler, 202110, 202111, HttpUrlConfig.POST_GET_FW_INFO, BroadcastUtil.getOtaDeviceParams(mOtaDevice));
                        }
                        break;
                    case 202110:
                        if (mMyCustomDialog == null) {
                            mMyCustomDialog = new MyCustomDialog(MyApplication.getApplication());
                        }
                        if (mMyCustomDialog.isShowing()) {
                            mMyCustomDialog.dismiss();
                        }
                        mMyCustomDialog.initUI(mContext.getResources().getDrawable(R.mipmap.ic_launcher), getString(R.string.op46), getString(R.string.ota_766_in_ota_mode), getString(R.string.update_later), getString(R.string.update_now), false, Gravity.CENTER);
                        mMyCustomDialog.setClicklistener(new MyCustomDialog.ClickListenerInterface() {
                            @Override
                            public void doConfirm() {
                                // The name prefix selects which OTA screen opens.
                                if (mOtaDevice.getName().startsWith("OTA_BM766")) {
                                    startActivity(new Intent(mActivity, UpdateOtaFirmwareActivity766.class));
                                } else {
                                    startActivity(new Intent(mActivity, UpdateOtaFirmwareActivity769.class));
                                }
                            }

                            @Override
                            public void doCancel() {
                            }
                        });
                        // The prompt only appears while BLE is disconnected.
                        if (MyApplication.getmDeviceInfos().isBleDisConnect()) {
                            mMyCustomDialog.showAtLocation(main, 0, 0, 17);
                        }
                        break;
                    // Confirming finishes this activity.
                    case 202115:
                        if (mMyCustomDialog == null) {
                            mMyCustomDialog = new MyCustomDialog(MyApplication.getApplication());
                        }
                        if (mMyCustomDialog.isShowing()) {
                            mMyCustomDialog.dismiss();
                        }
                        mMyCustomDialog.initUI(mContext.getResources().getDrawable(R.mipmap.ic_launcher), getString(R.string.op46), getString(R.string.restart_by_change_network), getString(R.string.cancel), getString(R.string.sure), true, Gravity.CENTER);
                        mMyCustomDialog.setClicklistener(new MyCustomDialog.ClickListenerInterface() {
                            @Override
                            public void doCancel() {
                                mMyCustomDialog.dismiss();
                            }

                            @Override
                            public void doConfirm() {
                                finish();
                                mMyCustomDialog.dismiss();
                            }
                        });
                        mMyCustomDialog.showAtLocation(main, 0, 0, 17);
                        break;
                    case 202116:
                        // Counts product-info requests whose send failed. Case 8 or 23 sets the
                        // counter to 1, and it retries every 60 ms while it stays below 5. That is
                        // four sends in all, about 180 ms, before error -4010. Retries happen only
                        // when the send itself fails, not when a reply is missing.
                        reGetDeviceInfoNum++;
                        if (reGetDeviceInfoNum < 5) {
                            if (!BlueCmdManager.sendNormalCmd(BlueCmdManager.CMD_GET_DEVICE_PRODUCT_INFO)) {
                                mUiHandler.sendEmptyMessageDelayed(202116, 60);
                            }
                        } else {
                            reGetDeviceInfoNum = 0;
                            showErrorCodeDialog("", -4010, 0);
                        }
                        break;
                    // Activate-module firmware list. The first entry in server order that passes
                    // checkFWVersion against the device's module version is picked, and the loop
                    // stops there. The flag is reset to true on every response, so an older result
                    // cannot stick.
                    case 202117:
                        try {
                            JSONObject result = new JSONObject((String) msg.obj);
                            if (result.getInt("code") == 1000) {
                                JSONArray array = result.getJSONArray("data");
                                MyLog.i("my_tag", "mInfoResult = " + array);
                                mActivateModuleFirmWareInfoList.clear();
                                mActivateModuleFirmWareInfo = null;
                                isUpdateActivateModuleFW = true;
                                if (array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        mActivateModuleFirmWareInfoList.add(new ActivateModuleFirmWareInfo((JSONObject) array.get(i)));
                                    }
                                }
                                for (int i = 0; i < mActivateModuleFirmWareInfoList.size(); i++) {
                                    if (CommonUtils.checkFWVersion(mActivateModuleFirmWareInfoList.get(i).getVersionCode(), MyApplication.getmDeviceInfos().getActivateModuleFwVerCode())) {
                                        mActivateModuleFirmWareInfo = mActivateModuleFirmWareInfoList.get(i);
                                        isUpdateActivateModuleFW = false;
                                        break;
                                    }
                                }
                                initUpdateUI();
                            } else {
                                mUiHandler.sendEmptyMessage(202118);
                            }
                        } catch (Exception jsonException) {
                            mUiHandler.sendEmptyMessage(202118);
                        }
                        break;
                    case 202118:
                        mActivateModuleFirmWareInfoList.clear();
                        mActivateModuleFirmWareInfo = null;
                        isUpdateActivateModuleFW = true;
                        initUpdateUI();
                        MyLog.i("my_tag", "MSG_ON_REQUEST_ACTIVATE_MODULE_FW_INFO_ERROR");
                        break;
                    case 202119:
                        if (MyApplication.getmDeviceInfos().isSupportActivation()) {
                            BlueCmdManager.sendNormalCmd(BlueCmdManager.CMD_GET_ACTIVATE_MODULE_INFO);
                        }
                        break;
                    // Re-queues "1:1" only when the device is connected and the label still shows
                    // activation-mode text. The label is the only activation check made here.
                    case 202120:
                        if (MyApplication.getmDeviceInfos().getmConnectionState() != 0
                                && textconnstate.getText().toString().contains(getResources().getString(R.string.activation_mode))) {
                            mDispQueueThread.AddQueue(new NativeMsg("1:1", null, 0));
                        }
                        break;
                    // Startup fetch chain: notify message, then IC names (202301/202302), then MTU
                    // (202104/202105), then app version. Each failure falls back to the built-in
                    // list and continues, so one failed request does not stop the chain.
                    case 202301:
                        // Falls back to the built-in IC list when the response cannot be parsed,
                        // then continues with the MTU request.
                        MyApplication.setICInfoList(ResponseUtil.getICInfoList((String) msg.obj) == null ? ProjectFilterConfig.getICInfoList() : ResponseUtil.getICInfoList((String) msg.obj));
                        OkHttpUtil.postGetMtuInfo(mUiHandler, 202104, 202105);
                        break;
                    case 202302:
                        MyApplication.setICInfoList(ProjectFilterConfig.getICInfoList());
                        OkHttpUtil.postGetMtuInfo(mUiHandler, 202104, 202105);
                        break;
                    case 202303:
                        notifyMsg = ResponseUtil.getNotifyMsg((String) msg.obj);
                        if (notifyMsg != null) {
                            MyLog.i("my_tag", "notifyMsg = " + notifyMsg.toString());
                        }
                        OkHttpUtil.requestICName(mUiHandler, 202301, 202302);
                        break;
                    case 202304:
                        OkHttpUtil.requestICName(mUiHandler, 202301, 202302);
                        break;
                    // The special-device list falls back to the built-in one. Scanning starts only
                    // after this step.
                    case 202305:
                        MyApplication.setSpecialDeviceInfoList(ResponseUtil.getSpecialDeviceInfoList((String) msg.obj) == null ? CommonUtils.getSpecialDeviceInfoList() : ResponseUtil.getSpecialDeviceInfoList((String) msg.obj));
                        startScan();
                        break;
                    case 202306:
                        MyApplication.setSpecialDeviceInfoList(CommonUtils.getSpecialDeviceInfoList());
                        startScan();
                        break;
                    default:
                        break;
                }
            }
        };
    }

	public static void goHome(Context context){
		// A null context is ignored. NEW_TASK lets a non-Activity context start the page.
		if (context != null){
			Intent intent = new Intent(context, FirstPageActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * The dialog is kept for reuse, but the popup is released, so the next guide step builds a
	 * fresh one.
	 */
	private void dismissActivationGuide(){
		if (homeActivationWizardDialog != null && homeActivationWizardDialog.isShowing()){
			homeActivationWizardDialog.dismiss();
		}

		if (mActivationWizardPopupWindows != null && mActivationWizardPopupWindows.isShowing()){
			mActivationWizardPopupWindows.dismiss();
			mActivationWizardPopupWindows = null;
		}
	}

	private void showPopupWindows(int step){
		try {
			// Only one wizard popup exists at a time. Any earlier one is dismissed and released
			// before a new one is built for the requested step.
			if (mActivationWizardPopupWindows != null){
				if (mActivationWizardPopupWindows.isShowing()){
					mActivationWizardPopupWindows.dismiss();
				}
				mActivationWizardPopupWindows = null;
			}

			mActivationWizardPopupWindows = new HomeActivationWizardPopup(mActivity, step);
			mActivationWizardPopupWindows.setClicklistener(new HomeActivationWizardPopup.ClickListenerInterface() {
				@Override
				public void btn_open_developer_options() {
					// If developer options are already on, the wizard skips ahead. Otherwise it
					// opens the device-info settings screen with request code 1002.
					if (DevelopmentUtils.isDevelopmentSettingsEnabled(mActivity)) {
						mActivationWizardPopupWindows.initStep(1);
					} else {
						try {
							Intent mIntent = new Intent(android.provider.Settings.ACTION_DEVICE_INFO_SETTINGS);
							mActivity.startActivityForResult(mIntent, 1002);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void btn_enable_developer_related_permissions() {
					// Each ROM family has its own readiness test. A device that is neither of the
					// two named ROMs only needs USB debugging on. If none of the tests passes,
					// developer settings are opened again instead of advancing.
					boolean isHuaweiReady = RomUtils.isHuaweiRom() &&
							DevelopmentUtils.isUsbDebugEnable(mActivity) &&
							DevelopmentUtils.isEnableChargingAdbForHuawei(mActivity) &&
							DevelopmentUtils.isEnableUsbConnPromptForHuawei(mActivity);
					boolean isMiuiReady = RomUtils.isMiuiRom() &&
							DevelopmentUtils.isUsbSecureEnabled(mActivity) &&
							DevelopmentUtils.isUsbDebugEnable(mActivity);
					boolean isOtherReady = (!RomUtils.isHuaweiRom() && !RomUtils.isMiuiRom())
							&& DevelopmentUtils.isUsbDebugEnable(mActivity);

					if (isHuaweiReady || isMiuiReady || isOtherReady) {
						mActivationWizardPopupWindows.initStep(1);
					} else {
						startDevelopmentActivity();
					}
				}

				@Override
				public void usb_cable_connection_completed() {
					MyApplication.getApplication().getThreadPoolExecutor().execute(new Runnable() {
						@Override
						public void run() {
							if (BlueCmdManager.sendNormalCmd(BlueCmdManager.CMD_OPEN_ACTIVATION_CIRCUIT)){
								// Set only when the send reports success. It runs on a pool
								// thread, so the flag is volatile for readers on other threads.
								inActivation = true;//点击该指令成功，强制设置为激活模式
							}
						}
					});
					// The popup moves to step 2 at once, without waiting for the command sent on
					// the pool thread.
					mActivationWizardPopupWindows.initStep(2);
				}

				@Override
				public void go_pair(boolean show_float_window) {
					startDevelopmentActivity();
					if (show_float_window){
						FloatPairView.getInstance(MyApplication.getApplication()).show();
					}
				}
			});
			// Set on every call that reaches this point, before the popup is shown.
			loopCheckPort = true;
			mActivationWizardPopupWindows.showAtLocation(main, Gravity.BOTTOM, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startActivedGuide(){
		// The guide dialog is built once and reused. Its button forwards the chosen step to the
		// popup.
		if (homeActivationWizardDialog == null){
			homeActivationWizardDialog = new HomeActivationWizardDialog(mActivity);
			homeActivationWizardDialog.setClicklistener(new HomeActivationWizardDialog.ClickListenerInterface() {
				@Override
				public void dialog_btn_click(int step) {
					showPopupWindows(step);
				}
			});
		}
		homeActivationWizardDialog.show();
	}
	private void showUi(){
		if (MyApplication.getmDeviceInfos().getDeviceMode() == 0) {
			iv_didnot_connect_device.setImageDrawable(getResources().getDrawable(R.mipmap.spic_launcher3));
		} else {
			iv_didnot_connect_device.setImageDrawable(getResources().getDrawable(R.mipmap.gpic_launcher));
		}

		textconnstate.setTextColor(Color.GREEN);

		String message = MyApplication.getmDeviceInfos().getmBluetoothName() + " " + getResources().getString(R.string.connected);
		// With the initial value -1, the text shows only the device name and the activation mode
		// is left as it was.
		if (connectState == 1){
			message += "\n " + getResources().getString(R.string.activation_mode);
			MyApplication.getApplication().setActivationMode(true);
		}else if (connectState == 0){
			message += "\n " + getResources().getString(R.string.direct_mode);
			MyApplication.getApplication().setActivationMode(false);
		}

		textconnstate.setText(message);

		// The float-permission prompt appears at most once. The flag is stored after the first
		// prompt, whatever the user chooses.
		int isFirstFloat = kv.decodeInt("isFirstFloat",0);
		if(!CommonUtils.checkFloatPermissionToastDialog(mContext) && isFirstFloat == 0) {
			checkFloatPermission();
			kv.encode("isFirstFloat", 1);
		}

		CheckScreenProjectionManager.getInstance().checkScreenProjection(mActivity);

		NativeManagerUtils.getInstance().initNativeHandlerThread(mUiHandler, "0:"+MyApplication.getmDeviceInfos().getmBluetoothName());

		UMengUtils.getInstance().pullDeviceInfo(MyApplication.getApplication(), "pullDeviceInfo", MyApplication.getmDeviceInfos());

		// The flag is written before the two submissions, so they run once even if they fail.
		if(!kv.decodeBool("is_submit_info",false)){
			kv.encode("is_submit_info", true);
			UMengUtils.getInstance().submitDeviceInfo(MyApplication.getApplication(), "submitDeviceInfo", MyApplication.getmDeviceInfos());
			UMengUtils.getInstance().pullDeviceInfoNew(MyApplication.getApplication(), "pullDeviceInfoNew", MyApplication.getmDeviceInfos());
		}

		if (!kv.decodeBool("is_post_phone_info", false)){
			HashMap<String, String> map = new HashMap<>();
			map.put("platform", "1");
			map.put("brand", DeviceUtils.getDeviceBrand());
			map.put("model", DeviceUtils.getSystemModel());
			map.put("resolution", CommonUtils.getPhoneResolutionToString(mContext, 1));
			map.put("imei", DeviceUtils.getUniqueId(mContext));
			OkHttpUtil.postDataWithParame(HttpUrlConfig.POST_PHONE_INFO_URL, map);
		}

		//显示公告
		if(CommonUtils.isSupV3Plus(MyApplication.getmDeviceInfos()) && MyApplication.getmDeviceInfos().getDeviceMakeup() == 1) {
			// A notice is shown only if it is dated after installation and is new or updated. Its
			// id and date are stored before showing, so it is not shown again.
			if(notifyMsg!=null && notifyMsg.getDate().after(MyApplication.getInstallTime()) && CommonUtils.isNewMsgOrMsgUpdate(notifyMsg, kv)) {
				kv.encode("has_toast_msg_id", notifyMsg.get_id());
				kv.encode("has_toast_msg_id_last_time", notifyMsg.getDate().toString());
				showNotifyMsgDialog(notifyMsg);
			}
		}

		ll_game_list.setVisibility(View.VISIBLE);
		// Both branches load the same list. The device-name check only decides which grid is
		// visible. Mode 0 loads preset set 0, and any other mode loads set 1.
		if(MyApplication.isSunYesMaxDevice(MyApplication.getmDeviceInfos().getmBluetoothName())){
			gv_official_game.setVisibility(View.GONE);
			gv_official_game_sunyes_max.setVisibility(View.VISIBLE);

			if (MyApplication.getmDeviceInfos().getDeviceMode() == 0) {
				mSunyesMaxGamePresetList = mDBManager.queryAll(0);
			} else {
				mSunyesMaxGamePresetList = mDBManager.queryAll(1);
			}

			// The add-app entry is always appended last, after the stored presets.
			mSunyesMaxGamePresetList.add(CommonUtils.getAddAppSunyesMaxGamePreset(mContext));
			mSunyesMaxGameItemsAdapter.refresh(mSunyesMaxGamePresetList);
		}else{
			gv_official_game.setVisibility(View.VISIBLE);
			gv_official_game_sunyes_max.setVisibility(View.GONE);

			if (MyApplication.getmDeviceInfos().getDeviceMode() == 0) {
				mSunyesMaxGamePresetList = mDBManager.queryAll(0);
			} else {
				mSunyesMaxGamePresetList = mDBManager.queryAll(1);
			}
			mSunyesMaxGamePresetList.add(CommonUtils.getAddAppSunyesMaxGamePreset(mContext));
			mSunyesMaxGameItemsAdapter.refresh(mSunyesMaxGamePresetList);
		}
	}

	private void showNotifyMsgDialog(final NotifyMsg msg){
		if(mNotifyMsgDialog==null){
			mNotifyMsgDialog = new NotifyMsgDialog(mContext);
		}
		if(mNotifyMsgDialog.isShowing()){
			mNotifyMsgDialog.dismiss();
		}

		// locale must be set before this runs, since contains() on the initial null throws. Any
		// locale other than zh_CN, zh_HK or zh_TW gets the English title and content.
		mNotifyMsgDialog.initUI(
				!locale.contains("zh_CN") && !locale.contains("zh_HK") && !locale.contains("zh_TW") ? msg.getTitle_en() : msg.getTitle(),
				!locale.contains("zh_CN") && !locale.contains("zh_HK") && !locale.contains("zh_TW") ? msg.getContent_en() : msg.getContent(), Gravity.CENTER);

		mNotifyMsgDialog.setClicklistener(new NotifyMsgDialog.ClickListenerInterface() {
			@Override
			public void doCancel() {
				mNotifyMsgDialog.dismiss();
			}

			@Override
			public void doConfirm() {
				mNotifyMsgDialog.dismiss();
				// If the companion app is installed, it is launched and this process exits.
				// Otherwise Play builds go to Play or a web page, and other builds go to a market
				// when the message allows it, or else to a web page.
				if(CommonUtils.checkAppInstallByPackageName(mContext, "com.qx.shootingplusv5application")) {
					startActivity(getPackageManager().getLaunchIntentForPackage("com.qx.shootingplusv5application"));
					System.exit(0);
				}else if(BuildConfig.isGooglePlayVersion || BuildConfig.isGooglePlayActVersion){
					if (msg.isGooglePlay()){
						MyApplication.getApplication().transferToGooglePlay("com.qx.shootingplusv5application");
					}else{
						CommonUtils.goBrowserInH5(mContext, msg.getUrl());
					}
				}else{
					if (CommonUtils.canGoMarket(msg)){
						CommonUtils.goMarket(mContext, "com.qx.shootingplusv5application", msg.getUrl());
					}else{
						CommonUtils.goBrowserInH5(mContext, msg.getUrl());
					}
				}
			}
		});
		mNotifyMsgDialog.showAtLocation(main, Gravity.CENTER, 0, 0);
	}

	/**
	 * The field is never cleared in this class, so once the dialog has been created, later calls
	 * return without showing anything.
	 */
	private void showMTKChipNotWorkDialog(String mac){
		if(mCustomTipDialog4!=null){
			return;
		}

		String message = getResources().getString(R.string.mtk_chip_phone_tip2) + mac + getResources().getString(R.string.mtk_chip_phone_tip3);
		mCustomTipDialog4 = new CustomTipDialog4(mContext, message);

		mCustomTipDialog4.setCanceledOnTouchOutside(false);
		mCustomTipDialog4.setClicklistener(new CustomTipDialog4.ClickListenerInterface() {
			@Override
			public void doConfirm() {
				// Confirm stores false under this key. Cancel offers switching the device mode
				// instead.
				kv.encode("showMTKChipNotWorkDialog", false);
				mCustomTipDialog4.dismiss();
			}

			@Override
			public void doCancel() {
				showChangeDeviceModeDialog();
				mCustomTipDialog4.dismiss();
			}
		});
		mCustomTipDialog4.show();
	}

	/**
	 * Flag 0 shows the error code, and flags 1 and 2 show the given message. Any other flag leaves
	 * the text empty.
	 */
	private void showErrorCodeDialog(String message, int code, final int flag){
		String errorCodeTip = "";
		if(flag==0)
			errorCodeTip = getResources().getString(R.string.error_code) + code;

		if(flag==1 || flag==2)
			errorCodeTip = message;

		if(mCustomTipDialog!=null){
			if(mCustomTipDialog.isShowing()){
				mCustomTipDialog.dismiss();
			}
			mCustomTipDialog = null;
		}
		mCustomTipDialog = new CustomTipDialog(mActivity, getResources().getString(R.string.op46), errorCodeTip, getResources().getDrawable(R.drawable.ic_launcher));
		mCustomTipDialog.setCanceledOnTouchOutside(false);
		mCustomTipDialog.setClicklistener(new CustomTipDialog.ClickListenerInterface() {
			@Override
			public void doConfirm() {
				// Flags 1 and 2 keep the dialog open after their action. Only other flags dismiss
				// it here.
				if(flag == 1){
					//去应用商店下载
					if(RomUtils.isMiuiRom() && BuildConfig.isApplicationMarketVersion){
						StartMarketUtil.launchAppDetail(mContext, "com.qx.qgbox", "com.xiaomi.market", "com.xiaomi.market.ui.AppDetailActivity");
					}else if(RomUtils.isHuaweiRom() && BuildConfig.isApplicationMarketVersion){
						StartMarketUtil.launchAppDetail(mContext, "com.qx.qgbox", "com.huawei.appmarket", "com.huawei.appmarket.service.externalapi.view.ThirdApiActivity");
					}else if(RomUtils.isVivoRom() && BuildConfig.isApplicationMarketVersion){
						StartMarketUtil.launchAppDetail(mContext, "com.qx.qgbox", "com.bbk.appstore", "com.bbk.appstore.ui.AppStoreTabActivity");
					}else if(RomUtils.isOppoRom() && BuildConfig.isApplicationMarketVersion){
						StartMarketUtil.launchAppDetail(mContext, "com.qx.qgbox", "com.oppo.market", "a.a.a.aoz");
					}else if(RomUtils.isMeizuRom()&& BuildConfig.isApplicationMarketVersion){
						StartMarketUtil.launchAppDetail(mContext, "com.qx.qgbox", "com.meizu.mstore", "com.meizu.flyme.appcenter.activitys.AppMainActivity");
					}else if(BuildConfig.isApplicationMarketVersion){
						StartMarketUtil.openBrowser(mContext, "https://files.example/app/download.html");
					}else if(BuildConfig.isGooglePlayVersion){
						StartMarketUtil.launchAppDetail(mContext, "com.qx.qgbox", "com.android.vending", "com.android.vending.AssetBrowserActivity");
					}else{
						StartMarketUtil.openBrowser(mContext, "https://files.example/app/download.html");
					}

				}else if(flag == 2){
					//去更新设备固件
					if(MyApplication.getmDeviceInfos().getmConnectionState() != 0) {
						updateFirmware(1);
					}else{
						MyApplication.showToast(mContext.getResources().getString(R.string.update_fw_tip8));
					}
				}else{
					mCustomTipDialog.dismiss();
				}
			}
		});
		mCustomTipDialog.show();

		// Whatever the flag, the page is reset to the disconnected state once the dialog is up.
		textconnstate.setTextColor(Color.RED);
		textconnstate.setText(R.string.connerror);
		MyApplication.getApplication().setActivationMode(false);
		iv_didnot_connect_device.setImageDrawable(getResources().getDrawable(R.mipmap.didnot_connect_device));
		ll_game_list.setVisibility(View.GONE);
		ll_factory_manager.setVisibility(View.GONE);
		// Set back to true before initUpdateUI runs.
		isUpdateFW = true;
		initUpdateUI();
	}

	private void showIOSModeDialog(int type){
		if(mCustomTipDialog3!=null){
			if(mCustomTipDialog3.isShowing()){
				mCustomTipDialog3.dismiss();
			}
			mCustomTipDialog3 = null;
		}

		if (MyApplication.getmDeviceInfos().getDeviceMode() == 0) {
			// Type 0 shows the HID mode message. Any other type shows the iOS mode message.
			mCustomTipDialog3 = new CustomTipDialog3(mActivity, (type == 0 ? getResources().getString(R.string.error_mode_hid) : getResources().getString(R.string.error_mode_ios)));
		} else {
			mCustomTipDialog3 = new CustomTipDialog3(mActivity, (type == 0 ? getResources().getString(R.string.error_mode_hid) : getResources().getString(R.string.error_mode_ios)));
		}

		mCustomTipDialog3.setCanceledOnTouchOutside(false);
		mCustomTipDialog3.setClicklistener(new CustomTipDialog3.ClickListenerInterface() {
			@Override
			public void doConfirm() {
				mCustomTipDialog3.dismiss();

				Intent mIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(mIntent);
			}
		});
		// The switch-to-Android command is sent before the dialog appears, and only when both
		// conditions hold.
		if (MyApplication.isIsFirstDesk() && ProjectFilterConfig.isSupportChangeModeByCmd(MyApplication.getmDeviceInfos().getFactoryName())) {
			BlueCmdManager.sendNormalCmd(BlueCmdManager.CMD_CHANGE_DEVICE_MODE_TO_ANDROID);
		}
		mCustomTipDialog3.show();
	}

	private void showWiredModeDialog(final int flag){
		if(mCustomDialog!=null){
			if(mCustomDialog.isShowing()){
				mCustomDialog.dismiss();
			}
			mCustomDialog = null;
		}
		// Flag 0 cannot be dismissed by touching outside. Other flags use the change-mode text and
		// can be dismissed that way.
		if(flag==0) {
			mCustomDialog = new CustomDialog(mActivity, getResources().getString(R.string.op46), getResources().getString(R.string.error_mode_hid), getResources().getDrawable(R.drawable.ic_launcher), false, false);
			mCustomDialog.setCanceledOnTouchOutside(false);
		}else{
			mCustomDialog = new CustomDialog(mActivity, getResources().getString(R.string.op46), getResources().getString(R.string.change_mode_hid), getResources().getDrawable(R.drawable.ic_launcher), true, false);
			mCustomDialog.setCanceledOnTouchOutside(true);
		}

		mCustomDialog.setClicklistener(new CustomDialog.ClickListenerInterface() {
			@Override
			public void doConfirm() {
				mCustomDialog.dismiss();
				if (MyApplication.isIsFirstDesk()) {
					// Wired mode 2 is sent for flag 0 and 1 for any other flag. The activity
					// finishes either way.
					BlueCmdManager.setWiredMode((byte) (flag == 0 ? 2 : 1));
				}
				finish();
			}

			@Override
			public void doCancel() {
				mCustomDialog.dismiss();
			}
		});
		mCustomDialog.show();
	}//是否正在下拉刷新

    private void loadMap() {
        // isMapInfosSuccess doubles as an in-flight flag: it stays false while a request is
        // pending, so repeat calls return here until something sets it back to true.
        if (!isMapInfosSuccess) {
            return;
        }
        isMapInfosSuccess = false;
        if (mMyLoadDialog == null) {
            mMyLoadDialog = new MyLoadDialog(mActivity);
        }
        // Dismiss first so one dialog is never shown twice. Showing it on a finishing or destroyed
        // activity would throw, hence the check below.
        if (mMyLoadDialog.isShowing()) {
            mMyLoadDialog.dismiss();
        }
        if (!(mActivity == null || mActivity.isDestroyed() || mActivity.isFinishing())) {
            mMyLoadDialog.show();
        }
        // Bit counts are computed before the request goes out, so they are in place when a reply
        // arrives.
        initBaseData();
        //发送获取映射命令
        if (MyApplication.getmDeviceInfos().isSupportLargeSaveMap()) {
            // The chunk size depends on the link: with BLE an MTU of 23 gives 17, otherwise the
            // package size minus 5.
            BlueCmdManager.sendGetLargeMap(0, MyApplication.getmDeviceInfos().isBLEConnection() ? MyApplication.getMtuNumSize() - 6 : MyApplication.getPackageSize() - 5);
        } else {
            BlueCmdManager.sendGetMapCmd((byte) 0, (byte) 0);
        }

        new Thread() {
            @Override
            public void run() {
                int i = 0;
                // Up to six rounds 3 s apart, about 18 s in all. Round 0 only waits because the
                // request was already sent above; rounds 1 to 5 resend it.
                while (i < 6 && !isMapInfosSuccess) {
                    if (i > 0) {
                        if (MyApplication.getmDeviceInfos().isSupportLargeSaveMap()) {
                            BlueCmdManager.sendGetLargeMap(0, MyApplication.getmDeviceInfos().isBLEConnection() ? MyApplication.getMtuNumSize() - 6 : MyApplication.getPackageSize() - 5);
                        } else {
                            BlueCmdManager.sendGetMapCmd((byte) 0, (byte) 0);
                        }
                    }
                    i++;
                    try {
                        sleep(3000);//每间隔3s，尝试重新获取一次映射
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // This also fires when the reply landed during the last 3 s wait, because only the
                // count is tested here. The i != 9 part never changes the result, since i stops at
                // 6.
                if (i >= 6 && i != 9) {
                    mUiHandler.sendEmptyMessage(17);
                }
            }
        }.start();
    }

    private void getOfficialGamePresetSuccessFromServer() {
        // The list is cleared before being replaced, so any holder of the old list instance sees
        // it emptied.
        mSunyesMaxGamePresetList.clear();
        if (MyApplication.getmDeviceInfos().getDeviceMode() == 0) {
            mSunyesMaxGamePresetList = mDBManager.queryAll(0);
        } else {
            mSunyesMaxGamePresetList = mDBManager.queryAll(1);
        }
        // The extra add-app entry always sits last.
        mSunyesMaxGamePresetList.add(CommonUtils.getAddAppSunyesMaxGamePreset(mContext));
        // Entries are appended to the shared official list without clearing it first, so repeated
        // calls add to what is already there.
        for (int i = 0; i < mSunyesMaxGamePresetList.size(); i++) {
            MyApplication.getmOfficialGamePresetList().add(new OfficialGamePreset(mSunyesMaxGamePresetList.get(i), 1));
        }
        if (MyApplication.isSunYesMaxDevice(MyApplication.getmDeviceInfos().getmBluetoothName())) {
            mSunyesMaxGameItemsAdapter.refresh(mSunyesMaxGamePresetList);
        } else {
            mOfficialGameItemsAdapter.refresh(MyApplication.getmOfficialGamePresetList());
        }
        if (isPullDownRefresh) {
            //关闭下拉刷新
            mRefreshLayout.setRefreshing(false);
            isPullDownRefresh = false;
        }
        // The cloud sync prompt needs the first default game id to be in the list, and it is shown
        // at most once per flag set.
        if (MyApplication.getmOfficialGamePresetList().size() > 0 && MyApplication.getmDeviceInfos().getDefaultGameId().size() > 0) {
            if (CommonUtils.isContain(MyApplication.getmOfficialGamePresetList(), (Integer) MyApplication.getmDeviceInfos().getDefaultGameId().get(0))) {
                if (showAutoSyncPresetTip) {
                    showPresetCloudSyncDialog();
                    showAutoSyncPresetTip = false;
                }
            }
        }
        // The MTK list reply comes back to mUiHandler as 202003 on success or 202004 on failure.
        OkHttpUtil.get(mUiHandler, HttpUrlConfig.GET_MTK_LIST_URL, 202003, 202004);
    }

    private void initUpdateUI() {
        // The plain menu icon is restored only when all three update flags are true.
        if (isUpdateFW && isUpdateAPP && isUpdateActivateModuleFW) {
            iv_menu.setImageDrawable(getResources().getDrawable(R.mipmap.menu));
        }
    }

    private void initBaseData() {
        // Worked example: 4 macros of 8 points give 4 * (8 * 4 + 2) = 136 bits.
        MyApplication.setMacroBitNum(MyApplication.getmDeviceInfos().getMaxMacro() * (MyApplication.getmDeviceInfos().getMaxMacroPoint() * 4 + 2));//宏所占bit位
        // Motor bits exist only on motor-capable devices with map version above 10, one per key
        // and one per macro.
        MyApplication.setMotorBitNum((MyApplication.getmDeviceInfos().isSupportMotorSetup() && MyApplication.getmDeviceInfos().getMapVersion() > 10) ? MyApplication.getmDeviceInfos().getMaxKey() + MyApplication.getmDeviceInfos().getMaxMacro() : 0);//马达所占bit位
        // The new layout applies from map version 5, or from version 3 in device mode 0. Only mode
        // 0 at version 3 uses a base of 24.
        if (MyApplication.getmDeviceInfos().getMapVersion() >= 5 || (MyApplication.getmDeviceInfos().getMapVersion() >= 3 && MyApplication.getmDeviceInfos().getDeviceMode() == 0)) {
            if (MyApplication.getmDeviceInfos().getDeviceMode() == 0) {
                if (MyApplication.getmDeviceInfos().getMapVersion() < 4) {
                    MyApplication.setBaseNum(24);//24按键bit位
                } else {
                    MyApplication.setBaseNum(10);//按键bit位
                }
            } else {
                MyApplication.setBaseNum(10);//按键bit位
            }
            // Worked example: 20 keys, base 10, 136 macro bits and no motor bits give 200 + 10 +
            // 136 = 346. 346 % 15 = 1, so Yushu = 1 and PiaNum = 23. A total of 345 would give
            // PiaNum = 22.
            MyApplication.setDataNum(MyApplication.getmDeviceInfos().getMaxKey() * 10 + MyApplication.getBaseNum() + MyApplication.getMacroBitNum() + MyApplication.getMotorBitNum());//总bit数据
            // The remainder test leaves out the motor bits, while Yushu and PiaNum use the full
            // DataNum. When the remainder is 0, Yushu is not written and keeps its previous value.
            if (((MyApplication.getmDeviceInfos().getMaxKey() * 10 + MyApplication.getBaseNum() + MyApplication.getMacroBitNum()) % 15) > 0) {
                MyApplication.setYushu(MyApplication.getDataNum() % 15);
                MyApplication.setPiaNum(MyApplication.getDataNum() / 15);
            } else {
                MyApplication.setPiaNum((MyApplication.getDataNum() / 15) - 1);
            }
        } else if (MyApplication.getmDeviceInfos().getMapVersion() < 5) {
            MyApplication.setDataNum(264 + MyApplication.getMacroBitNum());//总bit数据
            if (((264 + MyApplication.getMacroBitNum()) % 15) > 0) {
                MyApplication.setYushu(((264 + MyApplication.getMacroBitNum()) % 15));
                MyApplication.setPiaNum(((264 + MyApplication.getMacroBitNum()) / 15));
            } else {
                MyApplication.setPiaNum(((264 + MyApplication.getMacroBitNum()) / 15) - 1);
            }
        }
    }

    private void analyseBlueData(byte[] receiveBytes) {
        //获取默认映射游戏ID
        if (receiveBytes[2] == (byte) 0x23) {
            ArrayList<Integer> list = new ArrayList<>();
            if (MyApplication.getmDeviceInfos().getMapMaxNum() == 1) {
                list.add(ChangeDataUtil.getIntegerByBit(receiveBytes[5], receiveBytes[6]));
            } else if (MyApplication.getmDeviceInfos().getMapMaxNum() == 2) {
                list.add(ChangeDataUtil.getIntegerByBit(receiveBytes[5], receiveBytes[6]));
                list.add(ChangeDataUtil.getIntegerByBit(receiveBytes[7], receiveBytes[8]));
            } else if (MyApplication.getmDeviceInfos().getMapMaxNum() == 3) {
                list.add(ChangeDataUtil.getIntegerByBit(receiveBytes[5], receiveBytes[6]));
                list.add(ChangeDataUtil.getIntegerByBit(receiveBytes[7], receiveBytes[8]));
                list.add(ChangeDataUtil.getIntegerByBit(receiveBytes[9], receiveBytes[10]));
            } else if (MyApplication.getmDeviceInfos().getMapMaxNum() == 4) {
                list.add(ChangeDataUtil.getIntegerByBit(receiveBytes[5], receiveBytes[6]));
                list.add(ChangeDataUtil.getIntegerByBit(receiveBytes[7], receiveBytes[8]));
                list.add(ChangeDataUtil.getIntegerByBit(receiveBytes[9], receiveBytes[10]));
                list.add(ChangeDataUtil.getIntegerByBit(receiveBytes[11], receiveBytes[12]));
            } else {
                // For any other slot count, ids are read only when byte 1 is 15, and the fourth id
                // comes from bytes 13 and 14, skipping 11 and 12. Otherwise the list stays empty.
                if ((receiveBytes[1] & 0xff) == 15) {
                    list.add(ChangeDataUtil.getIntegerByBit(receiveBytes[5], receiveBytes[6]));
                    list.add(ChangeDataUtil.getIntegerByBit(receiveBytes[7], receiveBytes[8]));
                    list.add(ChangeDataUtil.getIntegerByBit(receiveBytes[9], receiveBytes[10]));
                    list.add(ChangeDataUtil.getIntegerByBit(receiveBytes[13], receiveBytes[14]));
                }
            }
            MyApplication.getmDeviceInfos().setDefaultGameId(list);

            // isNewDevice is cleared so the sync prompt fires once per new-device report, and only
            // for single-map devices.
            if (isNewDevice && MyApplication.getmDeviceInfos().getDefaultGameId().size() > 0 && MyApplication.getmDeviceInfos().getMapMaxNum() == 1 && !isHideAutoSyncPresetTip && isResetDevice == false) {//新设备且默认映射存在才弹出提示框
                showAutoSyncPresetTip = true;
                isNewDevice = false;
                mUiHandler.sendEmptyMessage(201901);
            }
        }
        //获取映射版本号
        if (receiveBytes[2] == (byte) 0x02) {
            MyApplication.getmDeviceInfos().setMapVersion(ChangeDataUtil.getIntegerByBit(receiveBytes[4], receiveBytes[5]));
            MyApplication.getmDeviceInfos().setMapMaxNum(receiveBytes[6]);

            //按命令版本号读取按键数量，摇杆数量，支持的宏数量，支持的宏点数等数据
            if ((receiveBytes[1] & 0xff) >= 9) {//判断当前设备命令版本号是否大于等于9
                if (receiveBytes[8] == 0) {
                    isNewDevice = true;
                } else {
                    isNewDevice = false;
                }
                BlueCmdManager.sendNormalCmd(BlueCmdManager.CMD_GET_DEVICE_IMAGE_INDEX);
            }
            if ((receiveBytes[1] & 0xff) >= 11) {//判断当前设备命令版本号是否大于等于11
                MyApplication.getmDeviceInfos().setMaxJoystick(receiveBytes[9]);
                MyApplication.getmDeviceInfos().setMaxKey(receiveBytes[10]);
            } else {
                MyApplication.getmDeviceInfos().setMaxKey(24);
            }
            if ((receiveBytes[1] & 0xff) >= 13) {//判断当前设备命令版本号是否大于等于13
                MyApplication.getmDeviceInfos().setMaxMacro(receiveBytes[11]);//支持的宏数量
                MyApplication.getmDeviceInfos().setMaxMacroPoint(receiveBytes[12]);//宏点数量
            } else {
                MyApplication.getmDeviceInfos().setMaxMacro(0);
                MyApplication.getmDeviceInfos().setMaxMacroPoint(0);
            }
            // Below level 14 the large-map flag is not touched and keeps its earlier value.
            if ((receiveBytes[1] & 0xff) >= 14) {//判断当前设备命令版本号是否大于等于14
                MyApplication.getmDeviceInfos().setSupportLargeSaveMap(receiveBytes[13] == 0x00 ? false : true);//支持大容量映射
            }
            //发送命令获取MAC地址
            BlueCmdManager.sendNormalCmd(BlueCmdManager.CMD_GET_DEVICE_MAC_ADDRESS);
        }
        //获取设备信息
        if (receiveBytes[2] == (byte) 0x03) {
            // Little endian: byte 3 = 0x34 and byte 4 = 0x12 give 0x1234, stored as the decimal
            // string "4660".
            MyApplication.getmDeviceInfos().setDeviceVid(String.valueOf(((receiveBytes[4] & 0xff) << 8) | (receiveBytes[3] & 0xff)));
            MyApplication.getmDeviceInfos().setDevicePid(String.valueOf(((receiveBytes[6] & 0xff) << 8) | (receiveBytes[5] & 0xff)));
            MyApplication.getmDeviceInfos().setFwVerCode(CommonUtils.getFwVerCodeByBytes(receiveBytes));
            MyApplication.getmDeviceInfos().setProjectName(CommonUtils.getProjectNameByBytes(receiveBytes));
            if (!MyApplication.getmDeviceInfos().isBLEConnection()) {//经典蓝牙模式下从设备信息获取设备名字
                MyApplication.getmDeviceInfos().setmBluetoothName(CommonUtils.getProjectNameByBytes(receiveBytes));
            }
            if ((receiveBytes[1] & 0xff) >= 15) {
                MyApplication.getmDeviceInfos().setGpWorkModeCode(receiveBytes[14]);//手柄工作模式
                if (!MyApplication.getmDeviceInfos().isBLEConnection()) {//经典蓝牙模式，根据工作模式同步手柄模式
                    // Only work modes 1 and 4 change the mode fields. Any other code leaves them
                    // as they were.
                    if (MyApplication.getmDeviceInfos().getGpWorkModeCode() == 1) {
                        MyApplication.getmDeviceInfos().setGamePadMode(0);
                        MyApplication.getmDeviceInfos().setDeviceMode(2);
                    } else if (MyApplication.getmDeviceInfos().getGpWorkModeCode() == 4) {
                        MyApplication.getmDeviceInfos().setGamePadMode(2);
                        MyApplication.getmDeviceInfos().setDeviceMode(3);
                    }
                }
            }
            if ((receiveBytes[1] & 0xff) >= 16) {//用户手柄类型（0 王座；1 双边手柄；其他单边手柄）
                MyApplication.getmDeviceInfos().setDeviceMakeup(receiveBytes[15]);//手柄类型
                if (MyApplication.getmDeviceInfos().getDeviceMakeup() == 0x00) {
                    MyLog.i("my_tag", "------王座------");
                } else if (receiveBytes[15] == 0x01) {
                    MyLog.i("my_tag", "------双边手柄------");
                } else {
                    MyLog.i("my_tag", "------单边手柄------" + MyApplication.getmDeviceInfos().getDeviceMakeup());
                }
            }

            // Byte 17 is a bit set: bits 0 to 4 each flag one feature.
            if ((receiveBytes[1] & 0xff) >= 18) {//设备支持的功能
                MyApplication.getmDeviceInfos().setSupportInitJoystick((receiveBytes[17] & 0x01) == 0x01);//设备是否支持设置初值
                MyApplication.getmDeviceInfos().setSupportLedSetup((receiveBytes[17] & 0x02) == 0x02);//设备是否支持设置灯效
                MyApplication.getmDeviceInfos().setSupportMotorSetup((receiveBytes[17] & 0x04) == 0x04);//设备是否支持设置马达效果
                MyApplication.getmDeviceInfos().setSupportHostSettings((receiveBytes[17] & 0x08) == 0x08);//设备是否支持设置HOST
                MyApplication.getmDeviceInfos().setSupportSensorMode((receiveBytes[17] & 0x10) == 0x10);//设备是否支持切换体感模式
            }
            if ((receiveBytes[1] & 0xff) >= 19) {
                MyApplication.getmDeviceInfos().setSupportActivation((receiveBytes[18] & 0xff) == 0x01);//设备是否支持激活模块
            }
            if (!MyApplication.getmDeviceInfos().isBLEConnection()) {
                if ((receiveBytes[1] & 0xff) >= 20) {//厂家类型
                    // An unknown code gives an empty name.
                    MyApplication.getmDeviceInfos().setFactoryName(receiveBytes[19] == 0x01 ? "CalroMex BM-767" : (receiveBytes[19] == 0x02 ? "CalroMex BM-769" : (receiveBytes[19] == 0x03 ? "CalroMex BM-949" : "")));//厂家名称
                    MyApplication.getmDeviceInfos().setDeviceParam(ProjectFilterConfig.getDeviceParam(MyApplication.getmDeviceInfos().getFactoryName()));//设备参数
                }
                if ((receiveBytes[1] & 0xff) >= 21) {
                    MyApplication.getmDeviceInfos().setChargingDirection(receiveBytes[20]);//充电方向
                }
            } else {
                MyApplication.getmDeviceInfos().setChargingDirection(-1);
            }

            checkFWOnServer();
            //获取当前设备模式
            BlueCmdManager.sendNormalCmd(BlueCmdManager.CMD_GET_DEVICE_MAP_MODE);
        }
        //获取设备MAC地址
        if (receiveBytes[2] == (byte) 0x0a) {
            MyApplication.getmDeviceInfos().setmDeviceAddress(CommonUtils.getMacAddressByBytes(receiveBytes));//获取设备MAC地址
            // Byte 9 is read only when byte 1 is exactly 0x0a.
            if (receiveBytes[1] == 0x0a) {
                MyApplication.getmDeviceInfos().setSupportIdentifyModeByMacAddress(receiveBytes[9] != 0x00);
            }
            // Dead zone values are only requested outside mode 0. That reply starts the 0x25 →
            // 0x31 → 0x30 chain.
            if (MyApplication.getmDeviceInfos().getDeviceMode() != 0) {
                BlueCmdManager.sendNormalCmd(BlueCmdManager.CMD_GET_JOYSTICK_DEATH_ZONE);//发送命令获取摇杆死区值
            }
            if (MyApplication.getmDeviceInfos().isSupportActivation()) {
                BlueCmdManager.sendNormalCmd(BlueCmdManager.CMD_GET_ACTIVATE_MODULE_INFO);
            }
            if ((MyApplication.getmDeviceInfos().getMapVersion() >= 12)) {//判断当前映射版本号是否大于等于12
                BlueCmdManager.sendNormalCmd(BlueCmdManager.CMD_GET_DEVICE_SUP_KEYS);//获取设备支持的按键
            }
            mUiHandler.sendEmptyMessageDelayed(7, 200);
            MyApplication.getmDeviceInfos().setResolutionX(CommonUtils.getPhoneResolution(mContext, 1)[0]);//获取屏幕分辨率宽度
            MyApplication.getmDeviceInfos().setResolutionY(CommonUtils.getPhoneResolution(mContext, 1)[1]);//获取屏幕分辨率高度
            FileUtils.getFileUtils().readWriteDevs(mContext, MyApplication.getmDeviceInfos().getmBluetoothName(), MyApplication.getmDeviceInfos().getmDeviceAddress());
        }
        //获取摇杆死区值
        if (receiveBytes[2] == (byte) 0x25) {
            MyApplication.getmDeviceInfos().setJoystickDeathZone(CommonUtils.byteToInt(receiveBytes));//摇杆死区值
            BlueCmdManager.sendNormalCmd(BlueCmdManager.CMD_GET_JOYSTICK_RANGE_DEATH_ZONE);
        }
        //获取摇杆微调值
        if (receiveBytes[2] == (byte) 0x31) {
            MyApplication.getmDeviceInfos().setJoystickRangeDeathZone(CommonUtils.byteToInt(receiveBytes));//摇杆微调值
            BlueCmdManager.sendNormalCmd(BlueCmdManager.COM_LED_AND_MOTOR_STATUS);
        }
        //获取LED和MOTOR状态
        if (receiveBytes[2] == (byte) 0x30) {
            MyApplication.getmDeviceInfos().setLedAndMotorStatus(CommonUtils.byteToInt(receiveBytes));//LED和马达状态
        }
        //获取支持的按键
        if (receiveBytes[2] == (byte) 0x34) {
            MyApplication.setDevSupKeyCodeList(BlueCmdUtils.byteToKeyCodeList(receiveBytes));
        }
        //获取激活模块信息
        if (receiveBytes[2] == (byte) 0x40) {
            // Fields reach past byte 14, so shorter replies are ignored.
            if (receiveBytes.length >= 15) {
                //PID
                MyApplication.getmDeviceInfos().setActivateModuleDevicePid(String.valueOf((receiveBytes[4] << 8) | (receiveBytes[3] & 0xff)));
                //VID
                MyApplication.getmDeviceInfos().setActivateModuleDeviceVid(String.valueOf((receiveBytes[6] << 8) | (receiveBytes[5] & 0xff)));
                //版本号
                MyApplication.getmDeviceInfos().setActivateModuleFwVerCode(CommonUtils.getActivateModuleFwVerCodeByBytes(receiveBytes));
                //蓝牙名
                MyApplication.getmDeviceInfos().setActivateModuleBleName(CommonUtils.getActivateModuleBleNameByBytes(receiveBytes));
                //设备编号，取蓝牙名后3位
                MyApplication.getmDeviceInfos().setActivateModuleDeviceParam(CommonUtils.getActivateModuleBleNameByBytes(receiveBytes).substring(CommonUtils.getActivateModuleBleNameByBytes(receiveBytes).length() - 3));
                checkActivateModuleFWOnServer();
            }
        }
    }

    private void checkActivateModuleFWOnServer() {
        HashMap<String, String> params = new HashMap<>();
        params.put("icName", MyApplication.getmDeviceInfos().getActivateModuleDeviceParam());
        params.put("bleName", MyApplication.getmDeviceInfos().getActivateModuleBleName());
        params.put("pid", MyApplication.getmDeviceInfos().getActivateModuleDevicePid());
        params.put("vid", MyApplication.getmDeviceInfos().getActivateModuleDeviceVid());
        // The reply arrives on mUiHandler as 202117 or 202118.
        OkHttpUtil.postRequest(mUiHandler, 202117, 202118, HttpUrlConfig.POST_GET_ACTIVATE_MODULE_FW_INFO, params);
    }

    private void checkTestFWOnServer() {
        String deviceParam = MyApplication.getmDeviceInfos().getDeviceParam();
        // Devices with param "767" or "700" never query test firmware. A null param goes on to the
        // request.
        if (deviceParam != null && (deviceParam.equals("767") || (deviceParam.equals("700")))) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("blename", MyApplication.getmDeviceInfos().getmBluetoothName());
        params.put("model", MyApplication.getmDeviceInfos().getProjectName());
        params.put("pid", MyApplication.getmDeviceInfos().getDevicePid());
        params.put("vid", MyApplication.getmDeviceInfos().getDeviceVid());
        // type and rows are inverted: mode 0 sends type 0 and rows 1.
        params.put("type", MyApplication.getmDeviceInfos().getDeviceMode() == 0 ? "0" : "1");
        params.put("rows", MyApplication.getmDeviceInfos().getDeviceMode() == 0 ? "1" : "0");
        params.put("icname", MyApplication.getmDeviceInfos().getDeviceParam());
        OkHttpUtil.postRequest(mUiHandler, 202001, 202002, HttpUrlConfig.POST_GET_TEST_FW_INFO, params);
    }

    /**
     * Device params "767" and "700" return before both requests, so neither the firmware check nor
     * the content request is sent for them.
     */
    private void checkFWOnServer() {
        String deviceParam = MyApplication.getmDeviceInfos().getDeviceParam();
        if (deviceParam != null && (deviceParam.equals("767") || deviceParam.equals("700"))) {
            return;
        }
        // The firmware query runs only with a valid project name and a version string without
        // "2."; "1.2.0" contains "2." and is skipped as well. Skipping leaves isUpdateFW true.
        if (CommonUtils.isStringValid(MyApplication.getmDeviceInfos().getProjectName()) && !MyApplication.getmDeviceInfos().getFwVerCode().contains("2.")) {
            HashMap<String, String> map = new HashMap<>();
            map.put("blename", MyApplication.getmDeviceInfos().getmBluetoothName());
            map.put("model", MyApplication.getmDeviceInfos().getProjectName());
            map.put("pid", MyApplication.getmDeviceInfos().getDevicePid());
            map.put("vid", MyApplication.getmDeviceInfos().getDeviceVid());
            // "type" and "rows" are always opposite: mode 0 sends type "0" with rows "1", and any
            // other mode sends type "1" with rows "0".
            map.put("type", MyApplication.getmDeviceInfos().getDeviceMode() == 0 ? "0" : "1");
            map.put("rows", MyApplication.getmDeviceInfos().getDeviceMode() == 0 ? "1" : "0");
            map.put("icname", MyApplication.getmDeviceInfos().getDeviceParam());
            // Replies come back through mUiHandler, so keep 18/19 apart from the other codes used
            // here (24/25 and 201872/201873).
            OkHttpUtil.postRequest(mUiHandler, 18, 19, HttpUrlConfig.POST_GET_FW_INFO, map);
        } else {
            isUpdateFW = true;
        }

        //其他信息请求
        if (MyApplication.isSunYesMaxDevice(MyApplication.getmDeviceInfos().getmBluetoothName())) {
            OkHttpUtil.get(mUiHandler, HttpUrlConfig.getConteneUrl("SUNYES-MAX"), 201872, 201873);
        } else {
            OkHttpUtil.get(mUiHandler, HttpUrlConfig.getConteneUrl(MyApplication.getmDeviceInfos().getProjectName()), 201872, 201873);
        }
    }

    private void showMyDialogForAbout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // 获取布局
        View view = LayoutInflater.from(mContext).inflate(R.layout.my_dialog, null);
        Button button = (Button) view.findViewById(R.id.dialog_btn_sure);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_title);
        LinearLayout ll_pwd = (LinearLayout) view.findViewById(R.id.ll_pwd);
        EditText et_pwd_code = (EditText) view.findViewById(R.id.et_pwd_code);
        TextView dialog_message = (TextView) view.findViewById(R.id.dialog_message);
        String s = "";
        // The device param is added only while connected with a known factory name. Otherwise the
        // line reads "\n-" followed by the version.
        if (MyApplication.getmDeviceInfos().getmConnectionState() == 1 && CommonUtils.isStringValid(MyApplication.getmDeviceInfos().getFactoryName())) {
            s = s + MyApplication.getmDeviceInfos().getDeviceParam();
        }
        dialog_message.setText(getResources().getString(R.string.help_dialog_text) + "\n" + s + "-" + CommonUtils.getServerVersionCode(mContext));
        TextView tv_delete = (TextView) view.findViewById(R.id.tv_delete);
        TextView tv0 = (TextView) view.findViewById(R.id.tv0);
        TextView tv1 = (TextView) view.findViewById(R.id.tv1);
        TextView tv2 = (TextView) view.findViewById(R.id.tv2);
        TextView tv3 = (TextView) view.findViewById(R.id.tv3);
        TextView tv4 = (TextView) view.findViewById(R.id.tv4);
        TextView tv5 = (TextView) view.findViewById(R.id.tv5);
        TextView tv6 = (TextView) view.findViewById(R.id.tv6);
        TextView tv7 = (TextView) view.findViewById(R.id.tv7);
        TextView tv8 = (TextView) view.findViewById(R.id.tv8);
        TextView tv9 = (TextView) view.findViewById(R.id.tv9);
        TextView tv_yonghuxieyi = (TextView) view.findViewById(R.id.tv_yonghuxieyi);
        TextView tv_yinsizhengce = (TextView) view.findViewById(R.id.tv_yinsizhengce);
        ll_pwd.setVisibility(View.GONE);
        dialog_message.setVisibility(View.VISIBLE);
        Dialog dialog = builder.create();
        dialog.show();
        // Both are reset on every open, so the seven title taps must happen within a single
        // showing.
        isss = 0;
        isEnterCode = false;
        // The window content is replaced after show(), which builds the default layout. The
        // transparent background lets the custom layout draw its own.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setContentView(view);

        // 事件
        // 标题点击 7 次后显示密码输入区
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isss++;
                if (isss >= 7) {
                    isEnterCode = true;
                    ll_pwd.setVisibility(View.VISIBLE);
                    dialog_message.setVisibility(View.GONE);
                }
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEnterCode) {
                    // The code is read from the edit text, not the keypad buffer, so text typed
                    // directly into the field is what gets used.
                    epseCode = et_pwd_code.getText().toString().trim();
                    // An empty code keeps the dialog open with a toast. A non-empty code is kept
                    // in epseCode for the reply, and the request itself carries no code.
                    if (CommonUtils.isStringValid(epseCode)) {
                        OkHttpUtil.get(mUiHandler, HttpUrlConfig.GET_EPST_MODE_CODE, 24, 25);
                        dialog.dismiss();
                    } else {
                        MyApplication.showToast("密码不能为空");
                    }
                } else {
                    // Before code entry is unlocked, the button only closes the dialog.
                    dialog.dismiss();
                }
            }
        });

        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                epseCode = "";
                et_pwd_code.setText("");
            }
        });

        tv0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Digits are appended only while the buffer is under 6 characters. tv1 to tv9
                // enforce the same limit through their nested check.
                if (epseCode.length() < 6) {
                    epseCode = epseCode + "0";

                    et_pwd_code.setText("" + epseCode);
                }

            }
        });

        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isStringValid(epseCode)) {
                    epseCode = epseCode + "1";
                } else {
                    if (CommonUtils.isStringValid(epseCode) && epseCode.length() < 6) {
                        epseCode = epseCode + "1";
                    }
                }
                et_pwd_code.setText("" + epseCode);
            }
        });

        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isStringValid(epseCode)) {
                    epseCode = epseCode + "2";
                } else {
                    if (CommonUtils.isStringValid(epseCode) && epseCode.length() < 6) {
                        epseCode = epseCode + "2";
                    }
                }
                et_pwd_code.setText("" + epseCode);
            }
        });

        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isStringValid(epseCode)) {
                    epseCode = epseCode + "3";
                } else {
                    if (CommonUtils.isStringValid(epseCode) && epseCode.length() < 6) {
                        epseCode = epseCode + "3";
                    }
                }
                et_pwd_code.setText("" + epseCode);
            }
        });

        tv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isStringValid(epseCode)) {
                    epseCode = epseCode + "4";
                } else {
                    if (CommonUtils.isStringValid(epseCode) && epseCode.length() < 6) {
                        epseCode = epseCode + "4";
                    }
                }
                et_pwd_code.setText("" + epseCode);
            }
        });

        tv5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isStringValid(epseCode)) {
                    epseCode = epseCode + "5";
                } else {
                    if (CommonUtils.isStringValid(epseCode) && epseCode.length() < 6) {
                        epseCode = epseCode + "5";
                    }
                }
                et_pwd_code.setText("" + epseCode);
            }
        });

        tv6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isStringValid(epseCode)) {
                    epseCode = epseCode + "6";
                } else {
                    if (CommonUtils.isStringValid(epseCode) && epseCode.length() < 6) {
                        epseCode = epseCode + "6";
                    }
                }
                et_pwd_code.setText("" + epseCode);
            }
        });

        tv7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isStringValid(epseCode)) {
                    epseCode = epseCode + "7";
                } else {
                    if (CommonUtils.isStringValid(epseCode) && epseCode.length() < 6) {
                        epseCode = epseCode + "7";
                    }
                }
                et_pwd_code.setText("" + epseCode);
            }
        });

        tv8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isStringValid(epseCode)) {
                    epseCode = epseCode + "8";
                } else {
                    if (CommonUtils.isStringValid(epseCode) && epseCode.length() < 6) {
                        epseCode = epseCode + "8";
                    }
                }
                et_pwd_code.setText("" + epseCode);
            }
        });

        tv9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isStringValid(epseCode)) {
                    epseCode = epseCode + "9";
                } else {
                    if (CommonUtils.isStringValid(epseCode) && epseCode.length() < 6) {
                        epseCode = epseCode + "9";
                    }
                }
                et_pwd_code.setText("" + epseCode);
            }
        });
        tv_yonghuxieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FirstPageActivity.this, WebViewActivity.class);
                intent.putExtra("web_view_config_key", "config_yhfw");
                startActivity(intent);
            }
        });
        tv_yinsizhengce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FirstPageActivity.this, WebViewActivity.class);
                intent.putExtra("web_view_config_key", "config_yszc");
                startActivity(intent);
            }
        });
    }

    /**
     * An id of -1 adds a new preset, and any other id updates that row. The list is read for the
     * current device mode (0, or 1 for any other mode).
     */
    public void addInstalledApp(InstalledApp app, int id) {
        if (MyApplication.getmDeviceInfos().getDeviceMode() == 0) {
            mSunyesMaxGamePresetList = mDBManager.queryAll(0);
        } else {
            mSunyesMaxGamePresetList = mDBManager.queryAll(1);
        }
        SunyesMaxGamePreset mSunyesMaxGamePreset_new = new SunyesMaxGamePreset();
        SunyesMaxGamePreset mSunyesMaxGamePreset = null;
        if (id != -1) {
            mSunyesMaxGamePreset = mDBManager.queryById(id, MyApplication.getmDeviceInfos().getDeviceMode() == 0 ? 0 : 1);
        }
        // The stored name and add time are kept only when the existing row's name contains the app
        // name. Otherwise a new name is derived by reName against the current list, with the
        // current time.
        if (id == -1 || mSunyesMaxGamePreset == null || !CommonUtils.isStringValid(mSunyesMaxGamePreset.getAppName()) || !mSunyesMaxGamePreset.getAppName().contains(app.getAppName())) {
            mSunyesMaxGamePreset_new.setAddTime(CommonUtils.getCurrentDateTime());
            mSunyesMaxGamePreset_new.setAppName(CommonUtils.reName(mSunyesMaxGamePresetList, app.getAppName()));
        } else {
            mSunyesMaxGamePreset_new.setAppName(mSunyesMaxGamePreset.getAppName());
            mSunyesMaxGamePreset_new.setAddTime(mSunyesMaxGamePreset.getAddTime());
        }
        mSunyesMaxGamePreset_new.setAppPackageName(app.getPackageName());
        // The icon is both saved to a file path and kept as a drawable on the entity.
        mSunyesMaxGamePreset_new.setIconPath(CommonUtils.saveDrawable(mContext, app.getIcon(), app.getAppName()));
        mSunyesMaxGamePreset_new.setIcon(app.getIcon());
        if (MyApplication.getmDeviceInfos().getDeviceMode() == 0) {
            mSunyesMaxGamePreset_new.setDeviceType(0);
        } else {
            mSunyesMaxGamePreset_new.setDeviceType(1);
        }
        if (id != -1) {
            mDBManager.updateById(mSunyesMaxGamePreset_new, id);
        } else {
            mDBManager.addSunyesMaxGamePreset(mSunyesMaxGamePreset_new);
        }
        // The list is re-read after the write so the adapter shows what the database now holds,
        // including a renamed entry.
        mSunyesMaxGamePresetList.clear();
        if (MyApplication.getmDeviceInfos().getDeviceMode() == 0) {
            mSunyesMaxGamePresetList = mDBManager.queryAll(0);
        } else {
            mSunyesMaxGamePresetList = mDBManager.queryAll(1);
        }
        mSunyesMaxGameItemsAdapter.refresh(mSunyesMaxGamePresetList);
    }

    /**
     * Any earlier sync dialog is dismissed and dropped, so only one instance is shown.
     */
    private void showPresetCloudSyncDialog() {
        if (mpresetCloudSyncDialog != null) {
            if (mpresetCloudSyncDialog.isShowing()) {
                mpresetCloudSyncDialog.dismiss();
            }
            mpresetCloudSyncDialog = null;
        }
        mpresetCloudSyncDialog = new presetCloudSyncDialog(mContext);

        mpresetCloudSyncDialog.setClicklistener(new presetCloudSyncDialog.ClickListenerInterface() {
            @Override
            public void tv_sure(boolean checked) {
                if (MyApplication.getmDeviceInfos().getmConnectionState() == 1) {
                    isSyncPresetByGameIdNow = true;
                    // The preset for the first default game id is pushed. This requires
                    // getDefaultGameId() to hold at least one entry.
                    downloadPresetTo("up", CommonUtils.getGameDownloadOfficialGamePreset(MyApplication.getmOfficialGamePresetList(), (Integer) MyApplication.getmDeviceInfos().getDefaultGameId().get(0)), CommonUtils.getGameDownloadUrl(MyApplication.getmOfficialGamePresetList(), (Integer) MyApplication.getmDeviceInfos().getDefaultGameId().get(0)));
                    if (downLoadDialog != null) {
                        if (downLoadDialog.isShowing()) {
                            downLoadDialog.dismiss();
                        }
                        downLoadDialog = null;
                    }
                    // The progress dialog cannot be dismissed by back or an outside tap while the
                    // preset download runs.
                    downLoadDialog = new DownLoadDialog(mContext);
                    downLoadDialog.setCancelable(false);
                    downLoadDialog.setCanceledOnTouchOutside(false);
                    downLoadDialog.show();
                } else {
                    MyApplication.showToast("未知设备，无法同步！");
                }
                // The hide-tip choice is saved on both buttons, including when the device is not
                // connected and nothing is synced.
                isHideAutoSyncPresetTip = checked;
                kv.encode("auto_sync_preset_tip_key", isHideAutoSyncPresetTip);
                mpresetCloudSyncDialog.dismiss();
            }

            @Override
            public void tv_cancel(boolean checked) {
                isHideAutoSyncPresetTip = checked;
                kv.encode("auto_sync_preset_tip_key", isHideAutoSyncPresetTip);
                mpresetCloudSyncDialog.dismiss();
            }
        });
        mpresetCloudSyncDialog.show();
    }

    /**
     * Any earlier edit dialog is dismissed before a new one is built for this preset.
     */
    private void showEditPresetDialog(OfficialGamePreset mOfficialGamePreset) {
        if (mEditPresetDialog != null) {
            if (mEditPresetDialog.isShowing()) {
                mEditPresetDialog.dismiss();
            }
            mEditPresetDialog = null;
        }
        mEditPresetDialog = new editPresetDialog(mContext, mOfficialGamePreset);
        mEditPresetDialog.setClicklistener(new editPresetDialog.ClickListenerInterface() {
            @Override
            public void tv_sure(OfficialGamePreset mPreset1) {
                // The app is launched first. The preset is handed to the device service 600 ms
                // later, and only when the service handler exists, test-key mode is off and the
                // device is connected.
                CommonUtils.startInstallApp(mContext, mPreset1.getAppPackageName());
                if (bluetoothdevmanager.servicehandle != null && !MyApplication.isTestKeyMode && MyApplication.getmDeviceInfos().getmConnectionState() == 1) {
                    Message msg = new Message();
                    msg.what = 20022;
                    msg.arg1 = 0X029A;
                    msg.obj = mPreset1;
                    bluetoothdevmanager.servicehandle.sendMessageDelayed(msg, 600L);
                }
                mEditPresetDialog.dismiss();
            }

            @Override
            public void tv_cancel(OfficialGamePreset mPreset1) {
                mEditPresetDialog.dismiss();
            }
        });
        mEditPresetDialog.show();
    }

    /**
     * One dialog instance is reused and built on the application context. Its content and listener
     * are set again on every call.
     */
    private void showAloneGamepadTip() {
        if (mMyCustomDialog == null) {
            mMyCustomDialog = new MyCustomDialog(MyApplication.getApplication());
        }
        if (mMyCustomDialog.isShowing()) {
            mMyCustomDialog.dismiss();
        }
        mMyCustomDialog.initUI(getDrawable(R.mipmap.ic_launcher), getString(R.string.op46), getString(R.string.prompt_enable_activation_mode), getString(R.string.cancel), getString(R.string.sure), true, Gravity.CENTER);
        mMyCustomDialog.setClicklistener(new MyCustomDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                // Confirm opens the mode dialog only while connected. Otherwise it does nothing,
                // and cancel always does nothing.
                if (MyApplication.getmDeviceInfos().getmConnectionState() == 1) {
                    showChangeDeviceModeDialog();
                }
            }

            @Override
            public void doCancel() {

            }
        });
        mMyCustomDialog.showAtLocation(main, Gravity.CENTER, 0, 0);
    }

    private void showChangeDeviceModeDialog() {
        // A nonzero result triggers the storage request, but the dialog still opens afterwards.
        int storagePermissions = PermissionUtils.checkStorageManager(mContext);
        if (storagePermissions != 0) {//存储权限
            verifyStoragePermissions(mActivity);
        }
        // The mode dialog is offered only on 64-bit devices at API 28 or above; otherwise this
        // method does nothing beyond the storage check.
        if (CommonUtils.is64bit() && Build.VERSION.SDK_INT >= 28) {
            // Any earlier popup is dismissed and dropped so only one instance is ever showing.
            if (null != mChangeDeviceModePopupWindows) {
                if (mChangeDeviceModePopupWindows.isShowing()) {
                    mChangeDeviceModePopupWindows.dismiss();
                }
                mChangeDeviceModePopupWindows = null;
            }
            mChangeDeviceModePopupWindows = new ChangeDeviceModePopupWindows(mContext, mActivity,
                    MyApplication.getmDeviceInfos().getmBluetoothName(), connectState);
            mChangeDeviceModePopupWindows
                    .setClicklistener(new ChangeDeviceModePopupWindows.ClickListenerInterface() {

                        @Override
                        public void iv_back() {
                            mChangeDeviceModePopupWindows.dismiss();
                        }

                        @Override
                        public void tv_how_to_activate() {
                            startActivity(new Intent(mActivity, AssistActivationActivity.class));
                        }

                        @Override
                        public void ll_activation_mode() {

                            // Branch order matters: each later step runs only when every earlier
                            // check passed, so the mode switch is queued last, after the storage
                            // and USB checks.
                            if (android.os.Build.VERSION.SDK_INT >= 30 && BuildConfig.isGooglePlayVersion) {
                                mUiHandler.sendEmptyMessage(202108);
                            } else if (PermissionUtils.checkStorageManager(mContext) == 1) {//存储权限
                                mUiHandler.sendEmptyMessageDelayed(202106, 200L);
                            } else if (PermissionUtils.checkStorageManager(mContext) == 2) {
                                showBlueToothPermissionPurpose(mContext.getString(R.string.storage_instructions), mContext.getString(R.string.storage_instructions_msg));
                                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                            } else if (RomUtils.isMiuiRom() && !DevelopmentUtils.isUsbSecureEnabled(mContext)) {
                                startActivedGuide();
                                MyApplication.showToast(mContext.getResources().getString(R.string.turned_on_map_step15) + mContext.getResources().getString(R.string.turned_on_map_step3_3));
                            } else {
                                // 切换成激活模式
                                mDispQueueThread.AddQueue(new NativeMsg("1:1", null, 0));
                                mDispQueueThread.AddQueue(new NativeMsg("2", mUiHandler, 202005));
                            }
                        }

                        @Override
                        public void ll_direct_mode() {
                            // A click is ignored whenever isFastClick() returns false.
                            if (!CommonUtils.isFastClick()) {
                                return;
                            }
                            // Local state and the label switch to direct mode right after queuing
                            // "1:0", without waiting for a reply.
                            mDispQueueThread.AddQueue(new NativeMsg("1:0", null, 0));
                            mChangeDeviceModePopupWindows.changeState(0);
                            connectState = 0;
                            textconnstate.setText(MyApplication.getmDeviceInfos().getmBluetoothName() + " " + getResources().getString(R.string.connected) + "\n " + getResources().getString(R.string.direct_mode));
                            MyApplication.getApplication().setActivationMode(false);
                        }
                    });
            mChangeDeviceModePopupWindows.showAtLocation(main, Gravity.BOTTOM, 0, 0);
        }
    }

    private void startSimpleAdb() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            // On a successful start 202007 follows after 5 seconds; on failure it is sent at once.
            // Below API 23 neither is sent.
            if (SimpleAdbUtils.getInstance().startSimpleAdb(mUiHandler, 202203)) {
                mUiHandler.sendEmptyMessageDelayed(202007, 5000L);
            } else {
                mUiHandler.sendEmptyMessage(202007);
            }
        }


    }

    private void checkAppVer() {
        int type = 0;
        // Only the Google Play activation build asks for type 3; every other build uses type 0.
        if (BuildConfig.isGooglePlayActVersion) {
            type = 3;
        } else {
            type = 0;
        }
        // 20 and 21 are passed to OkHttpUtil as message codes for mUiHandler.
        OkHttpUtil.get(mUiHandler, HttpUrlConfig.getAppInfo(type), 20, 21);
    }

    /**
     * Tries three ways to open developer settings, each only if the previous one threw; if all
     * three fail nothing happens. All use request code 1002.
     */
    private void startDevelopmentActivity() {
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
            startActivityForResult(intent, 1002);
        } catch (Exception e1) {
            try {
                ComponentName comp = new ComponentName("com.android.settings",
                        "com.android.settings.DevelopmentSettings");
                Intent intent = new Intent();
                intent.setComponent(comp);
                intent.setAction("android.intent.action.View");
                startActivityForResult(intent, 1002);
            } catch (Exception e2) {
                try {
                    Intent intent = new Intent("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
                    startActivityForResult(intent, 1002);
                } catch (Exception e3) {
                }
            }
        }
    }

    /**
     * Shows the update FW dialog
     */
    private void showUpdateFirmwareDialog() {

        // mFWInfo must be set before this runs. The error dialog wins when both checks pass; the
        // update prompt is shown only for a nonzero device mode.
        if (CommonUtils.checkFWVersion(mFWInfo.getVersionCode(), MyApplication.getmDeviceInfos().getFwVerCode()) &&
                mFWInfo.getStatus() == 1) {
            showErrorCodeDialog(getResources().getString(R.string.update_fw_tip), 0, 2);
        } else if (MyApplication.getmDeviceInfos().getDeviceMode() != 0) {
            // The dialog is built on the application context and reused; any visible copy is
            // dismissed before it is re-initialised.
            if (mMyCustomDialog == null) {
                mMyCustomDialog = new MyCustomDialog(MyApplication.getApplication());
            }
            if (mMyCustomDialog.isShowing()) {
                mMyCustomDialog.dismiss();
            }
            mMyCustomDialog.initUI(getDrawable(R.mipmap.ic_launcher), getString(R.string.op46),
                    getString(R.string.uodate_firmware), getString(R.string.update_later), getString(R.string.update_now), false, Gravity.CENTER);
            mMyCustomDialog.setClicklistener(new MyCustomDialog.ClickListenerInterface() {
                @Override
                public void doConfirm() {
                    updateFirmware(1);
                }

                @Override
                public void doCancel() {}
            });
            mMyCustomDialog.showAtLocation(main, Gravity.CENTER, 0, 0);
        }
    }


    /**
     * The module class comes from the device parameter when it is valid, else
     * UpdateActivateModuleFirmwareActivity766.
     */
    private void updateActivateModuleFirmWare() {
        Class cls = null;
        if (CommonUtils.isStringValid(MyApplication.getmDeviceInfos().getActivateModuleDeviceParam())) {
            cls = ProjectFilterConfig.getUpdateActivateModuleFirmWareClass(MyApplication.getmDeviceInfos().getActivateModuleDeviceParam());
        } else {
            cls = UpdateActivateModuleFirmwareActivity766.class;
        }
        Intent intent = null;
        if (MyApplication.getmDeviceInfos().getmConnectionState() != 0) {
            // The list is published to MyApplication before the activity starts; an empty list or
            // a state of 0 only shows a toast.
            if (mActivateModuleFirmWareInfoList.size() != 0) {
                MyApplication.setActivateModuleFirmWareInfoList(mActivateModuleFirmWareInfoList);
                intent = new Intent(mContext, cls);
            } else {
                MyApplication.showToast(mContext.getResources().getString(R.string.first_page_tip2));
            }
        } else {
            MyApplication.showToast(mContext.getResources().getString(R.string.update_fw_tip8));
        }
        if (intent != null) {
            startActivity(intent);
            // The settings popup is closed only when an activity was actually started.
            if (null != mSettingPagePopupWindow && mSettingPagePopupWindow.isShowing()) {
                mSettingPagePopupWindow.dismiss();
            }
        }
    }
    private void updateFirmware(int caseFlag) {

        // With location services off this only calls openGPS; the update must be requested again
        // afterwards.
        if (!CommonUtils.isLocServiceEnable(mContext)) {
            openGPS();
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {//判断是否为安卓6.0及以上

                int permissionCheck1 = ContextCompat.checkSelfPermission(mContext,
                        Manifest.permission.ACCESS_COARSE_LOCATION);
                int permissionCheck2 = ContextCompat.checkSelfPermission(mContext,
                        Manifest.permission.ACCESS_FINE_LOCATION);
                // Both coarse and fine location must be granted; a single grant still leads to a
                // request with code 202201.
                if ((permissionCheck1 == PackageManager.PERMISSION_GRANTED) &&
                        (permissionCheck2 == PackageManager.PERMISSION_GRANTED)) {
                    startUpdateActivity(caseFlag);
                } else {
                    // Google Play builds show their own explanation dialog before the system
                    // request.
                    if (BuildConfig.isGooglePlayVersion) {
                        showiii();
                    } else {
                        showBlueToothPermissionPurpose(mContext.getResources().getString(R.string.location_instructions),
                                mContext.getResources().getString(R.string.location_permissions_des));
                        ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 202201);
                    }
                }
            } else {
                startUpdateActivity(caseFlag);
            }
        }


    }

    private void showiii() {

        if (mLocationHintDialog == null) {
            mLocationHintDialog = new MyCustomDialog(MyApplication.getApplication());
        }
        if (mLocationHintDialog.isShowing()) {
            mLocationHintDialog.dismiss();
        }
        mLocationHintDialog.initUI(mContext.getResources().getDrawable(R.mipmap.ic_launcher), getString(R.string.warning), mContext.getResources().getString(R.string.location_permissions_des), getString(R.string.cancel), getString(R.string.sure), false, Gravity.CENTER);
        mLocationHintDialog.setClicklistener(new MyCustomDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 202201);
                mLocationHintDialog.dismiss();
            }

            @Override
            public void doCancel() {
                mLocationHintDialog.dismiss();
            }
        });
        mLocationHintDialog.showAtLocation(main, Gravity.CENTER, 0, 0);
    }

    private void startUpdateActivity(int caseFlag) {
        Class cls;

        // Class matrix: BLE with a factory name defers to ProjectFilterConfig; otherwise caseFlag
        // 1 picks the normal activity and any other value the test activity, in BLE or USB form.
        if (MyApplication.getmDeviceInfos().isBLEConnection()) {
            if (CommonUtils.isStringValid(MyApplication.getmDeviceInfos().getFactoryName())) {
                cls = ProjectFilterConfig.getUpdateFWClass(caseFlag, MyApplication.getmDeviceInfos().getFactoryName());
            } else {
                if (caseFlag == 1) {
                    cls = UpdateFirmwareActivity.class;
                } else {
                    cls = UpdateTestFirmwareActivity.class;
                }
            }
        } else {
            if (caseFlag == 1) {
                cls = UpdateFirmwareActivityUSB.class;
            } else {
                cls = UpdateTestFirmwareActivityUSB.class;
            }
        }
        Intent intent = null;
        if (MyApplication.getmDeviceInfos().getmConnectionState() != 0) {
            if (caseFlag == 1) {
                // Normal update is allowed when isUpdateFW is false, when device mode is 0, or
                // when the current firmware version is found in a non-empty test list.
                if (!isUpdateFW
                        || MyApplication.getmDeviceInfos().getDeviceMode() == 0
                        || (CommonUtils.isStringValid(MyApplication.getmDeviceInfos().getFwVerCode())
                        && mTestFWInfoList.size() != 0
                        && CommonUtils.isTestFw(MyApplication.getmDeviceInfos().getFwVerCode(), mTestFWInfoList))) {
                    intent = new Intent(mContext, cls);
                } else {
                    MyApplication.showToast(mContext.getResources().getString(R.string.first_page_tip2));
                }
            } else {
                // Any caseFlag other than 1 needs a non-empty test list, which is handed to
                // MyApplication before the activity starts.
                if (mTestFWInfoList.size() != 0) {
                    MyApplication.setmTestFWInfoList(mTestFWInfoList);
                    intent = new Intent(mContext, cls);
                } else {
                    MyApplication.showToast(mContext.getResources().getString(R.string.first_page_tip2));
                }
            }
        } else {
            MyApplication.showToast(mContext.getResources().getString(R.string.update_fw_tip8));
        }
        if (intent != null) {
            startActivity(intent);
            if (null != mSettingPagePopupWindow && mSettingPagePopupWindow.isShowing()) {
                mSettingPagePopupWindow.dismiss();
            }
        }
    }


    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final String event) {
        // Only "refreshSettingData" is handled; the popup may still be null if it was never
        // opened.
        switch (event) {
            case "refreshSettingData":
                if (mSettingPagePopupWindow != null){
                    mSettingPagePopupWindow.refreshAdvancedSettings();
                }
                break;
        }
    }

    /**
     * Single worker that forwards queued NativeMsg commands to NativeManagerUtils in FIFO order,
     * so commands queued back to back reach it in the order they were added.
     */
    public class DispQueueThread extends Thread {
        private Queue<NativeMsg> QueueList = new LinkedList<>();

        @Override
        public void run() {
            super.run();
            while (!this.isInterrupted()) {
                try {
                    // Polls every 2 ms; an interrupt during the sleep is rethrown as
                    // RuntimeException rather than ending the loop through the isInterrupted
                    // check.
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                lock.lock();
                // The lock is held only for the poll, so AddQueue callers are never blocked while
                // a message is dispatched; it is shared with AddQueue because LinkedList is not
                // thread-safe.
                NativeMsg mNativeMsg = QueueList.poll();
                lock.unlock();
                if (null != mNativeMsg) {

                    try {
                        // The send itself runs on the UI thread; this worker only paces and orders
                        // the messages.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                NativeManagerUtils.getInstance().sendNativeMsg(mNativeMsg.getCmd(), mNativeMsg.getHandler(), mNativeMsg.getMsgWhat());
                            }
                        });

                    } catch (Exception e) {

                    }


                }
            }
        }

        /**
         * Callable from any thread; the shared lock keeps the add and the worker's poll from
         * interleaving.
         */
        public void AddQueue(NativeMsg msg) {
            lock.lock();
            QueueList.add(msg);
            lock.unlock();
        }

    }

    private void showPopupWindowsDialog() {
    }
}
