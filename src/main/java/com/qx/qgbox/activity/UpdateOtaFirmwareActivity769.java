/*
 * Checks a server for firmware for the connected device, downloads it, rewrites it into a local
 * update file and sends it to the device over Bluetooth LE through BleOtaTool. onCreate schedules
 * a server query on myHandler, and a successful JSON reply fills the firmware list. checkFirstFW
 * then picks the entry to use, and downLoadFile fetches it into a temporary file that the
 * DOWN_LOAD_FILES_SUCCESS branch converts into updateFilePath. The update button starts the
 * transfer, and the tool's listener feeds progress into the loading dialog and posts
 * MSG_ON_UPDATE_FINISHED to show the result. Network replies, the OTA listener and other screens
 * (through getMyHandler) all route their UI work through myHandler.
 */
package com.qx.qgbox.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.qx.qgbox.BuildConfig;
import com.qx.qgbox.R;
import com.qx.qgbox.adapters.Fw763ListItemsAdapter;
import com.qx.qgbox.entitys.FWInfo;
import com.qx.qgbox.entitys.TestFWInfo;
import com.qx.qgbox.utils.CommonUtils;
import com.qx.qgbox.utils.HttpUrlConfig;
import com.qx.qgbox.utils.MyLog;
import com.qx.qgbox.utils.OkHttpUtil;
import com.qx.qgbox.views.CheckingDialog;
import com.qx.qgbox.views.CustomDialog1;
import com.qx.qgbox.views.LoadingAPPDialog;
import com.qx.qgbox.views.WarningDialog;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import yc.bluetooth.ycbleotaservice.BleOtaTool;
import yc.bluetooth.ycbleotaservice.BleOtaToolListener;

public class UpdateOtaFirmwareActivity769 extends BaseActivity {
    public static final String TAG = "UFW769";
    private Context mContext;
    private Activity mActivity;
    /**
     * Static reference to the live screen, read through getInstance; onDestroy clears it only
     * while it still points at this object, so a newer instance's reference survives an older
     * one's teardown.
     */
    private static UpdateOtaFirmwareActivity769 instance = null;
    private CustomDialog1 customDialog1;
    private LoadingAPPDialog customDialog2;
    /**
     * Default locale as a string such as "zh_CN"; the update button matches it with contains to
     * choose between the Chinese and English warning text.
     */
    private String locale;   //当前语言

    private RelativeLayout iv_back;
    private ListView fw_list;
    /**
     * lastClickTime starts at 0, so the first downLoadFile call always passes its 3000 ms
     * throttle; only accepted calls move it forward.
     */
    long lastClickTime = 0;
    long currentClickTime = 0;
    private TextView location_disabled;
    private Button tv_update_fw;
    private TextView tv_new;
    private LinearLayout ll_update_info;
    /**
     * updateFilePath is the converted file handed to startOta; downLoadFilePath receives the raw
     * download and is deleted once the conversion succeeds.
     */
    private String updateFilePath = "";
    private String downLoadFilePath = "";
    private String downLoadUpdateFileUrl = "";
    /**
     * Currently selected firmware entry: set from the server reply, replaced by checkFirstFW with
     * a list element, and switched by list taps; its URL, idCheck and tip fields drive the
     * download, the conversion and the warning.
     */
    private FWInfo mFWInfo763;
    private Fw763ListItemsAdapter mFw763ListItemsAdapter;
    private ArrayList<FWInfo> mFWInfo763List = new ArrayList<>();
    private ArrayList<TestFWInfo> mTestFWInfoList = new ArrayList<>();
    /**
     * Parallel to mFWInfo763List, one flag per entry, true where the entry's version equals the
     * selected one; the adapter reads both lists.
     */
    private ArrayList<Boolean> stateChecked = new ArrayList<>();
    private Button btn_ignore_version;
    private boolean isIgnoreVersion = false;
    /**
     * Persisted under "ignore_version"; "1.01" is used when nothing is stored and whenever
     * ignoring is switched off.
     */
    private String ignoreVersion = "1.01";
    private MMKV kv;
    private BleOtaTool mBleOtaTool = null;
    /**
     * Passed with dataLogDir to initDataLog before every transfer.
     */
    private boolean isDevelopMode = BuildConfig.logConfig;
    private String dataLogDir;
    /**
     * Both flags are passed unchanged to setUpdateChoice before each startOta.
     */
    private boolean isUpdateOta = false;
    private boolean isUpdateNormal = true;
    /**
     * Last progress reported by the tool, -1 until the first report; onError uses it to decide
     * whether to report success, and both result callbacks forward it as arg1.
     */
    private int updateProgress = -1;
    private WarningDialog mWarningDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this activity is shown, which covers the whole download and
        // transfer.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_update_firmware_769);
        mContext = this;
        mActivity = this;
        instance = this;
        locale = Locale.getDefault().toString();
        // Both files sit in the app's private files directory, so no storage permission is needed
        // to create or delete them.
        updateFilePath = mContext.getApplicationContext().getFilesDir() + File.separator + "otaTest769.dat";
        downLoadFilePath = mContext.getApplicationContext().getFilesDir() + File.separator + "ota769_temp.dat"; //从后台下载的升级临时文件

        // Ends with a slash; handed to initDataLog as the directory for the OTA data log.
        dataLogDir = getExternalFilesDir(null).getAbsolutePath() + "/";

        // Multi-process MMKV store; decodeString gives null when the key was never written, which
        // the fallback below covers.
        kv = MMKV.mmkvWithID("MyID", MMKV.MULTI_PROCESS_MODE);
        ignoreVersion = kv.decodeString("ignore_version");
        if (ignoreVersion == null) {
            ignoreVersion = "1.01";
        }

        // Not cancelable: it stays up during the server query and download until needNotUpdate, a
        // successful conversion or onDestroy dismisses it.
        mCheckingDialog = new CheckingDialog(mContext);
        mCheckingDialog.setCancelable(false);
        mCheckingDialog.setCanceledOnTouchOutside(false);

        // mBleOtaToolListener is a field initializer, so it is already assigned when this
        // constructor receives it.
        mBleOtaTool = new BleOtaTool(mContext, mBleOtaToolListener);

        initView();

        // Use this check to determine whether BLE is supported on the device.  Then you can
        // selectively disable BLE-related features.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }

        // Initializes a Bluetooth adapter.  For API level 18 and above, get a reference to
        // BluetoothAdapter through BluetoothManager.
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        // Obtained through BluetoothManager as the comment above describes; a null adapter ends
        // setup before any listener or request is made.
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Listeners are attached only once Bluetooth is known to exist; the server query is posted
        // 500 ms later through myHandler instead of being run inline.
        initListener();
        checkSelfPermission();
        myHandler.sendEmptyMessageDelayed(MSG_ON_CHECKING_FW_ON_SERVER, 500);
    }

    /**
     * With location services off, it shows the location_disabled banner, whose click opens system
     * settings; onActivityResult re-runs this check on return. With location on and Android 6 or
     * later, it requests coarse location, fine location and storage writing together when any one
     * of them is missing.
     */
    private void checkSelfPermission() {
        boolean isGpsOpen = CommonUtils.isLocServiceEnable(mContext);
        if (!isGpsOpen) {
            // 手动开启gps
            location_disabled.setVisibility(View.VISIBLE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //android sdk versin >= 6 不光要写入清单文件里面，还要手动申请权限(位置、读写)
            location_disabled.setVisibility(View.GONE);
            // 检查定位权限、存储写入权限
            int hasCoarseLocationPermission = ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION);
            int hasFineLocationPermission = ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION);
            int hasWriteStoragePermission = ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasCoarseLocationPermission != PackageManager.PERMISSION_GRANTED ||
                    hasFineLocationPermission != PackageManager.PERMISSION_GRANTED
                    || hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mActivity, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION,
                        android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_ACTION_LOCATION);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Grant results are not inspected here; only the superclass sees them.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-checks after returning from the location settings screen opened by the banner.
        if(requestCode == REQUEST_ACTION_LOCATION_SOURCE_SETTINGS){
            checkSelfPermission();
        }
    }

    /**
     * Handler message codes and request codes; each value is distinct so one switch and one result
     * check can tell them apart.
     */
    public static final int DOWN_LOAD_FILES_SUCCESS = 202102;
    public static final int DOWN_LOAD_FILES_FAIL = 202103;
    public static final int MSG_ON_UPDATE_FINISHED = 202101;
    public static final int MSG_ON_CHECKING_FW_ON_SERVER = 202106;
    public static final int MSG_ON_REQUEST_FW_SUCCESS = 202104;
    public static final int MSG_ON_REQUEST_FW_FAIL = 202105;

    private static final int REQUEST_ACTION_LOCATION = 202108;
    private static final int REQUEST_ACTION_LOCATION_SOURCE_SETTINGS = 202107;
    private CheckingDialog mCheckingDialog;

    /**
     * The loading dialog shows transfer progress; it cannot be closed by touching outside it.
     */
    private void initDialog() {
        customDialog2 = new LoadingAPPDialog.Builder(mContext).create();
        customDialog2.setCanceledOnTouchOutside(false);
    }

    private void initView() {
        initDialog();
        location_disabled = findViewById(R.id.location_disabled);
        tv_update_fw = findViewById(R.id.tv_update_fw);
        tv_new = findViewById(R.id.tv_new);
        iv_back = findViewById(R.id.iv_back);
        ll_update_info = findViewById(R.id.ll_update_info);

        btn_ignore_version = findViewById(R.id.btn_ignore_version);
        btn_ignore_version.setVisibility(View.GONE);

        ll_update_info = findViewById(R.id.ll_update_info);
        fw_list = findViewById(R.id.fw_list);
        // The adapter is given the same list objects that checkFirstFW and item clicks change;
        // refresh is called after the lists are filled.
        mFw763ListItemsAdapter = new Fw763ListItemsAdapter(mContext, mFWInfo763List, stateChecked);
        fw_list.setAdapter(mFw763ListItemsAdapter);
        // Marks the tapped row, and only when its version differs from the selected one switches
        // the selection and starts a new download; tapping the selected version changes nothing
        // else.
        fw_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mFw763ListItemsAdapter.setItemsChecked(position);
                if (!mFWInfo763.getVersionCode().equalsIgnoreCase(mFWInfo763List.get(position).getVersionCode())) {
                    mFWInfo763 = mFWInfo763List.get(position);
                    downLoadUpdateFileUrl = mFWInfo763.getUrl();
                    MyLog.i("my_tag", "---downLoadUpdateFileUrl = " + downLoadUpdateFileUrl);
                    // The old converted file is removed first, so the update button reports a
                    // missing file until the new download has been converted.
                    delUpdateFile(updateFilePath);
                    OkHttpUtil.downLoadFile(myHandler,DOWN_LOAD_FILES_SUCCESS,DOWN_LOAD_FILES_FAIL,downLoadUpdateFileUrl,downLoadFilePath); //下载并更名文件
                }
            }
        });

    }

    private void initListener() {
        // Toggles whether updates are ignored and persists the choice in the MMKV store.
        btn_ignore_version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isIgnoreVersion) {
                    isIgnoreVersion = false;
                    ignoreVersion = "1.01";
                    MyLog.i("my_tag", "---ignoreVersion = " + ignoreVersion);

                    // Both branches write the same keys: "ProjectName" maps to the project name,
                    // the project name maps to the device address, and the address maps to true;
                    // only ignore_version and the first page flag differ.
                    kv.encode("ProjectName", MyApplication.getmDeviceInfos().getProjectName());
                    kv.encode(MyApplication.getmDeviceInfos().getProjectName(), MyApplication.getmDeviceInfos().getmDeviceAddress());
                    kv.encode(MyApplication.getmDeviceInfos().getmDeviceAddress(), true);
                    kv.encode("ignore_version", ignoreVersion);
                    FirstPageActivity.getInstance().setIsUpdateFW(false);
                } else {
                    isIgnoreVersion = true;
                    // Seeds with the first entry, then takes each later entry for which
                    // CommonUtils.checkFWVersion(candidate, current) returns true, the same
                    // selection rule as checkFirstFW; an empty list leaves ignoreVersion
                    // unchanged.
                    for (int i = 0; i < mFWInfo763List.size(); i++) {
                        if (i == 0) {
                            ignoreVersion = mFWInfo763List.get(i).getVersionCode();
                        } else {
                            if (CommonUtils.checkFWVersion(mFWInfo763List.get(i).getVersionCode(), ignoreVersion)) {
                                ignoreVersion = mFWInfo763List.get(i).getVersionCode();
                            }
                        }
                    }
                    MyLog.i("my_tag", "---ignoreVersion = " + ignoreVersion);
                    kv.encode("ProjectName", MyApplication.getmDeviceInfos().getProjectName());
                    kv.encode(MyApplication.getmDeviceInfos().getProjectName(), MyApplication.getmDeviceInfos().getmDeviceAddress());
                    kv.encode(MyApplication.getmDeviceInfos().getmDeviceAddress(), true);
                    kv.encode("ignore_version", ignoreVersion);
                    FirstPageActivity.getInstance().setIsUpdateFW(true);
                }
                // The label follows the state just set, not the state before the click.
                if (isIgnoreVersion) {
                    btn_ignore_version.setText(getString(R.string.fw_list_ignore_version));
                } else {
                    btn_ignore_version.setText(getResources().getString(R.string.fw_list_ignore_version_open));
                }
            }
        });

        tv_update_fw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two guards: a usable path string, then an existing converted file; either
                // failure shows a toast and starts nothing.
                if (!CommonUtils.isStringValid(updateFilePath)) {
                    MyApplication.showToast(mContext.getResources().getString(R.string.update_fw_tip6));
                    return;
                }
                boolean isExists = CommonUtils.isFilesExists(updateFilePath);
                if (isExists) {
                    // When the selected entry has isPopTip equal to 1, the transfer is deferred to
                    // the warning dialog's confirm action; Chinese locales get getSpecialTip, all
                    // others getSpecialTipEn.
                    if(mFWInfo763 != null && mFWInfo763.getIsPopTip() == 1){
                        showWarning(locale.contains("zh_CN") || locale.contains("zh_HK") || locale.contains("zh_TW") ? mFWInfo763.getSpecialTip() : mFWInfo763.getSpecialTipEn());
                    }else {
                        // Progress is reset and the button disabled before the transfer starts; it
                        // is not re-enabled here, because the result dialog finishes the screen.
                        customDialog2.setProgress(0);
                        tv_update_fw.setEnabled(false);
                        if (customDialog2 != null) {
                            if (!customDialog2.isShowing()) {
                                customDialog2.show();
                            }
                        }
                        // Order matters to the tool: data log set up first, then the update mode,
                        // then startOta with the converted file and the current device.
                        mBleOtaTool.initDataLog(isDevelopMode, dataLogDir);
                        mBleOtaTool.setUpdateChoice(isUpdateOta, isUpdateNormal);
                        mBleOtaTool.startOta(updateFilePath, MyApplication.getmDeviceInfos().getCurrDevice());
                    }
                } else {
                    MyApplication.showToast(mContext.getResources().getString(R.string.update_fw_tip5));
                }


            }
        });
        location_disabled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened for a result so onActivityResult can re-check location when the user
                // returns.
                Intent intent_openGps = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent_openGps, REQUEST_ACTION_LOCATION_SOURCE_SETTINGS);
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Reuses an open warning dialog; the dismiss listener clears the field so the next call builds
     * a new one. initUI runs after show, which sets the text on the displayed dialog.
     */
    private void showWarning(String content) {
        if (mWarningDialog == null) {
            mWarningDialog = new WarningDialog(mActivity);
        }
        // Confirming runs the same start sequence as the update button's direct path.
        mWarningDialog.setClickListener(() -> {
            customDialog2.setProgress(0);
            tv_update_fw.setEnabled(false);
            if (customDialog2 != null) {
                if (!customDialog2.isShowing()) {
                    customDialog2.show();
                }
            }
            mBleOtaTool.initDataLog(isDevelopMode, dataLogDir);
            mBleOtaTool.setUpdateChoice(isUpdateOta, isUpdateNormal);
            mBleOtaTool.startOta(updateFilePath, MyApplication.getmDeviceInfos().getCurrDevice());
        });
        mWarningDialog.setOnDismissListener(dialog -> mWarningDialog = null);
        if (!mWarningDialog.isShowing())
            mWarningDialog.show();
        mWarningDialog.initUI(content);
    }

    private BluetoothAdapter mBluetoothAdapter;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the OTA tool's service, then drops every pending message so no delayed query or
        // result reaches the destroyed screen.
        if (mBleOtaTool != null) {
            mBleOtaTool.closeService();
        }
        myHandler.removeCallbacksAndMessages(null);
        if (instance == this) {
            if (mCheckingDialog != null && mCheckingDialog.isShowing()) {
                mCheckingDialog.dismiss();
            }
            instance = null;
        }
    }

    public static UpdateOtaFirmwareActivity769 getInstance(){
        return instance;
    }

    /**
     * Created during construction on the main thread, so every message, including those from
     * network and OTA callbacks, is handled on that thread.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ON_UPDATE_FINISHED:
                    // The message is recycled once handled, so its result is kept for the dialog button.
                    final int updateResult = msg.arg1;
                    // Closes the progress dialog, marks the first page as having updated, and
                    // shows a modal result dialog.
                    if (customDialog2 != null) {
                        if (customDialog2.isShowing()) {
                            customDialog2.dismiss();
                        }
                    }
                    FirstPageActivity.getInstance().setIsUpdateFW(true);
                    customDialog1 = new CustomDialog1.Builder(mContext)
                            .setMessage(msg.obj.toString()).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    customDialog1.dismiss();
                                    if (FirstPageActivity.getInstance().mUiHandler != null){
                                        // Only a transfer whose last reported progress was 100
                                        // sends message 22 to the first page's handler; every
                                        // outcome closes this screen when confirmed.
                                        if ((updateResult == 100)) {
                                            FirstPageActivity.getInstance().mUiHandler.sendEmptyMessage(22);
                                        }
                                    }
                                    finish();
                                }
                            }).create();
                    customDialog1.setCanceledOnTouchOutside(false);
                    customDialog1.show();
                    break;
                case MSG_ON_CHECKING_FW_ON_SERVER:
                    checkFWVersionOnServer();
                    break;
                case MSG_ON_REQUEST_FW_SUCCESS:
                    // The reply string is in msg.obj; only code 1000 is treated as available
                    // firmware, while any other code or a parse failure ends in needNotUpdate.
                    try {
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        int code = jsonObject.getInt("code");
                        if (code == 1000) {
                            JSONObject jsonData = new JSONObject(jsonObject.getString("data"));// 获得data对象
                            // The selected entry and the list entry are separate objects built
                            // from the same data; checkFirstFW then points mFWInfo763 at the list
                            // element. Each reply adds one entry.
                            mFWInfo763 = new FWInfo(jsonData);
                            mFWInfo763List.add(new FWInfo(jsonData));
                            checkFirstFW();
                            downLoadFile();
                        } else if (code == 1001) {
                            needNotUpdate();
                        } else {
                            needNotUpdate();
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                        needNotUpdate();
                    }
                    break;
                case MSG_ON_REQUEST_FW_FAIL:
                    MyLog.i("my_tag", "加载服务器分位列表失败！");
                    needNotUpdate();
                    break;
                case DOWN_LOAD_FILES_SUCCESS:
                    // Writes updateFilePath from the raw download using the device address and the
                    // entry's idCheck; on failure the fail message is re-posted, which shows a
                    // toast and hides the update section.
                    boolean isChanged = CommonUtils.changeOtaFileMacAddress(downLoadFilePath,updateFilePath,MyApplication.getmDeviceInfos().getmDeviceAddress(),mFWInfo763.getIdCheck());
                    if(isChanged){
                        MyApplication.showToast(mContext.getResources().getString((R.string.update_fw_tip2)));
                        if (mCheckingDialog != null) {
                            if (mCheckingDialog.isShowing()) {
                                mCheckingDialog.dismiss();
                            }
                        }
                        // The temporary download is removed only after a successful conversion.
                        delUpdateFile(downLoadFilePath);
                    }
                    else {
                        myHandler.sendEmptyMessage(DOWN_LOAD_FILES_FAIL);
                    }
                    break;
                case DOWN_LOAD_FILES_FAIL:
                    MyApplication.showToast(mContext.getResources().getString(R.string.location_list12));
                    needNotUpdate();
                    break;
                default:
                    break;
            }
        }
    };

    private void checkFWVersionOnServer() {
        // The checking dialog stays up until the reply or a failure is handled; the reply arrives
        // as MSG_ON_REQUEST_FW_SUCCESS or MSG_ON_REQUEST_FW_FAIL.
        mCheckingDialog.show();
        OkHttpUtil.postRequest(myHandler, MSG_ON_REQUEST_FW_SUCCESS, MSG_ON_REQUEST_FW_FAIL,
                HttpUrlConfig.POST_GET_FW_INFO, MyApplication.getOtaParams());
    }

    /**
     * Dismisses the checking dialog and swaps the update section for tv_new; used for every failed
     * or empty check and for failed downloads.
     */
    private void needNotUpdate() {
        if (mCheckingDialog != null) {
            if (mCheckingDialog.isShowing()) {
                mCheckingDialog.dismiss();
            }
        }
        ll_update_info.setVisibility(View.GONE);
        tv_new.setVisibility(View.VISIBLE);
    }

    private void downLoadFile() {
        currentClickTime = (new Date(System.currentTimeMillis())).getTime();
        // Example: with a call accepted at 8000 ms, a call at 10000 ms gives 2000 < 3000 and
        // returns before the sections or files are touched.
        if (currentClickTime - lastClickTime < 3000) {
            return;
        }
        lastClickTime = currentClickTime;
        tv_new.setVisibility(View.GONE);
        ll_update_info.setVisibility(View.VISIBLE);

        // The URL comes from the entry checkFirstFW selected; the old converted file is deleted
        // before the new download starts.
        downLoadUpdateFileUrl = mFWInfo763.getUrl();
        delUpdateFile(updateFilePath);
        OkHttpUtil.downLoadFile(myHandler,DOWN_LOAD_FILES_SUCCESS,DOWN_LOAD_FILES_FAIL,downLoadUpdateFileUrl,downLoadFilePath); //下载并更名文件

    }



    /**
     * Deletes the file if present; the result of delete is ignored, and a missing file is not an
     * error.
     */
    public void delUpdateFile(String fileName) {
        File file = new File(fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Gives other classes the handler so they can post these message codes to this screen.
     */
    public Handler getMyHandler() {
        return myHandler;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The first back press is consumed, so back does not close the screen; held-key
                // repeats fall through to the default handling, and iv_back or the result dialog
                // are the normal exits.
                if (event.getRepeatCount() == 0) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * OTA tool callback.
     */
    private BleOtaToolListener mBleOtaToolListener = new BleOtaToolListener() {
        @Override
        public void foundDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
            Log.d(TAG,"foundDevice rSSI:"+rssi);
            String deviceName = device.getName();
        };

        @Override
        public void scanFinished() {
            Log.d(TAG,"scanFinished");
        };

        @Override
        public void scanOutTime() {
            Log.d(TAG,"scanOutTime");
        };

        @Override
        public void onUiStringNotify(String info,int infoLevel) {
            Log.d(TAG,"onUiStringNotify info:"+info+"   infoLevel:"+infoLevel);
        };

        @Override
        public void onSuccess(String message) {
            Log.d(TAG,"onSuccess:"+message);
            if (customDialog2 != null) {
                if (customDialog2.isShowing()) {
                    customDialog2.dismiss();
                }
            }
            // A fresh Message carries the success text and the last progress to the handler.
            Message msg = new Message();
            msg.what = MSG_ON_UPDATE_FINISHED;
            msg.obj = getResources().getString(R.string.upgrade_success);
            msg.arg1 = updateProgress;
            myHandler.sendMessage(msg);
        }

        @Override
        public void onError(String message) {
            Log.d(TAG,"onError:"+message);
            if (customDialog2 != null) {
                if (customDialog2.isShowing()) {
                    customDialog2.dismiss();
                }
            }
            Message msg = new Message();
            msg.what = MSG_ON_UPDATE_FINISHED;
            // Example: if progress had reached 100 before the error, the success text is shown and
            // arg1 is 100, so the first page also receives message 22.
            msg.obj = updateProgress == 100 ? getResources().getString(R.string.upgrade_success) : getResources().getString(R.string.upgrade_fail);
            msg.arg1 = updateProgress;
            myHandler.sendMessage(msg);
        };

        @Override
        public void onProgressChange(int progress) {
            // Stored first so a later onError can see it; values above 100 are kept but not shown
            // in the dialog.
            updateProgress = progress;
            Log.d(TAG,"onProgressChange updateProgress = " + updateProgress);
            if(customDialog2 != null && updateProgress < 101) {
                customDialog2.setProgress(updateProgress);
            }
            // Reopens the progress dialog if it was closed while the transfer continues.
            if (!customDialog2.isShowing()){
                customDialog2.show();
            }
        };
    };

    private void checkFirstFW() {
        // Seeds the selection with the first entry and replaces it with each later entry for which
        // checkFWVersion(candidate, current) returns true; with an empty list mFWInfo763 keeps its
        // value.
        for (int i = 0; i < mFWInfo763List.size(); i++) {
            if (i == 0) {
                mFWInfo763 = mFWInfo763List.get(i);
            } else {
                if (CommonUtils.checkFWVersion(mFWInfo763List.get(i).getVersionCode(), mFWInfo763.getVersionCode())) {
                    mFWInfo763 = mFWInfo763List.get(i);
                }
            }
        }

        // Appends one flag per entry, comparing versions case-insensitively, so several entries
        // with the selected version are all marked.
        for (int i = 0; i < mFWInfo763List.size(); i++) {
            if (mFWInfo763.getVersionCode().equalsIgnoreCase(mFWInfo763List.get(i).getVersionCode())) {
                stateChecked.add(true);
            } else {
                stateChecked.add(false);
            }
        }
        mFw763ListItemsAdapter.refresh(mFWInfo763List, stateChecked);

    }

}
