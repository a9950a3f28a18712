/*
 * Lets the user pick a test firmware image from a server-supplied list, downloads it to ota763.bin
 * in the app's files directory, and writes it to the connected device over BLE. A delayed
 * MSG_ON_REQUEST_FW_SUCCESS message starts the list handling on myHandler, and the download result
 * and the final success dialog also arrive there. The transfer is driven by EventBus events: each
 * device reply is parsed by cmdPaserFunction, which posts the next event, and onMessageEvent maps
 * it to a command sent through cmdProduceFunction, in the order device info, OTA request, block
 * data, done, reboot. Block data is streamed by a background thread that shares index fields with
 * the main thread under mLock, while a second thread smooths progress under mLockUI; both loops
 * run only while isRunning is true.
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

import com.qx.qgbox.R;
import com.qx.qgbox.adapters.Fw763ListItemsAdapter;
import com.qx.qgbox.entitys.FWInfo;
import com.qx.qgbox.ota765.Conversion;
import com.qx.qgbox.ota765.EventBusReportItem;
import com.qx.qgbox.ota765.OTABLEFunction;
import com.qx.qgbox.service.bluetoothdevmanager;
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
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Keeps its live instance in a static field so other screens can reach it through getInstance and
 * getMyHandler.
 */
public class UpdateTestFirmwareActivity765 extends BaseActivity {
    /**
     * Handler message codes; the two DOWN_LOAD_* values are handed to OkHttpUtil.downLoadFile,
     * which reports the download outcome back to myHandler with them.
     */
    public static final int MSG_ON_UPDATE_SUCCESS = 906;
    public static final int DOWN_LOAD_ZIP_FILES_SUCCESS = 907;
    public static final int DOWN_LOAD_ZIP_FILES_ERROR = 908;
    public static final int MSG_ON_REQUEST_FW_SUCCESS = 909;
    public static final int MSG_ON_REQUEST_FW_FAIL = 910;
    private static final int MSG_ON_UPDATE = 911;
    /**
     * Static so the handler cases reach it by class name; it is built uncancellable in onCreate
     * and dismissed when list handling, the download or its device check ends.
     */
    private static CheckingDialog mCheckingDialog;
    public static final String TAG = "UpdateTestFirmwareActivity765";
    private RelativeLayout iv_back;
    private TextView tv_content, tv_version_tip, tv_new;
    private Button tv_update_fw, btn_ignore_version;
    private TextView downloaded_fw_rom_version, downloaded_fw_version, device_fw_rom_version, device_fw_version;
    private ListView fw_list;
    private LinearLayout ll_update_info, ll_update_info_sp, ll_gp, main;
    private CustomDialog1 customDialog1;
    private LoadingAPPDialog customDialog2;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this activity, so a
     * newer instance created before an older one is destroyed keeps its entry.
     */
    private static UpdateTestFirmwareActivity765 instance;

    public static UpdateTestFirmwareActivity765 getInstance() {
        return instance;
    }

    /**
     * Time of the last accepted firmware-list pass; a pass within 3000 ms of it returns early, and
     * the initial 0 lets the first pass through.
     */
    long lastClickTime = 0, currentClickTime = 0;
    private Context mContext;
    private MMKV kv;
    private String locale = null;
    private Fw763ListItemsAdapter mFw763ListItemsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_update_firmware_763);
        mContext = this;
        instance = this;
        mActivity = this;
        // Every download overwrites this one path, and startUpdateFW, loadFile and
        // sendOTARequestCmd all read the image from it.
        updateFilePath = mContext.getApplicationContext().getFilesDir() + File.separator + "ota763.bin";
        //设备语言
        locale = Locale.getDefault().toString();
        kv = MMKV.mmkvWithID("MyID", MMKV.MULTI_PROCESS_MODE);
        // Version the user chose to ignore; "1.01" is used when nothing is stored and is also the
        // value written back when ignoring is turned off.
        ignoreVersion = kv.decodeString("ignore_version");
        if (ignoreVersion == null)
            ignoreVersion = "1.01";
        // Created here, before initView, so every handler case that dismisses it finds a dialog
        // object.
        mCheckingDialog = new CheckingDialog(mContext);
        mCheckingDialog.setCancelable(false);
        mCheckingDialog.setCanceledOnTouchOutside(false);
        initView();
        if (!this.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT)
                    .show();
            finish();
        }
        // Initializes a Bluetooth adapter. For API level 18 and above, get a
        // reference
        // to BluetoothAdapter through BluetoothManager.
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported,
                    Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mBluetoothLeService = bluetoothdevmanager.getService();
        // The OTA helper does the MTU request and the characteristic writes; onDestroy releases it
        // and sets the field to null.
        mOTABLEFunction = new OTABLEFunction(mContext);
        initListener();
        // 909 is MSG_ON_REQUEST_FW_SUCCESS; after 500 ms myHandler reads the firmware list from
        // MyApplication and starts the download.
        myHandler.sendEmptyMessageDelayed(909, 500);
    }

    private void initDialog() {
        // Progress dialog for the transfer; its value is set from the progress thread through
        // runOnUiThread and forced to 100 on a valid done reply.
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
        //固件列表支持看版本和忽略版本
        ll_update_info_sp = findViewById(R.id.ll_update_info_sp);
        btn_ignore_version = findViewById(R.id.btn_ignore_version);
        ll_update_info = (LinearLayout) findViewById(R.id.ll_update_info);
        //固件包选择
        ll_gp = findViewById(R.id.ll_gp);
        fw_list = findViewById(R.id.fw_list);
        // The adapter is built with the initial list and flag objects; MSG_ON_REQUEST_FW_SUCCESS
        // later replaces mFWInfo763List with a new reference and hands both to refresh.
        mFw763ListItemsAdapter = new Fw763ListItemsAdapter(mContext, mFWInfo763List, stateChecked);
        fw_list.setAdapter(mFw763ListItemsAdapter);
        fw_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mFw763ListItemsAdapter.setItemsChecked(position);
                // Downloads again only when a different version is chosen; tapping the current
                // version just moves the check mark.
                if (!mFWInfo763.getVersionCode().equalsIgnoreCase(mFWInfo763List.get(position).getVersionCode())) {
                    mFWInfo763 = mFWInfo763List.get(position);
                    downloadFile();
                }
            }
        });
        //设备版本更新信息
        device_fw_version = (TextView) findViewById(R.id.device_fw_version);
        device_fw_rom_version = (TextView) findViewById(R.id.device_fw_rom_version);
        //下载包版本更新的信息
        downloaded_fw_version = (TextView) findViewById(R.id.downloaded_fw_version);
        downloaded_fw_rom_version = (TextView) findViewById(R.id.downloaded_fw_rom_version);

    }

    private void downloadFile() {
        // Keeps the entry's firmware code for the later code prompt, then deletes the previous
        // image before downloading so the file at updateFilePath belongs to the newly selected
        // entry.
        firmwareCode = mFWInfo763.getFirmwareCode();
        downLoadUpdateFileUrl = mFWInfo763.getUrl();
        MyLog.i("my_tag", "---downLoadUpdateFileUrl = " + downLoadUpdateFileUrl);
        delUpdateFile(updateFilePath);
        OkHttpUtil.downLoadFile(myHandler, DOWN_LOAD_ZIP_FILES_SUCCESS,
                DOWN_LOAD_ZIP_FILES_ERROR, downLoadUpdateFileUrl,
                updateFilePath);
    }

    /**
     * 设置监听
     */
    private void initListener() {
        btn_ignore_version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggle: turning ignoring off restores the default version and passes false to
                // FirstPageActivity.setIsUpdateFW; turning it on stores the highest listed version
                // and passes true.
                if (isIgnoreVersion) {//已经是忽略升级了
                    isIgnoreVersion = false;
                    ignoreVersion = "1.01";
                    MyLog.i("my_tag", "---ignoreVersion = " + ignoreVersion);
                    kv.encode("ProjectName", MyApplication.getmDeviceInfos().getProjectName());
                    kv.encode(MyApplication.getmDeviceInfos().getProjectName(), MyApplication.getmDeviceInfos().getmDeviceAddress());
                    kv.encode(MyApplication.getmDeviceInfos().getmDeviceAddress(), true);
                    kv.encode("ignore_version", ignoreVersion);
                    FirstPageActivity.getInstance().setIsUpdateFW(false);
                } else {//不忽略
                    isIgnoreVersion = true;//开启忽略升级
                    // Entry 0 seeds the pick and a later entry replaces it when checkFWVersion
                    // ranks its version above the current pick, leaving the highest-ranked version
                    // in ignoreVersion.
                    for (int i = 0; i < mFWInfo763List.size(); i++) {
                        if (i == 0) {
                            ignoreVersion = mFWInfo763List.get(i).getVersionCode();
                        } else if (CommonUtils.checkFWVersion(mFWInfo763List.get(i).getVersionCode(), ignoreVersion)) {
                            ignoreVersion = mFWInfo763List.get(i).getVersionCode();
                        }
                    }
                    MyLog.i("my_tag", "---ignoreVersion = " + ignoreVersion);
                    // Writes the same four keys as the other branch: the project name, the device
                    // address under the project name, a true flag under that address, and
                    // ignore_version.
                    kv.encode("ProjectName", MyApplication.getmDeviceInfos().getProjectName());
                    kv.encode(MyApplication.getmDeviceInfos().getProjectName(), MyApplication.getmDeviceInfos().getmDeviceAddress());
                    kv.encode(MyApplication.getmDeviceInfos().getmDeviceAddress(), true);
                    kv.encode("ignore_version", ignoreVersion);
                    FirstPageActivity.getInstance().setIsUpdateFW(true);
                }
                // The button label follows the new state: the ignore text while ignoring is on,
                // the open text otherwise.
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
                // A connection state of 0 stops here with a toast, since every OTA command needs
                // the BLE link.
                if (MyApplication.getmDeviceInfos().getmConnectionState() == 0) {
                    MyApplication.showToast(mContext.getResources().getString(R.string.update_fw_tip8));
                    return;
                }
                //固件升级前需要处于连接状态下
                String tip = "";
                // Entries with isPopTip 1 show a locale-specific warning first; its confirm
                // callback then makes the same code-check-or-start choice as the else branch
                // below.
                if (mFWInfo763 != null && mFWInfo763.getIsPopTip() == 1) {
                    // Simplified Chinese, Hong Kong and Taiwan locales get the Chinese tip; every
                    // other locale gets the English one.
                    if (locale.contains("zh_CN") || locale.contains("zh_HK") || locale.contains("zh_TW")) {
                        tip = mFWInfo763.getSpecialTip();
                    } else {
                        tip = mFWInfo763.getSpecialTipEn();
                    }
                    showWarning(tip);
                } else {
                    // A non-empty firmware code on the selected entry means the user must type it
                    // before the update may start.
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
            public void onClick(View view) {
                finish();
            }
        });
    }

    private WarningDialog mWarningDialog;
    private Activity mActivity;

    private void showWarning(String tip) {
        // Reuses the dialog while it exists; the dismiss listener clears the field so the next
        // call builds a fresh one, and initUI runs after show so the text lands on the visible
        // dialog.
        if (mWarningDialog == null)
            mWarningDialog = new WarningDialog(mActivity);
        mWarningDialog.setClickListener(() -> {
            if (CommonUtils.isStringValid(firmwareCode)) {
                showInputDialog();
            } else {
                startUpdateFW();
            }
        });
        mWarningDialog.setOnDismissListener(dialog -> mWarningDialog = null);
        if (!mWarningDialog.isShowing())
            mWarningDialog.show();
        mWarningDialog.initUI(tip);
    }

    private InputDialog mInputDialog = null;
    private String firmwareCode = "";

    private void showInputDialog() {
        if (mInputDialog == null) {
            mInputDialog = new InputDialog(mContext);
        }
        mInputDialog.initTitle(mContext.getResources().getString(R.string.firmware_code_title));
        mInputDialog.setClickListener(new InputDialog.ClickListenerInterface() {
            @Override
            public void tv_sure(String inputText) {
                // The typed text must be valid and equal the entry's code ignoring case; in both
                // outcomes the dialog closes, and a wrong code only shows a toast while cancel
                // leaves the screen.
                if (CommonUtils.isStringValid(inputText) && firmwareCode.equalsIgnoreCase(inputText)) {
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
        // Anchored to the root layout and centred.
        mInputDialog.showAtLocation(main, Gravity.CENTER, 0, 0);
    }

    private void startUpdateFW() {
        // The image is loaded into mFileBuffer before startOTA because recvCanOTAMessage checks
        // ranges against that buffer and programBlock copies blocks from it.
        if (CommonUtils.isStringValid(updateFilePath)) {
            if (CommonUtils.isFilesExists(updateFilePath)) {
                //开始更新固件流程
                loadFile(updateFilePath);
                customDialog2.setProgress(0);
                // Disabling the button keeps a second tap from restarting the flow while the
                // transfer runs.
                tv_update_fw.setEnabled(false);
                if (customDialog2 != null && !customDialog2.isShowing()) {
                    customDialog2.show();
                }
                // Only the MTU request happens here; the 405 event that follows sets the block
                // size and sends the device-info command that opens the exchange.
                startOTA();
            } else {
                MyApplication.showToast(mContext.getResources().getString(R.string.update_fw_tip5));
            }
        } else {
            MyApplication.showToast(mContext.getResources().getString(R.string.update_fw_tip6));
        }
    }

    @Override
    protected void onDestroy() {
        // Pending handler messages are dropped first so no download or list result runs against a
        // destroyed screen.
        myHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clearing isRunning ends the loops in mRunnableSend and mRunnablePrograssBar at their
        // next check.
        isRunning = false;
        if (mTimer != null) {
            mTimer.cancel();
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
     * 2162688 bytes is 2 MiB plus 64 KiB; device-requested ranges in recvCanOTAMessage and
     * recvResendDataBlock are bounded by this length.
     */
    private static final int FILE_BUFFER_SIZE = 2162688;
    private byte[] mFileBuffer = new byte[FILE_BUFFER_SIZE];

    private boolean loadFile(String fileName) {
        if (fileName != null) {
            try {
                // A fresh zeroed buffer per load, so bytes past the end of a shorter image read as
                // 0 rather than data left from an earlier file.
                mFileBuffer = new byte[FILE_BUFFER_SIZE];
                try (InputStream is = mContext.getContentResolver().openInputStream(
                        Uri.fromFile(new File(fileName)))) {
                    // One read call from offset 0 into the whole buffer; the first 8 bytes are
                    // then logged in hex.
                    is.read(mFileBuffer, 0, mFileBuffer.length);
                }
                StringBuilder stringBuilder = new StringBuilder(8);
                for (int i = 0; i < 8; i++) {
                    stringBuilder.append(String.format("%02X", mFileBuffer[i]));
                }
                MyLog.i("my_tag", stringBuilder.toString());
                return true;
            } catch (IOException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    public void delUpdateFile(String updateFilePath) {
        File file = new File(updateFilePath);
        if (file.exists()) {
            file.delete();
        }
    }

    public Handler getMyHandler() {
        return myHandler;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for the first back-key press, consuming it instead of passing it to the
        // default handling; presses with a repeat count go to super, and the on-screen back view
        // still calls finish.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void startOTA() {
        // The requested size comes from MyApplication.getMtuNum; the 405 case in onMessageEvent
        // reads the negotiated size from its event.
        mOTABLEFunction.setMTU_Value(mBluetoothLeService, MyApplication.getMtuNum());
    }

    private BluetoothAdapter mBluetoothAdapter;
    private bluetoothdevmanager mBluetoothLeService;
    /**
     * Set by event 401 and cleared on a done reply, on events 404 and 202 and in onDestroy;
     * volatile because the send and progress threads poll it.
     */
    private volatile boolean isRunning;
    private OTABLEFunction mOTABLEFunction;
    /**
     * Milliseconds elapsed, advanced by ProgTimerTask once a second and divided by 1000 in the
     * progress thread.
     */
    private int mOTATime;
    private long mLastOTAIndexCountForProgress;
    /**
     * 0x2902 is the standard Client Characteristic Configuration descriptor, written to enable
     * notifications.
     */
    private UUID uuidDescriptor = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private UUID uuid_ota1 = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
    private UUID uuid_ota2 = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");
    private BluetoothGattCharacteristic mOTAUUID1 = null;
    private BluetoothGattCharacteristic mOTAUUID2 = null;
    private String updateFilePath = "";
    private String downLoadUpdateFileUrl = "";
    private ArrayList<FWInfo> mFWInfo763List = new ArrayList<>();
    private FWInfo mFWInfo763;
    private ArrayList<Boolean> stateChecked = new ArrayList<>();
    private boolean isIgnoreVersion = false;
    private String ignoreVersion = "1.01";

    private int OTAType = 1;
    /**
     * Set when a resend request moves mOTAFileIndex, so programBlock does not add the length of
     * the block already in flight to the new index.
     */
    private boolean NoupdateNewIndex = false;
    /**
     * True once the done command has been started; sendDataToDevice clears it after a failed write
     * so programBlock sends the done command again.
     */
    private boolean isSendDone = false;

    /**
     * After recvCanOTAMessage this holds an end offset, the start offset plus the requested
     * length, not a length.
     */
    private long mRequestLength = 0;
    /**
     * Address and sequence of the last accepted resend request; a new request matching either of
     * them is treated as a repeat.
     */
    private long mLastAddress;
    private byte mLastFrameSeq;

    private boolean isOTADone = false;
    /**
     * Set when the device announces a new block length; programBlock sends the command-10
     * acknowledgement before more data, and sendDataToDevice lets it through even while writes are
     * being passed over.
     */
    private boolean isNeedSendChangeSizeAck = false;
    /**
     * While true, sendDataToDevice drops writes; set by a repeated resend request and cleared 7 s
     * later or by the next accepted request.
     */
    private boolean mPassSendData = false;
    private boolean isUpperUpdate = true;


    private byte[] otaBlockData;
    private long mOTAFileIndex = 0;
    private long mOTAStartIndex = 0;
    private long mBlockDatalength = 0;
    /**
     * Sequence byte of outgoing frames, incremented after each successful write except command 10;
     * replies are matched against frameSeq - 1 cast to byte, so the wrap from 127 to -128 still
     * compares equal.
     */
    private byte frameSeq = 0;
    /**
     * Sequence taken from the device's block-length frame and echoed in the command-10
     * acknowledgement.
     */
    private byte recvFrameSeq = 0;
    private int mTotalSize = 0;

    /**
     * mLock guards frameSeq and mOTAFileIndex between the send thread and the main-thread resend
     * handler; mLockUI guards the shown progress position.
     */
    private final Lock mLock = new ReentrantLock();
    private final Lock mLockUI = new ReentrantLock();

    /**
     * Largest data length per block; 28 until event 405 sets it to the negotiated MTU minus 11.
     */
    private int mMtuSize = 28;

    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    private boolean flagTag = false;

    private int mReadyToUpdate = 0;
    private boolean canGo = false;

    /**
     * Runs on the main thread; 101, 102 and 103 are posted in this class after a reply is parsed,
     * while 104, 401, 403, 405, 203, 404 and 202 are not posted here, and 403 and 203 both hand a
     * received frame to the same parser.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusReportItem iteminfo) {
        int type = iteminfo.getEventIndex();
        switch (type) {
            case 401:
                // The loops may only start once the link is ready and the OTA helper still exists.
                if (mOTABLEFunction != null)
                    isRunning = true;
                break;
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
            case 403:
                MyLog.e(TAG, "ble recv data");
                cmdPaserFunction(iteminfo.getByteArray());
                break;
            case 405:
                if (iteminfo.getMtuSize() > 0) {
                    // A block frame is 8 header bytes plus data, so MTU minus 11 keeps a full
                    // frame at MTU minus 3, the largest ATT write payload; with MTU 247 the block
                    // is 236 bytes and the frame 244.
                    mBlockDatalength = mMtuSize = iteminfo.getMtuSize() - 11;
                    MyLog.e(TAG, "change mut " + mMtuSize);
                }
                // Device info is the first command of the exchange, sent even when no size was
                // reported.
                cmdProduceFunction(1);
                break;
            case 203:
                MyLog.e(TAG, "recv data");
                cmdPaserFunction(iteminfo.getByteArray());
                break;
            case 404:
                isRunning = false;
                // After a successful done reply isOTADone is set, so a 404 or 202 arriving
                // afterwards leaves the success dialog in place; otherwise the screen closes with
                // the event code as its result.
                if (!isOTADone) {
                    setResult(404);
                    finish();
                }
                break;
            case 202:
                isRunning = false;
                if (!isOTADone) {
                    setResult(202);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Maps a command number to its sender; each frame sent starts with that number as byte 0, and
     * 11 is reached only from recvOTADoneResult.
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
                MyLog.e(TAG, "recevice wrong cmdIndex");
                break;
        }
    }

    private void sendUpdataBlockLength() {
        MyLog.e(TAG, "sendUpdataBlockLength");
        // While the send thread is running it sends this acknowledgement itself through
        // isNeedSendChangeSizeAck, so only the not-running case is handled here.
        if (!mThreadSend.isAlive()) {
            MyLog.e(TAG, "mThread not alive");

            byte cmdBlock[] = new byte[4];
            cmdBlock[0] = 10;
            cmdBlock[1] = recvFrameSeq;
            cmdBlock[2] = (byte) 0;
            cmdBlock[3] = (byte) 0;

            // Byte 1 echoes the device's sequence, and a failed write posts event 103 again, which
            // calls this method once more.
            if (sendDataToDevice(cmdBlock)) {
                isNeedSendChangeSizeAck = false;
                MyLog.e(TAG, "send 0x0a success");
            } else {
                MyLog.e(TAG, "send 0x0a fail");
                EventBus.getDefault().post(new EventBusReportItem(103));
            }
        }
    }

    /**
     * The reboot write's result is not checked, and the frame uses the same 4-byte header with no
     * payload.
     */
    private void sendRebootCmd() {
        byte cmdBlock_reboot[] = new byte[4];
        cmdBlock_reboot[0] = 11;
        cmdBlock_reboot[1] = frameSeq;
        cmdBlock_reboot[2] = (byte) 0;
        cmdBlock_reboot[3] = (byte) 0;
        sendDataToDevice(cmdBlock_reboot);
    }

    private void sendDeviceInfoCmd() {
        // Frame layout shared by all commands: command, sequence, then the payload length as a
        // 16-bit value in bytes 2 and 3, here 0.
        byte cmdBlock_info[] = new byte[4];
        cmdBlock_info[0] = 1;
        cmdBlock_info[1] = frameSeq;
        cmdBlock_info[2] = (byte) 0;
        cmdBlock_info[3] = (byte) 0;
        sendDataToDevice(cmdBlock_info);
    }

    /**
     * Payload is the first 32 bytes of the image, read fresh from the file rather than from
     * mFileBuffer; a file whose available() count is 32 or less is rejected without sending.
     */
    private void sendOTARequestCmd() {
        byte[] cmdBlockReq = new byte[4 + 32];
        byte[] bufferTmp = new byte[32];
        try (InputStream bufferInputStream = mContext.getContentResolver().openInputStream(
                Uri.fromFile(new File(updateFilePath)))) {
            if (bufferInputStream.available() > 32) {
                bufferInputStream.read(bufferTmp, 0, 32);
            } else {
                MyLog.e(TAG, "wrong data");
                return;
            }
        } catch (IOException e) {
            MyLog.e(TAG, e.toString());
            return;
        }

        System.arraycopy(bufferTmp, 0, cmdBlockReq, 4, 32);
        cmdBlockReq[0] = 3;
        cmdBlockReq[1] = frameSeq;
        // Length 32 in byte 2 and 0 in byte 3 matches the 32 payload bytes placed after the 4-byte
        // header.
        cmdBlockReq[2] = (byte) 32;
        cmdBlockReq[3] = (byte) 0;
        sendDataToDevice(cmdBlockReq);
    }

    private void sendOTABlockData() {
        // Starts the one-second elapsed-time timer, the progress thread and the send thread; the
        // two threads stop when isRunning clears, and the timer is cancelled once progress reaches
        // the end or in onDestroy.
        mTimer = new Timer();
        mTimerTask = new ProgTimerTask();
        mTimer.scheduleAtFixedRate(mTimerTask, 0, 1000);
        new Thread(mRunnablePrograssBar).start();
        mThreadSend = new Thread(mRunnableSend);
        mThreadSend.start();
    }

    private boolean sendDataToDevice(byte buffer[]) {
        boolean isSendSuccess;
        // A dropped write reports failure, so programBlock leaves mOTAFileIndex unchanged and
        // sends the same block again once the pass flag clears.
        if (mPassSendData && !isNeedSendChangeSizeAck) {
            isSendSuccess = false;
            MyLog.e(TAG, "pass this one");
        } else if ((isSendSuccess = mOTABLEFunction.sendData(mBluetoothLeService, buffer))) {
            mLock.lock();
            // Command 10 echoes the device's sequence instead of using frameSeq, so it must not
            // advance the counter.
            if (buffer[0] != 10)
                frameSeq++;
            mLock.unlock();
            MyLog.e(TAG, "write success");
        } else {
            // If the write that failed was the done command, clearing the flag makes programBlock
            // send it again.
            if (isSendDone) {
                isSendDone = false;
            }
            try {
                // A short pause after a failed write keeps the send loop from spinning.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return isSendSuccess;
    }

    private void sendOTADoneResult() {
        MyLog.e(TAG, "send done result");
        byte cmdBlock_done[] = new byte[4];
        cmdBlock_done[0] = 7;
        cmdBlock_done[1] = frameSeq;
        cmdBlock_done[2] = (byte) 0;
        cmdBlock_done[3] = (byte) 0;
        // Only logged; a failed write is retried through isSendDone when this came from
        // programBlock.
        if (sendDataToDevice(cmdBlock_done))
            MyLog.e(TAG, "okokokokokoko");
    }

    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Tells FirstPageActivity with setIsUpdateFW(true) and, when the user confirms,
                // sends message 22 to its handler before closing this screen.
                case MSG_ON_UPDATE_SUCCESS:
                    if (customDialog2 != null && customDialog2.isShowing()) customDialog2.dismiss();
                    FirstPageActivity.getInstance().setIsUpdateFW(true);
                    customDialog1 = new CustomDialog1.Builder(mContext)
                            .setMessage(R.string.upgrade_success)
                            .setPositiveButton(R.string.confirm,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            customDialog1.dismiss();
                                            if (FirstPageActivity.getInstance().mUiHandler != null) {
                                                FirstPageActivity.getInstance().mUiHandler.sendEmptyMessage(22);
                                            }
                                            UpdateTestFirmwareActivity765.this.finish();
                                        }
                                    }).create();
                    customDialog1.setCanceledOnTouchOutside(false);
                    customDialog1.show();
                    break;
                case DOWN_LOAD_ZIP_FILES_SUCCESS:
                    //在已连接的情况下升级固件还要判断升级固件的版本和设备的型号的版本是否匹配
                    if (!CommonUtils.isBinFilePidVidEqualDevice765(mFWInfo763.getIdCheck(), mContext, updateFilePath, MyApplication.getmDeviceInfos().getDevicePid(), MyApplication.getmDeviceInfos().getDeviceVid())) {
                        myHandler.sendEmptyMessage(MSG_ON_REQUEST_FW_FAIL);
                    } else {
                        MyApplication.showToast(mContext.getResources().getString(R.string.update_fw_tip2));
                        if (UpdateTestFirmwareActivity765.mCheckingDialog != null && UpdateTestFirmwareActivity765.mCheckingDialog.isShowing()) {
                            UpdateTestFirmwareActivity765.mCheckingDialog.dismiss();
                        }
                    }
                    break;
                case DOWN_LOAD_ZIP_FILES_ERROR:
                    MyApplication.showToast(mContext.getResources().getString(R.string.location_list12));
                    if (UpdateTestFirmwareActivity765.mCheckingDialog != null && UpdateTestFirmwareActivity765.mCheckingDialog.isShowing()) {
                        UpdateTestFirmwareActivity765.mCheckingDialog.dismiss();
                    }
                    break;
                case MSG_ON_REQUEST_FW_SUCCESS:
                    // Device mode 0 shows the whole list with the ignore option; any other mode
                    // shows only the newest entry with its release notes.
                    mFWInfo763List = MyApplication.getmTestFWInfoList();
                    if (MyApplication.getmDeviceInfos().getDeviceMode() == 0) {
                        //取最新版本
                        for (int i = 0; i < mFWInfo763List.size(); i++) {
                            if (i == 0) {
                                mFWInfo763 = mFWInfo763List.get(i);
                            } else if (CommonUtils.checkFWVersion(mFWInfo763List.get(i).getVersionCode(), mFWInfo763.getVersionCode())) {
                                mFWInfo763 = mFWInfo763List.get(i);
                            }
                        }
                        // One flag per entry, true wherever the version equals the pick, so every
                        // duplicate of that version is checked; flags are appended to the list
                        // already held.
                        for (int i = 0; i < mFWInfo763List.size(); i++) {
                            if (mFWInfo763.getVersionCode().equalsIgnoreCase(mFWInfo763List.get(i).getVersionCode())) {
                                stateChecked.add(true);
                            } else {
                                stateChecked.add(false);
                            }
                        }
                        // Ignoring is on when checkFWVersion does not rank the newest listed
                        // version above the stored ignore version.
                        if (ignoreVersion != null && mFWInfo763 != null && !CommonUtils.checkFWVersion(mFWInfo763.getVersionCode(), ignoreVersion)) {
                            isIgnoreVersion = true;//当前是忽略升级
                            btn_ignore_version.setText(getString(R.string.fw_list_ignore_version));
                        } else {
                            isIgnoreVersion = false;
                            btn_ignore_version.setText(getResources().getString(R.string.fw_list_ignore_version_open));
                        }
                        mFw763ListItemsAdapter.refresh(mFWInfo763List, stateChecked);
                        if (mFWInfo763List.size() > 0) {
                            Date date = new Date(System.currentTimeMillis());
                            currentClickTime = date.getTime();
                            // Within 3000 ms of the last accepted pass the handler returns before
                            // showing anything or downloading.
                            if ((currentClickTime - lastClickTime) < 3 * 1000L) {
                                return;
                            }
                            lastClickTime = currentClickTime;
                            tv_new.setVisibility(View.GONE);
                            ll_update_info.setVisibility(View.VISIBLE);
                            ll_update_info_sp.setVisibility(View.VISIBLE);
                            ll_gp.setVisibility(View.GONE);
                            //下载固件包
                            downloadFile();
                        } else {
                            if (UpdateTestFirmwareActivity765.mCheckingDialog != null && UpdateTestFirmwareActivity765.mCheckingDialog.isShowing()) {
                                UpdateTestFirmwareActivity765.mCheckingDialog.dismiss();
                            }
                            ll_update_info.setVisibility(View.GONE);
                            tv_new.setVisibility(View.VISIBLE);
                        }
                    } else {//没有忽略升级功能
                        //取最新版本
                        for (int i = 0; i < mFWInfo763List.size(); i++) {
                            if (i == 0) {
                                mFWInfo763 = mFWInfo763List.get(i);
                            } else if (CommonUtils.checkFWVersion(mFWInfo763List.get(i).getVersionCode(), mFWInfo763.getVersionCode())) {
                                mFWInfo763 = mFWInfo763List.get(i);
                            }
                        }
                        Date date = new Date(System.currentTimeMillis());
                        currentClickTime = date.getTime();
                        // An empty list leaves mFWInfo763 null, which ends in the failure case.
                        if (mFWInfo763 == null) {
                            myHandler.sendEmptyMessage(MSG_ON_REQUEST_FW_FAIL);
                            break;
                        }

                        if ((currentClickTime - lastClickTime) < 3 * 1000L) {
                            return;
                        }
                        lastClickTime = currentClickTime;
                        tv_new.setVisibility(View.GONE);
                        //询问升级
                        ll_update_info_sp.setVisibility(View.GONE);
                        ll_gp.setVisibility(View.VISIBLE);
                        // The version code is shown after conversion by changeFwCodeTo16Bit.
                        tv_version_tip.setText(mContext.getResources().getString(R.string.update_fw_tip3) + ":" + CommonUtils.changeFwCodeTo16Bit(mFWInfo763.getVersionCode()));
                        if (locale.contains("zh_CN") || locale.contains("zh_HK") || locale.contains("zh_TW")) {
                            tv_content.setText(mContext.getResources().getString(R.string.update_fw_tip4) + ":" + "\n"
                                    + mFWInfo763.getContent());
                        } else {
                            tv_content.setText(mContext.getResources().getString(R.string.update_fw_tip4) + ":" + "\n"
                                    + mFWInfo763.getEnglish_content());
                        }
                        //下载固件包
                        downloadFile();
                    }
                    break;
                case MSG_ON_REQUEST_FW_FAIL:
                    MyLog.i("my_tag", "加载服务器分位列表失败！");
                    if (UpdateTestFirmwareActivity765.mCheckingDialog != null && UpdateTestFirmwareActivity765.mCheckingDialog.isShowing()) {
                        UpdateTestFirmwareActivity765.mCheckingDialog.dismiss();
                    }
                    ll_update_info.setVisibility(View.GONE);
                    tv_new.setVisibility(View.VISIBLE);
                    break;
                case MSG_ON_UPDATE:
                    // Same preparation as startUpdateFW without startOTA: it loads the image and
                    // shows the dialog but does not request the MTU.
                    if (CommonUtils.isStringValid(updateFilePath)) {
                        if (CommonUtils.isFilesExists(updateFilePath)) {
                            loadFile(updateFilePath);
                            customDialog2.setProgress(0);
                            tv_update_fw.setEnabled(false);
                            if (customDialog2 != null && !customDialog2.isShowing()) {
                                customDialog2.show();
                            }
                        } else {
                            MyApplication.showToast(mContext.getResources().getString(R.string.update_fw_tip5));
                        }
                    } else {
                        MyApplication.showToast(mContext.getResources().getString(R.string.update_fw_tip6));
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private Runnable mRunnablePrograssBar = new Runnable() {

        @Override
        public void run() {
            // Polls every 100 ms until isRunning clears.
            while (isRunning) {

                int OTATime = mOTATime / 1000;
                mLockUI.lock();
                // Smooths the shown position: with a gap over 500 bytes it moves 1/25 of the gap
                // per pass, otherwise it snaps to the index; from index 10000 and shown 0 it goes
                // to 400, then 784.
                if (mOTAFileIndex - mLastOTAIndexCountForProgress > 500) {
                    mLastOTAIndexCountForProgress += (mOTAFileIndex - mLastOTAIndexCountForProgress) / 25;

                    // Caps the shown position at the current index, which a resend request can
                    // move back between the two reads.
                    if (mLastOTAIndexCountForProgress > mOTAFileIndex) {
                        mLastOTAIndexCountForProgress = mOTAFileIndex;
                    }
                } else {
                    mLastOTAIndexCountForProgress = mOTAFileIndex;
                }
                mLockUI.unlock();

                // Nothing is posted before the first second or before data moves; with start 0,
                // end 69632 and shown 34816 the bar is set to 34816*100/69632 = 50.
                if (OTATime > 0 && (mOTAFileIndex - mOTAStartIndex) > 0) {
                    int speed = (int) (mOTAFileIndex - mOTAStartIndex) / (OTATime * 1024);
                    runOnUiThread(new Runnable() { // UI界面的更新等相关操作
                        @Override
                        public void run() {
                            customDialog2.setProgress((short)((mLastOTAIndexCountForProgress-mOTAStartIndex)*100/(mRequestLength-mOTAStartIndex)));
                        }
                    });
                }

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Once the shown position reaches the end offset the elapsed-time timer is
                // stopped; recvOTADoneResult also sets it there.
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
            MyLog.e(TAG, "done");
        }
    };

    private class ProgTimerTask extends TimerTask {
        @Override
        public void run() {
            mOTATime += 1000;
        }
    }

    private void cmdPaserFunction(byte recv[]) {
        // Null or empty frames are ignored, as are unknown codes in byte 0.
        if (recv == null || recv.length == 0) {
            return;
        }
        switch (recv[0]) {
            case 2:
                recvVerInfo(recv);
                break;
            case 4:
                recvCanOTAMessage(recv);
                break;
            case 6:
                recvResendDataBlock(recv);
                break;
            case 8:
                recvOTADoneResult(recv);
                break;
            case 9:
                recvUpdataBlockLength(recv);
                break;
            default:
                break;
        }
    }

    private void recvVerInfo(byte recv[]) {
        // A valid reply is 11 bytes: the 4-byte header with payload length 7, and the update mode
        // in byte 10.
        if (recv.length < 11) {
            MyLog.e(TAG, "error data 1");
            return;
        }
        StringBuilder stringBuilder = new StringBuilder(11);
        for (int i = 0; i < 11; i++) {
            stringBuilder.append(String.format("%02X", recv[i]));
        }
        MyLog.e(TAG, stringBuilder.toString());
        // The reply must echo the sequence of the last frame sent, frameSeq - 1, because a
        // successful write has already advanced frameSeq.
        if (recv[0] == 2 && recv[1] == (byte) (frameSeq - 1) && recv[2] == 7
                && recv[3] == 0) {
            // Mode 1 or 2 is recorded in isUpperUpdate and leads to the OTA request through event
            // 101; any other value stops the exchange here.
            if (recv[10] == 1) {
                isUpperUpdate = true;
                EventBus.getDefault().post(new EventBusReportItem(101));
            } else if (recv[10] == 2) {
                isUpperUpdate = false;
                EventBus.getDefault().post(new EventBusReportItem(101));
            }
        } else {
            MyLog.e(TAG, "error data 1");
        }
    }

    private void recvCanOTAMessage(byte[] recv) {
        if (recv.length < 15) {
            MyLog.e(TAG, "error data 2");
            return;
        }
        StringBuilder stringBuilder = new StringBuilder(15);
        for (int i = 0; i < 15; i++) {
            stringBuilder.append(String.format("%02X", recv[i]));
        }
        MyLog.e(TAG, "frameSeq is " + frameSeq);
        MyLog.e(TAG, stringBuilder.toString());
        // The header must carry payload length 11 (15 bytes in all); byte 4 equal to 1 means the
        // device refuses the update.
        if (recv[0] == 4 && recv[1] == (byte) (frameSeq - 1) && recv[2] == 11
                && recv[3] == 0) {
            if (recv[4] == 1) {
                Toast.makeText(this, "can not update", Toast.LENGTH_SHORT).show();
                MyLog.e(TAG, "error data 2");
            } else {
                // Start offset from bytes 5 to 8 and length from bytes 9 to 12, each passed to
                // buildUint32 highest index first; the whole range must fit inside mFileBuffer.
                long startIndex = Conversion.buildUint32(recv[8], recv[7], recv[6], recv[5]);
                long requestLength = Conversion.buildUint32(recv[12], recv[11], recv[10], recv[9]);
                if (startIndex < 0 || requestLength < 0
                        || startIndex + requestLength > mFileBuffer.length) {
                    MyLog.e(TAG, "error data 2");
                    return;
                }
                long currentblockLength = Conversion.buildUint16(recv[14], recv[13]);
                MyLog.e(TAG, "recv data size " + currentblockLength + " " + mMtuSize);
                // The device may lower the block size below the MTU-based value but never raise
                // it.
                if (currentblockLength < mMtuSize && mMtuSize > 0) {
                    mBlockDatalength = currentblockLength;
                }
                // Example: start 4096 and length 65536 give an end offset of 69632 in
                // mRequestLength and 64 KiB in mTotalSize.
                mOTAFileIndex = mOTAStartIndex = mLastOTAIndexCountForProgress = startIndex;
                mRequestLength = requestLength;
                mTotalSize = (int) mRequestLength / 1024;
                mRequestLength += mOTAFileIndex;
                MyLog.e(TAG, "show data new "
                        + mBlockDatalength + " " + mOTAFileIndex + " "
                        + mRequestLength);
                // Event 102 starts the timer and the send and progress threads.
                EventBus.getDefault().post(new EventBusReportItem(102));
            }
        } else {
            MyLog.e(TAG, "error data 2");
        }
    }

    private void recvResendDataBlock(byte[] recv) {
        MyLog.e(TAG, "recvResendBlock");
        if (recv.length < 8) {
            return;
        }
        // A resend request carries a 4-byte address in bytes 4 to 7; an address beyond the buffer
        // is ignored.
        if (recv[0] == 6 && recv[2] == 4 && recv[3] == 0) {
            byte newFrameSeq = recv[1];
            long newIndex = Conversion.buildUint32(recv[7], recv[6], recv[5], recv[4]);
            if (newIndex < 0 || newIndex > mFileBuffer.length) {
                return;
            }
            // Accepted only when both sequence and address differ from the last accepted request;
            // the send position and frameSeq then jump to the device's values under mLock. A
            // repeat of either value passes over writes for 7 s, and each repeat restarts that
            // window.
            if (newFrameSeq != mLastFrameSeq && newIndex != mLastAddress) {
                mLock.lock();
                NoupdateNewIndex = true;
                frameSeq = recv[1];
                mOTAFileIndex = Conversion.buildUint32(recv[7], recv[6], recv[5], recv[4]);

                mLastFrameSeq = frameSeq;
                mLastAddress = mOTAFileIndex;
                mLock.unlock();
                MyLog.e(TAG, "spp new index " + mOTAFileIndex + " " + frameSeq);
                mPassSendData = false;
            } else {
                mPassSendData = true;
                myHandler.removeCallbacks(mRunnableCanPassFlag);
                myHandler.postDelayed(mRunnableCanPassFlag, 7 * 1000);
            }
        }
    }

    private Runnable mRunnableCanPassFlag = new Runnable() {

        @Override
        public void run() {
            mPassSendData = false;
        }
    };

    private void recvOTADoneResult(byte[] recv) {
        mLockUI.lock();
        // Forces the shown progress to the end before the reply is checked.
        mLastOTAIndexCountForProgress = mRequestLength;
        mLockUI.unlock();

        // A valid reply has payload length 1 and echoes the last sequence; byte 4 equal to 1
        // reports failure and any other value success. Both outcomes, and a malformed reply, stop
        // the loops and send the reboot command.
        if (recv.length >= 5 && recv[0] == 8 && recv[1] == (byte) (frameSeq - 1) && recv[2] == 1
                && recv[3] == 0) {
            MyLog.e(TAG, "recv ota done result " + recv[4]);
            isRunning = false;
            customDialog2.setProgress(100);
            if (recv[4] == 1) {
                new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Dialog)).setTitle("FAIL").setMessage("OTA fail and click to exit").setPositiveButton("ok",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();
            } else {
                isOTADone = true;
                // The success dialog follows after 300 ms through MSG_ON_UPDATE_SUCCESS.
                myHandler.sendEmptyMessageDelayed(MSG_ON_UPDATE_SUCCESS, 300);
            }
            cmdProduceFunction(11);
        } else {
            isRunning = false;
            new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Dialog)).setTitle("FAIL").setMessage("OTA Fail and click to exit").setPositiveButton("ok",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
            cmdProduceFunction(11);
            MyLog.e(TAG, "error data 3");
        }
    }

    private void recvUpdataBlockLength(byte recv[]) {
        MyLog.e(TAG, "recvUpdataBlockLength");
        // Frame 9 carries a 16-bit block length in bytes 4 and 5; its sequence is kept for the
        // command-10 acknowledgement, which event 103 or the send thread then sends.
        if (recv.length >= 6 && recv[0] == 9 && recv[2] == 2 && recv[3] == 0) {
            long currentblockLength = Conversion.buildUint16(recv[5], recv[4]);
            if (currentblockLength < mMtuSize && mMtuSize > 0) {
                mBlockDatalength = currentblockLength;
            }
            recvFrameSeq = recv[1];
            isNeedSendChangeSizeAck = true;
            EventBus.getDefault().post(new EventBusReportItem(103));
        } else {
            MyLog.e(TAG, "error data 4");
        }
    }

    private Runnable mRunnableSend = new Runnable() {

        @Override
        public void run() {
            // Calls programBlock back to back; pacing comes only from the writes and the 5 ms
            // pause after a failed one.
            while (isRunning) {
                programBlock();
            }
        }
    };
    private Thread mThreadSend;

    private void programBlock() {
        if (!isRunning)
            return;

        // Each pass does one step in priority order: a pending command-10 acknowledgement, else
        // the next data block while the index is below the end offset, else the done command once.
        if (isNeedSendChangeSizeAck) {
            byte cmdBlock[] = new byte[4];
            cmdBlock[0] = 10;
            cmdBlock[1] = recvFrameSeq;
            cmdBlock[2] = (byte) 0;
            cmdBlock[3] = (byte) 0;
            if (sendDataToDevice(cmdBlock)) {
                isNeedSendChangeSizeAck = false;
                MyLog.e(TAG, "thread send 0x0a success");
            } else {
                MyLog.e(TAG, "thread send 0x0a fail");
            }
        } else if (mOTAFileIndex < mRequestLength) {
            int Paksize;
            long Paklen;
            // With mBlockDatalength 236 a full block gives a 244-byte frame with length field 240
            // (address plus data); 100 remaining bytes give a 108-byte frame with length 104.
            if (mRequestLength - mOTAFileIndex >= mBlockDatalength) {
                Paksize = (int) mBlockDatalength + 8;
                Paklen = mBlockDatalength + 4;
            } else {
                Paksize = (int) (mRequestLength - mOTAFileIndex) + 8;
                Paklen = (int) (mRequestLength - mOTAFileIndex) + 4;
            }
            isSendDone = false;
            otaBlockData = new byte[Paksize];
            // Data fills bytes 8 onward; bytes 4 to 7 carry mOTAFileIndex, split by the Conversion
            // helpers.
            System.arraycopy(mFileBuffer, (int) mOTAFileIndex, otaBlockData, 8, Paksize - 8);
            otaBlockData[0] = 5;
            otaBlockData[1] = frameSeq;
            otaBlockData[2] = Conversion.loUint16(Paklen);
            otaBlockData[3] = Conversion.hiUint16(Paklen);
            otaBlockData[4] = Conversion.Uint32_Lo1(mOTAFileIndex);
            otaBlockData[5] = Conversion.Uint32_Lo2(mOTAFileIndex);
            otaBlockData[6] = Conversion.Uint32_Lo3(mOTAFileIndex);
            otaBlockData[7] = Conversion.Uint32_Lo4(mOTAFileIndex);

            if (sendDataToDevice(otaBlockData)) {
                mLock.lock();
                // If a resend request moved the index while this block was being written, that
                // move wins and this block's length is not added.
                if (NoupdateNewIndex) {
                    NoupdateNewIndex = false;
                } else {
                    mOTAFileIndex += (Paksize - 8);
                }
                mLock.unlock();
                MyLog.e(TAG, "index " + mOTAFileIndex + " " + mRequestLength);
            }
        } else if (!isSendDone) {
            // Set before sending so the done command goes out once unless its write fails.
            isSendDone = true;
            MyLog.e(TAG, "send to over");
            cmdProduceFunction(7);
        }
    }
}
