// Stand-in for WCH's BLE library (cn.wch.blelib, not served): a firmware file that cannot be used.
package cn.wch.blelib.ch573.ota.exception;

public class CH573OTAException extends Exception {
    public CH573OTAException(String message) {
        super(message);
    }
}
