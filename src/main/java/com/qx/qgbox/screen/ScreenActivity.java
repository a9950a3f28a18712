package com.qx.qgbox.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.qx.qgbox.views.MyFloatManager;

import java.util.Objects;

public class ScreenActivity extends Activity {
    public static Intent initIntent(Context context) {
        Intent intent = new Intent(context, ScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public void startActivity() {

        Intent screenCaptureIntent = ((MediaProjectionManager)
                Objects.requireNonNull(getSystemService(MEDIA_PROJECTION_SERVICE))).createScreenCaptureIntent();
        startActivityForResult(screenCaptureIntent, 18);

    }

    public void setWindowUi() {
        WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getRealMetrics(outMetrics);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 18) {
            if (resultCode == RESULT_OK && data != null) {
                ScreenHelper.getScreenHelper().parseIntent(data);
            } else {
                ScreenHelper.getScreenHelper().parseIntent(null);
                MyFloatManager.isPressureGunAI = false;
            }
            finish();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setWindowUi();
        startActivity();
    }

    public void requestScreenShot(View view) {
        if (!ScreenHelper.getScreenHelper().isScreenUtilsNull()) {
            startActivity();
        }
    }
}
