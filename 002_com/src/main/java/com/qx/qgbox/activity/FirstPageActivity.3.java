package com.qx.qgbox.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.wch.blelib.ch573.CH573BluetoothManager;
import cn.wch.blelib.exception.BLELibException;
import cn.wch.blelib.utils.LogUtil;
import com.qx.qgbox.BuildConfig;
import com.qx.qgbox.R;
import com.qx.qgbox.db.DBManager;
import com.qx.qgbox.entitys.ActivateModuleFirmWareInfo;
import com.qx.qgbox.entitys.OtaDevice;
import com.qx.qgbox.service.bluetoothdevmanager;
import com.qx.qgbox.usb.USBService;
import com.qx.qgbox.usb.entitys.EventMessage;
import com.qx.qgbox.utils.BlueCmdManager;
import com.qx.qgbox.utils.CommonUtils;
import com.qx.qgbox.utils.DataBackupUtil;
import com.qx.qgbox.utils.HttpUrlConfig;
import com.qx.qgbox.utils.MyLog;
import com.qx.qgbox.utils.OkHttpUtil;
import com.qx.qgbox.utils.SimpleAdbUtils;
import com.qx.qgbox.views.ChangeDeviceModePopupWindows;
import com.qx.qgbox.views.CustomTipDialog;
import com.qx.qgbox.views.FloatPairView;
import com.qx.qgbox.views.HomeActivationWizardPopup;
import com.qx.qgbox.views.MyCustomDialog;
import com.qx.qgbox.views.MyFloatManager;
import com.qx.qgbox.views.MyLoadDialog;
import com.qx.qgbox.views.PermissionPurposeDialog;
import com.tencent.mmkv.MMKV;
import java.util.HashMap;
import java.util.Locale;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Home screen activity. The last created instance is kept in the static field instance, and UI
 * work from callbacks and worker threads goes through the static mUiHandler. The three isUpdate
 * flags together decide which menu icon is shown.
 */
public class FirstPageActivity extends BaseActivity {
    private Context mContext;
    private Activity mActivity;
    private DBManager mDBManager;
    private DataBackupUtil mDataBackupUtil;
    public ImageView iv_menu;
    public int installing = 0;
    public boolean isUpdateFW = true,isUpdateActivateModuleFW = true,isUpdateAPP = true;
    private ChangeDeviceModePopupWindows mChangeDeviceModePopupWindows = null;
    public DispQueueThread mDispQueueThread = null;
    private volatile boolean loopCheckPort = false;
    private HomeActivationWizardPopup mActivationWizardPopupWindows;
    private MMKV kv;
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

    public static FirstPageActivity instance;
    public static FirstPageActivity getInstance() {
        return instance;
    }
    private String locale = null;
    public static Handler mUiHandler;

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

    private LinearLayout ll_suspension_window_un_open;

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

    public boolean isShowFBtn = true;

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

    private CustomTipDialog mCustomTipDialog = null;
    private MyLoadDialog mMyLoadDialog = null;
    private LinearLayout main;
    private boolean isHideAutoSyncPresetTip = false;
    private String ignoreVersion = "1.01";
    private int isFirstInstall = 1;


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

    private USBService.MyBinder myBinder;

    private boolean isOtaStart = false;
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

    private PermissionPurposeDialog mPurposeDialog = null;
    private MyCustomDialog mMyCustomDialog = null;
    private boolean isScanning = false;
    private OtaDevice mOtaDevice = null;
    private ActivateModuleFirmWareInfo mActivateModuleFirmWareInfo = null;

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
}
