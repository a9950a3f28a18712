package com.qx.qgbox.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qx.qgbox.R;

/**
 * 如何激活
 * The activation guide opened from the device-mode choice ("how to activate"): the steps to turn
 * on developer options and wireless debugging and to pair, with a button that opens the
 * developer options (or, where they are still hidden, the phone's "about" page whose build
 * number unlocks them).
 */
public class AssistActivationActivity extends BaseActivity {

    private RelativeLayout iv_back;
    private TextView tv_open_developer_options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assist_activation);
        iv_back = findViewById(R.id.iv_back);
        tv_open_developer_options = findViewById(R.id.tv_open_developer_options);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_open_developer_options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDeveloperOptions();
            }
        });
    }

    private void openDeveloperOptions() {
        try {
            startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
        } catch (ActivityNotFoundException e) {
            try {
                startActivity(new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS));
            } catch (ActivityNotFoundException e1) {
                startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        }
    }
}
