package com.qx.qgbox.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.media.projection.MediaProjectionManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.activity.FirmwareFixture;
import com.qx.qgbox.activity.FirstPageActivity;
import com.qx.qgbox.screen.ScreenActivity;
import com.qx.qgbox.screen.ScreenHelper;
import com.qx.qgbox.screen.ScreenUtils;
import com.qx.qgbox.utils.PressureGunUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.capture.ShadowMediaProjection;

/**
 * Recoil detection from the floating button: the setup shows the detect areas on the game screen
 * (a dragged frame is stored where it is dropped), and its automatic mode starts the screen
 * capture, which asks for the capture consent first (ScreenActivity), then reads a frame of the
 * screen (the host's stand-in capture, ShadowMediaProjection).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w2400dp-h1080dp-land-mdpi")
public class FloatPressureGunSetupPopupTest {

    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(MyFloatManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ScreenHelper.class, "screenHelper", new ScreenHelper());
        // the screen size the app read once (in this process, from a test before) is read again
        ScreenUtils.mDisplayWidth = 0;
        ScreenUtils.mDisplayHeight = 0;
        ShadowSettings.setCanDrawOverlays(true);
        FirstPageActivity.instance = Robolectric.buildActivity(FirstPageActivity.class).get();
        MyFloatManager.isPressureGunAI = false;
    }

    @After
    public void tearDown() {
        MyFloatManager.getInstance(app).removeSmallWindow();
        FirstPageActivity.instance = null;
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void touch(View target, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private FloatPressureGunSetupPopup openFromFloatingButton() {
        MyFloatManager floating = MyFloatManager.getInstance(app);
        floating.createSmallWindow();
        View button = floating.findViewById(R.id.float_iv_btn);
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        touch(button, MotionEvent.ACTION_UP, 10, 10);
        floating.findViewById(R.id.float_tv_pressure_gun).performClick();
        idle(100);
        FloatPressureGunSetupPopup popup = FirstPageActivity.getInstance().floatPressureGunSetupPopup;
        assertNotNull("the home screen holds the setup", popup);
        assertTrue(popup.isShowing());
        return popup;
    }

    @Test
    public void areasAreShownOnTheGameAndADraggedFrameIsStored() {
        FloatPressureGunSetupPopup popup = openFromFloatingButton();
        ViewGroup areas = popup.getContentView().findViewById(R.id.float_pg_fl_areas);
        // weapons, crouch / prone and sight: two frames each
        assertEquals(6, areas.getChildCount());
        TextView weapon1 = (TextView) areas.getChildAt(0);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) weapon1.getLayoutParams();
        assertEquals(app.getString(R.string.float_pressure_gun_weapon1), weapon1.getText().toString());
        assertEquals(940, lp.leftMargin);
        assertEquals(1080 - 165, lp.topMargin);
        assertEquals(258, lp.width);

        // drag the first weapon frame 100 px right and 50 px up
        touch(weapon1, MotionEvent.ACTION_DOWN, 5, 5);
        touch(weapon1, MotionEvent.ACTION_MOVE, 105, -45);
        touch(weapon1, MotionEvent.ACTION_UP, 105, -45);
        PressureGunUtils.DetectArea stored = PressureGunUtils.getInstance().initPressureGunDetectArea(app, 0, false);
        assertEquals(1040, stored.x0);
        assertEquals(1298, stored.x1);
        assertEquals(130, stored.y0);
        assertEquals(215, stored.y1);
        assertEquals(1202, stored.x2);

        // reset puts it back
        popup.getContentView().findViewById(R.id.float_pg_tv_reset).performClick();
        assertEquals(940, PressureGunUtils.getInstance().initPressureGunDetectArea(app, 0, false).x0);
    }

    @Test
    public void automaticModeAsksForTheCaptureConsentAndStartsTheCapture() throws InterruptedException {
        FloatPressureGunSetupPopup popup = openFromFloatingButton();
        ((CheckBox) popup.getContentView().findViewById(R.id.float_pg_cb_auto)).setChecked(true);
        assertTrue(MyFloatManager.isPressureGunAI);
        assertFalse("the setup closes over the game", popup.isShowing());
        // no capture yet: the consent screen comes first, automatic mode waits for it
        assertFalse(popup.auto_checked);
        idle(200);
        Intent started = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(ScreenActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<ScreenActivity> screen = Robolectric.buildActivity(ScreenActivity.class, started).create();
        ShadowActivity.IntentForResult consent = shadowOf(screen.get()).getNextStartedActivityForResult();
        assertEquals(18, consent.requestCode);
        Intent expected = ((MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent();
        assertEquals(expected.getComponent(), consent.intent.getComponent());

        // refused: detection stops
        shadowOf(screen.get()).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        assertFalse(MyFloatManager.isPressureGunAI);
        assertTrue(screen.get().isFinishing());

        // given: automatic mode stays on, and the capture reads a frame of the screen
        popup.show(MyFloatManager.getInstance(app));
        ((CheckBox) popup.getContentView().findViewById(R.id.float_pg_cb_auto)).setChecked(false);
        ((CheckBox) popup.getContentView().findViewById(R.id.float_pg_cb_auto)).setChecked(true);
        idle(200);
        screen = Robolectric.buildActivity(ScreenActivity.class, shadowOf((Application) app).getNextStartedActivity()).create();
        consent = shadowOf(screen.get()).getNextStartedActivityForResult();
        List<String> displays = new ArrayList<>();
        app.getSystemService(DisplayManager.class).registerDisplayListener(new DisplayManager.DisplayListener() {
            @Override
            public void onDisplayAdded(int id) {
                displays.add("added");
            }

            @Override
            public void onDisplayRemoved(int id) {
                displays.add("removed");
            }

            @Override
            public void onDisplayChanged(int id) {
            }
        }, null);
        shadowOf(screen.get()).receiveResult(consent.intent, Activity.RESULT_OK, ShadowMediaProjection.consentGiven());
        assertTrue(popup.auto_checked);
        assertTrue(ScreenHelper.getScreenHelper().isScreenUtilsNull());
        // the capture's display is released once the app has read its frame (on a thread of its own)
        FirmwareFixture.waitFor(() -> displays.size() >= 2);
        assertEquals(Arrays.asList("added", "removed"), displays);
        assertTrue("the frame was read (saveSuccess, not saveFail)", MyFloatManager.isPressureGunAI);
        assertTrue(popup.auto_checked);
        assertSame(popup, FirstPageActivity.getInstance().floatPressureGunSetupPopup);
    }
}
