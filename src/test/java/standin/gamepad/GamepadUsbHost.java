// The wired host side of the stand-in gamepad: puts it on the phone's USB port as Android's USB host
// API (as Robolectric shadows it) shows a device. Robolectric's own UsbDeviceConnection shadow sends
// every bulk transfer, reads included, into one outgoing pipe and so cannot answer a read; the
// shadow here (ShadowConnection, to be named in the test's @Config) carries the bulk transfers
// instead: what the app writes to the OUT endpoint reaches StandInGamepad.receive, and its frames
// come back from reads of the IN endpoint. The app's USB code (USBService, UsbCommunication,
// USBOtaTool) runs unchanged on top. When the gamepad restarts (bootloader command, reset after an
// update) it leaves the bus and comes back: as the OTA device USBService opens (vid 1121, pid 19841)
// in OTA mode, else as the gamepad (its vid, manufacturer "Calromex"), once the app's reads of the
// device that left have ended (a restart takes longer than a read's timeout). A gamepad plugged in
// waits likewise for the reads left by the app of a test before (one JVM hosts each test's app).
package standin.gamepad;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class GamepadUsbHost {

    /** The bootloader's ids, as USBService opens it. */
    public static final int OTA_VID = 1121;
    public static final int OTA_PID = 19841;
    public static final String MANUFACTURER = "Calromex";

    private static volatile GamepadUsbHost current;

    public final StandInGamepad gamepad;
    private final UsbManager usbManager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final BlockingQueue<byte[]> toPhone = new LinkedBlockingQueue<>();
    /** The app's read threads; those of a test before end before the next gamepad goes on the bus. */
    private static final Set<Thread> readers = ConcurrentHashMap.newKeySet();
    private UsbDevice device;
    private int busNumber = 1;

    private GamepadUsbHost(StandInGamepad gamepad) {
        this.gamepad = gamepad;
        usbManager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        gamepad.setOutput(frame -> toPhone.add(frame.clone()));
    }

    /** The cable goes in: the gamepad is on the bus (as the bootloader if in OTA mode), the app allowed to use it. */
    public static GamepadUsbHost plugIn(StandInGamepad gamepad) {
        // a read loop left by the app of a test before, still on, would take up the next one's reads
        awaitEnd(new ArrayList<>(readers));
        readers.clear();
        GamepadUsbHost host = new GamepadUsbHost(gamepad);
        current = host;
        host.enumerate();
        return host;
    }

    /** The cable comes out; reads time out from now on. */
    public void unplug() {
        if (device != null) {
            shadowOf(usbManager).removeUsbDevice(device);
        }
        current = null;
    }

    /** The device now on the bus. */
    public UsbDevice device() {
        return device;
    }

    private void enumerate() {
        device = gamepad.otaMode ? newDevice(OTA_VID, OTA_PID, "", 0) : newDevice(gamepad.vid, gamepad.pid, MANUFACTURER, 1);
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
    }

    /** The gamepad restarted: it leaves the bus and comes back in its new mode, each step broadcast. */
    public void restart() {
        shadowOf(usbManager).removeUsbDevice(device);
        device = null;
        toPhone.clear();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        List<Thread> left = new ArrayList<>(readers);
        readers.clear();
        new Thread(() -> {
            awaitEnd(left);
            main.post(this::comeBack);
        }).start();
    }

    /** Waits (at most 2 s each) until these read threads have ended. */
    private static void awaitEnd(List<Thread> threads) {
        for (Thread reader : threads) {
            try {
                reader.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private void comeBack() {
        if (current != this) {
            return;
        }
        busNumber++;
        enumerate();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
    }

    private void fromPhone(byte[] data) {
        int restarts = gamepad.usbRestarts;
        gamepad.receive(data);
        if (gamepad.usbRestarts != restarts) {
            main.post(this::restart);
        }
    }

    /**
     * A device with one configuration; its interface number dataInterface (the one the app claims)
     * has a bulk IN and a bulk OUT endpoint.
     */
    private UsbDevice newDevice(int vid, int pid, String manufacturer, int dataInterface) {
        Parcelable[] interfaces = new Parcelable[dataInterface + 1];
        for (int i = 0; i <= dataInterface; i++) {
            UsbInterface usbInterface = new UsbInterface(i, 0, "if" + i, UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
            if (i == dataInterface) {
                usbInterface.setEndpoints(new Parcelable[]{
                        new UsbEndpoint(UsbConstants.USB_DIR_IN | (i + 1), UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                        new UsbEndpoint(UsbConstants.USB_DIR_OUT | (i + 1), UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
            } else {
                usbInterface.setEndpoints(new Parcelable[0]);
            }
            interfaces[i] = usbInterface;
        }
        Class<?> serialReader = ReflectionHelpers.loadClass(UsbDevice.class.getClassLoader(), "android.hardware.usb.IUsbSerialReader");
        UsbConfiguration configuration = new UsbConfiguration(1, "standin", 0x80, 50);
        configuration.setInterfaces(interfaces);
        return ReflectionHelpers.callConstructor(UsbDevice.class,
                ClassParameter.from(String.class, "/dev/bus/usb/001/00" + busNumber),
                ClassParameter.from(int.class, vid),
                ClassParameter.from(int.class, pid),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(String.class, manufacturer),
                ClassParameter.from(String.class, gamepad.projectName),
                ClassParameter.from(String.class, "1.0"),
                ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[]{configuration}),
                ClassParameter.from(serialReader, serialNumber(serialReader)),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false));
    }

    /** The device's serial number source (the system's IUsbSerialReader): the gamepad's MAC. */
    private Object serialNumber(Class<?> serialReader) {
        return java.lang.reflect.Proxy.newProxyInstance(serialReader.getClassLoader(), new Class<?>[]{serialReader},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getSerial":
                            return gamepad.mac.replace(":", "");
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == args[0];
                        default:
                            return null;
                    }
                });
    }

    /** Bulk transfers go to and come from the stand-in gamepad on the bus. */
    @Implements(UsbDeviceConnection.class)
    public static class ShadowConnection {

        @RealObject
        private UsbDeviceConnection connection;

        @Implementation
        protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
            return true;
        }

        @Implementation
        protected boolean releaseInterface(UsbInterface usbInterface) {
            return true;
        }

        @Implementation
        protected void close() {
        }

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            return bulkTransfer(endpoint, buffer, 0, length, timeout);
        }

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
            GamepadUsbHost host = current;
            if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                readers.add(Thread.currentThread());
            }
            if (host == null || host.device != ReflectionHelpers.getField(connection, "mDevice")) {
                // the device is not (or no longer) on the bus: a read waits out its timeout, as on a phone
                try {
                    Thread.sleep(Math.max(timeout, 1));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return -1;
            }
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                host.fromPhone(Arrays.copyOfRange(buffer, offset, offset + length));
                return length;
            }
            try {
                byte[] frame = host.toPhone.poll(Math.max(timeout, 1), TimeUnit.MILLISECONDS);
                if (frame == null) {
                    return -1;
                }
                int n = Math.min(frame.length, length);
                System.arraycopy(frame, 0, buffer, offset, n);
                return n;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return -1;
            }
        }
    }
}
