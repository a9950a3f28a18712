/*
 * Checks a server for firmware that matches the connected device, downloads the chosen image to
 * the app's files directory, and writes it to the device over BLE using a small framed command
 * protocol. After a delay, onCreate posts MSG_ON_CHECKING_FW_ON_SERVER to myHandler. The server
 * reply picks a version and starts a download, and the download result checks the image's PID and
 * VID. The update button loads the image into mFileBuffer and requests an MTU. After that,
 * EventBus events drive each step: 0x01 info, 0x03 request, a stream of 0x05 blocks from a worker
 * thread, 0x07 done, then 0x0b reboot. The main thread and the send thread share frameSeq,
 * mOTAFileIndex and the block length; mLock guards the index and sequence updates, and the
 * volatile isRunning stops both worker loops.
 */
package com.qx.qgbox.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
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

import com.qx.qgbox.R;
import com.qx.qgbox.adapters.Fw763ListItemsAdapter;
import com.qx.qgbox.entitys.FWInfo;
import com.qx.qgbox.ota765.Conversion;
import com.qx.qgbox.ota765.EventBusReportItem;
import com.qx.qgbox.ota765.OTABLEFunction;
import com.qx.qgbox.service.bluetoothdevmanager;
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
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateFirmwareActivity765 extends BaseActivity {

    public static final String TAG = "UpdateFirmwareActivity765";
    /**
     * Set in onCreate and cleared in onDestroy only when it still points to this activity, so a
     * newer instance is not cleared by an older one being destroyed.
     */
    private static UpdateFirmwareActivity765 instance;
    private CheckingDialog mCheckingDialog = null;
    private CustomDialog1 customDialog1;
    private LoadingAPPDialog customDialog2;
    private Activity mActivity;
    private Context mContext;
    private ListView fw_list;
    private Button tv_update_fw;
    private TextView tv_version_tip, tv_content, tv_new;
    private RelativeLayout iv_back;
    private LinearLayout ll_update_info_sp;
    private LinearLayout ll_gp;
    private LinearLayout ll_update_info;
    private LinearLayout main;
    private Button btn_ignore_version;
    private FWInfo mFWInfo763;
    private Fw763ListItemsAdapter mFw763ListItemsAdapter;
    /**
     * Together with currentClickTime, this forms a 3000 ms guard in the server-reply handler: a
     * second successful reply within three seconds of the last accepted one returns before it
     * touches the UI or starts a download.
     */
    long lastClickTime = 0;
    long currentClickTime = 0;
    /**
     * These what-codes are handed to OkHttpUtil as the success and failure messages for the
     * download and the server request, so the results come back through myHandler.
     */
    public static final int DOWN_LOAD_ZIP_FILES_SUCCESS = 907;
    public static final int DOWN_LOAD_ZIP_FILES_ERROR = 908;
    public static final int MSG_ON_UPDATE_SUCCESS = 906;
    public static final int MSG_ON_REQUEST_FW_SUCCESS = 909;
    public static final int MSG_ON_REQUEST_FW_FAIL = 910;
    public static final int MSG_ON_CHECKING_FW_ON_SERVER = 911;
    private static final int MSG_ON_UPDATE = 912;
    private String locale = null;
    private MMKV kv;
    private TextView device_fw_version, device_fw_rom_version, downloaded_fw_version, downloaded_fw_rom_version;
    private UUID uuida = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private UUID uuid_ota1 = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
    private UUID uuid_ota2 = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");
    private BluetoothGattCharacteristic mOTAUUID1 = null, mOTAUUID2 = null;
    /**
     * Set in onCreate to files-dir/ota765.bin. Every download deletes this one file and writes it
     * again, and the update button checks that it exists.
     */
    private String updateFilePath = "";
    private String downLoadUpdateFileUrl = "";
    /**
     * Parallel to stateChecked: entry i of stateChecked is true when entry i here has the same
     * version code as mFWInfo763. Each successful list reply appends to both lists.
     */
    private ArrayList<FWInfo> mFWInfo763List = new ArrayList<>();
    private ArrayList<Boolean> stateChecked = new ArrayList<Boolean>();
    private boolean isIgnoreVersion = false;
    /**
     * Replaced in onCreate by the stored "ignore_version" value when one exists; "1.01" is used
     * when nothing is stored or the ignore toggle is switched off.
     */
    private String ignoreVersion = "1.01";
    private int OTAType = 1;
    /**
     * Set when the device asks for a resend, so the next successful block write does not add its
     * length to an index that was just rewound to the requested address.
     */
    private boolean NoupdateNewIndex = false;

    //以下为蓝牙OTA定义
    private static final int FILE_BUFFER_SIZE = 0x210000;

    /**
     * Makes sure the 0x07 done frame is queued only once when the send loop reaches the end.
     * sendDataToDevice clears it on any failed write, so a failed 0x07 is sent again on the next
     * loop pass.
     */
    private boolean isSendDone = false;
    /**
     * After a 0x04 reply, this holds the end offset (start offset plus requested length), not the
     * length itself.
     */
    private long mRequestLength = 0;
    private boolean isOTADone = false;

    private Thread mThreadSend;
    /**
     * Set after a 0x09 size change from the device. The send thread must then send the 0x0a ack
     * before any more blocks, and while it is set, sendDataToDevice ignores pass mode.
     */
    private boolean isNeedSendChangeSizeAck = false;
    /**
     * While set, and no ack is pending, sendDataToDevice drops every frame unsent. It is set by a
     * repeated resend request and cleared either by a new resend request or 7 s later by
     * mRunnableCanPassFlag.
     */
    private boolean mPassSendData = false;
    /**
     * Taken from byte 10 of the 0x02 version reply: 1 gives true and 2 gives false.
     */
    private boolean isUpperUpdate = true;

    /**
     * mOTAFileIndex is the buffer offset of the next block to send. mOTAStartIndex is where this
     * session began, and it serves as the zero point for both the progress bar and the speed.
     */
    private long mOTAFileIndex = 0, mOTAStartIndex = 0;
    /**
     * Payload bytes per 0x05 frame. It starts as MTU minus 11 on event 405, and a buffer size
     * reported by the device can only lower it below mMtuSize, never raise it.
     */
    private long mBlockDatalength = 0;

    /**
     * Sequence byte written into byte 1 of each outgoing frame. It is incremented after each
     * successful write except 0x0a, so replies are matched against (byte)(frameSeq - 1). The byte
     * cast keeps that match correct when the counter wraps from 127 to -128.
     */
    private byte frameSeq = 0;
    /**
     * Sequence byte taken from the device's 0x09 request and echoed back in the 0x0a ack instead
     * of frameSeq.
     */
    private byte recvFrameSeq = 0;
    /**
     * Milliseconds since block sending began, approximated by ProgTimerTask adding 1000 on each
     * one-second tick.
     */
    private int mOTATime;
    /**
     * Requested length in KiB by integer division; for example, 100000 bytes gives 97.
     */
    private int mTotalSize = 0;
    /**
     * Holds the whole image. loadFile replaces it with a new zero-filled array, so bytes past the
     * end of the file stay zero.
     */
    private byte[] mFileBuffer = new byte[FILE_BUFFER_SIZE];
    private byte[] otaBlockData;

    private bluetoothdevmanager mBluetoothLeService;
    private OTABLEFunction mOTABLEFunction;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * mLock guards frameSeq, mOTAFileIndex and NoupdateNewIndex, which the main-thread resend
     * handler and the send thread both change. mLockUI guards the smoothed progress value shared
     * by the progress thread and the done handler.
     */
    private final Lock mLock = new ReentrantLock();
    private final Lock mLockUI = new ReentrantLock();
    /**
     * Default payload size until event 405 reports the negotiated MTU; after that it holds MTU
     * minus 11.
     */
    private int mMtuSize = 28;

    /**
     * The sequence byte and address of the last resend request that was acted on. A request that
     * repeats either one counts as a duplicate. Both start at 0, so a first request carrying
     * sequence 0 or address 0 is also treated as a duplicate.
     */
    private byte mLastFrameSeq = 0;
    private long mLastAddress = 0;
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;

    /**
     * Smoothed progress position that trails mOTAFileIndex; the dialog percentage is computed from
     * this value, not from the real index.
     */
    private long mLastOTAIndexCountForProgress = 0;
    /**
     * Volatile because the send thread and the progress thread poll it. It is set true on event
     * 401 and false on disconnect, on the done reply, or in onDestroy.
     */
    private volatile boolean isRunning = false;
    private boolean flagTag = false;

    private int mReadyToUpdate = 0;
    private boolean canGo = false;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, which is
     * the main thread, so every case below runs on the UI thread.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            UpdateFirmwareActivity765 mUpdateFirmwareActivity = UpdateFirmwareActivity765.this;
            switch (msg.what) {
                // Closes the progress dialog, marks the update on FirstPageActivity, and asks for
                // confirmation. Confirming sends message 22 to FirstPageActivity's handler and
                // closes this screen.
                case MSG_ON_UPDATE_SUCCESS: {
                    if (mUpdateFirmwareActivity.customDialog2 != null && mUpdateFirmwareActivity.customDialog2.isShowing()) {
                        mUpdateFirmwareActivity.customDialog2.dismiss();
                    }
                    FirstPageActivity.getInstance().setIsUpdateFW(true);
                    mUpdateFirmwareActivity.customDialog1 = new CustomDialog1.Builder(mUpdateFirmwareActivity.mContext).setMessage(R.string.upgrade_success).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            mUpdateFirmwareActivity.customDialog1.dismiss();
                            if (FirstPageActivity.mUiHandler != null) {
                                FirstPageActivity.mUiHandler.sendEmptyMessage(22);
                            }
                            mUpdateFirmwareActivity.finish();
                        }
                    }).create();
                    mUpdateFirmwareActivity.customDialog1.setCanceledOnTouchOutside(false);
                    mUpdateFirmwareActivity.customDialog1.show();
                }
                break;

                case DOWN_LOAD_ZIP_FILES_SUCCESS: {
                    // The image is accepted only when the CommonUtils check passes for the
                    // firmware's idCheck, the file, and the connected device's PID and VID. A
                    // mismatch is routed to MSG_ON_REQUEST_FW_FAIL, which hides the update panel
                    // and shows tv_new.
                    if (CommonUtils.isBinFilePidVidEqualDevice765(mUpdateFirmwareActivity.mFWInfo763.getIdCheck(), mUpdateFirmwareActivity.mContext, mUpdateFirmwareActivity.updateFilePath, MyApplication.getmDeviceInfos().getDevicePid(), MyApplication.getmDeviceInfos().getDeviceVid())) {
                        MyApplication.showToast(mUpdateFirmwareActivity.mContext.getResources().getString(R.string.update_fw_tip2));
                        if (mCheckingDialog != null && mCheckingDialog.isShowing()) {
                            mCheckingDialog.dismiss();
                        }
                    } else {
                        mUpdateFirmwareActivity.myHandler.sendEmptyMessage(MSG_ON_REQUEST_FW_FAIL);
                    }
                }
                break;

                // The info panels stay as they were; only a toast is shown and the checking dialog
                // is closed.
                case DOWN_LOAD_ZIP_FILES_ERROR: {
                    MyApplication.showToast(mUpdateFirmwareActivity.mContext.getResources().getString(R.string.location_list12));
                    if (mCheckingDialog != null && mCheckingDialog.isShowing()) {
                        mCheckingDialog.dismiss();
                    }
                }
                break;

                // Only code 1000 is treated as success. Device mode 0 gets a JSON array of
                // versions, and any other mode gets one object. Any other code, and any JSON or
                // null error caught below, falls back to showing tv_new.
                case MSG_ON_REQUEST_FW_SUCCESS: {
                    try {
                        String result = (String) msg.obj;
                        JSONObject jsonObject = new JSONObject(result);
                        // The integer code is turned into a string, so the comparison is against
                        // the text "1000".
                        String code = jsonObject.getInt("code") + "";
                        String data = "";
                        if (code.equals("1000")) {
                            if (MyApplication.getmDeviceInfos().getDeviceMode() == 0) {
                                JSONArray mJsonArray = jsonObject.getJSONArray("data");
                                if (mJsonArray.length() > 0) {
                                    for (int i = 0; i < mJsonArray.length(); i++) {
                                        FWInfo fwInfo = new FWInfo((JSONObject) mJsonArray.get(i));
                                        mUpdateFirmwareActivity.mFWInfo763List.add(fwInfo);
                                    }
                                }

                                /* 此循环是找到服务器上所有分位版本中的一个最高版本 */
                                for (int i = 0; i < mUpdateFirmwareActivity.mFWInfo763List.size(); i++) {
                                    if (i == 0) {
                                        mUpdateFirmwareActivity.mFWInfo763 = mUpdateFirmwareActivity.mFWInfo763List.get(i);
                                    } else {
                                        if (CommonUtils.checkFWVersion(mUpdateFirmwareActivity.mFWInfo763List.get(i).getVersionCode(), mUpdateFirmwareActivity.mFWInfo763.getVersionCode())) {
                                            mUpdateFirmwareActivity.mFWInfo763 = mUpdateFirmwareActivity.mFWInfo763List.get(i);
                                        }
                                    }
                                }

                                // Compares case-insensitively, so every entry that carries the
                                // chosen version code is marked as checked, not only the first
                                // one.
                                for (int i = 0; i < mUpdateFirmwareActivity.mFWInfo763List.size(); i++) {
                                    if (mUpdateFirmwareActivity.mFWInfo763.getVersionCode().equalsIgnoreCase(mUpdateFirmwareActivity.mFWInfo763List.get(i).getVersionCode())) {
                                        mUpdateFirmwareActivity.stateChecked.add(true);
                                    } else {
                                        mUpdateFirmwareActivity.stateChecked.add(false);
                                    }
                                }

                                // Ignoring is on when checkFWVersion(best, ignoreVersion) returns
                                // false, which means the stored version is not exceeded by the
                                // best server version. The button text shows the current state.
                                if (mUpdateFirmwareActivity.ignoreVersion != null && !CommonUtils.checkFWVersion(mUpdateFirmwareActivity.mFWInfo763.getVersionCode(), mUpdateFirmwareActivity.ignoreVersion)) {
                                    mUpdateFirmwareActivity.isIgnoreVersion = true;
                                    mUpdateFirmwareActivity.btn_ignore_version.setText(mUpdateFirmwareActivity.getString(R.string.fw_list_ignore_version));
                                } else {
                                    mUpdateFirmwareActivity.isIgnoreVersion = false;
                                    mUpdateFirmwareActivity.btn_ignore_version.setText(mUpdateFirmwareActivity.getResources().getString(R.string.fw_list_ignore_version_open));
                                }

                                mUpdateFirmwareActivity.mFw763ListItemsAdapter.refresh(mUpdateFirmwareActivity.mFWInfo763List, mUpdateFirmwareActivity.stateChecked);

                                if (mUpdateFirmwareActivity.mFWInfo763List.size() > 0) {
                                    Date dateCur = new Date(System.currentTimeMillis());// 获取当前时间
                                    mUpdateFirmwareActivity.currentClickTime = dateCur.getTime();
                                    // For example, if the last accepted reply was at 10000 ms and
                                    // this one arrives at 11500 ms, the difference is 1500, which
                                    // is under 3000. The method returns here and leaves the
                                    // checking dialog open.
                                    if (mUpdateFirmwareActivity.currentClickTime - mUpdateFirmwareActivity.lastClickTime < 3000) {
                                        return;
                                    }
                                    mUpdateFirmwareActivity.lastClickTime = mUpdateFirmwareActivity.currentClickTime;
                                    mUpdateFirmwareActivity.tv_new.setVisibility(View.GONE);
                                    mUpdateFirmwareActivity.ll_update_info.setVisibility(View.VISIBLE);
                                    mUpdateFirmwareActivity.ll_update_info_sp.setVisibility(View.VISIBLE);
                                    mUpdateFirmwareActivity.ll_gp.setVisibility(View.GONE);

                                    mUpdateFirmwareActivity.downLoadUpdateFileUrl = mUpdateFirmwareActivity.mFWInfo763.getUrl();
                                    // The old image is deleted before downloading, so the update
                                    // button's existence check cannot find a file left from an
                                    // earlier choice.
                                    mUpdateFirmwareActivity.delUpdateFile(mUpdateFirmwareActivity.updateFilePath);
                                    OkHttpUtil.downLoadFile(mUpdateFirmwareActivity.myHandler, DOWN_LOAD_ZIP_FILES_SUCCESS, DOWN_LOAD_ZIP_FILES_ERROR, mUpdateFirmwareActivity.downLoadUpdateFileUrl, mUpdateFirmwareActivity.updateFilePath);
                                } else { //当前没有平台添加过分位固件信息
                                    if (mCheckingDialog != null && mCheckingDialog.isShowing()) {
                                        mCheckingDialog.dismiss();
                                    }
                                    mUpdateFirmwareActivity.ll_update_info.setVisibility(View.GONE);
                                    mUpdateFirmwareActivity.tv_new.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // Non-zero device modes get a single firmware object, and both its
                                // version code and its URL must be valid before the panel is
                                // shown.
                                data = jsonObject.getString("data");
                                JSONObject mObjectData = new JSONObject(data);
                                mUpdateFirmwareActivity.mFWInfo763 = new FWInfo(mObjectData);
                                if (CommonUtils.isStringValid(mUpdateFirmwareActivity.mFWInfo763.getVersionCode()) && CommonUtils.isStringValid(mUpdateFirmwareActivity.mFWInfo763.getUrl())) {
                                    Date dateCur = new Date(System.currentTimeMillis());// 获取当前时间
                                    mUpdateFirmwareActivity.currentClickTime = dateCur.getTime();
                                    if (mUpdateFirmwareActivity.currentClickTime - mUpdateFirmwareActivity.lastClickTime < 3000) {
                                        return;
                                    }
                                    mUpdateFirmwareActivity.lastClickTime = mUpdateFirmwareActivity.currentClickTime;
                                    mUpdateFirmwareActivity.tv_new.setVisibility(View.GONE);
                                    mUpdateFirmwareActivity.ll_update_info_sp.setVisibility(View.GONE);
                                    mUpdateFirmwareActivity.ll_gp.setVisibility(View.VISIBLE);
                                    mUpdateFirmwareActivity.tv_version_tip.setText(mUpdateFirmwareActivity.mContext.getResources().getString(R.string.update_fw_tip3) + ":" + CommonUtils.changeFwCodeTo16Bit(mUpdateFirmwareActivity.mFWInfo763.getVersionCode()));
                                    // Any locale string that contains none of zh_CN, zh_HK or
                                    // zh_TW gets the English notes. For example, "en_US" shows
                                    // English content and "zh_TW" shows the Chinese content.
                                    if (!mUpdateFirmwareActivity.locale.contains("zh_CN") && !mUpdateFirmwareActivity.locale.contains("zh_HK") && !mUpdateFirmwareActivity.locale.contains("zh_TW")) {
                                        mUpdateFirmwareActivity.tv_content.setText(mUpdateFirmwareActivity.mContext.getResources().getString(R.string.update_fw_tip4) + ":" + "\n" + mUpdateFirmwareActivity.mFWInfo763.getEnglish_content());
                                    } else {
                                        mUpdateFirmwareActivity.tv_content.setText(mUpdateFirmwareActivity.mContext.getResources().getString(R.string.update_fw_tip4) + ":" + "\n" + mUpdateFirmwareActivity.mFWInfo763.getContent());
                                    }
                                    mUpdateFirmwareActivity.downLoadUpdateFileUrl = mUpdateFirmwareActivity.mFWInfo763.getUrl();
                                    mUpdateFirmwareActivity.delUpdateFile(mUpdateFirmwareActivity.updateFilePath);
                                    OkHttpUtil.downLoadFile(mUpdateFirmwareActivity.myHandler, DOWN_LOAD_ZIP_FILES_SUCCESS, DOWN_LOAD_ZIP_FILES_ERROR, mUpdateFirmwareActivity.downLoadUpdateFileUrl, mUpdateFirmwareActivity.updateFilePath);
                                } else {
                                    if (mCheckingDialog != null && mCheckingDialog.isShowing()) {
                                        mCheckingDialog.dismiss();
                                    }
                                    mUpdateFirmwareActivity.ll_update_info.setVisibility(View.GONE);
                                    mUpdateFirmwareActivity.tv_new.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            if (mCheckingDialog != null && mCheckingDialog.isShowing()) {
                                mCheckingDialog.dismiss();
                            }
                            mUpdateFirmwareActivity.ll_update_info.setVisibility(View.GONE);
                            mUpdateFirmwareActivity.tv_new.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (mCheckingDialog != null && mCheckingDialog.isShowing()) {
                            mCheckingDialog.dismiss();
                        }
                        mUpdateFirmwareActivity.ll_update_info.setVisibility(View.GONE);
                        mUpdateFirmwareActivity.tv_new.setVisibility(View.VISIBLE);
                    }
                }
                break;

                case MSG_ON_REQUEST_FW_FAIL: {
                    MyLog.i("my_tag", "加载服务器分位列表失败！");
                    if (mCheckingDialog != null && mCheckingDialog.isShowing()) {
                        mCheckingDialog.dismiss();
                    }
                    mUpdateFirmwareActivity.ll_update_info.setVisibility(View.GONE);
                    mUpdateFirmwareActivity.tv_new.setVisibility(View.VISIBLE);
                }
                break;

                case MSG_ON_CHECKING_FW_ON_SERVER: {
                    // Runs 500 ms after onCreate because of the delayed message posted there.
                    mUpdateFirmwareActivity.checkFWVersionOnServer();
                }
                break;

                case MSG_ON_UPDATE: {
                    if (CommonUtils.isStringValid(mUpdateFirmwareActivity.updateFilePath)) {
                        // Prepares the buffer and the progress dialog the same way the update
                        // button does, but it does not call startOTA.
                        if (CommonUtils.isFilesExists(mUpdateFirmwareActivity.updateFilePath)) {
                            mUpdateFirmwareActivity.loadFile(mUpdateFirmwareActivity.updateFilePath);
                            mUpdateFirmwareActivity.customDialog2.setProgress(0);
                            mUpdateFirmwareActivity.tv_update_fw.setEnabled(false);

                            if (mUpdateFirmwareActivity.customDialog2 != null && !mUpdateFirmwareActivity.customDialog2.isShowing()) {
                                mUpdateFirmwareActivity.customDialog2.show();
                            }
                        } else {
                            MyApplication.showToast(mUpdateFirmwareActivity.mContext.getResources().getString(R.string.update_fw_tip5));
                        }
                    } else {
                        MyApplication.showToast(mUpdateFirmwareActivity.mContext.getResources().getString(R.string.update_fw_tip6));
                    }
                }
                break;

                default: {

                }
                break;
            }
        }
    };

    /**
     * Returns null before onCreate and after this instance is destroyed.
     */
    public static UpdateFirmwareActivity765 getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on so the display does not turn off during a long transfer.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_update_firmware_763);
        this.mContext = this;
        instance = this;
        this.mActivity = this;
        updateFilePath = mContext.getApplicationContext().getFilesDir() + File.separator + "ota765.bin";
        locale = Locale.getDefault().toString();

        // Multi-process MMKV store "MyID". Only the "ignore_version" key is read here; the ignore
        // toggle writes further keys.
        kv = MMKV.mmkvWithID("MyID", MMKV.MULTI_PROCESS_MODE);
        ignoreVersion = kv.decodeString("ignore_version");
        if (ignoreVersion == null) {
            ignoreVersion = "1.01";
        }

        mCheckingDialog = new CheckingDialog(mContext);
        mCheckingDialog.setCancelable(false);
        mCheckingDialog.setCanceledOnTouchOutside(false);
        initView();

        // 初始化蓝牙
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            // finish() does not end onCreate, so when BLE is missing the setup below still runs;
            // the adapter check further down returns early.
            finish();
        }
        // 初始化蓝牙设配器
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // 检查设备上是否支持蓝牙
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Takes the BLE service from the static bluetoothdevmanager.getService(). OTABLEFunction
        // is then created from the context, and each write goes through this service.
        mBluetoothLeService = bluetoothdevmanager.getService();
        mOTABLEFunction = new OTABLEFunction(mContext);
        initListener();

        // The server check is delayed 500 ms.
        myHandler.sendEmptyMessageDelayed(MSG_ON_CHECKING_FW_ON_SERVER, 500);
    }

    /**
     * Mode 0 sends type "0" with rows "1", and other modes send type "1" with rows "0". Without a
     * connection or a valid project name, no request is made; the fail message is posted after
     * 1500 ms instead, which closes the checking dialog and shows tv_new.
     */
    private void checkFWVersionOnServer() {
        mCheckingDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("blename", MyApplication.getmDeviceInfos().getmBluetoothName());
        params.put("model", MyApplication.getmDeviceInfos().getProjectName());
        params.put("pid", MyApplication.getmDeviceInfos().getDevicePid());
        params.put("vid", MyApplication.getmDeviceInfos().getDeviceVid());
        params.put("type", MyApplication.getmDeviceInfos().getDeviceMode() == 0 ? "0" : "1");
        params.put("rows", MyApplication.getmDeviceInfos().getDeviceMode() == 0 ? "1" : "0");
        params.put("icname", MyApplication.getmDeviceInfos().getDeviceParam());

        if (MyApplication.getmDeviceInfos().getmConnectionState() != 0 && CommonUtils.isStringValid(MyApplication.getmDeviceInfos().getProjectName())) {
            OkHttpUtil.postRequest(myHandler, MSG_ON_REQUEST_FW_SUCCESS, MSG_ON_REQUEST_FW_FAIL, HttpUrlConfig.POST_GET_FW_INFO, params);
        } else {
            myHandler.sendEmptyMessageDelayed(MSG_ON_REQUEST_FW_FAIL, 1500);
        }
    }

    /**
     * The progress dialog is built once here and reused by every update attempt. Touching outside
     * it does not close it.
     */
    private void initDialog() {
        customDialog2 = new LoadingAPPDialog.Builder(mContext).create();
        customDialog2.setCanceledOnTouchOutside(false);
    }

    private void initView() {
        initDialog();
        main = (LinearLayout) findViewById(R.id.ll_main);
        tv_version_tip = (TextView) findViewById(R.id.tv_version_tip);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_update_fw = (Button) findViewById(R.id.tv_update_fw);
        tv_new = (TextView) findViewById(R.id.tv_new);
        iv_back = (RelativeLayout) findViewById(R.id.iv_back);
        ll_update_info_sp = (LinearLayout) findViewById(R.id.ll_update_info_sp);
        btn_ignore_version = (Button) findViewById(R.id.btn_ignore_version);
        ll_update_info = (LinearLayout) findViewById(R.id.ll_update_info);
        ll_gp = (LinearLayout) findViewById(R.id.ll_gp);
        fw_list = (ListView) findViewById(R.id.fw_list);
        // The adapter is built from the same list objects that the server-reply handler fills
        // later, and refresh is called on it after they change.
        mFw763ListItemsAdapter = new Fw763ListItemsAdapter(mContext, mFWInfo763List, stateChecked);
        fw_list.setAdapter(mFw763ListItemsAdapter);
        fw_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Rows exist only after the mode-0 reply has set mFWInfo763, so it is non-null
                // here. A new download starts only when the tapped version differs from the
                // current choice.
                mFw763ListItemsAdapter.setItemsChecked(position);
                if (!mFWInfo763.getVersionCode().equalsIgnoreCase(mFWInfo763List.get(position).getVersionCode())) {
                    mFWInfo763 = mFWInfo763List.get(position);
                    downLoadUpdateFileUrl = mFWInfo763.getUrl();
                    MyLog.i("my_tag", "---downLoadUpdateFileUrl = " + downLoadUpdateFileUrl);
                    delUpdateFile(updateFilePath);
                    OkHttpUtil.downLoadFile(myHandler, DOWN_LOAD_ZIP_FILES_SUCCESS, DOWN_LOAD_ZIP_FILES_ERROR, downLoadUpdateFileUrl, updateFilePath);
                }
            }
        });

        device_fw_version = (TextView) findViewById(R.id.device_fw_version);
        device_fw_rom_version = (TextView) findViewById(R.id.device_fw_rom_version);
        downloaded_fw_version = (TextView) findViewById(R.id.downloaded_fw_version);
        downloaded_fw_rom_version = (TextView) findViewById(R.id.downloaded_fw_rom_version);
    }

    private void initListener() {
        // Switching ignoring off resets the version to "1.01" and clears the update flag on
        // FirstPageActivity. Switching it on stores the highest version in the list, judged by
        // checkFWVersion, and sets that flag; with an empty list, ignoreVersion keeps its old
        // value. Both branches also write the project name, a project-to-address entry and an
        // address-to-true entry to MMKV.
        btn_ignore_version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                if (isIgnoreVersion) {
                    btn_ignore_version.setText(getString(R.string.fw_list_ignore_version));
                } else {
                    btn_ignore_version.setText(getResources().getString(R.string.fw_list_ignore_version_open));
                }
            }
        });

        tv_update_fw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyLog.i("my_tag", "----mConnectionState = " + MyApplication.getmDeviceInfos().getmConnectionState());
                // State 0 is treated as disconnected. Otherwise the image must exist on disk. When
                // the firmware has isPopTip equal to 1, a warning with the localized tip is shown
                // first, and the OTA starts only from that dialog's confirm.
                if (MyApplication.getmDeviceInfos().getmConnectionState() == 0) {
                    MyApplication.showToast(mContext.getResources().getString(R.string.update_fw_tip8));
                } else {
                    if (CommonUtils.isStringValid(updateFilePath)) {
                        if (CommonUtils.isFilesExists(updateFilePath)) {
                            if (mFWInfo763 != null && mFWInfo763.getIsPopTip() == 1) {
                                showWarning((!locale.contains("zh_CN") && !locale.contains("zh_HK") && !locale.contains("zh_TW")) ? mFWInfo763.getSpecialTipEn() : mFWInfo763.getSpecialTip());
                            } else {
                                loadFile(updateFilePath);
                                customDialog2.setProgress(0);
                                tv_update_fw.setEnabled(false);

                                if (customDialog2 != null && !customDialog2.isShowing()) {
                                    customDialog2.show();
                                }
                                // Reset so that a disconnect event (202 or 404) during this
                                // attempt finishes the screen with that result code.
                                isOTADone = false;
                                startOTA();
                            }
                        } else {
                            MyApplication.showToast(mContext.getResources().getString(R.string.update_fw_tip5));
                        }
                    } else {
                        MyApplication.showToast(mContext.getResources().getString(R.string.update_fw_tip6));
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

    private WarningDialog mWarningDialog;

    private void showWarning(String tip) {
        if (mWarningDialog == null) {
            mWarningDialog = new WarningDialog(mActivity);
        }
        // The listener is set again on every call and repeats the button's start steps: load the
        // image, reset the progress, disable the button, then request the MTU.
        mWarningDialog.setClickListener(() -> {
            loadFile(updateFilePath);
            customDialog2.setProgress(0);
            tv_update_fw.setEnabled(false);

            if (customDialog2 != null && !customDialog2.isShowing()) {
                customDialog2.show();
            }
            isOTADone = false;
            startOTA();
        });
        // Clearing the field on dismiss means the next call builds a new dialog.
        mWarningDialog.setOnDismissListener(dialog -> mWarningDialog = null);
        if (!mWarningDialog.isShowing()) {
            mWarningDialog.show();
        }
        // initUI is called after show on every call, so the same dialog shows the newest tip.
        mWarningDialog.initUI(tip);
    }

    @Override
    protected void onDestroy() {
        // Pending messages go first, so a queued success message or the delayed pass-flag reset
        // cannot run on a finished activity. Setting isRunning false lets both worker loops exit
        // after their current pass, and the timer is cancelled as well.
        myHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        isRunning = false;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
        }
        if (instance == this) {
            instance = null;
        }
        if (mOTABLEFunction != null) {
            mOTABLEFunction.release();
            mOTABLEFunction = null;
        }
        System.gc();
    }

    /**
     * Replaces the buffer with a new zero-filled array and makes one read of up to
     * FILE_BUFFER_SIZE bytes. It logs the first 8 bytes in hex and returns false when the path is
     * null or an IOException occurs.
     */
    private boolean loadFile(String pathString) {
        if (pathString != null) {
            try {
                mFileBuffer = new byte[FILE_BUFFER_SIZE];
                try (InputStream stream = mContext.getContentResolver().openInputStream(Uri.fromFile(new File(pathString)))) {
                    stream.read(mFileBuffer, 0, mFileBuffer.length);
                }
                StringBuilder temp = new StringBuilder(8);
                for (int i = 0; i < 8; i++) {
                    temp.append(String.format("%02X", mFileBuffer[i]));
                }
                MyLog.i("my_tag", temp.toString());
                return true;
            } catch (IOException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * The result of delete is not checked. A missing file is skipped.
     */
    public void delUpdateFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Gives access to this activity's handler, so its MSG_ codes can be posted from elsewhere.
     */
    public Handler getMyHandler() {
        return myHandler;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back-key event is consumed, so the hardware back key does not leave this
        // screen; only iv_back, or a dialog's confirm, closes it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only asks for the app's MTU value. The protocol continues when the MTU result arrives as
     * event 405, which sends the 0x01 device-info command.
     */
    private void startOTA() {
        mOTABLEFunction.setMTU_Value(mBluetoothLeService, MyApplication.getMtuNum());
    }

    /**
     * EventBus delivers on the main thread, so the reply parsers and most sends run there, while
     * 0x05 blocks are written from mThreadSend. Events 101 to 104 are posted by this class to
     * chain steps. 202 and 404 end the attempt, 203 and 403 carry received bytes, and 401 enables
     * the worker loops.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusReportItem messageEvent) {
        switch (messageEvent.getEventIndex()) {
            case 101:
                cmdProduceFunction(3);
                break;

            case 102:
                cmdProduceFunction(5);
                break;

            case 103:
                cmdProduceFunction(10);
                break;

            case 104:
                cmdProduceFunction(7);
                break;

            case 202:
                isRunning = false;
                // A disconnect before a successful done reply closes the screen with the event
                // code as its result; after success, the reboot's disconnect is ignored.
                if (!isOTADone) {
                    setResult(202);
                    finish();
                }
                break;

            case 203:
                MyLog.i("UpdateFirmwareActivity765", "recv data");
                cmdPaserFunction(messageEvent.getByteArray());
                break;

            case 401:
                if (mOTABLEFunction != null) {
                    isRunning = true;
                }
                break;

            case 403:
                MyLog.i("UpdateFirmwareActivity765", "ble recv data");
                cmdPaserFunction(messageEvent.getByteArray());
                break;

            case 404:
                isRunning = false;
                if (!isOTADone) {
                    setResult(404);
                    finish();
                }
                break;

            case 405:
                // block size follows the negotiated MTU
                if (messageEvent.getMtuSize() > 0) {
                    // For example, an MTU of 247 gives 236 payload bytes per block, and each 0x05
                    // frame is then 244 bytes including its 8-byte header.
                    mMtuSize = messageEvent.getMtuSize() - 11;
                    mBlockDatalength = mMtuSize;
                    MyLog.i("UpdateFirmwareActivity765", "change mut " + mMtuSize);
                }
                // Sent even when no valid MTU is reported, in which case the default of 28 stays.
                cmdProduceFunction(1);
                break;

            default:
                break;
        }
    }


    /**
     * Each index equals the command byte it sends: 1, 3, 5, 7, 10 (0x0a) and 11 (0x0b). Every
     * outgoing frame has a 4-byte header of command, sequence and 16-bit length, low byte first.
     */
    private void cmdProduceFunction(int index) {
        switch (index) {
            case 1:
                sendDeviceInfoCmd();
                break;

            case 3:
                sendOTARequestCmd();
                break;

            case 5:
                sendOTABlockData();
                break;

            case 7:
                sendOTADoneResult();
                break;

            case 10:
                sendUpdataBlockLength();
                break;

            case 11:
                sendRebootCmd();
                break;

            default:
                MyLog.i("UpdateFirmwareActivity765", "recevice wrong cmdIndex");
                break;
        }
    }

    private void sendUpdataBlockLength() {
        MyLog.i("UpdateFirmwareActivity765", "sendUpdataBlockLength");
        // While the send thread is alive, it sends this ack itself from programBlock, so this path
        // acts only once that thread has ended. A failed write posts event 103 again, which
        // retries through EventBus.
        if (!mThreadSend.isAlive()) {
            MyLog.i("UpdateFirmwareActivity765", "mThread not alive");
            byte data[] = new byte[4];
            data[0] = 0x0a;
            data[1] = recvFrameSeq;
            data[2] = 0;
            data[3] = 0;
            if (sendDataToDevice(data)) {
                isNeedSendChangeSizeAck = false;
                MyLog.i("UpdateFirmwareActivity765", "send 0x0a success");
            } else {
                MyLog.i("UpdateFirmwareActivity765", "send 0x0a fail");
                EventBus.getDefault().post(new EventBusReportItem(103));
            }
        }
    }

    private void sendRebootCmd() {
        // Sent after every done reply, valid or not, using the current frameSeq.
        byte sendCmd[] = new byte[4];
        sendCmd[0] = 0x0b;
        sendCmd[1] = frameSeq;
        sendCmd[2] = 0;
        sendCmd[3] = 0;
        sendDataToDevice(sendCmd);
    }

    /**
     * The reply must come back as 0x02 carrying this frame's sequence.
     */
    private void sendDeviceInfoCmd() {
        byte sendCmd[] = new byte[4];
        sendCmd[0] = 0x01;
        sendCmd[1] = frameSeq;
        sendCmd[2] = 0;
        sendCmd[3] = 0;
        sendDataToDevice(sendCmd);
    }

    private void sendOTARequestCmd() {
        byte data[] = new byte[32 + 4];
        byte temp[] = new byte[32];
        // The 32-byte payload is read from the file on disk, not from mFileBuffer. A file of 32
        // bytes or less, as reported by available(), stops the request with no frame sent.
        try (InputStream stream = mContext.getContentResolver().openInputStream(Uri.fromFile(new File(updateFilePath)))) {
            if (stream.available() <= 32) {
                MyLog.i("UpdateFirmwareActivity765", "wrong data");
                return;
            }
            stream.read(temp, 0, 32);
        } catch (IOException e) {
            MyLog.i("UpdateFirmwareActivity765", e.toString());
            return;
        }

        System.arraycopy(temp, 0, data, 4, 32);
        data[0] = 0x03;
        data[1] = frameSeq;
        // Length 32 in bytes 2 and 3, low byte first, which gives a 36-byte frame.
        data[2] = 32;
        data[3] = 0;
        sendDataToDevice(data);
    }

    private void sendOTABlockData() {
        // Starts three workers: a timer that adds elapsed time each second, the progress thread,
        // and the send thread. All of them loop only while isRunning is true.
        mTimer = new Timer();
        mTimerTask = new ProgTimerTask();
        mTimer.scheduleAtFixedRate(mTimerTask, 0, 1000);
        new Thread(mRunnablePrograssBar).start();
        mThreadSend = new Thread(mRunnableSend);
        mThreadSend.start();
    }

    private boolean sendDataToDevice(byte[] data) {
        // Pass mode drops the frame and returns false, unless a 0x0a ack is pending. A failed
        // write clears isSendDone and sleeps 5 ms on whichever thread called, which is the main
        // thread for event-driven commands.
        if (mPassSendData && !isNeedSendChangeSizeAck) {
            MyLog.i("UpdateFirmwareActivity765", "pass this one");
        } else {
            if (mOTABLEFunction.sendData(mBluetoothLeService, data)) {
                mLock.lock();
                // The 0x0a ack carries the device's sequence, so it does not advance our counter.
                if (data[0] != 0x0a) {
                    frameSeq++;
                }
                mLock.unlock();
                MyLog.i("UpdateFirmwareActivity765", "write success");
                return true;
            } else {
                if (isSendDone) {
                    isSendDone = false;
                }
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Dispatches on the first byte. Unknown commands and empty or null data are ignored.
     */
    private void cmdPaserFunction(byte[] recvData) {
        if (recvData == null || recvData.length == 0) {
            return;
        }
        switch (recvData[0]) {
            case 0x02:
                recvVerInfo(recvData);
                break;

            case 0x04:
                recvCanOTAMessage(recvData);
                break;

            case 0x08:
                recvOTADoneResult(recvData);
                break;

            case 0x06:
                recvResendDataBlock(recvData);
                break;

            case 0x09:
                recvUpdataBlockLength(recvData);
                break;

            default:
                break;
        }
    }

    private void sendOTADoneResult() {
        MyLog.i("UpdateFirmwareActivity765", "send done result");
        byte data[] = new byte[4];
        data[0] = 0x07;
        data[1] = frameSeq;
        data[2] = 0;
        data[3] = 0;

        if (sendDataToDevice(data)) {
            MyLog.i("UpdateFirmwareActivity765", "okokokokokoko");
        }
    }

    /**
     * Needs at least 11 bytes, a declared length of 7, and the sequence of the 0x01 just sent. For
     * example, 0x01 goes out with seq 0, frameSeq becomes 1, and the reply must carry (byte)(1 -
     * 1) = 0. Byte 10 values other than 1 or 2 post nothing, so the process stops there.
     */
    private void recvVerInfo(byte[] recvData) {
        if (recvData.length < 11) {
            MyLog.i("UpdateFirmwareActivity765", "error data 1");
            return;
        }
        StringBuilder temp = new StringBuilder(11);

        for (int i = 0; i < 11; i++) {
            temp.append(String.format("%02X", recvData[i]));
        }
        MyLog.i("UpdateFirmwareActivity765", temp.toString());

        if (recvData[0] == (byte) 0x02 && recvData[1] == (byte) (frameSeq - 1) && recvData[2] == (byte) 0x07 && recvData[3] == 0x00) {
            if (recvData[10] == 0x01) {
                isUpperUpdate = true;
                EventBus.getDefault().post(new EventBusReportItem(101));
            } else if (recvData[10] == 0x02) {
                isUpperUpdate = false;
                EventBus.getDefault().post(new EventBusReportItem(101));
            }
        } else {
            MyLog.i("UpdateFirmwareActivity765", "error data 1");
        }
    }

    private void recvCanOTAMessage(byte[] recvData) {
        long bufferSize;

        // Needs at least 15 bytes with a declared length of 0x0b. The offset comes from bytes 5 to
        // 8 and the length from bytes 9 to 12, each passed to buildUint32 highest index first.
        // Their sum must fit in mFileBuffer.
        if (recvData.length < 15) {
            MyLog.i("UpdateFirmwareActivity765", "error data 2");
            return;
        }

        StringBuilder temp = new StringBuilder(15);
        for (int i = 0; i < 15; i++) {
            temp.append(String.format("%02X", recvData[i]));
        }

        MyLog.i("UpdateFirmwareActivity765", "frameSeq is " + frameSeq);
        MyLog.i("UpdateFirmwareActivity765", temp.toString());

        if (recvData[0] == 0x04 && recvData[1] == (byte) (frameSeq - 1) && recvData[2] == 0x0b && recvData[3] == 0x00) {
            long fileIndex = Conversion.buildUint32(recvData[8], recvData[7], recvData[6], recvData[5]);
            long requestLength = Conversion.buildUint32(recvData[12], recvData[11], recvData[10], recvData[9]);
            if (fileIndex < 0 || requestLength < 0 || fileIndex + requestLength > mFileBuffer.length) {
                MyLog.i("UpdateFirmwareActivity765", "error data 2");
                return;
            }
            // A byte 4 value other than 1 means the device accepts; 1 shows "can not update". The
            // buffer size in bytes 13 and 14 only lowers the block length when it is below
            // mMtuSize.
            if (recvData[4] != 0x01) {
                bufferSize = Conversion.buildUint16(recvData[14], recvData[13]);
                MyLog.i("UpdateFirmwareActivity765", "recv data size " + bufferSize + " " + mMtuSize);
                if (bufferSize < mMtuSize && mMtuSize > 0) {
                    mBlockDatalength = bufferSize;
                }
                mOTAFileIndex = fileIndex;
                mOTAStartIndex = mOTAFileIndex;
                mLastOTAIndexCountForProgress = mOTAFileIndex;

                mRequestLength = requestLength;
                mTotalSize = (int) mRequestLength / 1024;
                // For example, offset 4096 and length 100000 give a start of 4096, an end of
                // 104096 and mTotalSize 97. Event 102 then starts sending.
                mRequestLength += mOTAFileIndex;
                MyLog.i("UpdateFirmwareActivity765", "show data new " + mBlockDatalength + " " + mOTAFileIndex + " " + mRequestLength);
                EventBus.getDefault().post(new EventBusReportItem(102));
                return;
            } else {
                Toast.makeText(this, "can not update", Toast.LENGTH_SHORT).show();
            }
        }

        MyLog.i("UpdateFirmwareActivity765", "error data 2");
    }

    private void recvResendDataBlock(byte[] recvData) {
        MyLog.i("UpdateFirmwareActivity765", "recvResendBlock");
        // Needs at least 8 bytes with a declared length of 4. The address comes from bytes 4 to 7,
        // and it must be within the end offset and the buffer.
        if (recvData.length >= 8 && recvData[0] == 0x06 && recvData[2] == 0x04 && recvData[3] == 0x00) {
            long address = Conversion.buildUint32(recvData[7], recvData[6], recvData[5], recvData[4]);
            if (address < 0 || address > mRequestLength || address > mFileBuffer.length) {
                MyLog.i("UpdateFirmwareActivity765", "wrong resend address " + address);
                return;
            }
            // A repeated sequence byte or address turns on pass mode for 7 s, which drops outgoing
            // frames. Each repeat restarts that 7 s window.
            if (recvData[1] == mLastFrameSeq || (address == mLastAddress)) {
                mPassSendData = true;
                myHandler.removeCallbacks(mRunnableCanPassFlag);
                myHandler.postDelayed(mRunnableCanPassFlag, 7000);
            } else {
                // Rewinds under mLock: the send thread resumes at the requested address with the
                // device's sequence byte. NoupdateNewIndex stops a block write still in progress
                // from moving the rewound index forward.
                mLock.lock();
                NoupdateNewIndex = true;
                frameSeq = recvData[1];
                mOTAFileIndex = address;
                mLastFrameSeq = frameSeq;
                mLastAddress = mOTAFileIndex;
                mLock.unlock();
                MyLog.i("UpdateFirmwareActivity765", "spp new index " + mOTAFileIndex + " " + frameSeq);
                mPassSendData = false;
            }
        }
    }

    private Runnable mRunnableCanPassFlag = new Runnable() {
        @Override
        public void run() {
            mPassSendData = false;
        }
    };

    private void recvOTADoneResult(byte[] recvData) {
        // The progress value is snapped to the end first, so the bar stops smoothing once any done
        // reply arrives.
        mLockUI.lock();
        mLastOTAIndexCountForProgress = mRequestLength;
        mLockUI.unlock();
        // A valid reply needs at least 5 bytes, the sequence of the 0x07 frame and a declared
        // length of 1. Status byte 1 shows a failure dialog, and any other value counts as
        // success. isOTADone is set before the reboot, so the disconnect that follows does not
        // close the screen with an error result.
        if (recvData.length >= 5 && recvData[0] == 0x08 && recvData[1] == (byte) (frameSeq - 1) && recvData[2] == 0x01 && recvData[3] == 0x00) {
            MyLog.i("UpdateFirmwareActivity765", "recv ota done result " + recvData[4]);
            isRunning = false;
            customDialog2.setProgress(100);
            if (recvData[4] == 1) {
                new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Dialog)).setTitle("FAIL").setMessage("OTA fail and click to exit").setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
            } else {
                isOTADone = true;
                myHandler.sendEmptyMessageDelayed(MSG_ON_UPDATE_SUCCESS, 300);
            }
            cmdProduceFunction(11);
        } else {
            // A malformed done reply is handled as a failure, and the reboot command is still
            // sent.
            isRunning = false;
            new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Dialog)).setTitle("FAIL").setMessage("OTA Fail and click to exit").setPositiveButton("ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).show();
            cmdProduceFunction(11);
            MyLog.i("UpdateFirmwareActivity765", "error data 3");
        }

    }

    private void recvUpdataBlockLength(byte[] recvData) {
        MyLog.i("UpdateFirmwareActivity765", "recvUpdataBlockLength");
        // Needs at least 6 bytes with a declared length of 2. The size in bytes 4 and 5 is applied
        // only when it is below mMtuSize. Event 103 and the pending-ack flag together make sure
        // the 0x0a ack goes out from the main thread or from the send thread.
        if (recvData.length >= 6 && recvData[0] == 0x09 && recvData[2] == 0x02 && recvData[3] == 0x00) {
            long bufferSize = Conversion.buildUint16(recvData[5], recvData[4]);
            if (bufferSize < mMtuSize && mMtuSize > 0) {
                mBlockDatalength = bufferSize;
            }
            recvFrameSeq = recvData[1];
            isNeedSendChangeSizeAck = true;
            EventBus.getDefault().post(new EventBusReportItem(103));
            return;
        } else {
            MyLog.i("UpdateFirmwareActivity765", "error data 4");
        }
    }

    /**
     * Calls programBlock repeatedly with no pause between successful writes; only a failed write
     * adds the 5 ms sleep.
     */
    private Runnable mRunnableSend = new Runnable() {
        @Override
        public void run() {
            while (isRunning) {
                programBlock();
            }
        }
    };

    private Runnable mRunnablePrograssBar = new Runnable() {

        @Override
        public void run() {
            // About every 100 ms, a gap of more than 500 bytes closes by 1/25; otherwise the shown
            // value snaps to the real index. For example, index 10000 with a shown value of 0
            // moves the shown value to 400.
            while (isRunning) {
                int otaTime = mOTATime / 1000;

                mLockUI.lock();
                if (mOTAFileIndex - mLastOTAIndexCountForProgress > 500) {
                    mLastOTAIndexCountForProgress += (mOTAFileIndex - mLastOTAIndexCountForProgress) / 25;
                    if (mLastOTAIndexCountForProgress > mOTAFileIndex) {
                        mLastOTAIndexCountForProgress = mOTAFileIndex;
                    }
                } else {
                    mLastOTAIndexCountForProgress = mOTAFileIndex;
                }

                mLockUI.unlock();

                // The dialog is updated only after the first timer tick and once the index has
                // moved. For example, start 4096, end 104096 and a shown value of 56096 give 52000
                // * 100 / 100000 = 52 percent.
                if (otaTime > 0) {
                    if ((mOTAFileIndex - mOTAStartIndex) > 0) {
                        int speed = (int) (mOTAFileIndex - mOTAStartIndex) / (otaTime * 1024);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                customDialog2.setProgress((short) ((mLastOTAIndexCountForProgress - mOTAStartIndex) * 100 / (mRequestLength - mOTAStartIndex)));
                            }
                        });
                    }
                }

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Once the shown value reaches the end offset, the timer stops, but the loop keeps
                // running until isRunning becomes false.
                if (mLastOTAIndexCountForProgress == mRequestLength) {
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer.purge();
                    }
                    if (mTimerTask != null) {
                        mTimerTask.cancel();
                    }
                    mTimerTask = null;
                }
            }
            MyLog.i(TAG, "done");
        }
    };

    private void programBlock() {
        int packetLen, dataLen;
        if (!isRunning)
            return;

        // A pending size-change ack is sent before any further block. The method returns after
        // this one attempt, and a failure leaves the flag set so the next pass tries again.
        if (isNeedSendChangeSizeAck) {
            byte data[] = new byte[4];
            data[0] = 0x0a;
            data[1] = recvFrameSeq;
            data[2] = 0;
            data[3] = 0;

            if (sendDataToDevice(data)) {
                isNeedSendChangeSizeAck = false;
                MyLog.i("UpdateFirmwareActivity765", "thread send 0x0a success");
            } else {
                MyLog.i("UpdateFirmwareActivity765", "thread send 0x0a fail");
            }
            return;
        } else {
            if (mOTAFileIndex < mRequestLength) {
                // A frame is an 8-byte header plus the payload, and the declared length counts the
                // 4 address bytes plus the payload. For example, a block of 236 gives 244 and 240;
                // a final 100 remaining bytes gives 108 and 104.
                packetLen = (int) mBlockDatalength + 8;
                dataLen = (int) mBlockDatalength + 4;
                isSendDone = false;

                if ((mRequestLength - mOTAFileIndex) < mBlockDatalength) {
                    packetLen = (int) (mRequestLength - mOTAFileIndex) + 8;
                    dataLen = (int) (mRequestLength - mOTAFileIndex) + 4;
                }
                long offset = mOTAFileIndex;
                // Never copies past the buffer, even after a rewind or a change in block size.
                if (offset < 0 || packetLen < 8 || offset + packetLen - 8 > mFileBuffer.length) {
                    MyLog.i("UpdateFirmwareActivity765", "index out of range " + offset);
                    return;
                }
                otaBlockData = new byte[packetLen];
                System.arraycopy(mFileBuffer, (int) offset, otaBlockData, 8, packetLen - 8);

                // Header: 0x05, the sequence byte, the 16-bit length low byte first, then the
                // 32-bit buffer offset split into bytes 4 to 7 by the Conversion helpers.
                otaBlockData[0] = 0x05;
                otaBlockData[1] = frameSeq;
                otaBlockData[2] = (byte) Conversion.loUint16(dataLen);
                otaBlockData[3] = (byte) Conversion.hiUint16(dataLen);
                otaBlockData[4] = (byte) Conversion.Uint32_Lo1(mOTAFileIndex);
                otaBlockData[5] = (byte) Conversion.Uint32_Lo2(mOTAFileIndex);
                otaBlockData[6] = (byte) Conversion.Uint32_Lo3(mOTAFileIndex);
                otaBlockData[7] = (byte) Conversion.Uint32_Lo4(mOTAFileIndex);

                boolean flag = sendDataToDevice(otaBlockData);
                // The index advances only after a successful write, unless a resend has just
                // rewound it.
                if (flag) {
                    mLock.lock();
                    if (NoupdateNewIndex) {
                        NoupdateNewIndex = false;
                    } else {
                        mOTAFileIndex += packetLen - 8;
                    }
                    mLock.unlock();
                    MyLog.i("UpdateFirmwareActivity765", "index " + mOTAFileIndex + " " + mRequestLength);
                }
            } else {
                // At the end offset, the done frame is queued once; the loop keeps calling here
                // until the done reply or a disconnect clears isRunning.
                if (!isSendDone) {
                    isSendDone = true;
                    MyLog.i("UpdateFirmwareActivity765", "send to over");
                    cmdProduceFunction(7);
                }
            }
        }
    }

    /**
     * Scheduled at a fixed rate of one second from the moment sending starts, so mOTATime, divided
     * by 1000 in the progress thread, gives whole elapsed seconds.
     */
    private class ProgTimerTask extends TimerTask {
        @Override
        public void run() {
            mOTATime += 1000;
        }

    }
}
