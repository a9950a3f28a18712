package yc.bluetooth.ycbleotaservice.protocol;

import java.util.Locale;

import yc.bluetooth.ycbleotaservice.util.TypeConversion;

/**
 * OTA 升级的数据交互协议：请求帧的组包与应答帧的解析。
 * <p>
 * 请求（App -> 设备）：{@code AA LEN FLAG PAYLOAD}，应答（设备 -> App）：{@code AB LEN FLAG RESULT PAYLOAD}。
 * LEN 为 LEN 之后的字节数（请求 = 1 + PAYLOAD，应答 = 2 + PAYLOAD），RESULT 为结果码（0 成功，见 ResResult）。
 * 多字节字段均为大端（与 TypeConversion.longToHexString 的字符串顺序一致）。
 * <pre>
 * FLAG  请求 PAYLOAD                               应答 PAYLOAD（RESULT 之后）
 * 0x10  获取协议版本  —                              版本(1)
 * 0x11  获取BuckSize  —                              buckSize(2) packetMaxLen(2)
 * 0x12  获取工作模式  —                              模式(1)：00 Normal，01 OTA
 * 0x13  切换工作模式  模式(1)                        模式(1)
 * 0x14  获取checkSum  起始地址(4) 长度(4) checkSum(4)  设备中该区域的checkSum(4)
 * 0x15  开始升级      部分(1)：00 Normal，01 OTA，02 提示音   部分(1)
 * 0x16  写数据，不回复 包ID(2) 数据                    —
 * 0x17  写数据，需回复 包ID(2) 数据                    包ID(2)
 * 0x18  结束升级      部分(1) 长度(4) checkSum(4)     部分(1) 长度(4) checkSum(4)（设备实际收到的）
 * </pre>
 * 写数据帧头 AA LEN FLAG + 包ID 共 5 字节（BleOtaService.DATA_WRITE_PACKET_INDEX_LEN），
 * 所以每包最多 packetMaxLen - 5 字节数据；一个 buck 的数据分成若干包，其最后一包用 0x17 让设备确认。
 * checkSum 为各字节之和（DataUtils.makeChecksum）。
 */
public class BleDataInteraction {

    private static final int REQ_HEAD = 0xAA;
    private static final int RES_HEAD = 0xAB;

    private static final int FLAG_PROTOCOL_VERSION = 0x10;
    private static final int FLAG_BUCK_SIZE = 0x11;
    private static final int FLAG_WORK_MODE = 0x12;
    private static final int FLAG_SWITCH_WORK_MODE = 0x13;
    private static final int FLAG_FLASH_CHECKSUM = 0x14;
    private static final int FLAG_OTA_START = 0x15;
    private static final int FLAG_OTA_DATA_WRITE_CMD = 0x16;
    private static final int FLAG_OTA_DATA_WRITE_REQ = 0x17;
    private static final int FLAG_OTA_END = 0x18;

    // ---------------------------------------------------------------- 请求

    public static byte[] reqProtocolVersion() {
        return request(FLAG_PROTOCOL_VERSION, "");
    }

    public static byte[] reqBuckSize() {
        return request(FLAG_BUCK_SIZE, "");
    }

    public static byte[] reqWorkMode() {
        return request(FLAG_WORK_MODE, "");
    }

    /**
     * @param workMode 1字节十六进制："00" Normal，"01" OTA
     */
    public static byte[] reqSwitchWorkMode(String workMode) {
        return request(FLAG_SWITCH_WORK_MODE, field(workMode, 1));
    }

    /**
     * @param originLine 起始地址（起始行 - 1），4字节十六进制
     * @param dataLength 数据长度，4字节十六进制
     * @param checkSum   本地checkSum，4字节十六进制
     */
    public static byte[] reqFlashChecksum(String originLine, String dataLength, String checkSum) {
        return request(FLAG_FLASH_CHECKSUM, field(originLine, 4) + field(dataLength, 4) + field(checkSum, 4));
    }

    /**
     * @param updateFlashMode 1字节十六进制："00" Normal，"01" OTA，"02" 提示音
     */
    public static byte[] reqOtaStart(String updateFlashMode) {
        return request(FLAG_OTA_START, field(updateFlashMode, 1));
    }

    /**
     * 写数据，设备需回复（每个 buck 的最后一包及全部数据的最后一包）
     */
    public static byte[] reqOtaDataWrite(int packetId, String data) {
        return request(FLAG_OTA_DATA_WRITE_REQ, TypeConversion.longToHexString(packetId, 2) + data);
    }

    /**
     * 写数据，设备不回复
     */
    public static byte[] cmdOtaDataWrite(int packetId, String data) {
        return request(FLAG_OTA_DATA_WRITE_CMD, TypeConversion.longToHexString(packetId, 2) + data);
    }

    /**
     * @param updateFlashMode 1字节十六进制，与开始升级时一致
     * @param dataLength      本地该部分的数据长度，4字节十六进制
     * @param checkSum        本地该部分的checkSum，4字节十六进制
     */
    public static byte[] reqOtaEnd(String updateFlashMode, String dataLength, String checkSum) {
        return request(FLAG_OTA_END, field(updateFlashMode, 1) + field(dataLength, 4) + field(checkSum, 4));
    }

    // ---------------------------------------------------------------- 应答，帧不合法时返回 null

    public static ResResult judgeResProtocolVersion(byte[] data) {
        ResResult r = parse(data, FLAG_PROTOCOL_VERSION, 1);
        if (r != null && hasPayload(data, 1)) {
            r.protocolVerCode = data[4] & 0xFF;
        }
        return r;
    }

    public static ResResult judgeResBuckSize(byte[] data) {
        ResResult r = parse(data, FLAG_BUCK_SIZE, 4);
        if (r != null && hasPayload(data, 4)) {
            r.buckSize = (int) readBE(data, 4, 2);
            r.packetMaxLen = (int) readBE(data, 6, 2);
        }
        return r;
    }

    public static ResResult judgeResWorkMode(byte[] data) {
        ResResult r = parse(data, FLAG_WORK_MODE, 1);
        if (r != null && hasPayload(data, 1)) {
            r.workMode = hexByte(data[4]);
        }
        return r;
    }

    public static ResResult judgeResSwitchWorkMode(byte[] data) {
        ResResult r = parse(data, FLAG_SWITCH_WORK_MODE, 1);
        if (r != null && hasPayload(data, 1)) {
            r.workMode = hexByte(data[4]);
        }
        return r;
    }

    public static ResResult judgeResFlashCheckSum(byte[] data) {
        ResResult r = parse(data, FLAG_FLASH_CHECKSUM, 4);
        if (r != null && hasPayload(data, 4)) {
            r.flashCheckSum = readBE(data, 4, 4);
        }
        return r;
    }

    public static ResResult judgeResOtaStart(byte[] data) {
        ResResult r = parse(data, FLAG_OTA_START, 1);
        if (r != null && hasPayload(data, 1)) {
            r.updateFlashMode = hexByte(data[4]);
        }
        return r;
    }

    public static ResResult judgeResOtaDataWrite(byte[] data) {
        ResResult r = parse(data, FLAG_OTA_DATA_WRITE_REQ, 2);
        if (r != null && hasPayload(data, 2)) {
            r.packetId = (int) readBE(data, 4, 2);
        }
        return r;
    }

    public static ResResult judgeResOtaEnd(byte[] data) {
        ResResult r = parse(data, FLAG_OTA_END, 9);
        if (r != null && hasPayload(data, 9)) {
            r.updateFlashMode = hexByte(data[4]);
            r.upgradeFlashLength = readBE(data, 5, 4);
            r.upgradeFlashCheckSum = readBE(data, 9, 4);
        }
        return r;
    }

    // ---------------------------------------------------------------- 内部

    private static byte[] request(int flag, String payloadHex) {
        byte[] payload = TypeConversion.hexString2Bytes(payloadHex);
        if (payload == null) {
            throw new IllegalArgumentException("not hex: " + payloadHex);
        }
        if (payload.length + 1 > 0xFF) {
            throw new IllegalArgumentException("payload too long: " + payload.length);
        }
        byte[] frame = new byte[3 + payload.length];
        frame[0] = (byte) REQ_HEAD;
        frame[1] = (byte) (payload.length + 1);
        frame[2] = (byte) flag;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        return frame;
    }

    /** 十六进制字段取 bytes 个字节：不足时高位补0，多出时截去高位 */
    private static String field(String hex, int bytes) {
        String s = hex == null ? "" : hex.replaceAll("\\s", "");
        int width = bytes * 2;
        if (s.length() > width) {
            return s.substring(s.length() - width);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = s.length(); i < width; i++) {
            sb.append('0');
        }
        return sb.append(s).toString();
    }

    /**
     * 检查帧头、LEN 与 FLAG，取出结果码。结果成功时 PAYLOAD 须有 payloadLen 字节，
     * 失败的应答可以不带 PAYLOAD。
     */
    private static ResResult parse(byte[] data, int flag, int payloadLen) {
        if (data == null || data.length < 4) {
            return null;
        }
        int len = data[1] & 0xFF;
        if ((data[0] & 0xFF) != RES_HEAD || (data[2] & 0xFF) != flag || len < 2 || data.length < len + 2) {
            return null;
        }
        ResResult r = new ResResult();
        r.resFlag = flag;
        r.resultCode = data[3] & 0xFF;
        if (r.isSuccessful() && !hasPayload(data, payloadLen)) {
            return null;
        }
        return r;
    }

    private static boolean hasPayload(byte[] data, int payloadLen) {
        return (data[1] & 0xFF) - 2 >= payloadLen;
    }

    private static long readBE(byte[] data, int from, int bytes) {
        long v = 0;
        for (int i = 0; i < bytes; i++) {
            v = (v << 8) | (data[from + i] & 0xFF);
        }
        return v;
    }

    private static String hexByte(byte b) {
        return String.format(Locale.US, "%02X", b & 0xFF);
    }
}
