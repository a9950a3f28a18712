// Stand-in for WCH's BLE library (cn.wch.blelib, not served): one device seen by a scan.
package cn.wch.blelib.ch573.callback;

import android.bluetooth.BluetoothDevice;

public interface ScanResult {
    void onResult(BluetoothDevice device, int rssi, byte[] broadcastRecord);
}
