package com.qx.qgbox.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import com.qx.qgbox.R;
import com.qx.qgbox.entitys.FWInfo;
import com.qx.qgbox.entitys.SunyesMaxGamePreset;
import com.qx.qgbox.service.bluetoothdevmanager;
import com.qx.qgbox.utils.BlueCmdManager;
import com.qx.qgbox.utils.ChangeDataUtil;
import com.qx.qgbox.utils.CommonUtils;
import com.qx.qgbox.utils.DataBackupUtil;
import com.qx.qgbox.utils.DevelopmentUtils;
import com.qx.qgbox.utils.DeviceUtils;
import com.qx.qgbox.utils.FileUtil;
import com.qx.qgbox.utils.HttpUrlConfig;
import com.qx.qgbox.utils.HttpUtil;
import com.qx.qgbox.utils.LocaleUtils;
import com.qx.qgbox.utils.OkHttpUtil;
import com.qx.qgbox.utils.PermissionUtils;
import com.qx.qgbox.views.CustomDialog;
import com.qx.qgbox.views.CustomObjDialog;
import com.qx.qgbox.views.CustomSwitchDialog;
import com.qx.qgbox.views.CustomWarningDialog;
import com.qx.qgbox.views.InputCodeDialog;
import com.qx.qgbox.views.MyCustomDialog;
import com.qx.qgbox.views.MyFloatManager;
import com.qx.qgbox.views.MyLoadDialog;
import com.qx.qgbox.views.SettingLanguagePagePopupWindow;
import com.qx.qgbox.views.SettingNetworkPagePopupWindow;
import com.qx.qgbox.views.SettingPagePopupWindow;
import com.qx.qgbox.views.SettingScreenProjectionPagePopupWindow;
import com.qx.qgbox.views.SettingUploadConfigPagePopupWindow;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * @describe 主页
 */
public class FirstPageActivity extends BaseActivity {

    private MMKV kv;//注册mmkv
    public static FirstPageActivity instance = null;

    private Context mContext;
    private Activity mActivity;

    /**
     * Starts true. It changes only through the switch dialog, and becomes true there only when
     * overlay permission is present.
     */
    public boolean isShowFBtn = true;//悬浮按钮是否开启
    public boolean isResetDevice = false;//是否进入设备重启

    private CustomDialog mCustomDialog = null;
    private CustomObjDialog mCustomObjDialog = null;
    private CustomSwitchDialog mCustomSwitchDialog = null;

    private MyLoadDialog mMyLoadDialog = null;//等待框

    private LinearLayout main;

    public static Handler mUiHandler;

    private DataBackupUtil mDataBackupUtil;//数据备份

    private MyCustomDialog mMyCustomDialog = null;


    /**
     * This list is static, so it is shared by every instance. While it is empty, no firmware is
     * treated as test firmware.
     */
    private static ArrayList<FWInfo> mTestFWInfoList = new ArrayList<>();//存放测试固件号列表的集合


    private SettingPagePopupWindow mSettingPagePopupWindow = null;//设置页面
    private SettingLanguagePagePopupWindow mSettingLanguagePagePopupWindow = null;//设置语言页面

    private SettingNetworkPagePopupWindow mSettingNetworkPagePopupWindow = null;

    private SettingUploadConfigPagePopupWindow mSettingUploadConfigPagePopupWindow = null;//配置上传页面

    private ArrayList<SunyesMaxGamePreset> mUploadPresetList = new ArrayList<>();//上传配置列表
    private ArrayList<SunyesMaxGamePreset> mUploadImageList = new ArrayList<>();//上传图片列表


    private ArrayList<SunyesMaxGamePreset> mSelectPresetList = new ArrayList<>();

    private CustomWarningDialog customWarningDialog;

    private InputCodeDialog inputCodeDialog = null;

    private SettingScreenProjectionPagePopupWindow mSettingScreenProjectionPagePopupWindow = null;


    /**
     * Dispatches a settings item by its key. "software_upgrade" and any unknown key do nothing.
     * Some cases close the settings page and others leave it open behind their dialog.
     */
    private void onSettingItemClickListener(String into_busName) {
        switch (into_busName) {
            //TODO:语言选择
            case "language_selection":
                mSettingLanguagePagePopupWindow = new SettingLanguagePagePopupWindow(mContext);
                mSettingLanguagePagePopupWindow.initData(LocaleUtils.getLanguageLocal(mContext));
                mSettingLanguagePagePopupWindow.setClickListener(new SettingLanguagePagePopupWindow.ClickListenerInterface() {
                    @Override
                    public void cancel() {
                        mSettingLanguagePagePopupWindow.dismiss();
                    }

                    @Override
                    public void sure(String currentLanguage) {
                        LocaleUtils.setLanguageLocal(mContext, currentLanguage);
                        MyApplication.setIsPickerLanguage(true);
                        EventBus.getDefault().post("EVENT_REFRESH_LANGUAGE");

                        Intent intent = new Intent(mActivity, MainActivity.class);
                        // NEW_TASK lets MainActivity start on its own task, so the launch does not
                        // depend on this activity, which is about to die with the process.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        // The process ends right after the start request is queued, so the
                        // relaunched MainActivity runs in a fresh process and no static state from
                        // this one carries over. Moving the exit above startActivity would end the
                        // process before any relaunch is requested.
                        System.exit(0);
                    }
                });
                mSettingLanguagePagePopupWindow.showAtLocation(main, Gravity.NO_GRAVITY, 0, Gravity.CENTER);
                break;
            //TODO:服务器IP
            case "change_network":
                mSettingNetworkPagePopupWindow = new SettingNetworkPagePopupWindow(mContext);
                mSettingNetworkPagePopupWindow.initData(MyApplication.getKv().decodeString("server_ip"));
                mSettingNetworkPagePopupWindow.setClickListener(new SettingNetworkPagePopupWindow.ClickListenerInterface() {
                    @Override
                    public void cancel() {
                        mSettingNetworkPagePopupWindow.dismiss();
                    }

                    @Override
                    public void sure(String server_IP) {
                        HttpUrlConfig.initServerIp(server_IP);

                        // The new server IP is applied before 202115 is sent, so the handler of
                        // that message sees the updated configuration.
                        FirstPageActivity.mUiHandler.sendEmptyMessage(202115);
                    }
                });
                mSettingNetworkPagePopupWindow.showAtLocation(main, Gravity.NO_GRAVITY, 0, Gravity.CENTER);

                break;
            //TODO:反馈中心
            case "feedback":
                Intent intent = new Intent(mContext, FeedbackActivity.class);
                startActivity(intent);
                mSettingPagePopupWindow.dismiss();
                break;
            //TODO:硬件信息
            case "hardware_information":
                // The previous hardware dialog is closed and dropped before a new one is built, so
                // only one is ever shown.
                if (this.mCustomDialog != null) {
                    if (this.mCustomDialog.isShowing())
                        this.mCustomDialog.dismiss();
                    this.mCustomDialog = null;
                }

                // Info level 1 is used only when the firmware version is non-empty, the shared
                // test list is non-empty, and the version is in that list. Every other case,
                // including an empty list, uses level 0.
                if (CommonUtils.isStringValid(MyApplication.getmDeviceInfos().getFwVerCode())
                        && FirstPageActivity.mTestFWInfoList.size() != 0
                        && CommonUtils.isTestFw(MyApplication.getmDeviceInfos().getFwVerCode(), FirstPageActivity.mTestFWInfoList)) {
                    this.mCustomDialog = new CustomDialog(this.mContext, getResources().getString(R.string.my_hwversion), CommonUtils.getHWInfo(1, this.mContext),
                            getResources().getDrawable(R.mipmap.ic_launcher), false, false);
                } else {
                    this.mCustomDialog = new CustomDialog(this.mContext, getResources().getString(R.string.my_hwversion), CommonUtils.getHWInfo(0, this.mContext),
                            getResources().getDrawable(R.mipmap.ic_launcher), false, false);
                }
                this.mCustomDialog.setClicklistener(new CustomDialog.ClickListenerInterface() {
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
                break;
            //TODO:用户服务协议
            case "user_services_agreement":
                WebActivity.startWebActivity(mContext, HttpUrlConfig.config_yhfw,
                        mContext.getString(R.string.user_services_agreement));

                break;
            //TODO:隐私政策
            case "privacy_policy":
                WebActivity.startWebActivity(mContext, HttpUrlConfig.config_yszc,
                        mContext.getString(R.string.privacy_policy));
                break;
            //TODO:常见问题
            case "faq":
                WebActivity.startWebActivity(mContext, HttpUrlConfig.faq_feedback,
                        mContext.getString(R.string.faq_android));
                mSettingPagePopupWindow.dismiss();
                break;
            //TODO:帮助
            case "help":
                Intent helpIntent = new Intent(this, NewHelpActivity.class);
                helpIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(helpIntent);
                mSettingPagePopupWindow.dismiss();
                break;
            //TODO:关于
            case "about":
                showMyDialogForAbout();
                break;
            //TODO:接收配置
            case "receive_configuration":
                inputCodeDialog = new InputCodeDialog(mContext);
                inputCodeDialog.initTitle(mContext.getString(R.string.input_extracted_code));
                inputCodeDialog.setClickListener(new InputCodeDialog.ClickListenerInterface() {
                    @Override
                    public void tv_sure(String extractedCode) {
                        // An empty code shows a toast and leaves the dialog open. A valid code
                        // closes the dialog right away, without waiting for the reply. The reply
                        // comes back on mUiHandler as 202402 or 202403.
                        if (!CommonUtils.isStringValid(extractedCode)) {
                            MyApplication.showToast(mContext.getString(R.string.please_input_extracted_code));
                        } else {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("sync_code", extractedCode);

                            //Post预设列表请求
                            OkHttpUtil.postRequest(mUiHandler, 202402, 202403
                                    , HttpUrlConfig.POST_GET_SYNC_PRESET_LIST, params);
                            inputCodeDialog.dismiss();
                        }
                    }

                    @Override
                    public void tv_cancel() {
                        inputCodeDialog.dismiss();
                    }
                });
                inputCodeDialog.showAtLocation(main, Gravity.NO_GRAVITY, 0, Gravity.CENTER);
                break;
            //TODO:固件升级（正式）
            case "firmware_upgrade":
                // 1 selects the release firmware upgrade.
                updateFirmware(1);
                break;
            //TODO:固件升级（测试）
            case "upgrade_beta":
                // 2 selects the beta firmware upgrade.
                updateFirmware(2);
                break;


            //TODO:悬浮按钮开关
            case "floating_button_switch":
                // The old switch dialog is closed and dropped so a fresh one reflects the current
                // isShowFBtn.
                if (this.mCustomSwitchDialog != null) {
                    if (this.mCustomSwitchDialog.isShowing())
                        this.mCustomSwitchDialog.dismiss();
                    this.mCustomSwitchDialog = null;
                }
                //初始化开关窗口
                this.mCustomSwitchDialog = new CustomSwitchDialog(this.mContext, getResources().getString(R.string.floating_button_switch));
                //根据旧的状态初始化切换按钮
                mCustomSwitchDialog.switchCheckState(isShowFBtn);
                //开关点击监听
                this.mCustomSwitchDialog.setClicklistener(new CustomSwitchDialog.ClickListenerInterface() {
                    @Override
                    public void doConfirm(boolean checkState) {
                        // Turning the button on requires overlay permission. Without it,
                        // isShowFBtn and the stored key stay unchanged and the permission screen
                        // opens. The dialog closes in every case.
                        if (checkState) {
                            if (CommonUtils.checkFloatPermissionToastDialog(mContext)) {
                                isShowFBtn = true;
                                // The choice is persisted under "float_btn_setup_key".
                                kv.encode("float_btn_setup_key", isShowFBtn);//存储浮窗是否显示
                                MyFloatManager.getInstance(MyApplication.getApplication()).createSmallWindow();
                            } else {
                                openOverlayPermission();
                            }
                        } else {
                            isShowFBtn = false;
                            kv.encode("float_btn_setup_key", isShowFBtn);//存储浮窗是否显示
                            MyFloatManager.getInstance(MyApplication.getApplication()).removeSmallWindow();
                        }

                        mCustomSwitchDialog.dismiss();
                    }
                });
                mCustomSwitchDialog.show();
                break;
            //TODO:悬浮窗权限
            case "floating_window":
                if (CommonUtils.checkFloatPermissionToastDialog(mContext)) {
                    MyApplication.showToast(mContext.getResources().getString(R.string.indicator5));
                } else {
                    openOverlayPermission();
                    mSettingPagePopupWindow.dismiss();
                }
                break;
            //TODO:数据备份
            case "data_backup"://备份
                // One MyCustomDialog, built on the application context, is shared by backup,
                // restore, clear and screen adaptation. Each case sets its own text and listener
                // before showing it, and any visible copy is closed first.
                if (mMyCustomDialog == null)
                    mMyCustomDialog = new MyCustomDialog(MyApplication.getApplication());

                if (mMyCustomDialog.isShowing())
                    mMyCustomDialog.dismiss();

                // The existence of backup_time.txt is the marker for "a backup exists". Restore
                // and clear refuse to act without it, and clear deletes it, so backup must keep
                // writing it.
                File backUpTimeFile = new File("/sdcard/com.qx.qgbox/backup/backup_time.txt");
                String title = getString(R.string.data_backup_tip);
                if (backUpTimeFile.exists()) {
                    // The title shows the file's stored text directly after the label, with no
                    // parsing.
                    title = getString(R.string.last_backup_time) + new String(ChangeDataUtil.getBytes("/sdcard/com.qx.qgbox/backup/backup_time.txt"));
                }

                mMyCustomDialog.initUI(mContext.getResources().getDrawable(R.mipmap.ic_launcher),
                        getString(R.string.op46), title, getString(R.string.update_later), getString(R.string.update_now),
                        false, Gravity.CENTER);
                mMyCustomDialog.setClicklistener(new MyCustomDialog.ClickListenerInterface() {
                    @Override
                    public void doConfirm() {
                        // The date is written only after doBackup returns, so the file records the
                        // most recent backup. Its raw bytes are later shown as the last backup
                        // time and the recovery time.
                        mDataBackupUtil.doBackup();

                        String backup_time = CommonUtils.getTime(CommonUtils.FORMATTER_YYYY_MM_DD);
                        ChangeDataUtil.createFileWithByte("/sdcard/com.qx.qgbox/backup/backup_time.txt", backup_time.getBytes());

                    }

                    @Override
                    public void doCancel() {

                    }
                });
                mMyCustomDialog.showAtLocation(main, Gravity.CENTER, 0, 0);
                break;
            //TODO:数据恢复
            case "data_restore"://恢复
                // Without the marker, a toast reports that there is nothing to recover and no
                // dialog opens.
                File restoreFile = new File("/sdcard/com.qx.qgbox/backup/backup_time.txt");
                if (restoreFile.exists()) {
                    if (mMyCustomDialog == null)
                        mMyCustomDialog = new MyCustomDialog(MyApplication.getApplication());

                    if (mMyCustomDialog.isShowing())
                        mMyCustomDialog.dismiss();

                    String recovery_time = new String(ChangeDataUtil.getBytes("/sdcard/com.qx.qgbox/backup/backup_time.txt"));
                    mMyCustomDialog.initUI(mContext.getResources().getDrawable(R.mipmap.ic_launcher),
                            getString(R.string.op46), getString(R.string.data_recovery_tip) + recovery_time,
                            getString(R.string.update_later), getString(R.string.update_now), false, Gravity.CENTER);

                    mMyCustomDialog.setClicklistener(new MyCustomDialog.ClickListenerInterface() {
                        @Override
                        public void doConfirm() {
                            mDataBackupUtil.doRestore();
                            // The restore is followed 300 ms later by message what=5, arg1=10086.
                            // If mUiHandler is null, the restore still runs but no message is
                            // sent.
                            Message msg = new Message();
                            msg.what = 5;
                            msg.arg1 = 10086;
                            if (mUiHandler != null) {
                                mUiHandler.sendMessageDelayed(msg, 300);
                            }
                        }

                        @Override
                        public void doCancel() {

                        }
                    });
                    mMyCustomDialog.showAtLocation(main, Gravity.CENTER, 0, 0);
                } else {
                    MyApplication.showToast(getString(R.string.no_data_to_recovery));
                }
                break;
            //TODO:数据清除
            case "data_clear":
                File clearFile = new File("/sdcard/com.qx.qgbox/backup/backup_time.txt");
                if (clearFile.exists()) {
                    if (mMyCustomDialog == null)
                        mMyCustomDialog = new MyCustomDialog(MyApplication.getApplication());

                    if (mMyCustomDialog.isShowing())
                        mMyCustomDialog.dismiss();

                    mMyCustomDialog.initUI(mContext.getResources().getDrawable(R.mipmap.ic_launcher),
                            getString(R.string.warning),
                            getString(R.string.clear_data_tip),
                            getString(R.string.update_later), getString(R.string.update_now), false, Gravity.CENTER);

                    mMyCustomDialog.setClicklistener(new MyCustomDialog.ClickListenerInterface() {
                        @Override
                        public void doConfirm() {
                            // The data is cleared first, then the marker is deleted, so restore
                            // and clear report no data afterwards.
                            mDataBackupUtil.doClear();
                            FileUtil.deleteFile("/sdcard/com.qx.qgbox/backup/backup_time.txt");
                        }

                        @Override
                        public void doCancel() {

                        }
                    });
                    mMyCustomDialog.showAtLocation(main, Gravity.CENTER, 0, 0);
                } else {
                    // When there is no backup marker, nothing is cleared and the success toast is
                    // shown directly.
                    MyApplication.showToast(getString(R.string.clear_data_success));
                }
                break;
            //TODO:切换设备模式
            case "change_device_mode":
                // Device mode 2 opens the wired-mode dialog with 1. Every other mode opens it with
                // 0.
                if (MyApplication.getmDeviceInfos().getDeviceMode() == 2) {
                    showWiredModeDialog(1);
                } else {
                    showWiredModeDialog(0);
                }

                break;
            //TODO:手机信息
            case "phone_information":
                // The previous phone info dialog is closed and dropped before a new one is built.
                if (this.mCustomObjDialog != null) {
                    if (this.mCustomObjDialog.isShowing())
                        this.mCustomObjDialog.dismiss();
                    this.mCustomObjDialog = null;
                }


                this.mCustomObjDialog = new CustomObjDialog(this.mContext,
                        getResources().getString(R.string.phone_info), MyApplication.getmPhone(),
                        getResources().getDrawable(R.mipmap.ic_launcher), false, false,
                        "phone info");

                this.mCustomObjDialog.setClicklistener(new CustomObjDialog.ClickListenerInterface() {
                    @Override
                    public void doConfirm() {
                        mCustomObjDialog.dismiss();
                    }

                    @Override
                    public void doCancel() {
                        mCustomObjDialog.dismiss();
                    }

                });
                mCustomObjDialog.show();
                break;
            //TODO:测试介面
            case "test_interface":
                // Key testing needs connection state 1. isTestKeyMode is set before launch. A BLE
                // connection opens KeyTestActivity, and any other connection opens
                // KeyTestHActivity.
                if (MyApplication.getmDeviceInfos().getmConnectionState() == 1) {
                    MyApplication.isTestKeyMode = true;
                    if (MyApplication.getmDeviceInfos().isBLEConnection()) {
                        KeyTestActivity.startKeyTestActivity(mContext);
                    } else {
                        KeyTestHActivity.startKeyTestActivity(mContext);
                    }
                } else {
                    MyApplication.showToast(mContext.getResources().getString(R.string.update_fw_tip8));
                }
                break;
            //TODO:屏幕适配
            case "screen_adaptation":
                if (mMyCustomDialog == null)
                    mMyCustomDialog = new MyCustomDialog(MyApplication.getApplication());

                if (mMyCustomDialog.isShowing())
                    mMyCustomDialog.dismiss();


                // The text offers the mode this model is not currently using.
                String modeDesc = ChangeDataUtil.isV31() ?
                        mContext.getResources().getString(R.string.change_to_v3_mode)
                        : mContext.getResources().getString(R.string.change_to_v31_mode);

                mMyCustomDialog.initUI(mContext.getResources().getDrawable(R.mipmap.ic_launcher),
                        getString(R.string.warning),
                        modeDesc,
                        getString(R.string.cancel),
                        getString(R.string.sure),
                        false,
                        Gravity.CENTER);

                mMyCustomDialog.setClicklistener(new MyCustomDialog.ClickListenerInterface() {
                    @Override
                    public void doCancel() {
                        mMyCustomDialog.dismiss();
                    }

                    @Override
                    public void doConfirm() {
                        // Confirming toggles this phone model's membership in the V31 list. The
                        // whole list is then persisted under "v31DevicesList".
                        if (ChangeDataUtil.isV31()) {
                            MyApplication.getV31DevicesList().remove(DeviceUtils.getSystemModel());
                        } else {
                            MyApplication.getV31DevicesList().add(DeviceUtils.getSystemModel());
                        }

                        MyApplication.getKv().encode("v31DevicesList", MyApplication.getV31DevicesList());
                        mMyCustomDialog.dismiss();

                        //隐藏设置界面
                        mSettingPagePopupWindow.dismiss();
                    }
                });

                mMyCustomDialog.showAtLocation(main, Gravity.CENTER, 0, 0);
                break;
            //TODO:位置服务
            case "location_disabled":
                Intent intent_location = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Request code 202114 identifies the location settings result when it returns to
                // this activity.
                startActivityForResult(intent_location, 202114);
                mSettingPagePopupWindow.dismiss();
                break;
            //TODO:存储权限
            case "external_storage":
                // checkStorageManager result 1 posts 202106 after 200 ms. Result 2 shows the
                // purpose explanation first and then requests both storage permissions with
                // request code 1. Any other result does nothing.
                if (PermissionUtils.checkStorageManager(mContext) == 1) {
                    mUiHandler.sendEmptyMessageDelayed(202106, 200);
                } else if (PermissionUtils.checkStorageManager(mContext) == 2) {
                    showBlueToothPermissionPurpose(mContext.getString(R.string.storage_instructions),
                            mContext.getString(R.string.storage_instructions_msg));
                    ActivityCompat.requestPermissions(mActivity,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }

                break;
            //TODO:电池优化
            case "battery_optimization":
                DevelopmentUtils.startBatteryOptimizations(mActivity);
                mSettingPagePopupWindow.dismiss();
                break;
            //TODO:管理所有文件
            case "manage_external_storage":
                manageAppAllFilesAccessPermission();
                mSettingPagePopupWindow.dismiss();
                break;
            //TODO：升级套件模块
            case "update_activate_module_firmware":
                updateActivateModuleFirmWare();
                break;
            //TODO：恢复出厂设置
            case "restore_factory":
                // Any setup dialog held by bluetoothdevmanager is closed and released before the
                // reset warning is shown, so the two are never on screen together.
                if (bluetoothdevmanager.mNewSetupdialog != null) {
                    if (bluetoothdevmanager.mNewSetupdialog.isShowing())
                        bluetoothdevmanager.mNewSetupdialog.dismiss();
                    bluetoothdevmanager.mNewSetupdialog.cancel();
                    bluetoothdevmanager.mNewSetupdialog = null;
                }


                customWarningDialog = new CustomWarningDialog.Builder(mContext)
                        .setTitle(mContext.getResources().getString(R.string.warning))
                        .setMessage(mContext.getResources().getString(R.string.enter_reset_device2))
                        .setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //发送恢复出厂设置指令
                                BlueCmdManager.sendResetCmd();

                                if (MyApplication.getmDeviceInfos().getDeviceMode() == 0) {
                                    MyApplication.setDatapro(null);
                                } else {
                                    MyApplication.setGpDatapro(null);
                                }

                                // isResetDevice records that a reset was requested. Message 8
                                // follows 1500 ms after the command.
                                isResetDevice = true;
                                mUiHandler.sendEmptyMessageDelayed(8, 1500);

                                customWarningDialog.dismiss();
                            }
                        })
                        .setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                customWarningDialog.dismiss();
                            }
                        })
                        .create();
                // The reset warning can only be closed through its buttons, not by touching
                // outside it.
                customWarningDialog.setCanceledOnTouchOutside(false);
                customWarningDialog.show();
                break;

            //TODO:屏显菜单设置
            case "screen_projection_setting":
                // The projection window is created once and reused. Its data is reloaded on every
                // open, so changed settings show up.
                if (mSettingScreenProjectionPagePopupWindow == null) {
                    mSettingScreenProjectionPagePopupWindow = new SettingScreenProjectionPagePopupWindow(mContext);
                }
                mSettingScreenProjectionPagePopupWindow.initData(CommonUtils.initScreenProjectSetting(mContext));
                mSettingScreenProjectionPagePopupWindow.showAtLocation(main, Gravity.CENTER, 0, 0);
                break;
            //TODO:上传配置
            case "upload_configuration":
                // The upload window is reused. It is closed if already showing, refreshed, given a
                // new listener and shown again.
                if (mSettingUploadConfigPagePopupWindow == null) {
                    mSettingUploadConfigPagePopupWindow = new SettingUploadConfigPagePopupWindow(mContext);
                }

                if (mSettingUploadConfigPagePopupWindow.isShowing()) {
                    mSettingUploadConfigPagePopupWindow.dismiss();
                }

                mSettingUploadConfigPagePopupWindow.refresh();
                mSettingUploadConfigPagePopupWindow.setClickListener(new SettingUploadConfigPagePopupWindow.ClickListenerInterface() {
                    @Override
                    public void cancel() {
                        mSettingUploadConfigPagePopupWindow.dismiss();
                    }

                    @Override
                    public void upload(ArrayList<SunyesMaxGamePreset> selectPresetList) {
                        // All three lists are cleared before the new selection is copied in, so
                        // nothing from an earlier upload batch remains.
                        mSelectPresetList.clear();
                        mUploadPresetList.clear();
                        mUploadImageList.clear();
                        mSelectPresetList.addAll(selectPresetList);

                        // The wait dialog is created once on the static instance and is only shown
                        // if not already visible.
                        if (mMyLoadDialog == null)
                            mMyLoadDialog = new MyLoadDialog(instance);

                        if (!mMyLoadDialog.isShowing())
                            mMyLoadDialog.show(R.string.wait);

                        // Each selected preset is uploaded separately and tagged with its index i.
                        // Replies arrive on mUiHandler as 202406 or 202407, and the index maps
                        // them back to mSelectPresetList.
                        for (int i = 0; i < mSelectPresetList.size(); ++i) {
                            File file = new File(mSelectPresetList.get(i).getPresetPath());
                            HttpUtil.uploadFile(mUiHandler, 202406
                                    , 202407, HttpUrlConfig.UPLOAD_FILE_URL,
                                    i, mSelectPresetList.get(i).getPresetPath(), file.getName());
                        }
                    }

                });
                mSettingUploadConfigPagePopupWindow.showAtLocation(main, Gravity.CENTER, 0, 0);
                break;
            case "software_upgrade":
            default:
                break;
        }
    }
}
