// Stand-in for the update code of the 769 gamepad's Bluetooth chip (no such gamepad here): it
// answers the OTA frames the app's yc BleOtaService sends on the serial service (layout written
// down in yc.bluetooth.ycbleotaservice.protocol.BleDataInteraction), keeps the chip's flash image
// (laid out like the .dat files, see yc's FlashFileUtil) and writes a new part into it. After a
// new Normal part the gamepad runs it: back in Normal work mode, out of OTA mode, and reporting
// the version the part starts with (three ASCII digits, as in the 0x03 reply).
package standin.gamepad;

public class SerialOta769 {

    /** Parts in the order of the image header: OTA 0x20, Normal 0x800, prompt tones 0x3000. */
    public static final int[] PART_STARTS = {0x20, 0x800, 0x3000};
    /** Part codes of the protocol (Normal 00, OTA 01, tones 02) as header indexes. */
    private static final int[] PART_OF_MODE = {1, 0, 2};

    public final byte[] flash = new byte[0x4000];
    public int protocolVersion = 1;
    public int buckSize = 1024;
    public int packetMaxLen = 190;
    /** 0 Normal (the OTA part may be written), 1 OTA (Normal and tones may be written). */
    public int workMode = 0;

    private final StandInGamepad gamepad;
    private int part = -1;
    private int written;
    private int nextPacket;

    SerialOta769(StandInGamepad gamepad) {
        this.gamepad = gamepad;
        putLE32(0, 'Y' | 'C' << 8 | 'F' << 16 | 'W' << 24);
        putLE32(4, flash.length);
        int[] lengths = {0x600, 0x1000, 0x200};
        for (int i = 0; i < 3; i++) {
            putLE32(8 + 8 * i, PART_STARTS[i]);
            putLE32(12 + 8 * i, lengths[i]);
            for (int a = 0; a < lengths[i]; a++) {
                flash[PART_STARTS[i] + a] = (byte) (a * 7 + i);
            }
        }
        int normal = PART_STARTS[1];
        for (int i = 0; i < 3; i++) {
            flash[normal + i] = (byte) gamepad.firmwareVersion.charAt(i);
        }
        flash[normal + 3] = 0;
        byte[] unit = {(byte) 0xAA, 0x55, 0x06, 0x00, 0x40, 0x41};
        System.arraycopy(unit, 0, flash, normal + 4, unit.length);
        String[] mac = gamepad.mac.split(":");
        for (int i = 0; i < 6; i++) {
            flash[normal + 10 + i] = (byte) Integer.parseInt(mac[5 - i], 16);
        }
    }

    /** The reported work mode: a gamepad in OTA mode runs its OTA code. */
    public int workMode() {
        return gamepad.otaMode ? 1 : workMode;
    }

    /** One frame AA LEN FLAG PAYLOAD; the answer AB LEN FLAG RESULT PAYLOAD, or null for none. */
    byte[] receive(byte[] f) {
        if (f.length < 3 || (f[0] & 0xFF) != 0xAA || (f[1] & 0xFF) != f.length - 2) {
            return null;
        }
        int flag = f[2] & 0xFF;
        switch (flag) {
            case 0x10:
                return answer(flag, 0, protocolVersion, 1);
            case 0x11:
                return answer(flag, 0, ((long) buckSize << 16) | packetMaxLen, 4);
            case 0x12:
                return answer(flag, 0, workMode(), 1);
            case 0x13: {
                int mode = f.length > 3 ? f[3] & 0xFF : -1;
                boolean ok = mode == 0 || mode == 1;
                if (ok) {
                    workMode = mode;
                }
                return answer(flag, ok ? 0 : 2, mode, 1);
            }
            case 0x14: {
                if (f.length < 15) {
                    return answer(flag, 2, 0, 4);
                }
                long start = readBE(f, 3, 4);
                long length = readBE(f, 7, 4);
                boolean ok = start + length <= flash.length;
                return answer(flag, ok ? 0 : 2, ok ? sum((int) start, (int) length) : 0, 4);
            }
            case 0x15: {
                int mode = f.length > 3 ? f[3] & 0xFF : -1;
                if (mode < 0 || mode > 2) {
                    return answer(flag, 2, mode, 1);
                }
                // the running code cannot overwrite itself
                if ((mode == 1) != (workMode() == 0)) {
                    return answer(flag, 3, mode, 1);
                }
                part = mode;
                written = 0;
                nextPacket = 0;
                return answer(flag, 0, mode, 1);
            }
            case 0x16:
            case 0x17: {
                int result = write(f);
                return flag == 0x16 ? null : answer(flag, result, f.length >= 5 ? readBE(f, 3, 2) : 0, 2);
            }
            case 0x18: {
                int mode = f.length > 3 ? f[3] & 0xFF : -1;
                if (part < 0 || mode != part || f.length < 12) {
                    byte[] r = answer(flag, 2, 0, 9);
                    r[4] = (byte) mode;
                    return r;
                }
                int start = PART_STARTS[PART_OF_MODE[part]];
                long sum = sum(start, written);
                boolean ok = readBE(f, 4, 4) == written && readBE(f, 8, 4) == sum;
                byte[] r = answer(flag, ok ? 0 : 5, 0, 9);
                r[4] = (byte) part;
                writeBE(r, 5, written, 4);
                writeBE(r, 9, sum, 4);
                if (ok) {
                    finish();
                }
                part = -1;
                return r;
            }
            default:
                return answer(flag, 1, 0, 0);
        }
    }

    /** A data packet: in order, within the part's room (up to the next part). */
    private int write(byte[] f) {
        if (part < 0 || f.length < 5) {
            return 3;
        }
        if (readBE(f, 3, 2) != nextPacket) {
            return 4;
        }
        int index = PART_OF_MODE[part];
        int start = PART_STARTS[index];
        int room = (index + 1 < PART_STARTS.length ? PART_STARTS[index + 1] : flash.length) - start;
        int length = f.length - 5;
        if (written + length > room) {
            return 6;
        }
        System.arraycopy(f, 5, flash, start + written, length);
        written += length;
        nextPacket++;
        return 0;
    }

    /** The part is in: the header gets its length; a Normal part starts running (the gamepad restarts into it). */
    private void finish() {
        int index = PART_OF_MODE[part];
        putLE32(12 + 8 * index, written);
        if (part == 0) {
            int start = PART_STARTS[index];
            StringBuilder version = new StringBuilder();
            for (int i = 0; i < 3 && written >= 3; i++) {
                char c = (char) flash[start + i];
                if (c >= '0' && c <= '9') {
                    version.append(c);
                }
            }
            if (version.length() == 3) {
                gamepad.firmwareVersion = version.toString();
            }
            workMode = 0;
            gamepad.otaMode = false;
            gamepad.restarts++;
        }
    }

    private byte[] answer(int flag, int result, long value, int valueLength) {
        byte[] r = new byte[4 + valueLength];
        r[0] = (byte) 0xAB;
        r[1] = (byte) (2 + valueLength);
        r[2] = (byte) flag;
        r[3] = (byte) result;
        writeBE(r, 4, value, valueLength);
        return r;
    }

    private long sum(int start, int length) {
        long s = 0;
        for (int i = start; i < start + length; i++) {
            s += flash[i] & 0xFF;
        }
        return s & 0xFFFFFFFFL;
    }

    private void putLE32(int at, int value) {
        for (int i = 0; i < 4; i++) {
            flash[at + i] = (byte) (value >> (8 * i));
        }
    }

    private static long readBE(byte[] f, int from, int length) {
        long v = 0;
        for (int i = 0; i < length; i++) {
            v = (v << 8) | (f[from + i] & 0xFF);
        }
        return v;
    }

    private static void writeBE(byte[] r, int from, long value, int length) {
        for (int i = 0; i < length && i < 8; i++) {
            r[from + length - 1 - i] = (byte) (value >> (8 * i));
        }
    }
}
