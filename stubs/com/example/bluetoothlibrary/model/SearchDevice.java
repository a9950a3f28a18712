// Stand-in for com.example.bluetoothlibrary (a BLE helper library, not served): one scan result.
package com.example.bluetoothlibrary.model;

import android.bluetooth.BluetoothDevice;

public class SearchDevice {
    public BluetoothDevice bluetoothDevice;
    public int rssi;
    public byte[] scanRecord;

    public SearchDevice(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        this.bluetoothDevice = bluetoothDevice;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }
}
