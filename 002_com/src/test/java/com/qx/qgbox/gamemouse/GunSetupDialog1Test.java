package com.qx.qgbox.gamemouse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.qx.qgbox.R;
import com.qx.qgbox.activity.FirstPageActivity;
import com.qx.qgbox.activity.MyApplication;
import com.qx.qgbox.service.bluetoothdevmanager;
import com.qx.qgbox.views.MyFloatManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.gamepad.GamepadHost;
import standin.gamepad.StandInGamepad;

/**
 * The recoil settings, opened from the floating button (home screen code 202107): the four values
 * read from the stand-in gamepad, saved to it and reset by it, its replies coming through
 * Callback5.
 */
@RunWith(RobolectricTestRunner.class)
public class GunSetupDialog1Test {

    private Context app;
    private StandInGamepad gamepad;
    private ServiceController<bluetoothdevmanager> service;
    private final List<Message> home = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(MyFloatManager.class, "sInstance", null);
        ShadowSettings.setCanDrawOverlays(true);
        FirstPageActivity.mUiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                home.add(Message.obtain(msg));
            }
        };
        gamepad = new StandInGamepad();
        gamepad.gunParams = new int[]{12, 25, 33, 41};
        GamepadHost.attach(gamepad);
        MyApplication.setMtuNum(247);
        service = Robolectric.buildService(bluetoothdevmanager.class).create();
        idle();
    }

    @After
    public void tearDown() {
        MyFloatManager.getInstance(app).removeSmallWindow();
        service.destroy();
        FirstPageActivity.mUiHandler = null;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static int[] bars(GunSetupDialog1 dialog) {
        int[] ids = {R.id.red_range_seek_bar, R.id.mirrors_two_range_seek_bar, R.id.mirrors_three_range_seek_bar, R.id.mirrors_four_range_seek_bar};
        int[] values = new int[4];
        for (int i = 0; i < 4; i++) values[i] = ((SeekBar) dialog.findViewById(ids[i])).getProgress();
        return values;
    }

    /** What the home screen's case 202107 does. */
    private GunSetupDialog1 openFromFloatingButton() {
        MyFloatManager floating = MyFloatManager.getInstance(app);
        floating.createSmallWindow();
        View button = floating.findViewById(R.id.float_iv_btn);
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        home.clear();
        floating.findViewById(R.id.float_tv_gun_setup).performClick();
        idle();
        assertEquals(1, home.size());
        assertEquals(FirstPageActivity.MSG_ON_CLICK_PRESSURE_GUN, home.get(0).what);
        GunSetupDialog1 dialog = new GunSetupDialog1(app);
        dialog.show();
        idle();
        return dialog;
    }

    @Test
    public void recoilValuesAreReadSavedAndReset() {
        GunSetupDialog1 dialog = openFromFloatingButton();
        assertArrayEquals(new int[]{12, 25, 33, 41}, bars(dialog));

        // one step up on the first value, one down on the last, then save
        dialog.findViewById(R.id.tv_red_range_seek_bar_up).performClick();
        dialog.findViewById(R.id.tv_mirrors_four_range_seek_bar_down).performClick();
        dialog.findViewById(R.id.btn_save).performClick();
        idle();
        assertArrayEquals(new int[]{13, 25, 33, 40}, gamepad.gunParams);
        assertFalse(dialog.isShowing());
        assertEquals(app.getString(R.string.gun_setup_tip2), ShadowToast.getTextOfLatestToast());

        // opened again it shows the saved values; reset brings back the gamepad's defaults
        dialog = openFromFloatingButton();
        assertArrayEquals(new int[]{13, 25, 33, 40}, bars(dialog));
        dialog.findViewById(R.id.btn_reset).performClick();
        idle();
        assertArrayEquals(new int[]{20, 20, 20, 20}, gamepad.gunParams);
        assertArrayEquals(new int[]{20, 20, 20, 20}, bars(dialog));
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.gun_setup_tip3), ShadowToast.getTextOfLatestToast());
    }
}
