// Stand-in for WCH's BLE library (cn.wch.blelib, not served): how a connection attempt goes.
package cn.wch.blelib.ch573.callback;

public interface ConnectStatus {
    void OnError(Throwable throwable);

    void OnConnecting();

    void OnConnectSuccess(String macAddress);

    /** Connected, but the device has no CH573 OTA service. */
    void onInvalidDevice(String macAddress);

    void OnConnectTimeout(String macAddress);

    void OnDisconnect(String macAddress, int status);
}
