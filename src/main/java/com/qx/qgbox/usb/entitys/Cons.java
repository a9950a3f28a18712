/*
 * Shared integer codes: two values that tell device kinds apart and four message codes numbered 65
 * to 68.
 */
package com.qx.qgbox.usb.entitys;

public class Cons {

    public static final int USB_DEVICE = 1; //usb device
    public static final int BOOTLOADER = 2; //bootloader
    public static final int MSG_REPO_LOAD_FILE_SUCCESS = 65;
    public static final int MSG_REPO_SUCCESS = 66;
    public static final int MSG_REPO_ERROR = 67;
    public static final int MSG_REPO_PROGRESS = 68;


}
