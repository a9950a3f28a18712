package com.qx.qgbox.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.activity.FirstPageActivity;
import com.qx.qgbox.activity.MyApplication;
import com.qx.qgbox.utils.SimpleAdbUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import moe.shizuku.manager.adb.AdbDaemon;

/**
 * Wireless pairing in the floating window against the phone's adbd (stand-in): a wrong code is
 * refused with its message; the code the phone shows pairs, switches adbd to TCP and goes home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class FloatPairViewTest {

    private static final int[] DIGITS = {R.id.float_pair_num_0, R.id.float_pair_num_1, R.id.float_pair_num_2,
            R.id.float_pair_num_3, R.id.float_pair_num_4, R.id.float_pair_num_5, R.id.float_pair_num_6,
            R.id.float_pair_num_7, R.id.float_pair_num_8, R.id.float_pair_num_9};
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AdbDaemon.shutdown();
        SimpleAdbUtils.getInstance().removeAdbKey();
        Settings.Global.putInt(app.getContentResolver(), "adb_wifi_enabled", 1);
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        FloatPairView.getInstance(app).dissmiss();
        AdbDaemon.shutdown();
    }

    @Test
    public void pairsOnlyWithTheCodeThePhoneShows() throws Exception {
        String code = AdbDaemon.get().showPairingDialog();
        String wrong = (char) ('0' + (code.charAt(0) - '0' + 1) % 10) + code.substring(1);
        FloatPairView view = FloatPairView.getInstance(app);
        TextView result = view.findViewById(R.id.float_pair_result);

        view.show();
        assertEquals("no key yet: pairing guide", View.VISIBLE, view.findViewById(R.id.ll_float_guide).getVisibility());
        enter(view, wrong);
        await(() -> result.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.paring_code_is_wrong), result.getText().toString());
        assertFalse(SimpleAdbUtils.getInstance().isContainsAdbKey());

        view.show();
        enter(view, code);
        await(() -> !view.isShowing());
        assertTrue("paired key kept", SimpleAdbUtils.getInstance().isContainsAdbKey());
        assertTrue("adbd listens on TCP", SimpleAdbUtils.getInstance().getPort());
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(FirstPageActivity.class.getName(), home.getComponent().getClassName());
    }

    /** Waits for the pairing port to be found, types the code and taps Pair. */
    private void enter(FloatPairView view, String code) throws InterruptedException {
        Thread.sleep(600);
        for (char c : code.toCharArray()) {
            view.findViewById(DIGITS[c - '0']).performClick();
        }
        view.findViewById(R.id.float_pair_num_enter).performClick();
    }

    /** Real time and the main looper's clock advance together, so delayed messages keep their order. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
