package com.qx.qgbox.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;

/**
 * USB 插拔广播：把设备接入/拔出、配件接入/拔出和 USB_STATE 转给监听者
 */
public class UsbDetacheReceiver extends BroadcastReceiver {

    private final UsbDetachedListener mUsbDetachedListener;

    public UsbDetacheReceiver(UsbDetachedListener usbDetachedListener) {
        mUsbDetachedListener = usbDetachedListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null || mUsbDetachedListener == null) {
            return;
        }
        switch (action) {
            case UsbManager.ACTION_USB_DEVICE_DETACHED:
                mUsbDetachedListener.usbDetached();
                break;
            case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                mUsbDetachedListener.usbAttached();
                break;
            case UsbManager.ACTION_USB_ACCESSORY_ATTACHED:
                mUsbDetachedListener.usbAccessoryAttached();
                break;
            case UsbManager.ACTION_USB_ACCESSORY_DETACHED:
                mUsbDetachedListener.usbAccessoryDetached();
                break;
            case "android.hardware.usb.action.USB_STATE":
                mUsbDetachedListener.usbState(intent);
                break;
            default:
                break;
        }
    }

    public interface UsbDetachedListener {
        void usbDetached();

        void usbAttached();

        void usbAccessoryAttached();

        void usbAccessoryDetached();

        void usbState(Intent intent);
    }
}
