/*
 * Reports OTA results, errors, percent progress and the parsed image header.
 */
package com.qx.qgbox.usb.usbinterface;

import com.qx.qgbox.usb.entitys.ImgHdr;

public interface USBOtaToolListener {

    void onSuccess(String result);

    void onError(String result);

    void onProgressChange(int percent);

    void onFileInfo(ImgHdr imgHdr);
}
