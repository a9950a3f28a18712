// Stand-in for WCH's BLE library (cn.wch.blelib, not served): a GATT link to a CH573 in OTA mode
// and its OTA block characteristic, driven by write-then-read commands ("special write-read"):
//   0x84 image info            -> 84, type (1 A, 2 B), offset (4, low first), block size (2)
//   0x81 erase  addr/16 (2), blocks (2)      -> 81, status (0 ok)
//   0x80 program addr/16 (2), data          -> 80, status
//   0x82 verify addr/16 (2), data           -> 82, status (0 = flash holds data)
//   0x83 end (start the new image)          -> 83, status
//   0x85 id and version, 0x86 / 0x87 the two halves of the BLE name (answers as the app reads them)
// Each command is [code, length of the rest, rest...]; addresses are byte addresses / 16.
package cn.wch.blelib.ch573.ota;

import android.app.ActivityThread;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.wch.blelib.ch573.callback.ConnectStatus;
import cn.wch.blelib.ch573.ota.callback.IProgress;
import cn.wch.blelib.ch573.ota.entry.CurrentImageInfo;
import cn.wch.blelib.ch573.ota.entry.ImageType;
import cn.wch.blelib.ch573.ota.exception.CH573OTAException;
import cn.wch.blelib.ch573.ota.util.FileParseUtil;
import cn.wch.blelib.exception.BLELibException;

public class CH573OTAManager {

    private static final UUID OTA_SERVICE = UUID.fromString("0000fee0-0000-1000-8000-00805f9b34fb");
    private static final UUID OTA_BLOCK = UUID.fromString("0000fee1-0000-1000-8000-00805f9b34fb");
    private static final long IO_TIMEOUT = 3000;
    /** Data bytes per program/verify command at the default MTU (23 - 3 ATT - 4 header). */
    private static final int CHUNK = 16;

    private static CH573OTAManager instance;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic block;
    private String address;
    private ConnectStatus status;
    private volatile CountDownLatch writeLatch;
    private volatile CountDownLatch readLatch;
    private volatile byte[] readValue;

    public static synchronized CH573OTAManager getInstance() {
        if (instance == null) {
            instance = new CH573OTAManager();
        }
        return instance;
    }

    /**
     * Connects to the device at mac. OnConnectSuccess once its OTA service is found,
     * onInvalidDevice when it has none, OnConnectTimeout when nothing happens within timeout.
     */
    public synchronized void connect(final String mac, long timeout, ConnectStatus connectStatus) throws BLELibException {
        if (!BluetoothAdapterHolder.isValid(mac)) {
            throw new BLELibException("bad address " + mac);
        }
        BluetoothDevice device = BluetoothAdapterHolder.adapter().getRemoteDevice(mac);
        closeGatt();
        this.address = mac;
        this.status = connectStatus;
        connectStatus.OnConnecting();
        try {
            gatt = device.connectGatt(ActivityThread.currentApplication(), false, callback, BluetoothDevice.TRANSPORT_LE);
        } catch (SecurityException e) {
            throw new BLELibException(e.getMessage());
        }
        final BluetoothGatt attempt = gatt;
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (gatt == attempt && block == null && status != null) {
                    closeGatt();
                    status.OnConnectTimeout(mac);
                }
            }
        }, timeout);
    }

    public synchronized void disconnect(String mac, boolean notify) throws BLELibException {
        if (gatt == null || !gatt.getDevice().getAddress().equalsIgnoreCase(mac)) {
            throw new BLELibException("not connected to " + mac);
        }
        ConnectStatus old = status;
        closeGatt();
        if (notify && old != null) {
            old.OnDisconnect(mac, 0);
        }
    }

    private void closeGatt() {
        // cleared first: disconnect() may report the disconnection at once, back into the callback
        BluetoothGatt old = gatt;
        gatt = null;
        block = null;
        if (old != null) {
            old.disconnect();
            old.close();
        }
    }

    /**
     * Writes data to the OTA block and returns what the device then holds there (its answer), or
     * null when the link is down or the device does not answer.
     */
    @SuppressWarnings("deprecation")
    public byte[] spWRCharacteristic(byte[] data) {
        BluetoothGatt g = gatt;
        BluetoothGattCharacteristic c = block;
        if (g == null || c == null) {
            return null;
        }
        try {
            writeLatch = new CountDownLatch(1);
            boolean written;
            if (Build.VERSION.SDK_INT >= 33) {
                written = g.writeCharacteristic(c, data, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) == 0;
            } else {
                c.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                c.setValue(data);
                written = g.writeCharacteristic(c);
            }
            if (!written || !writeLatch.await(IO_TIMEOUT, TimeUnit.MILLISECONDS)) {
                return null;
            }
            readLatch = new CountDownLatch(1);
            readValue = null;
            if (!g.readCharacteristic(c) || !readLatch.await(IO_TIMEOUT, TimeUnit.MILLISECONDS)) {
                return null;
            }
            return readValue;
        } catch (InterruptedException | SecurityException e) {
            return null;
        }
    }

    /** The image the device runs now, or null. */
    public CurrentImageInfo getCurrentImageInfo() {
        byte[] answer = spWRCharacteristic(new byte[]{(byte) 0x84, 0x00});
        if (answer == null || answer.length < 8 || (answer[0] & 0xFF) != 0x84) {
            return null;
        }
        ImageType type = answer[1] == 1 ? ImageType.A : ImageType.B;
        int offset = (answer[2] & 0xFF) | ((answer[3] & 0xFF) << 8) | ((answer[4] & 0xFF) << 16) | ((answer[5] & 0xFF) << 24);
        int blockSize = (answer[6] & 0xFF) | ((answer[7] & 0xFF) << 8);
        return new CurrentImageInfo(type, offset, blockSize);
    }

    /** The lowest address an Intel HEX file writes to: where erasing starts. */
    public int getHexFileEraseAddr(File file) throws CH573OTAException {
        int lowest = Integer.MAX_VALUE;
        for (int[] record : hexRecords(file)) {
            lowest = Math.min(lowest, record[0]);
        }
        if (lowest == Integer.MAX_VALUE) {
            throw new CH573OTAException("no data in " + file);
        }
        return lowest;
    }

    /** Each data record of a HEX file as {absolute address, length}; the bytes go to hexImage. */
    private static java.util.List<int[]> hexRecords(File file) throws CH573OTAException {
        java.util.List<int[]> records = new java.util.ArrayList<>();
        int base = 0;
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) continue;
                if (line.charAt(0) != ':' || line.length() < 11) {
                    throw new CH573OTAException("not a HEX record: " + line);
                }
                int length = Integer.parseInt(line.substring(1, 3), 16);
                int address = Integer.parseInt(line.substring(3, 7), 16);
                int type = Integer.parseInt(line.substring(7, 9), 16);
                if (type == 0x00) {
                    records.add(new int[]{base + address, length, records.size()});
                } else if (type == 0x02) {
                    base = Integer.parseInt(line.substring(9, 13), 16) << 4;
                } else if (type == 0x04) {
                    base = Integer.parseInt(line.substring(9, 13), 16) << 16;
                } else if (type == 0x01) {
                    break;
                }
            }
        } catch (IOException | NumberFormatException | StringIndexOutOfBoundsException e) {
            throw new CH573OTAException("cannot read " + file + ": " + e.getMessage());
        }
        return records;
    }

    /** The bytes a file puts in flash from eraseAddr on (gaps of a HEX file as 0xFF). */
    private static byte[] image(File file, int eraseAddr) throws CH573OTAException {
        if (FileParseUtil.isBinFile(file)) {
            try (InputStream in = new FileInputStream(file)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } catch (IOException e) {
                throw new CH573OTAException(e.getMessage());
            }
        }
        if (!FileParseUtil.isHexFile(file)) {
            throw new CH573OTAException("neither HEX nor BIN: " + file);
        }
        int end = eraseAddr;
        for (int[] r : hexRecords(file)) {
            end = Math.max(end, r[0] + r[1]);
        }
        byte[] image = new byte[end - eraseAddr];
        Arrays.fill(image, (byte) 0xFF);
        int base = 0;
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) continue;
                int length = Integer.parseInt(line.substring(1, 3), 16);
                int address = Integer.parseInt(line.substring(3, 7), 16);
                int type = Integer.parseInt(line.substring(7, 9), 16);
                if (type == 0x00) {
                    for (int i = 0; i < length; i++) {
                        int at = base + address + i - eraseAddr;
                        if (at >= 0) {
                            image[at] = (byte) Integer.parseInt(line.substring(9 + 2 * i, 11 + 2 * i), 16);
                        }
                    }
                } else if (type == 0x02) {
                    base = Integer.parseInt(line.substring(9, 13), 16) << 4;
                } else if (type == 0x04) {
                    base = Integer.parseInt(line.substring(9, 13), 16) << 16;
                }
            }
        } catch (IOException | NumberFormatException e) {
            throw new CH573OTAException(e.getMessage());
        }
        return image;
    }

    /**
     * Erases, programs and verifies the file's image from eraseAddr on, then starts it; runs on its
     * own thread and reports through progress.
     */
    public void start(final int eraseAddr, final File file, final CurrentImageInfo info, final IProgress progress) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] image = image(file, eraseAddr);
                    int blockSize = info != null && info.getBlockSize() > 0 ? info.getBlockSize() : 4096;
                    int blocks = (image.length + blockSize - 1) / blockSize;
                    progress.onEraseStart();
                    expectOk(command(0x81, eraseAddr, new byte[]{(byte) blocks, (byte) (blocks >> 8)}), "erase");
                    progress.onEraseFinish();
                    progress.onProgramStart();
                    for (int pos = 0; pos < image.length; pos += CHUNK) {
                        expectOk(command(0x80, eraseAddr + pos, Arrays.copyOfRange(image, pos, Math.min(image.length, pos + CHUNK))), "program");
                        progress.onProgramProgress(Math.min(image.length, pos + CHUNK), image.length);
                    }
                    progress.onProgramFinish();
                    progress.onVerifyStart();
                    for (int pos = 0; pos < image.length; pos += CHUNK) {
                        expectOk(command(0x82, eraseAddr + pos, Arrays.copyOfRange(image, pos, Math.min(image.length, pos + CHUNK))), "verify");
                        progress.onVerifyProgress(Math.min(image.length, pos + CHUNK), image.length);
                    }
                    progress.onVerifyFinish();
                    expectOk(spWRCharacteristic(new byte[]{(byte) 0x83, 0x00}), "end");
                    progress.onEnd();
                } catch (CH573OTAException e) {
                    progress.onError(e.getMessage());
                }
            }
        }).start();
    }

    private byte[] command(int code, int address, byte[] data) {
        byte[] cmd = new byte[4 + data.length];
        cmd[0] = (byte) code;
        cmd[1] = (byte) (2 + data.length);
        cmd[2] = (byte) (address / 16);
        cmd[3] = (byte) ((address / 16) >> 8);
        System.arraycopy(data, 0, cmd, 4, data.length);
        return spWRCharacteristic(cmd);
    }

    private static void expectOk(byte[] answer, String step) throws CH573OTAException {
        if (answer == null || answer.length < 2 || answer[1] != 0) {
            throw new CH573OTAException(step + " failed");
        }
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, int st, final int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                final ConnectStatus s = status;
                final String mac = address;
                synchronized (CH573OTAManager.this) {
                    if (g != gatt) return;
                    closeGatt();
                }
                if (s != null) s.OnDisconnect(mac, st);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int st) {
            BluetoothGattService service = g.getService(OTA_SERVICE);
            BluetoothGattCharacteristic c = service == null ? null : service.getCharacteristic(OTA_BLOCK);
            if (c == null) {
                status.onInvalidDevice(address);
                return;
            }
            block = c;
            status.OnConnectSuccess(address);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int st) {
            CountDownLatch latch = writeLatch;
            if (latch != null && st == BluetoothGatt.GATT_SUCCESS) latch.countDown();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int st) {
            readValue = value;
            CountDownLatch latch = readLatch;
            if (latch != null) latch.countDown();
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int st) {
            onCharacteristicRead(g, c, c.getValue(), st);
        }
    };

    /** The adapter, as the scan manager gets it. */
    private static class BluetoothAdapterHolder {
        static android.bluetooth.BluetoothAdapter adapter() throws BLELibException {
            android.content.Context context = ActivityThread.currentApplication();
            android.bluetooth.BluetoothManager manager = context == null ? null
                    : (android.bluetooth.BluetoothManager) context.getSystemService(android.content.Context.BLUETOOTH_SERVICE);
            if (manager == null || manager.getAdapter() == null || !manager.getAdapter().isEnabled()) {
                throw new BLELibException("Bluetooth is not available");
            }
            return manager.getAdapter();
        }

        static boolean isValid(String mac) {
            return mac != null && android.bluetooth.BluetoothAdapter.checkBluetoothAddress(mac.toUpperCase());
        }
    }
}
