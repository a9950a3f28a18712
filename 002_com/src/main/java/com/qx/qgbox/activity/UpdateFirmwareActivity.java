package com.qx.qgbox.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.adapters.FwListItemsAdapter;
import com.qx.qgbox.entitys.FWInfo;
import com.qx.qgbox.service.DfuService;
import com.qx.qgbox.utils.BlueCmdManager;
import com.qx.qgbox.utils.CommonUtils;
import com.qx.qgbox.utils.DownLoadAndDecZip;
import com.qx.qgbox.utils.HttpUrlConfig;
import com.qx.qgbox.utils.MyLog;
import com.qx.qgbox.utils.OkHttpUtil;
import com.qx.qgbox.views.CheckingDialog;
import com.qx.qgbox.views.CustomDialog1;
import com.qx.qgbox.views.LoadingAPPDialog;
import com.qx.qgbox.views.WarningDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

/**
 * Screen for flashing release firmware on a Nordic device (BLE without a known factory IC). It asks
 * the server for the device's release firmware, downloads the chosen package with
 * DownLoadAndDecZip (which leaves the DFU package in filesDir/dfu.zip) and runs a Nordic DFU
 * update through DfuService, reporting progress and results in dialogs. UpdateTestFirmwareActivity
 * is the same screen for test (beta) firmware.
 */
public class UpdateFirmwareActivity extends BaseActivity {
    private Context mContext;
    private TextView tv_version_tip;
    private TextView tv_content;
    private Button tv_update_fw;
    private TextView tv_new;
    private RelativeLayout iv_back;
    private LinearLayout main, ll_update_info_sp, ll_update_info, ll_gp;
    private ListView fw_list;
    private static CheckingDialog mCheckingDialog;
    private LoadingAPPDialog customDialog2;
    private DfuServiceInitiator starter;
    private FWInfo mFWInfo;
    private String mDeviceAddress;
    private ProgressDialog pdLoading;
    private CustomDialog1 customDialog1;
    public static UpdateFirmwareActivity instance;
    private FwListItemsAdapter mFwListItemsAdapter;
    private WarningDialog mWarningDialog;
    String locale = null;
    private ArrayList<FWInfo> mFWInfoList = new ArrayList<FWInfo>();
    private ArrayList<Boolean> stateChecked = new ArrayList<Boolean>();
    /**
     * Message codes handled by myHandler; DownLoadAndDecZip posts the first and third through
     * getMyHandler().
     */
    public static final int DOWN_LOAD_ZIP_FILES_SUCCESS = 0x1;
    public static final int MSG_ON_CHECKING_FW_ON_SERVER = 0x2;
    public static final int DOWN_LOAD_ZIP_FILES_ERROR = 0x3;
    public static final int MSG_ON_START_DFU = 0x4;
    public static final int MSG_ON_REQUEST_FW_SUCCESS = 0x5;
    public static final int MSG_ON_REQUEST_FW_FAIL = 0x6;
    private String downLoadZipPath = "";
    private String saveZipPath = "";
    private String updateZipPath = "";

    public static UpdateFirmwareActivity getInstance() {
        return instance;
    }

    public Handler getMyHandler() {
        return myHandler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_firmware);
        mContext = this;
        instance = this;
        locale = Locale.getDefault().toString();
        saveZipPath = mContext.getApplicationContext().getFilesDir() + File.separator;
        updateZipPath = saveZipPath + DownLoadAndDecZip.DFU_FILE_NAME;
        mCheckingDialog = new CheckingDialog(mContext);
        mCheckingDialog.setCancelable(false);
        mCheckingDialog.setCanceledOnTouchOutside(false);
        initView();
        initListener();
        myHandler.sendEmptyMessageDelayed(MSG_ON_CHECKING_FW_ON_SERVER, 500);
    }

    private void initDialog() {
        customDialog2 = new LoadingAPPDialog.Builder(mContext).create();
        customDialog2.setCanceledOnTouchOutside(false);
        pdLoading = new ProgressDialog(mContext);
        pdLoading.setMessage(getResources().getString(R.string.loading));
        pdLoading.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DfuServiceListenerHelper.registerProgressListener(this, dfuProgressListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DfuServiceListenerHelper.unregisterProgressListener(this, dfuProgressListener);
    }

    private final DfuProgressListener dfuProgressListener = new DfuProgressListener() {
        @Override
        public void onDeviceConnecting(final String deviceAddress) {
            MyLog.i("my_tag", "onDeviceConnecting");
        }

        @Override
        public void onDeviceConnected(final String deviceAddress) {
        }

        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
            MyLog.i("my_tag", "onDfuProcessStarting");
        }

        @Override
        public void onDfuProcessStarted(final String deviceAddress) {
        }

        @Override
        public void onEnablingDfuMode(String deviceAddress) {
            MyLog.i("my_tag", "onEnablingDfuMode");
        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            if (pdLoading != null && pdLoading.isShowing()) {
                pdLoading.dismiss();
            }
            if (customDialog2 != null) {
                customDialog2.setProgress(percent);
                if (!customDialog2.isShowing()) {
                    customDialog2.show();
                }
            }
        }

        @Override
        public void onFirmwareValidating(String deviceAddress) {
            MyLog.i("my_tag", "onFirmwareValidating");
        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {
            MyLog.i("my_tag", "onDeviceDisconnecting");
        }

        @Override
        public void onDeviceDisconnected(String deviceAddress) {
            MyLog.i("my_tag", "onDeviceDisconnected");
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            showResult(true, null);
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            MyLog.i("my_tag", "onDfuAborted");
            showResult(false, "onDfuAborted");
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            showResult(false, message);
        }
    };

    /**
     * Closes the progress dialogs and shows the outcome. On success the home screen is told (code
     * 22) and this screen closes; a failure leaves the screen open for a retry.
     */
    private void showResult(boolean success, String message) {
        if (pdLoading != null && pdLoading.isShowing()) {
            pdLoading.dismiss();
        }
        if (customDialog2 != null && customDialog2.isShowing()) {
            customDialog2.dismiss();
        }
        if (customDialog1 != null && customDialog1.isShowing()) {
            customDialog1.dismiss();
        }
        CustomDialog1.Builder builder = new CustomDialog1.Builder(mContext);
        if (success) {
            if (FirstPageActivity.getInstance() != null) {
                FirstPageActivity.getInstance().setIsUpdateFW(true);
            }
            builder.setMessage(R.string.upgrade_success)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            customDialog1.dismiss();
                            if (FirstPageActivity.mUiHandler != null) {
                                FirstPageActivity.mUiHandler.sendEmptyMessage(22);
                            }
                            UpdateFirmwareActivity.this.finish();
                        }
                    });
        } else {
            builder.setTitle(R.string.upgrade_fail)
                    .setMessage(message)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            customDialog1.dismiss();
                        }
                    });
        }
        customDialog1 = builder.create();
        customDialog1.setCanceledOnTouchOutside(false);
        customDialog1.show();
    }

    private void initView() {
        initDialog();
        main = findViewById(R.id.ll_main);
        tv_version_tip = findViewById(R.id.tv_version_tip);
        tv_content = findViewById(R.id.tv_content);
        tv_update_fw = findViewById(R.id.tv_update_fw);
        tv_new = findViewById(R.id.tv_new);
        iv_back = findViewById(R.id.iv_back);
        ll_update_info_sp = findViewById(R.id.ll_update_info_sp);
        ll_update_info = findViewById(R.id.ll_update_info);
        ll_gp = findViewById(R.id.ll_gp);
        fw_list = (ListView) findViewById(R.id.fw_list);

        mFwListItemsAdapter = new FwListItemsAdapter(mContext, mFWInfoList, stateChecked);
        fw_list.setAdapter(mFwListItemsAdapter);
        fw_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mFwListItemsAdapter.setItemsChecked(position);
                if (mFWInfo == null || !mFWInfo.getVersionCode().equalsIgnoreCase(mFWInfoList.get(position).getVersionCode())) {
                    mFWInfo = mFWInfoList.get(position);
                    downLoadZip();
                }
            }
        });
    }

    private void initListener() {
        tv_update_fw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeviceAddress = MyApplication.getmDeviceInfos().getmDeviceAddress();
                if (!CommonUtils.isStringValid(mDeviceAddress)) {
                    MyApplication.showToast(mContext.getResources().getString(R.string.update_fw_tip7));
                    return;
                }
                if (MyApplication.getmDeviceInfos().getmConnectionState() == 0) {
                    MyApplication.showToast(mContext.getResources().getString(R.string.update_fw_tip8));
                    return;
                }
                if (!CommonUtils.isFilesExists(updateZipPath)) {
                    MyApplication.showToast(mContext.getResources().getString(R.string.update_fw_tip5));
                    return;
                }
                customDialog1 = new CustomDialog1.Builder(mContext)
                        .setMessage(R.string.update_firmware_now)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                customDialog1.dismiss();
                                if (mFWInfo != null && mFWInfo.getIsPopTip() == 1) {
                                    showWarning(isChineseLocale() ? mFWInfo.getSpecialTip() : mFWInfo.getSpecialTipEn());
                                } else {
                                    enterDfu();
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                customDialog1.dismiss();
                            }
                        }).create();
                customDialog1.setCanceledOnTouchOutside(false);
                customDialog1.show();
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateFirmwareActivity.this.finish();
            }
        });
    }

    /**
     * Tells the device to restart into its DFU bootloader; the DFU service starts 300 ms later.
     */
    private void enterDfu() {
        if (pdLoading != null && !pdLoading.isShowing()) {
            pdLoading.show();
        }
        BlueCmdManager.changeDeviceToDfuMode();
        myHandler.sendEmptyMessageDelayed(MSG_ON_START_DFU, 300);
    }

    private boolean isChineseLocale() {
        return locale.contains("zh_CN") || locale.contains("zh_HK") || locale.contains("zh_TW");
    }

    private void checkFWVersionOnServer() {
        mCheckingDialog.show();
        HashMap<String, String> mMap = new HashMap<>();
        mMap.put("blename", MyApplication.getmDeviceInfos().getmBluetoothName());
        mMap.put("model", MyApplication.getmDeviceInfos().getProjectName());
        mMap.put("pid", MyApplication.getmDeviceInfos().getDevicePid());
        mMap.put("vid", MyApplication.getmDeviceInfos().getDeviceVid());
        mMap.put("type", (MyApplication.getmDeviceInfos().getDeviceMode() == 0) ? "0" : "1");
        mMap.put("rows", (MyApplication.getmDeviceInfos().getDeviceMode() == 0) ? "1" : "0");
        mMap.put("icname", MyApplication.getmDeviceInfos().getDeviceParam());
        if (MyApplication.getmDeviceInfos().getmConnectionState() != 0
                && CommonUtils.isStringValid(MyApplication.getmDeviceInfos().getProjectName())) {
            OkHttpUtil.postRequest(myHandler, MSG_ON_REQUEST_FW_SUCCESS, MSG_ON_REQUEST_FW_FAIL,
                    HttpUrlConfig.POST_GET_FW_INFO, mMap);
        } else {
            myHandler.sendEmptyMessageDelayed(MSG_ON_REQUEST_FW_FAIL, 1500);
        }
    }

    /**
     * Reads the server's reply: in device mode 0 an array (all releases, the newest preselected in
     * the list), otherwise one object shown with its notes.
     */
    private void onFWInfoReply(String reply) throws Exception {
        JSONObject mJO = new JSONObject(reply);
        if (mJO.getInt("code") != 1000) {
            needNotUpdate();
            return;
        }
        mFWInfoList.clear();
        stateChecked.clear();
        mFWInfo = null;
        if (MyApplication.getmDeviceInfos().getDeviceMode() == 0) {
            JSONArray array = mJO.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                mFWInfoList.add(new FWInfo((JSONObject) array.get(i)));
            }
            for (int i = 0; i < mFWInfoList.size(); i++) {
                if (i == 0 || CommonUtils.checkFWVersion(mFWInfoList.get(i).getVersionCode(), mFWInfo.getVersionCode())) {
                    mFWInfo = mFWInfoList.get(i);
                }
            }
            for (int i = 0; i < mFWInfoList.size(); i++) {
                stateChecked.add(mFWInfo.getVersionCode().equalsIgnoreCase(mFWInfoList.get(i).getVersionCode()));
            }
            mFwListItemsAdapter.refresh(mFWInfoList, stateChecked);
            if (mFWInfo == null) {
                needNotUpdate();
                return;
            }
            tv_new.setVisibility(View.GONE);
            ll_update_info.setVisibility(View.VISIBLE);
            ll_update_info_sp.setVisibility(View.VISIBLE);
            ll_gp.setVisibility(View.GONE);
        } else {
            mFWInfo = new FWInfo(new JSONObject(mJO.getString("data")));
            mFWInfoList.add(mFWInfo);
            stateChecked.add(true);
            mFwListItemsAdapter.refresh(mFWInfoList, stateChecked);
            if (!CommonUtils.isStringValid(mFWInfo.getVersionCode()) || !CommonUtils.isStringValid(mFWInfo.getUrl())) {
                needNotUpdate();
                return;
            }
            tv_new.setVisibility(View.GONE);
            ll_update_info.setVisibility(View.VISIBLE);
            ll_update_info_sp.setVisibility(View.GONE);
            ll_gp.setVisibility(View.VISIBLE);
            tv_version_tip.setText(mContext.getResources().getString(R.string.update_fw_tip3) + ":" + CommonUtils.changeFwCodeTo16Bit(mFWInfo.getVersionCode()));
            tv_content.setText(mContext.getResources().getString(R.string.update_fw_tip4) + ":\n"
                    + (isChineseLocale() ? mFWInfo.getContent() : mFWInfo.getEnglish_content()));
        }
        downLoadZip();
    }

    private void downLoadZip() {
        downLoadZipPath = mFWInfo.getUrl();
        MyLog.i("my_tag", "---downLoadZipPath = " + downLoadZipPath);
        new DownLoadAndDecZip(downLoadZipPath, saveZipPath).execute();
    }

    private void needNotUpdate() {
        if (mCheckingDialog != null && mCheckingDialog.isShowing()) {
            mCheckingDialog.dismiss();
        }
        ll_update_info.setVisibility(View.GONE);
        tv_new.setVisibility(View.VISIBLE);
    }

    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ON_CHECKING_FW_ON_SERVER:
                    checkFWVersionOnServer();
                    break;
                case MSG_ON_REQUEST_FW_SUCCESS:
                    try {
                        onFWInfoReply((String) msg.obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                        needNotUpdate();
                    }
                    break;
                case MSG_ON_REQUEST_FW_FAIL:
                    MyLog.i("my_tag", "firmware list request failed");
                    needNotUpdate();
                    break;
                case DOWN_LOAD_ZIP_FILES_SUCCESS:
                    MyApplication.showToast(mContext.getResources().getString(R.string.update_fw_tip2));
                    if (mCheckingDialog != null && mCheckingDialog.isShowing()) {
                        mCheckingDialog.dismiss();
                    }
                    break;
                case DOWN_LOAD_ZIP_FILES_ERROR:
                    MyApplication.showToast(mContext.getResources().getString(R.string.location_list12));
                    if (mCheckingDialog != null && mCheckingDialog.isShowing()) {
                        mCheckingDialog.dismiss();
                    }
                    break;
                case MSG_ON_START_DFU:
                    starter = new DfuServiceInitiator(mDeviceAddress)
                            .setDeviceName(MyApplication.getmDeviceInfos().getmBluetoothName())
                            .setKeepBond(false)
                            .setPacketsReceiptNotificationsEnabled(true)
                            .setPacketsReceiptNotificationsValue(10);
                    starter.setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);
                    starter.setZip(updateZipPath);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        DfuServiceInitiator.createDfuNotificationChannel(mContext);
                    }
                    starter.start(mContext, DfuService.class);
                    break;
            }
        }
    };

    private void showWarning(String msg) {
        if (mWarningDialog == null) {
            mWarningDialog = new WarningDialog(mContext);
        }
        mWarningDialog.setClickListener(() -> enterDfu());
        mWarningDialog.setOnDismissListener((dialog) -> {
            mWarningDialog = null;
        });
        if (!mWarningDialog.isShowing()) {
            mWarningDialog.show();
        }
        mWarningDialog.initUI(msg);
    }
}
