package com.qx.qgbox.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.qx.qgbox.usb.usbinterface.CommunicationListener;

/**
 * USB 权限申请结果广播（action 为 UsbCommunication.USB_ACTION）：授权后打开设备，拒绝时报错
 */
public class OpenDevicesReceiver extends BroadcastReceiver {

    private final OpenDevicesListener mOpenDevicesListener;
    private CommunicationListener mCommunicationListener;

    public OpenDevicesReceiver(OpenDevicesListener openDevicesListener) {
        mOpenDevicesListener = openDevicesListener;
    }

    public void setCommunicationListener(CommunicationListener communicationListener) {
        mCommunicationListener = communicationListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!UsbCommunication.USB_ACTION.equals(intent.getAction())) {
            return;
        }
        UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
            if (mOpenDevicesListener != null) {
                mOpenDevicesListener.openAccessoryModel(usbDevice);
            }
        } else {
            if (mCommunicationListener != null) {
                mCommunicationListener.onFail("USB权限被拒绝");
            }
            if (mOpenDevicesListener != null) {
                mOpenDevicesListener.openDevicesError();
            }
        }
    }

    public interface OpenDevicesListener {
        void openAccessoryModel(UsbDevice usbDevice);

        void openDevicesError();
    }
}
