package com.qx.qgbox.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.qx.qgbox.R;
import com.qx.qgbox.usb.entitys.EventMessage;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 按键测试（有线连接）
 * Shows the keys the gamepad reports over the wired (USB) link (see KeyTestBaseActivity): USBService
 * posts every frame it receives as the EventBus message "usb_data" (BaseActivity registers the
 * screen), and the live input reports among them are shown. The home screen sends 44 to
 * mUiHandler when the device disconnects.
 */
public class KeyTestHActivity extends KeyTestBaseActivity {

    /** Null while the screen is not open, so senders must check it. */
    public static Handler mUiHandler;

    public KeyTestHActivity() {
        super(R.layout.activity_key_test_h, R.string.key_test_connected_usb);
    }

    public static void startKeyTestActivity(Context context) {
        Intent intent = new Intent(context, KeyTestHActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void setUiHandler(Handler handler) {
        mUiHandler = handler;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventBusMes(EventMessage message) {
        if ("usb_data".equals(message.getFlag())) {
            showReport(message.getBytes());
        }
    }
}
