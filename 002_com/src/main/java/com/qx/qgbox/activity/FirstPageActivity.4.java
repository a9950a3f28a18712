package com.qx.qgbox.activity;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import cn.wch.blelib.ch573.callback.ConnectStatus;
import cn.wch.blelib.ch573.ota.CH573OTAManager;
import cn.wch.blelib.exception.BLELibException;
import com.qx.qgbox.BuildConfig;
import com.qx.qgbox.R;
import com.qx.qgbox.utils.CommonUtils;
import com.qx.qgbox.utils.DeviceUtils;
import com.qx.qgbox.utils.DialogUtil;
import com.qx.qgbox.utils.HttpUrlConfig;
import com.qx.qgbox.utils.MyLog;
import com.qx.qgbox.utils.OkHttpUtil;
import com.qx.qgbox.utils.PermissionUtils;
import com.qx.qgbox.utils.RomUtils;
import com.qx.qgbox.views.CustomDialog;
import com.qx.qgbox.views.CustomTipDialog;
import com.qx.qgbox.views.MyCustomDialog;
import com.qx.qgbox.views.PermissionPurposeDialog;
import com.qx.qgbox.views.SettingPagePopupWindow;
import java.util.HashMap;

public class FirstPageActivity extends BaseActivity {

    private Context mContext;
    private Activity mActivity;

    private LinearLayout main;

    private CustomDialog mCustomDialog = null;

    private PermissionPurposeDialog mPurposeDialog = null;

    public static Handler mUiHandler;

    private void connect(BluetoothDevice mBleDevice) {
        try {
            // The connection attempt times out after 15 seconds, which is 15 * 1000L milliseconds.
            CH573OTAManager.getInstance().connect(mBleDevice.getAddress(), 15 * 1000L, new ConnectStatus() {
                @Override
                public void OnError(Throwable throwable) {
                    MyApplication.showToast(throwable.getMessage());
                }

                @Override
                public void OnConnecting() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

                @Override
                public void OnConnectSuccess(String macAddress) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The version and name queries run only while isBleDisConnect()
                            // reports true.
                            if (MyApplication.getmDeviceInfos().isBleDisConnect()) {
                                MyLog.i("my_tag", "-----获取当前设备版本信息信息---");
                                // GAMEPAD_ID_AND_VER
                                byte[] bytes = CH573OTAManager.getInstance().spWRCharacteristic(new byte[]{(byte) 0x85});
                                MyLog.i("my_tag", "GAMEPAD_ID_AND_VER = " + CommonUtils.byteToString(bytes));
                                //验证手柄返回数据
                                if (bytes != null && bytes.length >= 14) {
                                    if (MyApplication.getmDeviceInfos().isBleDisConnect()) {
                                        // The low byte is at index 3 and only that byte is masked.
                                        // For example, bytes[3] = 0x34 and bytes[4] = 0x12 give
                                        // 0x1234, which is stored as the decimal string "4660".
                                        // The pid below uses the same layout at indexes 5 and 6.
                                        String vid = String.valueOf(bytes[4] << 8 | bytes[3] & 0x00ff);
                                        String pid = String.valueOf(bytes[6] << 8 | bytes[5] & 0x00ff);
                                        String name = CommonUtils.getFWName(bytes);
                                        // The version is built from bytes 11, 12 and 13, with a
                                        // dot after the first, so it reads as "X.YZ".
                                        String fwVerCode = CommonUtils.asciiToString(String.valueOf(bytes[11])) + "." + CommonUtils.asciiToString(String.valueOf(bytes[12])) + CommonUtils.asciiToString(String.valueOf(bytes[13]));

                                        // GAMEPAD_ADV_NAME1
                                        byte[] bytes_name1 = CH573OTAManager.getInstance().spWRCharacteristic(new byte[]{(byte) 0x86});
                                        MyLog.i("my_tag", "GAMEPAD_ADV_NAME1 = " + CommonUtils.byteToString(bytes_name1));
                                        byte[] advName1 = readAdvName(bytes_name1);

                                        // GAMEPAD_ADV_NAME2
                                        byte[] bytes_name2 = CH573OTAManager.getInstance().spWRCharacteristic(new byte[]{(byte) 0x87});
                                        byte[] advName2 = readAdvName(bytes_name2);

                                        MyLog.i("my_tag", "GAMEPAD_ADV_NAME2 = " + CommonUtils.byteToString(bytes_name2));
                                        // Both name halves are required. If either is missing,
                                        // nothing is stored in the device info and no request is
                                        // sent.
                                        if (advName1 == null || advName2 == null) {
                                            return;
                                        }
                                        String bleName = CommonUtils.getBleName(advName1, advName2);
                                        MyLog.i("my_tag", "pid = " + pid + ";  vid = " + vid + ";  name = " + name + ";  fwVerCode = " + fwVerCode + ";  bleName = " + bleName);

                                        HashMap<String, String> hashMap = new HashMap<>();
                                        hashMap.put("blename", bleName);
                                        hashMap.put("model", name);
                                        hashMap.put("pid", pid);
                                        hashMap.put("vid", vid);
                                        hashMap.put("type", "1");
                                        hashMap.put("rows", "0");
                                        hashMap.put("icname", "766");

                                        // The device info and OTA params are filled in before the
                                        // request is posted, so they are already set when its
                                        // reply is handled.
                                        MyApplication.getmDeviceInfos().setmDeviceAddress(macAddress);
                                        MyApplication.getmDeviceInfos().setFwVerCode(fwVerCode);
                                        MyApplication.getmDeviceInfos().setmBluetoothName(bleName);
                                        MyApplication.getmDeviceInfos().setProjectName(name);
                                        MyApplication.getmDeviceInfos().setDevicePid(pid);
                                        MyApplication.getmDeviceInfos().setDeviceVid(vid);

                                        MyApplication.setOtaParams(hashMap);

                                        // The reply arrives on mUiHandler under message code
                                        // 202110 or 202111.
                                        OkHttpUtil.postRequest(mUiHandler, 202110, 202111, HttpUrlConfig.POST_GET_FW_INFO, hashMap);

                                    }
                                }
                            }
                        }
                    });

                }

                @Override
                public void onInvalidDevice(String address) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MyApplication.showToast("该设备不是目标设备CH573");
                            try {
                                CH573OTAManager.getInstance().disconnect(mBleDevice.getAddress(), false);
                            } catch (BLELibException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }

                @Override
                public void OnConnectTimeout(String mac) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On timeout, the only cleanup is hiding the loading dialog.
                            DialogUtil.getInstance().hideLoadingDialog();
                        }
                    });
                }

                @Override
                public void OnDisconnect(String mac, int status) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            });
        } catch (BLELibException e) {
            e.printStackTrace();
        }
    }


    /**
     * Response layout: byte 1 holds a length that counts the three header bytes, and the name
     * follows from index 3. For example, response[1] = 10 copies the seven bytes at indexes 3 to
     * 9. A length of exactly 3 gives an empty array. Null means the reply is too short or its
     * length byte is out of range.
     */
    private static byte[] readAdvName(byte[] response) {
        if (response == null || response.length < 2) {
            return null;
        }
        int length = response[1] & 0xFF;
        if (length < 3 || length > response.length) {
            return null;
        }
        byte[] advName = new byte[length - 3];
        System.arraycopy(response, 3, advName, 0, length - 3);
        return advName;
    }

    private CustomTipDialog mCustomTipDialog = null;

    private int isFirstInstall = 1;

    /**
     * Checks if the app has permission to write to device storage
     * <p>
     * If the app does not has permission then the user may be prompted to grant permissions
     */
    public void verifyStoragePermissions(Activity activity) {
        // Check if we have read or write permission
        if (Build.VERSION.SDK_INT >= 30 && !BuildConfig.isGooglePlayVersion) {
            if (Environment.isExternalStorageManager()) {
                DoCopyFileTask copyFileTask = new DoCopyFileTask(mActivity, mCustomTipDialog);
                copyFileTask.execute();
            } else {
                // On HarmonyOS or Huawei ROMs, prompting stops once isFirstInstall reaches 3.
                if (isFirstInstall >= 3 && (DeviceUtils.isHarmonyOs() || RomUtils.isHuaweiRom())) {
                    return;
                }

                // Without that access, message 202106 is posted after 200 ms instead of prompting
                // here.
                mUiHandler.sendEmptyMessageDelayed(202106, 200);
            }

        } else if (Build.VERSION.SDK_INT >= 23) {
            int readPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
            int writePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (readPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED) {
                DoCopyFileTask copyFileTask = new DoCopyFileTask(mActivity, mCustomTipDialog);
                copyFileTask.execute();
            } else {
                if (isFirstInstall >= 3 && (DeviceUtils.isHarmonyOs() || RomUtils.isHuaweiRom())) {
                    return;
                }
                // The purpose dialog is shown before the system request, and case 1 of
                // onRequestPermissionsResult dismisses it.
                showBlueToothPermissionPurpose(mContext.getString(R.string.storage_instructions), mContext.getString(R.string.storage_instructions_msg));
                // Request code 1 must match case 1 in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(activity, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }
        }
    }

    /**
     * Any existing purpose dialog is dismissed and dropped first, so at most one is held at a
     * time.
     */
    private void showBlueToothPermissionPurpose(String title, String message) {
        if (mPurposeDialog != null) {
            if (mPurposeDialog.isShowing()) {
                mPurposeDialog.dismiss();
            }
            mPurposeDialog = null;
        }
        mPurposeDialog = new PermissionPurposeDialog(mContext, title, message);
        mPurposeDialog.show();

    }


    private MyCustomDialog mMyCustomDialog = null;

    private SettingPagePopupWindow mSettingPagePopupWindow = null;

    private void openScanBlueToothPermissions(String title) {
        // The dialog is built once with the application context and reused. It is dismissed before
        // initUI runs again.
        if (mMyCustomDialog == null) {
            mMyCustomDialog = new MyCustomDialog(MyApplication.getApplication());
        }
        if (mMyCustomDialog.isShowing()) {
            mMyCustomDialog.dismiss();
        }
        mMyCustomDialog.initUI(title, mContext.getResources().getDrawable(R.mipmap.ic_launcher), false, false, Gravity.CENTER);
        mMyCustomDialog.setClicklistener(new MyCustomDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                // Code 202113 is the same code handled in onRequestPermissionsResult.
                PermissionUtils.goSetting(mActivity, 202113);
            }

            @Override
            public void doCancel() {

            }
        });
        mMyCustomDialog.showAtLocation(main, Gravity.CENTER, 0, 0);
    }

    //android6.0以上的permission动态申请
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 202410:
                if (mPurposeDialog != null && mPurposeDialog.isShowing()) {
                    mPurposeDialog.dismiss();
                }
                int response_1 = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION);
                int response_2 = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
                int response_3 = ContextCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT);
                int response_4 = ContextCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_SCAN);
                // The service starts only when both location permissions and both Bluetooth
                // permissions are granted.
                if (response_1 == PackageManager.PERMISSION_GRANTED && response_2 == PackageManager.PERMISSION_GRANTED) {
                    if (response_3 == PackageManager.PERMISSION_GRANTED && response_4 == PackageManager.PERMISSION_GRANTED) {
                        startmyservice();
                    }
                }
                break;
            case 202201:
                if (mPurposeDialog != null && mPurposeDialog.isShowing()) {
                    mPurposeDialog.dismiss();
                }
                break;
            case 1://安卓6.0以上添加程序所需要的权限，指定文件存储的位置
                if (mPurposeDialog != null && mPurposeDialog.isShowing()) {
                    mPurposeDialog.dismiss();
                }
                if (mSettingPagePopupWindow != null && mSettingPagePopupWindow.isShowing()) {
                    mSettingPagePopupWindow.dismiss();
                }
                // Only the first result is checked, which is READ_EXTERNAL_STORAGE given the order
                // used in the request.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //用户同意使用write

                    DoCopyFileTask copyFileTask = new DoCopyFileTask(mActivity, mCustomTipDialog);
                    copyFileTask.execute();

                } else {
                    // Google Play builds show no explanation dialog when the permission is denied.
                    if (!BuildConfig.isGooglePlayVersion) {
                        mCustomDialog = new CustomDialog(mContext,
                                mContext.getResources().getString(R.string.ask_for_permission),
                                mContext.getResources().getString(R.string.maneactivity_tip1),
                                getResources().getDrawable(R.mipmap.ic_launcher), false, false);
                        mCustomDialog.setCanceledOnTouchOutside(false);
                        mCustomDialog.setClicklistener(new CustomDialog.ClickListenerInterface() {
                            @Override
                            public void doConfirm() {
                                mCustomDialog.dismiss();
                            }

                            @Override
                            public void doCancel() {
                                mCustomDialog.dismiss();
                            }
                        });
                        mCustomDialog.show();
                    }
                }
                break;
            case 202113:
                if (mPurposeDialog != null && mPurposeDialog.isShowing()) {
                    mPurposeDialog.dismiss();
                }
                int responseLocation1 = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION);
                int responseLocation2 = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
                // When location is granted, the special device list is fetched. Otherwise, on API
                // 31 and above, the service can still start if both Bluetooth permissions are
                // held.
                if (responseLocation1 == PackageManager.PERMISSION_GRANTED && responseLocation2 == PackageManager.PERMISSION_GRANTED) {
                    OkHttpUtil.requestSpecialDeviceList(mUiHandler, 202305, 202306);

                } else {
                    if (Build.VERSION.SDK_INT >= 31) {
                        int responseConnect = ContextCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT);
                        int responseScan = ContextCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_SCAN);
                        if (responseConnect == PackageManager.PERMISSION_GRANTED && responseScan == PackageManager.PERMISSION_GRANTED) {
                            startmyservice();
                        } else {
                            MyLog.i("my_tag", "-----Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
                        }
                    }
                }
                break;
            default:
                // Request codes not handled above are passed to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
