// Stand-in for a real gamepad (this machine has none): its state, the command frames it answers
// (the layout fixed in com.qx.qgbox.utils.BlueCmdManager) and its GATT profile. It knows nothing
// of the host: a host side (tests, the start command) carries frames between it and the app's link,
// through Robolectric's BLE shadows (GamepadHost) or USB host API (GamepadUsbHost), and hands its
// replies on via Output.
package standin.gamepad;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class StandInGamepad {

    /** The vendor command service: the app writes frames to WRITE and gets replies on NOTIFY. */
    public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    /** Device information service with the manufacturer name string (the factory name). */
    public static final UUID DEVICE_INFO = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID MANUFACTURER_NAME = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");
    /** The CH573 OTA service and its block characteristic (write, read and notify). */
    public static final UUID OTA_SERVICE = UUID.fromString("0000fee0-0000-1000-8000-00805f9b34fb");
    public static final UUID OTA_BLOCK = UUID.fromString("0000fee1-0000-1000-8000-00805f9b34fb");
    /** The serial service the 769 update tool (BleOtaService, its firmware UUID set) talks to. */
    public static final UUID SERIAL_SERVICE = UUID.fromString("0000ffff-0000-1000-8000-00805f9b34fb");
    public static final UUID SERIAL_NOTIFY = UUID.fromString("0000ff11-0000-1000-8000-00805f9b34fb");
    public static final UUID SERIAL_WRITE = UUID.fromString("0000ff22-0000-1000-8000-00805f9b34fb");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** The 765 OTA service: frames to OTA765_WRITE, answers notified on OTA765_NOTIFY (ota765Frame). */
    public static final UUID OTA765_SERVICE = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
    public static final UUID OTA765_WRITE = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
    public static final UUID OTA765_NOTIFY = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");

    /** Largest ATT MTU the gamepad agrees to. */
    public static final int MAX_MTU = 247;

    /** Where the gamepad's frames go (the host turns them into notifications). */
    public interface Output {
        void send(byte[] frame);
    }

    // ---- identity ----
    public String bleName = "QX-GP769";
    public String manufacturer = "CalroMex BM-769";
    public String projectName = "GP69";
    /** Three digits, shown by the app as "d.dd". */
    public String firmwareVersion = "105";
    /** The low two bits of the last byte tell the mode: 0 Android V3, 1 iOS, 2 HID. */
    public String mac = "C0:9A:4D:12:34:54";
    public int vid = 0x2867;
    public int pid = 0x0769;
    /** 1 Android gamepad, 4 HID. */
    public int workMode = 1;
    /** 0 throne, 1 two-sided, else one-sided. */
    public int makeup = 1;
    /** bit0 stick init, bit1 LED, bit2 motor, bit3 host settings, bit4 sensor mode. */
    public int features = 0x07;
    public boolean activationModule = false;
    /** 1 BM-767, 2 BM-769, 3 BM-949. */
    public int factory = 2;
    public int chargingDirection = 0;
    public boolean modeByMac = false;
    /** Mode set by the wired-mode command 0x0E: 1 HID (then work mode 4), 2 Android gamepad (work mode 1). */
    public int wiredMode = 2;

    // ---- key maps ----
    public int mapVersion = 12;
    public int sticks = 2;
    public int keys = 20;
    public int macros = 4;
    public int macroPoints = 8;
    public boolean largeMap = true;
    public int currentSlot = 0;
    /** Set once a map has been written; a new gamepad reports 0. */
    public boolean mapsWritten = false;
    public byte[][] maps;
    public int[] defaultGames;

    // ---- settings ----
    /** The 0x25 frame's bytes 3..19. */
    public byte[] deathZones = new byte[17];
    /** The 0x31 frame's bytes 3..10: limits for stick centre, stick sides, trigger min, trigger max. */
    public byte[] deathZoneRanges = {0, 100, 0, 100, 0, 60, 0, (byte) 200};
    /** Nine bytes: LED on, LED mode, brightness, red, green, blue, motor on, motor strength, 0. */
    public byte[] ledAndMotor = {1, 0, 80, 0, 0, (byte) 255, 1, 50, 0};
    /** Bytes 3..7 of the 0x34 frame, as BlueCmdUtils.byteToKeyCodeList reads them. */
    public byte[] supportedKeys = {(byte) 0xFF, (byte) 0xFF, 0, (byte) 0xC0, 0x03};
    public int[] gunParams = {20, 20, 20, 20};
    public boolean activationCircuitOpen = false;
    public boolean active = false;

    // ---- activation module (0x40) ----
    public int moduleVid = 0x2867;
    public int modulePid = 0x0766;
    public String moduleFirmwareVersion = "101";
    public String moduleBleName = "QX-AM766";
    /** The module as a device of its own (radio and flash, updated directly); 0x40 then reports its state. */
    public StandInGamepad module;

    // ---- firmware memory, written by the OTA paths ----
    /** Flash of the gamepad: two image banks (A at 0, B at half) the OTA tools erase and program. */
    public final byte[] flash = new byte[256 * 1024];
    public char runningImage = 'A';
    public final int eraseBlockSize = 4096;
    /** True after the bootloader command: the gamepad advertises as "OTA_BM" + its chip (e.g. OTA_BM766). */
    public boolean otaMode = false;
    /** The 769 chip's update code and flash, reached on the serial service. */
    public final SerialOta769 serialOta = new SerialOta769(this);
    /** With a Nordic chip (NordicDfu.runsOn), its DFU bootloader, reached on the Secure DFU service in OTA mode. */
    public final NordicDfu nordicDfu = new NordicDfu(this);

    // ---- live reports ----
    private long reportUntil = 0;
    private final int[] stickValues = {128, 128, 128, 128, 128, 128, 128, 128, 128, 128};

    // ---- transfer state ----
    private byte[] incoming = new byte[0];

    // ---- host hooks ----
    private Output output;
    private int dropClass = -1, dropCmd = -1, dropCount = 0;
    /** Every frame the app wrote, in order. */
    public final List<byte[]> received = new ArrayList<>();
    /** Writes that reached a characteristic other than the command one, e.g. the OTA block. */
    public final List<byte[]> otaWrites = new ArrayList<>();

    public StandInGamepad() {
        factoryReset();
    }

    public synchronized void setOutput(Output output) {
        this.output = output;
    }

    /** The next count replies of this class and command are lost on the way (a missed ack). */
    public synchronized void dropReplies(int frameClass, int cmd, int count) {
        dropClass = frameClass;
        dropCmd = cmd;
        dropCount = count;
    }

    /** The name the gamepad advertises: in OTA mode its bootloader's, "OTA_BM" + the chip of its factory name. */
    public String advertisedName() {
        return otaMode ? "OTA_BM" + manufacturer.substring(manufacturer.length() - 3) : bleName;
    }

    /** Bytes of a map as the key-map editor would hold them for an empty layout. */
    public int mapLength() {
        int motor = ((features & 0x04) != 0 && mapVersion > 10) ? keys + macros : 0;
        return 10 + keys * 10 + macros * (macroPoints * 4 + 2) + motor;
    }

    /** Back to the state it left the factory with: empty maps, no default games, default settings. */
    public synchronized void factoryReset() {
        int slots = 4;
        maps = new byte[slots][];
        for (int i = 0; i < slots; i++) {
            maps[i] = emptyMap();
        }
        defaultGames = new int[slots];
        currentSlot = 0;
        mapsWritten = false;
        Arrays.fill(deathZones, (byte) 0);
        deathZones[0] = 10;  // left stick sides
        deathZones[1] = 10;  // left stick centre
        deathZones[2] = 10;  // left stick up/down
        deathZones[3] = 10;
        deathZones[4] = 10;
        deathZones[5] = 10;
        deathZones[12] = 5;  // L2 min
        deathZones[13] = 60; // L2
        deathZones[14] = 5;  // R2 min
        deathZones[15] = 60; // R2
        deathZones[16] = 0x03;
        gunParams = new int[]{20, 20, 20, 20};
        wiredMode = 2;
        workMode = 1;
        active = false;
    }

    private byte[] emptyMap() {
        byte[] map = new byte[mapLength()];
        map[2] = 2;
        map[3] = (byte) mapVersion;
        map[4] = 0;
        int crc = crc16Modbus(map, 2, map.length - 2);
        map[0] = (byte) crc;
        map[1] = (byte) (crc >> 8);
        return map;
    }

    static int crc16Modbus(byte[] data, int from, int len) {
        int crc = 0xFFFF;
        for (int i = from; i < from + len; i++) {
            crc ^= data[i] & 0xFF;
            for (int b = 0; b < 8; b++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
            }
        }
        return crc & 0xFFFF;
    }

    /** A frame written by the app to the command characteristic (BLE) or sent over USB. */
    public synchronized void receive(byte[] frame) {
        received.add(frame.clone());
        if (usbOtaPending > 0) {
            usbOtaBlock(frame);
            return;
        }
        if (frame.length < 2) {
            return;
        }
        int cls = frame[0] & 0xFF;
        if (cls == 0x10 && frame.length >= 3) {
            command(frame[2] & 0xFF, frame);
        } else if (cls == 0x16 && frame.length >= 3) {
            gun(frame[2] & 0xFF, frame);
        } else if (cls == 0xBA) {
            // OTA start, answered by the gamepad while in OTA mode only
            if ((frame[1] & 0xFF) == 0xB0 && otaMode) {
                byte[] r = new byte[13];
                r[0] = (byte) 0xAB;
                r[1] = (byte) 0xB0;
                r[2] = (byte) vid;
                r[3] = (byte) (vid >> 8);
                r[4] = (byte) pid;
                r[5] = (byte) (pid >> 8);
                emit(r);
            } else if (otaMode) {
                usbOta(frame);
            }
        }
    }

    /** A write that reached another characteristic (the OTA block or the serial port). */
    public synchronized void receiveOta(byte[] frame) {
        otaWrites.add(frame.clone());
    }

    /** A frame written to the serial port (SERIAL_WRITE); the answer to notify, or null. */
    public synchronized byte[] serialCommand(byte[] frame) {
        otaWrites.add(frame.clone());
        return serialOta.receive(frame);
    }

    private void command(int cmd, byte[] f) {
        switch (cmd) {
            case 0x02: {
                byte[] r = frame(0x10, 0x02, 14);
                r[4] = (byte) mapVersion;
                r[5] = (byte) (mapVersion >> 8);
                r[6] = (byte) maps.length;
                r[7] = (byte) currentSlot;
                r[8] = (byte) (mapsWritten ? 1 : 0);
                r[9] = (byte) sticks;
                r[10] = (byte) keys;
                r[11] = (byte) macros;
                r[12] = (byte) macroPoints;
                r[13] = (byte) (largeMap ? 1 : 0);
                emit(r);
                break;
            }
            case 0x03:
                emit(productInfo());
                break;
            case 0x0A: {
                byte[] r = frame(0x10, 0x0A, 10);
                String[] parts = mac.split(":");
                for (int i = 0; i < 6; i++) {
                    r[3 + i] = (byte) Integer.parseInt(parts[i], 16);
                }
                r[9] = (byte) (modeByMac ? 1 : 0);
                emit(r);
                break;
            }
            case 0x23: {
                byte[] r = frame(0x10, 0x23, 5 + 2 * defaultGames.length);
                r[3] = (byte) defaultGames.length;
                for (int i = 0; i < defaultGames.length; i++) {
                    r[5 + 2 * i] = (byte) defaultGames[i];
                    r[6 + 2 * i] = (byte) (defaultGames[i] >> 8);
                }
                emit(r);
                break;
            }
            case 0x25: {
                byte[] r = frame(0x10, 0x25, 20);
                System.arraycopy(deathZones, 0, r, 3, deathZones.length);
                emit(r);
                break;
            }
            case 0x26: {
                if (f.length >= 20) {
                    System.arraycopy(f, 3, deathZones, 0, deathZones.length - 1);
                }
                emit(status(0x10, 0x26, 0));
                break;
            }
            case 0x31: {
                byte[] r = frame(0x10, 0x31, 11);
                System.arraycopy(deathZoneRanges, 0, r, 3, deathZoneRanges.length);
                emit(r);
                break;
            }
            case 0x30: {
                byte[] r = frame(0x10, 0x30, 12);
                System.arraycopy(ledAndMotor, 0, r, 3, ledAndMotor.length);
                emit(r);
                break;
            }
            case 0x34: {
                byte[] r = frame(0x10, 0x34, 8);
                System.arraycopy(supportedKeys, 0, r, 3, supportedKeys.length);
                emit(r);
                break;
            }
            case 0x40:
                if (activationModule) {
                    emit(activationModuleInfo());
                }
                break;
            case 0x41:
                if (f.length >= 4) {
                    boolean opening = f[3] != 0 && !activationCircuitOpen;
                    activationCircuitOpen = f[3] != 0;
                    if (opening && activationModule) {
                        // the module, as the phone's USB host, runs what "adb tcpip 5555" runs
                        moe.shizuku.manager.adb.AdbDaemon.get().usbShell("setprop service.adb.tcp.port 5555;setprop ctl.restart adbd");
                    }
                }
                emit(status(0x10, 0x41, activationCircuitOpen ? 1 : 0));
                break;
            case 0x42:
                if (f.length >= 4) {
                    active = f[3] != 0;
                }
                emit(status(0x10, 0x42, active ? 1 : 0));
                break;
            case 0x05:
                if (f.length >= 4 && (f[3] & 0xFF) < maps.length) {
                    currentSlot = f[3] & 0xFF;
                }
                emit(status(0x10, 0x05, currentSlot));
                break;
            case 0x06: {
                if (f.length < 5) {
                    break;
                }
                int piece = ((f[3] & 0xFF) << 8) | (f[4] & 0xFF);
                byte[] r = frame(0x10, 0x06, 20);
                r[3] = f[3];
                r[4] = f[4];
                byte[] map = maps[currentSlot];
                for (int i = 0; i < 15; i++) {
                    int at = piece * 15 + i;
                    r[5 + i] = at < map.length ? map[at] : 0;
                }
                emit(r);
                break;
            }
            case 0x07: {
                if (f.length < 7) {
                    break;
                }
                int offset = (f[3] & 0xFF) | ((f[4] & 0xFF) << 8);
                int size = (f[5] & 0xFF) | ((f[6] & 0xFF) << 8);
                byte[] map = maps[currentSlot];
                int n = Math.max(0, Math.min(size, map.length - offset));
                byte[] r = frame(0x10, 0x07, 3 + n);
                if (n > 0) {
                    System.arraycopy(map, offset, r, 3, n);
                }
                emit(r);
                break;
            }
            case 0x08: {
                if (f.length < 5) {
                    break;
                }
                int offset = (f[3] & 0xFF) | ((f[4] & 0xFF) << 8);
                int n = f.length - 5;
                if (offset == 0) {
                    incoming = new byte[0];
                }
                int status = 0;
                if (offset > incoming.length) {
                    status = 1;
                } else {
                    // a packet sent again after a lost ack simply lands on the same bytes
                    if (offset + n > incoming.length) {
                        incoming = Arrays.copyOf(incoming, offset + n);
                    }
                    System.arraycopy(f, 5, incoming, offset, n);
                }
                byte[] r = frame(0x10, 0x08, 6);
                r[3] = f[3];
                r[4] = f[4];
                r[5] = (byte) status;
                emit(r);
                break;
            }
            case 0x09: {
                if (f.length < 7) {
                    break;
                }
                int length = (f[3] & 0xFF) | ((f[4] & 0xFF) << 8);
                int sum = (f[5] & 0xFF) | ((f[6] & 0xFF) << 8);
                int status = 1;
                if (length == incoming.length && sum == sum16(incoming)) {
                    maps[currentSlot] = incoming;
                    mapsWritten = true;
                    status = 0;
                }
                incoming = new byte[0];
                emit(status(0x10, 0x09, status));
                break;
            }
            case 0x0B:
                if (f.length >= 4) {
                    reportUntil = f[3] == 1 ? System.currentTimeMillis() + 1000 : 0;
                }
                emit(status(0x10, 0x0B, f.length >= 4 ? f[3] : 0));
                break;
            case 0x0C:
                if (f.length >= 4 && f[3] == 1) {
                    workMode = 1;
                }
                emit(status(0x10, 0x0C, workMode));
                break;
            case 0x0E:
                if (f.length >= 4 && (f[3] == 1 || f[3] == 2)) {
                    wiredMode = f[3];
                    workMode = wiredMode == 1 ? 4 : 1;
                }
                emit(status(0x10, 0x0E, wiredMode));
                break;
            case 0x1E:
                factoryReset();
                emit(status(0x10, 0x1E, 0));
                break;
            case 0x1F:
                otaMode = true;
                usbRestarts++;
                break;
            case 0x50:
                emit(challengeAnswer(Arrays.copyOfRange(f, 3, f.length)));
                break;
            default:
                break;
        }
    }

    private void gun(int cmd, byte[] f) {
        switch (cmd) {
            case 0x21: {
                byte[] r = frame(0x16, 0x21, 15);
                r[3] = (byte) gunParams.length;
                for (int i = 0; i < 4; i++) {
                    r[7 + 2 * i] = (byte) (gunParams[i] >> 8);
                    r[8 + 2 * i] = (byte) gunParams[i];
                }
                emit(r);
                break;
            }
            case 0x0D:
                if (f.length >= 11) {
                    for (int i = 0; i < 4; i++) {
                        gunParams[i] = ((f[3 + 2 * i] & 0xFF) << 8) | (f[4 + 2 * i] & 0xFF);
                    }
                }
                emit(status(0x16, 0x0D, 0));
                break;
            case 0x22:
                gunParams = new int[]{20, 20, 20, 20};
                emit(status(0x16, 0x22, 0));
                break;
            default:
                break;
        }
    }

    byte[] productInfo() {
        byte[] r = frame(0x10, 0x03, 21);
        r[3] = (byte) vid;
        r[4] = (byte) (vid >> 8);
        r[5] = (byte) pid;
        r[6] = (byte) (pid >> 8);
        putAscii(r, 7, projectName, 4);
        putAscii(r, 11, firmwareVersion, 3);
        r[14] = (byte) workMode;
        r[15] = (byte) makeup;
        r[17] = (byte) features;
        r[18] = (byte) (activationModule ? 1 : 0);
        r[19] = (byte) factory;
        r[20] = (byte) chargingDirection;
        return r;
    }

    byte[] activationModuleInfo() {
        if (module != null) {
            moduleVid = module.vid;
            modulePid = module.pid;
            moduleFirmwareVersion = module.firmwareVersion;
            moduleBleName = module.bleName;
        }
        byte[] r = frame(0x10, 0x40, 10 + moduleBleName.length());
        r[3] = (byte) modulePid;
        r[4] = (byte) (modulePid >> 8);
        r[5] = (byte) moduleVid;
        r[6] = (byte) (moduleVid >> 8);
        putAscii(r, 7, moduleFirmwareVersion, 3);
        putAscii(r, 10, moduleBleName, moduleBleName.length());
        return r;
    }

    /**
     * The answer to an encryption challenge R: key K from seed R[4] (x = x * 37 + 0x65, K[i] = x ^
     * 0xA5, all mod 256), M = the first two bytes (the CRC) of the map in the current slot,
     * A[i] = (R[i] ^ K[i]) + M[i % 2] + i, mod 256.
     */
    byte[] challengeAnswer(byte[] random) {
        byte[] r = frame(0x10, 0x50, 3 + random.length);
        byte[] map = maps[currentSlot];
        int x = random.length > 4 ? random[4] & 0xFF : 0;
        for (int i = 0; i < random.length; i++) {
            x = (x * 37 + 0x65) & 0xFF;
            int key = x ^ 0xA5;
            int m = map.length >= 2 ? map[i % 2] & 0xFF : 0;
            r[3 + i] = (byte) ((((random[i] ^ key) & 0xFF) + m + i) & 0xFF);
        }
        return r;
    }

    /**
     * Answers on the OTA block (the CH573 library's write-then-read commands, see its
     * CH573OTAManager): 0x84 image info, 0x81 erase, 0x80 program, 0x82 verify, 0x83 end (the new
     * image runs), 0x85 id and version, 0x86 / 0x87 the name halves. Addresses are sent / 16.
     * In OTA mode (bootloader) they are flash addresses; while the gamepad runs an image (the
     * 766's double-bank update over the app's link) they count from the start of the other bank,
     * and after 0x83 the gamepad restarts into it. The new image's version is the three ASCII digits
     * after its id block (5A A5 A5 5A 12 34 56 78, pid, vid), as in the USB images.
     */
    private int[] ota766Erased;

    public synchronized byte[] otaCommand(byte[] cmd) {
        otaWrites.add(cmd.clone());
        if (cmd.length == 0) {
            return new byte[0];
        }
        int address = cmd.length >= 4 ? ((cmd[2] & 0xFF) | ((cmd[3] & 0xFF) << 8)) * 16 : 0;
        byte[] data = cmd.length > 4 ? Arrays.copyOfRange(cmd, 4, cmd.length) : new byte[0];
        int bank = otaMode ? 0 : runningImage == 'A' ? flash.length / 2 : 0;
        int limit = otaMode ? flash.length : bank + flash.length / 2;
        address += bank;
        switch (cmd[0] & 0xFF) {
            case 0x84: {
                int offset = runningImage == 'A' ? 0 : flash.length / 2;
                return new byte[]{(byte) 0x84, (byte) (runningImage == 'A' ? 1 : 2),
                        (byte) offset, (byte) (offset >> 8), (byte) (offset >> 16), (byte) (offset >> 24),
                        (byte) eraseBlockSize, (byte) (eraseBlockSize >> 8)};
            }
            case 0x81: {
                int blocks = cmd.length >= 6 ? (cmd[4] & 0xFF) | ((cmd[5] & 0xFF) << 8) : 0;
                int end = address + blocks * eraseBlockSize;
                boolean ok = address % eraseBlockSize == 0 && end <= limit;
                if (ok) {
                    Arrays.fill(flash, address, end, (byte) 0xFF);
                    ota766Erased = new int[]{address, end};
                }
                return new byte[]{(byte) 0x81, (byte) (ok ? 0 : 1)};
            }
            case 0x80: {
                boolean ok = address + data.length <= limit;
                if (ok) {
                    System.arraycopy(data, 0, flash, address, data.length);
                }
                return new byte[]{(byte) 0x80, (byte) (ok ? 0 : 1)};
            }
            case 0x82: {
                boolean ok = address + data.length <= limit
                        && Arrays.equals(data, Arrays.copyOfRange(flash, address, address + data.length));
                return new byte[]{(byte) 0x82, (byte) (ok ? 0 : 1)};
            }
            case 0x83: {
                if (!otaMode) {
                    restarts++;
                }
                runningImage = runningImage == 'A' ? 'B' : 'A';
                otaMode = false;
                String version = ota766Erased == null ? null : usbImageVersion(Arrays.copyOfRange(flash, ota766Erased[0], ota766Erased[1]));
                if (version != null) {
                    firmwareVersion = version;
                }
                ota766Erased = null;
                return new byte[]{(byte) 0x83, 0};
            }
            case 0x85: {
                byte[] r = Arrays.copyOf(productInfo(), 14);
                r[0] = (byte) 0x85;
                r[1] = (byte) r.length;
                r[2] = (byte) 0x85;
                return r;
            }
            case 0x86:
            case 0x87: {
                // the advertised name in two halves: byte 1 counts the three header bytes
                int half = (bleName.length() + 1) / 2;
                String part = (cmd[0] & 0xFF) == 0x86 ? bleName.substring(0, half) : bleName.substring(half);
                byte[] r = new byte[3 + part.length()];
                r[0] = cmd[0];
                r[1] = (byte) r.length;
                putAscii(r, 3, part, part.length());
                return r;
            }
            default:
                return new byte[0];
        }
    }

    // ---- 765 OTA (ota765Frame) ----
    /** Largest image block the 765 OTA takes in one frame. */
    public int ota765BlockSize = 512;
    /** Counts the restarts an update ends with (765 0B, double-bank 766, a 769 Normal part); the host drops the links on each. */
    public int restarts = 0;
    private byte[] ota765Header;
    private int ota765Bank, ota765Length, ota765Received;
    private byte ota765Seq;
    private boolean ota765ResendAsked, ota765Verified;

    /**
     * A frame on the 765 OTA channel (layout in com.qx.qgbox.ota765.OTABLEFunction); returns the
     * answer, or an empty array. The image file is a 32-byte header, all fields little endian —
     * [0..3] image length, [4..7] sum of the image bytes, [8..9] pid, [10..11] vid, [12..14]
     * firmware version (three ASCII digits) — and the image. The header must name this gamepad's
     * pid and vid; the image goes into the bank not running, blocks in order (a gap is answered
     * once with 06, where to go on from). After an end (07) that checks out, the restart (0B) runs
     * the new image and the product info reports its version.
     */
    public synchronized byte[] ota765Frame(byte[] f) {
        otaWrites.add(f.clone());
        if (f.length < 4) {
            return new byte[0];
        }
        byte seq = f[1];
        switch (f[0] & 0xFF) {
            case 0x01: {
                byte[] r = ota765Reply(0x02, seq, 7);
                int version = 0;
                try {
                    version = Integer.parseInt(firmwareVersion);
                } catch (NumberFormatException ignored) {
                }
                ota765Put16(r, 4, vid);
                ota765Put16(r, 6, pid);
                ota765Put16(r, 8, version);
                r[10] = (byte) (runningImage == 'A' ? 1 : 2);
                return r;
            }
            case 0x03: {
                byte[] r = ota765Reply(0x04, seq, 11);
                ota765Header = null;
                byte[] h = f.length >= 36 ? Arrays.copyOfRange(f, 4, 36) : new byte[32];
                int length = u32(h, 0);
                if (f.length < 36 || ota765U16(h, 8) != pid || ota765U16(h, 10) != vid || length <= 0 || length > flash.length / 2) {
                    r[4] = 1;
                    return r;
                }
                ota765Header = h;
                ota765Length = length;
                ota765Received = 0;
                ota765Bank = runningImage == 'A' ? flash.length / 2 : 0;
                Arrays.fill(flash, ota765Bank, ota765Bank + flash.length / 2, (byte) 0xFF);
                ota765Seq = (byte) (seq + 1);
                ota765ResendAsked = false;
                ota765Verified = false;
                put32(r, 5, 32);
                put32(r, 9, length);
                ota765Put16(r, 13, ota765BlockSize);
                return r;
            }
            case 0x05: {
                if (ota765Header == null || f.length < 8) {
                    return new byte[0];
                }
                int offset = u32(f, 4) - 32;
                int n = Math.min(ota765U16(f, 2) - 4, f.length - 8);
                if (seq != ota765Seq || offset != ota765Received || n <= 0 || offset + n > ota765Length) {
                    if (ota765ResendAsked) {
                        return new byte[0];
                    }
                    ota765ResendAsked = true;
                    byte[] r = ota765Reply(0x06, ota765Seq, 4);
                    put32(r, 4, ota765Received + 32);
                    return r;
                }
                ota765ResendAsked = false;
                System.arraycopy(f, 8, flash, ota765Bank + offset, n);
                ota765Received += n;
                ota765Seq++;
                return new byte[0];
            }
            case 0x07: {
                long sum = 0;
                for (int i = 0; ota765Header != null && i < ota765Received; i++) {
                    sum += flash[ota765Bank + i] & 0xFF;
                }
                ota765Verified = ota765Header != null && ota765Received == ota765Length
                        && (sum & 0xFFFFFFFFL) == (u32(ota765Header, 4) & 0xFFFFFFFFL);
                byte[] r = ota765Reply(0x08, seq, 1);
                r[4] = (byte) (ota765Verified ? 0 : 1);
                return r;
            }
            case 0x0B:
                if (ota765Verified) {
                    runningImage = ota765Bank == 0 ? 'A' : 'B';
                    firmwareVersion = new String(ota765Header, 12, 3, java.nio.charset.StandardCharsets.US_ASCII);
                }
                ota765Header = null;
                ota765Verified = false;
                restarts++;
                return new byte[0];
            default:
                // 0A (block size taken): this gamepad never asks for another size
                return new byte[0];
        }
    }

    private static byte[] ota765Reply(int type, byte seq, int payload) {
        byte[] r = new byte[4 + payload];
        r[0] = (byte) type;
        r[1] = seq;
        r[2] = (byte) payload;
        return r;
    }

    private static int ota765U16(byte[] b, int at) {
        return (b[at] & 0xFF) | ((b[at + 1] & 0xFF) << 8);
    }

    private static void ota765Put16(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
    }


    // ---- USB OTA (usbOta; the app side is com.qx.qgbox.usb.USBOtaTool) ----
    /** Counts the times the gamepad left USB and came back (bootloader command, reset after an update). */
    public int usbRestarts = 0;
    private byte[] usbOtaImage;
    private java.util.BitSet usbOtaArrived;
    private int usbOtaAt, usbOtaBlockLength, usbOtaPending;
    private boolean usbOtaVerified;

    /**
     * A USB update frame to the bootloader (OTA mode), values low byte first (layout in
     * com.qx.qgbox.usb.utils.USBOtaUtils). C0 [2..4] image length: answered AB C0 vid pid. C1
     * [2..5] offset, [6..7] length: answered with the same, then the next bytes written are that
     * block. C3 [2..5] offset, [6..9] sum of the block: answered AB C3 offset, [7..10] the sum of
     * what arrived. C2 [2..5] offset of the last block, [6..9] sum of the image: when every byte
     * arrived and the sums agree, the image goes to the start of flash, answered AB C2 [6] 55;
     * otherwise [4] 1 (bytes missing) or 2 (sum), [7..10] the sum of what arrived. FF: restart as
     * a gamepad, running a verified image, whose version is the three ASCII digits after its id
     * block (from 0x6000: 5A A5 A5 5A 12 34 56 78, pid and vid high byte first).
     */
    private void usbOta(byte[] f) {
        byte[] r = new byte[13];
        r[0] = (byte) 0xAB;
        r[1] = f[1];
        int value = f.length >= 6 ? u32(f, 2) : 0;
        switch (f[1] & 0xFF) {
            case 0xC0:
                usbOtaImage = new byte[f.length >= 5 ? (f[2] & 0xFF) | ((f[3] & 0xFF) << 8) | ((f[4] & 0xFF) << 16) : 0];
                usbOtaArrived = new java.util.BitSet();
                usbOtaVerified = false;
                r[2] = (byte) vid;
                r[3] = (byte) (vid >> 8);
                r[4] = (byte) pid;
                r[5] = (byte) (pid >> 8);
                break;
            case 0xC1:
                if (usbOtaImage == null || f.length < 8) {
                    return;
                }
                usbOtaAt = value;
                usbOtaBlockLength = Math.min((f[6] & 0xFF) | ((f[7] & 0xFF) << 8), usbOtaImage.length - value);
                usbOtaPending = usbOtaBlockLength;
                System.arraycopy(f, 2, r, 2, 6);
                break;
            case 0xC3: {
                if (usbOtaImage == null || f.length < 10) {
                    return;
                }
                int sum = 0;
                for (int i = value; i < value + usbOtaBlockLength && i < usbOtaImage.length; i++) {
                    sum += usbOtaImage[i] & 0xFF;
                }
                System.arraycopy(f, 2, r, 2, 4);
                put32(r, 7, sum);
                break;
            }
            case 0xC2: {
                if (usbOtaImage == null || f.length < 10) {
                    return;
                }
                int sum = 0;
                for (byte b : usbOtaImage) {
                    sum += b & 0xFF;
                }
                boolean complete = usbOtaArrived.cardinality() == usbOtaImage.length;
                usbOtaVerified = complete && sum == u32(f, 6) && usbOtaImage.length <= flash.length;
                if (usbOtaVerified) {
                    System.arraycopy(usbOtaImage, 0, flash, 0, usbOtaImage.length);
                    runningImage = 'A';
                }
                r[4] = (byte) (usbOtaVerified ? 0 : complete ? 2 : 1);
                r[6] = (byte) (usbOtaVerified ? 0x55 : 0);
                put32(r, 7, sum);
                break;
            }
            case 0xFF: {
                String version = usbOtaVerified ? usbImageVersion(usbOtaImage) : null;
                if (version != null) {
                    firmwareVersion = version;
                }
                usbOtaImage = null;
                usbOtaVerified = false;
                otaMode = false;
                usbRestarts++;
                return;
            }
            default:
                return;
        }
        emit(r);
    }

    /** Bytes written after a C1: the announced block, stored at its offset. */
    private void usbOtaBlock(byte[] data) {
        int n = Math.min(data.length, usbOtaPending);
        int at = usbOtaAt + usbOtaBlockLength - usbOtaPending;
        System.arraycopy(data, 0, usbOtaImage, at, n);
        usbOtaArrived.set(at, at + n);
        usbOtaPending -= n;
    }

    /** The version after a USB image's id block, or null without one. */
    static String usbImageVersion(byte[] image) {
        byte[] id = {0x5A, (byte) 0xA5, (byte) 0xA5, 0x5A, 0x12, 0x34, 0x56, 0x78};
        for (int i = 0x6000; i + id.length + 7 <= image.length; i++) {
            if (Arrays.equals(id, Arrays.copyOfRange(image, i, i + id.length))) {
                return new String(image, i + id.length + 4, 3, java.nio.charset.StandardCharsets.US_ASCII);
            }
        }
        return null;
    }

    /** Four bytes at at, little endian (the 765, USB and Nordic update frames). */
    static int u32(byte[] b, int at) {
        return (b[at] & 0xFF) | ((b[at + 1] & 0xFF) << 8) | ((b[at + 2] & 0xFF) << 16) | ((b[at + 3] & 0xFF) << 24);
    }

    static void put32(byte[] b, int at, int v) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (v >> (8 * i));
        }
    }

    /** A key goes down (keyCode as the editor knows it) and is reported while the work mode is 1. */
    public synchronized void press(int keyCode) {
        report(keyCode);
    }

    /** Moves a stick (0..4) to x, y (128 = centre) and reports it while the work mode is 1. */
    public synchronized void moveStick(int stick, int x, int y) {
        stickValues[stick * 2] = x;
        stickValues[stick * 2 + 1] = y;
        report(-1);
    }

    private void report(int keyCode) {
        if (System.currentTimeMillis() > reportUntil) {
            return;
        }
        byte[] r = frame(0x11, 0x01, 20);
        for (int i = 0; i < sticks * 2; i++) {
            r[3 + i] = (byte) stickValues[i];
        }
        if (keyCode >= 0) {
            r[3 + sticks * 2] = (byte) keyCode;
        }
        emit(r);
    }

    private static byte[] frame(int cls, int cmd, int length) {
        byte[] r = new byte[length];
        r[0] = (byte) cls;
        r[1] = (byte) length;
        r[2] = (byte) cmd;
        return r;
    }

    private static byte[] status(int cls, int cmd, int status) {
        byte[] r = frame(cls, cmd, 4);
        r[3] = (byte) status;
        return r;
    }

    private static void putAscii(byte[] r, int at, String s, int max) {
        for (int i = 0; i < max && i < s.length(); i++) {
            r[at + i] = (byte) s.charAt(i);
        }
    }

    static int sum16(byte[] data) {
        int sum = 0;
        for (byte b : data) {
            sum += b & 0xFF;
        }
        return sum & 0xFFFF;
    }

    private void emit(byte[] frame) {
        if (dropCount > 0 && (frame[0] & 0xFF) == dropClass && frame.length > 2 && (frame[2] & 0xFF) == dropCmd) {
            dropCount--;
            return;
        }
        if (output != null) {
            output.send(frame);
        }
    }

    /**
     * Advertising data: flags, the complete local name and the vendor service UUID. In OTA mode the
     * bootloader's record starts with its name, followed by its ids as vendor data (vid and pid
     * little endian at 13 and 15, the MAC from its last byte at 17, vid and pid again at 23 and 25).
     */
    public byte[] scanRecord() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (otaMode) {
            String name = advertisedName();
            out.write(name.length() + 1);
            out.write(0x09);
            for (int i = 0; i < name.length(); i++) {
                out.write(name.charAt(i));
            }
            String[] macBytes = mac.split(":");
            out.write(1 + 4 + macBytes.length + 4);
            out.write(0xFF);
            out.write(new byte[]{(byte) vid, (byte) (vid >> 8), (byte) pid, (byte) (pid >> 8)}, 0, 4);
            for (int i = macBytes.length - 1; i >= 0; i--) {
                out.write(Integer.parseInt(macBytes[i], 16));
            }
            out.write(new byte[]{(byte) vid, (byte) (vid >> 8), (byte) pid, (byte) (pid >> 8)}, 0, 4);
        }
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        if (!otaMode) {
            String name = advertisedName();
            out.write(name.length() + 1);
            out.write(0x09);
            for (int i = 0; i < name.length(); i++) {
                out.write(name.charAt(i));
            }
        }
        out.write(3);
        out.write(0x03);
        out.write(0xF0);
        out.write(0xFF);
        // manufacturer data of the Bluetooth chip (company 0x050E, chip 1121), the 769 update tool's filter
        out.write(new byte[]{5, (byte) 0xFF, 0x0E, 0x05, 0x21, 0x11}, 0, 6);
        return out.toByteArray();
    }
}
