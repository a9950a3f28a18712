// Stand-in for com.example.bluetoothlibrary (a BLE helper library, not served): link events.
package com.example.bluetoothlibrary.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

public interface OnConnectListener {
    void onStartConnect();

    void onConnectSuccess();

    void onConnectFailure(String failMsg, int status);

    void onDisConnectSuccess(int status);

    void onSendSuccess(byte[] data);

    void onSendError(byte[] data, String errorMsg);

    void onReceiveSuccess(BluetoothGattCharacteristic characteristic, byte[] data);

    void onReceiveError(String error);

    void onMTUSetSuccess(String remoteDeviceMac, int realMtu);

    void onMTUSetFailure(String error);
}
