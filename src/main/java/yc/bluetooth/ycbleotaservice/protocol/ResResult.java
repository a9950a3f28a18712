package yc.bluetooth.ycbleotaservice.protocol;

import java.util.Locale;

/**
 * 设备应答（0xAB 帧）解析的结果，由 BleDataInteraction 的 judgeResXxx 生成。
 * 结果码 0 为成功；其余取值见 getResultCodeMean()。只有应答中带有的字段才有值，
 * 其它字段保持 -1 或 null。
 */
public class ResResult {
    private static final int RESULT_SUCCESS = 0x00;
    private static final int RESULT_UNSUPPORTED_CMD = 0x01;
    private static final int RESULT_PARAM_ERROR = 0x02;
    private static final int RESULT_WORK_MODE_ERROR = 0x03;
    private static final int RESULT_PACKET_ID_ERROR = 0x04;
    private static final int RESULT_CHECK_ERROR = 0x05;
    private static final int RESULT_FLASH_WRITE_ERROR = 0x06;

    int resFlag = -1;//应答标志：0x10..0x18
    int resultCode = -1;//结果码

    int protocolVerCode = -1;//协议版本
    int buckSize = -1;//块大小
    int packetMaxLen = -1;//数据包最大长度
    String workMode;//工作模式：00--Normal；01--OTA
    String updateFlashMode;//升级的部分：00--Normal；01--OTA；02--提示音
    long flashCheckSum = -1;//设备中指定区域的checkSum
    long upgradeFlashLength = -1;//设备收到的升级数据长度
    long upgradeFlashCheckSum = -1;//设备收到的升级数据checkSum
    int packetId = -1;//设备确认的数据包ID

    ResResult() {
    }

    public boolean isSuccessful() {
        return resultCode == RESULT_SUCCESS;
    }

    /**
     * 结果码的含义
     */
    public String getResultCodeMean() {
        switch (resultCode) {
            case RESULT_SUCCESS:
                return "成功";
            case RESULT_UNSUPPORTED_CMD:
                return "设备不支持该命令";
            case RESULT_PARAM_ERROR:
                return "命令参数错误";
            case RESULT_WORK_MODE_ERROR:
                return "设备当前工作模式不支持该操作";
            case RESULT_PACKET_ID_ERROR:
                return "升级数据包序号错误";
            case RESULT_CHECK_ERROR:
                return "数据长度或checkSum不一致";
            case RESULT_FLASH_WRITE_ERROR:
                return "设备写入Flash失败";
            default:
                return String.format(Locale.US, "未知错误码 0x%02X", resultCode & 0xFF);
        }
    }

    public int getProtocolVerCode() {
        return protocolVerCode;
    }

    public int getBuckSize() {
        return buckSize;
    }

    public int getPacketMaxLen() {
        return packetMaxLen;
    }

    public String getWorkMode() {
        return workMode;
    }

    public String getUpdateFlashMode() {
        return updateFlashMode;
    }

    public long getFlashCheckSum() {
        return flashCheckSum;
    }

    public long getUpgradeFlashLength() {
        return upgradeFlashLength;
    }

    public long getUpgradeFlashCheckSum() {
        return upgradeFlashCheckSum;
    }

    public String showProtocolVersionResult() {
        return head() + ", protocolVerCode = " + protocolVerCode;
    }

    public String showBuckSizeResult() {
        return head() + ", buckSize = " + buckSize + ", packetMaxLen = " + packetMaxLen;
    }

    public String showWorkModeResult() {
        return head() + ", workMode = " + workMode;
    }

    public String showCheckSumResult() {
        return head() + ", flashCheckSum = " + flashCheckSum;
    }

    public String showSwitchWModeResult() {
        return head() + ", workMode = " + workMode;
    }

    public String showStartResult() {
        return head() + ", updateFlashMode = " + updateFlashMode;
    }

    public String showEndResult() {
        return head() + ", updateFlashMode = " + updateFlashMode + ", upgradeFlashLength = " + upgradeFlashLength
                + ", upgradeFlashCheckSum = " + upgradeFlashCheckSum;
    }

    private String head() {
        return String.format(Locale.US, "flag = 0x%02X, resultCode = 0x%02X(%s)", resFlag & 0xFF, resultCode & 0xFF, getResultCodeMean());
    }

    @Override
    public String toString() {
        return "ResResult{" + head() + ", packetId = " + packetId + '}';
    }
}
