package com.qx.qgbox.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.usb.entitys.EventMessage;
import com.qx.qgbox.utils.BlueCmdManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * 按键测试（有线连接）
 * Shows the keys the gamepad reports over the wired (USB) link. As over BLE (KeyTestActivity) the
 * gamepad is kept in work mode 1 while the screen is open; USBService posts every frame it
 * receives as the EventBus message "usb_data" (BaseActivity registers the screen), and the live
 * input reports among them are read as KeyTestActivity reads them. The home screen sends 44 to
 * mUiHandler when the device disconnects.
 */
public class KeyTestHActivity extends BaseActivity {

    /** Null while the screen is not open, so senders must check it. */
    public static Handler mUiHandler;
    /** Resend of work mode 1 while the screen is open. */
    private static final int MSG_KEEP_REPORTING = 45;
    private static final long KEEP_REPORTING_INTERVAL = 500;

    private RelativeLayout iv_back;
    private TextView tv_connect_state;
    private TextView tv_pressed_keys;
    private TextView tv_tested_keys;
    /** Every key seen pressed since the screen opened, in the order first seen. */
    private final ArrayList<Integer> mTestedKeyList = new ArrayList<>();

    public static void startKeyTestActivity(Context context) {
        Intent intent = new Intent(context, KeyTestHActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_key_test_h);
        iv_back = (RelativeLayout) findViewById(R.id.iv_back);
        tv_connect_state = (TextView) findViewById(R.id.tv_connect_state);
        tv_pressed_keys = (TextView) findViewById(R.id.tv_pressed_keys);
        tv_tested_keys = (TextView) findViewById(R.id.tv_tested_keys);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_connect_state.setText(R.string.key_test_connected_usb);
        tv_pressed_keys.setText(R.string.key_test_press_a_key);
        mUiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_KEEP_REPORTING:
                        BlueCmdManager.setDeviceWorkMode((byte) 0x01);
                        sendEmptyMessageDelayed(MSG_KEEP_REPORTING, KEEP_REPORTING_INTERVAL);
                        break;
                    case KeyTestActivity.MSG_ON_DEVICE_DISCONNECTED:
                        MyApplication.showToast(getString(R.string.key_test_disconnected));
                        finish();
                        break;
                }
            }
        };
        mUiHandler.sendEmptyMessage(MSG_KEEP_REPORTING);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventBusMes(EventMessage message) {
        if ("usb_data".equals(message.getFlag())) {
            ArrayList<Integer> pressed = KeyTestActivity.getPressedKeys(message.getBytes());
            if (pressed != null) {
                KeyTestActivity.showPressedKeys(pressed, mTestedKeyList, tv_pressed_keys, tv_tested_keys);
            }
        }
    }

    @Override
    protected void onDestroy() {
        mUiHandler.removeCallbacksAndMessages(null);
        mUiHandler = null;
        // Set by the home screen before the test opens; while it holds, the home screen sends the
        // device nothing, so it is cleared when the test ends.
        MyApplication.isTestKeyMode = false;
        super.onDestroy();
    }
}
