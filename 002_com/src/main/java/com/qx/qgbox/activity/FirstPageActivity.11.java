package com.qx.qgbox.activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.qx.qgbox.R;
import com.qx.qgbox.adapters.SunyesMaxGameItemsAdapter;
import com.qx.qgbox.db.DBManager;
import com.qx.qgbox.entitys.InstalledApp;
import com.qx.qgbox.entitys.OfficialGamePreset;
import com.qx.qgbox.entitys.SunyesMaxGamePreset;
import com.qx.qgbox.service.bluetoothdevmanager;
import com.qx.qgbox.utils.CommonUtils;
import com.qx.qgbox.utils.HttpUrlConfig;
import com.qx.qgbox.utils.OkHttpUtil;
import com.qx.qgbox.views.DownLoadDialog;
import com.qx.qgbox.views.MyCustomDialog;
import com.qx.qgbox.views.editPresetDialog;
import com.qx.qgbox.views.presetCloudSyncDialog;
import com.tencent.mmkv.MMKV;
import java.util.ArrayList;
import java.util.HashMap;

public class FirstPageActivity extends BaseActivity {

    public static Handler mUiHandler;
    private MMKV kv;
    private Context mContext;
    private DBManager mDBManager;
    private SunyesMaxGameItemsAdapter mSunyesMaxGameItemsAdapter;
    private LinearLayout main;
    public boolean isUpdateFW = true;
    public boolean isSyncPresetByGameIdNow = false;
    /**
     * Taps on the about dialog title; reset to 0 each time the dialog opens.
     */
    private int isss = 0;
    private boolean isEnterCode = false;
    /**
     * Keypad buffer, at most 6 digits. It is cleared only by tv_delete, not when the dialog
     * reopens.
     */
    private String epseCode = "";

    /**
     * Device params "767" and "700" return before both requests, so neither the firmware check nor
     * the content request is sent for them.
     */
    private void checkFWOnServer() {
        String deviceParam = MyApplication.getmDeviceInfos().getDeviceParam();
        if (deviceParam != null && (deviceParam.equals("767") || deviceParam.equals("700"))) {
            return;
        }
        // The firmware query runs only with a valid project name and a version string without
        // "2."; "1.2.0" contains "2." and is skipped as well. Skipping leaves isUpdateFW true.
        if (CommonUtils.isStringValid(MyApplication.getmDeviceInfos().getProjectName()) && !MyApplication.getmDeviceInfos().getFwVerCode().contains("2.")) {
            HashMap<String, String> map = new HashMap<>();
            map.put("blename", MyApplication.getmDeviceInfos().getmBluetoothName());
            map.put("model", MyApplication.getmDeviceInfos().getProjectName());
            map.put("pid", MyApplication.getmDeviceInfos().getDevicePid());
            map.put("vid", MyApplication.getmDeviceInfos().getDeviceVid());
            // "type" and "rows" are always opposite: mode 0 sends type "0" with rows "1", and any
            // other mode sends type "1" with rows "0".
            map.put("type", MyApplication.getmDeviceInfos().getDeviceMode() == 0 ? "0" : "1");
            map.put("rows", MyApplication.getmDeviceInfos().getDeviceMode() == 0 ? "1" : "0");
            map.put("icname", MyApplication.getmDeviceInfos().getDeviceParam());
            // Replies come back through mUiHandler, so keep 18/19 apart from the other codes used
            // here (24/25 and 201872/201873).
            OkHttpUtil.postRequest(mUiHandler, 18, 19, HttpUrlConfig.POST_GET_FW_INFO, map);
        } else {
            isUpdateFW = true;
        }

        //其他信息请求
        if (MyApplication.isSunYesMaxDevice(MyApplication.getmDeviceInfos().getmBluetoothName())) {
            OkHttpUtil.get(mUiHandler, HttpUrlConfig.getConteneUrl("SUNYES-MAX"), 201872, 201873);
        } else {
            OkHttpUtil.get(mUiHandler, HttpUrlConfig.getConteneUrl(MyApplication.getmDeviceInfos().getProjectName()), 201872, 201873);
        }
    }

    private DownLoadDialog downLoadDialog = null;

    private boolean isHideAutoSyncPresetTip = false;//是否隐藏自动同步预设提示
    private presetCloudSyncDialog mpresetCloudSyncDialog = null;

    private void showMyDialogForAbout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // 获取布局
        View view = LayoutInflater.from(mContext).inflate(R.layout.my_dialog, null);
        Button button = (Button) view.findViewById(R.id.dialog_btn_sure);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_title);
        LinearLayout ll_pwd = (LinearLayout) view.findViewById(R.id.ll_pwd);
        EditText et_pwd_code = (EditText) view.findViewById(R.id.et_pwd_code);
        TextView dialog_message = (TextView) view.findViewById(R.id.dialog_message);
        String s = "";
        // The device param is added only while connected with a known factory name. Otherwise the
        // line reads "\n-" followed by the version.
        if (MyApplication.getmDeviceInfos().getmConnectionState() == 1 && CommonUtils.isStringValid(MyApplication.getmDeviceInfos().getFactoryName())) {
            s = s + MyApplication.getmDeviceInfos().getDeviceParam();
        }
        dialog_message.setText(getResources().getString(R.string.help_dialog_text) + "\n" + s + "-" + CommonUtils.getServerVersionCode(mContext));
        TextView tv_delete = (TextView) view.findViewById(R.id.tv_delete);
        TextView tv0 = (TextView) view.findViewById(R.id.tv0);
        TextView tv1 = (TextView) view.findViewById(R.id.tv1);
        TextView tv2 = (TextView) view.findViewById(R.id.tv2);
        TextView tv3 = (TextView) view.findViewById(R.id.tv3);
        TextView tv4 = (TextView) view.findViewById(R.id.tv4);
        TextView tv5 = (TextView) view.findViewById(R.id.tv5);
        TextView tv6 = (TextView) view.findViewById(R.id.tv6);
        TextView tv7 = (TextView) view.findViewById(R.id.tv7);
        TextView tv8 = (TextView) view.findViewById(R.id.tv8);
        TextView tv9 = (TextView) view.findViewById(R.id.tv9);
        TextView tv_yonghuxieyi = (TextView) view.findViewById(R.id.tv_yonghuxieyi);
        TextView tv_yinsizhengce = (TextView) view.findViewById(R.id.tv_yinsizhengce);
        ll_pwd.setVisibility(View.GONE);
        dialog_message.setVisibility(View.VISIBLE);
        Dialog dialog = builder.create();
        dialog.show();
        // Both are reset on every open, so the seven title taps must happen within a single
        // showing.
        isss = 0;
        isEnterCode = false;
        // The window content is replaced after show(), which builds the default layout. The
        // transparent background lets the custom layout draw its own.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setContentView(view);

        // 事件
        // 标题点击 7 次后显示密码输入区
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isss++;
                if (isss >= 7) {
                    isEnterCode = true;
                    ll_pwd.setVisibility(View.VISIBLE);
                    dialog_message.setVisibility(View.GONE);
                }
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEnterCode) {
                    // The code is read from the edit text, not the keypad buffer, so text typed
                    // directly into the field is what gets used.
                    epseCode = et_pwd_code.getText().toString().trim();
                    // An empty code keeps the dialog open with a toast. A non-empty code is kept
                    // in epseCode for the reply, and the request itself carries no code.
                    if (CommonUtils.isStringValid(epseCode)) {
                        OkHttpUtil.get(mUiHandler, HttpUrlConfig.GET_EPST_MODE_CODE, 24, 25);
                        dialog.dismiss();
                    } else {
                        MyApplication.showToast("密码不能为空");
                    }
                } else {
                    // Before code entry is unlocked, the button only closes the dialog.
                    dialog.dismiss();
                }
            }
        });

        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                epseCode = "";
                et_pwd_code.setText("");
            }
        });

        tv0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Digits are appended only while the buffer is under 6 characters. tv1 to tv9
                // enforce the same limit through their nested check.
                if (epseCode.length() < 6) {
                    epseCode = epseCode + "0";

                    et_pwd_code.setText("" + epseCode);
                }

            }
        });

        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isStringValid(epseCode)) {
                    epseCode = epseCode + "1";
                } else {
                    if (CommonUtils.isStringValid(epseCode) && epseCode.length() < 6) {
                        epseCode = epseCode + "1";
                    }
                }
                et_pwd_code.setText("" + epseCode);
            }
        });

        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isStringValid(epseCode)) {
                    epseCode = epseCode + "2";
                } else {
                    if (CommonUtils.isStringValid(epseCode) && epseCode.length() < 6) {
                        epseCode = epseCode + "2";
                    }
                }
                et_pwd_code.setText("" + epseCode);
            }
        });

        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isStringValid(epseCode)) {
                    epseCode = epseCode + "3";
                } else {
                    if (CommonUtils.isStringValid(epseCode) && epseCode.length() < 6) {
                        epseCode = epseCode + "3";
                    }
                }
                et_pwd_code.setText("" + epseCode);
            }
        });

        tv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isStringValid(epseCode)) {
                    epseCode = epseCode + "4";
                } else {
                    if (CommonUtils.isStringValid(epseCode) && epseCode.length() < 6) {
                        epseCode = epseCode + "4";
                    }
                }
                et_pwd_code.setText("" + epseCode);
            }
        });

        tv5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isStringValid(epseCode)) {
                    epseCode = epseCode + "5";
                } else {
                    if (CommonUtils.isStringValid(epseCode) && epseCode.length() < 6) {
                        epseCode = epseCode + "5";
                    }
                }
                et_pwd_code.setText("" + epseCode);
            }
        });

        tv6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isStringValid(epseCode)) {
                    epseCode = epseCode + "6";
                } else {
                    if (CommonUtils.isStringValid(epseCode) && epseCode.length() < 6) {
                        epseCode = epseCode + "6";
                    }
                }
                et_pwd_code.setText("" + epseCode);
            }
        });

        tv7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isStringValid(epseCode)) {
                    epseCode = epseCode + "7";
                } else {
                    if (CommonUtils.isStringValid(epseCode) && epseCode.length() < 6) {
                        epseCode = epseCode + "7";
                    }
                }
                et_pwd_code.setText("" + epseCode);
            }
        });

        tv8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isStringValid(epseCode)) {
                    epseCode = epseCode + "8";
                } else {
                    if (CommonUtils.isStringValid(epseCode) && epseCode.length() < 6) {
                        epseCode = epseCode + "8";
                    }
                }
                et_pwd_code.setText("" + epseCode);
            }
        });

        tv9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isStringValid(epseCode)) {
                    epseCode = epseCode + "9";
                } else {
                    if (CommonUtils.isStringValid(epseCode) && epseCode.length() < 6) {
                        epseCode = epseCode + "9";
                    }
                }
                et_pwd_code.setText("" + epseCode);
            }
        });
        tv_yonghuxieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FirstPageActivity.this, WebViewActivity.class);
                intent.putExtra("web_view_config_key", "config_yhfw");
                startActivity(intent);
            }
        });
        tv_yinsizhengce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FirstPageActivity.this, WebViewActivity.class);
                intent.putExtra("web_view_config_key", "config_yszc");
                startActivity(intent);
            }
        });
    }

    private ArrayList<SunyesMaxGamePreset> mSunyesMaxGamePresetList = new ArrayList<>();

    /**
     * An id of -1 adds a new preset, and any other id updates that row. The list is read for the
     * current device mode (0, or 1 for any other mode).
     */
    public void addInstalledApp(InstalledApp app, int id) {
        if (MyApplication.getmDeviceInfos().getDeviceMode() == 0) {
            mSunyesMaxGamePresetList = mDBManager.queryAll(0);
        } else {
            mSunyesMaxGamePresetList = mDBManager.queryAll(1);
        }
        SunyesMaxGamePreset mSunyesMaxGamePreset_new = new SunyesMaxGamePreset();
        SunyesMaxGamePreset mSunyesMaxGamePreset = null;
        if (id != -1) {
            mSunyesMaxGamePreset = mDBManager.queryById(id, MyApplication.getmDeviceInfos().getDeviceMode() == 0 ? 0 : 1);
        }
        // The stored name and add time are kept only when the existing row's name contains the app
        // name. Otherwise a new name is derived by reName against the current list, with the
        // current time.
        if (id == -1 || mSunyesMaxGamePreset == null || !CommonUtils.isStringValid(mSunyesMaxGamePreset.getAppName()) || !mSunyesMaxGamePreset.getAppName().contains(app.getAppName())) {
            mSunyesMaxGamePreset_new.setAddTime(CommonUtils.getCurrentDateTime());
            mSunyesMaxGamePreset_new.setAppName(CommonUtils.reName(mSunyesMaxGamePresetList, app.getAppName()));
        } else {
            mSunyesMaxGamePreset_new.setAppName(mSunyesMaxGamePreset.getAppName());
            mSunyesMaxGamePreset_new.setAddTime(mSunyesMaxGamePreset.getAddTime());
        }
        mSunyesMaxGamePreset_new.setAppPackageName(app.getPackageName());
        // The icon is both saved to a file path and kept as a drawable on the entity.
        mSunyesMaxGamePreset_new.setIconPath(CommonUtils.saveDrawable(mContext, app.getIcon(), app.getAppName()));
        mSunyesMaxGamePreset_new.setIcon(app.getIcon());
        if (MyApplication.getmDeviceInfos().getDeviceMode() == 0) {
            mSunyesMaxGamePreset_new.setDeviceType(0);
        } else {
            mSunyesMaxGamePreset_new.setDeviceType(1);
        }
        if (id != -1) {
            mDBManager.updateById(mSunyesMaxGamePreset_new, id);
        } else {
            mDBManager.addSunyesMaxGamePreset(mSunyesMaxGamePreset_new);
        }
        // The list is re-read after the write so the adapter shows what the database now holds,
        // including a renamed entry.
        mSunyesMaxGamePresetList.clear();
        if (MyApplication.getmDeviceInfos().getDeviceMode() == 0) {
            mSunyesMaxGamePresetList = mDBManager.queryAll(0);
        } else {
            mSunyesMaxGamePresetList = mDBManager.queryAll(1);
        }
        mSunyesMaxGameItemsAdapter.refresh(mSunyesMaxGamePresetList);
    }

    /**
     * Any earlier sync dialog is dismissed and dropped, so only one instance is shown.
     */
    private void showPresetCloudSyncDialog() {
        if (mpresetCloudSyncDialog != null) {
            if (mpresetCloudSyncDialog.isShowing()) {
                mpresetCloudSyncDialog.dismiss();
            }
            mpresetCloudSyncDialog = null;
        }
        mpresetCloudSyncDialog = new presetCloudSyncDialog(mContext);

        mpresetCloudSyncDialog.setClicklistener(new presetCloudSyncDialog.ClickListenerInterface() {
            @Override
            public void tv_sure(boolean checked) {
                if (MyApplication.getmDeviceInfos().getmConnectionState() == 1) {
                    isSyncPresetByGameIdNow = true;
                    // The preset for the first default game id is pushed. This requires
                    // getDefaultGameId() to hold at least one entry.
                    downloadPresetTo("up", CommonUtils.getGameDownloadOfficialGamePreset(MyApplication.getmOfficialGamePresetList(), (Integer) MyApplication.getmDeviceInfos().getDefaultGameId().get(0)), CommonUtils.getGameDownloadUrl(MyApplication.getmOfficialGamePresetList(), (Integer) MyApplication.getmDeviceInfos().getDefaultGameId().get(0)));
                    if (downLoadDialog != null) {
                        if (downLoadDialog.isShowing()) {
                            downLoadDialog.dismiss();
                        }
                        downLoadDialog = null;
                    }
                    // The progress dialog cannot be dismissed by back or an outside tap while the
                    // preset download runs.
                    downLoadDialog = new DownLoadDialog(mContext);
                    downLoadDialog.setCancelable(false);
                    downLoadDialog.setCanceledOnTouchOutside(false);
                    downLoadDialog.show();
                } else {
                    MyApplication.showToast("未知设备，无法同步！");
                }
                // The hide-tip choice is saved on both buttons, including when the device is not
                // connected and nothing is synced.
                isHideAutoSyncPresetTip = checked;
                kv.encode("auto_sync_preset_tip_key", isHideAutoSyncPresetTip);
                mpresetCloudSyncDialog.dismiss();
            }

            @Override
            public void tv_cancel(boolean checked) {
                isHideAutoSyncPresetTip = checked;
                kv.encode("auto_sync_preset_tip_key", isHideAutoSyncPresetTip);
                mpresetCloudSyncDialog.dismiss();
            }
        });
        mpresetCloudSyncDialog.show();
    }

    private editPresetDialog mEditPresetDialog = null;

    /**
     * Any earlier edit dialog is dismissed before a new one is built for this preset.
     */
    private void showEditPresetDialog(OfficialGamePreset mOfficialGamePreset) {
        if (mEditPresetDialog != null) {
            if (mEditPresetDialog.isShowing()) {
                mEditPresetDialog.dismiss();
            }
            mEditPresetDialog = null;
        }
        mEditPresetDialog = new editPresetDialog(mContext, mOfficialGamePreset);
        mEditPresetDialog.setClicklistener(new editPresetDialog.ClickListenerInterface() {
            @Override
            public void tv_sure(OfficialGamePreset mPreset1) {
                // The app is launched first. The preset is handed to the device service 600 ms
                // later, and only when the service handler exists, test-key mode is off and the
                // device is connected.
                CommonUtils.startInstallApp(mContext, mPreset1.getAppPackageName());
                if (bluetoothdevmanager.servicehandle != null && !MyApplication.isTestKeyMode && MyApplication.getmDeviceInfos().getmConnectionState() == 1) {
                    Message msg = new Message();
                    msg.what = 20022;
                    msg.arg1 = 0X029A;
                    msg.obj = mPreset1;
                    bluetoothdevmanager.servicehandle.sendMessageDelayed(msg, 600L);
                }
                mEditPresetDialog.dismiss();
            }

            @Override
            public void tv_cancel(OfficialGamePreset mPreset1) {
                mEditPresetDialog.dismiss();
            }
        });
        mEditPresetDialog.show();
    }

    private MyCustomDialog mMyCustomDialog = null;

    /**
     * One dialog instance is reused and built on the application context. Its content and listener
     * are set again on every call.
     */
    private void showAloneGamepadTip() {
        if (mMyCustomDialog == null) {
            mMyCustomDialog = new MyCustomDialog(MyApplication.getApplication());
        }
        if (mMyCustomDialog.isShowing()) {
            mMyCustomDialog.dismiss();
        }
        mMyCustomDialog.initUI(getDrawable(R.mipmap.ic_launcher), getString(R.string.op46), getString(R.string.prompt_enable_activation_mode), getString(R.string.cancel), getString(R.string.sure), true, Gravity.CENTER);
        mMyCustomDialog.setClicklistener(new MyCustomDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                // Confirm opens the mode dialog only while connected. Otherwise it does nothing,
                // and cancel always does nothing.
                if (MyApplication.getmDeviceInfos().getmConnectionState() == 1) {
                    showChangeDeviceModeDialog();
                }
            }

            @Override
            public void doCancel() {

            }
        });
        mMyCustomDialog.showAtLocation(main, Gravity.CENTER, 0, 0);
    }
}
