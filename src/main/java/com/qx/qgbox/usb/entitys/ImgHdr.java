/*
 * Describes a firmware image to be sent over USB: the raw bytes, their length, an unsigned byte
 * sum, and the pid and vid found inside the image. It also has a spare checksum slot that is
 * filled only through its setter.
 */
package com.qx.qgbox.usb.entitys;

import com.qx.qgbox.usb.utils.USBOtaUtils;

import java.io.Serializable;

public class ImgHdr implements Serializable {

    private static final long serialVersionUID = -6545870897965815178L;

    private int pid;
    private int vid;
    private byte[] otaBytes;
    private int dataLength;
    private int checkSum;
    private int lastCheckSum;

    public ImgHdr() {

    }

    /**
     * Derives every field except lastCheckSum from otaData, which must not be null, and keeps the
     * array by reference. When USBOtaUtils.getVidPid finds no marker, pid and vid both take the
     * image length instead, so a 1000-byte image without a marker gets pid 1000 and vid 1000.
     */
    public ImgHdr(byte[] otaData) {
        otaBytes = otaData;
        checkSum = USBOtaUtils.getCheckSum(otaData);
        dataLength = otaData.length;
        int[] pid_vid = USBOtaUtils.getVidPid(otaData);
        if (pid_vid != null) {
            pid = pid_vid[0];
            vid = pid_vid[1];
        } else {
            pid = otaData.length;
            vid = otaData.length;
        }

    }

    public byte[] getOtaBytes() {
        return otaBytes;
    }

    public void setOtaBytes(byte[] otaBytes) {
        this.otaBytes = otaBytes;
    }

    public int getCheckSum() {
        return checkSum;
    }

    public void setCheckSum(int checkSum) {
        this.checkSum = checkSum;
    }

    public int getDataLength() {
        return dataLength;
    }

    public void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getVid() {
        return vid;
    }

    public void setVid(int vid) {
        this.vid = vid;
    }

    public int getLastCheckSum() {
        return lastCheckSum;
    }

    public void setLastCheckSum(int lastCheckSum) {
        this.lastCheckSum = lastCheckSum;
    }
}
