// Stand-in for WCH's BLE library (cn.wch.blelib, not served): the two image banks of a CH573.
package cn.wch.blelib.ch573.ota.entry;

public enum ImageType {
    A, B
}
