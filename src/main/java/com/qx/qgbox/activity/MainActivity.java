/*
 * Splash launch screen that gates startup on the user accepting a policy dialog, then, after a
 * short delay, hands off to FirstPageActivity and finishes. Consent is stored in a multi-process
 * MMKV store under "is_agree_policy", so on later launches initData runs straight away.
 * Separately, if a log file path was saved earlier and the file still exists, the file is uploaded
 * and the returned URL is reported to the server. When that report succeeds, the local file and
 * its stored path and name are cleared unless BuildConfig.logConfig is set. The delayed navigation
 * and all network results arrive as messages on the static main-looper handler.
 */
package com.qx.qgbox.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.qx.qgbox.BuildConfig;
import com.qx.qgbox.R;
import com.qx.qgbox.entitys.Phone;
import com.qx.qgbox.utils.CommonUtils;
import com.qx.qgbox.utils.DeviceUtils;
import com.qx.qgbox.utils.HttpUrlConfig;
import com.qx.qgbox.utils.HttpUtil;
import com.qx.qgbox.utils.MyLog;
import com.qx.qgbox.utils.RomUtils;
import com.qx.qgbox.utils.notchlib.INotchScreen;
import com.qx.qgbox.utils.notchlib.NotchScreenManager;
import com.qx.qgbox.views.CustomDialog;
import com.qx.qgbox.views.CustomDialogYSZC;
import com.tencent.mmkv.MMKV;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的启动页面
 */
public class MainActivity extends BaseActivity {

    /**
     * Overlay-permission dialog; any earlier instance is dismissed and dropped before a new one is
     * built.
     */
    private CustomDialog mCustomDialog = null;
    private CustomDialogYSZC mCustomDialogYSZC = null;

    private Context mContext;
    private Activity mActivity;
    private Phone mPhone;

    /**
     * Message codes handled by myHandler; the upload codes are also passed to HttpUtil so its
     * results are posted back under them.
     */
    public static final int MSG_ON_GO_TO_FIRST_ACTIVITY = 1;//去第一页面
    public static final int MSG_ON_UPLOAD_FILE_SUCCESS = 202001;//上传文件成功
    public static final int MSG_ON_UPLOAD_FILE_FAIL = 202002;//上传文件失败
    public static final int MSG_ON_ADD_LOG_FILE_URL_SUCCESS = 202003;//上传日志文件URL到服务器成功
    public static final int MSG_ON_ADD_LOG_FILE_URL_FAIL = 202004;//上传日志文件URL到服务器失败

    /**
     * Loaded from MMKV in onCreate; lastLogPath and logFileName describe a log file kept from an
     * earlier run.
     */
    private String lastLogPath = "";
    private String logFileName = "";
    private String logFileUrl = "";
    private boolean isAgreePolicy = false;
    /**
     * Defaults to 1 when the key is absent; checkFloatPermission stores 2 after it has shown its
     * dialog once.
     */
    private int isFirstInstall = 1;
    private MMKV kv;
    /**
     * Static and reassigned in onCreate of each instance that passes the task-root check, so it
     * refers to the handler of the most recent such instance.
     */
    public static Handler myHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fullscreen is requested before any content view is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // When the launcher starts the app while its task already exists, this extra instance
        // finishes at once, returning the user to the running task instead of restarting the
        // splash flow.
        if (!this.isTaskRoot() && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        mContext = this;
        mActivity = this;
        // Multi-process mode lets the same MMKV file be shared between the app's processes.
        kv = MMKV.mmkvWithID("MyID", MMKV.MULTI_PROCESS_MODE);

        // decodeBool returns false for a key that was never written, so the first launch shows the
        // policy dialog.
        isAgreePolicy = kv.decodeBool("is_agree_policy");
        lastLogPath = kv.decodeString("my_log_path");
        logFileName = kv.decodeString("my_log_name");
        isFirstInstall = kv.decodeInt("isFirstInstall",1);

        // Bound to the main looper, so messages posted from any thread are handled on the UI
        // thread.
        myHandler = new Handler(mActivity.getMainLooper()) {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_ON_GO_TO_FIRST_ACTIVITY:
                        //不在此页面申请权限，直接进入第一页面
                        FirstPageActivity.goHome(mActivity);
                        // Finishing after navigation keeps Back from returning to the splash.
                        finish();
                        break;
                    case MSG_ON_UPLOAD_FILE_SUCCESS:
                        try {
                            // msg.obj must be the parsed JSON response; a missing "url" throws
                            // JSONException, which is handled like a failed upload.
                            JSONObject json = (JSONObject) msg.obj;
                            String data = json.getString("url");
                            logFileUrl = data;
                            MyLog.i("my_tag","logFileUrl--->" + logFileUrl);
                            // An empty or invalid URL is routed to the failure message instead of
                            // being reported.
                            if(CommonUtils.isStringValid(logFileUrl)){
                                HttpUtil.addLogFileUrl(myHandler, MSG_ON_ADD_LOG_FILE_URL_SUCCESS, MSG_ON_ADD_LOG_FILE_URL_FAIL, HttpUrlConfig.ADD_LOG_FILE_URL, logFileUrl);
                            }else{
                                myHandler.sendEmptyMessage(MSG_ON_UPLOAD_FILE_FAIL);
                            }
                        } catch (JSONException e) {
                            myHandler.sendEmptyMessage(MSG_ON_UPLOAD_FILE_FAIL);
                        }
                        break;
                    case MSG_ON_UPLOAD_FILE_FAIL:
                        MyLog.i("my_tag", "MSG_ON_UPLOAD_FILE_FAIL");
                        break;
                    case MSG_ON_ADD_LOG_FILE_URL_SUCCESS:
                        MyLog.i("my_tag", "MSG_ON_ADD_LOG_FILE_URL_SUCCESS");
                        // The file is deleted only after the server has recorded its URL, so a
                        // failed upload or report leaves it on disk for the next launch; debug log
                        // builds keep it either way.
                        if(CommonUtils.isStringValid(lastLogPath) && !BuildConfig.logConfig){
                            File f = new File(lastLogPath);
                            f.delete();
                            // Path and name are overwritten with the text "null" instead of being
                            // removed.
                            kv.encode("my_log_path","null");
                            kv.encode("my_log_name","null");
                        }
                        break;
                    case MSG_ON_ADD_LOG_FILE_URL_FAIL:
                        MyLog.i("my_tag", "MSG_ON_ADD_LOG_FILE_URL_FAIL");
                        break;
                }
            }

            ;
        };

        // With consent already stored, the dialog is skipped.
        if(isAgreePolicy){
            initData();
        }else{
            if (mCustomDialogYSZC != null) {
                if (mCustomDialogYSZC.isShowing()) {
                    mCustomDialogYSZC.dismiss();
                }
                mCustomDialogYSZC = null;
            }
            mCustomDialogYSZC = new CustomDialogYSZC(mContext);
            mCustomDialogYSZC.setCanceledOnTouchOutside(false);
            mCustomDialogYSZC.setClicklistener(new CustomDialogYSZC.ClickListenerInterface() {
                @Override
                public void doYes() {
                    // Consent is written before initData, so a later launch skips the dialog even
                    // if this one is closed during the delay.
                    isAgreePolicy = true;
                    kv.encode("is_agree_policy",true);
                    initData();
                    mCustomDialogYSZC.dismiss();
                }
                @Override
                public void doNo() {
                    // Declining closes the splash without navigating; since nothing is stored, the
                    // dialog reappears on the next launch.
                    mCustomDialogYSZC.dismiss();
                    finish();
                }
                @Override
                public void tv1Click() {
                    // Each link text opens WebViewActivity with a different config key selecting
                    // the document to show.
                    Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                    intent.putExtra("web_view_config_key", "config_yhfw");
                    startActivity(intent);
                }
                @Override
                public void tv2Click() {
                    Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                    intent.putExtra("web_view_config_key", "config_yszc");
                    startActivity(intent);
                }
            });
            mCustomDialogYSZC.show();
        }

        // Runs whether or not consent was given; nothing is sent unless a saved path exists and
        // the file is still on disk.
        if(CommonUtils.isStringValid(lastLogPath)){
            File logFile = new File(lastLogPath);
            if(logFile.exists()){
                HttpUtil.uploadLogFile(myHandler, MSG_ON_UPLOAD_FILE_SUCCESS, MSG_ON_UPLOAD_FILE_FAIL, HttpUrlConfig.UPLOAD_FILE_URL, lastLogPath, logFileName);
            }
        }
    }

    /**
     * 描述: 初始化参数，开始逻辑
     */
    private void initData() {
        // Application-wide setup runs first, then navigation follows 1500 ms later, keeping the
        // splash visible for that time.
        MyApplication.initData();
        myHandler.sendEmptyMessageDelayed(MSG_ON_GO_TO_FIRST_ACTIVITY, 1500);
    }

    /**
     * 描述: 检查是否有悬浮窗权限
     */
    private void checkFloatPermission() {
        // On API 24+, navigation goes ahead without a prompt if overlays are allowed, or on
        // HarmonyOS/Huawei ROMs once the prompt was shown before (isFirstInstall 2); otherwise the
        // dialog is shown.
        if (Build.VERSION.SDK_INT > 23) {
            if (Settings.canDrawOverlays(mContext) || (isFirstInstall!=1&&(DeviceUtils.isHarmonyOs()||RomUtils.isHuaweiRom()))) {
                myHandler.sendEmptyMessageDelayed(MSG_ON_GO_TO_FIRST_ACTIVITY, 1500);
            } else {
                if (mCustomDialog != null) {
                    if (mCustomDialog.isShowing()) {
                        mCustomDialog.dismiss();
                    }
                    mCustomDialog = null;
                }
                mCustomDialog = new CustomDialog(mContext, getResources().getString(R.string.ask_for_permission), getResources().getString(R.string.permission_info), getResources().getDrawable(R.mipmap.ic_launcher), false, false);
                mCustomDialog.setCanceledOnTouchOutside(false);
                mCustomDialog.setClicklistener(new CustomDialog.ClickListenerInterface() {
                    @Override
                    public void doConfirm() {
                        if (Build.VERSION.SDK_INT > 23 && mActivity!=null) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                            // Request code 1234 lets onActivityResult resume navigation once the
                            // user returns from the settings screen.
                            mActivity.startActivityForResult(intent, 1234);
                        }
                        mCustomDialog.dismiss();
                    }

                    @Override
                    public void doCancel() {
                        mCustomDialog.dismiss();
                        myHandler.sendEmptyMessageDelayed(MSG_ON_GO_TO_FIRST_ACTIVITY, 1500);
                    }
                });
                mCustomDialog.show();
                // Records that the prompt has been shown, which enables the HarmonyOS/Huawei skip
                // on later launches.
                kv.encode("isFirstInstall",2);
            }
        } else {
            myHandler.sendEmptyMessageDelayed(MSG_ON_GO_TO_FIRST_ACTIVITY, 1500);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1234) {
            // Any result from the settings screen continues to the first page; the permission is
            // not rechecked here.
            myHandler.sendEmptyMessageDelayed(MSG_ON_GO_TO_FIRST_ACTIVITY, 1000);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Key code 4 is Back; its first press is consumed so the splash cannot be dismissed, while
        // repeats fall through to the default handling.
        if (4 == keyCode && keyEvent.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    protected void onResume() {
        NotchScreenManager.getInstance().getNotchInfo(mActivity, new INotchScreen.NotchScreenCallback() {
            @Override
            public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                // Guards get(0); the first cutout rectangle is copied into rect and its size is
                // logged.
                if (notchScreenInfo.notchRects != null && notchScreenInfo.notchRects.size() > 0) {
                    notchScreenInfo.rect = notchScreenInfo.notchRects.get(0);
                    try {
                        MyLog.e("notch:" + notchScreenInfo.hasNotch);
                        MyLog.e("notch size:" + notchScreenInfo.notchRects.size());
                        MyLog.e("notch w:" + notchScreenInfo.notchRects.get(0).width());
                        MyLog.e("notch h:" + notchScreenInfo.notchRects.get(0).height());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // A pending navigation of this instance must not fire after it is destroyed.
        if (mActivity != null && myHandler != null) {
            // Only the navigation message is removed; upload and report messages stay queued so
            // the log cleanup can still finish.
            myHandler.removeMessages(MSG_ON_GO_TO_FIRST_ACTIVITY);
        }
        super.onDestroy();
    }
}
