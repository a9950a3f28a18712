/*
 * Callbacks that BleOtaTool invokes on its handler's thread as scan results, scan end or timeout,
 * UI text, success, error and progress messages arrive from the service.
 */
package yc.bluetooth.ycbleotaservice;

import android.bluetooth.BluetoothDevice;

public interface BleOtaToolListener {
    void foundDevice(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord);

    void scanFinished();

    void scanOutTime();

    /**
     * Ui界面显示
     */
    void onUiStringNotify(String uiString, int resultType);

    /**
     * 成功
     */
    void onSuccess(String result);

    /**
     * 失败
     */
    void onError(String result);

    /**
     * 进度变化
     */
    void onProgressChange(int progress);
}
