/*
 * Holds the values used to verify a flash write once it finishes: start line, end line, data
 * length and checksum. They are filled by the constructor or the setters, and toString formats all
 * four fields for logging.
 */
package yc.bluetooth.ycbleotaservice.model;

/**
 * 烧写完成之后，校验的信息
 */
public class FlashCheckSumInfo {
    /**
     * The fields are package-private, so classes in the same package can read or change them
     * without using the accessors.
     */
    long startLine;
    long endLine;
    long dataLength;
    long checkSum;

    public FlashCheckSumInfo(long startLine, long endLine, long dataLength, long checkSum) {
        this.startLine = startLine;
        this.endLine = endLine;
        this.dataLength = dataLength;
        this.checkSum = checkSum;
    }

    public long getStartLine() {
        return startLine;
    }

    public void setStartLine(long startLine) {
        this.startLine = startLine;
    }

    public long getEndLine() {
        return endLine;
    }

    public void setEndLine(long endLine) {
        this.endLine = endLine;
    }

    public long getDataLength() {
        return dataLength;
    }

    public void setDataLength(long dataLength) {
        this.dataLength = dataLength;
    }

    public long getCheckSum() {
        return checkSum;
    }

    public void setCheckSum(long checkSum) {
        this.checkSum = checkSum;
    }

    @Override
    public String toString() {
        // The output lists the fields in constructor order, for example
        // FlashCheckSumInfo{startLine=0, endLine=9, dataLength=160, checkSum=4660}.
        return "FlashCheckSumInfo{" +
                "startLine=" + startLine +
                ", endLine=" + endLine +
                ", dataLength=" + dataLength +
                ", checkSum=" + checkSum +
                '}';
    }
}
