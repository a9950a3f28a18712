// Stand-in for com.example.bluetoothlibrary (a BLE helper library, not served): scanning and one
// GATT link at a time on Android's BLE API. The link writes to the service's characteristic that
// can be written and listens on the one that notifies (the two UUIDs may come in either order).
package com.example.bluetoothlibrary.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class BTBluetooth {

    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static BTBluetooth instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private Context context;
    /** true: BLE scan; false: classic discovery. */
    private boolean isBle = true;
    private BluetoothAdapter adapter;

    private OnSearchListener searchListener;
    private ScanCallback scanCallback;
    private BroadcastReceiver discoveryReceiver;
    private final Runnable searchTimeout = new Runnable() {
        @Override
        public void run() {
            OnSearchListener listener = searchListener;
            stopDiscoveryDevice();
            if (listener != null) {
                listener.onDeviceSearchOutTime();
            }
        }
    };

    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    private OnConnectListener connectListener;
    private boolean connected;

    public static synchronized BTBluetooth getInstance() {
        if (instance == null) {
            instance = new BTBluetooth();
        }
        return instance;
    }

    public void init(Context context, boolean isBle) {
        this.context = context.getApplicationContext();
        this.isBle = isBle;
        BluetoothManager manager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager == null ? null : manager.getAdapter();
    }

    /** Scans for timeout ms (BLE or classic, as init chose); each device goes to listener. */
    public void discoveryDevice(OnSearchListener listener, long timeout) {
        stopDiscoveryDevice();
        if (adapter == null || !adapter.isEnabled()) {
            listener.onDiscoveryStop();
            return;
        }
        searchListener = listener;
        listener.onDiscoveryStart();
        try {
            if (isBle) {
                BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
                scanCallback = new ScanCallback() {
                    @Override
                    public void onScanResult(int callbackType, ScanResult result) {
                        OnSearchListener l = searchListener;
                        if (l != null) {
                            l.onDeviceFound(result.getDevice(), result.getRssi(),
                                    result.getScanRecord() == null ? new byte[0] : result.getScanRecord().getBytes());
                        }
                    }
                };
                scanner.startScan(scanCallback);
            } else {
                discoveryReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context c, Intent intent) {
                        OnSearchListener l = searchListener;
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        if (l != null && device != null) {
                            l.onDeviceFound(device, intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) 0), new byte[0]);
                        }
                    }
                };
                context.registerReceiver(discoveryReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
                adapter.startDiscovery();
            }
        } catch (SecurityException e) {
            stopDiscoveryDevice();
            return;
        }
        main.postDelayed(searchTimeout, timeout);
    }

    public void stopDiscoveryDevice() {
        main.removeCallbacks(searchTimeout);
        OnSearchListener listener = searchListener;
        searchListener = null;
        try {
            if (scanCallback != null && adapter != null && adapter.getBluetoothLeScanner() != null) {
                adapter.getBluetoothLeScanner().stopScan(scanCallback);
            }
            if (discoveryReceiver != null) {
                context.unregisterReceiver(discoveryReceiver);
                adapter.cancelDiscovery();
            }
        } catch (SecurityException e) {
            // nothing more can be stopped
        }
        scanCallback = null;
        discoveryReceiver = null;
        if (listener != null) {
            listener.onDiscoveryStop();
        }
    }

    /**
     * Connects to device and switches notifications on; onConnectSuccess when the service with
     * both characteristics is found, onConnectFailure otherwise or after timeout ms.
     */
    public void connectBLEDevice(String serviceUuid, String uuid1, String uuid2, BluetoothDevice device, long timeout, OnConnectListener listener) {
        disConnectDevice();
        final UUID service = UUID.fromString(serviceUuid);
        final UUID[] characteristics = {UUID.fromString(uuid1), UUID.fromString(uuid2)};
        connectListener = listener;
        listener.onStartConnect();
        final BluetoothGatt[] opened = new BluetoothGatt[1];
        BluetoothGattCallback callback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (g != gatt) return;
                        if (newState == BluetoothProfile.STATE_CONNECTED) {
                            g.discoverServices();
                        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                            boolean wasConnected = connected;
                            close();
                            if (wasConnected) {
                                connectListener.onDisConnectSuccess(status);
                            } else {
                                connectListener.onConnectFailure("连接失败", status);
                            }
                        }
                    }
                });
            }

            @Override
            public void onServicesDiscovered(final BluetoothGatt g, final int status) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (g != gatt) return;
                        BluetoothGattService s = g.getService(service);
                        BluetoothGattCharacteristic notify = null;
                        if (s != null) {
                            for (UUID uuid : characteristics) {
                                BluetoothGattCharacteristic c = s.getCharacteristic(uuid);
                                if (c == null) continue;
                                int p = c.getProperties();
                                if ((p & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                                    writeCharacteristic = c;
                                }
                                if ((p & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
                                    notify = c;
                                }
                            }
                        }
                        if (writeCharacteristic == null || notify == null) {
                            OnConnectListener l = connectListener;
                            disConnectDevice();
                            l.onConnectFailure("设备没有所需的服务", status);
                            return;
                        }
                        g.setCharacteristicNotification(notify, true);
                        BluetoothGattDescriptor descriptor = notify.getDescriptor(CCCD);
                        if (descriptor == null || !writeDescriptor(g, descriptor)) {
                            onLinkReady();
                        }
                    }
                });
            }

            @Override
            public void onDescriptorWrite(final BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (g == gatt && !connected) onLinkReady();
                    }
                });
            }

            @Override
            public void onCharacteristicChanged(final BluetoothGatt g, final BluetoothGattCharacteristic c, byte[] value) {
                final byte[] data = value.clone();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (g == gatt && connectListener != null) connectListener.onReceiveSuccess(c, data);
                    }
                });
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
                onCharacteristicChanged(g, c, c.getValue());
            }

            @Override
            public void onMtuChanged(final BluetoothGatt g, final int mtu, final int status) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (g != gatt || connectListener == null) return;
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            connectListener.onMTUSetSuccess(g.getDevice().getAddress(), mtu);
                        } else {
                            connectListener.onMTUSetFailure("MTU设置失败: " + status);
                        }
                    }
                });
            }
        };
        try {
            gatt = device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE);
        } catch (SecurityException e) {
            gatt = null;
            listener.onConnectFailure(e.getMessage(), 0);
            return;
        }
        opened[0] = gatt;
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (gatt == opened[0] && !connected) {
                    OnConnectListener l = connectListener;
                    disConnectDevice();
                    l.onConnectFailure("连接超时", 0);
                }
            }
        }, timeout);
    }

    private void onLinkReady() {
        connected = true;
        connectListener.onConnectSuccess();
    }

    @SuppressWarnings("deprecation")
    private static boolean writeDescriptor(BluetoothGatt g, BluetoothGattDescriptor descriptor) {
        if (Build.VERSION.SDK_INT >= 33) {
            return g.writeDescriptor(descriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) == 0;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        return g.writeDescriptor(descriptor);
    }

    /** Ends the link; onDisConnectSuccess follows when it was up. */
    public void disConnectDevice() {
        if (gatt == null) {
            return;
        }
        boolean wasConnected = connected;
        OnConnectListener listener = connectListener;
        try {
            gatt.disconnect();
        } catch (SecurityException e) {
            // closed below anyway
        }
        close();
        if (wasConnected && listener != null) {
            listener.onDisConnectSuccess(0);
        }
    }

    private void close() {
        if (gatt != null) {
            try {
                gatt.close();
            } catch (SecurityException e) {
                // nothing left to release
            }
        }
        gatt = null;
        writeCharacteristic = null;
        connected = false;
    }

    /** Sends text, or hex digits ("AB 01" / "ab01") when isHex. */
    public void sendData(String msg, boolean isHex) {
        if (!isHex) {
            sendData(msg.getBytes());
            return;
        }
        String hex = msg.replaceAll("\\s", "");
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        sendData(data);
    }

    /** Writes data; onSendSuccess or onSendError follows. False when it could not be handed over. */
    @SuppressWarnings("deprecation")
    public boolean sendData(byte[] data) {
        BluetoothGatt g = gatt;
        BluetoothGattCharacteristic c = writeCharacteristic;
        if (!connected || g == null || c == null) {
            return false;
        }
        boolean ok;
        try {
            if (Build.VERSION.SDK_INT >= 33) {
                ok = g.writeCharacteristic(c, data, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) == 0;
            } else {
                c.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                c.setValue(data);
                ok = g.writeCharacteristic(c);
            }
        } catch (SecurityException e) {
            ok = false;
        }
        final OnConnectListener listener = connectListener;
        final byte[] sent = data;
        final boolean success = ok;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (success) {
                    listener.onSendSuccess(sent);
                } else {
                    listener.onSendError(sent, "写入失败");
                }
            }
        });
        return ok;
    }

    /** Asks for a new MTU; onMTUSetSuccess / onMTUSetFailure follows. */
    public boolean setMtuValue(int mtu) {
        BluetoothGatt g = gatt;
        if (!connected || g == null) {
            return false;
        }
        try {
            return g.requestMtu(mtu);
        } catch (SecurityException e) {
            return false;
        }
    }
}
