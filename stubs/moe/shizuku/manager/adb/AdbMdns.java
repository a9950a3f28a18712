// Stand-in for the wireless-debugging library's mDNS browser (moe.shizuku.manager.adb), which the
// first commit imports but does not hold. Instead of browsing the network it asks the stand-in daemon
// (AdbDaemon) on this machine every 200 ms for the port of the service type given, and only while
// wireless debugging is on (Settings.Global "adb_wifi_enabled" = 1, the setting the app itself reads):
// "_adb-tls-connect._tcp" is the daemon's wireless-debugging port, "_adb-tls-pairing._tcp" the port of
// its pairing dialog while that dialog is open. Each change is posted to the listener.
package moe.shizuku.manager.adb;

import android.content.Context;
import android.provider.Settings;

import java.net.InetAddress;

public class AdbMdns {

    public static final String TLS_CONNECT = "_adb-tls-connect._tcp";
    public static final String TLS_PAIRING = "_adb-tls-pairing._tcp";
    private static final long POLL_MS = 200;

    private final Context context;
    private final String serviceType;
    private final PortListener listener;
    private volatile boolean running;

    public AdbMdns(Context context, String serviceType, PortListener listener) {
        this.context = context;
        this.serviceType = serviceType;
        this.listener = listener;
    }

    /** Returns at once; reports come from a background thread. */
    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        Thread thread = new Thread(this::browse, "AdbMdns " + serviceType);
        thread.setDaemon(true);
        thread.start();
    }

    /** Safe to call from inside the listener. */
    public void stop() {
        running = false;
    }

    private void browse() {
        InetAddress address = InetAddress.getLoopbackAddress();
        int reported = 0;
        while (running) {
            int port = currentPort();
            if (port != reported) {
                if (reported != 0) {
                    listener.postValue(address, reported, false);
                }
                if (port != 0 && running) {
                    listener.postValue(address, port, true);
                }
                reported = port;
            }
            try {
                Thread.sleep(POLL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private int currentPort() {
        if (Settings.Global.getInt(context.getContentResolver(), "adb_wifi_enabled", 0) != 1) {
            return 0;
        }
        if (TLS_CONNECT.equals(serviceType)) {
            return AdbDaemon.get().wirelessPort();
        }
        if (TLS_PAIRING.equals(serviceType)) {
            return AdbDaemon.get().pairingPort();
        }
        return 0;
    }
}
