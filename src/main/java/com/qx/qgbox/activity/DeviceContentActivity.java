package com.qx.qgbox.activity;

import android.content.Intent;

import com.qx.qgbox.R;

/**
 * 设备内容
 * Shows the factory's device detail (FactoryInfo.getDetail(), extra "device_content"): a web
 * address is opened, any other text is shown as HTML. The home screen starts it with
 * REORDER_TO_FRONT, so a second start reaches onNewIntent.
 */
public class DeviceContentActivity extends WebActivity {

    private static final String EXTRA_DEVICE_CONTENT = "device_content";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_content;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showPage(intent);
    }

    @Override
    protected void showPage(Intent intent) {
        tv_title.setText(R.string.device_content_title);
        String content = intent.getStringExtra(EXTRA_DEVICE_CONTENT);
        if (content == null) {
            return;
        }
        String trimmed = content.trim();
        if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) {
            wv_content.loadUrl(trimmed);
        } else {
            wv_content.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }
    }
}
