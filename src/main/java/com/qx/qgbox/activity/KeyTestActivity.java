package com.qx.qgbox.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.qx.qgbox.R;
import com.qx.qgbox.service.bluetoothdevmanager;

/**
 * 按键测试（蓝牙连接）
 * Shows the keys the gamepad reports over the BLE link (see KeyTestBaseActivity): in work mode 1
 * the live input reports reach bluetoothdevmanager, which hands them to Callback4. The home screen
 * sends 44 to mUiHandler when the device disconnects.
 */
public class KeyTestActivity extends KeyTestBaseActivity {

    /** Null while the screen is not open, so senders must check it. */
    public static Handler mUiHandler;

    public KeyTestActivity() {
        super(R.layout.activity_key_test, R.string.key_test_connected_ble);
    }

    public static void startKeyTestActivity(Context context) {
        Intent intent = new Intent(context, KeyTestActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void setUiHandler(Handler handler) {
        mUiHandler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bluetoothdevmanager.setCallbackgp(new bluetoothdevmanager.Callback4() {
            @Override
            public void onDataChange(byte[] data) {
                Handler handler = mUiHandler;
                if (handler != null) {
                    handler.obtainMessage(MSG_ON_KEY_REPORT, data).sendToTarget();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        bluetoothdevmanager.setCallbackgp(null);
        super.onDestroy();
    }
}
