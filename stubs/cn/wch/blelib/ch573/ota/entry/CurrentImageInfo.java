// Stand-in for WCH's BLE library (cn.wch.blelib, not served): the image a CH573 runs now, as its
// image-info answer tells it.
package cn.wch.blelib.ch573.ota.entry;

public class CurrentImageInfo {
    private final ImageType type;
    private final int offset;
    private final int blockSize;

    public CurrentImageInfo(ImageType type, int offset, int blockSize) {
        this.type = type;
        this.offset = offset;
        this.blockSize = blockSize;
    }

    public ImageType getType() {
        return type;
    }

    /** Where the running image starts in flash. */
    public int getOffset() {
        return offset;
    }

    /** Flash erase block size. */
    public int getBlockSize() {
        return blockSize;
    }
}
