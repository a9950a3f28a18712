/*
 * Runs a bound Service that opens the USB game device and moves bytes to and from it. On each bind
 * it picks a vendor id, switching to HIDVID if such a device is plugged in, and asks the
 * UsbCommunication singleton to open that device. When the device opens, received frames go to
 * OtaCallback when they start with -85 and one is registered; every other frame is posted on
 * EventBus as "usb_data". Outgoing bytes enter through the static sendData, wait in a locked queue
 * and are written by SendCmdThread. onCreate starts the worker threads and onDestroy stops them,
 * while onUnbind closes the USB connection.
 */
package com.qx.qgbox.usb;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Binder;
import android.os.IBinder;

import com.qx.qgbox.activity.MyApplication;
import com.qx.qgbox.usb.entitys.ComBean;
import com.qx.qgbox.usb.entitys.EventMessage;
import com.qx.qgbox.usb.usbinterface.CommunicationListener;
import com.qx.qgbox.usb.usbinterface.ReciverMessageListener;
import com.qx.qgbox.usb.usbinterface.SendMessageListener;
import com.qx.qgbox.usb.usbinterface.USBStateListener;
import com.qx.qgbox.usb.utils.LogUtils;
import com.qx.qgbox.usb.utils.USBDataUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;

/**
 * 操作USB的服务,负责数据的收发，公共方法提供操作数据接口
 */

public class USBService extends Service {


    private static UsbCallback usbCallback;
    /**
     * Static, so it can be set with no bound instance; once set, frames whose first byte is -85 go
     * here instead of EventBus.
     */
    private static OtaCallback otaCallback;
    /**
     * Static so that the static sendData can reach it; sendThreadStart replaces it, so one sender
     * thread serves the whole process.
     */
    private static SendCmdThread sendCmdThread;
    private static ReceiveDataThread receiveDataThread;
    private UsbCommunication usbCommunication;
    private MyBinder myBinder;
    private UsbManager mUsbManager;
    /**
     * Passed to openCommunication as the device vendor id unless a HIDVID device is found during
     * the bind.
     */
    private int VID = 0x2867; // Vendor Id
    public static int HIDVID = 0x2563;
    private String manufacturerName = "Calromex";//厂商名称
    /**
     * Both values must match together for UsbCommunication to treat a device as the OTA device.
     */
    private int otaVID = 1121;
    private int otaPID = 19841;
    /**
     * LinkedList is not thread-safe, so lock guards the send queue and receiveDataLock guards the
     * receive queue.
     */
    private final Lock lock = new ReentrantLock();
    private final Lock receiveDataLock = new ReentrantLock();


    /**
     * Builds the binder before any onBind call can return it.
     */
    public USBService() {
        initVariable();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // closeCommunication also clears the singleton, so the next bind builds a fresh
        // UsbCommunication and registers its receivers again.
        if (null != usbCommunication) {
            usbCommunication.closeCommunication();
        }
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind scans the devices and opens the connection again.
        initUsbManager();
        return myBinder;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The sender thread must exist before sendData is called, or the data is dropped.
        sendThreadStart();
        receiveThreadStart();
    }

    /**
     * 实例化必要变量的地方
     */
    private void initVariable() {
        myBinder = new MyBinder();
    }

    private void initUsbManager() {
        mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        // Null when the platform offers no USB service; usbCommunication then stays null.
        if (mUsbManager == null) {
            LogUtils.e("不支持OTG");
            return;
        }
        LogUtils.e("usb设备：" + mUsbManager);
        //返回一个实例
        usbCommunication = UsbCommunication.getInstance(this, mUsbManager);
        LogUtils.e("hasUsbHost：" + getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST) + ":" + getPackageManager().hasSystemFeature("android.hardware.usb.accessory"));
        // Example: if one attached device reports vendor id HIDVID, deviceId becomes HIDVID and
        // the modes are set to 2 and 3. Further matches set the same values again, because the
        // loop does not break.
        int deviceId = VID;
        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        if(deviceList!=null){
            for (UsbDevice usbDevice : deviceList.values()) {
               if(usbDevice.getVendorId()==HIDVID){
                   MyApplication.getmDeviceInfos().setGamePadMode(2);
                   MyApplication.getmDeviceInfos().setDeviceMode(3);
                   //扫描到HID设备时改用HIDVID打开
                   deviceId = HIDVID;
               }
            }
        }
        usbCommunication.openCommunication(new CommunicationListener() {
            @Override
            public void onSuccess(int code, String message) {
                LogUtils.e("openCommunication onSuccess  " + message);
                // UsbCommunication reports code 1 for the normal device and 3 for the OTA device;
                // any other code starts no reader.
                if (code == 1|| code == 3) {
                    LogUtils.saveLog("USB 设备连接成功!开始加载设备信息");
                    EventBus.getDefault().post(new EventMessage(code == 1 ? "msg_on_usn_device_connected" : "msg_on_ota_device_connected"));
                    usbCommunication.receiveMessage(new ReciverMessageListener() {
                        @Override
                        public void onSuccess(byte[] message) {
                            // Java bytes are signed, so -85 matches a first byte of 0xAB.
                            if(message[0]==-85){
                                if (otaCallback != null) {
                                    otaCallback.onOtaData(USBDataUtils.getEffectiveData(message));
                                } else {
                                    EventBus.getDefault().post(new EventMessage("usb_data", USBDataUtils.getEffectiveData(message)));
                                }
                            }else{
                                EventBus.getDefault().post(new EventMessage("usb_data", USBDataUtils.getEffectiveData(message)));
                            }
                        }

                        @Override
                        public void onFail(String message) {

                        }
                    });
                }
            }

            @Override
            public void onFail(String message) {

            }
        }, deviceId, manufacturerName, otaVID, otaPID);
    }

    /**
     * Runs the bulk transfer on the calling thread, which here is the sender thread, so each write
     * blocks that loop until it completes or times out.
     */
    private void write(byte[] cmd) {
        usbCommunication.sendMessage(cmd, new SendMessageListener() {
            @Override
            public void onSuccess() {
                LogUtils.saveLog("write onSuccess");
            }

            @Override
            public void onFail(String message) {
                LogUtils.saveLog(message);
            }
        });
    }


    public class MyBinder extends Binder {
        /**
         * 获取USB连接状态
         *
         * @return true，已连接；false，未连接
         */
        public boolean getConnected() {
            // True once initUsbManager has created a UsbCommunication; it does not check that a
            // device connection is open.
            return usbCommunication != null;
        }

        /**
         * 设置检测ADB环境静态变量消息实例（外部调用）
         *
         * @param listener 消息实例
         */
        public void setUSBListener(USBStateListener listener) {
            // Call only after onBind has found a UsbManager, because usbCommunication is null
            // before that.
            usbCommunication.setUSBStateListener(listener);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        sendThreadExit();
        receiveThreadExit();
    }


    /**
     * 发送线程
     */
    private class SendCmdThread extends Thread {
        /**
         * Read and written only while holding lock.
         */
        private final Queue<ComBean> QueueList = new LinkedList<>();

        @Override
        public void run() {
            super.run();
            // Each pass takes at most one command and sleeps 2 ms, so commands leave at most one
            // per pass, about every 2 ms.
            while (!isInterrupted()) {
                ComBean ComData;
                lock.lock();
                ComData = QueueList.poll();
                lock.unlock();
                try {
                    sleep(2);//指令间隔2ms
                    if (ComData != null) {
                        write(ComData.getBleCmd());
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // sleep clears the interrupt flag when it throws, so setting it again lets the
                    // while check end the loop.
                    interrupt();
                }
            }
        }

        public void AddQueue(ComBean ComData) {
            lock.lock();
            QueueList.add(ComData);
            lock.unlock();
        }
    }

    /**
     * 接收数据线程
     */
    private class ReceiveDataThread extends Thread {
        /**
         * Read and written only while holding receiveDataLock; each item's bytes are posted as
         * "usb_data" without passing through getEffectiveData.
         */
        private final Queue<ComBean> QueueList = new LinkedList<>();

        @Override
        public void run() {
            super.run();
            while (!isInterrupted()) {
                ComBean ComData;
                receiveDataLock.lock();
                ComData = QueueList.poll();
                receiveDataLock.unlock();
                if (ComData != null) {
                    EventBus.getDefault().post(new EventMessage("usb_data", ComData.getBleCmd()));
                }
            }
        }

        public void AddQueue(ComBean ComData) {
            receiveDataLock.lock();
            QueueList.add(ComData);
            receiveDataLock.unlock();
        }
    }


    /**
     * 将数据加入发送队列
     */
    public static synchronized void sendData(byte[] data) {
        // Before onCreate or after onDestroy the thread is null and the data is dropped without
        // notice.
        if (sendCmdThread != null) {
            sendCmdThread.AddQueue(new ComBean(data));
        }
    }


    /**
     * The old thread stops at its next check, and any commands still in its queue are not carried
     * over to the new one.
     */
    public void sendThreadStart() {
        if (sendCmdThread != null) {
            sendCmdThread.interrupt();
            sendCmdThread = null;
        }
        // Always true at this point, because the block above clears the field.
        if (sendCmdThread == null) {
            sendCmdThread = new SendCmdThread();
            sendCmdThread.start();
        }
    }


    public void sendThreadExit() {
        if (sendCmdThread != null) {
            // Commands still queued are discarded along with the thread.
            sendCmdThread.interrupt();
            sendCmdThread = null;
        }
    }

    public void receiveThreadStart() {
        if (receiveDataThread != null) {
            receiveDataThread.interrupt();
            receiveDataThread = null;
        }
        if (receiveDataThread == null) {
            receiveDataThread = new ReceiveDataThread();
            receiveDataThread.start();
        }
    }


    public void receiveThreadExit() {
        if (receiveDataThread != null) {
            receiveDataThread.interrupt();
            receiveDataThread = null;
        }
    }


    public interface UsbCallback {
        void onUsbData(byte[] data);
    }

    public interface OtaCallback {
        void onOtaData(byte[] data);
    }

    public static void setUsbCallback(UsbCallback usbCallback) {
        USBService.usbCallback = usbCallback;
    }

    /**
     * Applies to frames received after the call, because the receive listener reads the static
     * field for each frame.
     */
    public static void setOtaCallback(OtaCallback otaCallback) {
        USBService.otaCallback = otaCallback;
    }
}
