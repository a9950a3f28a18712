/*
 * Callback that delivers received bytes, or an error text when receiving fails.
 */
package com.qx.qgbox.usb.usbinterface;

public interface ReciverMessageListener {

    void onSuccess(byte[] data);

    void onFail(String error);

}
