package com.qx.qgbox.service;

import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.Display;

import com.qx.qgbox.activity.FirstPageActivity;
import com.qx.qgbox.activity.MyApplication;
import com.qx.qgbox.entitys.DeviceInfos;
import com.qx.qgbox.entitys.OfficialGamePreset;
import com.qx.qgbox.gamepad.gpsetupdialog;
import com.qx.qgbox.usb.USBService;
import com.qx.qgbox.usb.entitys.ComBean;
import com.qx.qgbox.usb.entitys.EventMessage;
import com.qx.qgbox.utils.CH573OTAUtils;
import com.qx.qgbox.utils.CommonUtils;
import com.qx.qgbox.utils.MyLog;
import com.qx.qgbox.utils.ProjectFilterConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 手柄连接服务：找到系统已连接的手柄并建立 GATT 连接，按 BlueCmdManager 的帧格式收发数据。
 * 有线连接时（USBService）由 USB 收发，本服务只负责解析。
 * <p>
 * Replies are handed on by class and command: map transfers and the write of a preset are
 * handled here, the encryption answer goes to the home screen as 201905, the active-mode answer
 * as 202120, other command replies to Callback3 (the home screen, code 6), live key reports to
 * Callback4 (the key-map editor) and recoil replies to Callback5. Link events go to the home
 * screen's mUiHandler: 3 connected, 0 disconnected, 16 map read, 201879 / 201902 preset written
 * (official / local); while the key-map editor is open, the map read and the written preset are
 * reported to it instead (201803, 201801). Everything here runs on the main looper.
 */
public class bluetoothdevmanager extends Service {

    private static final String TAG = "bluetoothdevmanager";

    private static final UUID UUID_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_DEVICE_INFO = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_MANUFACTURER_NAME = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_766_OTA_SERVICE = UUID.fromString("0000fee0-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_766_OTA_BLOCK = UUID.fromString("0000fee1-0000-1000-8000-00805f9b34fb");
    /** The 765 OTA channel: the update's frames go to WRITE, the gamepad answers on NOTIFY. */
    public static final UUID UUID_765_OTA_SERVICE = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
    public static final UUID UUID_765_OTA_WRITE = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
    public static final UUID UUID_765_OTA_NOTIFY = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");

    /** Messages the app sends to servicehandle. */
    private static final int MSG_SAVE_MAP = 20013;
    private static final int MSG_EDIT_PRESET = 20022;
    private static final int MSG_START_GAME = 20037;
    private static final int EDIT_PRESET_KEY = 0x029A;

    /** Messages of the link itself. */
    private static final int MSG_FIND_DEVICE = 1;
    private static final int MSG_WRITE_NEXT = 2;
    private static final int MSG_WRITE_TIMEOUT = 3;
    private static final int MSG_SAVE_TIMEOUT = 4;

    /** Home screen codes. */
    private static final int UI_DISCONNECTED = 0;
    private static final int UI_CONNECTED = 3;
    private static final int UI_MAP_READ = 16;
    private static final int UI_OFFICIAL_PRESET_SAVED = 201879;
    private static final int UI_LOCAL_PRESET_SAVED = 201902;
    private static final int UI_ENCRYPTION_ANSWER = 201905;
    private static final int UI_REFRESH_ACTIVATE_STATUS = 202120;

    private static final long FIND_INTERVAL = 2000;
    private static final long WRITE_TIMEOUT = 1000;
    /** Wait for the ack of one packet of a preset before sending it again. */
    private static final long SAVE_ACK_TIMEOUT = 300;
    private static final int SAVE_MAX_RETRY = 3;
    private static final int DEFAULT_MTU = 23;
    /** Bytes per packet of a preset, sent or read, when the gamepad has no large-map transfer. */
    private static final int SMALL_PACKET = 15;

    public static Handler servicehandle;
    public static bluetoothdevmanager instance;
    public static boolean isEpstMode = false;
    public static boolean isFormPresetList = false;
    public static String currentGameName = "";
    public static OfficialGamePreset mOfficialGamePreset;
    public static gpsetupdialog mGpsetupdialog;
    public static Dialog mNewSetupdialog;
    public static Dialog mGpindicatordialog;

    private static Callback3 mCallback3;
    private static Callback4 mCallback4;
    private static Callback5 mCallback5;

    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCharacteristic mWriteCharacteristic;
    /** Set once notifications are on and the MTU is agreed: commands may go out. */
    private volatile boolean isLinkReady = false;
    /** The USB link owns the gamepad from close() to usbclose(). */
    private volatile boolean isUsbMode = false;
    /** Every device the app dropped (disconnect()); each is not linked again while the system keeps it. */
    private final Set<String> rejectedAddresses = new HashSet<>();
    private int mtuSize = DEFAULT_MTU;
    private final LinkedList<ComBean> mWriteQueue = new LinkedList<>();
    private boolean isWriting = false;

    // map read
    private boolean isReadingMap = false;
    private boolean isLargeMapRead = false;
    private ByteArrayOutputStream mapBuffer = new ByteArrayOutputStream();
    private int mapLength;
    private int largeMapOffset;
    private int largeMapPackageSize;

    // preset write
    private byte[] saveData;
    private int saveOffset;
    private int savePacketLength;
    private int saveRetry;
    private byte[] savePacket;

    public interface Callback3 {
        void onDataChange(byte[] data);
    }

    public interface Callback4 {
        void onDataChange(byte[] data);
    }

    public interface Callback5 {
        void onDataChange(byte[] data);
    }

    public static void setCallbaccmd(Callback3 callback) {
        mCallback3 = callback;
    }

    public static void setCallbackgp(Callback4 callback) {
        mCallback4 = callback;
    }

    public static void setCallbackGun(Callback5 callback) {
        mCallback5 = callback;
    }

    public static bluetoothdevmanager getService() {
        return instance;
    }

    /**
     * Drops the BLE link to the current gamepad (failed check, wrong device). It is not linked
     * again until the system itself lets it go.
     */
    public static void disconnect() {
        if (instance != null) {
            instance.dropLink(true);
        }
    }

    /**
     * Whether the screen is taller than wide right now (whatever app is in front).
     */
    public static boolean isScreenOriatationPortrait(Context context) {
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        Point size = new Point();
        displayManager.getDisplay(Display.DEFAULT_DISPLAY).getRealSize(size);
        return size.x < size.y;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        servicehandle = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SAVE_MAP:
                        startSaveMap((byte[]) msg.obj);
                        break;
                    case MSG_START_GAME:
                        // the game is started by the home screen; the editor names what it saves after it
                        isFormPresetList = false;
                        mOfficialGamePreset = null;
                        currentGameName = (String) msg.obj;
                        break;
                    case MSG_EDIT_PRESET:
                        if (msg.arg1 == EDIT_PRESET_KEY && msg.obj instanceof OfficialGamePreset) {
                            openPresetEditor((OfficialGamePreset) msg.obj);
                        }
                        break;
                    case MSG_FIND_DEVICE:
                        findDevice();
                        break;
                    case MSG_WRITE_NEXT:
                        writeNext();
                        break;
                    case MSG_WRITE_TIMEOUT:
                        // no write callback: let the queue go on
                        isWriting = false;
                        writeNext();
                        break;
                    case MSG_SAVE_TIMEOUT:
                        onSaveTimeout();
                        break;
                    default:
                        break;
                }
            }
        };
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        servicehandle.sendEmptyMessage(MSG_FIND_DEVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        dropLink(false);
        servicehandle.removeCallbacksAndMessages(null);
        if (mGpsetupdialog != null && mGpsetupdialog.isShowing()) {
            mGpsetupdialog.dismiss();
        }
        mGpsetupdialog = null;
        instance = null;
        servicehandle = null;
    }

    /**
     * The USB link took the gamepad over: the BLE link is closed without telling the home screen,
     * which already shows the USB connection.
     */
    public void close() {
        isUsbMode = true;
        BluetoothGatt gatt = mBluetoothGatt;
        resetLink();
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }

    /**
     * The USB cable is gone: transfers in flight are dropped and the BLE search starts again.
     */
    public void usbclose() {
        isUsbMode = false;
        resetTransfers();
        if (servicehandle != null) {
            servicehandle.removeMessages(MSG_FIND_DEVICE);
            servicehandle.sendEmptyMessage(MSG_FIND_DEVICE);
        }
    }

    /**
     * Sends one frame over the link that is up: USB while the home screen marks the connection
     * wired, else the GATT link.
     *
     * @return false when no link can take it
     */
    public boolean sendCmd(final byte[] cmd) {
        if (cmd == null || servicehandle == null) {
            return false;
        }
        boolean wired = !MyApplication.getmDeviceInfos().isBLEConnection();
        if (wired) {
            if (MyApplication.getmDeviceInfos().getmConnectionState() != 1) {
                return false;
            }
        } else if (!isLinkReady) {
            return false;
        }
        servicehandle.post(new Runnable() {
            @Override
            public void run() {
                trackRequest(cmd);
                if (wired) {
                    USBService.sendData(cmd);
                } else {
                    queueWrite(new ComBean(cmd, UUID_SERVICE, UUID_WRITE));
                }
            }
        });
        return true;
    }

    /**
     * One block of the CH573 firmware transfer.
     */
    public boolean write766OTABleData(byte[] data) {
        if (mBluetoothGatt == null || mBluetoothGatt.getService(UUID_766_OTA_SERVICE) == null) {
            return false;
        }
        final ComBean bean = new ComBean(data, UUID_766_OTA_SERVICE, UUID_766_OTA_BLOCK);
        servicehandle.post(new Runnable() {
            @Override
            public void run() {
                queueWrite(bean);
            }
        });
        return true;
    }

    /** What the 765 OTA channel hears, on the main looper (ota765.OTABLEFunction). */
    public interface Ota765Listener {
        void onNotifyEnabled();

        void onOtaData(byte[] data);

        void onLinkLost();
    }

    private static Ota765Listener mOta765Listener;
    /** 765 frames taken but not yet handed to the radio; at OTA_765_WINDOW the sender must wait. */
    private final AtomicInteger ota765Queued = new AtomicInteger();
    private static final int OTA_765_WINDOW = 8;

    public static void setOta765Listener(Ota765Listener listener) {
        mOta765Listener = listener;
    }

    /**
     * One frame of the 765 firmware update, written to its OTA characteristic.
     *
     * @return false when the gamepad has no such channel, or while OTA_765_WINDOW frames still wait
     * (the sender tries again, as with a full radio buffer)
     */
    public boolean write765OTAData(byte[] data) {
        BluetoothGatt gatt = mBluetoothGatt;
        if (gatt == null || gatt.getService(UUID_765_OTA_SERVICE) == null || ota765Queued.get() >= OTA_765_WINDOW) {
            return false;
        }
        ota765Queued.incrementAndGet();
        final ComBean bean = new ComBean(data, UUID_765_OTA_SERVICE, UUID_765_OTA_WRITE);
        post(new Runnable() {
            @Override
            public void run() {
                queueWrite(bean);
            }
        });
        return true;
    }

    /** The ATT MTU agreed with the gamepad. */
    public int getMtuSize() {
        return mtuSize;
    }

    public boolean setCharacteristicNotification(UUID serviceUuid, UUID characteristicUuid, boolean enabled) {
        BluetoothGatt gatt = mBluetoothGatt;
        if (gatt == null || gatt.getService(serviceUuid) == null) {
            return false;
        }
        BluetoothGattCharacteristic characteristic = gatt.getService(serviceUuid).getCharacteristic(characteristicUuid);
        if (characteristic == null || !gatt.setCharacteristicNotification(characteristic, enabled)) {
            return false;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID_CCCD);
        if (descriptor != null) {
            writeDescriptor(gatt, descriptor, enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        }
        return true;
    }

    // ---------------------------------------------------------------- finding and linking

    /**
     * Looks among the devices the system holds a GATT connection to (the gamepad pairs with the
     * phone as an HID device) and links to the first that has a name. Repeats until a link is up.
     */
    private void findDevice() {
        servicehandle.removeMessages(MSG_FIND_DEVICE);
        if (instance != this || isUsbMode || mBluetoothGatt != null) {
            return;
        }
        try {
            BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null && bluetoothManager.getAdapter() != null && bluetoothManager.getAdapter().isEnabled()) {
                List<BluetoothDevice> devices = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
                ArrayList<String> present = new ArrayList<>();
                BluetoothDevice found = null;
                for (BluetoothDevice device : devices) {
                    present.add(device.getAddress());
                    if (rejectedAddresses.contains(device.getAddress())) {
                        continue;
                    }
                    if (found == null && CommonUtils.isStringValid(device.getName())) {
                        found = device;
                    }
                }
                rejectedAddresses.retainAll(present);
                if (found != null) {
                    MyLog.i(TAG, "connect " + found.getName() + " " + found.getAddress());
                    mBluetoothGatt = found.connectGatt(this, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
                    return;
                }
            }
        } catch (SecurityException e) {
            // no Bluetooth permission yet: look again later
            MyLog.i(TAG, "findDevice: " + e.getMessage());
        }
        servicehandle.sendEmptyMessageDelayed(MSG_FIND_DEVICE, FIND_INTERVAL);
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, final int newState) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (gatt != mBluetoothGatt) {
                        return;
                    }
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        gatt.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        dropLink(false);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (gatt == mBluetoothGatt) {
                        onServicesReady(gatt);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final byte[] value, int status) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (gatt == mBluetoothGatt && UUID_MANUFACTURER_NAME.equals(characteristic.getUuid())) {
                        onManufacturerName(gatt, value);
                    }
                }
            });
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            onCharacteristicRead(gatt, characteristic, characteristic.getValue(), status);
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, int status) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (gatt == mBluetoothGatt && !isLinkReady && UUID_NOTIFY.equals(descriptor.getCharacteristic().getUuid())) {
                        requestMtu(gatt);
                    } else if (gatt == mBluetoothGatt && mOta765Listener != null && UUID_765_OTA_NOTIFY.equals(descriptor.getCharacteristic().getUuid())) {
                        mOta765Listener.onNotifyEnabled();
                    }
                }
            });
        }

        @Override
        public void onMtuChanged(final BluetoothGatt gatt, final int mtu, final int status) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (gatt != mBluetoothGatt) {
                        return;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS && mtu > 0) {
                        mtuSize = mtu;
                    }
                    if (!isLinkReady) {
                        onLinkReady(gatt);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            post(new Runnable() {
                @Override
                public void run() {
                    servicehandle.removeMessages(MSG_WRITE_TIMEOUT);
                    isWriting = false;
                    writeNext();
                }
            });
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, byte[] value) {
            final byte[] data = value.clone();
            post(new Runnable() {
                @Override
                public void run() {
                    if (gatt == mBluetoothGatt && UUID_NOTIFY.equals(characteristic.getUuid())) {
                        dispatch(data);
                    } else if (gatt == mBluetoothGatt && mOta765Listener != null && UUID_765_OTA_NOTIFY.equals(characteristic.getUuid())) {
                        mOta765Listener.onOtaData(data);
                    } else if (gatt == mBluetoothGatt && UUID_766_OTA_BLOCK.equals(characteristic.getUuid())) {
                        CH573OTAUtils.onOtaData(data);
                    }
                }
            });
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            onCharacteristicChanged(gatt, characteristic, characteristic.getValue());
        }
    };

    private void post(Runnable runnable) {
        Handler handler = servicehandle;
        if (handler != null) {
            handler.post(runnable);
        }
    }

    private void onServicesReady(BluetoothGatt gatt) {
        BluetoothGattService service = gatt.getService(UUID_SERVICE);
        if (service == null || service.getCharacteristic(UUID_WRITE) == null || service.getCharacteristic(UUID_NOTIFY) == null) {
            // not a gamepad of ours
            MyLog.i(TAG, "no command service on " + gatt.getDevice().getAddress());
            dropLink(true);
            return;
        }
        mWriteCharacteristic = service.getCharacteristic(UUID_WRITE);
        BluetoothGattService deviceInfo = gatt.getService(UUID_DEVICE_INFO);
        if (deviceInfo != null && deviceInfo.getCharacteristic(UUID_MANUFACTURER_NAME) != null
                && gatt.readCharacteristic(deviceInfo.getCharacteristic(UUID_MANUFACTURER_NAME))) {
            return; // notifications follow the name
        }
        enableNotify(gatt);
    }

    /** The factory name is the manufacturer name string of the device information service. */
    private void onManufacturerName(BluetoothGatt gatt, byte[] value) {
        if (value != null && value.length > 0) {
            String factoryName = new String(value).trim();
            MyApplication.getmDeviceInfos().setFactoryName(factoryName);
            MyApplication.getmDeviceInfos().setDeviceParam(ProjectFilterConfig.getDeviceParam(factoryName));
        }
        enableNotify(gatt);
    }

    private void enableNotify(BluetoothGatt gatt) {
        BluetoothGattCharacteristic notify = gatt.getService(UUID_SERVICE).getCharacteristic(UUID_NOTIFY);
        gatt.setCharacteristicNotification(notify, true);
        BluetoothGattDescriptor descriptor = notify.getDescriptor(UUID_CCCD);
        if (descriptor == null || !writeDescriptor(gatt, descriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            requestMtu(gatt);
        }
    }

    @SuppressWarnings("deprecation")
    private boolean writeDescriptor(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, byte[] value) {
        if (Build.VERSION.SDK_INT >= 33) {
            return gatt.writeDescriptor(descriptor, value) == 0;
        }
        descriptor.setValue(value);
        return gatt.writeDescriptor(descriptor);
    }

    private void requestMtu(BluetoothGatt gatt) {
        if (MyApplication.getMtuNum() <= DEFAULT_MTU || !gatt.requestMtu(MyApplication.getMtuNum())) {
            onLinkReady(gatt);
        }
    }

    /**
     * The link is up: the device info takes the gamepad over and the home screen hears code 3,
     * upon which it asks for the product info.
     */
    private void onLinkReady(BluetoothGatt gatt) {
        isLinkReady = true;
        BluetoothDevice device = gatt.getDevice();
        DeviceInfos deviceInfos = MyApplication.getmDeviceInfos();
        ArrayList<String> uuids = new ArrayList<>();
        for (BluetoothGattService service : gatt.getServices()) {
            uuids.add(service.getUuid().toString());
        }
        deviceInfos.setUuidStrList(uuids);
        deviceInfos.setmBluetoothName(device.getName());
        deviceInfos.setmDeviceAddress(device.getAddress());
        deviceInfos.setCurrDevice(device);
        deviceInfos.setBLEConnection(true);
        deviceInfos.setBleDisConnect(false);
        // the SunYes Max keyboard-and-mouse converter works in mode 0, gamepads in mode 2
        deviceInfos.setDeviceMode(MyApplication.isSunYesMaxDevice(device.getName()) ? 0 : 2);
        deviceInfos.setmConnectionState(1);
        sendToUi(UI_CONNECTED, null);
    }

    /**
     * Ends the GATT link and its transfers. The home screen hears code 0 once.
     *
     * @param reject keep away from this gamepad while the system still holds it
     */
    private void dropLink(boolean reject) {
        BluetoothGatt gatt = mBluetoothGatt;
        if (gatt == null) {
            return;
        }
        if (reject) {
            rejectedAddresses.add(gatt.getDevice().getAddress());
        }
        boolean wasReady = isLinkReady;
        resetLink();
        gatt.disconnect();
        gatt.close();
        if (mOta765Listener != null) {
            mOta765Listener.onLinkLost();
        }
        if (wasReady && MyApplication.getmDeviceInfos().isBLEConnection()) {
            MyApplication.getmDeviceInfos().setmConnectionState(0);
            MyApplication.getmDeviceInfos().setBleDisConnect(true);
            sendToUi(UI_DISCONNECTED, null);
        }
        if (servicehandle != null) {
            servicehandle.sendEmptyMessageDelayed(MSG_FIND_DEVICE, FIND_INTERVAL);
        }
    }

    private void resetLink() {
        mBluetoothGatt = null;
        mWriteCharacteristic = null;
        isLinkReady = false;
        mtuSize = DEFAULT_MTU;
        isWriting = false;
        mWriteQueue.clear();
        ota765Queued.set(0);
        if (servicehandle != null) {
            servicehandle.removeMessages(MSG_WRITE_NEXT);
            servicehandle.removeMessages(MSG_WRITE_TIMEOUT);
        }
        resetTransfers();
    }

    private void resetTransfers() {
        isReadingMap = false;
        mapBuffer.reset();
        saveData = null;
        savePacket = null;
        if (servicehandle != null) {
            servicehandle.removeMessages(MSG_SAVE_TIMEOUT);
        }
    }

    // ---------------------------------------------------------------- writing

    private void queueWrite(ComBean bean) {
        if (mBluetoothGatt == null) {
            return;
        }
        mWriteQueue.add(bean);
        writeNext();
    }

    /** One GATT write at a time: the next goes out when the stack reports the last one done. */
    @SuppressWarnings("deprecation")
    private void writeNext() {
        BluetoothGatt gatt = mBluetoothGatt;
        if (isWriting || gatt == null || mWriteQueue.isEmpty()) {
            return;
        }
        ComBean bean = mWriteQueue.poll();
        if (UUID_765_OTA_WRITE.equals(bean.getCharacterUuid())) {
            ota765Queued.decrementAndGet();
        }
        BluetoothGattService service = gatt.getService(bean.getServiceUuid());
        BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(bean.getCharacterUuid());
        if (characteristic == null) {
            servicehandle.sendEmptyMessage(MSG_WRITE_NEXT);
            return;
        }
        int writeType = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0
                ? BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE : BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
        isWriting = true;
        int status;
        if (Build.VERSION.SDK_INT >= 33) {
            status = gatt.writeCharacteristic(characteristic, bean.getBleCmd(), writeType);
        } else {
            characteristic.setWriteType(writeType);
            characteristic.setValue(bean.getBleCmd());
            status = gatt.writeCharacteristic(characteristic) ? BluetoothStatusCodes.SUCCESS : BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY;
        }
        if (status == BluetoothStatusCodes.SUCCESS) {
            servicehandle.sendEmptyMessageDelayed(MSG_WRITE_TIMEOUT, WRITE_TIMEOUT);
        } else if (status == BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY) {
            // the stack is busy: the frame goes out again later
            isWriting = false;
            mWriteQueue.addFirst(bean);
            if (UUID_765_OTA_WRITE.equals(bean.getCharacterUuid())) {
                ota765Queued.incrementAndGet();
            }
            servicehandle.removeMessages(MSG_WRITE_NEXT);
            servicehandle.sendEmptyMessageDelayed(MSG_WRITE_NEXT, WRITE_TIMEOUT);
        } else {
            isWriting = false;
            servicehandle.sendEmptyMessage(MSG_WRITE_NEXT);
        }
    }

    // ---------------------------------------------------------------- receiving

    /** Frames the wired link received (USBService posts them). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventBusMes(EventMessage message) {
        if ("usb_data".equalsIgnoreCase(message.getFlag()) && message.getBytes() != null) {
            dispatch(message.getBytes());
        }
    }

    private void dispatch(byte[] data) {
        if (data.length < 3) {
            return;
        }
        int frameClass = data[0] & 0xFF;
        int cmd = data[2] & 0xFF;
        if (frameClass == 0x10) {
            switch (cmd) {
                case 0x06:
                    onMapPiece(data);
                    break;
                case 0x07:
                    onLargeMapPart(data);
                    break;
                case 0x08:
                    onSavePacketAck(data);
                    break;
                case 0x09:
                    onSaveEndAck(data);
                    break;
                case 0x50:
                    sendToUi(UI_ENCRYPTION_ANSWER, data);
                    break;
                case 0x42:
                    sendToUi(UI_REFRESH_ACTIVATE_STATUS, null);
                    break;
                default:
                    if (mCallback3 != null) {
                        mCallback3.onDataChange(data);
                    }
                    break;
            }
        } else if (frameClass == 0x11) {
            if (mCallback4 != null) {
                mCallback4.onDataChange(data);
            }
        } else if (frameClass == 0x16) {
            if (mCallback5 != null) {
                mCallback5.onDataChange(data);
            }
        } else if (frameClass == 0xAB && (data[1] & 0xFF) == 0xB0) {
            // the OTA-mode device answered the OTA start: the update screen may open
            EventBus.getDefault().post(new EventMessage("msg_on_ota_start_activity"));
        }
    }

    // ---------------------------------------------------------------- map read

    /** A map read starts with its first request; the link asks for the rest. */
    private void trackRequest(byte[] cmd) {
        if (cmd.length < 5 || cmd[0] != 0x10) {
            return;
        }
        if (cmd[2] == 0x06 && cmd[3] == 0 && cmd[4] == 0) {
            isReadingMap = true;
            isLargeMapRead = false;
            mapLength = MyApplication.getDataNum();
            mapBuffer.reset();
        } else if (cmd[2] == 0x07 && cmd.length >= 7) {
            int offset = (cmd[3] & 0xFF) | ((cmd[4] & 0xFF) << 8);
            if (offset == 0) {
                isReadingMap = true;
                isLargeMapRead = true;
                mapBuffer.reset();
            }
            largeMapOffset = offset;
            largeMapPackageSize = (cmd[5] & 0xFF) | ((cmd[6] & 0xFF) << 8);
        }
    }

    private void onMapPiece(byte[] data) {
        if (!isReadingMap || isLargeMapRead || data.length < 20) {
            return;
        }
        int piece = ((data[3] & 0xFF) << 8) | (data[4] & 0xFF);
        if (piece * SMALL_PACKET != mapBuffer.size()) {
            return; // a late answer to an earlier try
        }
        int n = Math.min(SMALL_PACKET, mapLength - mapBuffer.size());
        mapBuffer.write(data, 5, Math.max(n, 0));
        if (mapBuffer.size() >= mapLength) {
            onMapRead(mapBuffer.toByteArray());
        } else {
            int next = piece + 1;
            sendCmd(new byte[]{0x10, 0x05, 0x06, (byte) (next >> 8), (byte) next});
        }
    }

    private void onLargeMapPart(byte[] data) {
        if (!isReadingMap || !isLargeMapRead || largeMapOffset != mapBuffer.size()) {
            return;
        }
        int n = Math.min(data.length, data[1] & 0xFF) - 3;
        mapBuffer.write(data, 3, n);
        if (n < largeMapPackageSize) {
            onMapRead(mapBuffer.toByteArray());
        } else {
            int next = mapBuffer.size();
            sendCmd(new byte[]{0x10, 0x07, 0x07, (byte) next, (byte) (next >> 8), (byte) largeMapPackageSize, (byte) (largeMapPackageSize >> 8)});
        }
    }

    /**
     * The map is kept where its readers look (mode 0 maps in getDatapro, gamepad maps in
     * getGpDatapro) and the editor, when open, or else the home screen is told.
     */
    private void onMapRead(byte[] map) {
        isReadingMap = false;
        mapBuffer.reset();
        if (MyApplication.getmDeviceInfos().getDeviceMode() == 0) {
            MyApplication.setDatapro(map);
        } else {
            MyApplication.setGpDatapro(map);
        }
        if (isEditorOpen()) {
            gpsetupdialog.myhandler.sendEmptyMessage(gpsetupdialog.MSG_ON_REFRESH_MAP_SUCCESS);
        } else {
            sendToUi(UI_MAP_READ, null);
        }
    }

    // ---------------------------------------------------------------- preset write

    /**
     * Writes a preset into the gamepad's current slot: packets acknowledged one by one (a packet
     * without ack within SAVE_ACK_TIMEOUT goes out again, up to SAVE_MAX_RETRY times), then the
     * end frame with length and sum, whose ack means the gamepad stored it.
     */
    private void startSaveMap(byte[] data) {
        if (data == null) {
            return;
        }
        boolean wired = !MyApplication.getmDeviceInfos().isBLEConnection();
        if (wired ? MyApplication.getmDeviceInfos().getmConnectionState() != 1 : !isLinkReady) {
            return; // the caller's own timeout reports the failure
        }
        servicehandle.removeMessages(MSG_SAVE_TIMEOUT);
        saveData = data;
        saveOffset = 0;
        saveRetry = 0;
        if (!MyApplication.getmDeviceInfos().isSupportLargeSaveMap()) {
            savePacketLength = SMALL_PACKET;
        } else if (wired) {
            savePacketLength = MyApplication.getPackageSize() - 5;
        } else {
            // header 5, ATT 3
            savePacketLength = mtuSize - 8;
        }
        sendSavePacket();
    }

    private void sendSavePacket() {
        if (saveOffset < saveData.length) {
            int n = Math.min(savePacketLength, saveData.length - saveOffset);
            savePacket = new byte[5 + n];
            savePacket[0] = 0x10;
            savePacket[1] = (byte) savePacket.length;
            savePacket[2] = 0x08;
            savePacket[3] = (byte) saveOffset;
            savePacket[4] = (byte) (saveOffset >> 8);
            System.arraycopy(saveData, saveOffset, savePacket, 5, n);
        } else {
            int sum = 0;
            for (byte b : saveData) {
                sum += b & 0xFF;
            }
            savePacket = new byte[]{0x10, 0x07, 0x09, (byte) saveData.length, (byte) (saveData.length >> 8), (byte) sum, (byte) (sum >> 8)};
        }
        sendCmd(savePacket);
        servicehandle.sendEmptyMessageDelayed(MSG_SAVE_TIMEOUT, SAVE_ACK_TIMEOUT);
    }

    private void onSaveTimeout() {
        if (saveData == null) {
            return;
        }
        saveRetry++;
        if (saveRetry > SAVE_MAX_RETRY) {
            MyLog.i(TAG, "preset write: no ack at " + saveOffset);
            resetTransfers();
            return;
        }
        sendCmd(savePacket);
        servicehandle.sendEmptyMessageDelayed(MSG_SAVE_TIMEOUT, SAVE_ACK_TIMEOUT);
    }

    private void onSavePacketAck(byte[] data) {
        if (saveData == null || savePacket[2] != 0x08 || data.length < 6) {
            return;
        }
        int offset = (data[3] & 0xFF) | ((data[4] & 0xFF) << 8);
        if (offset != saveOffset) {
            return; // the ack of a packet sent twice
        }
        servicehandle.removeMessages(MSG_SAVE_TIMEOUT);
        if (data[5] != 0) {
            // refused (the gamepad missed a packet): the whole preset again, counted as a retry
            saveRetry++;
            if (saveRetry > SAVE_MAX_RETRY) {
                resetTransfers();
                return;
            }
            saveOffset = 0;
        } else {
            saveOffset += savePacket.length - 5;
            saveRetry = 0;
        }
        sendSavePacket();
    }

    private void onSaveEndAck(byte[] data) {
        if (saveData == null || savePacket[2] != 0x09 || data.length < 4) {
            return;
        }
        servicehandle.removeMessages(MSG_SAVE_TIMEOUT);
        boolean stored = data[3] == 0;
        resetTransfers();
        if (!stored) {
            return;
        }
        if (isEditorOpen()) {
            gpsetupdialog.myhandler.sendEmptyMessage(gpsetupdialog.MSG_ON_SAVE_MAP_TO_DEVICE);
        } else {
            FirstPageActivity home = FirstPageActivity.getInstance();
            sendToUi(home != null && home.isSaveOfficialGamePresetNow ? UI_OFFICIAL_PRESET_SAVED : UI_LOCAL_PRESET_SAVED, null);
        }
    }

    // ---------------------------------------------------------------- editor

    private static boolean isEditorOpen() {
        return mGpsetupdialog != null && mGpsetupdialog.isShowing() && gpsetupdialog.myhandler != null;
    }

    /**
     * Opens the key-map editor over the game just started, loaded with the preset's file.
     */
    private void openPresetEditor(OfficialGamePreset preset) {
        isFormPresetList = true;
        mOfficialGamePreset = preset;
        currentGameName = preset.getAppName();
        // the editor's work-mode loop runs while isTest holds; its save and exit clear it
        gpsetupdialog.isTest = true;
        if (mGpsetupdialog != null) {
            if (mGpsetupdialog.isShowing()) {
                mGpsetupdialog.dismiss();
            }
            mGpsetupdialog.cancel();
        }
        mGpsetupdialog = new gpsetupdialog(this);
        mGpsetupdialog.show();
    }

    private static void sendToUi(int what, Object obj) {
        Handler handler = FirstPageActivity.mUiHandler;
        if (handler != null) {
            Message message = new Message();
            message.what = what;
            message.obj = obj;
            handler.sendMessage(message);
        }
    }
}
