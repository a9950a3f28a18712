package com.qx.qgbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.service.bluetoothdevmanager;
import com.qx.qgbox.usb.entitys.EventMessage;
import com.qx.qgbox.utils.BlueCmdUtils;
import com.qx.qgbox.utils.CommonUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import standin.gamepad.GamepadHost;
import standin.gamepad.StandInGamepad;

/**
 * Key test: the screen keeps the gamepad reporting (work mode 1) and shows the name of the key
 * held down in its live input reports, over BLE (the stand-in gamepad through bluetoothdevmanager
 * and Callback4) and over USB (a report posted as "usb_data"); the home screen's 44 closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyTestActivityTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheKeyTheGamepadReports() {
        StandInGamepad gamepad = new StandInGamepad();
        GamepadHost.attach(gamepad);
        ServiceController<bluetoothdevmanager> service = Robolectric.buildService(bluetoothdevmanager.class).create();
        idle();

        KeyTestActivity ble = Robolectric.buildActivity(KeyTestActivity.class).setup().get();
        idle();
        gamepad.press(BlueCmdUtils.A);
        idle();
        TextView pressed = ble.findViewById(R.id.tv_pressed_keys);
        assertEquals(CommonUtils.getGPKey(BlueCmdUtils.A).name, pressed.getText().toString());
        KeyTestActivity.mUiHandler.sendEmptyMessage(KeyTestActivity.MSG_ON_DEVICE_DISCONNECTED);
        idle();
        assertTrue(ble.isFinishing());
        service.destroy();

        // over USB: sticks at rest in bytes 3..6, the key code in byte 7
        byte[] report = new byte[20];
        report[0] = KeyTestActivity.LIVE_REPORT;
        report[1] = 20;
        report[2] = 0x01;
        for (int i = 3; i < 7; i++) {
            report[i] = (byte) 128;
        }
        report[7] = (byte) BlueCmdUtils.UP;
        KeyTestHActivity usb = Robolectric.buildActivity(KeyTestHActivity.class).setup().get();
        EventBus.getDefault().post(new EventMessage("usb_data", report));
        idle();
        assertEquals(CommonUtils.getGPKey(BlueCmdUtils.UP).name,
                ((TextView) usb.findViewById(R.id.tv_pressed_keys)).getText().toString());
    }
}
