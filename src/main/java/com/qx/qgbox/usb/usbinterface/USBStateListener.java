/*
 * Reports whether a USB device is connected and whether it is in OTA mode.
 */
package com.qx.qgbox.usb.usbinterface;

public interface USBStateListener {

    void onUSBState(boolean isConnected, boolean isOTAMode);

}
