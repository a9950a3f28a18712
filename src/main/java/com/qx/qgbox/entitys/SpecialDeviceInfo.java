/*
 * Describes a device by its model name and its vendor and product ids written as hex strings. It
 * is built either from a JSONObject or from three plain strings, and it offers accessors plus a
 * toString for logging.
 */
package com.qx.qgbox.entitys;

import org.json.JSONObject;

public class SpecialDeviceInfo {
    private String model;
    private String hex_vid;
    private String hex_pid;

    public SpecialDeviceInfo(JSONObject deviceJsonObject) {
        // optString returns an empty string instead of throwing when a key is missing, so an
        // absent field becomes empty, not null. A null deviceJsonObject throws
        // NullPointerException.
        this.model = deviceJsonObject.optString("model");
        this.hex_vid = deviceJsonObject.optString("hex_vid");
        this.hex_pid = deviceJsonObject.optString("hex_pid");
    }

    /**
     * Unlike the JSON constructor, this one stores null arguments as null.
     */
    public SpecialDeviceInfo(String model, String hex_vid, String hex_pid) {
        this.model = model;
        this.hex_vid = hex_vid;
        this.hex_pid = hex_pid;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getHex_vid() {
        return hex_vid;
    }

    public void setHex_vid(String hex_vid) {
        this.hex_vid = hex_vid;
    }

    public String getHex_pid() {
        return hex_pid;
    }

    public void setHex_pid(String hex_pid) {
        this.hex_pid = hex_pid;
    }

    @Override
    public String toString() {
        return "SpecialDeviceInfo{" +
                "model='" + model + '\'' +
                ", hex_vid='" + hex_vid + '\'' +
                ", hex_pid='" + hex_pid + '\'' +
                '}';
    }
}
