package com.qx.qgbox.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.qx.qgbox.activity.MyApplication;
import com.qx.qgbox.inative.NativeBridge;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import moe.shizuku.manager.adb.AdbClient;
import moe.shizuku.manager.adb.AdbKey;
import moe.shizuku.manager.adb.EmptySharedPreferencesImpl;

/**
 * Starts the app's helper through the phone's own adbd: adb over TCP on this phone
 * (ADBConfig.TCP_PORT, opened by FloatPairView's TCPIP or by a USB host), signed in with the ADB key
 * kept in the app's preferences.
 */
public class SimpleAdbUtils {

    private static volatile SimpleAdbUtils simpleAdbUtils;
    private static final String ADB_KEY_PREFERENCES = "adb_key";
    private static final String ADB_KEY_NAME = "adb_key";
    /** The helper's file in the app's native library folder. */
    private static final String HELPER_FILE_NAME = "libqgboxhelper.so";
    private static final String RECV_ERROR = "recv error";
    private static final int PROBE_TIMEOUT_MS = 300;
    /**
     * One start may take this long before it counts as failed; under the 5 s fallback the home
     * screen arms for 202007.
     */
    private static final long START_TIMEOUT_MS = 4000;

    /** Set while a start runs, so a second call does not open a second connection. */
    private final AtomicBoolean starting = new AtomicBoolean(false);

    public static SimpleAdbUtils getInstance() {
        if (simpleAdbUtils == null) {
            synchronized (SimpleAdbUtils.class) {
                if (simpleAdbUtils == null) {
                    simpleAdbUtils = new SimpleAdbUtils();
                }
            }
        }
        return simpleAdbUtils;
    }

    /**
     * The key store; without an application (nothing to keep files in) a store that keeps nothing.
     */
    private SharedPreferences getKeyPreferences() {
        Context context = MyApplication.getApplication();
        if (context == null) {
            return new EmptySharedPreferencesImpl();
        }
        return context.getSharedPreferences(ADB_KEY_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The stored key, or a new one that is stored once the phone accepts it. Null if no key can be
     * made.
     */
    public AdbKey iniAdbKey() {
        try {
            return new AdbKey(getKeyPreferences(), ADB_KEY_NAME);
        } catch (Exception e) {
            MyLog.e("iniAdbKey:" + e.getMessage());
            return null;
        }
    }

    /**
     * True when a key the phone has accepted is stored.
     */
    public boolean isContainsAdbKey() {
        return getKeyPreferences().contains(ADB_KEY_NAME);
    }

    public void removeAdbKey() {
        getKeyPreferences().edit().remove(ADB_KEY_NAME).commit();
    }

    /**
     * Host for pairing with this phone's own adbd.
     */
    public String getAddress() {
        return InetAddress.getLoopbackAddress().getHostAddress();
    }

    /**
     * This phone's IPv4 address on its network, or the loopback address when it has none.
     */
    public String getIpAddressString() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && address.isSiteLocalAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            MyLog.e("getIpAddressString:" + e.getMessage());
        }
        return getAddress();
    }

    /**
     * True when adbd listens on ADBConfig.TCP_PORT. Opens a socket, so not for the UI thread.
     */
    public boolean getPort() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), ADBConfig.TCP_PORT), PROBE_TIMEOUT_MS);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Starts the helper in the background: connects to adbd on ADBConfig.TCP_PORT with the stored
     * key, runs the helper's file and waits until the helper answers, all within START_TIMEOUT_MS.
     * On success nothing is posted (the home screen sees the helper through its state poll); on
     * failure or timeout an empty message what goes to handler. Each step is written to
     * ADBConfig.adbProgress. Returns false when no start could be begun (no application), true
     * otherwise, also when a start is already under way (that one reports to its own handler).
     */
    public boolean startSimpleAdb(Handler handler, int what) {
        Context context = MyApplication.getApplication();
        if (context == null) {
            return false;
        }
        if (!starting.compareAndSet(false, true)) {
            return true;
        }
        ADBConfig.getInstance().adbProgress = 1;
        String command = helperStartCommand(context);
        AtomicBoolean finished = new AtomicBoolean(false);
        AdbClient[] client = new AdbClient[1];
        Thread worker = new Thread(() -> {
            boolean started = false;
            try {
                AdbKey adbKey = iniAdbKey();
                if (adbKey == null) {
                    return;
                }
                ADBConfig.getInstance().adbProgress = 2;
                synchronized (client) {
                    if (finished.get()) {
                        return;
                    }
                    client[0] = new AdbClient(getAddress(), ADBConfig.TCP_PORT, adbKey);
                }
                ADBConfig.getInstance().adbProgress = 3;
                client[0].connect();
                ADBConfig.getInstance().adbProgress = 4;
                client[0].shellCommand(command, bytes -> {
                    MyLog.e("helper start: " + new String(bytes));
                    return Unit.INSTANCE;
                });
                ADBConfig.getInstance().adbProgress = 5;
                // The helper binds its socket on its own; it counts once it answers.
                while (!finished.get()) {
                    String reply = NativeBridge.SendMessageToServer("2".getBytes());
                    if (!TextUtils.isEmpty(reply) && !RECV_ERROR.equals(reply)) {
                        ADBConfig.getInstance().adbProgress = 6;
                        started = true;
                        return;
                    }
                    Thread.sleep(100);
                }
            } catch (Exception e) {
                MyLog.e("startSimpleAdb step " + ADBConfig.getInstance().adbProgress + ": " + e.getMessage());
            } finally {
                finish(finished, client, started, handler, what);
            }
        }, "SimpleAdb");
        worker.setDaemon(true);
        worker.start();
        Thread watchdog = new Thread(() -> {
            try {
                worker.join(START_TIMEOUT_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (worker.isAlive()) {
                MyLog.e("startSimpleAdb timed out at step " + ADBConfig.getInstance().adbProgress);
                finish(finished, client, false, handler, what);
            }
        }, "SimpleAdb timeout");
        watchdog.setDaemon(true);
        watchdog.start();
        return true;
    }

    /**
     * Runs once per start, from the worker or the watchdog, whichever comes first. Closing the client
     * also ends a worker still blocked on adbd.
     */
    private void finish(AtomicBoolean finished, AdbClient[] client, boolean started, Handler handler, int what) {
        if (!finished.compareAndSet(false, true)) {
            return;
        }
        synchronized (client) {
            if (client[0] != null) {
                client[0].close();
            }
        }
        starting.set(false);
        if (!started && handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    private String helperStartCommand(Context context) {
        return context.getApplicationInfo().nativeLibraryDir + "/" + HELPER_FILE_NAME + " &";
    }
}
