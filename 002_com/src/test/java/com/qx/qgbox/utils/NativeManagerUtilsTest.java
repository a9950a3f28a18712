package com.qx.qgbox.utils;

import static org.junit.Assert.assertEquals;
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

import moe.shizuku.manager.adb.AdbDaemon;

/**
 * The helper's replies that drive the home screen (codes 32 and 202005): "recv error" until it is
 * started over adb, then "running", and after the mode switches "no devices" / "" with "2"
 * answering the mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class NativeManagerUtilsTest {

    private String reply;
    private Handler handler;

    @Before
    public void setUp() {
        AdbDaemon.shutdown();
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply = (String) msg.obj;
            }
        };
    }

    @After
    public void tearDown() {
        AdbDaemon.shutdown();
    }

    @Test
    public void repliesFollowTheHelperStartedOverAdb() throws Exception {
        assertEquals("recv error", send("0:Gamepad", 32));
        assertEquals("recv error", send("2", 202005));

        AdbDaemon.get().usbShell(ADBConfig.TCPIP);
        assertTrue(SimpleAdbUtils.getInstance().startSimpleAdb(handler, 202007));
        assertTrue(AdbDaemon.get().answerAuthPrompt(true, 3000));
        long end = System.currentTimeMillis() + 3000;
        while (ADBConfig.getInstance().adbProgress != 6 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }

        assertEquals("running", send("0:Gamepad", 32));
        assertEquals("0", send("2", 202005));
        NativeManagerUtils.getInstance().sendNativeMsg("1:1", null, 0);
        assertEquals("1", send("2", 202005));
        assertEquals("no devices", send("0:Gamepad", 32));
        NativeManagerUtils.getInstance().sendNativeMsg("1:0", null, 0);
        assertEquals("0", send("2", 202005));
        assertEquals("", send("0:Gamepad", 32));
        assertEquals("", NativeManagerUtils.getInstance().activeState);
    }

    private String send(String cmd, int what) {
        reply = null;
        NativeManagerUtils.getInstance().sendNativeMsg(cmd, handler, what);
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }
}
