/*
 * Shows the test firmware packages for the connected device, picks one by version, downloads its
 * zip into app storage, and flashes it over Bluetooth with the Nordic DFU library. A message
 * posted from onCreate fills the list and starts the first download; tapping a row downloads a
 * different package. The update button checks the device state and that dfu.zip exists, then asks
 * for confirmation (and sometimes a warning), sends the device into DFU mode and posts
 * MSG_ON_START_DFU to start DfuService. A progress listener, registered only while the activity is
 * resumed, drives the loading, progress and result dialogs.
 */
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
import com.qx.qgbox.utils.DownLoadAndDecZipByTestFw;
import com.qx.qgbox.utils.MyLog;
import com.qx.qgbox.views.CheckingDialog;
import com.qx.qgbox.views.CustomDialog1;
import com.qx.qgbox.views.LoadingAPPDialog;
import com.qx.qgbox.views.WarningDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public class UpdateTestFirmwareActivity extends BaseActivity {
    private Context mContext;
    private TextView tv_version_tip;
    private TextView tv_content;
    private Button tv_update_fw;
    protected TextView tv_new;
    private RelativeLayout iv_back;
    protected LinearLayout main, ll_update_info_sp, ll_update_info, ll_gp;
    private ListView fw_list;
    protected CheckingDialog mCheckingDialog;
    private LoadingAPPDialog customDialog2;
    private DfuServiceInitiator starter;
    private FWInfo mFWInfo;
    private String mDeviceAddress;
    private ProgressDialog pdLoading;
    private CustomDialog1 customDialog1;
    /**
     * Static handle to the most recent instance, set in onCreate and cleared in onDestroy only
     * while it still points to that instance.
     */
    public static UpdateTestFirmwareActivity instance;
    private FwListItemsAdapter mFwListItemsAdapter;
    /**
     * Both times are used by the 3000 ms guard in MSG_ON_DOLOAD_ZIP_FILE; because lastClickTime
     * starts at 0, the first pass always gets through.
     */
    long lastClickTime = 0;
    long currentClickTime = 0;
    private WarningDialog mWarningDialog;
    String locale = null;
    /**
     * The list and stateChecked are parallel: entry i of stateChecked says whether row i of the
     * list is shown as checked.
     */
    private ArrayList<FWInfo> mFWInfoList = new ArrayList<FWInfo>();
    private ArrayList<Boolean> stateChecked = new ArrayList<Boolean>();
    /**
     * Message codes for myHandler; the download success and error codes are not posted anywhere in
     * this class, so they depend on outside code reaching the handler through getMyHandler.
     */
    public static final int DOWN_LOAD_ZIP_FILES_SUCCESS = 0x1;
    public static final int MSG_ON_DOLOAD_ZIP_FILE = 0x02;
    public static final int DOWN_LOAD_ZIP_FILES_ERROR = 0x3;
    public static final int MSG_ON_START_DFU = 0x4;
    /**
     * saveZipPath is the download folder (filesDir plus a separator), while updateZipPath is the
     * fixed file filesDir/dfu.zip that the update button checks and DFU flashes.
     */
    private String downLoadZipPath = "";
    private String saveZipPath = "";
    private String updateZipPath = "";

    public static UpdateTestFirmwareActivity getInstance() {
        return instance;
    }

    /**
     * Exposes myHandler so code outside the activity can post the message codes declared above.
     */
    public Handler getMyHandler() {
        return myHandler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_firmware);
        mContext = this;
        // Set before loadFWList, so the static handle is already in place when the delayed list
        // message runs.
        instance = this;
        // Kept as text such as "zh_CN" or "en_US"; later checks look for zh_CN, zh_HK or zh_TW
        // inside it to choose Chinese or English firmware text.
        locale = Locale.getDefault().toString();
        saveZipPath = mContext.getApplicationContext().getFilesDir() + File.separator;
        updateZipPath = mContext.getApplicationContext().getFilesDir() + File.separator + "dfu.zip";
        mCheckingDialog = new CheckingDialog(mContext);
        mCheckingDialog.setCancelable(false);
        mCheckingDialog.setCanceledOnTouchOutside(false);
        initView();
        initListener();
        loadFWList();
    }

    /** Where the list comes from; UpdateFirmwareActivity asks the server for release firmware. */
    protected void loadFWList() {
        // The 500 ms delay means the list is built on a later main-loop pass, after initView and
        // initListener have created the adapter and views that the handler uses.
        myHandler.sendEmptyMessageDelayed(MSG_ON_DOLOAD_ZIP_FILE, 500);
    }

    /**
     * Returns the list held by MyApplication and does not copy it, so the handler works on that
     * same shared list.
     */
    protected ArrayList<FWInfo> getFWInfoList() {
        return MyApplication.getmTestFWInfoList();
    }

    /**
     * Factory for the download task, so a subclass can swap in another downloader. Here it builds
     * a DownLoadAndDecZipByTestFw with the package URL and the target folder.
     */
    protected DownLoadAndDecZip downLoadTask(String url, String saveDir) {
        return new DownLoadAndDecZipByTestFw(url, saveDir);
    }

    private void initDialog() {
        customDialog2 = new LoadingAPPDialog.Builder(mContext).create();
        customDialog2.setCanceledOnTouchOutside(false);
        pdLoading = new ProgressDialog(mContext);
        pdLoading.setMessage(getResources().getString(R.string.loading));
        pdLoading.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onDestroy() {
        // Drops any queued list or DFU-start messages, so a delayed MSG_ON_START_DFU cannot start
        // the service after the activity has gone.
        myHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        // A newer instance may already have replaced the static handle; the check keeps this one
        // from clearing it.
        if (instance == this) {
            instance = null;
            if (mCheckingDialog != null && mCheckingDialog.isShowing()) {
                mCheckingDialog.dismiss();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so DFU callbacks reach these dialogs only
        // while the activity is in the foreground.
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
            MyLog.i("my_tag", "onDfuProcessStarted");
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
            // The first progress event swaps the spinner that was shown when DFU started for the
            // percent dialog. Later events only update the percent and re-show the dialog if it
            // was closed.
            if (pdLoading != null && pdLoading.isShowing()) {
                pdLoading.dismiss();
            }
            customDialog2.setProgress(percent);
            if (customDialog2 != null && !customDialog2.isShowing()) {
                customDialog2.show();
            }
        }

        @Override
        public void onFirmwareValidating(String deviceAddress) {
            MyLog.i("my_tag", "onFirmwareValidating");
        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {
            MyLog.i("my_tag", "onDeviceDisconnecting" + Build.BRAND);
            // Only when Build.BRAND equals "Xiaomi", ignoring case, is a disconnect treated as
            // finished and the same success dialog shown as in onDfuCompleted. On other brands
            // this callback only logs.
            if ("Xiaomi".equalsIgnoreCase(Build.BRAND)) {
                if (pdLoading != null && pdLoading.isShowing()) {
                    pdLoading.dismiss();
                }
                if (customDialog2 != null && customDialog2.isShowing()) {
                    customDialog2.dismiss();
                }
                if (customDialog1 != null && customDialog1.isShowing()) {
                    customDialog1.dismiss();
                }
                // Tells the first page that the firmware changed. Confirming then sends code 22 to
                // its UI handler, if one exists, and closes this screen.
                FirstPageActivity.getInstance().setIsUpdateFW(true);
                customDialog1 = new CustomDialog1.Builder(mContext)
                        .setMessage(R.string.upgrade_success)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                customDialog1.dismiss();
                                if (FirstPageActivity.mUiHandler != null) {
                                    FirstPageActivity.mUiHandler.sendEmptyMessage(22);
                                }
                                UpdateTestFirmwareActivity.this.finish();
                            }
                        })
                        .create();
                customDialog1.setCanceledOnTouchOutside(false);
                customDialog1.show();
            }
        }

        @Override
        public void onDeviceDisconnected(String deviceAddress) {
            MyLog.i("my_tag", "onDeviceDisconnected");
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            // All three dialogs are closed first, so only one result dialog is left on screen, and
            // customDialog1 can then be replaced.
            if (pdLoading != null && pdLoading.isShowing()) {
                pdLoading.dismiss();
            }
            if (customDialog2 != null && customDialog2.isShowing()) {
                customDialog2.dismiss();
            }
            if (customDialog1 != null && customDialog1.isShowing()) {
                customDialog1.dismiss();
            }
            FirstPageActivity.getInstance().setIsUpdateFW(true);
            customDialog1 = new CustomDialog1.Builder(mContext)
                    .setMessage(R.string.upgrade_success)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            customDialog1.dismiss();
                            if (FirstPageActivity.mUiHandler != null) {
                                FirstPageActivity.mUiHandler.sendEmptyMessage(22);
                            }
                            UpdateTestFirmwareActivity.this.finish();
                        }
                    })
                    .create();
            customDialog1.setCanceledOnTouchOutside(false);
            customDialog1.show();
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            MyLog.i("my_tag", "onDfuAborted");
            if (pdLoading != null && pdLoading.isShowing()) {
                pdLoading.dismiss();
            }
            if (customDialog2 != null && customDialog2.isShowing()) {
                customDialog2.dismiss();
            }
            if (customDialog1 != null && customDialog1.isShowing()) {
                customDialog1.dismiss();
            }
            // An aborted update shows a fail dialog with the fixed text "onDfuAborted". Confirming
            // only closes the dialog, so the user stays here and can try again.
            customDialog1 = new CustomDialog1.Builder(mContext)
                    .setTitle(R.string.upgrade_fail)
                    .setMessage("onDfuAborted")
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            customDialog1.dismiss();
                        }
                    })
                    .create();
            customDialog1.setCanceledOnTouchOutside(false);
            customDialog1.show();
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            if (pdLoading != null && pdLoading.isShowing()) {
                pdLoading.dismiss();
            }
            if (customDialog2 != null && customDialog2.isShowing()) {
                customDialog2.dismiss();
            }
            if (customDialog1 != null && customDialog1.isShowing()) {
                customDialog1.dismiss();
            }
            // Shows the library's error message text in the fail dialog; the numeric error and
            // errorType are not used.
            customDialog1 = new CustomDialog1.Builder(mContext)
                    .setTitle(R.string.upgrade_fail)
                    .setMessage(message)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            customDialog1.dismiss();
                        }
                    })
                    .create();
            customDialog1.setCanceledOnTouchOutside(false);
            customDialog1.show();
        }
    };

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

        // The adapter starts with the empty lists built with the fields; the list message later
        // hands it new contents through refresh.
        mFwListItemsAdapter = new FwListItemsAdapter(mContext, mFWInfoList, stateChecked);
        fw_list.setAdapter(mFwListItemsAdapter);
        fw_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mFwListItemsAdapter.setItemsChecked(position);
                // Tapping the row that is already selected only moves the check mark. A different
                // version becomes mFWInfo, and its zip is downloaded into saveZipPath.
                if (!mFWInfo.getVersionCode().equalsIgnoreCase(mFWInfoList.get(position).getVersionCode())) {
                    mFWInfo = mFWInfoList.get(position);
                    downLoadZipPath = mFWInfo.getUrl();
                    MyLog.i("my_tag", "---downLoadZipPath = " + downLoadZipPath);
                    downLoadTask(downLoadZipPath, saveZipPath).execute();
                }
            }
        });
    }

    private void initListener() {
        tv_update_fw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address comes from shared device info each time the button is clicked, and
                // is kept in mDeviceAddress for the DfuServiceInitiator built in MSG_ON_START_DFU.
                mDeviceAddress = MyApplication.getmDeviceInfos().getmDeviceAddress();
                MyLog.i("my_tag", "----mDeviceAddress = " + MyApplication.getmDeviceInfos().getmDeviceAddress());
                if (!CommonUtils.isStringValid(mDeviceAddress)) {
                    MyApplication.showToast(mContext.getResources().getString(R.string.update_fw_tip7));
                    return;
                }
                // A connection state of 0 is refused with a toast, so DFU is never started from
                // here while that state is 0.
                if (MyApplication.getmDeviceInfos().getmConnectionState() == 0) {
                    MyApplication.showToast(mContext.getResources().getString(R.string.update_fw_tip8));
                    return;
                }
                // The confirm dialog appears only when dfu.zip exists in app storage. Otherwise a
                // toast is shown and nothing else happens.
                if (CommonUtils.isStringValid(updateZipPath)) {
                    if (CommonUtils.isFilesExists(updateZipPath)) {
                        customDialog1 = new CustomDialog1.Builder(mContext)
                                .setMessage(R.string.update_firmware_now)
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Packages whose getIsPopTip is 1 show a warning first, in
                                        // Chinese for zh_CN, zh_HK or zh_TW and in English
                                        // otherwise; DFU then starts from the warning's click
                                        // listener instead of here.
                                        if (mFWInfo != null && mFWInfo.getIsPopTip() == 1) {
                                            String specialTip = locale.contains("zh_CN") || locale.contains("zh_HK") || locale.contains("zh_TW") ? mFWInfo.getSpecialTip() : mFWInfo.getSpecialTipEn();
                                            showWarning(specialTip);
                                        } else {
                                            if (pdLoading != null && !pdLoading.isShowing()) {
                                                pdLoading.show();
                                            }
                                            // The order is fixed: the DFU-mode command goes out
                                            // first, and the service starts only from the message
                                            // 300 ms later.
                                            BlueCmdManager.changeDeviceToDfuMode();
                                            myHandler.sendEmptyMessageDelayed(MSG_ON_START_DFU, 300);
                                            customDialog1.dismiss();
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
                UpdateTestFirmwareActivity.this.finish();
            }
        });
    }

    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_LOAD_ZIP_FILES_SUCCESS:
                    MyApplication.showToast(mContext.getResources().getString(R.string.update_fw_tip2));
                    if (mCheckingDialog != null && mCheckingDialog.isShowing()) {
                        mCheckingDialog.dismiss();
                    }
                    break;
                case MSG_ON_DOLOAD_ZIP_FILE:
                    // Replaces the list field with the one from getFWInfoList, so later row clicks
                    // index into this list.
                    mFWInfoList = getFWInfoList();
                    if (MyApplication.getmDeviceInfos().getDeviceMode() == 0) {
                        // Keeps the first entry, then replaces the pick each time
                        // CommonUtils.checkFWVersion accepts the candidate's version code against
                        // the current pick. With an empty list mFWInfo stays as it was.
                        for (int i = 0; i < mFWInfoList.size(); i++) {
                            if (i == 0) {
                                mFWInfo = mFWInfoList.get(i);
                            } else {
                                if (CommonUtils.checkFWVersion(mFWInfoList.get(i).getVersionCode(), mFWInfo.getVersionCode())) {
                                    mFWInfo = mFWInfoList.get(i);
                                }
                            }
                        }
                        // Marks as checked every row whose version code equals the picked one,
                        // ignoring case. Duplicate codes therefore show several checked rows.
                        for (int i = 0; i < mFWInfoList.size(); i++) {
                            if (mFWInfo.getVersionCode().equalsIgnoreCase(mFWInfoList.get(i).getVersionCode())) {
                                stateChecked.add(true);
                            } else {
                                stateChecked.add(false);
                            }
                        }
                        mFwListItemsAdapter.refresh(mFWInfoList, stateChecked);
                        if (mFWInfoList.size() > 0) {
                            Date date = new Date(System.currentTimeMillis());
                            currentClickTime = date.getTime();
                            // If this message ran less than 3000 ms after the last pass that got
                            // through, for example at 1,000,000 ms against 998,500 ms, it returns
                            // without showing the info or downloading. In this mode the list has
                            // already been refreshed before the check.
                            if (currentClickTime - lastClickTime < 3000) {
                                return;
                            }
                            lastClickTime = currentClickTime;
                            tv_new.setVisibility(View.GONE);
                            ll_update_info.setVisibility(View.VISIBLE);
                            ll_update_info_sp.setVisibility(View.VISIBLE);
                            ll_gp.setVisibility(View.GONE);

                            downLoadZipPath = mFWInfo.getUrl();
                            downLoadTask(downLoadZipPath, saveZipPath).execute();
                        } else {
                            if (mCheckingDialog != null && mCheckingDialog.isShowing()) {
                                mCheckingDialog.dismiss();
                            }
                            ll_update_info.setVisibility(View.GONE);
                            tv_new.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // In this device mode the 3000 ms guard runs before anything else, so a
                        // repeat message within 3 s changes nothing.
                        Date date = new Date(System.currentTimeMillis());
                        currentClickTime = date.getTime();
                        if (currentClickTime - lastClickTime < 3000) {
                            return;
                        }
                        lastClickTime = currentClickTime;
                        for (int i = 0; i < mFWInfoList.size(); i++) {
                            if (i == 0) {
                                mFWInfo = mFWInfoList.get(i);
                            } else {
                                if (CommonUtils.checkFWVersion(mFWInfoList.get(i).getVersionCode(), mFWInfo.getVersionCode())) {
                                    mFWInfo = mFWInfoList.get(i);
                                }
                            }
                        }
                        // An empty list closes the checking dialog and shows tv_new instead of the
                        // update info; nothing is downloaded.
                        if (mFWInfoList.size() == 0) {
                            if (mCheckingDialog != null && mCheckingDialog.isShowing()) {
                                mCheckingDialog.dismiss();
                            }
                            ll_update_info.setVisibility(View.GONE);
                            tv_new.setVisibility(View.VISIBLE);
                            break;
                        }
                        tv_new.setVisibility(View.GONE);
                        // Unlike the other mode, this branch hides ll_update_info_sp and shows
                        // ll_gp, filled with the picked version and its change notes in the
                        // language the locale selects.
                        ll_update_info_sp.setVisibility(View.GONE);
                        ll_gp.setVisibility(View.VISIBLE);
                        tv_version_tip.setText(mContext.getResources().getString(R.string.update_fw_tip3) + ":" + CommonUtils.changeFwCodeTo16Bit(mFWInfo.getVersionCode()));
                        if (!locale.contains("zh_CN") && !locale.contains("zh_HK") && !locale.contains("zh_TW")) {
                            tv_content.setText(mContext.getResources().getString(R.string.update_fw_tip4) + ":\n" + mFWInfo.getEnglish_content());
                        } else {
                            tv_content.setText(mContext.getResources().getString(R.string.update_fw_tip4) + ":\n" + mFWInfo.getContent());
                        }
                        downLoadZipPath = mFWInfo.getUrl();
                        downLoadTask(downLoadZipPath, saveZipPath).execute();
                    }

                    break;
                case DOWN_LOAD_ZIP_FILES_ERROR:
                    MyApplication.showToast(mContext.getResources().getString(R.string.location_list12));
                    if (mCheckingDialog != null && mCheckingDialog.isShowing()) {
                        mCheckingDialog.dismiss();
                    }
                    break;
                case MSG_ON_START_DFU:
                    // Builds the DFU request for the address saved at button click, with the zip
                    // fixed to updateZipPath. Packet receipt notifications are on, with the value
                    // set to 10.
                    starter = new DfuServiceInitiator(mDeviceAddress)
                            .setDeviceName("Smart Lock")
                            .setKeepBond(false)
                            .setPacketsReceiptNotificationsEnabled(true)
                            .setPacketsReceiptNotificationsValue(10);
                    // Turns on the library's option for buttonless service under Secure DFU.
                    starter.setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);
                    starter.setZip(updateZipPath);
                    // Android 8.0 (API 26) and later need a notification channel before the
                    // service can post its notification.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        DfuServiceInitiator.createDfuNotificationChannel(mContext);
                    }
                    starter.start(mContext, DfuService.class);
                    break;
            }
        }
    };

    private void showWarning(String msg) {
        // Reuses the open warning if there is one. The dismiss listener clears the field, so the
        // next call builds a new dialog.
        if (mWarningDialog == null) {
            mWarningDialog = new WarningDialog(mContext);
        }
        mWarningDialog.setClickListener(() -> {
            if (pdLoading != null && !pdLoading.isShowing()) {
                pdLoading.show();
            }
            BlueCmdManager.changeDeviceToDfuMode();
            myHandler.sendEmptyMessageDelayed(MSG_ON_START_DFU, 300);
            // The confirm dialog stays open behind the warning and is closed only here, once the
            // warning's button has started DFU.
            customDialog1.dismiss();
        });
        mWarningDialog.setOnDismissListener((dialog) -> {
            mWarningDialog = null;
        });
        if (!mWarningDialog.isShowing()) {
            mWarningDialog.show();
        }
        // The message is set after show, so it is applied to a dialog that is already showing.
        mWarningDialog.initUI(msg);
    }
}
