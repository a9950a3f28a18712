package yc.bluetooth.ycbleotaservice.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import yc.bluetooth.ycbleotaservice.model.FlashCheckSumInfo;

/**
 * 升级文件（.dat）解析：整片 Flash 的映像，按“行”计位置，一行一个字节，从1开始，
 * 即第 n 行是文件的第 n-1 个字节，也是设备 Flash 的地址 n-1。
 * <p>
 * 文件头（前32字节，多字节数值为小端，与参数单元 AA 55 &lt;size&gt; &lt;offset&gt; 的写法一致）：
 * <pre>
 * 0x00  4  "YCFW"
 * 0x04  4  整个文件的长度
 * 0x08  4  OTA部分的起始地址     0x0C  4  OTA部分的长度
 * 0x10  4  Normal部分的起始地址  0x14  4  Normal部分的长度
 * 0x18  4  提示音部分的起始地址  0x1C  4  提示音部分的长度
 * </pre>
 * 长度为0的部分表示文件中没有这一部分。各部分须在文件头之后、文件之内。
 * 文件读不到、文件头不对或长度与文件不符时，各部分都取不到（checkSum 为 null，数据为空）。
 */
public class FlashFileUtil {
    private static final String TAG = "FlashFileUtil";

    private static final byte[] MAGIC = {'Y', 'C', 'F', 'W'};
    private static final int HEADER_LENGTH = 32;
    private static final int PART_OTA = 0;
    private static final int PART_NORMAL = 1;
    private static final int PART_PCM = 2;
    private static final String[] PART_NAMES = {"OTA部分", "Normal部分", "提示音部分"};

    private final String filePath;
    private byte[] image;//文件内容，无效文件为 null
    private final long[] partStart = new long[3];
    private final long[] partLength = new long[3];

    public FlashFileUtil(String path) {
        filePath = path;
        byte[] data = readFile(path);
        if (data == null || data.length < HEADER_LENGTH
                || !Arrays.equals(Arrays.copyOf(data, MAGIC.length), MAGIC)
                || readLE32(data, 4) != data.length) {
            Log.e(TAG, "无效的升级文件：" + path);
            return;
        }
        for (int i = 0; i < 3; i++) {
            long start = readLE32(data, 8 + 8 * i);
            long length = readLE32(data, 12 + 8 * i);
            if (length > 0 && (start < HEADER_LENGTH || start + length > data.length)) {
                Log.e(TAG, PART_NAMES[i] + "超出文件范围：" + path);
                return;
            }
            partStart[i] = start;
            partLength[i] = length;
        }
        image = data;
    }

    public String showOtaLineInfo() {
        return lineInfo(PART_OTA);
    }

    public String showNormalLineInfo() {
        return lineInfo(PART_NORMAL);
    }

    public String showBeepLineInfo() {
        return lineInfo(PART_PCM);
    }

    public FlashCheckSumInfo getFlashOTACheckSum() {
        return checkSumInfo(PART_OTA);
    }

    public FlashCheckSumInfo getFlashNormalCheckSum() {
        return checkSumInfo(PART_NORMAL);
    }

    public FlashCheckSumInfo getFlashPCMCheckSum() {
        return checkSumInfo(PART_PCM);
    }

    /**
     * 取第 startLine 到 endLine 行（含）的数据，分成升级数据包：先按 buckSize 字节分块，
     * 每块再按 packetMaxLen - 5 字节（去掉写数据帧头与包ID）分包，所以每块的包数相同，
     * 只有最后一块可能少些。
     *
     * @return 包ID（0 起连续）-> 该包数据的十六进制字符串；参数无效时为空
     */
    public Map<Integer, String> getFlashData222(long startLine, long endLine, int buckSize, int packetMaxLen) {
        Map<Integer, String> dataMap = new LinkedHashMap<>();
        int packetDataLen = packetMaxLen - 5;
        if (image == null || startLine < 1 || endLine < startLine || endLine > image.length
                || buckSize <= 0 || packetDataLen <= 0) {
            Log.e(TAG, "getFlashData222() 参数无效: startLine = " + startLine + ", endLine = " + endLine
                    + ", buckSize = " + buckSize + ", packetMaxLen = " + packetMaxLen);
            return dataMap;
        }
        int from = (int) (startLine - 1);
        int to = (int) endLine;//不含
        int packetId = 0;
        for (int buckStart = from; buckStart < to; buckStart += buckSize) {
            int buckEnd = (int) Math.min((long) buckStart + buckSize, to);
            for (int p = buckStart; p < buckEnd; p += packetDataLen) {
                int packetEnd = Math.min(p + packetDataLen, buckEnd);
                dataMap.put(packetId++, TypeConversion.bytes2HexString(Arrays.copyOfRange(image, p, packetEnd)));
            }
        }
        return dataMap;
    }

    private FlashCheckSumInfo checkSumInfo(int part) {
        if (image == null || partLength[part] <= 0) {
            return null;
        }
        int from = (int) partStart[part];
        int to = (int) (partStart[part] + partLength[part]);
        long checkSum = DataUtils.makeChecksum(TypeConversion.bytes2HexString(Arrays.copyOfRange(image, from, to)));
        return new FlashCheckSumInfo(from + 1, to, partLength[part], checkSum);
    }

    private String lineInfo(int part) {
        FlashCheckSumInfo info = checkSumInfo(part);
        if (info == null) {
            return PART_NAMES[part] + "：无（" + filePath + "）";
        }
        return PART_NAMES[part] + "：第" + info.getStartLine() + "行 - 第" + info.getEndLine() + "行，长度 "
                + info.getDataLength() + "，checkSum = " + info.getCheckSum();
    }

    private static long readLE32(byte[] data, int from) {
        return (data[from] & 0xFFL) | ((data[from + 1] & 0xFFL) << 8)
                | ((data[from + 2] & 0xFFL) << 16) | ((data[from + 3] & 0xFFL) << 24);
    }

    private static byte[] readFile(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile() || file.length() > Integer.MAX_VALUE) {
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    return null;
                }
                read += n;
            }
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
