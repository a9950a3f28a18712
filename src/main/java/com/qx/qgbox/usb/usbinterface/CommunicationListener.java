/*
 * Reports the outcome of opening a link, either the tag and port or an error message.
 */
package com.qx.qgbox.usb.usbinterface;

public interface CommunicationListener {

    void onSuccess(int comTag, String comPort);

    void onFail(String msg);

}
