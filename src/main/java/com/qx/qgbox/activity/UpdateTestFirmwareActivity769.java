/*
 * Hosts a test-firmware update screen that uses Bluetooth LE to flash the connected device. After
 * a 500 ms delay it reads a firmware list from MyApplication and picks one entry with
 * CommonUtils.checkFWVersion. It downloads that entry's file, then rewrites it into the update
 * file with the device address and the entry's id check. The update button flashes that file
 * through BleOtaTool. Download results, OTA results and the list load all reach the UI through
 * myHandler, and the fields mFWInfo763, firmwareCode, lastClickTime and updateProgress are shared
 * state between those steps.
 */
package com.qx.qgbox.activity;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.view.Gravity;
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
import com.qx.qgbox.utils.CommonUtils;
import com.qx.qgbox.utils.MyLog;
import com.qx.qgbox.utils.OkHttpUtil;
import com.qx.qgbox.views.CheckingDialog;
import com.qx.qgbox.views.CustomDialog1;
import com.qx.qgbox.views.LoadingAPPDialog;
import com.qx.qgbox.views.InputDialog;
import com.qx.qgbox.views.WarningDialog;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import yc.bluetooth.ycbleotaservice.BleOtaTool;
import yc.bluetooth.ycbleotaservice.BleOtaToolListener;

/**
 * Keeps one live instance in a static field so other screens can reach it through getInstance
 * while it exists.
 */
public class UpdateTestFirmwareActivity769 extends BaseActivity {
    public static final String TAG = "UFW769";
    /**
     * Request code for the system location-settings screen; onActivityResult matches it to re-run
     * the permission check.
     */
    private static final int REQUEST_ACTION_LOCATION_SOURCE_SETTINGS = 202201;
    private static final int REQUEST_ACTION_LOCATION = 202202;
    /**
     * Message.what codes handled by myHandler. Other code can post them too, through getMyHandler.
     */
    public static final int MSG_ON_UPDATE_FINISHED = 202101; //检测更新结果
    public static final int DOWN_LOAD_FILES_SUCCESS = 202102;
    public static final int DOWN_LOAD_FILES_FAIL = 202103;
    public static final int MSG_ON_REQUEST_FW_SUCCESS = 202104;
    public static final int MSG_ON_REQUEST_FW_FAIL = 202105;
    public static final int MSG_ON_DOWNLOAD_FILE = 202106;
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null before creation and
     * after destruction.
     */
    private static UpdateTestFirmwareActivity769 instance = null;
    private CheckingDialog mCheckingDialog;
    private Activity mActivity;
    private Context mContext;
    private FWInfo mFWInfo763;
    private CustomDialog1 customDialog1;
    private LoadingAPPDialog customDialog2;
    private Fw763ListItemsAdapter mFw763ListItemsAdapter;
    /**
     * Start time of the last download that got past the 3-second throttle. Both list clicks and
     * downLoadFile compare against it, so one download blocks the other path for 3000 ms.
     */
    long lastClickTime = 0;
    long currentClickTime = 0;
    private String locale;
    /**
     * Set in onCreate: updateFilePath is the file flashed to the device, and downLoadFilePath is
     * the raw download that CommonUtils.changeOtaFileMacAddress rewrites into it.
     */
    private String updateFilePath = "";
    private String downLoadFilePath = "";
    private String downLoadUpdateFileUrl = "";
    private RelativeLayout iv_back;
    private TextView tv_new;
    private ListView fw_list;
    private Button tv_update_fw;
    private Button btn_ignore_version;
    /**
     * Parallel lists passed to the adapter: stateChecked holds one flag per firmware entry, and
     * true marks the entry matching the picked version.
     */
    private ArrayList<FWInfo> mFWInfo763List = new ArrayList<>();
    private ArrayList<Boolean> stateChecked = new ArrayList<>();
    /**
     * ignoreVersion falls back to "1.01" whenever nothing is stored and whenever the ignore switch
     * is turned off.
     */
    private boolean isIgnoreVersion = false;
    private String ignoreVersion = "1.01";
    private LinearLayout ll_update_info;
    private BluetoothAdapter mBluetoothAdapter;
    private BleOtaTool mBleOtaTool = null;
    /**
     * Debug logging flag from the build config, passed to BleOtaTool.initDataLog together with
     * dataLogDir.
     */
    private boolean isDevelopMode = BuildConfig.logConfig;
    /**
     * Passed unchanged to BleOtaTool.setUpdateChoice on every update start.
     */
    private boolean isUpdateOta = false;
    private boolean isUpdateNormal = true;
    private String dataLogDir;
    /**
     * Last progress reported by BleOtaTool, or -1 before the first report. It decides whether an
     * error still counts as success and whether FirstPageActivity is notified.
     */
    private int updateProgress = -1;
    private InputDialog mInputDialog = null;
    /**
     * Code of the picked firmware entry, copied in downLoadFile. When it is non-empty, the user
     * must type it before the update starts.
     */
    private String firmwareCode = "";
    /**
     * MMKV store opened with ID "MyID" in multi-process mode. It persists the ignored version and
     * the device keys.
     */
    private MMKV kv;
    private TextView location_disabled;
    private LinearLayout ll_main;
    private WarningDialog mWarningDialog;

    public static UpdateTestFirmwareActivity769 getInstance() {
        return instance;
    }

    /**
     * Sets up the screen and reads the ignored version. It quits early when BLE or a Bluetooth
     * adapter is missing. initView runs before those checks, so the views exist even on an early
     * finish. Only when both checks pass does it add listeners, check permissions and schedule the
     * list load 500 ms later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on so the display does not sleep during a long download or OTA
        // transfer.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_update_firmware_769);
        mContext = this;
        mActivity = this;
        instance = this;
        locale = Locale.getDefault().toString();

        updateFilePath = mContext.getApplicationContext().getFilesDir() + File.separator + "otaTest769.dat";
        downLoadFilePath = mContext.getApplicationContext().getFilesDir() + File.separator + "ota769_temp.dat";
        // Log directory for BleOtaTool, with a trailing slash, inside the app's external files
        // directory.
        dataLogDir = getExternalFilesDir(null).getAbsolutePath() + "/";
        kv = MMKV.mmkvWithID("MyID", MMKV.MULTI_PROCESS_MODE);
        // decodeString returns null when the key was never written, and the null check below turns
        // that into the default.
        ignoreVersion = kv.decodeString("ignore_version");
        if (ignoreVersion == null) {
            ignoreVersion = "1.01";
        }

        mCheckingDialog = new CheckingDialog(mContext);
        // The listener is a field initialiser, so it already exists when this constructor runs.
        mBleOtaTool = new BleOtaTool(mContext, mBleOtaToolListener);

        initView();
        if (!this.getPackageManager().
                hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        initListener();
        checkSelfPermission();
        //获取服务器分位信息。
        myHandler.sendEmptyMessageDelayed(MSG_ON_REQUEST_FW_SUCCESS, 500);
    }

    /**
     * When the location service is off, it only shows the location_disabled banner and requests
     * nothing. Otherwise, on Android 6.0 and above, it hides the banner and requests all three
     * permissions together if any one is missing.
     */
    private void checkSelfPermission() {
        boolean locServiceEnable = CommonUtils.isLocServiceEnable(mContext);
        if (!locServiceEnable) {
            location_disabled.setVisibility(View.VISIBLE);
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//android 6.0以上版本
            location_disabled.setVisibility(View.GONE);
            //  检测软件是否已经获取ACCESS_COARSE_LOCATION权限？
            int hasAccessCoarseLocationPermission = ContextCompat
                    .checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION);
            int hasAccessFineLocationPermission = ContextCompat
                    .checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
            int WRITE_EXTERNAL_STORAGE = ContextCompat
                    .checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // A single missing permission causes all three to be requested again, so the user may
            // see prompts for ones already granted.
            if (hasAccessCoarseLocationPermission != PackageManager.PERMISSION_GRANTED ||
                    hasAccessFineLocationPermission != PackageManager.PERMISSION_GRANTED ||
                    WRITE_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mActivity,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_ACTION_LOCATION);
            }
        }
    }

    /**
     * Passes the results to the base class only; this screen does not act on a grant or a denial.
     */
    @Override//权限回调
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * After the user returns from the location settings screen opened by the banner, the location
     * service and permission check runs again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ACTION_LOCATION_SOURCE_SETTINGS) {
            checkSelfPermission();
        }
    }

    /**
     * Creates the OTA progress dialog. Touches outside it do not close it, so it stays up until
     * OTA callbacks or the finish dialog remove it.
     */
    private void initDialog() {
        customDialog2 = new LoadingAPPDialog.Builder(mContext).create();
        customDialog2.setCanceledOnTouchOutside(false);
    }

    private void initView() {
        initDialog();
        ll_main = findViewById(R.id.ll_main);
        location_disabled = findViewById(R.id.location_disabled);
        tv_update_fw = findViewById(R.id.tv_update_fw);
        tv_new = findViewById(R.id.tv_new);
        iv_back = findViewById(R.id.iv_back);
        ll_update_info = findViewById(R.id.ll_update_info);
        btn_ignore_version = findViewById(R.id.btn_ignore_version);
        // The ignore-version button starts hidden. Its label is still set by the list load and by
        // its own click listener.
        btn_ignore_version.setVisibility(View.GONE);
        ll_update_info = findViewById(R.id.ll_update_info);
        fw_list = (ListView) findViewById(R.id.fw_list);

        // The adapter receives the activity's lists, and refresh later passes it the lists built
        // during the list load.
        mFw763ListItemsAdapter = new Fw763ListItemsAdapter(mContext, mFWInfo763List, stateChecked);
        fw_list.setAdapter(mFw763ListItemsAdapter);
        // Tapping a row marks it as checked. If its version code differs, case-insensitively, from
        // the current pick, the row becomes the pick and its file is downloaded. Tapping the row
        // that is already picked only changes the check state.
        fw_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Compares against the last download start. For example, with lastClickTime at
                // 10000 ms, a tap at 12500 ms is ignored (2500 < 3000), while a tap at 13000 ms
                // goes through.
                if (System.currentTimeMillis() - lastClickTime < 3000) {//不满三秒不给点击
                    return;
                }
                mFw763ListItemsAdapter.setItemsChecked(position);
                if (!mFWInfo763.getVersionCode().equalsIgnoreCase(mFWInfo763List.get(position).getVersionCode())) {//当前固件版本代号和选中版本代号不一致，须下载最新固件。
                    //若是需要升级到最新版，不用选中下拉列表，这里已经下载好最新的固件！
                    //点击后，选择其后台的某个版本。
                    mFWInfo763 = mFWInfo763List.get(position);
                    //显示加载进度动画
                    downLoadFile();
                }
            }
        });
    }

    /**
     * Adds the click handlers for the location banner, the ignore-version toggle, the update
     * button and the back area.
     */
    private void initListener() {

        location_disabled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果禁用定位权限，重新打开。
                Intent mIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(mIntent, REQUEST_ACTION_LOCATION_SOURCE_SETTINGS);
            }
        });
        // Toggles the ignore state. Both branches write four MMKV entries: "ProjectName" to the
        // project name, the project name to the device address, the device address to true, and
        // "ignore_version" to the chosen version. They then tell FirstPageActivity the new update
        // flag.
        btn_ignore_version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the switch off resets the ignored version to the default "1.01".
                if (isIgnoreVersion) {
                    isIgnoreVersion = false;
                    ignoreVersion = "1.01";
                    MyLog.i("my_tag", "---ignoreVersion = " + ignoreVersion);
                    kv.encode("ProjectName", MyApplication.getmDeviceInfos().getProjectName());
                    kv.encode(MyApplication.getmDeviceInfos().getProjectName(), MyApplication.getmDeviceInfos().getmDeviceAddress());
                    kv.encode(MyApplication.getmDeviceInfos().getmDeviceAddress(), true);
                    kv.encode("ignore_version", ignoreVersion);
                    FirstPageActivity.getInstance().setIsUpdateFW(false);
                } else {//开启
                    isIgnoreVersion = true;
                    // Runs the same selection loop as the list load. Entry 0 seeds the value, and
                    // later entries replace it when CommonUtils.checkFWVersion(entry, current) is
                    // true. On an empty list, ignoreVersion keeps its previous value.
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
                // The label shows the action the next click will perform, based on the state just
                // set.
                if (isIgnoreVersion) {
                    btn_ignore_version.setText(getString(R.string.fw_list_ignore_version));
                } else {
                    btn_ignore_version.setText(getResources().getString(R.string.fw_list_ignore_version_open));//当前状态为关闭标题，点击后会开启，即开启此功能。
                }
            }
        });
        // Starts an update only when the connection state is not 0. When the picked entry asks for
        // a tip, a warning shows first. After that, a non-empty firmwareCode routes through the
        // code prompt, and otherwise the OTA starts directly.
        tv_update_fw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyLog.i("my_tag", "----mConnectionState = " + MyApplication.getmDeviceInfos().getmConnectionState());
                if (MyApplication.getmDeviceInfos().getmConnectionState() == 0) {//设备未连接
                    MyApplication.showToast(mContext.getResources().getString(R.string.update_fw_tip8));
                    return;
                }
                if (mFWInfo763 != null) {
                    if (mFWInfo763.getIsPopTip() == 1) {
                        // Uses the Chinese tip when the default locale string contains zh_CN,
                        // zh_HK or zh_TW, and the English tip otherwise. For example,
                        // "zh_TW_#Hant" contains "zh_TW" and gets the Chinese tip, while "en_US"
                        // gets the English one.
                        showWarning(
                                locale.contains("zh_CN") ||
                                        locale.contains("zh_HK") ||
                                        locale.contains("zh_TW")
                                        ? mFWInfo763.getSpecialTip()
                                        : mFWInfo763.getSpecialTipEn());
                    } else {
                        if (CommonUtils.isStringValid(firmwareCode)) {
                            showInputDialog();
                        } else {
                            startUpdateFW();
                        }
                    }
                } else {
                    if (CommonUtils.isStringValid(firmwareCode)) {
                        showInputDialog();
                    } else {
                        startUpdateFW();
                    }
                }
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
     * Reuses an existing warning dialog or creates one. Confirming follows the same firmwareCode
     * branch as the update button.
     */
    private void showWarning(String tip) {
        if (mWarningDialog == null) {
            mWarningDialog = new WarningDialog(mActivity);
        }
        mWarningDialog.setClickListener(() -> {
            if (CommonUtils.isStringValid(firmwareCode)) {
                showInputDialog();
            } else {
                startUpdateFW();
            }
        });
        // Clearing the field on dismiss means the next warning builds a new dialog instead of
        // reusing a closed one.
        mWarningDialog.setOnDismissListener(dialogInterface -> {
            mWarningDialog = null;
        });
        // initUI runs after show here, with the tip text for this call.
        if (!mWarningDialog.isShowing()) {
            mWarningDialog.show();
        }
        mWarningDialog.initUI(tip);
    }

    /**
     * Closes the OTA service and drops pending handler messages. Dropping them stops the delayed
     * list-load message from running after destruction. The static instance is cleared only if it
     * still points here, so a newer instance is not wiped by an older one.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBleOtaTool != null) {
            mBleOtaTool.closeService();
        }
        myHandler.removeCallbacksAndMessages(null);
        if (mCheckingDialog != null && mCheckingDialog.isShowing()) {
            mCheckingDialog.dismiss();
        }
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * The scan callbacks only log. The success and error callbacks build an MSG_ON_UPDATE_FINISHED
     * message carrying the last progress in arg1, and post it to myHandler so the result dialog is
     * built in handleMessage.
     */
    private BleOtaToolListener mBleOtaToolListener = new BleOtaToolListener() {
        @Override
        public void foundDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
            Log.d(TAG, "foundDevice rSSI:" + rssi);
            device.getName();
        }

        @Override
        public void scanFinished() {
            Log.d(TAG, "scanFinished");
        }

        @Override
        public void scanOutTime() {
            Log.d(TAG, "scanOutTime");
        }

        @Override
        public void onUiStringNotify(String info, int infoLevel) {
            Log.d(TAG, "onUiStringNotify info:" + info + "   infoLevel:" + infoLevel);
        }

        @Override
        public void onSuccess(String info) {
            Log.d(TAG, "onSuccess:" + info);
            if (customDialog2 != null && customDialog2.isShowing()) {
                customDialog2.dismiss();
            }
            Message message = new Message();
            message.what = MSG_ON_UPDATE_FINISHED;
            message.obj = getResources().getString(R.string.upgrade_success);
            message.arg1 = updateProgress;
            myHandler.sendMessage(message);
        }

        // An error that arrives after progress reached 100 is still reported as success. For
        // example, a progress of 100 followed by onError gives the success text with arg1 = 100,
        // while a progress of 73 gives the failure text.
        @Override
        public void onError(String info) {
            Log.d(TAG, "onError:" + info);
            if (customDialog2 != null && customDialog2.isShowing()) {
                customDialog2.dismiss();
            }
            Message message = new Message();
            message.what = MSG_ON_UPDATE_FINISHED;
            message.obj = updateProgress == 100
                    ? getResources().getString(R.string.upgrade_success)
                    : getResources().getString(R.string.upgrade_fail);
            message.arg1 = updateProgress;
            myHandler.sendMessage(message);
        }

        // Stores every reported value, but forwards to the dialog only values up to 100. It also
        // reopens the progress dialog if it was hidden.
        @Override
        public void onProgressChange(int progress) {
            updateProgress = progress;
            Log.d(TAG, "onProgressChange updateProgress = " + updateProgress);
            if (customDialog2 != null && updateProgress < 101) {
                customDialog2.setProgress(updateProgress);
            }
            if (!customDialog2.isShowing()) {
                customDialog2.show();
            }
        }
    };

    /**
     * A Handler created without a Looper binds to the thread that builds the activity, so every
     * case below runs on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                // Shows the result text in a dialog that cannot be closed by touching outside it.
                // Confirming sends what = 22 to FirstPageActivity.mUiHandler only when the final
                // progress was exactly 100, then closes this screen.
                case MSG_ON_UPDATE_FINISHED://更新软件结果
                    // The message is recycled once handled, so its result is kept for the dialog button.
                    final int updateResult = msg.arg1;
                    //关闭等待窗
                    if (customDialog2 != null && customDialog2.isShowing()) {
                        customDialog2.dismiss();
                    }
                    //显示升级软件结果
                    FirstPageActivity.getInstance().setIsUpdateFW(true);
                    customDialog1 = new CustomDialog1.Builder(mContext).
                            setMessage(msg.obj.toString()).
                            setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    customDialog1.dismiss();
                                    if (FirstPageActivity.mUiHandler != null && updateResult == 100) {
                                        FirstPageActivity.mUiHandler.sendEmptyMessage(22);
                                    }
                                    finish();
                                }
                            }).create();
                    customDialog1.setCanceledOnTouchOutside(false);
                    customDialog1.show();
                    break;
                // The raw download is rewritten into updateFilePath using the current device's
                // address and the picked entry's id check. On success it only shows a toast, hides
                // the checking dialog and deletes the temporary file. The OTA itself starts later,
                // from the update button.
                case DOWN_LOAD_FILES_SUCCESS://文件已经拷贝到本地
                    //下载成功
                    if (CommonUtils.changeOtaFileMacAddress(downLoadFilePath,
                            updateFilePath,
                            MyApplication.getmDeviceInfos().getCurrDevice().getAddress(),
                            mFWInfo763.getIdCheck())) {//写成功就升级
                        MyApplication.showToast(mContext.getResources().getString(R.string.update_fw_tip2));//提示加载成功
                        if (mCheckingDialog != null && mCheckingDialog.isShowing()) {
                            mCheckingDialog.dismiss();
                        }
                        //如果下载方式，在下载成功后后，删除下载文件
                        delUpdateFile(downLoadFilePath);
                    } else {//否则，文件写入failed
                        // A failed rewrite is sent back through the handler, so it reaches the
                        // same handling as a failed download.
                        myHandler.sendEmptyMessage(DOWN_LOAD_FILES_FAIL);////文件写入failed
                    }
                    break;
                // Shows the failure text and returns the screen to its no-update state.
                case DOWN_LOAD_FILES_FAIL://文件写入failed
                    MyApplication.showToast(mContext.getResources().getString(R.string.location_list12));//提示写入失败
                    needNotUpdate();//写入失败，相当于不需要升级。退出动画。
                    break;
                // Takes the firmware list from MyApplication and picks one entry. Entry 0 seeds
                // the pick, and a later entry replaces it when checkFWVersion(entry, pick) is
                // true. It then builds the check flags and refreshes the list. Finally it either
                // downloads the pick or shows the no-update state.
                case MSG_ON_REQUEST_FW_SUCCESS://加载服务器端固件分位成功
                    mFWInfo763List = MyApplication.getmTestFWInfoList();
                    //选出版本号最高的
                    for (int i = 0; i < mFWInfo763List.size(); i++) {
                        if (i == 0) {
                            mFWInfo763 = mFWInfo763List.get(i);
                        } else {
                            if (CommonUtils.checkFWVersion(mFWInfo763List.get(i).getVersionCode(), mFWInfo763.getVersionCode())) {
                                mFWInfo763 = mFWInfo763List.get(i);
                            }
                        }
                    }
                    //刷新下拉列表
                    for (int i = 0; i < mFWInfo763List.size(); i++) {
                        // Matching is by version code, ignoring case, so several entries sharing
                        // the picked code are all checked.
                        if (mFWInfo763.getVersionCode().equalsIgnoreCase(mFWInfo763List.get(i).getVersionCode())) {//选中的是正方形
                            stateChecked.add(true);
                        } else {
                            stateChecked.add(false);
                        }
                    }
                    // stateChecked is appended to and never cleared here, so a second run of this
                    // case adds more flags after the old ones.
                    mFw763ListItemsAdapter.refresh(mFWInfo763List, stateChecked);//传递

                    // In device mode 0, any non-empty list triggers a download, and the ignore
                    // label is set from checkFWVersion(pick, ignoreVersion). In other modes, the
                    // pick must have both a valid version code and a valid URL.
                    if (MyApplication.getmDeviceInfos().getDeviceMode() == 0) {
                        //如果要忽略的版本和当前版本相同，即忽略，而且服务器不存在新的版本，那么就显示  开启忽略版本的功能
                        if (ignoreVersion != null && mFWInfo763 != null
                                && !CommonUtils.checkFWVersion(mFWInfo763.getVersionCode(), ignoreVersion))//如果要忽略的版本之前的版本
                        {
                            // Reached when checkFWVersion(pick, ignoreVersion) is false, which
                            // marks the ignore switch as on.
                            isIgnoreVersion = true;
                            btn_ignore_version.setText(getString(R.string.fw_list_ignore_version));
                        } else {
                            isIgnoreVersion = false;
                            btn_ignore_version.setText(getResources().getString(R.string.fw_list_ignore_version_open));
                        }

                        if (mFWInfo763List.size() > 0) {
                            downLoadFile();
                        } else {
                            //结束检查更新
                            needNotUpdate();
                        }
                    } else {
                        if (mFWInfo763 != null
                                && CommonUtils.isStringValid(mFWInfo763.getVersionCode())
                                && CommonUtils.isStringValid(mFWInfo763.getUrl())) {
                            downLoadFile();
                        } else {
                            //结束检查更新
                            needNotUpdate();
                        }
                    }

                    break;
                // A failed list load skips any download and goes straight to the no-update state.
                case MSG_ON_REQUEST_FW_FAIL://加载服务器固件分位失败
                    MyLog.i("my_tag", "加载服务器分位列表失败！");
                    needNotUpdate();
                    break;
                // There is no break here, so control falls into default, which only breaks.
                case MSG_ON_DOWNLOAD_FILE:
                    if (mCheckingDialog == null) {
                        mCheckingDialog = new CheckingDialog(mContext);
                    }
                    mCheckingDialog.show();
                default:
                    break;
            }
        }
    };

    /**
     * Hides the checking dialog if it is showing, and swaps the update panel for the tv_new view.
     */
    private void needNotUpdate() {
        if (mCheckingDialog != null && mCheckingDialog.isShowing()) {
            mCheckingDialog.dismiss();
        }
        ll_update_info.setVisibility(View.GONE);
        tv_new.setVisibility(View.VISIBLE);
    }

    /**
     * Flashes the file at updateFilePath to the current device. It shows a toast when the path is
     * empty or the file is absent. Otherwise it resets progress to 0, disables the update button
     * and starts the OTA. The button is not re-enabled here; the result dialog closes the screen.
     */
    private void startUpdateFW() {
        if (CommonUtils.isStringValid(updateFilePath)) {
            if (CommonUtils.isFilesExists(updateFilePath)) {
                customDialog2.setProgress(0);
                tv_update_fw.setEnabled(false);
                if (customDialog2 != null && !customDialog2.isShowing()) {
                    customDialog2.show();
                }
                // Logging and the update choice are set before startOta, so they apply to this
                // run.
                mBleOtaTool.initDataLog(isDevelopMode, dataLogDir);//设置调试信息，和调试文件存放目录。
                mBleOtaTool.setUpdateChoice(isUpdateOta, isUpdateNormal);//【是否更新安全配对的固件】【是否更新正常的固件，或者狗，或者中继固件】
                mBleOtaTool.startOta(updateFilePath, MyApplication.getmDeviceInfos().getCurrDevice());
            } else {
                //文件不存在
                MyApplication.showToast(mContext.getResources().getString(R.string.update_fw_tip5));
            }
        } else {//文件路径不存在

            MyApplication.showToast(mContext.getResources().getString(R.string.update_fw_tip6));
        }
    }

    /**
     * Asks for the firmware code. OTA starts only if the entry is non-empty and equals
     * firmwareCode, ignoring case; otherwise it shows a toast. Either way the prompt closes, and
     * cancelling also closes this screen.
     */
    private void showInputDialog() {
        if (mInputDialog == null) {
            mInputDialog = new InputDialog(mContext);
        }
        mInputDialog.initTitle(mContext.getResources().getString(R.string.firmware_code_title));
        mInputDialog.setClickListener(new InputDialog.ClickListenerInterface() {
            @Override
            public void tv_sure(String content) {
                if (CommonUtils.isStringValid(content) &&
                        firmwareCode.equalsIgnoreCase(content)) {
                    startUpdateFW();
                } else {
                    MyApplication.showToast(mContext.getResources().getString(R.string.firmware_code));
                }
                mInputDialog.dismiss();
            }

            @Override
            public void tv_cancel() {
                mInputDialog.dismiss();
                finish();
            }
        });
        // Shown centred over the root layout ll_main.
        mInputDialog.showAtLocation(ll_main, Gravity.CENTER, 0, 0);
    }

    /**
     * Records the code of the current pick before the throttle check, so a throttled call still
     * changes firmwareCode. Within 3000 ms of the last accepted start it returns without
     * downloading.
     */
    private void downLoadFile() {
        // firmwareCode is read before the throttle check below, so it changes even when this call
        // returns early.
        firmwareCode = mFWInfo763.getFirmwareCode();
        Date d1 = new Date(System.currentTimeMillis());
        currentClickTime = d1.getTime();
        if (currentClickTime - lastClickTime < 3000) {//不满三秒不给点击
            return;
        }
        // The new start time gates both this method and list clicks for the next 3 seconds. The
        // checking dialog is then shown through the handler.
        lastClickTime = currentClickTime;//更新时间
        //通知ui显示
        myHandler.sendEmptyMessage(MSG_ON_DOWNLOAD_FILE);

        tv_new.setVisibility(View.GONE);
        ll_update_info.setVisibility(View.VISIBLE);
        // Deletes the old update file before downloading, so a failed download leaves nothing for
        // startUpdateFW to flash. The handler and both result codes are passed to
        // OkHttpUtil.downLoadFile.
        downLoadUpdateFileUrl = mFWInfo763.getUrl();
        //删除原update文件
        delUpdateFile(updateFilePath);
        //下载文件
        OkHttpUtil.downLoadFile(myHandler, DOWN_LOAD_FILES_SUCCESS, DOWN_LOAD_FILES_FAIL, downLoadUpdateFileUrl, downLoadFilePath);
    }

    /**
     * Deletes the file at the given path if it exists and ignores the delete result.
     */
    public void delUpdateFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Lets other code post the message codes above to this screen's handler.
     */
    public Handler getMyHandler() {
        return myHandler;
    }

    @Override//是在Activity中实现retrun键的响应，当按键按下这个方法就会被调用。
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes only the first, non-repeated back press, so the hardware back key does not
        // close the screen. Repeated key events still reach the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
