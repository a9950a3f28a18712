/*
 * Contract to open a link, reporting through a CommunicationListener, and to close it.
 */
package com.qx.qgbox.usb.usbinterface;

public interface BaseCommunication {

    void closeCommunication();

    void openCommunication(CommunicationListener listener, int comTag, String comPort, int baudRate, int param);

}
