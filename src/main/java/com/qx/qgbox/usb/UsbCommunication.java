/*
 * Wraps the Android USB host API in a process-wide singleton that opens one matching device and
 * moves bytes over its bulk endpoints. openCommunication stores the match rules (vendor id plus
 * manufacturer name, or OTA vendor and product ids) and registers a receiver for the permission
 * result. It then either opens the device through initDevice or requests permission. initDevice
 * claims an interface, picks the in and out endpoints and reports code 1 or 3 to the listener
 * through a Handler. receiveMessage starts a thread that keeps reading while the static
 * isReceiverMessage flag is true. Attach and detach broadcasts reopen or drop the connection, and
 * closeCommunication releases everything and clears the singleton.
 */
package com.qx.qgbox.usb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.widget.Toast;

import com.qx.qgbox.usb.entitys.EventMessage;
import com.qx.qgbox.usb.usbinterface.BaseCommunication;
import com.qx.qgbox.usb.usbinterface.CommunicationListener;
import com.qx.qgbox.usb.usbinterface.ReciverMessageListener;
import com.qx.qgbox.usb.usbinterface.SendMessageListener;
import com.qx.qgbox.usb.usbinterface.USBStateListener;
import com.qx.qgbox.usb.utils.LogUtils;

import java.util.Collection;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * 使用USB OTG与设备通讯
 */

public class UsbCommunication implements BaseCommunication, UsbDetacheReceiver.UsbDetachedListener, OpenDevicesReceiver.OpenDevicesListener {


    /**
     * 在广播中监听的action，mOpenDevicesReceiver有用到 mUsbDetacheReceiver没用到
     */
    public static final String USB_ACTION = "com.wiseasy.communication.usb.hostchart";

    /**
     * The connection and endpoints are written by initDevice and the detach callback, and read by
     * sendMessage and the reader thread, which copy them to locals first.
     */
    private UsbManager mUsbManager;
    private UsbInterface mUsbInterface;
    private UsbDeviceConnection mUsbDeviceConnection;
    private UsbEndpoint mUsbEndpointIn;
    private UsbEndpoint mUsbEndpointOut;
    private final UsbDetacheReceiver mUsbDetacheReceiver;
    private OpenDevicesReceiver mOpenDevicesReceiver;
    private final Context mContext;

    //是否正在接收消息的标志
    private static boolean isReceiverMessage = true;

    /**
     * 连接数据回调
     */
    private CommunicationListener communicationListener;
    /**
     * 发送数据回调
     */
    private SendMessageListener sendMessageListener;
    /**
     * 设备接受数据回调
     */
    private ReciverMessageListener reciverMessageListener;

    private String manufacturerName = "Calromex";//厂商名称
    /**
     * Zero until openCommunication stores the caller's values; usbAttached and openAccessoryModel
     * reuse whatever values are stored.
     */
    private int deviceVid = 0;


    private int otaVid = 0;
    private int otaPid = 0;

    /**
     * Receives the connected and adb extras of the USB_STATE broadcast.
     */
    private USBStateListener mAdbusbListenter;// 检测adb状态变化消息监听器


    //在多线程情况下保证单例可见性
    private static volatile UsbCommunication Instance;

    /**
     * INIT_SUCCESS reaches the listener as code 1 and INIT_OTA_SUCCESS as code 3, which lets
     * USBService tell the two devices apart.
     */
    private static final int RECEIVER_MESSAGE_SUCCESS = 0x1;
    private static final int SEND_MESSAGE_SUCCESS = 0x2;
    private static final int RECEIVER_MESSAGE_FAILED = 0x3;
    private static final int SEND_MESSAGE_FAILED = 0x4;
    private static final int INIT_FAILED = 0x5;
    private static final int INIT_SUCCESS = 0x6;
    private static final int INIT_OTA_SUCCESS = 0x7;

    /**
     * Bound to the Looper of the thread that builds the instance, the main thread on the service's
     * onBind path. Each case needs its listener set first: receiveMessage for the receive cases,
     * sendMessage for the send cases and openCommunication for the init cases.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case RECEIVER_MESSAGE_SUCCESS:
                    reciverMessageListener.onSuccess((byte[]) msg.obj);
                    break;
                case SEND_MESSAGE_SUCCESS:
                    sendMessageListener.onSuccess();
                    break;
                case RECEIVER_MESSAGE_FAILED:
                    reciverMessageListener.onFail("接收消息失败");
                    break;
                case SEND_MESSAGE_FAILED:
                    sendMessageListener.onFail("发送消息失败");
                    break;
                case INIT_FAILED:
                    communicationListener.onFail("初始化失败");
                    break;
                case INIT_SUCCESS:
                    communicationListener.onSuccess(1, "初始化成功");
                    break;
                case INIT_OTA_SUCCESS:
                    communicationListener.onSuccess(3, "初始化成功");
                    break;
                default:
                    break;
            }
        }
    };


    private UsbCommunication(Context context, UsbManager usbManager) {
        // Both receivers are registered and unregistered on this application context.
        this.mContext = context.getApplicationContext();
        mUsbDetacheReceiver = new UsbDetacheReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        //UsbManager.ACTION_USB_DEVICE_ATTACHED   USB 接入
        //UsbManager.ACTION_USB_DEVICE_DETACHED   USB 被拔走

        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        intentFilter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
        intentFilter.addAction(UsbManager.ACTION_USB_ACCESSORY_ATTACHED);
        // This broadcast carries the connected and adb extras that usbState reads.
        intentFilter.addAction("android.hardware.usb.action.USB_STATE");
        // The receiver is registered once per instance; getInstance builds one instance until
        // closeCommunication drops it.
        mContext.registerReceiver(mUsbDetacheReceiver, intentFilter);
        this.mUsbManager = usbManager;
        // Falls back to the system service when the caller passes no manager.
        if (this.mUsbManager == null) {
            this.mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        }
    }


    /**
     * Double-checked locking on a volatile field; when an instance already exists, both arguments
     * are ignored.
     */
    public static UsbCommunication getInstance(Context context, UsbManager usbManager) {
        if (Instance == null) {
            synchronized (UsbCommunication.class) {
                if (Instance == null) {
                    Instance = new UsbCommunication(context, usbManager);
                }
            }
        }
        return Instance;
    }


    @Override
    public void openAccessoryModel(UsbDevice usbDevice) {
        // Ignores the passed device and rescans with the stored match rules.
        initDevice(deviceVid, manufacturerName, otaVid, otaPid);
    }

    @Override
    public void openDevicesError() {
        Toast.makeText(mContext, "USB权限被拒绝", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void usbDetached() {
        // Clearing isReceiverMessage ends every reader loop after its current transfer; the flag
        // is static, so it is shared by all threads and instances.
        if (mUsbDeviceConnection != null) {
            mUsbDeviceConnection.releaseInterface(mUsbInterface);
            mUsbDeviceConnection.close();
            mUsbDeviceConnection = null;
        }
        mUsbEndpointIn = null;
        mUsbEndpointOut = null;
        isReceiverMessage = false;
        EventBus.getDefault().post(new EventMessage("msg_on_usn_device_disconnected"));
        LogUtils.saveLog("usbDetached");
    }

    @Override
    public void usbAttached() {
        // A successful initDevice reaches the stored communication listener, which in USBService
        // calls receiveMessage and starts a fresh reader.
        isReceiverMessage = true;
        initDevice(deviceVid, manufacturerName, otaVid, otaPid);
        LogUtils.saveLog("usbAttached");
    }

    @Override
    public void usbAccessoryAttached() {

    }

    @Override
    public void usbAccessoryDetached() {

    }

    @Override
    public void usbState(Intent intent) {
        // Both extras read false when missing.
        boolean isConnected = intent.getBooleanExtra("connected", false);
        boolean isAdb = intent.getBooleanExtra("adb", false);
        if (null != mAdbusbListenter) {
            mAdbusbListenter.onUSBState(isAdb, isConnected);
        }
    }

    public UsbDeviceConnection getmUsbDeviceConnection() {
        return mUsbDeviceConnection;
    }

    /**
     * Scans every attached device and opens each one that matches and has permission; a later
     * match overwrites the connection and interface fields. The normal device uses interface index
     * 1 and the OTA device index 0. A matching device without permission gets a permission
     * request, while devices that do not match produce no report.
     */
    private void initDevice(int deviceVid, String manufacturerName, int otaVid, int otaPid) {
        Collection<UsbDevice> usbDevices = mUsbManager.getDeviceList().values();
        if (!usbDevices.isEmpty()) {
            for (UsbDevice usbDevice : usbDevices) {
                LogUtils.saveLog("usbDevice:" + usbDevice.toString());
                if ((usbDevice.getVendorId() == deviceVid && usbDevice.getManufacturerName().equalsIgnoreCase(manufacturerName))||(usbDevice.getVendorId() == otaVid && usbDevice.getProductId() == otaPid)) {
                    if (mUsbManager.hasPermission(usbDevice)) {
                        mUsbDeviceConnection = mUsbManager.openDevice(usbDevice);
                        if (mUsbDeviceConnection != null) {
                            if (usbDevice.getVendorId() == deviceVid && usbDevice.getManufacturerName().equalsIgnoreCase(manufacturerName)) {
                                mUsbInterface = usbDevice.getInterface(1);
                            }
                            if (usbDevice.getVendorId() == otaVid && usbDevice.getProductId() == otaPid) {
                                mUsbInterface = usbDevice.getInterface(0);
                            }
                            LogUtils.e("usbDevice.getInterface:" + usbDevice.getInterfaceCount());
                            LogUtils.saveLog("usbDevice.getInterface:" + usbDevice.getInterfaceCount());
                            // After a failed claim the connection field is null, so sendMessage
                            // and the reader skip transfers.
                            if (!mUsbDeviceConnection.claimInterface(mUsbInterface, true)) {
                                mUsbDeviceConnection = null;
                            }
                            int endpointCount = mUsbInterface.getEndpointCount();
                            LogUtils.e("endpointCount:" + endpointCount);
                            LogUtils.saveLog("endpointCount:" + endpointCount);
                            for (int i = 0; i < endpointCount; i++) {
                                UsbEndpoint usbEndpoint = mUsbInterface.getEndpoint(i);
                                LogUtils.e("usbEndpoint:" + usbEndpoint.toString());
                                LogUtils.saveLog("usbEndpoint:" + usbEndpoint.toString());
                                // 0 and 128 (0x80) are the USB out and in direction values; if
                                // several endpoints share a direction, the last one found is kept.
                                if (usbEndpoint.getDirection() == 0) {
                                    LogUtils.e("getDirection:" + usbEndpoint.getDirection() + "   usbEndpoint:" + usbEndpoint.getAddress());
                                    LogUtils.saveLog("getDirection:" + usbEndpoint.getDirection() + "   usbEndpoint:" + usbEndpoint.getAddress());
                                    mUsbEndpointOut = usbEndpoint;
                                } else if (usbEndpoint.getDirection() == 128) {
                                    mUsbEndpointIn = usbEndpoint;
                                }
                            }
                            // Success is reported only when both directions were found.
                            if (mUsbEndpointOut != null && mUsbEndpointIn != null) {
                                if (usbDevice.getVendorId() == deviceVid && usbDevice.getManufacturerName().equalsIgnoreCase(manufacturerName)) {
                                    mHandler.sendEmptyMessage(INIT_SUCCESS);
                                }
                                if (usbDevice.getVendorId() == otaVid && usbDevice.getProductId() == otaPid) {

                                    mHandler.sendEmptyMessage(INIT_OTA_SUCCESS);
                                }
                            }
                        }
                    } else {
                        // From Android 12 (S) a PendingIntent must state its mutability, hence
                        // FLAG_IMMUTABLE there and 0 below.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            mUsbManager.requestPermission(usbDevice, PendingIntent.getBroadcast(mContext, 0, new Intent("com.wiseasy.communication.usb.hostchart"), PendingIntent.FLAG_IMMUTABLE));
                        } else {
                            mUsbManager.requestPermission(usbDevice, PendingIntent.getBroadcast(mContext, 0, new Intent("com.wiseasy.communication.usb.hostchart"), 0));
                        }
                    }
                }
            }
        } else {
            // Only an empty device list reports failure.
            mHandler.sendEmptyMessage(INIT_FAILED);
        }
    }


    @Override
    public void openCommunication(CommunicationListener listener, int vendorId, String manufacturerName, int otaVid, int otaPid) {
        this.manufacturerName = manufacturerName;
        this.deviceVid = vendorId;
        this.otaVid = otaVid;
        this.otaPid = otaPid;
        this.communicationListener = listener;
        isReceiverMessage = true;
        PendingIntent pendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent("com.wiseasy.communication.usb.hostchart"), PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent("com.wiseasy.communication.usb.hostchart"), 0);
        }
        mOpenDevicesReceiver = new OpenDevicesReceiver(this);
        IntentFilter intentFilter = new IntentFilter("com.wiseasy.communication.usb.hostchart");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Not exported, so other apps cannot send to it; the permission result arrives through
            // the PendingIntent built above.
            mContext.registerReceiver(mOpenDevicesReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mOpenDevicesReceiver, intentFilter);
        }

        mOpenDevicesReceiver.setCommunicationListener(listener);
        //返回连接当前USB设备的map集合
        HashMap<String, UsbDevice> mHashMap = mUsbManager.getDeviceList();
        // onFail also carries progress text here; USBService's listener leaves onFail empty.
        listener.onFail("获取设备：" + mHashMap);
        if (mHashMap != null) {
            for (UsbDevice usbDevices : mHashMap.values()) {
                if ((usbDevices.getVendorId() == deviceVid && usbDevices.getManufacturerName().equalsIgnoreCase(manufacturerName))
                        ||(usbDevices.getVendorId() == UsbCommunication.this.otaVid && usbDevices.getProductId() == UsbCommunication.this.otaPid)) {
                    listener.onFail("获取设备到："+deviceVid);
                    if (mUsbManager.hasPermission(usbDevices)) {
                        // initDevice rescans the whole list, so when two devices match it runs
                        // once for each of them.
                        initDevice(deviceVid, manufacturerName, UsbCommunication.this.otaVid, UsbCommunication.this.otaPid);
                    } else {
                        //请求USB权限
                        mUsbManager.requestPermission(usbDevices, pendingIntent);

                    }
                }
            }
        } else {
            // Reached only when getDeviceList returns null.
            listener.onFail("请连接USB");
        }
    }


    @Override
    public void closeCommunication() {
        if (mUsbDeviceConnection != null) {
            mUsbDeviceConnection.releaseInterface(mUsbInterface);
            mUsbDeviceConnection.close();
            mUsbDeviceConnection = null;
        }
        mUsbEndpointIn = null;
        mUsbEndpointOut = null;
        // Stops the reader loops; a later openCommunication sets the flag back to true.
        isReceiverMessage = false;
        if (mUsbDetacheReceiver != null) {
            mContext.unregisterReceiver(mUsbDetacheReceiver);
        }

        if (mOpenDevicesReceiver != null) {
            mContext.unregisterReceiver(mOpenDevicesReceiver);
        }
        // The receivers are gone with this instance: the next getInstance builds a new one.
        Instance = null;
    }

    /**
     * Blocks the calling thread for up to 500 ms. It returns 1 when bulkTransfer reports a
     * positive count, even a partial one, and -1 on timeout or error. Example: sending 8 bytes
     * that all go out gives a return of 8, so 1. Only the null path calls the listener directly.
     */
    public int sendMessage(byte[] message, SendMessageListener listener) {
        sendMessageListener = listener;
        // Read once: a detach on the main thread may clear the fields during the transfer.
        UsbDeviceConnection connection = mUsbDeviceConnection;
        UsbEndpoint endpointOut = mUsbEndpointOut;
        if (message != null && connection != null && endpointOut != null) {
            int ret = connection.bulkTransfer(endpointOut, message, message.length, 500);
            if (ret > 0) {
                return 1;
            } else {
                return -1;
            }
        } else {
            listener.onFail("发送数据为null");
            return -1;
        }
    }

    /**
     * Each read fills at most 64 bytes. The whole array is passed to the listener, not just the
     * received length; each read is handed on as its own copy, as the next read refills the array.
     */
    private byte[] mBytes = new byte[64];

    /**
     * Each call starts another reader thread, and the latest listener replaces the previous one
     * for all readers.
     */
    public void receiveMessage(ReciverMessageListener listener) {
        this.reciverMessageListener = listener;
        // 这个不能放主线程去实现，会卡死，主线程实现不然
        // Sleep a bit before attempting to read, otherwise the timeout
        // can happen.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(1000);
                // Loops until usbDetached or closeCommunication clears the static flag.
                while (isReceiverMessage) {
                    // Read once: a detach on the main thread may clear the fields during the transfer.
                    UsbDeviceConnection connection = mUsbDeviceConnection;
                    UsbEndpoint endpointIn = mUsbEndpointIn;
                    if (connection != null && endpointIn != null) {
                        // Waits up to 300 ms; a timeout returns a negative value and the loop
                        // simply reads again. Example: a 20-byte report gives recv 20, yet all 64
                        // bytes are cloned and posted, so bytes 20 to 63 still hold earlier data
                        // or zero.
                        int recv = connection.bulkTransfer(endpointIn, mBytes, mBytes.length, 300);
                        if (recv > 0) {//返回值大于0代表读取成功
                            Message msg = Message.obtain();
                            msg.what = RECEIVER_MESSAGE_SUCCESS;
                            msg.obj = mBytes.clone();
                            mHandler.sendMessage(msg);
                        }
                    } else {
                        // While the device is closed and the flag is still true, every pass posts
                        // a failure to the receive listener.
                        mHandler.sendEmptyMessage(RECEIVER_MESSAGE_FAILED);
                    }
                }
            }
        }).start();
    }

    /**
     * 设置检测adb变化消息监听器
     *
     * @param listener 消息监听器
     */
    public void setUSBStateListener(USBStateListener listener) {
        mAdbusbListenter = listener;
    }
}
