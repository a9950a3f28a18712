package com.qx.qgbox.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * The target of the DFU service's progress notification (service/DfuService). A tap brings the
 * app's running task, with the firmware screen on top, back to the front; if the app is no longer
 * running, it is started from its launcher screen. Nothing is shown here.
 */
public class NotificationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Root of its task only when no other screen of the app is open.
        if (isTaskRoot()) {
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
        finish();
    }
}
