/*
 * Holds one preset entry taken from an online listing: preset name, game name and icon, package
 * name, download URL, limits on keys, macro points and macros, a device string and a selection
 * flag. The JSON constructor copies each field by its exact key name. isSelect is never read from
 * JSON, so it starts false and is changed only through setSelect. Everything else is a plain
 * getter and setter pair.
 */
package com.qx.qgbox.entitys;

import org.json.JSONObject;

/**
 * 同步线上preset的信息
 */
public class SyncPresetInfo {
    private String preset_name;
    private String game;
    private String game_icon;
    private String pkgname;
    private String url;
    private int maxKey;
    private int maxMacroPoint;
    private int maxMacro;
    /**
     * Kept as a string as received, not parsed into a number.
     */
    private String device;
    /**
     * Local selection state only: it is not part of the JSON input.
     */
    private boolean isSelect;

    /**
     * Leaves every string null, every limit 0 and isSelect false.
     */
    public SyncPresetInfo() {

    }

    /**
     * Keys are matched exactly as written, mixing snake_case ("preset_name") with camelCase
     * ("maxKey"), so a key spelled another way counts as missing. A null jsonObject throws
     * NullPointerException.
     */
    public SyncPresetInfo(JSONObject jsonObject) {
        this.preset_name = jsonObject.optString("preset_name");
        this.game = jsonObject.optString("game");
        this.game_icon = jsonObject.optString("game_icon");
        this.pkgname = jsonObject.optString("pkgname");
        this.url = jsonObject.optString("url");
        // optInt returns 0 when the key is missing or its value cannot be read as a number, and it
        // converts a numeric string such as "12" to 12. A bad limit therefore reads as 0 instead
        // of raising an error.
        this.maxKey = jsonObject.optInt("maxKey");
        this.maxMacroPoint = jsonObject.optInt("maxMacroPoint");
        this.maxMacro = jsonObject.optInt("maxMacro");
        // optString gives an empty string for a missing key, so an absent device is empty, not
        // null.
        this.device = jsonObject.optString("device");
    }

    public String getPreset_name() {
        return preset_name;
    }

    public void setPreset_name(String preset_name) {
        this.preset_name = preset_name;
    }

    public String getGame() {
        return game;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public String getGame_icon() {
        return game_icon;
    }

    public void setGame_icon(String game_icon) {
        this.game_icon = game_icon;
    }

    public String getPkgname() {
        return pkgname;
    }

    public void setPkgname(String pkgname) {
        this.pkgname = pkgname;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getMaxKey() {
        return maxKey;
    }

    public void setMaxKey(int maxKey) {
        this.maxKey = maxKey;
    }

    public int getMaxMacroPoint() {
        return maxMacroPoint;
    }

    public void setMaxMacroPoint(int maxMacroPoint) {
        this.maxMacroPoint = maxMacroPoint;
    }

    public int getMaxMacro() {
        return maxMacro;
    }

    public void setMaxMacro(int maxMacro) {
        this.maxMacro = maxMacro;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    @Override
    public String toString() {
        // Prints every field, including isSelect, so it is suited to logging a parsed entry.
        return "SyncPresetInfo{" +
                "preset_name='" + preset_name + '\'' +
                ", game='" + game + '\'' +
                ", game_icon='" + game_icon + '\'' +
                ", pkgname='" + pkgname + '\'' +
                ", url='" + url + '\'' +
                ", maxKey=" + maxKey +
                ", maxMacroPoint=" + maxMacroPoint +
                ", maxMacro=" + maxMacro +
                ", device='" + device + '\'' +
                ", isSelect=" + isSelect +
                '}';
    }
}
