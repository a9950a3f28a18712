package com.qx.qgbox.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qx.qgbox.activity.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import moe.shizuku.manager.adb.AdbDaemon;

/**
 * The helper start over the phone's adbd (stand-in): progress steps, success without a message,
 * and the failure message when adb over TCP is closed or the phone never allows the key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class SimpleAdbUtilsTest {

    private static final int WHAT = 202007;
    private final List<Integer> received = new ArrayList<>();
    private Handler handler;

    @Before
    public void setUp() {
        AdbDaemon.shutdown();
        SimpleAdbUtils.getInstance().removeAdbKey();
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add(msg.what);
            }
        };
    }

    @After
    public void tearDown() {
        AdbDaemon.shutdown();
    }

    @Test
    public void startsHelperOnceThePhoneAllowsTheKey() throws Exception {
        // a USB host (PC or the activation circuit) switched adbd to TCP
        AdbDaemon.get().usbShell(ADBConfig.TCPIP);
        assertTrue(SimpleAdbUtils.getInstance().getPort());

        assertTrue(SimpleAdbUtils.getInstance().startSimpleAdb(handler, WHAT));
        assertTrue("phone asks to allow the key", AdbDaemon.get().answerAuthPrompt(true, 3000));
        long end = System.currentTimeMillis() + 3000;
        while (ADBConfig.getInstance().adbProgress != 6 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(6, ADBConfig.getInstance().adbProgress);
        assertTrue("accepted key is kept", SimpleAdbUtils.getInstance().isContainsAdbKey());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("success posts nothing", received.isEmpty());
    }

    @Test
    public void reportsFailureWhenAdbIsClosedOrTheKeyIsNeverAllowed() throws Exception {
        long start = System.currentTimeMillis();
        assertTrue(SimpleAdbUtils.getInstance().startSimpleAdb(handler, WHAT));
        awaitMessage(2000);
        assertTrue("refused at once", System.currentTimeMillis() - start < 2000);
        assertEquals("stopped while connecting", 3, ADBConfig.getInstance().adbProgress);

        AdbDaemon.get().usbShell(ADBConfig.TCPIP);
        start = System.currentTimeMillis();
        assertTrue(SimpleAdbUtils.getInstance().startSimpleAdb(handler, WHAT));
        awaitMessage(6000);
        long took = System.currentTimeMillis() - start;
        assertTrue("timed out before the home screen's 5 s fallback: " + took, took >= 3500 && took < 5000);
        assertEquals("stopped waiting for the user", 3, ADBConfig.getInstance().adbProgress);
        assertFalse(SimpleAdbUtils.getInstance().isContainsAdbKey());
    }

    private void awaitMessage(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!received.isEmpty()) {
                assertEquals(WHAT, (int) received.remove(0));
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no message " + WHAT);
    }
}
