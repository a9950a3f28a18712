package com.qx.qgbox.entitys;

import java.io.Serializable;

/**
 * The phone the app runs on. Held in DeviceInfos and sent with Gson (as "mPhone") in the device
 * report, so the field names are what the server sees.
 */
public class Phone implements Serializable {
    private static final long serialVersionUID = -3489153618729203764L;

    private String brand;
    private String model;
    private String androidVersion;
    private String harmonyVersion;
    private boolean isHarmonyOs;
    /**
     * Screen size as the app writes it elsewhere, e.g. "2400x1080".
     */
    private String resolution;

    public Phone(String brand, String model, String androidVersion, String harmonyVersion,
                 boolean isHarmonyOs, String resolution) {
        this.brand = brand;
        this.model = model;
        this.androidVersion = androidVersion;
        this.harmonyVersion = harmonyVersion;
        this.isHarmonyOs = isHarmonyOs;
        this.resolution = resolution;
    }

    public String getModel() {
        return model;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public String getHarmonyVersion() {
        return harmonyVersion;
    }

    public boolean isHarmonyOs() {
        return isHarmonyOs;
    }

    public String getResolution() {
        return resolution;
    }
}
