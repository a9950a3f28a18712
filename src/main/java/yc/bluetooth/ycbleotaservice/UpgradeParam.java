/*
 * Bundles a firmware file path and a target device into one object for the MSG_START_UPGRADE
 * message.
 */
package yc.bluetooth.ycbleotaservice;

import android.bluetooth.BluetoothDevice;

public class UpgradeParam {
    public String filePath;//文件路径
    public BluetoothDevice bluetoothDevice;//蓝牙设备

    public UpgradeParam(String filePath, BluetoothDevice bluetoothDevice) {
        this.filePath = filePath;
        this.bluetoothDevice = bluetoothDevice;
    }

    @Override
    public String toString() {
        // Reads the device's name and address, so bluetoothDevice must not be null when this is
        // called.
        return "UpgradeParam{" +
                "filePath='" + filePath + '\'' +
                ", bluetoothDevice.Name =" + bluetoothDevice.getName() +
                ", bluetoothDevice.Address =" + bluetoothDevice.getAddress() +
                '}';
    }
}
