// Stand-in for com.example.bluetoothlibrary (a BLE helper library, not served): scan events.
package com.example.bluetoothlibrary.bluetooth;

import android.bluetooth.BluetoothDevice;

public interface OnSearchListener {
    void onDiscoveryStart();

    void onDiscoveryStop();

    void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord);

    /** The scan ran for its whole time and was stopped. */
    void onDeviceSearchOutTime();
}
