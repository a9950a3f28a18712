package com.qx.qgbox.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.qx.qgbox.R;

/**
 * 帮助
 * The in-app help: how to connect the gamepad, use presets, map keys, switch modes, test keys and
 * update firmware. Opened from the settings menu with REORDER_TO_FRONT.
 */
public class NewHelpActivity extends BaseActivity {

    private RelativeLayout iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_help);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
