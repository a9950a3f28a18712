package com.qx.qgbox.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qx.qgbox.R;

/**
 * 设备内容
 * Shows the factory's device detail (FactoryInfo.getDetail(), extra "device_content"): a web
 * address is opened, any other text is shown as HTML. The home screen starts it with
 * REORDER_TO_FRONT, so a second start reaches onNewIntent.
 */
public class DeviceContentActivity extends BaseActivity {

    private static final String EXTRA_DEVICE_CONTENT = "device_content";

    private RelativeLayout iv_back;
    private TextView tv_title;
    private WebView wv_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_content);
        iv_back = (RelativeLayout) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        wv_content = (WebView) findViewById(R.id.wv_content);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title.setText(R.string.device_content_title);
        WebActivity.initWebView(wv_content);
        showContent(getIntent().getStringExtra(EXTRA_DEVICE_CONTENT));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showContent(intent.getStringExtra(EXTRA_DEVICE_CONTENT));
    }

    private void showContent(String content) {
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

    @Override
    protected void onDestroy() {
        wv_content.destroy();
        super.onDestroy();
    }
}
