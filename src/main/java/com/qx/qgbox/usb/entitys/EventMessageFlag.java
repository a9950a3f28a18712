/*
 * String values placed in the EventMessage flag, one each for USB device connect and disconnect, a
 * finished read of all device information, raw USB data, and two OTA events.
 */
package com.qx.qgbox.usb.entitys;

public class EventMessageFlag {

    public static final String MSG_ON_USB_DEVICE_CONNECTED = "msg_on_usn_device_connected";
    public static final String MSG_ON_USN_DEVICE_DISCONNECTED = "msg_on_usn_device_disconnected";

    public static final String MSG_ON_GET_DEVICE_ALL_INFO_SUCCESS = "msg_on_get_device_all_info_success";
    public static final String USB_DATA = "usb_data";

    public static final String MSG_ON_OTA_DEVICE_CONNECTED = "msg_on_ota_device_connected";
    public static final String MSG_ON_OTA_START_ACTIVITY = "msg_on_ota_start_activity";
}
