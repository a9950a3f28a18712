// The host side of the stand-in gamepad: puts it where Android's BLE API (as Robolectric shadows
// it) finds a real one. The system holds a GATT connection to it (BluetoothManager), scans see its
// advertisement, and a GATT client opened on it by the app or a BLE library discovers its
// services; what the client writes reaches StandInGamepad and its answers come back as
// notifications (or, on the OTA block, as the characteristic's value for the next read).
package standin.gamepad;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class GamepadHost {

    public final StandInGamepad gamepad;
    public final BluetoothDevice device;
    private final BluetoothManager bluetoothManager;
    private final Handler main = new Handler(Looper.getMainLooper());
    /** Every GATT client opened on the gamepad, the latest last. */
    private final List<Link> links = new ArrayList<>();

    private GamepadHost(StandInGamepad gamepad) {
        this.gamepad = gamepad;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION);
        bluetoothManager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = bluetoothManager.getAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(gamepad.mac);
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName(gamepad.advertisedName());
        shadowDevice.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowDevice.setGattConnectionInterceptor(this::onNewGattConnection);
        gamepad.setOutput(this::notifyApp);
    }

    /**
     * The gamepad is paired and connected to the phone (as gamepads are, over HID): the system
     * holds a GATT connection to it, and scans see it.
     */
    public static GamepadHost attach(StandInGamepad gamepad) {
        GamepadHost host = new GamepadHost(gamepad);
        shadowOf(host.bluetoothManager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, host.device);
        host.advertise();
        return host;
    }

    /**
     * A device near the phone that the system holds no connection to (e.g. the activation module,
     * a stand-in of its own): scans see it and a GATT client may open on it. It does not restart.
     */
    public static GamepadHost advertiseOnly(StandInGamepad gamepad) {
        GamepadHost host = new GamepadHost(gamepad);
        host.held = false;
        host.advertise();
        return host;
    }

    /** Whether the system holds the device (attach); only such a host restarts it. */
    private boolean held = true;

    /** Scans started from now on find the gamepad's advertisement (name as it is now). */
    public void advertise() {
        shadowOf(device).setName(gamepad.advertisedName());
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(gamepad.scanRecord()), -50, System.nanoTime());
        ShadowBluetoothLeScanner scanner = shadowOf(bluetoothManager.getAdapter().getBluetoothLeScanner());
        // the shadow keeps every result it was given: the gamepad's old advertisement goes
        Set<ScanResult> results = ReflectionHelpers.getField(scanner, "scanResults");
        results.removeIf(r -> r.getDevice().equals(device));
        scanner.addScanResult(result);
    }

    /** The gamepad goes away (switched off, out of range): every GATT client hears it. */
    public void detach() {
        for (Link link : links) {
            ShadowBluetoothGatt shadowGatt = shadowOf(link.gatt);
            if (shadowGatt.isConnected()) {
                shadowGatt.notifyDisconnection(device.getAddress());
            }
        }
        org.robolectric.shadows.ShadowBluetoothManager.reset();
    }

    /**
     * After a command that switches the gamepad into or out of OTA mode it restarts: the links
     * drop, it advertises under its new name, and only as a gamepad does the system hold it.
     */
    private void restartIfModeChanged(boolean wasOtaMode) {
        if (gamepad.otaMode != wasOtaMode) {
            restart(0);
        }
    }

    /** The gamepad restarts after delayMs: the links drop, it advertises, and the system holds it again unless in OTA mode. */
    private void restart(long delayMs) {
        main.postDelayed(() -> {
            detach();
            advertise();
            if (!gamepad.otaMode) {
                shadowOf(bluetoothManager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
            }
        }, delayMs);
    }

    /** The client opened last, or null. */
    public BluetoothGatt latestGatt() {
        return links.isEmpty() ? null : links.get(links.size() - 1).gatt;
    }

    private void onNewGattConnection(BluetoothGatt gatt) {
        final Link link = new Link(gatt);
        links.add(link);
        // the radio answers a moment later, never inside connectGatt
        main.post(() -> shadowOf(gatt).notifyConnection(device.getAddress()));
    }

    /** Frames of the gamepad go to every client that switched notifications on. */
    private void notifyApp(byte[] frame) {
        final byte[] copy = frame.clone();
        main.post(() -> {
            for (Link link : new ArrayList<>(links)) {
                link.deliver(link.commandNotify, copy);
            }
        });
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int properties, boolean notify) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if (notify) {
            c.addDescriptor(new BluetoothGattDescriptor(StandInGamepad.CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        return c;
    }

    /** One GATT client on the gamepad, with the gamepad's services. */
    private class Link {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final BluetoothGattCharacteristic commandNotify;
        final BluetoothGattCharacteristic otaBlock;
        final BluetoothGattCharacteristic serialNotify;
        final BluetoothGattCharacteristic ota765Notify;
        final BluetoothGattCharacteristic dfuControlPoint;
        final Set<UUID> notifying = new HashSet<>();

        Link(BluetoothGatt gatt) {
            this.gatt = gatt;
            ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
            app = shadowGatt.getGattCallback();

            BluetoothGattService command = new BluetoothGattService(StandInGamepad.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            command.addCharacteristic(characteristic(StandInGamepad.WRITE,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, false));
            commandNotify = characteristic(StandInGamepad.NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, true);
            command.addCharacteristic(commandNotify);

            BluetoothGattService info = new BluetoothGattService(StandInGamepad.DEVICE_INFO, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic manufacturer = characteristic(StandInGamepad.MANUFACTURER_NAME, BluetoothGattCharacteristic.PROPERTY_READ, false);
            manufacturer.setValue(gamepad.manufacturer.getBytes());
            info.addCharacteristic(manufacturer);

            BluetoothGattService ota = new BluetoothGattService(StandInGamepad.OTA_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            otaBlock = characteristic(StandInGamepad.OTA_BLOCK, BluetoothGattCharacteristic.PROPERTY_READ
                    | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                    | BluetoothGattCharacteristic.PROPERTY_NOTIFY, true);
            ota.addCharacteristic(otaBlock);

            BluetoothGattService serial = new BluetoothGattService(StandInGamepad.SERIAL_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            serialNotify = characteristic(StandInGamepad.SERIAL_NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, true);
            serial.addCharacteristic(serialNotify);
            serial.addCharacteristic(characteristic(StandInGamepad.SERIAL_WRITE,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, false));

            BluetoothGattService ota765 = new BluetoothGattService(StandInGamepad.OTA765_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            ota765.addCharacteristic(characteristic(StandInGamepad.OTA765_WRITE,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, false));
            ota765Notify = characteristic(StandInGamepad.OTA765_NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, true);
            ota765.addCharacteristic(ota765Notify);

            for (BluetoothGattService s : Arrays.asList(command, info, ota, serial, ota765)) {
                shadowGatt.addDiscoverableService(s);
            }
            // a Nordic gamepad in its bootloader: the Secure DFU service
            dfuControlPoint = characteristic(NordicDfu.CONTROL_POINT,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, true);
            if (gamepad.otaMode && NordicDfu.runsOn(gamepad)) {
                BluetoothGattService dfu = new BluetoothGattService(NordicDfu.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
                dfu.addCharacteristic(dfuControlPoint);
                dfu.addCharacteristic(characteristic(NordicDfu.PACKET, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, false));
                shadowGatt.addDiscoverableService(dfu);
                shadowGatt.allowCharacteristicNotification(dfuControlPoint);
            }
            shadowGatt.allowCharacteristicNotification(commandNotify);
            shadowGatt.allowCharacteristicNotification(otaBlock);
            shadowGatt.allowCharacteristicNotification(serialNotify);
            shadowGatt.allowCharacteristicNotification(ota765Notify);
            shadowGatt.setGattCallback(new Relay());
        }

        void deliver(BluetoothGattCharacteristic c, byte[] value) {
            if (!shadowOf(gatt).isConnected() || shadowOf(gatt).isClosed() || !notifying.contains(c.getUuid())) {
                return;
            }
            c.setValue(value);
            app.onCharacteristicChanged(gatt, c, value);
        }

        /** Sits between the shadow and the client's callback: hands writes to the gamepad. */
        private class Relay extends BluetoothGattCallback {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                app.onMtuChanged(g, Math.min(mtu, StandInGamepad.MAX_MTU), status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                byte[] value = descriptor.getValue();
                UUID c = descriptor.getCharacteristic().getUuid();
                if (Arrays.equals(value, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    notifying.add(c);
                } else {
                    notifying.remove(c);
                }
                if (NordicDfu.CONTROL_POINT.equals(c)) {
                    // Nordic's DFU library waits for this answer only once its write returned: the radio's comes a moment later
                    main.post(() -> app.onDescriptorWrite(g, descriptor, status));
                    return;
                }
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
                app.onCharacteristicRead(g, c, value, status);
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicRead(g, c, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] value = c.getValue() == null ? new byte[0] : c.getValue().clone();
                if (NordicDfu.PACKET.equals(c.getUuid())) {
                    // taken before the client hears of it: the DFU library writes its next packet from that callback
                    byte[] receipt = gamepad.nordicDfu.packet(value);
                    if (receipt != null) {
                        main.post(() -> deliver(dfuControlPoint, receipt));
                    }
                    app.onCharacteristicWrite(g, c, status);
                    return;
                }
                app.onCharacteristicWrite(g, c, status);
                UUID uuid = c.getUuid();
                boolean wasOtaMode = gamepad.otaMode;
                if (StandInGamepad.WRITE.equals(uuid)) {
                    gamepad.receive(value);
                } else if (StandInGamepad.OTA_BLOCK.equals(uuid)) {
                    // answered at once: a following read of the block gets it, a listener too
                    int restarts = gamepad.restarts;
                    byte[] answer = gamepad.otaCommand(value);
                    c.setValue(answer);
                    if (answer.length > 0) {
                        main.post(() -> deliver(otaBlock, answer));
                    }
                    // the end of a double-bank update: the gamepad restarts into the new image
                    if (gamepad.restarts != restarts && held) {
                        restart(0);
                    }
                } else if (StandInGamepad.OTA765_WRITE.equals(uuid)) {
                    // the 765 OTA channel: the answer comes as a notification; a restart drops the links
                    int restarts = gamepad.restarts;
                    byte[] answer = gamepad.ota765Frame(value);
                    if (answer.length > 0) {
                        main.post(() -> deliver(ota765Notify, answer));
                    }
                    if (gamepad.restarts != restarts) {
                        restart(0);
                    }
                } else if (StandInGamepad.SERIAL_WRITE.equals(uuid)) {
                    // the 769 update tool's serial port: the answer comes as a notification; a
                    // new image running restarts the gamepad a second later, once the tool has its
                    // answer (out of OTA mode: restartIfModeChanged)
                    int restarts = gamepad.restarts;
                    byte[] answer = gamepad.serialCommand(value);
                    if (answer != null) {
                        main.post(() -> deliver(serialNotify, answer));
                    }
                    if (gamepad.restarts != restarts && gamepad.otaMode == wasOtaMode && held) {
                        restart(1000);
                    }
                } else if (NordicDfu.CONTROL_POINT.equals(uuid)) {
                    // Nordic's DFU bootloader: the answer comes as a notification; after the image's
                    // last execute the gamepad leaves it, restarting a second later, once the library
                    // has its answer
                    byte[] answer = gamepad.nordicDfu.control(value);
                    main.post(() -> deliver(dfuControlPoint, answer));
                    if (gamepad.otaMode != wasOtaMode) {
                        restart(1000);
                        return;
                    }
                } else {
                    gamepad.receiveOta(value);
                }
                restartIfModeChanged(wasOtaMode);
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
                app.onReadRemoteRssi(g, rssi, status);
            }
        }
    }
}
