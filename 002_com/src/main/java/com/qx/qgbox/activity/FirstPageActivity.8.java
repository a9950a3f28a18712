package com.qx.qgbox.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import cn.wch.blelib.utils.LogUtil;
import com.google.gson.Gson;
import com.qx.qgbox.BuildConfig;
import com.qx.qgbox.R;
import com.qx.qgbox.adapters.OfficialGameItemsAdapter;
import com.qx.qgbox.db.DBManager;
import com.qx.qgbox.entitys.ActivateModuleFirmWareInfo;
import com.qx.qgbox.entitys.DeviceList;
import com.qx.qgbox.entitys.FWInfo;
import com.qx.qgbox.entitys.FactoryInfo;
import com.qx.qgbox.entitys.MTKChip;
import com.qx.qgbox.entitys.MyAppInfo;
import com.qx.qgbox.entitys.NativeMsg;
import com.qx.qgbox.entitys.NotifyMsg;
import com.qx.qgbox.entitys.OfficialGamePreset;
import com.qx.qgbox.entitys.OtaDevice;
import com.qx.qgbox.entitys.PresentationBean;
import com.qx.qgbox.entitys.SunyesMaxGamePreset;
import com.qx.qgbox.entitys.SyncPresetInfo;
import com.qx.qgbox.gamemouse.GunSetupDialog1;
import com.qx.qgbox.pulltorefreshgridview.DaisyRefreshLayout;
import com.qx.qgbox.service.bluetoothdevmanager;
import com.qx.qgbox.utils.ADBConfig;
import com.qx.qgbox.utils.BlueCmdManager;
import com.qx.qgbox.utils.BroadcastUtil;
import com.qx.qgbox.utils.CheckScreenProjectionManager;
import com.qx.qgbox.utils.CommonUtils;
import com.qx.qgbox.utils.DevelopmentUtils;
import com.qx.qgbox.utils.DeviceUtils;
import com.qx.qgbox.utils.HttpUrlConfig;
import com.qx.qgbox.utils.HttpUtil;
import com.qx.qgbox.utils.MarkUtils;
import com.qx.qgbox.utils.MyLog;
import com.qx.qgbox.utils.OkHttpUtil;
import com.qx.qgbox.utils.PermissionUtils;
import com.qx.qgbox.utils.ProjectFilterConfig;
import com.qx.qgbox.utils.ResponseUtil;
import com.qx.qgbox.utils.RomUtils;
import com.qx.qgbox.utils.SimpleAdbUtils;
import com.qx.qgbox.utils.UMengUtils;
import com.qx.qgbox.views.ChangeDeviceModePopupWindows;
import com.qx.qgbox.views.DownLoadDialog;
import com.qx.qgbox.views.InputCodeDialog;
import com.qx.qgbox.views.MyCustomDialog;
import com.qx.qgbox.views.MyFloatManager;
import com.qx.qgbox.views.MyLoadDialog;
import com.qx.qgbox.views.SettingPagePopupWindow;
import com.qx.qgbox.views.SettingReceiveConfigPagePopupWindow;
import com.qx.qgbox.views.UploadPresetSuccessDialog;
import com.qx.qgbox.views.syncdingDialog;
import com.tencent.mmkv.MMKV;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen. Other components reach it through the static instance and mUiHandler, and every
 * device, server and UI event is dispatched by msg.what in the handler built in initView.
 */
public class FirstPageActivity extends BaseActivity {
    public static FirstPageActivity instance;
    public static Handler mUiHandler;
    private TextView textconnstate;
    private LinearLayout ll_connstate;
    private Activity mActivity;
    private Context mContext;

    private LinearLayout ll_game_list, ll_factory_manager, ll_suspension_window_un_open;
    private OfficialGameItemsAdapter mOfficialGameItemsAdapter;
    private DaisyRefreshLayout mRefreshLayout;
    private int getGameListNum;
    private DBManager mDBManager;
    private boolean isPullDownRefresh = false;
    private SettingPagePopupWindow mSettingPagePopupWindow = null;
    private byte[] RandomByteArray = null, EncrpyArray = null, MapDataByteArray = null, deviceEncrpyArray = null;
    public int connectState = -1; // -1 未连接 0 直连 1 激活
    private ChangeDeviceModePopupWindows mChangeDeviceModePopupWindows = null;
    private ImageView iv_didnot_connect_device;

    /**
     * Static, so test-firmware entries are shared across instances of this activity. 202001 fills
     * the list and any failure clears it.
     */
    private static ArrayList<FWInfo> mTestFWInfoList = new ArrayList<>();
    private static EditText et_x;
    private static EditText et_y;
    private LinearLayout ll_input_resolution;
    private MyCustomDialog mMyCustomDialog = null;
    public static GunSetupDialog1 mGunSetupDialog1;
    private OtaDevice mOtaDevice = null;
    private UploadPresetSuccessDialog uploadPresetSuccessDialog = null;
    private SettingReceiveConfigPagePopupWindow mSettingReceiveConfigPagePopupWindow = null;
    private InputCodeDialog inputCodeDialog = null;
    private MMKV kv;
    public ImageView iv_menu;
    private LinearLayout main;

    private String globalState;
    private FWInfo mFWInfo;
    private FactoryInfo mFactoryInfo;
    private MTKChip mMTKChip;
    private MyAppInfo mMyAppInfo;
    private NotifyMsg notifyMsg = null;
    private int reGetDeviceInfoNum = 0;
    /**
     * true means nothing to offer. Each check sets it to false only when a newer firmware was
     * found and the update dialog was shown. Disconnects and failures reset it to true.
     */
    public boolean isUpdateFW = true;
    public boolean isUpdateActivateModuleFW = true;
    public boolean isUpdateAPP = true;
    public boolean isResetDevice = false;
    public boolean isSyncPresetByGameIdNow = false;
    public String syncCurrentLocation = "";
    /**
     * Limits passed with the official preset in 201878.
     */
    private int maxKey = 0;
    private int maxMacro = 0;
    private int maxMacroPoint = 0;
    public boolean isSaveOfficialGamePresetNow = false;
    public boolean issaveLocaltionPresetFileToDevice = false;
    public String appName = "";
    private boolean isReConnect = false;
    private MyLoadDialog mMyLoadDialog = null;
    private DownLoadDialog downLoadDialog = null;
    /**
     * Resend count for 201880. It is reset whenever a sync starts (201876) or is confirmed
     * (201879).
     */
    private int saveNum = 0;
    private syncdingDialog mSyncdingDialog = null;
    private boolean showAutoSyncPresetTip = false;
    private boolean isMapInfosSuccess = true;
    /**
     * In device mode 0, a server firmware is offered only when it also passes checkFWVersion
     * against this value.
     */
    private String ignoreVersion = "1.01";
    private ArrayList<FWInfo> mFWInfoList = new ArrayList<>();
    private int getGamePresetNum = 0;
    /**
     * Compared with the server's pwd in case 24 and cleared on both outcomes.
     */
    private String epseCode = "";
    private ArrayList<MTKChip> mMTKChipList = new ArrayList<>();
    private ArrayList<SunyesMaxGamePreset> mSunyesMaxGamePresetList = new ArrayList<>();
    private boolean isOpenGame = false;
    private ArrayList<SunyesMaxGamePreset> mUploadPresetList = new ArrayList<>();
    private ArrayList<SunyesMaxGamePreset> mUploadImageList = new ArrayList<>();
    private ArrayList<SunyesMaxGamePreset> mSelectPresetList = new ArrayList<>();
    private ArrayList<SyncPresetInfo> mUploadConfigList = new ArrayList<>();
    /**
     * 202404 counts successful downloads against downloadPreseTotalNum.
     */
    private int downloadPresetNum = 0;
    private int downloadPreseTotalNum = 0;
    private ArrayList<SunyesMaxGamePreset> mDownloadPresetList = new ArrayList<>();
    private ArrayList<ActivateModuleFirmWareInfo> mActivateModuleFirmWareInfoList = new ArrayList<>();
    private ActivateModuleFirmWareInfo mActivateModuleFirmWareInfo = null;
    public DispQueueThread mDispQueueThread = null;
    /**
     * volatile, so a write from the handler is visible to any thread reading it.
     */
    private volatile boolean loopCheckPort = false;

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
                                        // and named by the current time to the second.
                                        String downloadPresetPath = mContext.getApplicationContext().getDir("gpFiles", Context.MODE_PRIVATE).getPath() + "/" + time + ".txt";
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

}
