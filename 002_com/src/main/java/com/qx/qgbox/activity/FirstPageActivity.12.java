package com.qx.qgbox.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.qx.qgbox.BuildConfig;
import com.qx.qgbox.R;
import com.qx.qgbox.entitys.ActivateModuleFirmWareInfo;
import com.qx.qgbox.entitys.FWInfo;
import com.qx.qgbox.entitys.NativeMsg;
import com.qx.qgbox.utils.CommonUtils;
import com.qx.qgbox.utils.DevelopmentUtils;
import com.qx.qgbox.utils.HttpUrlConfig;
import com.qx.qgbox.utils.NativeManagerUtils;
import com.qx.qgbox.utils.OkHttpUtil;
import com.qx.qgbox.utils.PermissionUtils;
import com.qx.qgbox.utils.ProjectFilterConfig;
import com.qx.qgbox.utils.RomUtils;
import com.qx.qgbox.utils.SimpleAdbUtils;
import com.qx.qgbox.views.ChangeDeviceModePopupWindows;
import com.qx.qgbox.views.MyCustomDialog;
import com.qx.qgbox.views.SettingPagePopupWindow;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FirstPageActivity extends BaseActivity {
    private Context mContext;
    private Activity mActivity;
    public boolean isUpdateFW = true;
    /**
     * -1 until a mode is chosen; ll_direct_mode sets 0.
     */
    public int connectState = -1;
    private LinearLayout main;
    private TextView textconnstate;
    private ChangeDeviceModePopupWindows mChangeDeviceModePopupWindows = null;
    private MyCustomDialog mMyCustomDialog = null;
    private MyCustomDialog mLocationHintDialog = null;
    private SettingPagePopupWindow mSettingPagePopupWindow = null;
    private ArrayList<ActivateModuleFirmWareInfo> mActivateModuleFirmWareInfoList = new ArrayList<>();
    private FWInfo mFWInfo;
    /**
     * Static, so the list is shared across instances of this activity.
     */
    private static ArrayList<FWInfo> mTestFWInfoList = new ArrayList<FWInfo>();
    public DispQueueThread mDispQueueThread = null;
    private Lock lock = new ReentrantLock();

    /**
     * Static handler reached by the dialogs and the queue worker; it must be set before any of
     * them send.
     */
    public static Handler mUiHandler;

    private void showChangeDeviceModeDialog() {
        // A nonzero result triggers the storage request, but the dialog still opens afterwards.
        int storagePermissions = PermissionUtils.checkStorageManager(mContext);
        if (storagePermissions != 0) {//存储权限
            verifyStoragePermissions(mActivity);
        }
        // The mode dialog is offered only on 64-bit devices at API 28 or above; otherwise this
        // method does nothing beyond the storage check.
        if (CommonUtils.is64bit() && Build.VERSION.SDK_INT >= 28) {
            // Any earlier popup is dismissed and dropped so only one instance is ever showing.
            if (null != mChangeDeviceModePopupWindows) {
                if (mChangeDeviceModePopupWindows.isShowing()) {
                    mChangeDeviceModePopupWindows.dismiss();
                }
                mChangeDeviceModePopupWindows = null;
            }
            mChangeDeviceModePopupWindows = new ChangeDeviceModePopupWindows(mContext, mActivity,
                    MyApplication.getmDeviceInfos().getmBluetoothName(), connectState);
            mChangeDeviceModePopupWindows
                    .setClicklistener(new ChangeDeviceModePopupWindows.ClickListenerInterface() {

                        @Override
                        public void iv_back() {
                            mChangeDeviceModePopupWindows.dismiss();
                        }

                        @Override
                        public void tv_how_to_activate() {
                            startActivity(new Intent(mActivity, AssistActivationActivity.class));
                        }

                        @Override
                        public void ll_activation_mode() {

                            // Branch order matters: each later step runs only when every earlier
                            // check passed, so the mode switch is queued last, after the storage
                            // and USB checks.
                            if (android.os.Build.VERSION.SDK_INT >= 30 && BuildConfig.isGooglePlayVersion) {
                                mUiHandler.sendEmptyMessage(202108);
                            } else if (PermissionUtils.checkStorageManager(mContext) == 1) {//存储权限
                                mUiHandler.sendEmptyMessageDelayed(202106, 200L);
                            } else if (PermissionUtils.checkStorageManager(mContext) == 2) {
                                showBlueToothPermissionPurpose(mContext.getString(R.string.storage_instructions), mContext.getString(R.string.storage_instructions_msg));
                                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                            } else if (RomUtils.isMiuiRom() && !DevelopmentUtils.isUsbSecureEnabled(mContext)) {
                                startActivedGuide();
                                MyApplication.showToast(mContext.getResources().getString(R.string.turned_on_map_step15) + mContext.getResources().getString(R.string.turned_on_map_step3_3));
                            } else {
                                // 切换成激活模式
                                mDispQueueThread.AddQueue(new NativeMsg("1:1", null, 0));
                                mDispQueueThread.AddQueue(new NativeMsg("2", mUiHandler, 202005));
                            }
                        }

                        @Override
                        public void ll_direct_mode() {
                            // A click is ignored whenever isFastClick() returns false.
                            if (!CommonUtils.isFastClick()) {
                                return;
                            }
                            // Local state and the label switch to direct mode right after queuing
                            // "1:0", without waiting for a reply.
                            mDispQueueThread.AddQueue(new NativeMsg("1:0", null, 0));
                            mChangeDeviceModePopupWindows.changeState(0);
                            connectState = 0;
                            textconnstate.setText(MyApplication.getmDeviceInfos().getmBluetoothName() + " " + getResources().getString(R.string.connected) + "\n " + getResources().getString(R.string.direct_mode));
                            MyApplication.getApplication().setActivationMode(false);
                        }
                    });
            mChangeDeviceModePopupWindows.showAtLocation(main, Gravity.BOTTOM, 0, 0);
        }
    }

    private void startSimpleAdb() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            // On a successful start 202007 follows after 5 seconds; on failure it is sent at once.
            // Below API 23 neither is sent.
            if (SimpleAdbUtils.getInstance().startSimpleAdb(mUiHandler, 202203)) {
                mUiHandler.sendEmptyMessageDelayed(202007, 5000L);
            } else {
                mUiHandler.sendEmptyMessage(202007);
            }
        }


    }

    private void checkAppVer() {
        int type = 0;
        // Only the Google Play activation build asks for type 3; every other build uses type 0.
        if (BuildConfig.isGooglePlayActVersion) {
            type = 3;
        } else {
            type = 0;
        }
        // 20 and 21 are passed to OkHttpUtil as message codes for mUiHandler.
        OkHttpUtil.get(mUiHandler, HttpUrlConfig.getAppInfo(type), 20, 21);
    }

    /**
     * Tries three ways to open developer settings, each only if the previous one threw; if all
     * three fail nothing happens. All use request code 1002.
     */
    private void startDevelopmentActivity() {
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
            startActivityForResult(intent, 1002);
        } catch (Exception e1) {
            try {
                ComponentName comp = new ComponentName("com.android.settings",
                        "com.android.settings.DevelopmentSettings");
                Intent intent = new Intent();
                intent.setComponent(comp);
                intent.setAction("android.intent.action.View");
                startActivityForResult(intent, 1002);
            } catch (Exception e2) {
                try {
                    Intent intent = new Intent("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
                    startActivityForResult(intent, 1002);
                } catch (Exception e3) {
                }
            }
        }
    }

    /**
     * Shows the update FW dialog
     */
    private void showUpdateFirmwareDialog() {

        // mFWInfo must be set before this runs. The error dialog wins when both checks pass; the
        // update prompt is shown only for a nonzero device mode.
        if (CommonUtils.checkFWVersion(mFWInfo.getVersionCode(), MyApplication.getmDeviceInfos().getFwVerCode()) &&
                mFWInfo.getStatus() == 1) {
            showErrorCodeDialog(getResources().getString(R.string.update_fw_tip), 0, 2);
        } else if (MyApplication.getmDeviceInfos().getDeviceMode() != 0) {
            // The dialog is built on the application context and reused; any visible copy is
            // dismissed before it is re-initialised.
            if (mMyCustomDialog == null) {
                mMyCustomDialog = new MyCustomDialog(MyApplication.getApplication());
            }
            if (mMyCustomDialog.isShowing()) {
                mMyCustomDialog.dismiss();
            }
            mMyCustomDialog.initUI(getDrawable(R.mipmap.ic_launcher), getString(R.string.op46),
                    getString(R.string.uodate_firmware), getString(R.string.update_later), getString(R.string.update_now), false, Gravity.CENTER);
            mMyCustomDialog.setClicklistener(new MyCustomDialog.ClickListenerInterface() {
                @Override
                public void doConfirm() {
                    updateFirmware(1);
                }

                @Override
                public void doCancel() {}
            });
            mMyCustomDialog.showAtLocation(main, Gravity.CENTER, 0, 0);
        }
    }


    /**
     * The module class comes from the device parameter when it is valid, else
     * UpdateActivateModuleFirmwareActivity766.
     */
    private void updateActivateModuleFirmWare() {
        Class cls = null;
        if (CommonUtils.isStringValid(MyApplication.getmDeviceInfos().getActivateModuleDeviceParam())) {
            cls = ProjectFilterConfig.getUpdateActivateModuleFirmWareClass(MyApplication.getmDeviceInfos().getActivateModuleDeviceParam());
        } else {
            cls = UpdateActivateModuleFirmwareActivity766.class;
        }
        Intent intent = null;
        if (MyApplication.getmDeviceInfos().getmConnectionState() != 0) {
            // The list is published to MyApplication before the activity starts; an empty list or
            // a state of 0 only shows a toast.
            if (mActivateModuleFirmWareInfoList.size() != 0) {
                MyApplication.setActivateModuleFirmWareInfoList(mActivateModuleFirmWareInfoList);
                intent = new Intent(mContext, cls);
            } else {
                MyApplication.showToast(mContext.getResources().getString(R.string.first_page_tip2));
            }
        } else {
            MyApplication.showToast(mContext.getResources().getString(R.string.update_fw_tip8));
        }
        if (intent != null) {
            startActivity(intent);
            // The settings popup is closed only when an activity was actually started.
            if (null != mSettingPagePopupWindow && mSettingPagePopupWindow.isShowing()) {
                mSettingPagePopupWindow.dismiss();
            }
        }
    }
    private void updateFirmware(int caseFlag) {

        // With location services off this only calls openGPS; the update must be requested again
        // afterwards.
        if (!CommonUtils.isLocServiceEnable(mContext)) {
            openGPS();
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {//判断是否为安卓6.0及以上

                int permissionCheck1 = ContextCompat.checkSelfPermission(mContext,
                        Manifest.permission.ACCESS_COARSE_LOCATION);
                int permissionCheck2 = ContextCompat.checkSelfPermission(mContext,
                        Manifest.permission.ACCESS_FINE_LOCATION);
                // Both coarse and fine location must be granted; a single grant still leads to a
                // request with code 202201.
                if ((permissionCheck1 == PackageManager.PERMISSION_GRANTED) &&
                        (permissionCheck2 == PackageManager.PERMISSION_GRANTED)) {
                    startUpdateActivity(caseFlag);
                } else {
                    // Google Play builds show their own explanation dialog before the system
                    // request.
                    if (BuildConfig.isGooglePlayVersion) {
                        showiii();
                    } else {
                        showBlueToothPermissionPurpose(mContext.getResources().getString(R.string.location_instructions),
                                mContext.getResources().getString(R.string.location_permissions_des));
                        ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 202201);
                    }
                }
            } else {
                startUpdateActivity(caseFlag);
            }
        }


    }

    private void showiii() {

        if (mLocationHintDialog == null) {
            mLocationHintDialog = new MyCustomDialog(MyApplication.getApplication());
        }
        if (mLocationHintDialog.isShowing()) {
            mLocationHintDialog.dismiss();
        }
        mLocationHintDialog.initUI(mContext.getResources().getDrawable(R.mipmap.ic_launcher), getString(R.string.warning), mContext.getResources().getString(R.string.location_permissions_des), getString(R.string.cancel), getString(R.string.sure), false, Gravity.CENTER);
        mLocationHintDialog.setClicklistener(new MyCustomDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 202201);
                mLocationHintDialog.dismiss();
            }

            @Override
            public void doCancel() {
                mLocationHintDialog.dismiss();
            }
        });
        mLocationHintDialog.showAtLocation(main, Gravity.CENTER, 0, 0);
    }

    private void startUpdateActivity(int caseFlag) {
        Class cls;

        // Class matrix: BLE with a factory name defers to ProjectFilterConfig; otherwise caseFlag
        // 1 picks the normal activity and any other value the test activity, in BLE or USB form.
        if (MyApplication.getmDeviceInfos().isBLEConnection()) {
            if (CommonUtils.isStringValid(MyApplication.getmDeviceInfos().getFactoryName())) {
                cls = ProjectFilterConfig.getUpdateFWClass(caseFlag, MyApplication.getmDeviceInfos().getFactoryName());
            } else {
                if (caseFlag == 1) {
                    cls = UpdateFirmwareActivity.class;
                } else {
                    cls = UpdateTestFirmwareActivity.class;
                }
            }
        } else {
            if (caseFlag == 1) {
                cls = UpdateFirmwareActivityUSB.class;
            } else {
                cls = UpdateTestFirmwareActivityUSB.class;
            }
        }
        Intent intent = null;
        if (MyApplication.getmDeviceInfos().getmConnectionState() != 0) {
            if (caseFlag == 1) {
                // Normal update is allowed when isUpdateFW is false, when device mode is 0, or
                // when the current firmware version is found in a non-empty test list.
                if (!isUpdateFW
                        || MyApplication.getmDeviceInfos().getDeviceMode() == 0
                        || (CommonUtils.isStringValid(MyApplication.getmDeviceInfos().getFwVerCode())
                        && mTestFWInfoList.size() != 0
                        && CommonUtils.isTestFw(MyApplication.getmDeviceInfos().getFwVerCode(), mTestFWInfoList))) {
                    intent = new Intent(mContext, cls);
                } else {
                    MyApplication.showToast(mContext.getResources().getString(R.string.first_page_tip2));
                }
            } else {
                // Any caseFlag other than 1 needs a non-empty test list, which is handed to
                // MyApplication before the activity starts.
                if (mTestFWInfoList.size() != 0) {
                    MyApplication.setmTestFWInfoList(mTestFWInfoList);
                    intent = new Intent(mContext, cls);
                } else {
                    MyApplication.showToast(mContext.getResources().getString(R.string.first_page_tip2));
                }
            }
        } else {
            MyApplication.showToast(mContext.getResources().getString(R.string.update_fw_tip8));
        }
        if (intent != null) {
            startActivity(intent);
            if (null != mSettingPagePopupWindow && mSettingPagePopupWindow.isShowing()) {
                mSettingPagePopupWindow.dismiss();
            }
        }
    }


    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final String event) {
        // Only "refreshSettingData" is handled; the popup may still be null if it was never
        // opened.
        switch (event) {
            case "refreshSettingData":
                if (mSettingPagePopupWindow != null){
                    mSettingPagePopupWindow.refreshAdvancedSettings();
                }
                break;
        }
    }

    /**
     * Single worker that forwards queued NativeMsg commands to NativeManagerUtils in FIFO order,
     * so commands queued back to back reach it in the order they were added.
     */
    public class DispQueueThread extends Thread {
        private Queue<NativeMsg> QueueList = new LinkedList<>();

        @Override
        public void run() {
            super.run();
            while (!this.isInterrupted()) {
                try {
                    // Polls every 2 ms; an interrupt during the sleep is rethrown as
                    // RuntimeException rather than ending the loop through the isInterrupted
                    // check.
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                lock.lock();
                // The lock is held only for the poll, so AddQueue callers are never blocked while
                // a message is dispatched; it is shared with AddQueue because LinkedList is not
                // thread-safe.
                NativeMsg mNativeMsg = QueueList.poll();
                lock.unlock();
                if (null != mNativeMsg) {

                    try {
                        // The send itself runs on the UI thread; this worker only paces and orders
                        // the messages.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                NativeManagerUtils.getInstance().sendNativeMsg(mNativeMsg.getCmd(), mNativeMsg.getHandler(), mNativeMsg.getMsgWhat());
                            }
                        });

                    } catch (Exception e) {

                    }


                }
            }
        }

        /**
         * Callable from any thread; the shared lock keeps the add and the worker's poll from
         * interleaving.
         */
        public void AddQueue(NativeMsg msg) {
            lock.lock();
            QueueList.add(msg);
            lock.unlock();
        }

    }

    private void showPopupWindowsDialog() {
    }
}
