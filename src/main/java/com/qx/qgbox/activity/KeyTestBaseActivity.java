package com.qx.qgbox.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.entitys.GPKey;
import com.qx.qgbox.utils.BlueCmdManager;
import com.qx.qgbox.utils.CommonUtils;

import java.util.ArrayList;

/**
 * 按键测试
 * Shows the keys the gamepad reports; KeyTestActivity takes the reports from the BLE link,
 * KeyTestHActivity from the wired (USB) link. While the screen is open the gamepad is kept in work
 * mode 1 (BlueCmdManager.setDeviceWorkMode, resent every 500 ms as the key-map editor does), in
 * which it sends live input reports (frame class 0x11). A report holds the sticks (two bytes each)
 * from byte 3 and then the codes of the keys held down, read the way the editor reads them
 * (gpsetupdialog.checkKey); the names come from CommonUtils.getGPKey. The home screen sends 44 to
 * the open screen's mUiHandler when the device disconnects.
 */
public abstract class KeyTestBaseActivity extends BaseActivity {

    /** Frame class of a live input report (see BlueCmdManager's frame table). */
    public static final byte LIVE_REPORT = 0x11;
    /** A live input report, obj = the frame's bytes. */
    public static final int MSG_ON_KEY_REPORT = 43;
    /** Resend of work mode 1 while the screen is open. */
    private static final int MSG_KEEP_REPORTING = 45;
    private static final long KEEP_REPORTING_INTERVAL = 500;
    /** The device disconnected (sent by FirstPageActivity). */
    public static final int MSG_ON_DEVICE_DISCONNECTED = 44;

    private final int mLayoutId;
    private final int mConnectStateId;
    private Handler mHandler;
    private RelativeLayout iv_back;
    private TextView tv_connect_state;
    private TextView tv_pressed_keys;
    private TextView tv_tested_keys;
    /** Every key seen pressed since the screen opened, in the order first seen. */
    private final ArrayList<Integer> mTestedKeyList = new ArrayList<>();

    protected KeyTestBaseActivity(int layoutId, int connectStateId) {
        mLayoutId = layoutId;
        mConnectStateId = connectStateId;
    }

    /** Publishes the screen's handler in the subclass's static mUiHandler (null when it closes). */
    protected abstract void setUiHandler(Handler handler);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mLayoutId);
        iv_back = findViewById(R.id.iv_back);
        tv_connect_state = findViewById(R.id.tv_connect_state);
        tv_pressed_keys = findViewById(R.id.tv_pressed_keys);
        tv_tested_keys = findViewById(R.id.tv_tested_keys);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_connect_state.setText(mConnectStateId);
        tv_pressed_keys.setText(R.string.key_test_press_a_key);
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_ON_KEY_REPORT:
                        showReport((byte[]) msg.obj);
                        break;
                    case MSG_KEEP_REPORTING:
                        BlueCmdManager.setDeviceWorkMode((byte) 0x01);
                        sendEmptyMessageDelayed(MSG_KEEP_REPORTING, KEEP_REPORTING_INTERVAL);
                        break;
                    case MSG_ON_DEVICE_DISCONNECTED:
                        MyApplication.showToast(getString(R.string.key_test_disconnected));
                        finish();
                        break;
                }
            }
        };
        setUiHandler(mHandler);
        mHandler.sendEmptyMessage(MSG_KEEP_REPORTING);
    }

    /** Shows the keys held in a report; anything but a live input report is ignored. */
    protected void showReport(byte[] report) {
        ArrayList<Integer> pressed = getPressedKeys(report);
        if (pressed == null) {
            return;
        }
        for (Integer key : pressed) {
            if (!mTestedKeyList.contains(key)) {
                mTestedKeyList.add(key);
            }
        }
        if (pressed.isEmpty()) {
            tv_pressed_keys.setText(R.string.key_test_no_key);
        } else {
            tv_pressed_keys.setText(getKeyNames(pressed));
        }
        tv_tested_keys.setText(getString(R.string.key_test_tested_keys) + getKeyNames(mTestedKeyList));
    }

    /**
     * The key codes held down in a live input report, or null if the frame is not one. As in the
     * key-map editor, the key codes start after the sticks (byte 3 + 2 per stick from map version
     * 5, byte 7 before) and are read up to byte 20; a 0 byte is no key.
     */
    static ArrayList<Integer> getPressedKeys(byte[] report) {
        if (report == null || report.length < 3 || report[0] != LIVE_REPORT) {
            return null;
        }
        int keyIndex;
        if (MyApplication.getmDeviceInfos().getMapVersion() >= 5) {
            keyIndex = 3 + (MyApplication.getmDeviceInfos().getMaxJoystick() * 2);
        } else {
            keyIndex = 7;
        }
        int maxKeyIndex = Math.min(report.length, 20);
        ArrayList<Integer> keys = new ArrayList<>();
        for (; keyIndex < maxKeyIndex; keyIndex++) {
            int code = report[keyIndex] & 0xff;
            if (code != 0 && !keys.contains(code)) {
                keys.add(code);
            }
        }
        return keys;
    }

    /** Key names from CommonUtils.getGPKey, the code itself where no name is known. */
    static String getKeyNames(ArrayList<Integer> keys) {
        StringBuilder sb = new StringBuilder();
        for (Integer key : keys) {
            GPKey gpKey = CommonUtils.getGPKey(key);
            if (sb.length() > 0) {
                sb.append("  ");
            }
            sb.append(gpKey != null && CommonUtils.isStringValid(gpKey.name) ? gpKey.name : String.valueOf(key));
        }
        return sb.toString();
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        setUiHandler(null);
        // Set by the home screen before the test opens; while it holds, the home screen sends the
        // device nothing, so it is cleared when the test ends.
        MyApplication.isTestKeyMode = false;
        super.onDestroy();
    }
}
