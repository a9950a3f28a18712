package com.qx.qgbox.utils;

import com.qx.qgbox.service.bluetoothdevmanager;

/**
 * 手柄命令：组帧并交给 bluetoothdevmanager 发出（蓝牙连接时走 GATT，有线连接时走 USBService），
 * 返回的数据由 bluetoothdevmanager 分发给各自的解析方。
 * <p>
 * Frame layout, both ways: byte 0 is the class, byte 1 the frame length counting these three
 * header bytes, byte 2 the command, then the payload. Classes: 0x10 command/reply (a reply
 * carries the command code of its request, so FirstPageActivity.analyseBlueData tells replies
 * apart by byte 2), 0x11 live input report (gamepad to phone only, while the work mode is 1),
 * 0x16 recoil (gun) parameters. 16-bit values go low byte first unless said otherwise.
 * <pre>
 * request                         payload                    reply (byte 2, payload from byte 3)
 * 10 03 02  map info              -                          02: [3] 0, [4..5] map version, [6] map slots,
 *                                                               [7] current slot, [8] 0 = maps never
 *                                                               written, [9] sticks, [10] keys,
 *                                                               [11] macros, [12] macro points,
 *                                                               [13] 1 = large map transfer
 * 10 03 03  product info          -                          03: [3..4] vid, [5..6] pid, firmware version
 *                                                               and project name as CommonUtils reads
 *                                                               them, [14] work mode, [15] makeup,
 *                                                               [17] feature bits, [18] activation
 *                                                               module, [19] factory, [20] charging side
 * 10 03 0A  MAC address           -                          0A: [3..8] MAC, [9] mode by MAC
 * 10 03 23  default games         -                          23: [3] slots, [5+2i..6+2i] game id of slot i
 * 10 03 25  stick dead zones      -                          25: [3..8] sticks, [15..18] triggers,
 *                                                               [19] trigger bits (as SetupJoystickDeathZone)
 * 10 14 26  set dead zones        as the 25 reply            26: [3] status
 * 10 03 31  dead-zone ranges      -                          31: [3..10] limits ([4], [6], [8], [10] used)
 * 10 03 30  LED and motor         -                          30: [3..11] nine status bytes
 * 10 03 34  supported keys        -                          34: [3..7] key bits (BlueCmdUtils)
 * 10 03 40  activation module     -                          40: [3..4] pid, [5..6] vid, version and name
 *                                                               as CommonUtils reads them
 * 10 04 41  activation circuit    [3] 1 open, 0 close        41: [3] state
 * 10 04 42  active (mapping) mode [3] 1 on, 0 off            42: [3] state
 * 10 04 05  current map slot      [3] slot                   05: [3] slot
 * 10 05 06  read map piece        [3..4] piece, high first   06: [3..4] piece, [5..19] 15 map bytes
 * 10 07 07  read large map        [3..4] offset, [5..6] size 07: up to size map bytes from byte 3; fewer
 *                                                               than size ends the map
 * 10 nn 08  write map packet      [3..4] offset, data        08: [3..4] offset, [5] status (0 ok)
 * 10 07 09  write map end         [3..4] length, [5..6] sum  09: [3] status (0 = stored in the current slot)
 * 10 04 0B  work mode             [3] 1 = report keys        0B: [3] mode
 * 10 04 0C  system mode           [3] 1 = Android            0C: [3] mode
 * 10 04 0E  wired mode            [3] mode                   0E: [3] mode
 * 10 03 1E  factory reset         -                          1E: [3] status
 * 10 03 1F  enter bootloader      -                          (the device restarts in OTA mode)
 * 10 nn 50  encryption challenge  random bytes               50: the device's answer (CommonUtils)
 * 16 03 21  gun parameters        -                          21: [3] count, [7+2i..8+2i] value i, high first
 * 16 0B 0D  save gun parameters   [3+2i..4+2i] value i, high first   0D: [3] status
 * 16 03 22  reset gun parameters  -                          22: [3] status
 * BA B0     OTA start (OTA-mode USB device only)             AB B0 ...: 13-byte frame, [2..3] vid,
 *                                                               [4..5] pid
 * </pre>
 * The sum of the write end is the low 16 bits of the sum of all map bytes, each read as 0..255.
 */
public class BlueCmdManager {

    public static final byte[] CMD_GET_DEVICE_MAP_MODE = {0x10, 0x03, 0x02};
    public static final byte[] CMD_GET_DEVICE_PRODUCT_INFO = {0x10, 0x03, 0x03};
    public static final byte[] CMD_GET_DEVICE_MAC_ADDRESS = {0x10, 0x03, 0x0A};
    public static final byte[] CMD_GET_DEVICE_IMAGE_INDEX = {0x10, 0x03, 0x23};
    public static final byte[] CMD_GET_JOYSTICK_DEATH_ZONE = {0x10, 0x03, 0x25};
    public static final byte[] CMD_GET_JOYSTICK_RANGE_DEATH_ZONE = {0x10, 0x03, 0x31};
    public static final byte[] COM_LED_AND_MOTOR_STATUS = {0x10, 0x03, 0x30};
    public static final byte[] CMD_GET_DEVICE_SUP_KEYS = {0x10, 0x03, 0x34};
    public static final byte[] CMD_GET_ACTIVATE_MODULE_INFO = {0x10, 0x03, 0x40};
    public static final byte[] CMD_OPEN_ACTIVATION_CIRCUIT = {0x10, 0x04, 0x41, 0x01};
    public static final byte[] CMD_CLOSE_ACTIVATION_CIRCUIT = {0x10, 0x04, 0x41, 0x00};
    public static final byte[] CMD_CHANGE_DEVICE_MODE_TO_ANDROID = {0x10, 0x04, 0x0C, 0x01};
    public static final byte[] CMD_OTA_START = {(byte) 0xBA, (byte) 0xB0};

    /**
     * Sends one ready-made command.
     *
     * @return false when no link is up and nothing was sent
     */
    public static boolean sendNormalCmd(byte[] cmd) {
        bluetoothdevmanager link = bluetoothdevmanager.instance;
        return link != null && link.sendCmd(cmd);
    }

    /**
     * Asks for the map of the current slot from offset start, packageSize bytes per reply. The
     * link asks for the following parts itself until a short reply ends the map.
     */
    public static void sendGetLargeMap(int start, int packageSize) {
        sendNormalCmd(new byte[]{0x10, 0x07, 0x07, (byte) start, (byte) (start >> 8), (byte) packageSize, (byte) (packageSize >> 8)});
    }

    /**
     * Asks for one 15-byte piece of the map of the current slot; piece (0, 0) starts a read, and the
     * link asks for the following pieces itself.
     */
    public static void sendGetMapCmd(byte pieceHigh, byte pieceLow) {
        sendNormalCmd(new byte[]{0x10, 0x05, 0x06, pieceHigh, pieceLow});
    }

    public static void setDeviceCurrentMap(byte slot) {
        sendNormalCmd(new byte[]{0x10, 0x04, 0x05, slot});
    }

    /**
     * Mode 1 makes the gamepad report its keys and sticks (class 0x11) for about a second.
     */
    public static void setDeviceWorkMode(byte mode) {
        sendNormalCmd(new byte[]{0x10, 0x04, 0x0B, mode});
    }

    public static void setWiredMode(byte mode) {
        sendNormalCmd(new byte[]{0x10, 0x04, 0x0E, mode});
    }

    public static void switchActive(boolean active) {
        sendNormalCmd(new byte[]{0x10, 0x04, 0x42, (byte) (active ? 1 : 0)});
    }

    /**
     * The encryption challenge: the random bytes from CommonUtils.getByteArray().
     */
    public static void sendRandomByteArray(byte[] random) {
        byte[] cmd = new byte[random.length + 3];
        cmd[0] = 0x10;
        cmd[1] = (byte) cmd.length;
        cmd[2] = 0x50;
        System.arraycopy(random, 0, cmd, 3, random.length);
        sendNormalCmd(cmd);
    }

    public static void sendResetCmd() {
        sendNormalCmd(new byte[]{0x10, 0x03, 0x1E});
    }

    public static void changeDeviceToDfuMode() {
        sendNormalCmd(new byte[]{0x10, 0x03, 0x1F});
    }

    public static void sendGetGunParm() {
        sendNormalCmd(new byte[]{0x16, 0x03, 0x21});
    }

    public static void resetGunParm() {
        sendNormalCmd(new byte[]{0x16, 0x03, 0x22});
    }

    /**
     * Stores the four recoil values (0..50) on the device, in the order red, two, three, four.
     */
    public static void saveGunparm(int red, int two, int three, int four) {
        sendNormalCmd(new byte[]{0x16, 0x0B, 0x0D,
                (byte) (red >> 8), (byte) red,
                (byte) (two >> 8), (byte) two,
                (byte) (three >> 8), (byte) three,
                (byte) (four >> 8), (byte) four});
    }
}
