package yc.bluetooth.ycbleotaservice.util;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * BLE 广播数据（scanRecord）解析。广播数据由若干 AD 结构组成：长度 L（1字节，含类型），
 * 类型（1字节），数据（L-1字节）；长度为0的结构表示后面是补齐的0。
 * 例如 "05 FF 0E 05 21 11" 是厂商数据（0xFF），厂商ID 0x050E（小端，即1294），数据 21 11。
 */
public class ScanRecordUtil {

    private static final int TYPE_LOCAL_NAME_SHORT = 0x08;
    private static final int TYPE_LOCAL_NAME_COMPLETE = 0x09;
    private static final int TYPE_MANUFACTURER_SPECIFIC_DATA = 0xFF;

    /** 去掉补齐0之后的原始广播数据 */
    private final byte[] bytes;
    private final String deviceName;
    /** 厂商ID -> 厂商数据 */
    private final Map<Integer, byte[]> manufacturerData;

    private ScanRecordUtil(byte[] bytes, String deviceName, Map<Integer, byte[]> manufacturerData) {
        this.bytes = bytes;
        this.deviceName = deviceName;
        this.manufacturerData = manufacturerData;
    }

    /**
     * 解析广播数据。null、空数据或某个 AD 结构越界时返回 null。
     */
    public static ScanRecordUtil parseFromBytes(byte[] scanRecord) {
        if (scanRecord == null || scanRecord.length == 0) {
            return null;
        }
        int pos = 0;
        String name = null;
        Map<Integer, byte[]> manufacturer = new LinkedHashMap<>();
        while (pos < scanRecord.length) {
            int len = scanRecord[pos] & 0xFF;
            if (len == 0) {
                break;
            }
            if (pos + len >= scanRecord.length) {
                return null;
            }
            int type = scanRecord[pos + 1] & 0xFF;
            byte[] data = Arrays.copyOfRange(scanRecord, pos + 2, pos + 1 + len);
            if (type == TYPE_LOCAL_NAME_COMPLETE || (type == TYPE_LOCAL_NAME_SHORT && name == null)) {
                name = new String(data);
            } else if (type == TYPE_MANUFACTURER_SPECIFIC_DATA && data.length >= 2) {
                int id = (data[0] & 0xFF) | ((data[1] & 0xFF) << 8);
                manufacturer.put(id, Arrays.copyOfRange(data, 2, data.length));
            }
            pos += len + 1;
        }
        if (pos == 0) {
            return null;
        }
        return new ScanRecordUtil(Arrays.copyOf(scanRecord, pos), name, manufacturer);
    }

    /**
     * 原始广播数据（到最后一个 AD 结构为止，不含补齐的0）
     */
    public byte[] getBytes() {
        return bytes;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("ScanRecordUtil{deviceName=").append(deviceName).append(", manufacturerData={");
        boolean first = true;
        for (Map.Entry<Integer, byte[]> e : manufacturerData.entrySet()) {
            if (!first) sb.append(", ");
            first = false;
            sb.append(String.format(Locale.US, "0x%04X", e.getKey())).append('=').append(TypeConversion.bytes2HexString(e.getValue()));
        }
        return sb.append("}}").toString();
    }
}
