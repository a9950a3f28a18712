/*
 * Callback that tells whether a send finished or failed, with an error text.
 */
package com.qx.qgbox.usb.usbinterface;

public interface SendMessageListener {

    void onSuccess();

    void onFail(String error);

}
