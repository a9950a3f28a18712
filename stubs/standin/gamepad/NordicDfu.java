// Stand-in for the DFU bootloader of a gamepad with a Nordic chip (no such gamepad here): once the
// app has sent it into its bootloader (0x1F), it offers Nordic's Secure DFU service (0xFE59, served
// by GamepadHost) and answers what Nordic's DFU library writes there. The control point takes
// Select (06 type), Create (01 type size), Set PRN (02 n), Calculate checksum (03) and Execute
// (04), answered 60 op result [values], little endian; the packet characteristic takes the bytes of
// the object created last: the init packet (command object, 1) or the image in data objects (2).
// Offsets and CRC32s count what arrived; a receipt (as 03's answer) follows every PRN packets. An
// object is executed only when whole; a data object shorter than the largest ends the image (the
// init packet of these packages carries no size): the image goes to the start of flash and the
// gamepad leaves the bootloader, reporting the version the image starts with ("STANDIN-FW 759
// 1.1.0-beta" gives 110). A wrong CRC (the library sends the object again) or an aborted transfer
// leaves the old image.
package standin.gamepad;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

public class NordicDfu {

    public static final UUID SERVICE = UUID.fromString("0000fe59-0000-1000-8000-00805f9b34fb");
    public static final UUID CONTROL_POINT = UUID.fromString("8ec90001-f315-4f60-9fb8-838830daea50");
    public static final UUID PACKET = UUID.fromString("8ec90002-f315-4f60-9fb8-838830daea50");
    public static final int MAX_COMMAND = 256;
    public static final int MAX_DATA = 4096;

    private final StandInGamepad gamepad;
    private final byte[] init = new byte[MAX_COMMAND];
    private int initSize, initOffset;
    private boolean initExecuted;
    private final byte[] image;
    /** Bytes arrived, bytes in executed objects, end of the data object created last (-1 none). */
    private int dataOffset, dataExecuted, objectEnd = -1;
    private int selected = 1;
    private int prn, packets;

    NordicDfu(StandInGamepad gamepad) {
        this.gamepad = gamepad;
        image = new byte[gamepad.flash.length];
    }

    /** A gamepad with a Nordic chip: its factory name is one of the app's "…Semiconductor" (IC 759). */
    public static boolean runsOn(StandInGamepad gamepad) {
        return gamepad.manufacturer.endsWith("Semiconductor");
    }

    /** A write to the control point; the answer to notify. */
    public synchronized byte[] control(byte[] f) {
        int op = f.length > 0 ? f[0] & 0xFF : 0;
        switch (op) {
            case 0x06:
                if (f.length < 2 || (f[1] != 1 && f[1] != 2)) {
                    return answer(op, 0x07);
                }
                selected = f[1];
                byte[] r = Arrays.copyOf(answer(op, 1), 15);
                StandInGamepad.put32(r, 3, selected == 1 ? MAX_COMMAND : MAX_DATA);
                System.arraycopy(checksum(), 3, r, 7, 8);
                return r;
            case 0x01: {
                int size = f.length >= 6 ? StandInGamepad.u32(f, 2) : -1;
                int type = f.length >= 2 ? f[1] : 0;
                if (type != 1 && type != 2) {
                    return answer(op, 0x07);
                }
                if (type == 2 && !initExecuted) {
                    return answer(op, 0x08);
                }
                if (size <= 0 || size > (type == 1 ? MAX_COMMAND : Math.min(MAX_DATA, image.length - dataExecuted))) {
                    return answer(op, 0x04);
                }
                selected = type;
                packets = 0;
                if (type == 1) {
                    initSize = size;
                    initOffset = 0;
                    initExecuted = false;
                    dataOffset = dataExecuted = 0;
                } else {
                    // a data object not executed is dropped
                    dataOffset = dataExecuted;
                    objectEnd = dataExecuted + size;
                }
                return answer(op, 1);
            }
            case 0x02:
                prn = f.length >= 3 ? (f[1] & 0xFF) | ((f[2] & 0xFF) << 8) : 0;
                packets = 0;
                return answer(op, 1);
            case 0x03:
                return checksum();
            case 0x04:
                if (selected == 1) {
                    if (initSize == 0 || initOffset != initSize) {
                        return answer(op, 0x08);
                    }
                    initExecuted = true;
                    return answer(op, 1);
                }
                if (objectEnd < 0 || dataOffset != objectEnd) {
                    return answer(op, 0x08);
                }
                int size = objectEnd - dataExecuted;
                dataExecuted = objectEnd;
                objectEnd = -1;
                if (size < MAX_DATA) {
                    run();
                }
                return answer(op, 1);
            default:
                return answer(op, 0x02);
        }
    }

    /** Bytes on the packet characteristic; a receipt to notify on the control point, or null. */
    public synchronized byte[] packet(byte[] data) {
        if (selected == 1) {
            int n = Math.min(data.length, initSize - initOffset);
            System.arraycopy(data, 0, init, initOffset, n);
            initOffset += n;
        } else if (objectEnd >= 0) {
            int n = Math.min(data.length, objectEnd - dataOffset);
            System.arraycopy(data, 0, image, dataOffset, n);
            dataOffset += n;
        }
        packets++;
        if (prn > 0 && packets >= prn) {
            packets = 0;
            return checksum();
        }
        return null;
    }

    /** 60 03 01, the selected object type's offset and the CRC32 of its bytes so far. */
    private byte[] checksum() {
        CRC32 crc = new CRC32();
        int offset = selected == 1 ? initOffset : dataOffset;
        crc.update(selected == 1 ? init : image, 0, offset);
        byte[] r = Arrays.copyOf(answer(0x03, 1), 11);
        StandInGamepad.put32(r, 3, offset);
        StandInGamepad.put32(r, 7, (int) crc.getValue());
        return r;
    }

    /** The whole image arrived: it is flashed and runs; the bootloader starts afresh next time. */
    private void run() {
        System.arraycopy(image, 0, gamepad.flash, 0, dataExecuted);
        Matcher header = Pattern.compile("STANDIN-FW \\S+ (\\d)\\.(\\d)\\.(\\d)")
                .matcher(new String(image, 0, Math.min(dataExecuted, 32), StandardCharsets.US_ASCII));
        if (header.lookingAt()) {
            gamepad.firmwareVersion = header.group(1) + header.group(2) + header.group(3);
        }
        gamepad.otaMode = false;
        initSize = initOffset = dataOffset = dataExecuted = 0;
        initExecuted = false;
    }

    private static byte[] answer(int op, int result) {
        return new byte[]{0x60, (byte) op, (byte) result};
    }
}
