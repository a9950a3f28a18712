/*
 * Holds one Bluetooth scan result for the OTA flow: the Android BluetoothDevice, its signal
 * strength, the raw advertisement bytes and a name, filled through the constructor or the setters.
 */
package com.qx.qgbox.entitys;

import android.bluetooth.BluetoothDevice;

import java.io.Serializable;

public class OtaDevice implements Serializable {

    private static final long serialVersionUID = -1502315402280774130L;

    /**
     * Name constants of the form OTA_BM plus a model number, one per model.
     */
    public final static String OTA_DEVICE_770 = "OTA_BM770";
    public final static String OTA_DEVICE_769 = "OTA_BM769";
    public final static String OTA_DEVICE_768 = "OTA_BM768";
    public final static String OTA_DEVICE_767 = "OTA_BM767";
    public final static String OTA_DEVICE_766 = "OTA_BM766";
    public final static String OTA_DEVICE_734 = "OTA_BM734";


    private BluetoothDevice device;
    /**
     * Signal strength exactly as the caller passes it; no range is enforced.
     */
    private int rssi;
    /**
     * The array reference is stored and returned without copying, so a caller's later changes to
     * it show through this object.
     */
    private byte[] broadcastRecord;
    private String name;

    public OtaDevice() {
    }

    public OtaDevice(BluetoothDevice device, int rssi, byte[] broadcastRecord, String name) {
        this.device = device;
        this.rssi = rssi;
        this.broadcastRecord = broadcastRecord;
        this.name = name;
    }


    public BluetoothDevice getDevice() {
        return device;
    }


    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }


    public int getRssi() {
        return rssi;
    }


    public void setRssi(int rssi) {
        this.rssi = rssi;
    }


    public byte[] getBroadcastRecord() {
        return broadcastRecord;
    }


    public void setBroadcastRecord(byte[] broadcastRecord) {
        this.broadcastRecord = broadcastRecord;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
