// Stand-in for the wireless-debugging library's discovery callback (moe.shizuku.manager.adb), which
// the first commit imports but does not hold: AdbMdns reports each service port it finds or loses.
package moe.shizuku.manager.adb;

import java.net.InetAddress;

public interface PortListener {

    /**
     * connected is true when the service appeared on port, false when it went away.
     */
    void postValue(InetAddress inetAddress, int port, boolean connected);
}
