package com.qx.qgbox.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.qx.qgbox.R;

/**
 * 预设效果预览
 * Shows an official preset's effect picture (extra "effect_preview_url", a picture URL) full
 * screen; a tap on the picture or back closes it.
 */
public class PreviewPresetActivity extends BaseActivity {

    private RelativeLayout iv_back;
    private ImageView iv_effect_preview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_preset);
        iv_back = findViewById(R.id.iv_back);
        iv_effect_preview = findViewById(R.id.iv_effect_preview);
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        iv_back.setOnClickListener(close);
        iv_effect_preview.setOnClickListener(close);
        // The launcher icon shows until the picture loads, and stays if it cannot be loaded. It is
        // passed as a Drawable: Glide decodes a placeholder given by id through appcompat, which
        // is not on the class path.
        Glide.with(this).load(getIntent().getStringExtra("effect_preview_url"))
                .placeholder(getResources().getDrawable(R.mipmap.ic_launcher)).into(iv_effect_preview);
    }
}
