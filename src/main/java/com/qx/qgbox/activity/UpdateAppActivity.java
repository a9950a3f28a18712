/*
 * Screen that checks the server for a newer app version. On creation it shows a non-cancelable
 * checking dialog and requests app info, using type 3 for Google Play builds and 0 otherwise. The
 * reply arrives on myHandler: code 1000 with a versionCode above the installed one reveals the
 * update section, while errors and other codes show the tip text, and each path dismisses the
 * checking dialog. The static instance and getMyHandler expose the live screen, and onDestroy
 * clears pending messages and the instance reference.
 */
package com.qx.qgbox.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qx.qgbox.BuildConfig;
import com.qx.qgbox.R;
import com.qx.qgbox.entitys.MyAppInfo;
import com.qx.qgbox.utils.CommonUtils;
import com.qx.qgbox.utils.HttpUrlConfig;
import com.qx.qgbox.utils.HttpUtil;
import com.qx.qgbox.views.CheckingDialog;
import com.qx.qgbox.views.LoadingAPPDialog;

import java.util.Locale;

import org.json.JSONObject;

/**
 * 我的关于页面
 */
public class UpdateAppActivity extends BaseActivity {

    /**
     * Cleared in onDestroy only if it still points at this object, so an older instance finishing
     * cannot null out a newer one.
     */
    public static UpdateAppActivity instance;
    private Context mContext;
    private Activity mActivity;

    private LinearLayout ll_main;
    String locale = null;
    private RelativeLayout iv_back;
    private TextView tv_update_info;
    private TextView tv_new;
    private LinearLayout ll_update;
    private LoadingAPPDialog mLoadingAPPDialog;
    /**
     * Static, so the last parsed info outlives this screen; it is replaced on each successful
     * response with code 1000.
     */
    private static MyAppInfo mMyAppInfo;
    private CheckingDialog mCheckingDialog;

    public static final int MSG_ON_REQUEST_APP_INFO_SUCCESS = 1;//获取app信息成功
    public static final int MSG_ON_REQUEST_APP_INFO_ERROR = 2;//获取app信息失败

    /**
     * Created without a looper argument, so it binds to the looper of the thread constructing the
     * activity.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ON_REQUEST_APP_INFO_SUCCESS:
                    try {
                        JSONObject json = (JSONObject) msg.obj;
                        // Only code 1000 carries app info, held as a JSON string in "data" and
                        // parsed a second time.
                        if (json.getInt("code") == 1000) {
                            JSONObject jsonInner = new JSONObject(json.getString("data"));
                            mMyAppInfo = new MyAppInfo(jsonInner);
                            // Example: a server versionCode of 25 against a local 24 shows the
                            // update section; 24 against 24 shows tv_new instead.
                            if (mMyAppInfo.getVersionCode() > CommonUtils.getLocalVersion(mContext)) {
                                tv_update_info.setText(getString(R.string.current_version));
                                ll_update.setVisibility(View.VISIBLE);
                                tv_new.setVisibility(View.GONE);
                            } else {
                                ll_update.setVisibility(View.GONE);
                                tv_new.setVisibility(View.VISIBLE);
                            }
                        }else{
                            tv_new.setText(mContext.getResources().getString(R.string.update_app_tip1));
                            ll_update.setVisibility(View.GONE);
                            tv_new.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        // Parse or cast failures show the same tip as a failed request.
                        tv_new.setText(mContext.getResources().getString(R.string.update_app_tip1));
                        ll_update.setVisibility(View.GONE);
                        tv_new.setVisibility(View.VISIBLE);
                    }
                    if (mCheckingDialog != null && mCheckingDialog.isShowing()) {
                        mCheckingDialog.dismiss();
                    }
                    break;
                case MSG_ON_REQUEST_APP_INFO_ERROR:
                    tv_new.setText(mContext.getResources().getString(R.string.update_app_tip1));
                    ll_update.setVisibility(View.GONE);
                    tv_new.setVisibility(View.VISIBLE);
                    if (mCheckingDialog != null && mCheckingDialog.isShowing()) {
                        mCheckingDialog.dismiss();
                    }
                    break;
            }
        }
    };

    public Handler getMyHandler() {
        return myHandler;
    }

    public static UpdateAppActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        mContext = this;
        instance = this;
        mActivity = this;

        locale = Locale.getDefault().toString();
        mCheckingDialog = new CheckingDialog(mContext);
        mCheckingDialog.setCancelable(false);
        mCheckingDialog.setCanceledOnTouchOutside(false);
        initView();
        initListener();
        checkAPPVersionOnServer();
    }

    @Override
    protected void onDestroy() {
        // Dropping every pending message keeps a late server reply from touching the views of a
        // destroyed screen.
        myHandler.removeCallbacksAndMessages(null);
        if (mCheckingDialog != null && mCheckingDialog.isShowing()) {
            mCheckingDialog.dismiss();
        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private void initView() {
        ll_main = (LinearLayout) findViewById(R.id.ll_main);
        iv_back = findViewById(R.id.iv_back);
        tv_update_info = findViewById(R.id.tv_update_info);
        tv_new = findViewById(R.id.tv_new);
        ll_update = findViewById(R.id.ll_update);

        // Both result views stay hidden until the check answers.
        tv_new.setVisibility(View.GONE);
        ll_update.setVisibility(View.GONE);
        mLoadingAPPDialog = new LoadingAPPDialog.Builder(mContext).create();
        mLoadingAPPDialog.setCanceledOnTouchOutside(false);
        mLoadingAPPDialog.setCancelable(false);
    }

    private void initListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 描述：检查版本
     */
    private void checkAPPVersionOnServer() {
        mCheckingDialog.show();
        int type = 0;
        // Either Google Play build flag selects type 3 in the app info request.
        if (BuildConfig.isGooglePlayActVersion || BuildConfig.isGooglePlayVersion) {
            type = 3;
        }
        HttpUtil.HttpURLConnectionGet(myHandler, HttpUrlConfig.getAppInfo(type), MSG_ON_REQUEST_APP_INFO_SUCCESS, MSG_ON_REQUEST_APP_INFO_ERROR);
    }
}
