package com.qx.qgbox.activity;

import android.content.Intent;

import com.qx.qgbox.R;
import com.qx.qgbox.utils.HttpUrlConfig;
import com.qx.qgbox.utils.WebViewConfig;

/**
 * 协议/政策页面
 * Shows the page named by the extra WebViewConfig.WEB_VIEW_CONFIG_KEY: CONFIG_YHFW the user
 * services agreement and CONFIG_YSZC the privacy policy (both from HttpUrlConfig's addresses),
 * CONFIG_FLING_MSG the app's filing information (text held in the app). Any other key closes the
 * screen.
 */
public class WebViewActivity extends WebActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void showPage(Intent intent) {
        String key = intent.getStringExtra(WebViewConfig.WEB_VIEW_CONFIG_KEY);
        if (WebViewConfig.CONFIG_YHFW.equals(key)) {
            tv_title.setText(R.string.user_services_agreement);
            wv_content.loadUrl(HttpUrlConfig.config_yhfw);
        } else if (WebViewConfig.CONFIG_YSZC.equals(key)) {
            tv_title.setText(R.string.privacy_policy);
            wv_content.loadUrl(HttpUrlConfig.config_yszc);
        } else if (WebViewConfig.CONFIG_FLING_MSG.equals(key)) {
            tv_title.setText(R.string.fling_msg_title);
            wv_content.loadDataWithBaseURL(null, getString(R.string.fling_msg_content), "text/html", "utf-8", null);
        } else {
            finish();
        }
    }
}
