/*
 * Finds, downloads and flashes firmware over BLE for the device held in MyApplication's device
 * info. onCreate posts MSG_ON_CHECKING_FW_ON_SERVER after 500 ms, which sends the server query;
 * its reply fills mFWInfo763List, checkFirstFW selects the highest entry into mFWInfo763, and
 * downLoadFile fetches that image to a temp path. On DOWN_LOAD_FILES_SUCCESS, CommonUtils builds
 * the final update file from the temp file using the device address. Tapping update hands that
 * file to BleOtaTool, whose listener drives the progress dialog and posts MSG_ON_UPDATE_FINISHED.
 * All results funnel through myHandler, and the ignore-version choice is kept in MMKV.
 */
package com.qx.qgbox.activity;

import android.Manifest;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.qx.qgbox.BuildConfig;
import com.qx.qgbox.R;
import com.qx.qgbox.adapters.Fw763ListItemsAdapter;
import com.qx.qgbox.entitys.FWInfo;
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
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import yc.bluetooth.ycbleotaservice.BleOtaTool;
import yc.bluetooth.ycbleotaservice.BleOtaToolListener;

public class UpdateFirmwareActivity769 extends BaseActivity {
    public static final String TAG = "UFW769";

    private Context mContext;
    private Activity mActivity;
    /**
     * Set in onCreate and cleared in onDestroy only when it still points at this activity, so a
     * newer instance is never cleared by an older one being destroyed.
     */
    private static UpdateFirmwareActivity769 instance ;
    private BluetoothAdapter mBluetoothAdapter;
    private String locale;

    // UI
    private RelativeLayout iv_back;
    private TextView location_disabled;
    private ListView fw_list;
    private TextView tv_new;
    private LinearLayout ll_update_info;
    private CustomDialog1 customDialog1;
    private LoadingAPPDialog customDialog2;
    private Button btn_ignore_version, tv_update_fw;
    private Fw763ListItemsAdapter mFw763ListItemsAdapter;
    private CheckingDialog mCheckingDialog;
    private WarningDialog mWarningDialog;

    /**
     * Final image passed to startOta; the update button only starts OTA once this file exists,
     * which happens after a processed download.
     */
    private String updateFilePath ="";//将要升级文件的地址
    /**
     * Raw download target; it is deleted once the final update file has been built from it,
     * whether that step succeeds or fails.
     */
    private String downLoadFilePath ="";//下载文件的地址
    private String downLoadUpdateFileUrl ="";//下载文件地址

    private ArrayList<FWInfo> mFWInfo763List = new ArrayList<>();
    /**
     * Kept parallel to mFWInfo763List by index and shared with the adapter; true marks the entry
     * currently selected for flashing.
     */
    private ArrayList<Boolean> stateChecked = new ArrayList<>();//升级文件列表选中状态
    /**
     * Selected firmware entry: set by checkFirstFW to the highest version and replaced when the
     * user taps another list row.
     */
    private FWInfo mFWInfo763;

    private boolean isIgnoreVersion = false;//是否忽略版本更新
    /**
     * Version the user chose to skip; "1.01" is the value used whenever nothing is stored or the
     * skip is turned off.
     */
    private String ignoreVersion = "1.01";//忽略更新的版本号
    private MMKV kv;

    private BleOtaTool mBleOtaTool = null ;
    private boolean isDevelopMode = BuildConfig.logConfig ;//升级日志模式，取自构建配置
    private String dataLogDir ; //日志文件所在的文件夹路径
    /**
     * Both flags are passed unchanged to BleOtaTool.setUpdateChoice on every OTA start.
     */
    private boolean isUpdateOta = false ;//true:升级OTA分区
    private boolean isUpdateNormal = true ;//true:升级普通分区
    /**
     * onError reads this to decide the outcome, so a failure reported after progress reached 100
     * still counts as success.
     */
    private int updateProgress = -1 ;//当前升级进度，-1 表示尚未收到进度


    //避免双击操作
    long lastClickTime = 0;
    /**
     * Used only by downLoadFile's 3000 ms guard against repeated starts.
     */
    long currentClickTime = 0;

    //升级固件相关常量定义
    public static final int MSG_ON_UPDATE_FINISHED = 202101;
    /**
     * Message codes for myHandler; OkHttpUtil reports download and request results with them, and
     * the OTA listener posts MSG_ON_UPDATE_FINISHED.
     */
    public static final int DOWN_LOAD_FILES_SUCCESS = 202102;
    public static final int DOWN_LOAD_FILES_FAIL = 202103;
    public static final int MSG_ON_REQUEST_FW_SUCCESS = 202104;
    public static final int MSG_ON_REQUEST_FW_FAIL = 202105;
    public static final int MSG_ON_CHECKING_FW_ON_SERVER = 202106;

    /**
     * Request code for the location-settings screen; onActivityResult re-runs the permission check
     * when it returns.
     */
    private static final int REQUEST_ACTION_LOCATION_SOURCE_SETTINGS = 202201;
    private static final int REQUEST_ACTION_LOCATION = 202202;

    public static UpdateFirmwareActivity769 getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_update_firmware_769);

        mContext = this;
        mActivity = this;
        instance = this;
        locale = Locale.getDefault().toString();

        updateFilePath = mContext.getApplicationContext().getFilesDir()+ File.separator+"ota769.dat";
        downLoadFilePath = mContext.getApplicationContext().getFilesDir()+ File.separator+"ota769_temp.dat";
        // Log folder handed to BleOtaTool.initDataLog before each OTA start.
        dataLogDir = "/sdcard/Download/769update/";

        // Multi-process store shared under the ID "MyID"; the ignore-version key is read here and
        // rewritten by the ignore button.
        kv = MMKV.mmkvWithID("MyID",MMKV.MULTI_PROCESS_MODE);
        ignoreVersion = kv.decodeString("ignore_version");
        if(ignoreVersion==null){
            ignoreVersion = "1.01";
        }
        mCheckingDialog = new CheckingDialog(mContext);
        mCheckingDialog.setCancelable(false);
        mCheckingDialog.setCanceledOnTouchOutside(false);
        // Listener must be built before this call because it is a field initialised with the
        // activity instance.
        mBleOtaTool = new BleOtaTool(mContext,mBleOtaToolListener);
        initView();

        // finish() here only schedules closing, so the adapter lookup below still runs.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }

        //初始化蓝牙适配器
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            // Return skips the listeners and the delayed server query when no adapter exists.
            return;
        }

        initListener();
        checkSelfPermission();
        // Delay lets the layout settle before the checking dialog is shown by the server query.
        myHandler.sendEmptyMessageDelayed(MSG_ON_CHECKING_FW_ON_SERVER, 500);


    }

    /**
     * With location services off only the banner is shown and nothing is requested; tapping the
     * banner opens settings and the check runs again on return.
     */
    private void checkSelfPermission(){
        //判断gps开关是否开启，如果关闭则提示开启gps

        if (!CommonUtils.isLocServiceEnable(mContext)) {
            location_disabled.setVisibility(View.VISIBLE);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                location_disabled.setVisibility(View.GONE);
                //判断是否有位置和存储权限
                int permission1 = ContextCompat.checkSelfPermission(mContext,
                        Manifest.permission.ACCESS_COARSE_LOCATION);
                int permission2 = ContextCompat.checkSelfPermission(mContext,
                        Manifest.permission.ACCESS_FINE_LOCATION);
                int permission3 = ContextCompat.checkSelfPermission(mContext,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);


                // All three permissions are requested together if any one is missing.
                if (permission1 != PackageManager.PERMISSION_GRANTED || permission2 != PackageManager.PERMISSION_GRANTED ||
                        permission3 != PackageManager.PERMISSION_GRANTED) { // 没有授予权限，申请权限
                    ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_ACTION_LOCATION);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ACTION_LOCATION_SOURCE_SETTINGS:
                checkSelfPermission();
                break;
            default:
                break;
        }
    }

    //查询服务器最新固件版本
    private void checkFWVersionOnServer() {
        // Shown before the connection check so needNotUpdate, reached through the fail message,
        // always has a dialog to dismiss.
        mCheckingDialog.show();
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("blename", MyApplication.getmDeviceInfos().getmBluetoothName());
        paramMap.put("model", MyApplication.getmDeviceInfos().getProjectName());
        paramMap.put("pid", MyApplication.getmDeviceInfos().getDevicePid());
        paramMap.put("vid", MyApplication.getmDeviceInfos().getDeviceVid());
        // Device mode 0 sends type "0" and rows "1"; any other mode sends type "1" and rows "0".
        paramMap.put("type", MyApplication.getmDeviceInfos().getDeviceMode() ==0? "0" : "1");
        paramMap.put("rows", MyApplication.getmDeviceInfos().getDeviceMode() ==0? "1" : "0");
        paramMap.put("icname", MyApplication.getmDeviceInfos().getDeviceParam());

        // Disconnected device or invalid project name: the request is skipped and a fail message
        // is posted after 1500 ms, which ends in needNotUpdate.
        if(MyApplication.getmDeviceInfos().getmConnectionState() == 0 ||
                !CommonUtils.isStringValid(MyApplication.getmDeviceInfos().getProjectName())){
            myHandler.sendEmptyMessageDelayed(MSG_ON_REQUEST_FW_FAIL, 1500);
            return;
        }
        // OkHttpUtil posts the reply body to myHandler as MSG_ON_REQUEST_FW_SUCCESS, or
        // MSG_ON_REQUEST_FW_FAIL on error.
        OkHttpUtil.postRequest(myHandler, MSG_ON_REQUEST_FW_SUCCESS, MSG_ON_REQUEST_FW_FAIL,
                HttpUrlConfig.POST_GET_FW_INFO, paramMap);
    }

    private void initDialog(){
        customDialog2 = new LoadingAPPDialog.Builder(mContext).create();
        // 进度条对话框以外不可点击
        customDialog2.setCanceledOnTouchOutside(false);
    }

    private void initView(){

        initDialog();

        location_disabled = findViewById(R.id.location_disabled);
        tv_update_fw = findViewById(R.id.tv_update_fw);
        tv_new = findViewById(R.id.tv_new);
        iv_back = findViewById(R.id.iv_back);
        ll_update_info = findViewById(R.id.ll_update_info);
        btn_ignore_version = findViewById(R.id.btn_ignore_version);
        ll_update_info = findViewById(R.id.ll_update_info);
        fw_list = findViewById(R.id.fw_list);
        mFw763ListItemsAdapter = new Fw763ListItemsAdapter(mContext,mFWInfo763List,stateChecked);
        fw_list.setAdapter(mFw763ListItemsAdapter);
        fw_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the tapped row checked; a new download starts only when the tapped version
                // differs, case-insensitively, from the selected one.
                mFw763ListItemsAdapter.setItemsChecked(position);
                if (!mFWInfo763.getVersionCode().equalsIgnoreCase(
                        mFWInfo763List.get(position).getVersionCode())) {
                    mFWInfo763 = mFWInfo763List.get(position);
                    downLoadUpdateFileUrl = mFWInfo763.getUrl();
                    MyLog.i("my_tag", "---downLoadUpdateFileUrl = " + downLoadUpdateFileUrl);
                    // Old final image is removed first, so the update button reports a missing
                    // file until the new download has been processed.
                    delUpdateFile(updateFilePath);
                    OkHttpUtil.downLoadFile(myHandler,DOWN_LOAD_FILES_SUCCESS,DOWN_LOAD_FILES_FAIL,downLoadUpdateFileUrl,downLoadFilePath);
                }

            }
        });
    }

    private void initListener() {
        location_disabled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转手机设置gps界面
                Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(locationIntent, REQUEST_ACTION_LOCATION_SOURCE_SETTINGS);
            }
        });

        btn_ignore_version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle: turning the skip off resets ignoreVersion to "1.01" and clears the
                // FirstPageActivity flag; turning it on stores the top version and sets the flag.
                if(isIgnoreVersion){
                    isIgnoreVersion = false;
                    ignoreVersion = "1.01";
                    MyLog.i("my_tag","---ignoreVersion = "+ignoreVersion);
                    // Both branches store the project name, map project name to device address and
                    // mark that address true before saving ignore_version.
                    kv.encode("ProjectName", MyApplication.getmDeviceInfos().getProjectName());
                    kv.encode(MyApplication.getmDeviceInfos().getProjectName(), MyApplication.getmDeviceInfos().getmDeviceAddress());
                    kv.encode(MyApplication.getmDeviceInfos().getmDeviceAddress(), true);
                    kv.encode("ignore_version",ignoreVersion);
                    FirstPageActivity.getInstance().setIsUpdateFW(false);
                }else {
                    isIgnoreVersion = true;
                    //找出mFWInfo763List中的最高版本
                    for (int i = 0; i < mFWInfo763List.size(); i++){
                        if(i==0){
                            ignoreVersion = mFWInfo763List.get(i).getVersionCode();
                        }else {
                            if(CommonUtils.checkFWVersion(mFWInfo763List.get(i).getVersionCode(), ignoreVersion)){
                                ignoreVersion = mFWInfo763List.get(i).getVersionCode();
                            }
                        }
                    }
                    MyLog.i("my_tag","---ignoreVersion = "+ignoreVersion);
                    kv.encode("ProjectName", MyApplication.getmDeviceInfos().getProjectName());
                    kv.encode(MyApplication.getmDeviceInfos().getProjectName(), MyApplication.getmDeviceInfos().getmDeviceAddress());
                    kv.encode(MyApplication.getmDeviceInfos().getmDeviceAddress(), true);
                    kv.encode("ignore_version",ignoreVersion);
                    FirstPageActivity.getInstance().setIsUpdateFW(true);
                }
                // Button text mirrors the new skip state.
                if(isIgnoreVersion){
                    btn_ignore_version.setText(getString(R.string.fw_list_ignore_version));
                }else {
                    btn_ignore_version.setText(getResources().getString(R.string.fw_list_ignore_version_open));
                }
            }
        });

        tv_update_fw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyLog.i("my_tag","----mConnectionState = "+MyApplication.getmDeviceInfos().getmConnectionState());
                if(MyApplication.getmDeviceInfos().getmConnectionState() == 0 ){
                    MyApplication.showToast(mContext.getResources().getString(R.string.update_fw_tip8));
                    return;
                }
                // The update file exists only after a download was processed, so a tap before then
                // shows a toast instead of starting OTA.
                if (CommonUtils.isStringValid(updateFilePath)) {
                    if (CommonUtils.isFilesExists(updateFilePath)) {
                        if(mFWInfo763!=null){
                            // Entries flagged with isPopTip 1 must be confirmed through
                            // showWarning, whose confirm action runs the same start sequence as
                            // below.
                            if (mFWInfo763.getIsPopTip() == 1) {
                                // Chinese tip for locales containing zh_CN, zh_HK or zh_TW; for
                                // example "zh_TW" gets getSpecialTip and "en_US" gets
                                // getSpecialTipEn.
                                showWarning(!locale.contains("zh_CN") && !locale.contains("zh_HK") && !locale.contains("zh_TW") ? mFWInfo763.getSpecialTipEn() : mFWInfo763.getSpecialTip());
                                return;
                            }
                        }
                        customDialog2.setProgress(0);
                        // Disabled so a second tap cannot start another OTA; it is never
                        // re-enabled because the result dialog finishes the activity.
                        tv_update_fw.setEnabled(false);
                        if (customDialog2 != null && !customDialog2.isShowing()) {
                            customDialog2.show();
                        }
                        // Log setup and update choice are applied before startOta on every start.
                        mBleOtaTool.initDataLog(isDevelopMode,dataLogDir);
                        mBleOtaTool.setUpdateChoice(isUpdateOta,isUpdateNormal);
                        mBleOtaTool.startOta(updateFilePath,MyApplication.getmDeviceInfos().getCurrDevice());
                    } else {
                        MyApplication.showToast(mContext.getResources().getString(R.string.update_fw_tip5));
                    }
                } else {
                    MyApplication.showToast(mContext.getResources().getString(R.string.update_fw_tip6));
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

    private void showWarning(String tip){
        if (mWarningDialog == null) {
            mWarningDialog = new WarningDialog(mActivity);
        }
        // Listener is replaced on each call, so it always starts OTA with the current
        // updateFilePath.
        mWarningDialog.setClickListener(() -> {
            customDialog2.setProgress(0);
            tv_update_fw.setEnabled(false);
            if (customDialog2 != null && !customDialog2.isShowing()) {
                customDialog2.show();
            }
            mBleOtaTool.initDataLog(isDevelopMode,dataLogDir);
            mBleOtaTool.setUpdateChoice(isUpdateOta,isUpdateNormal);
            mBleOtaTool.startOta(updateFilePath,MyApplication.getmDeviceInfos().getCurrDevice());
        });
        // Clearing the field on dismiss makes the next warning build a fresh dialog.
        mWarningDialog.setOnDismissListener(v -> mWarningDialog = null);
        if (!mWarningDialog.isShowing()) {
            mWarningDialog.show();
        }
        // Text is set after show(), once the dialog has been shown.
        mWarningDialog.initUI(tip);
    }

    /**
     * Created while the activity is built, so it runs on the main thread and every UI change for
     * server, download and OTA results happens here.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            JSONObject jsonObject;
            switch (msg.what) {
                case DOWN_LOAD_FILES_SUCCESS://下载文件成功

                    // Builds the final update file from the temp download using the current device
                    // address and the entry's id-check value; a false return deletes both files
                    // and is reported as a download failure.
                    if(CommonUtils.changeOtaFileMacAddress(downLoadFilePath,updateFilePath,MyApplication.getmDeviceInfos().getCurrDevice().getAddress(),mFWInfo763.getIdCheck())){//加工修改之前下载的文件
                        MyApplication.showToast(mContext.getResources().getString(R.string.update_fw_tip2));
                        if (mCheckingDialog != null && mCheckingDialog.isShowing()) {
                            mCheckingDialog.dismiss();
                        }
                        delUpdateFile(downLoadFilePath);
                    }else {
                        delUpdateFile(downLoadFilePath);
                        delUpdateFile(updateFilePath);
                        myHandler.sendEmptyMessage(DOWN_LOAD_FILES_FAIL);
                    }

                    break;
                case DOWN_LOAD_FILES_FAIL://下载文件失败
                    // Any download or processing failure ends with the "latest firmware" view.
                    MyApplication.showToast(mContext.getResources().getString(R.string.location_list12));
                    //下载失败了之后也要提示当前是最新固件
                    needNotUpdate();
                    break;
                case MSG_ON_UPDATE_FINISHED:
                        // The message is recycled once handled, so its result is kept for the dialog button.
                        final int updateResult = msg.arg1;
                        if (customDialog2 != null && customDialog2.isShowing()) {
                            customDialog2.dismiss();
                        }
                        // Set for both success and failure results.
                        FirstPageActivity.getInstance().setIsUpdateFW(true);
                        customDialog1 = new CustomDialog1.Builder(mContext)
                                .setMessage(msg.obj.toString())
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        customDialog1.dismiss();
                                        // Only a run whose last progress was 100 makes
                                        // FirstPageActivity handle message 22; the activity closes
                                        // either way.
                                        if (FirstPageActivity.getInstance().mUiHandler != null && updateResult == 100) {
                                            FirstPageActivity.getInstance().mUiHandler.sendEmptyMessage(22);
                                        }
                                        finish();
                                    }
                                }).create();
                        customDialog1.setCanceledOnTouchOutside(false);
                        customDialog1.show();
                    break;
                case MSG_ON_REQUEST_FW_SUCCESS:
                    try {
                        jsonObject = new JSONObject((String) msg.obj);
                        // Only code 1000 is handled as a firmware list; any other code, or a parse
                        // error caught below, ends in needNotUpdate.
                        if(jsonObject.getInt("code")==1000){
                            // Mode 0 replies carry a JSON array of entries; other modes carry one
                            // entry as a JSON string in "data".
                            if(MyApplication.getmDeviceInfos().getDeviceMode()==0){
                                JSONArray dataArray = jsonObject.getJSONArray("data");
                                if(dataArray.length()>0){
                                    for(int i = 0; i < dataArray.length(); i++){
                                        // Entries are appended to whatever the list already holds.
                                        mFWInfo763List.add(new FWInfo((JSONObject) dataArray.get(i)));
                                    }
                                }
                                checkFirstFW();
                                //显示忽略版本的状态
                                if(ignoreVersion==null){
                                    isIgnoreVersion = false;
                                    btn_ignore_version.setText(getResources().getString(R.string.fw_list_ignore_version_open));
                                }else {
                                    // Skip stays on only when checkFWVersion(top version,
                                    // ignoreVersion) returns false; otherwise the stored skip no
                                    // longer applies and the button offers it again.
                                    if(CommonUtils.checkFWVersion(mFWInfo763.getVersionCode(),ignoreVersion)){
                                        isIgnoreVersion = false;
                                        btn_ignore_version.setText(getResources().getString(R.string.fw_list_ignore_version_open));
                                    }else {
                                        isIgnoreVersion = true;
                                        btn_ignore_version.setText(getString(R.string.fw_list_ignore_version));
                                    }
                                }
                                if (mFWInfo763List.size() > 0) {//说明有最新版本，则下载版本文件
                                    downLoadFile();
                                } else {//提示最新版本
                                    needNotUpdate();
                                }
                            }else {
                                jsonObject = new JSONObject(jsonObject.getString("data"));
                                mFWInfo763 = new FWInfo(jsonObject);
                                mFWInfo763List.add(new FWInfo(jsonObject));
                                checkFirstFW();
                                // Single-entry mode downloads only when both version code and URL
                                // are valid.
                                if (CommonUtils.isStringValid(mFWInfo763.getVersionCode()) && CommonUtils.isStringValid(mFWInfo763.getUrl())) {
                                    downLoadFile();
                                } else {
                                    needNotUpdate();
                                }
                            }

                        }else {
                            needNotUpdate();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        needNotUpdate();
                    }
                    break;
                case MSG_ON_REQUEST_FW_FAIL:
                    MyLog.i("my_tag","加载服务器分位列表失败！");
                    needNotUpdate();
                    break;
                case MSG_ON_CHECKING_FW_ON_SERVER:
                    checkFWVersionOnServer();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Pending messages are dropped first so the delayed server query or a late result cannot
        // touch the UI after teardown.
        myHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        if(mBleOtaTool != null){
            mBleOtaTool.closeService();
        }
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Hides the update details and shows the up-to-date text.
     */
    private void needNotUpdate(){
        if (mCheckingDialog != null && mCheckingDialog.isShowing()) {
            mCheckingDialog.dismiss();
        }
        ll_update_info.setVisibility(View.GONE);
        tv_new.setVisibility(View.VISIBLE);
    }

    //Check if there is the latest version
    private void checkFirstFW() {
        //找出mFWInfo763List中的最高版本
        for (int i = 0; i < mFWInfo763List.size(); i++){
            if(i==0){
                mFWInfo763 = mFWInfo763List.get(i);
            }else {
                // Same selection rule as the ignore button: a later entry replaces the current one
                // when checkFWVersion(candidate, current) returns true.
                if(CommonUtils.checkFWVersion(mFWInfo763List.get(i).getVersionCode(), mFWInfo763.getVersionCode())){
                    mFWInfo763 = mFWInfo763List.get(i);
                }
            }
        }
        //设置selected状态
        for (int i = 0; i < mFWInfo763List.size(); i++) {
            // Every entry whose version equals the selected one case-insensitively is marked, so
            // duplicate top versions are all checked.
            if (mFWInfo763.getVersionCode().equalsIgnoreCase(mFWInfo763List.get(i).getVersionCode())) {//得到最新固件版本的项
                // States are appended, so they line up with the list only because each list is
                // filled once.
                stateChecked.add(true);
            } else {
                stateChecked.add(false);
            }
        }
        // Adapter gets the list and states together so rows and check marks stay in step.
        mFw763ListItemsAdapter.refresh(mFWInfo763List, stateChecked);
    }

    private void downLoadFile(){
        Date startDate = new Date(System.currentTimeMillis());
        long milliseconds = startDate.getTime();
        currentClickTime = milliseconds;
        //避免双击操作
        if((currentClickTime - lastClickTime) < 3000){
            return;
        }
        lastClickTime = currentClickTime;

        tv_new.setVisibility(View.GONE);
        ll_update_info.setVisibility(View.VISIBLE);
        downLoadUpdateFileUrl = mFWInfo763.getUrl();
        // Stale final image is removed so the update button cannot flash a previous file while
        // this download runs.
        delUpdateFile(updateFilePath);
        OkHttpUtil.downLoadFile(myHandler,DOWN_LOAD_FILES_SUCCESS,DOWN_LOAD_FILES_FAIL,downLoadUpdateFileUrl,downLoadFilePath);
    }

    /**
     * A missing file is ignored, and the result of delete() is not checked.
     */
    public void delUpdateFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }


    //OTA 升级过程回调
    private BleOtaToolListener mBleOtaToolListener = new BleOtaToolListener() {
        @Override
        public void foundDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
            Log.d(TAG, "foundDevice rSSI:"+rssi);
            String realName = device.getName();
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
            Log.d(TAG, "onUiStringNotify info:"+info+"   infoLevel:"+infoLevel);
        }

        @Override
        public void onSuccess(String info) {
            Log.d(TAG, "onSuccess:"+info);
            // Dialog is closed here, and the result dialog is built in myHandler from the posted
            // message.
            if (customDialog2 != null && customDialog2.isShowing()) {
                customDialog2.dismiss();
            }
            android.os.Message m = new android.os.Message();
            m.what = MSG_ON_UPDATE_FINISHED;
            m.obj = getResources().getString(R.string.upgrade_success);
            // The last reported progress goes in arg1 so the result dialog can decide whether to
            // notify FirstPageActivity.
            m.arg1 = updateProgress;
            myHandler.sendMessage(m);
        }

        @Override
        public void onError(String info) {
            Log.d(TAG, "onError:"+info);
            if (customDialog2 != null && customDialog2.isShowing()) {
                customDialog2.dismiss();
            }
            android.os.Message m = new android.os.Message();
            m.what = MSG_ON_UPDATE_FINISHED;
            // Error after progress reached 100 is still reported as success; for example 100 then
            // onError gives upgrade_success with arg1 100, while 57 gives upgrade_fail.
            m.obj = updateProgress == 100 ? getResources().getString(R.string.upgrade_success) : getResources().getString(R.string.upgrade_fail);
            m.arg1 = updateProgress;
            myHandler.sendMessage(m);
        }

        @Override
        public void onProgressChange(int progress) {
            updateProgress = progress;
            Log.d(TAG, "onProgressChange updateProgress = " + updateProgress);
            if (customDialog2 != null) {
                // Values above 100 are stored but not shown in the dialog.
                if (updateProgress < 101) {
                    customDialog2.setProgress(updateProgress);
                }
            }
            // Re-shows the progress dialog if it was closed while OTA is still reporting progress.
            if (!customDialog2.isShowing()) {
                customDialog2.show();
            }
        }
    };



    /**
     * Lets other classes post to this activity's handler using the message codes above.
     */
    public Handler getMyHandler() {
        return myHandler;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // First back-key press is consumed, so leaving goes through iv_back or the result dialog;
        // repeated key events fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
