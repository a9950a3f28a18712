// Stand-in for WCH's BLE library (cn.wch.blelib, not served): LE scanning through Android's
// BluetoothLeScanner, each result handed on with its raw advertisement.
package cn.wch.blelib.ch573;

import android.app.ActivityThread;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Context;

import cn.wch.blelib.ch573.callback.ScanResult;
import cn.wch.blelib.exception.BLELibException;

public class CH573BluetoothManager {

    private static CH573BluetoothManager instance;
    private ScanCallback scanCallback;

    public static synchronized CH573BluetoothManager getInstance() {
        if (instance == null) {
            instance = new CH573BluetoothManager();
        }
        return instance;
    }

    static BluetoothAdapter adapter() throws BLELibException {
        Context context = ActivityThread.currentApplication();
        BluetoothManager manager = context == null ? null : (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null) {
            throw new BLELibException("Bluetooth is not available");
        }
        if (!adapter.isEnabled()) {
            throw new BLELibException("Bluetooth is off");
        }
        return adapter;
    }

    /** Starts an LE scan (stopping one already running); results go to scanResult. */
    public synchronized void startScan(final ScanResult scanResult) throws BLELibException {
        BluetoothLeScanner scanner = adapter().getBluetoothLeScanner();
        if (scanner == null) {
            throw new BLELibException("LE scanner is not available");
        }
        if (scanCallback != null) {
            stopScan();
        }
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
                byte[] record = result.getScanRecord() == null ? new byte[0] : result.getScanRecord().getBytes();
                scanResult.onResult(result.getDevice(), result.getRssi(), record);
            }
        };
        try {
            scanner.startScan(scanCallback);
        } catch (SecurityException e) {
            scanCallback = null;
            throw new BLELibException(e.getMessage());
        }
    }

    public synchronized void stopScan() throws BLELibException {
        if (scanCallback == null) {
            return;
        }
        BluetoothLeScanner scanner = adapter().getBluetoothLeScanner();
        ScanCallback callback = scanCallback;
        scanCallback = null;
        try {
            if (scanner != null) {
                scanner.stopScan(callback);
            }
        } catch (SecurityException e) {
            throw new BLELibException(e.getMessage());
        }
    }
}
