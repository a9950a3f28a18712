// Stand-in for WCH's BLE library (cn.wch.blelib, not served): thrown when Bluetooth cannot do what
// was asked (no adapter, switched off, no permission, unknown device).
package cn.wch.blelib.exception;

public class BLELibException extends Exception {
    public BLELibException(String message) {
        super(message);
    }
}
