/*
 * Builds and sends the byte commands of a USB firmware update and holds the byte-order helpers
 * these commands use. Each send goes straight to USBService.sendData, and no state is kept here,
 * so the caller drives the steps and tracks the offset. The intTo... helpers return numbers high
 * byte first, while the commands carry them low byte first, which is why the builders index those
 * arrays backwards. Image data goes out in chunks of at most 4096 bytes, each located by its byte
 * offset.
 */
package com.qx.qgbox.usb.utils;

import com.qx.qgbox.usb.USBService;
import com.qx.qgbox.usb.entitys.ImgHdr;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class USBOtaUtils {

    /**
     * Keeps only the low 16 bits, high byte first, so 0x12345 gives {0x23, 0x45}.
     */
    public static byte[] intToByteArray(int res) {
        byte[] targets = new byte[2];
        targets[0] = (byte) ((res >> 8) & 0xFF);
        targets[1] = (byte) (res & 0xFF);
        return targets;
    }

    public static byte[] intTo3ByteArray(int res) {
        byte[] targets = new byte[3];
        targets[0] = (byte) ((res >> 16) & 0xFF);
        targets[1] = (byte) ((res >> 8) & 0xFF);
        targets[2] = (byte) (res & 0xFF);
        return targets;
    }


    /**
     * Masking with 0xFF after the arithmetic shift leaves one byte per slot, so negative values
     * split cleanly too: -1 gives four 0xFF bytes.
     */
    public static byte[] intTo4ByteArray(int res) {
        byte[] targets = new byte[4];
        targets[0] = (byte) ((res >> 24) & 0xFF);
        targets[1] = (byte) ((res >> 16) & 0xFF);
        targets[2] = (byte) ((res >> 8) & 0xFF);
        targets[3] = (byte) (res & 0xFF);
        return targets;
    }

    public static byte[] convertFileToByteArray(String filePath) throws IOException {
        File file = new File(filePath);
        FileInputStream fis = new FileInputStream(file);
        byte[] originBytes = new byte[(int) file.length()];
        fis.read(originBytes);
        fis.close();
        return originBytes;
    }

    public static int getCheckSum(byte[] bytes) {
        int checkSum = 0;
        for (byte aByte : bytes) {
            // Masking treats each byte as 0 to 255, so {(byte) 0xFF, 0x01} sums to 256, not 0.
            checkSum += aByte & 0xFF;
        }
        return checkSum;
    }

    /**
     * @param otaBytes otafile
     * @return pid vid
     */
    public static int[] getVidPid(byte[] otaBytes) {

        // Scanning starts at offset 0x6000 and stops 12 bytes before the end, so the eight marker
        // bytes and the four id bytes after them stay in range. Images of 0x600C bytes or fewer
        // return null at once.
        for (int i = 0x006000; i < otaBytes.length - 12; i++) {
            if (otaBytes[i] == 0x5A && otaBytes[i + 1] == (byte) 0xA5 && otaBytes[i + 2] == (byte) 0xA5
                    && otaBytes[i + 3] == 0x5A && otaBytes[i + 4] == 0x12 && otaBytes[i + 5] == 0x34
                    && otaBytes[i + 6] == 0x56 && otaBytes[i + 7] == 0x78) {
                // The earlier byte of each pair is the high byte: bytes 0x01 and 0x02 at i+8 and
                // i+9 give pid 0x0102, and vid is read the same way from i+10 and i+11.
                int pid = getIntegerByBit(otaBytes[i + 9], otaBytes[i + 8]);
                int vid = getIntegerByBit(otaBytes[i + 11], otaBytes[i + 10]);

                int[] vid_pid = new int[2];
                vid_pid[0] = pid;
                vid_pid[1] = vid;
                return vid_pid;
            }
        }

        return null;
    }

    public static void sendNormalCmd(byte[] cmd) {
        USBService.sendData(cmd);
    }

    public static void bootloader() {
        byte[] cmdBytes = new byte[]{0x10, 0x03, 0x1F};
        USBOtaUtils.sendNormalCmd(cmdBytes);
    }

    /**
     * Sends two header bytes, then the image length in three bytes low byte first. A length of
     * 0x012345 goes out as 0x45, 0x23, 0x01, and lengths above 0xFFFFFF lose their top bits.
     */
    public static void startOta(ImgHdr imgHdr) {
        byte[] sendBytes = new byte[]{(byte) 0xBA, (byte) 0xC0,
                intTo3ByteArray(imgHdr.getDataLength())[2],
                intTo3ByteArray(imgHdr.getDataLength())[1],
                intTo3ByteArray(imgHdr.getDataLength())[0]};
        USBOtaUtils.sendNormalCmd(sendBytes);
    }

    public static boolean isVerificationPassed(ImgHdr imgHdr, byte[] result) {
        // Unlike getVidPid, this reads low byte first: result bytes 2 and 3 give vid and bytes 4
        // and 5 give pid, so result must hold at least six bytes.
        int vid = getIntegerByBit(result[2], result[3]);
        int pid = getIntegerByBit(result[4], result[5]);

        return (pid == imgHdr.getPid() && vid == imgHdr.getVid());
    }

    public static void sendDataIndexAndLength(ImgHdr imgHdr, int otaBytesOffset) {
        // The chunk is the rest of the image capped at 4096 bytes; for a 10000-byte image at
        // offset 8192 this is 1808.
        int sendUsbOtaDataLength = Math.min(imgHdr.getDataLength() - otaBytesOffset, 4096);

        // The offset goes out as four bytes and the chunk length as two, each low byte first, so
        // offset 4096 becomes 0x00, 0x10, 0x00, 0x00.
        byte[] sendBytes = new byte[]{(byte) 0xBA, (byte) 0xC1,
                intTo4ByteArray(otaBytesOffset)[3],
                intTo4ByteArray(otaBytesOffset)[2],
                intTo4ByteArray(otaBytesOffset)[1],
                intTo4ByteArray(otaBytesOffset)[0],
                intToByteArray(sendUsbOtaDataLength)[1],
                intToByteArray(sendUsbOtaDataLength)[0]};

        USBOtaUtils.sendNormalCmd(sendBytes);
    }

    public static void sendUSBOtaData(ImgHdr imgHdr, int otaBytesOffset) {
        int sendUsbOtaDataLength = Math.min(imgHdr.getDataLength() - otaBytesOffset, 4096);

        byte[] sendOtaBytes = new byte[sendUsbOtaDataLength];
        System.arraycopy(imgHdr.getOtaBytes(), otaBytesOffset, sendOtaBytes, 0, sendOtaBytes.length);
        USBOtaUtils.sendNormalCmd(sendOtaBytes);
    }

    /**
     * Sums the chunk at this offset the way getCheckSum does, then sends the offset and the sum as
     * four bytes each, low byte first, after two header bytes, and returns the sum.
     */
    public static int sendEndBlock(ImgHdr imgHdr, int otaBytesOffset) {
        int sendUsbOtaDataLength = Math.min(imgHdr.getDataLength() - otaBytesOffset, 4096);
        byte[] sendOtaBytes = new byte[sendUsbOtaDataLength];
        System.arraycopy(imgHdr.getOtaBytes(), otaBytesOffset, sendOtaBytes, 0, sendOtaBytes.length);
        int checkSum = USBOtaUtils.getCheckSum(sendOtaBytes);

        byte[] sendChecksumBytes = new byte[]{(byte) 0xBA, (byte) 0xC3,
                intTo4ByteArray(otaBytesOffset)[3],
                intTo4ByteArray(otaBytesOffset)[2],
                intTo4ByteArray(otaBytesOffset)[1],
                intTo4ByteArray(otaBytesOffset)[0],

                intTo4ByteArray(checkSum)[3],
                intTo4ByteArray(checkSum)[2],
                intTo4ByteArray(checkSum)[1],
                intTo4ByteArray(checkSum)[0]};

        USBOtaUtils.sendNormalCmd(sendChecksumBytes);

        return checkSum;
    }

    /**
     * Sends the total length and the given checksum, each as four bytes low byte first, after two
     * header bytes.
     */
    public static void sendEndOta(int checkSum, int dataLength) {
        byte[] sendEndOTABytes = new byte[]{(byte) 0xBA, (byte) 0xC2,
                intTo4ByteArray(dataLength)[3],
                intTo4ByteArray(dataLength)[2],
                intTo4ByteArray(dataLength)[1],
                intTo4ByteArray(dataLength)[0],

                intTo4ByteArray(checkSum)[3],
                intTo4ByteArray(checkSum)[2],
                intTo4ByteArray(checkSum)[1],
                intTo4ByteArray(checkSum)[0]

        };

        USBOtaUtils.sendNormalCmd(sendEndOTABytes);
    }

    public static void otaSuccessResetDevice() {
        byte[] bytes = new byte[]{(byte) 0xBA, (byte) 0xFF};
        USBOtaUtils.sendNormalCmd(bytes);
    }

    /**
     * Joins four bytes high byte first, masking each to 0 to 255 before the shift, so 0x01, 0x02,
     * 0x03, 0x04 gives 0x01020304.
     */
    public static int getIntegerBy4Bit(byte data1, byte data2, byte data3, byte data4) {
        int num1 = data1 & 0xFF;
        int num2 = data2 & 0xFF;
        int num3 = data3 & 0xFF;
        int num4 = data4 & 0xFF;
        return num1 << 24 | num2 << 16 | num3 << 8 | num4;
    }

    /**
     * The first argument is the low byte; getVidPid passes its bytes swapped so that it reads them
     * high byte first.
     */
    public static int getIntegerByBit(byte dataL, byte dataH) {
        int data1 = dataL & 0xFF;
        int data2 = dataH & 0xFF;
        return data1 | data2 << 8;
    }

}
