/*
 * Runs a USB firmware update screen. Half a second after creation, myHandler reads the firmware
 * list held by MyApplication, selects one entry, marks it checked in the list view and downloads
 * its file through OkHttpUtil, which reports back to the same handler. Tapping update checks the
 * connection, may show a warning and a firmware-code prompt, then passes the downloaded file to
 * USBOtaTool. USBOtaTool's listener records progress and posts MSG_ON_UPDATE_FINISHED back to
 * myHandler, which shows the result dialog. EventBus messages about device reconnection either
 * resume a running OTA or record which device type is attached, and the ignore-version button
 * stores a version in MMKV.
 */
package com.qx.qgbox.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.adapters.Fw763ListItemsAdapter;
import com.qx.qgbox.entitys.FWInfo;
import com.qx.qgbox.usb.USBOtaTool;
import com.qx.qgbox.usb.entitys.EventMessage;
import com.qx.qgbox.usb.entitys.ImgHdr;
import com.qx.qgbox.usb.usbinterface.USBOtaToolListener;
import com.qx.qgbox.utils.BlueCmdManager;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpdateTestFirmwareActivityUSB extends BaseActivity {

    public final static String TAG = "UpdateFirmwareActivityUSB";

    /**
     * Static handle to the live screen, set in onCreate and cleared in onDestroy only while it
     * still points at that same instance.
     */
    public static UpdateTestFirmwareActivityUSB instance = null;

    /**
     * Used only by downLoadFile to drop calls that arrive within 3000 ms of the last accepted one.
     */
    long lastClickTime = 0;
    long currentClickTime = 0;

    private LinearLayout ll_main;
    private Button tv_update_fw, btn_ignore_version;
    private LinearLayout ll_update_info;
    private TextView tv_new, location_disabled;
    private RelativeLayout iv_back;
    private ProgressDialog pdLoading;
    private LoadingAPPDialog customDialog2;
    private Context mContext;
    private CustomDialog1 customDialog1;
    private String locale;
    private FWInfo mFWInfo;
    /**
     * Replaced by the application's list on MSG_ON_REQUEST_FW_SUCCESS, so the adapter only sees
     * the new list through refresh.
     */
    private ArrayList<FWInfo> mFWInfoList = new ArrayList<FWInfo>();
    private Fw763ListItemsAdapter mFw763ListItemsAdapter;
    /**
     * One checked flag per firmware entry, appended in the same order as mFWInfoList and shared
     * with the adapter.
     */
    private ArrayList<Boolean> stateChecked = new ArrayList<Boolean>();
    private ListView fw_list;

    private boolean isIgnoreVersion = false;
    /**
     * Fallback used when MMKV holds no "ignore_version" value and when the ignore toggle is
     * switched off.
     */
    private String ignoreVersion = "1.01";

    private MMKV kv;//MMKV初始化

    /**
     * Message codes for myHandler: the update result is posted by the OTA listener, the two
     * download codes are passed to OkHttpUtil, and the request-success code is posted by onCreate.
     */
    public final static int MSG_ON_UPDATE_FINISHED = 202101;
    public final static int DOWN_LOAD_FILES_SUCCESS = 202102;
    public final static int DOWN_LOAD_FILES_FAIL = 202103;
    public final static int MSG_ON_REQUEST_FW_SUCCESS = 202104;
    public final static int MSG_ON_REQUEST_FW_FAIL = 202105;

    /**
     * Each download is written to this one path, and startUpdateFW flashes whatever file is
     * currently there.
     */
    private String downLoadFilePath = "";
    private String downLoadUpdateFileUrl = "";

    private USBOtaTool usbOtaTool = null;
    //当前打开升级界面时，设备类型：1 为未升级，2 为升级（同升级协议PID）
    private int currentDevice = 1;
    /**
     * True from startOta until onSuccess or onError; while set, an OTA-device connect event
     * resumes the transfer instead of changing currentDevice.
     */
    private boolean isStartOta = false;
    /**
     * Stays -1 until the first progress callback; the last value travels as arg1 and decides the
     * success text and the follow-up message.
     */
    private int updateProgress = -1;

    private CheckingDialog mCheckingDialog;
    private WarningDialog mWarningDialog;

    private InputDialog mInputDialog = null;
    /**
     * Code from the selected firmware entry; when it is non-empty the user must type the same code
     * before flashing starts.
     */
    private String firmwareCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake so the screen does not sleep during a download or transfer.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_update_firmware_769);
        mContext = UpdateTestFirmwareActivityUSB.this;

        instance = UpdateTestFirmwareActivityUSB.this;
        locale = Locale.getDefault().toString();

        // Fixed target inside the app's private files directory, shared by both download paths.
        downLoadFilePath = mContext.getApplicationContext().getFilesDir() + File.separator + "usb.bin";

        // Multi-process MMKV store; decodeString returns null when the key was never written,
        // hence the fallback below.
        kv = MMKV.mmkvWithID("MyID", MMKV.MULTI_PROCESS_MODE);//MMKV初始化
        ignoreVersion = kv.decodeString("ignore_version");
        if (ignoreVersion == null) {
            ignoreVersion = "1.01";
        }

        mCheckingDialog = new CheckingDialog(mContext);
        mCheckingDialog.setCancelable(false);
        mCheckingDialog.setCanceledOnTouchOutside(false);

        // initView runs first because it builds the dialogs and list that the listeners and
        // handler cases use.
        initView();
        initListener();

        // The list is not fetched here; the handler simply reads MyApplication's list once this
        // delayed message arrives.
        myHandler.sendEmptyMessageDelayed(MSG_ON_REQUEST_FW_SUCCESS, 500);
    }

    /**
     * 初始化Dialog
     */
    private void initDialog() {
        customDialog2 = new LoadingAPPDialog.Builder(mContext).create();
        customDialog2.setCanceledOnTouchOutside(false);

        pdLoading = new ProgressDialog(mContext);
        pdLoading.setMessage(getResources().getString(R.string.loading));
        pdLoading.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onDestroy() {
        // Drops pending messages, including the delayed list message, so none reach a destroyed
        // activity.
        myHandler.removeCallbacksAndMessages(null);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private void initView() {
        initDialog();
        ll_main = findViewById(R.id.ll_main);
        location_disabled = findViewById(R.id.location_disabled);
        location_disabled.setVisibility(View.GONE);
        tv_update_fw = findViewById(R.id.tv_update_fw);
        tv_new = findViewById(R.id.tv_new);
        iv_back = findViewById(R.id.iv_back);
        ll_update_info = findViewById(R.id.ll_update_info);

        btn_ignore_version = findViewById(R.id.btn_ignore_version);
        ll_update_info = findViewById(R.id.ll_update_info);

        fw_list = findViewById(R.id.fw_list);
        // The adapter receives the same list and flag objects, later replaced via refresh.
        mFw763ListItemsAdapter = new Fw763ListItemsAdapter(mContext, mFWInfoList, stateChecked);
        fw_list.setAdapter(mFw763ListItemsAdapter);
        fw_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is always marked checked, but a download starts only when its version
                // differs from the current selection, case-insensitively; tapping the already
                // selected row only re-checks it.
                mFw763ListItemsAdapter.setItemsChecked(position);
                if (!mFWInfo.getVersionCode().equalsIgnoreCase(mFWInfoList.get(position).getVersionCode())) {
                    mFWInfo = mFWInfoList.get(position);
                    firmwareCode = mFWInfo.getFirmwareCode();
                    downLoadUpdateFileUrl = mFWInfo.getUrl();
                    MyLog.i("my_tag", "---downLoadUpdateFileUrl = " + downLoadUpdateFileUrl);
                    // This path bypasses the 3-second guard in downLoadFile, so each change of
                    // selection downloads at once.
                    OkHttpUtil.downLoadFile(myHandler, DOWN_LOAD_FILES_SUCCESS, DOWN_LOAD_FILES_FAIL, downLoadUpdateFileUrl, downLoadFilePath);
                }
            }
        });
    }

    private void initListener() {
        btn_ignore_version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggle: when already ignoring, the stored version returns to the default and
                // FirstPageActivity is told false; otherwise the selected list version is stored
                // and it is told true. Both branches write the project name, a
                // project-name-to-address entry and an address-to-true entry.
                if (isIgnoreVersion) {
                    isIgnoreVersion = false;
                    ignoreVersion = "1.01";
                    MyLog.i("my_tag", "---ignoreVersion = " + ignoreVersion);
                    kv.encode("ProjectName", MyApplication.getmDeviceInfos().getProjectName());
                    kv.encode(MyApplication.getmDeviceInfos().getProjectName(), MyApplication.getmDeviceInfos().getmDeviceAddress());
                    kv.encode(MyApplication.getmDeviceInfos().getmDeviceAddress(), true);
                    kv.encode("ignore_version", ignoreVersion);

                    FirstPageActivity.getInstance().setIsUpdateFW(false);
                } else {
                    isIgnoreVersion = true;

                    // Same selection as checkFirstFW: start with entry 0, then each later entry
                    // replaces the current one when checkFWVersion(entry, current) is true. An
                    // empty list leaves the previous value in place.
                    for (int i = 0; i < mFWInfoList.size(); i++) {
                        if (i == 0) {
                            ignoreVersion = mFWInfoList.get(i).getVersionCode();
                        } else {
                            if (CommonUtils.checkFWVersion(mFWInfoList.get(i).getVersionCode(), ignoreVersion)) {
                                ignoreVersion = mFWInfoList.get(i).getVersionCode();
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

                // The label shows the state just set, not the one before the tap.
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
                MyLog.i("my_tag", "----mConnectionState = " + MyApplication.getmDeviceInfos().getmConnectionState());
                // A connection state of 0 blocks the update with a toast before any dialog
                // appears.
                if (MyApplication.getmDeviceInfos().getmConnectionState() == 0) {
                    MyApplication.showToast(mContext.getResources().getString(R.string.update_fw_tip8));
                    return;
                }

                // Entries with isPopTip 1 show a warning first; locales containing zh_CN, zh_HK or
                // zh_TW get getSpecialTip, any other locale such as en_US gets getSpecialTipEn.
                if (mFWInfo != null && mFWInfo.getIsPopTip() == 1) {
                    showWarning(
                            !locale.contains("zh_CN") &&
                                    !locale.contains("zh_HK") &&
                                    !locale.contains("zh_TW")
                                    ? mFWInfo.getSpecialTipEn()
                                    : mFWInfo.getSpecialTip());
                } else {
                    // Same branch as the warning's confirm action: a non-empty firmware code
                    // requires the input prompt, otherwise flashing starts directly.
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
     * The dialog is reused while open; its dismiss listener clears the field, so the next call
     * builds a fresh one. The tip text is set after show on every call.
     */
    private void showWarning(String tip) {
        if (mWarningDialog == null) {
            mWarningDialog = new WarningDialog(mContext);
        }
        mWarningDialog.setClickListener(() -> {
            if (CommonUtils.isStringValid(firmwareCode)) {
                showInputDialog();
            } else {
                startUpdateFW();
            }
        });
        mWarningDialog.setOnDismissListener(dialog -> mWarningDialog = null);
        if (!mWarningDialog.isShowing()) {
            mWarningDialog.show();
        }
        mWarningDialog.initUI(tip);
    }

    /**
     * 开始更新固件
     */
    private void startUpdateFW() {
        // Requires a valid path and an existing file, with a separate toast for each failure;
        // nothing is flashed otherwise.
        if (CommonUtils.isStringValid(downLoadFilePath)) {
            if (CommonUtils.isFilesExists(downLoadFilePath)) {
                customDialog2.setProgress(0);
                tv_update_fw.setEnabled(false);
                if (customDialog2 != null && !customDialog2.isShowing()) {
                    customDialog2.show();
                }
                isStartOta = true;
                // Created once and reused, so later attempts share the same tool and listener;
                // currentDevice tells startOta which device type is attached.
                if (usbOtaTool == null) {
                    usbOtaTool = new USBOtaTool(mContext, usbOtaToolListener);
                }
                usbOtaTool.startOta(downLoadFilePath, currentDevice);
            } else {
                MyApplication.showToast(mContext.getResources().getString(R.string.update_fw_tip5));
            }
        } else {
            MyApplication.showToast(mContext.getResources().getString(R.string.update_fw_tip6));
        }
    }

    /**
     * Handled on the main thread: a normal-device connect requests product info and resets
     * currentDevice to 1; an OTA-device connect resumes a running OTA or otherwise records type 2.
     * Both reset the progress shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventBusMes(EventMessage eventMessage) {
        if (eventMessage.getFlag().equalsIgnoreCase("msg_on_usn_device_connected")) {
            BlueCmdManager.sendNormalCmd(BlueCmdManager.CMD_GET_DEVICE_PRODUCT_INFO);
            currentDevice = 1;
            customDialog2.setProgress(0);
        } else if (eventMessage.getFlag().equalsIgnoreCase("msg_on_ota_device_connected")) {
            if (isStartOta) {
                usbOtaTool.otaDeviceConnect();
            } else {
                currentDevice = 2;
            }
            customDialog2.setProgress(0);
        }
    }

    /**
     * Picks the entry checkFWVersion ranks above the rest, then appends a flag per entry that is
     * true for every entry with that same version, so duplicates are all checked.
     */
    private void checkFirstFW() {
        for (int i = 0; i < mFWInfoList.size(); i++) {
            if (i == 0) {
                mFWInfo = mFWInfoList.get(i);
            } else {
                if (CommonUtils.checkFWVersion(mFWInfoList.get(i).getVersionCode(), mFWInfo.getVersionCode())) {
                    mFWInfo = mFWInfoList.get(i);
                }
            }
        }
        for (int i = 0; i < mFWInfoList.size(); i++) {
            if (mFWInfo.getVersionCode().equalsIgnoreCase(mFWInfoList.get(i).getVersionCode())) {
                stateChecked.add(true);
            } else {
                stateChecked.add(false);
            }
        }
        mFw763ListItemsAdapter.refresh(mFWInfoList, stateChecked);
    }

    /**
     * 不需要更新
     */
    private void needNotUpdate() {
        // Fallback view when there is nothing to download or the download failed: hide the update
        // panel and show the up-to-date text.
        if (mCheckingDialog != null && mCheckingDialog.isShowing()) {
            mCheckingDialog.dismiss();
        }
        ll_update_info.setVisibility(View.GONE);
        tv_new.setVisibility(View.VISIBLE);
    }

    /**
     * 下载更新
     */
    private void downLoadFile() {
        // firmwareCode is refreshed before the guard, so even a dropped call updates it.
        firmwareCode = mFWInfo.getFirmwareCode();

        currentClickTime = new Date(System.currentTimeMillis()).getTime();
        // lastClickTime starts at 0, so the first call passes; a call 2000 ms after an accepted
        // one returns here.
        if ((currentClickTime - lastClickTime) < 3000) {
            return;
        }
        lastClickTime = currentClickTime;

        tv_new.setVisibility(View.GONE);
        ll_update_info.setVisibility(View.VISIBLE);
        downLoadUpdateFileUrl = mFWInfo.getUrl();
        OkHttpUtil.downLoadFile(myHandler, DOWN_LOAD_FILES_SUCCESS, DOWN_LOAD_FILES_FAIL, downLoadUpdateFileUrl, downLoadFilePath);
    }

    /**
     * Created with no Looper argument, so it binds to the thread that builds the activity and
     * every case runs there.
     */
    private Handler myHandler = new Handler() {

        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case MSG_ON_UPDATE_FINISHED:
                    // The message is recycled once handled, so its result is kept for the dialog button.
                    final int updateResult = msg.arg1;
                    if (customDialog2 != null && customDialog2.isShowing()) {
                        customDialog2.dismiss();
                    }
                    // FirstPageActivity is flagged whether the update succeeded or failed.
                    FirstPageActivity.getInstance().setIsUpdateFW(true);
                    customDialog1 = new CustomDialog1.Builder(mContext)
                            .setMessage(msg.obj.toString())
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    customDialog1.dismiss();
                                    FirstPageActivity.getInstance();
                                    // Only a last progress of exactly 100 sends message 22 to
                                    // FirstPageActivity; e.g. onError after progress 100 still
                                    // sends it, while progress 40 does not.
                                    if (FirstPageActivity.mUiHandler != null && updateResult == 100) {
                                        FirstPageActivity.getInstance();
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
                    // Download done: toast and close the checking dialog; flashing still waits for
                    // the update button.
                    MyApplication.showToast(UpdateTestFirmwareActivityUSB.this.mContext.getResources().getString(R.string.update_fw_tip2));
                    if (mCheckingDialog != null && mCheckingDialog.isShowing()) {
                        mCheckingDialog.dismiss();
                    }
                    break;

                case DOWN_LOAD_FILES_FAIL:
                    // Download failure falls back to the up-to-date view.
                    MyApplication.showToast(UpdateTestFirmwareActivityUSB.this.mContext.getResources().getString(R.string.location_list12));
                    needNotUpdate();
                    break;

                case MSG_ON_REQUEST_FW_SUCCESS:
                    // The selection loop and flag loop repeat checkFirstFW's logic on the
                    // application's list.
                    mFWInfoList = MyApplication.getmTestFWInfoList();
                    for (int i = 0; i < mFWInfoList.size(); i++) {
                        if (i == 0) {
                            mFWInfo = mFWInfoList.get(i);
                        } else {
                            if (CommonUtils.checkFWVersion(mFWInfoList.get(i).getVersionCode(), mFWInfo.getVersionCode())) {
                                mFWInfo = mFWInfoList.get(i);
                            }
                        }
                    }
                    for (int i = 0; i < mFWInfoList.size(); i++) {
                        if (mFWInfo.getVersionCode().equalsIgnoreCase(mFWInfoList.get(i).getVersionCode())) {
                            stateChecked.add(true);
                        } else {
                            stateChecked.add(false);
                        }
                    }
                    mFw763ListItemsAdapter.refresh(mFWInfoList, stateChecked);

                    // In device mode 0 the ignore button state is derived: when checkFWVersion
                    // does not rank the selected version above the stored ignoreVersion, the
                    // toggle is shown as on. A download then follows for any non-empty list.
                    if (MyApplication.getmDeviceInfos().getDeviceMode() == 0) {
                        if (ignoreVersion != null && mFWInfo != null && !CommonUtils.checkFWVersion(mFWInfo.getVersionCode(), ignoreVersion)) {
                            isIgnoreVersion = true;
                            btn_ignore_version.setText(getString(R.string.fw_list_ignore_version));
                        } else {
                            isIgnoreVersion = false;
                            btn_ignore_version.setText(getResources().getString(R.string.fw_list_ignore_version_open));
                        }

                        if (mFWInfoList.size() > 0) {
                            downLoadFile();
                        } else {
                            needNotUpdate();
                        }
                    } else {
                        // In other modes a download needs the selected entry to have both a valid
                        // version and a valid URL.
                        if (mFWInfo != null && CommonUtils.isStringValid(mFWInfo.getVersionCode()) && CommonUtils.isStringValid(mFWInfo.getUrl())) {
                            downLoadFile();
                        } else {
                            needNotUpdate();
                        }
                    }
                    break;

                case MSG_ON_REQUEST_FW_FAIL:
                    MyLog.i("my_tag", "加载服务器分位列表失败！");
                    needNotUpdate();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * The dialog is reused but its listener is replaced on each call; confirming with a code that
     * matches case-insensitively starts flashing, anything else toasts, and the dialog closes
     * either way.
     */
    private void showInputDialog() {
        if (mInputDialog == null) {
            mInputDialog = new InputDialog(mContext);
        }
        mInputDialog.initTitle(mContext.getResources().getString(R.string.firmware_code_title));
        mInputDialog.setClickListener(new InputDialog.ClickListenerInterface() {
            @Override
            public void tv_sure(String firmwareCode) {
                if (CommonUtils.isStringValid(firmwareCode)) {
                    // The parameter shadows the field, so the stored code is reached through the
                    // outer instance.
                    if (UpdateTestFirmwareActivityUSB.this.firmwareCode.equalsIgnoreCase(firmwareCode)) {
                        startUpdateFW();
                    } else {
                        MyApplication.showToast(mContext.getResources().getString(R.string.firmware_code));
                    }
                } else {
                    MyApplication.showToast(mContext.getResources().getString(R.string.firmware_code));
                }
                mInputDialog.dismiss();
            }

            @Override
            public void tv_cancel() {
                // Cancelling the prompt leaves the whole screen, not just the dialog.
                mInputDialog.dismiss();
                finish();
            }
        });
        mInputDialog.showAtLocation(ll_main, Gravity.CENTER, 0, 0);
    }

    //更新状态监听使用
    private USBOtaToolListener usbOtaToolListener = new USBOtaToolListener() {

        @Override
        public void onFileInfo(ImgHdr imgHdr) {
            // Only logs the image header's PID and VID; flashing continues without further action
            // here.
            String tag = "开始升级..." + "PID:" + imgHdr.getPid() + "---VID:" + imgHdr.getVid();
            MyLog.i(TAG, "onFileInfo:" + tag);
        }

        @Override
        public void onSuccess(String s) {
            // Cleared first so a later OTA-device connect records type 2 instead of calling
            // otaDeviceConnect.
            isStartOta = false;
            MyLog.i(TAG, "onSuccess:" + s);
            if (customDialog2 != null && customDialog2.isShowing()) {
                customDialog2.dismiss();
            }
            // A new Message per result; arg1 carries the last reported progress for the result
            // dialog's check.
            Message message = new Message();
            message.what = MSG_ON_UPDATE_FINISHED;
            message.obj = getResources().getString(R.string.upgrade_success);
            message.arg1 = updateProgress;
            myHandler.sendMessage(message);
        }

        @Override
        public void onError(String s) {
            isStartOta = false;

            MyLog.i(TAG, "onError:" + s);

            if (customDialog2 != null && customDialog2.isShowing()) {
                customDialog2.dismiss();
            }

            Message message = new Message();
            message.what = MSG_ON_UPDATE_FINISHED;
            // An error after progress reached 100 is still reported with the success text; any
            // lower or missing value (-1) gives the failure text.
            message.obj = updateProgress == 100 ? getResources().getString(R.string.upgrade_success) : getResources().getString(R.string.upgrade_fail);
            message.arg1 = updateProgress;
            myHandler.sendMessage(message);
        }

        @Override
        public void onProgressChange(int i) {
            // Stores progress for the result messages, then updates the loading dialog and reopens
            // it if it was closed.
            updateProgress = i;
            MyLog.i(TAG, "onProgressChange updateProgress = :" + i);

            if (customDialog2 != null) {
                customDialog2.setProgress(updateProgress);
            }

            if (customDialog2 != null && !customDialog2.isShowing()) {
                customDialog2.show();
            }
        }
    };

}
