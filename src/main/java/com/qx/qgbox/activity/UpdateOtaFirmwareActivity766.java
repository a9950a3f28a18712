/*
 * Runs a firmware update screen that asks a server for the current OTA firmware, downloads it into
 * a fixed app-private file, and then flashes that file over BLE through CH573OTAManager. Control
 * passes through myHandler as a chain of message codes: a delayed server check, the request
 * result, download success or failure, then, after the user taps update, an image-info scan
 * followed by the upgrade itself. The selected FWInfo (mFWInfo763), the single download path
 * (updateFilePath) and currentImageInfo are shared between these steps. currentImageInfo must be
 * fetched by getTargetImageInfo before startUpgrade, because both upgrade paths fail at once
 * without it. Progress and results come back to the main thread through RxJava and myHandler and
 * end in a dialog that closes the screen.
 */
package com.qx.qgbox.activity;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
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

import cn.wch.blelib.ch573.ota.CH573OTAManager;
import cn.wch.blelib.ch573.ota.callback.IProgress;
import cn.wch.blelib.ch573.ota.entry.CurrentImageInfo;
import cn.wch.blelib.ch573.ota.exception.CH573OTAException;
import cn.wch.blelib.ch573.ota.util.FileParseUtil;

import com.qx.qgbox.R;
import com.qx.qgbox.adapters.Fw763ListItemsAdapter;
import com.qx.qgbox.entitys.FWInfo;
import com.qx.qgbox.utils.CommonUtils;
import com.qx.qgbox.utils.DialogUtil;
import com.qx.qgbox.utils.HttpUrlConfig;
import com.qx.qgbox.utils.MyLog;
import com.qx.qgbox.utils.OkHttpUtil;
import com.qx.qgbox.views.CheckingDialog;
import com.qx.qgbox.views.CustomDialog1;
import com.qx.qgbox.views.LoadingAPPDialog;
import com.qx.qgbox.views.MyCustomDialog;
import com.qx.qgbox.views.WarningDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Screen that drives one firmware-update session; a static instance reference lets other classes
 * reach it and its handler while it is alive.
 */
public class UpdateOtaFirmwareActivity766 extends BaseActivity {

    public static final String TAG = "UFW766";

    private static final int CONNECT_TIME = 15000;

    public static final int MSG_ON_UPDATE_FINISHED = 202101;
    public static final int DOWN_LOAD_FILES_SUCCESS = 202102;
    public static final int DOWN_LOAD_FILES_FAIL    = 202103;
    public static final int MSG_ON_REQUEST_FW_SUCCESS  = 202104;
    public static final int MSG_ON_REQUEST_FW_FAIL     = 202105;
    public static final int MSG_ON_CHECKING_FW_ON_SERVER = 202106;
    public static final int MSG_ON_START_CONNECT         = 202107;
    public static final int MSG_ON_START_UPDATE          = 202108;
    public static final int MSG_ON_START_SCAN            = 202110;

    private static final int REQUEST_ACTION_LOCATION    = 202109;
    private static final int REQUEST_ACTION_LOCATION_SOURCE_SETTINGS = 202111;

    private Context mContext;
    private Button tv_update_fw;
    private TextView tv_new;
    private RelativeLayout iv_back;
    private LinearLayout ll_update_info;
    private ListView fw_list;
    private Activity mActivity;
    private TextView location_disabled;
    private LinearLayout ll_main;

    private MyCustomDialog mMyCustomDialog;
    private LoadingAPPDialog  customDialog2;
    private CustomDialog1  customDialog1;
    private WarningDialog  mWarningDialog;

    /**
     * Set in onCreate and cleared in onDestroy only if it still points at this object, so a newer
     * instance is never cleared by an older one.
     */
    private static UpdateOtaFirmwareActivity766 instance = null;
    private CheckingDialog mCheckingDialog;

    /**
     * Timestamps in milliseconds used by downLoadFile to drop calls that come less than 3000 ms
     * apart; starting at 0 lets the first call through.
     */
    long lastClickTime = 0;
    long currentClickTime = 0;

    /**
     * One file path reused for every download, so each new download deletes the previous file
     * before writing.
     */
    private String updateFilePath        = "";
    private String downLoadUpdateFileUrl = "";

    private String                 locale;
    /**
     * Firmware entries shown in fw_list; the adapter receives this same list and stateChecked in
     * initView, and checkFirstFW refreshes it after adding entries.
     */
    private ArrayList<FWInfo>      mFWInfo763List = new ArrayList<>();
    /**
     * Checked flags kept parallel to mFWInfo763List by index; checkFirstFW appends one flag per
     * entry, true where the version code matches the selected firmware.
     */
    private ArrayList<Boolean>     stateChecked = new ArrayList<>();
    /**
     * Currently selected firmware; its URL is what gets downloaded, its id check feeds the file
     * validation, and its tip flags decide whether a warning is shown before upgrading.
     */
    private FWInfo                 mFWInfo763;

    private BluetoothAdapter mBluetoothAdapter;
    private Fw763ListItemsAdapter mFw763ListItemsAdapter;

    /**
     * Image info read from the device by getTargetImageInfo on a worker thread and required by
     * both upgrade paths; upgrade errors reset it to null.
     */
    private CurrentImageInfo currentImageInfo;

    public static UpdateOtaFirmwareActivity766 getInstance() {
        return instance;
    }

    /**
     * Central dispatcher for the update flow: network and download utilities, the scan step and
     * other classes (through getMyHandler) post these message codes here, and every case runs on
     * the thread that created the handler, the main thread during activity construction.
     */
    private Handler myHandler = new Handler(){
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case MSG_ON_START_UPDATE:
                    startUpgrade(new File(updateFilePath));
                    break;

                case MSG_ON_START_SCAN:
                    getTargetImageInfo();
                    break;

                case MSG_ON_UPDATE_FINISHED:
                    // The message is recycled once handled, so its result is kept for the dialog button.
                    final int updateResult = msg.arg1;
                    // Clears the progress dialog first, so the result dialog is not shown on top
                    // of it; the home screen is flagged as updated whatever the result.
                    if (customDialog2 != null && customDialog2.isShowing()) customDialog2.dismiss();
                    FirstPageActivity.getInstance().setIsUpdateFW(true);
                    customDialog1 = new CustomDialog1.Builder(mContext)
                            .setMessage(msg.obj.toString())
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    customDialog1.dismiss();
                                    // An arg1 of 100 is treated as success; any other value only
                                    // closes the screen without notifying the home screen.
                                    if(FirstPageActivity.mUiHandler != null   &&  updateResult == 100) {
                                        FirstPageActivity.mUiHandler.sendEmptyMessage(22);
                                    }
                                    finish();
                                }
                            })
                            .create();
                    customDialog1.setCanceledOnTouchOutside(false);
                    customDialog1.show();
                    break;

                case DOWN_LOAD_FILES_SUCCESS:
                    MyLog.i("my_tag","vid = " + MyApplication.getOtaParams().get("vid"));
                    MyLog.i("my_tag","pid = " + MyApplication.getOtaParams().get("pid"));
                    // Validates the downloaded file against the selected firmware's id check and
                    // the vid/pid stored in the app's OTA params; only a passing file leaves the
                    // checking dialog dismissed and the update button usable.
                    if(CommonUtils.isBinFilePidVidEqualDeviceOta766(
                            mFWInfo763.getIdCheck(),
                            mContext,
                            7,
                            updateFilePath,
                            MyApplication.getOtaParams().get("vid"),
                            MyApplication.getOtaParams().get("pid"))){
                        MyApplication.showToast(mContext.getResources().getString(R.string.update_fw_tip2));
                        if(mCheckingDialog != null  &&  mCheckingDialog.isShowing())  mCheckingDialog.dismiss();
                    }else {
                        // A file that fails validation is removed, so the update button later
                        // reports it missing instead of flashing it.
                        delUpdateFile(updateFilePath);
                        myHandler.sendEmptyMessage(DOWN_LOAD_FILES_FAIL);
                    }
                    break;

                case DOWN_LOAD_FILES_FAIL:
                    MyApplication.showToast(mContext.getResources().getString(R.string.location_list12));
                    needNotUpdate();
                    break;

                case MSG_ON_CHECKING_FW_ON_SERVER:
                    checkFWVersionOnServer();
                    break;

                // Server reply for the firmware query; any parse exception or a code other than
                // 1000 falls back to needNotUpdate, so the checking dialog is always dismissed on
                // these paths.
                case MSG_ON_REQUEST_FW_SUCCESS:
                    try{
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        // The "data" field holds the firmware record as a JSON string, so it is
                        // parsed a second time.
                        if(jsonObject.getInt("code") == 1000){
                            //解析数据
                            JSONObject jsonObjectC = new JSONObject(jsonObject.getString("data"));
                            // mFWInfo763 and the list entry are two separate objects built from
                            // the same JSON; checkFirstFW then rebinds mFWInfo763 to an entry from
                            // the list.
                            mFWInfo763 = new FWInfo(jsonObjectC);
                            mFWInfo763List.add(new FWInfo(jsonObjectC));
                            checkFirstFW();
                            // Download starts right after selection, so the file is ready before
                            // the user taps update.
                            downLoadFile();
                        }else{
                            needNotUpdate();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        needNotUpdate();
                    }
                    break;

                case MSG_ON_REQUEST_FW_FAIL:
                    MyLog.i("my_tag","加载服务器分位列表失败！");
                    needNotUpdate();
                    break;
            }
        }
    };

    /**
     * Sets up views, dialogs and Bluetooth, then schedules the server check 500 ms later instead
     * of running it inline.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_update_firmware_766);
        mContext = this;

        instance = this;
        mActivity = this;
        locale = Locale.getDefault().toString();
        //这里是APP的一个文件
        updateFilePath = mContext.getApplicationContext().getFilesDir()+ File.separator +"ota766.bin";
        mCheckingDialog = new CheckingDialog(mContext);
        mCheckingDialog.setCancelable(false);
        mCheckingDialog.setCanceledOnTouchOutside(false);
        initView();

        // Use this check to determine whether BLE is supported on the
        // device. Then you can selectively disable BLE-related features.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }

        // Initializes a Bluetooth adapter through BluetoothManager.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // With no adapter the method returns, so no listeners are attached and no server check is
        // scheduled.
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        initListener();

        checkSelfPermission();

        // Dropped by onDestroy if the activity closes within the 500 ms delay.
        myHandler.sendEmptyMessageDelayed(MSG_ON_CHECKING_FW_ON_SERVER,500);
    }

    /**
     * Shows a tappable banner when location services are off; otherwise, on API 23 and up,
     * requests coarse location, fine location and storage write together if any one of them is
     * missing. The banner opens location settings, and onActivityResult calls this again on
     * return.
     */
    private void checkSelfPermission(){
        if(!CommonUtils.isLocServiceEnable(mContext)){
            location_disabled.setVisibility(View.VISIBLE);
        }else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                location_disabled.setVisibility(View.GONE);
                int result1 = ContextCompat.checkSelfPermission(mContext,Manifest.permission.ACCESS_COARSE_LOCATION);
                int result2 = ContextCompat.checkSelfPermission(mContext,Manifest.permission.ACCESS_FINE_LOCATION);
                int result3 = ContextCompat.checkSelfPermission(mContext,Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if ((result1 != PackageManager.PERMISSION_GRANTED) || (result2 != PackageManager.PERMISSION_GRANTED) || (result3 != PackageManager.PERMISSION_GRANTED)) {
                    ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_ACTION_LOCATION);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * Shows a non-cancelable checking dialog, then posts the OTA params to the firmware-info URL;
     * the result arrives in myHandler as MSG_ON_REQUEST_FW_SUCCESS with the body as a String, or
     * as MSG_ON_REQUEST_FW_FAIL.
     */
    private void checkFWVersionOnServer(){
        mCheckingDialog.show();
        OkHttpUtil.postRequest(myHandler,
                MSG_ON_REQUEST_FW_SUCCESS,
                MSG_ON_REQUEST_FW_FAIL,
                HttpUrlConfig.POST_GET_FW_INFO,
                MyApplication.getOtaParams());
    }

    private void initDialog(){
        mMyCustomDialog = new MyCustomDialog(mContext);
        customDialog2 = new LoadingAPPDialog.Builder(mContext)
                .create();
        customDialog2.setCanceledOnTouchOutside(false);
    }

    /**
     * Dialogs are built before the views are looked up, so customDialog2 exists before any upgrade
     * callback touches it.
     */
    private void initView(){
        initDialog();
        ll_main     = findViewById(R.id.ll_main);
        location_disabled = findViewById(R.id.location_disabled);
        tv_update_fw = findViewById(R.id.tv_update_fw);
        tv_new = findViewById(R.id.tv_new);
        iv_back = findViewById(R.id.iv_back);
        ll_update_info = findViewById(R.id.ll_update_info);
        ll_update_info = findViewById(R.id.ll_update_info);
        fw_list = findViewById(R.id.fw_list);
        mFw763ListItemsAdapter = new Fw763ListItemsAdapter(mContext,mFWInfo763List,stateChecked);
        fw_list.setAdapter(mFw763ListItemsAdapter);
        // Tapping a list row marks it checked; only if its version code differs from the current
        // selection does it become the selected firmware and get downloaded again into the same
        // file, without the 3000 ms throttle used by downLoadFile.
        fw_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mFw763ListItemsAdapter.setItemsChecked(position);
                if(!mFWInfo763.getVersionCode().equalsIgnoreCase(mFWInfo763List.get(position).getVersionCode())){
                    mFWInfo763 = mFWInfo763List.get(position);
                    downLoadUpdateFileUrl = mFWInfo763.getUrl();
                    MyLog.i("my_tag","---downLoadUpdateFileUrl = " + downLoadUpdateFileUrl);
                    // The old file is deleted before the download, so a failed download leaves no
                    // stale firmware behind for the update button.
                    delUpdateFile(updateFilePath);
                    OkHttpUtil.downLoadFile(myHandler,
                            DOWN_LOAD_FILES_SUCCESS,
                            DOWN_LOAD_FILES_FAIL,
                            downLoadUpdateFileUrl,
                            updateFilePath);
                }
            }
        });
    }

    private void initListener(){
        // Update button: requires a non-empty path and an existing downloaded file, then either
        // shows the firmware's special tip or schedules the scan step after 500 ms.
        tv_update_fw.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(!CommonUtils.isStringValid(updateFilePath)) {
                    MyApplication.showToast(mContext.getResources().getString(R.string.update_fw_tip6));
                    return;
                }
                if(!CommonUtils.isFilesExists(updateFilePath)){
                    MyApplication.showToast(mContext.getResources().getString(R.string.update_fw_tip5));
                    return;
                }
                // When getIsPopTip() is 1, the scan is started from the warning dialog's click
                // listener instead of here.
                if(mFWInfo763 != null  && mFWInfo763.getIsPopTip() == 1) {
                    // Any locale string containing zh_CN, zh_HK or zh_TW uses getSpecialTip; all
                    // others, for example "en_US", use getSpecialTipEn.
                    showWarning(!locale.contains("zh_CN") && !locale.contains("zh_HK") && !locale.contains("zh_TW") ?
                            mFWInfo763.getSpecialTipEn() : mFWInfo763.getSpecialTip());
                }else{
                    myHandler.sendEmptyMessageDelayed(MSG_ON_START_SCAN,500);
                }
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        location_disabled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent,REQUEST_ACTION_LOCATION_SOURCE_SETTINGS);
            }
        });
    }

    /**
     * Reuses the dialog while it is open, and the dismiss listener drops it so that the next call
     * builds a fresh one. Confirming schedules the image scan 500 ms later.
     */
    private void showWarning(String tip) {
        if (mWarningDialog == null) {
            mWarningDialog = new WarningDialog(mActivity);
        }
        mWarningDialog.setClickListener(() -> {
            myHandler.sendEmptyMessageDelayed(MSG_ON_START_SCAN,500);
        });
        mWarningDialog.setOnDismissListener(dialog -> mWarningDialog = null);

        if (!mWarningDialog.isShowing()) {
            mWarningDialog.show();
        }
        // initUI is called after show, so the tip text is applied to the dialog's laid-out views.
        mWarningDialog.initUI(tip);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the return from location settings is handled; it re-runs the location and
        // permission check to update the banner.
        switch (requestCode){
            case REQUEST_ACTION_LOCATION_SOURCE_SETTINGS:
                checkSelfPermission();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Removes pending delayed messages (server check, scan) so that none runs after the screen
        // is gone.
        myHandler.removeCallbacksAndMessages(null);
        if (mCheckingDialog != null && mCheckingDialog.isShowing()) mCheckingDialog.dismiss();
        if (instance == this) instance = null;
        super.onDestroy();
    }

    /**
     * Picks the flashing path by file type: a hex file supplies its own erase address, while a bin
     * file uses the fixed address 196608; any other file is only logged, with no dialog or result
     * shown.
     */
    public void startUpgrade(File updateFile) {
        if (FileParseUtil.isHexFile(updateFile)) {
            startHexFileUpgrade(updateFile);
        } else if (FileParseUtil.isBinFile(updateFile)) {
            startBinFileUpgrade(updateFile,196608);
        } else {
            MyLog.i("my_tag","other type file");
        }
    }

    /**
     * Flashes a hex file on a new thread: it checks image info, the file and storage permission,
     * reads the erase address from the file, then starts the OTA. Stage callbacks are emitted as
     * log strings, onEnd completes the stream, and cancel or error fail it; results reach
     * updateFinished on the main thread.
     */
    private void startHexFileUpgrade(File updateFile) {
        MyLog.i("my_tag","startHexFileUpgrade");
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                // Set by getTargetImageInfo; without it the upgrade ends as a failure at once.
                if (currentImageInfo == null) {
                    emitter.onError(new Throwable("image 信息为空"));
                    return;
                }
                if (updateFile == null) {
                    emitter.onError(new Throwable("未选择升级固件"));
                    return;
                }
                //检测读取文件权限
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // The stream fails only when both read and write storage permissions are
                    // denied; either one granted lets it continue.
                    emitter.onError(new Throwable("没有读写文件的权限"));
                    return;
                }

                int eraseAddr;
                try {
                    // The erase start address comes from parsing the hex file; a parse failure
                    // ends the stream with an error before any flashing.
                    eraseAddr = CH573OTAManager.getInstance().getHexFileEraseAddr(updateFile);
                } catch (CH573OTAException e) {
                    emitter.onError(new Throwable("解析擦除起始地址失败"));
                    return;
                }
                MyLog.i("my_tag",String.format("hex文件擦除起始地址：0x%x", eraseAddr));
                //启动升级
                CH573OTAManager.getInstance().start(eraseAddr, updateFile, currentImageInfo, new IProgress() {
                    @Override
                    public void onEraseStart() {
                        emitter.onNext("erase start!\r\n");
                    }

                    @Override
                    public void onEraseFinish() {
                        emitter.onNext("erase finish!\r\n");
                    }

                    @Override
                    public void onProgramStart() {
                        emitter.onNext("program start!\r\n");
                    }

                    @Override
                    public void onProgramProgress(int currentLen, int totalLen) {
                        // Programming fills the first half of the bar: 300 of 600 bytes gives
                        // 300*100/600 = 50, halved to 25. Integer division rounds down.
                        int prog = (currentLen * 100 / totalLen) / 2;
                        update(prog);
                    }

                    @Override
                    public void onProgramFinish() {
                        emitter.onNext("program finish!\r\n");
                    }

                    @Override
                    public void onVerifyStart() {
                        emitter.onNext("verify start!\r\n");
                    }

                    @Override
                    public void onVerifyProgress(int currentLen, int totalLen) {
                        // Verification fills the second half: 600 of 600 gives 100/2 = 50, plus 50
                        // = 100.
                        int verProg = (currentLen * 100 / totalLen) / 2;
                        int newProg = 50 + verProg;
                        update(newProg);
                    }

                    @Override
                    public void onVerifyFinish() {
                        emitter.onNext("verify finish!\r\n");
                    }

                    @Override
                    public void onEnd() {
                        emitter.onNext("end!\r\n");
                        // Completion is what leads to the success dialog; stage strings before it
                        // are only logged in onNext.
                        emitter.onComplete();
                    }

                    @Override
                    public void onCancel() {
                        emitter.onNext("cancel!\r\n");
                        // Cancel is reported as an error, so the user sees the failure dialog with
                        // the cancel message.
                        emitter.onError(new Throwable("取消升级"));
                    }

                    @Override
                    public void onError(String error) {
                        MyLog.i("my_tag","onError :" + error);
                        emitter.onNext(error + "\r\n");
                        emitter.onError(new Throwable(error));
                    }
                });
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Runs before the upgrade starts; it closes any earlier result dialog and
                        // shows the progress dialog reset to 0.
                        if (mMyCustomDialog != null && mMyCustomDialog.isShowing()) mMyCustomDialog.dismiss();
                        if (customDialog2 == null) {
                            customDialog2 = new LoadingAPPDialog(mContext);
                        }
                        if (customDialog2.isShowing()) customDialog2.dismiss();
                        customDialog2.setProgress(0);
                        customDialog2.show();
                    }

                    @Override
                    public void onNext(String s) {
                        MyLog.i("my_tag","onNext :" + s);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Clears image info on any failure, so the next attempt must read it again
                        // through the scan step.
                        currentImageInfo = null;
                        MyLog.i("my_tag",e.getMessage());
                        updateFinished(mContext.getResources().getString(R.string.upgrade_fail) + "\n" + e.getMessage());
                        MyApplication.showToast(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        updateFinished(mContext.getResources().getString(R.string.upgrade_success));
                        MyLog.i("my_tag","update success!\r\n");
                        MyLog.i("my_tag","Complete!");
                    }
                });
    }

    /**
     * Same flow as the hex path, except that the erase address is passed in instead of parsed from
     * the file.
     */
    private void startBinFileUpgrade(File updateFile,int eraseAddr) {
        MyLog.i("my_tag","startBinFileUpgrade");
        MyLog.i("my_tag",String.format(Locale.getDefault(), "bin文件擦除地址：0x%x", eraseAddr));

        Observable.create(new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                if (currentImageInfo == null) {
                    emitter.onError(new Throwable("image 信息为空"));
                    return;
                }
                if (updateFile == null) {
                    emitter.onError(new Throwable("未选择升级固件"));
                    return;
                }
                //检测读取文件权限
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    emitter.onError(new Throwable("没有读写文件的权限"));
                    return;
                }
                //启动升级
                CH573OTAManager.getInstance().start(eraseAddr, updateFile, currentImageInfo, new IProgress() {
                    @Override
                    public void onEraseStart() {
                        emitter.onNext("erase start!\r\n");
                    }

                    @Override
                    public void onEraseFinish() {
                        emitter.onNext("erase finish!\r\n");
                    }

                    @Override
                    public void onProgramStart() {
                        emitter.onNext("program start!\r\n");
                    }

                    @Override
                    public void onProgramProgress(int currentLen, int totalLen) {
                        // Same split as the hex path: programming maps to 0–50 and verification to
                        // 50–100.
                        int prog = (currentLen * 100 / totalLen) / 2;
                        update(prog);
                    }

                    @Override
                    public void onProgramFinish() {
                        emitter.onNext("program finish!\r\n");
                    }

                    @Override
                    public void onVerifyStart() {
                        emitter.onNext("verify start!\r\n");
                    }

                    @Override
                    public void onVerifyProgress(int currentLen, int totalLen) {
                        int verProg = (currentLen * 100 / totalLen) / 2;
                        int newProg = 50 + verProg;
                        update(newProg);
                    }

                    @Override
                    public void onVerifyFinish() {
                        emitter.onNext("verify finish!\r\n");
                    }

                    @Override
                    public void onEnd() {
                        emitter.onNext("end!\r\n");
                        emitter.onComplete();
                    }

                    @Override
                    public void onCancel() {
                        emitter.onNext("cancel!\r\n");
                        emitter.onError(new Throwable("取消升级"));
                    }

                    @Override
                    public void onError(String error) {
                        MyLog.i("my_tag","onError :" + error);
                        emitter.onNext(error + "\r\n");
                        emitter.onError(new Throwable(error));
                    }
                });
            }
        }).subscribeOn(Schedulers.newThread())  //子线程中执行升级
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        if (mMyCustomDialog != null && mMyCustomDialog.isShowing()) mMyCustomDialog.dismiss();
                        if (customDialog2 == null) {
                            customDialog2 = new LoadingAPPDialog(mContext);
                        }
                        if (customDialog2.isShowing()) customDialog2.dismiss();
                        customDialog2.setProgress(0);
                        customDialog2.show();
                    }

                    @Override
                    public void onNext(String s) {
                        MyLog.i("my_tag","onNext :" + s);
                    }

                    @Override
                    public void onError(Throwable e) {
                        currentImageInfo = null;
                        MyLog.i("my_tag",e.getMessage());
                        updateFinished(mContext.getResources().getString(R.string.upgrade_fail) + "\n" + e.getMessage());
                        MyApplication.showToast(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        updateFinished(mContext.getResources().getString(R.string.upgrade_success));
                        MyLog.i("my_tag","update success!\r\n");
                        MyLog.i("my_tag","Complete!");
                    }
                });
    }

    /**
     * Replaces the progress dialog with a result dialog anchored on ll_main; confirming closes the
     * screen, and only an exact match with the success string also notifies the home screen.
     */
    private void updateFinished(String msg){
        if(customDialog2 != null && customDialog2.isShowing()) customDialog2.dismiss();
        if(mMyCustomDialog == null){
            mMyCustomDialog = new MyCustomDialog(mContext);
        }
        mMyCustomDialog.initUI(mContext.getResources().getDrawable(R.mipmap.ic_launcher),
                getString(R.string.op46),
                msg,
                getString(R.string.cancel),
                getString(R.string.sure),
                true,
                Gravity.CENTER);
        mMyCustomDialog.setClicklistener(new MyCustomDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                // the home screen takes code 22 as "firmware updated"
                if (msg.equals(getString(R.string.upgrade_success)) && FirstPageActivity.mUiHandler != null) {
                    FirstPageActivity.mUiHandler.sendEmptyMessage(22);
                }
                finish();
            }

            @Override
            public void doCancel() {

            }
        });
        // Failure messages are the fail string plus a newline and the error text, so they do not
        // equal the success string checked in doConfirm.
        mMyCustomDialog.showAtLocation(ll_main, Gravity.CENTER, 0, 0);
    }

    /**
     * Progress callbacks come from the OTA code started on the worker thread; posting through
     * myHandler runs setProgress on the main thread.
     */
    private void update(final int progress) {
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                customDialog2.setProgress(progress);
            }
        });
    }

    /**
     * Reads the device's current image info on a new thread while a loading dialog is shown; on
     * success it sends MSG_ON_START_UPDATE, and on failure it only toasts, so no upgrade begins.
     */
    private void getTargetImageInfo() {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // The result is stored in the shared field, which startHexFileUpgrade and
                // startBinFileUpgrade read later.
                currentImageInfo = CH573OTAManager.getInstance().getCurrentImageInfo();
                if (currentImageInfo == null) {
                    emitter.onError(new Throwable("获取Image信息失败"));
                    return;
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        DialogUtil.getInstance().showLoadingDialog(mActivity, "获取Image信息...");
                    }

                    @Override
                    public void onNext(String s) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        DialogUtil.getInstance().hideLoadingDialog();
                        MyLog.i("my_tag",e.getMessage());
                        MyApplication.showToast(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        DialogUtil.getInstance().hideLoadingDialog();
                        // Sent through the handler so that startUpgrade reads updateFilePath and
                        // begins flashing from the main-thread handler.
                        myHandler.sendEmptyMessage(MSG_ON_START_UPDATE);
                    }
                });
    }

    /**
     * Common outcome when the server request fails, returns a code other than 1000 or cannot be
     * parsed, and when a download fails or is rejected: the checking dialog closes and tv_new
     * replaces the update info.
     */
    private void needNotUpdate(){
        if(mCheckingDialog != null  &&  mCheckingDialog.isShowing())  mCheckingDialog.dismiss();
        ll_update_info.setVisibility(View.GONE);
        tv_new.setVisibility(View.VISIBLE);
    }

    /**
     * Runs after each server result is appended, so it re-scans the whole list and rebuilds the
     * checked flags.
     */
    private void checkFirstFW(){
        //select the newest version in the list and mark it as checked
        for (int i = 0; i < mFWInfo763List.size();i++) {
            // The first entry seeds the pick; each later entry replaces it when
            // CommonUtils.checkFWVersion returns true for that entry against the current pick.
            if(i == 0){
                mFWInfo763 = mFWInfo763List.get(i);
            }else {
                if(CommonUtils.checkFWVersion(mFWInfo763List.get(i).getVersionCode(),mFWInfo763.getVersionCode()))
                    mFWInfo763 = mFWInfo763List.get(i);
            }
        }
        // Appends flags rather than clearing them first, so stateChecked grows by the full list
        // size on every call.
        for (int i = 0; i < mFWInfo763List.size();i++) {
            if(mFWInfo763.getVersionCode().equalsIgnoreCase(mFWInfo763List.get(i).getVersionCode())){
                stateChecked.add(true);
            }else {
                stateChecked.add(false);
            }
        }
        // Hands the list and flags to the adapter so that the selected row is shown checked.
        mFw763ListItemsAdapter.refresh(mFWInfo763List,stateChecked);
    }

    /**
     * Starts the download of the selected firmware into updateFilePath and shows the update info
     * area; calls within 3000 ms of the last accepted one return at once without downloading.
     */
    private void downLoadFile(){
        Date date = new Date(System.currentTimeMillis());
        currentClickTime = date.getTime();
        if((currentClickTime - lastClickTime) < 3000){
            return;
        }
        lastClickTime = currentClickTime;

        tv_new.setVisibility(View.GONE);
        ll_update_info.setVisibility(View.VISIBLE);
        downLoadUpdateFileUrl = mFWInfo763.getUrl();
        // Deleting first means only the new download can satisfy the file-exists check on the
        // update button.
        delUpdateFile(updateFilePath);
        OkHttpUtil.downLoadFile(myHandler,
                DOWN_LOAD_FILES_SUCCESS,
                DOWN_LOAD_FILES_FAIL,
                downLoadUpdateFileUrl,
                updateFilePath);
    }

    /**
     * Deletes the file only if it exists; a missing file is not an error.
     */
    public void delUpdateFile(String updateFilePath){
        File file = new File(updateFilePath);
        if (file.exists()) file.delete();
    }

    /**
     * Lets other classes post the message codes above into this screen's flow.
     */
    public Handler getMyHandler(){
        return myHandler;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按下键盘上返回按钮
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            // Swallows the first back-key press, so the hardware back key does not leave during an
            // update; only auto-repeated presses reach the default handling, and iv_back is the
            // way out.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
