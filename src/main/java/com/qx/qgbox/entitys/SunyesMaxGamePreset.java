/*
 * Describes one game preset: where its file is stored, the target app's name, package, icon and
 * icon path, a time string, a device type, an id, limits on keys, macros and macro points, a
 * selection flag and an online download URL. The fields are public and also have getters and
 * setters, so both routes read and change the same state. The class implements Serializable, and
 * its toString lists every field except none is left out, for logging.
 */
package com.qx.qgbox.entitys;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class SunyesMaxGamePreset implements Serializable {

    /**
     * A fixed serialVersionUID keeps earlier serialized forms readable after compatible changes.
     * Changing the number makes those forms fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -2219506719488823242L;

    public String presetPath;
    public Drawable icon;
    public String appName;
    public String appPackageName;
    // icon存储的路径
    public String iconPath;
    /**
     * Kept as a plain string, and the class enforces no date or time format.
     */
    public String addTime;
    public int deviceType;
    public int smgpId;

    /**
     * The three limits default to 0, and neither constructor sets them, so they stay 0 until a
     * setter or a direct field write.
     */
    public int maxKey;
    public int maxMacro;
    public int maxMacroPoint;
    public boolean isSelect;

    /**
     * 线上的preset下载地址
     */
    public String presetUrl;

    /**
     * Leaves every reference null, every int 0 and isSelect false.
     */
    public SunyesMaxGamePreset() {

    }

    /**
     * The type argument is stored in deviceType. iconPath, addTime, smgpId, the three limits and
     * presetUrl keep their defaults.
     */
    public SunyesMaxGamePreset(String presetPath, Drawable icon, String appName, String appPackageName, int type) {
        this.presetPath = presetPath;
        this.icon = icon;
        this.appName = appName;
        this.appPackageName = appPackageName;
        this.deviceType = type;
    }

    public int getMaxKey() {
        return maxKey;
    }

    public void setMaxKey(int maxKey) {
        this.maxKey = maxKey;
    }

    public int getMaxMacro() {
        return maxMacro;
    }

    public void setMaxMacro(int maxMacro) {
        this.maxMacro = maxMacro;
    }

    public int getMaxMacroPoint() {
        return maxMacroPoint;
    }

    public void setMaxMacroPoint(int maxMacroPoint) {
        this.maxMacroPoint = maxMacroPoint;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getPresetPath() {
        return presetPath;
    }

    public void setPresetPath(String presetPath) {
        this.presetPath = presetPath;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public int getSmgpId() {
        return smgpId;
    }

    public void setSmgpId(int smgpId) {
        this.smgpId = smgpId;
    }

    /**
     * Starts false and changes only when setSelect or a direct field write runs.
     */
    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getPresetUrl() {
        return presetUrl;
    }

    public void setPresetUrl(String presetUrl) {
        this.presetUrl = presetUrl;
    }

    @Override
    public String toString() {
        // The icon is printed through the Drawable's own toString, so that part of the output is
        // an object description, not image data.
        return "SunyesMaxGamePreset{" +
                "presetPath='" + presetPath + '\'' +
                ", icon=" + icon +
                ", appName='" + appName + '\'' +
                ", appPackageName='" + appPackageName + '\'' +
                ", iconPath='" + iconPath + '\'' +
                ", addTime='" + addTime + '\'' +
                ", deviceType=" + deviceType +
                ", smgpId=" + smgpId +
                ", maxKey=" + maxKey +
                ", maxMacro=" + maxMacro +
                ", maxMacroPoint=" + maxMacroPoint +
                ", presetUrl='" + presetUrl + '\'' +
                ", isSelect=" + isSelect +
                '}';
    }
}
