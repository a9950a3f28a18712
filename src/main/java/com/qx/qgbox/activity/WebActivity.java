package com.qx.qgbox.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qx.qgbox.R;

/**
 * 网页
 * Shows one web page (user agreement, privacy policy, FAQ…) under a title bar. Links stay in
 * this screen; back goes back in the page history first.
 */
public class WebActivity extends BaseActivity {

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";

    private RelativeLayout iv_back;
    protected TextView tv_title;
    protected WebView wv_content;

    public static void startWebActivity(Context context, String url, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        wv_content = findViewById(R.id.wv_content);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initWebView(wv_content);
        showPage(getIntent());
    }

    /** The screen's layout: a title bar with back, and the web view (ids iv_back, tv_title, wv_content). */
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    /** Shows what the intent names; WebViewActivity and DeviceContentActivity show their own pages. */
    protected void showPage(Intent intent) {
        tv_title.setText(intent.getStringExtra(EXTRA_TITLE));
        String url = intent.getStringExtra(EXTRA_URL);
        if (url != null) {
            wv_content.loadUrl(url);
        }
    }

    /** JavaScript on, links opened inside the view. */
    static void initWebView(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void onBackPressed() {
        if (wv_content.canGoBack()) {
            wv_content.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        wv_content.destroy();
        super.onDestroy();
    }
}
