/*
 * Serializable data holder for app and server version numbers, Android and Harmony version
 * strings, device details, two build-channel flags, a server address and an application ID. It has
 * no logic: each field has a plain getter and setter, and nothing validates or derives a value. An
 * instance is either built empty and filled through setters, or built with the thirteen-argument
 * constructor, which sets every field except harmonyVersion and isHarmonyOs; those two change only
 * through their own setters.
 */
package com.qx.qgbox.entitys;

import java.io.Serializable;

public class AppInfo implements Serializable {

    /**
     * A fixed ID stops Java serialization from deriving one from the class shape, so adding or
     * removing fields keeps old streams readable, while a stream written under a different ID
     * fails with InvalidClassException.
     */
    private static final long serialVersionUID = 3088416623170198573L;

    private int appVersion;
    private int serverVersion;
    private String androidVersion;
    private String harmonyVersion;
    /**
     * Explicit false matches the default; neither constructor touches it, so only setHarmonyOs can
     * turn it on.
     */
    private boolean isHarmonyOs = false;
    private String brand;
    private String model;
    private String cpu;
    private String resolution;
    private String imei;
    private String versionName;

    /**
     * Unlike isHarmonyOs, these two flags are parameters of the full constructor.
     */
    private boolean isGooglePlayVersion;
    private boolean isApplicationMarketVersion;
    private String serverIp;
    private String applicationId;



    /**
     * Leaves ints at 0, booleans false and every String null until setters run.
     */
    public AppInfo() {

    }

    /**
     * Arguments bind by position and nine of them are Strings, so swapping two of those, for
     * example brand and model, still compiles and silently stores the wrong values.
     */
    public AppInfo(int appVersion, int serverVersion, String androidVersion, String brand, String model, String cpu, String resolution, String imei, String versionName, boolean isGooglePlayVersion, boolean isApplicationMarketVersion, String serverIp, String applicationId) {
        this.appVersion = appVersion;
        this.serverVersion = serverVersion;
        this.androidVersion = androidVersion;
        this.brand = brand;
        this.model = model;
        this.cpu = cpu;
        this.resolution = resolution;
        this.imei = imei;
        this.versionName = versionName;
        this.isGooglePlayVersion = isGooglePlayVersion;
        this.isApplicationMarketVersion = isApplicationMarketVersion;
        this.serverIp = serverIp;
        this.applicationId = applicationId;
    }

    /**
     * JavaBeans naming exposes this boolean as the property harmonyOs, so reflection-based tools
     * see that name rather than the field name.
     */
    public boolean isHarmonyOs() {
        return isHarmonyOs;
    }

    public void setHarmonyOs(boolean harmonyOs) {
        isHarmonyOs = harmonyOs;
    }

    public String getHarmonyVersion() {
        return harmonyVersion;
    }

    public void setHarmonyVersion(String harmonyVersion) {
        this.harmonyVersion = harmonyVersion;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public int getServerVersion() {
        return serverVersion;
    }

    public void setServerVersion(int serverVersion) {
        this.serverVersion = serverVersion;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getCpu() {
        return cpu;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    /**
     * Same boolean naming as isHarmonyOs: the bean property is googlePlayVersion.
     */
    public boolean isGooglePlayVersion() {
        return isGooglePlayVersion;
    }

    public void setGooglePlayVersion(boolean googlePlayVersion) {
        isGooglePlayVersion = googlePlayVersion;
    }

    /**
     * The bean property here is applicationMarketVersion; nothing stops this and the Google Play
     * flag from both being true.
     */
    public boolean isApplicationMarketVersion() {
        return isApplicationMarketVersion;
    }

    public void setApplicationMarketVersion(boolean applicationMarketVersion) {
        isApplicationMarketVersion = applicationMarketVersion;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

}
