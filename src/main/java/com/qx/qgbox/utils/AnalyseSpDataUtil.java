package com.qx.qgbox.utils;

import com.qx.qgbox.gamemouse.DataSaverM;
import com.qx.qgbox.shootingplusdatainit.InitDataUtils;
import com.qx.qgbox.shootingplusdatainit.ShootingPlusAdvancedKeyViewUtils;

/**
 * Turns the entries of a downloaded ".ini" key map (device mode 0, see ListIniFileToData) into
 * the device's key-map bytes, in the layout ShootingPlusAdvancedKeyViewUtils reads and writes:
 * bytes 0-1 the CRC (left for the caller), 2 = 0x01, 3 the map version, 4 = 0x09 on V3.1 phones
 * else 0x00, 5-8 the resolution (X then Y, low byte first; swapped on V3.1 phones), then 10-byte
 * records (type, code, P1 x/y, P2 x/y, low byte first).
 * <p>
 * An entry is a key (a KeyMap name) at screen position x, y, on the screen x wide and y high
 * given to the methods; it is converted to device coordinates as a key view at that place is.
 * Its property gives the record type property + 1 (0 tap, 1/2 two-point, 3, 5/6 timed with the
 * entry's "ms" as delay). "mouse" is the view key (speed in "joystick"), "center" the direction
 * key on W/S/A/D (radius in "joystick"). Entries without a name, position or known key are
 * skipped; rumble and motor fields have no place in this layout.
 */
public class AnalyseSpDataUtil {

    /** Map versions above 3: 10-byte header, every key a record. */
    public static byte[] changeDataToByteArrayV4(DataSaverM[] ds, int screenX, int screenY, int mapVersion,
                                                 int reserved, int length) {
        return changeData(ds, screenX, screenY, mapVersion, length, true);
    }

    /**
     * Map versions 3 and below: 24-byte header holding the view key (bytes 9-13) and the
     * direction key (bytes 14-23), the other keys as records from byte 24.
     */
    public static byte[] changeDataToByteArray(DataSaverM[] ds, int screenX, int screenY, int mapVersion,
                                               int reserved, int length) {
        return changeData(ds, screenX, screenY, mapVersion, length, false);
    }

    private static byte[] changeData(DataSaverM[] ds, int screenX, int screenY, int mapVersion, int length,
                                     boolean shortHeader) {
        byte[] data = new byte[length];
        boolean v31 = ChangeDataUtil.isV31();
        byte[] resX = ChangeDataUtil.intToByteArray(v31 ? screenY : screenX);
        byte[] resY = ChangeDataUtil.intToByteArray(v31 ? screenX : screenY);
        data[2] = 0x01;
        data[3] = (byte) mapVersion;
        data[4] = (byte) (v31 ? 0x09 : 0x00);
        data[5] = resX[1];
        data[6] = resX[0];
        data[7] = resY[1];
        data[8] = resY[0];
        data[9] = 0x00;

        int start = shortHeader ? 10 : 24;
        int record = 0;
        for (DataSaverM d : ds) {
            if (d == null || d.name == null || d.name.equals("-1") || d.x < 0 || d.y < 0) {
                continue;
            }
            byte[] px = ChangeDataUtil.intToByteArray(InitDataUtils.getDeviceX(screenX, screenY, d.x, d.y));
            byte[] py = ChangeDataUtil.intToByteArray(InitDataUtils.getDeviceY(screenX, screenY, d.x, d.y));
            byte[] rec;
            if (d.name.equalsIgnoreCase("mouse")) {
                int speed = parse(d.joystick, -1);
                if (!shortHeader) {
                    data[9] = px[1];
                    data[10] = px[0];
                    data[11] = py[1];
                    data[12] = py[0];
                    data[13] = (byte) (speed == -1 ? 3 : speed);
                    continue;
                }
                rec = new byte[]{0x09, (byte) 0xFE, px[1], px[0], py[1], py[0],
                        0, (byte) (speed == -1 ? 3 : speed), 0, 0};
            } else if (d.name.equalsIgnoreCase("center")) {
                byte[] radius = ChangeDataUtil.intToByteArray(Math.max(parse(d.joystick, 0), 0));
                int[] dir = ShootingPlusAdvancedKeyViewUtils.dirKeyFlag;
                if (!shortHeader) {
                    data[14] = px[1];
                    data[15] = px[0];
                    data[16] = py[1];
                    data[17] = py[0];
                    data[18] = radius[1];
                    data[19] = radius[0];
                    data[20] = (byte) dir[0];
                    data[21] = (byte) dir[1];
                    data[22] = (byte) dir[2];
                    data[23] = (byte) dir[3];
                    continue;
                }
                rec = new byte[]{0x0C, (byte) 0xF2,
                        (byte) InitDataUtils.get16BitByValueX(screenX, screenY, d.x, d.y),
                        (byte) InitDataUtils.get16BitByValueY(screenX, screenY, d.x, d.y),
                        radius[1], radius[0], (byte) dir[0], (byte) dir[1], (byte) dir[2], (byte) dir[3]};
            } else {
                int code = keyCode(d.name);
                if (code < 0) {
                    continue;
                }
                int type = d.property >= 0 && d.property <= 6 ? d.property + 1 : 1;
                rec = new byte[]{(byte) type, (byte) code, px[1], px[0], py[1], py[0], 0, 0, 0, 0};
                if (type == 2 || type == 3) {
                    // One position only: the second point is the first.
                    rec[6] = px[1];
                    rec[7] = px[0];
                    rec[8] = py[1];
                    rec[9] = py[0];
                } else if (type == 6 || type == 7) {
                    rec[6] = (byte) Math.max(parse(d.ms, 0), 0);
                }
            }
            int pos = start + 10 * record;
            if (pos + 9 < data.length) {
                System.arraycopy(rec, 0, data, pos, 10);
                record++;
            }
        }
        return data;
    }

    /** The key code of a KeyMap name (case ignored), or -1. */
    private static int keyCode(String name) {
        for (KeyMap keyMap : KeyMap.mkeymap) {
            if (keyMap.name.equalsIgnoreCase(name)) {
                return keyMap.value;
            }
        }
        return -1;
    }

    private static int parse(String value, int def) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return def;
        }
    }
}
