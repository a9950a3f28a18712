package com.qx.qgbox.entitys;

/**
 * One tile of the home preset grid. dataOrg 0: an official preset from the server
 * (postGetGamePresetList), shown by game name and logo URL. dataOrg 1: a local preset, a copy of a
 * SunyesMaxGamePreset row, shown by app name and icon file. Getters of the other kind's fields
 * answer null (or 0).
 */
public class OfficialGamePreset {
    /**
     * 0 = from the server, 1 = local.
     */
    private int dataOrg;

    // dataOrg 0, JSON keys in brackets
    /** [eurl] the preset as a txt file; preferred over presetUrl when present */
    private String presetTxtFileUrl;
    /** [logo] */
    private String gameLogoUrl;
    private int gameId;
    /** [handlePic] preview for a gamepad */
    private String handlePicUrl;
    /** [thronePic] preview for device mode 0 */
    private String thronePicUrl;
    /** [name] */
    private String gameName;
    /** store page of the game */
    private String android_url;
    /** preview for a single-handed device (makeup 2) */
    private String android_singlePic;
    /** preview made for this device; preferred over the others when it is a picture URL */
    private String exclusivePic;
    private int presetId;
    private String create_date;

    // dataOrg 1
    private int smgpId;
    private String appName;
    private String appPackageName;
    private String iconPath;
    private String presetPath;

    // both ([url] for dataOrg 0)
    private String presetUrl;
    private int maxKey;
    private int maxMacro;
    private int maxMacroPoint;

    public OfficialGamePreset(SunyesMaxGamePreset preset, int dataOrg) {
        this.dataOrg = dataOrg;
        this.smgpId = preset.getSmgpId();
        this.appName = preset.getAppName();
        this.appPackageName = preset.getAppPackageName();
        this.iconPath = preset.getIconPath();
        this.presetPath = preset.getPresetPath();
        this.presetUrl = preset.getPresetUrl();
        this.maxKey = preset.getMaxKey();
        this.maxMacro = preset.getMaxMacro();
        this.maxMacroPoint = preset.getMaxMacroPoint();
    }

    public OfficialGamePreset(String eurl, String url, String logo, int gameId, String handlePic,
                              String thronePic, String name, String android_url, int dataOrg,
                              String android_singlePic, String exclusivePic, int maxKey,
                              int maxMacro, int maxMacroPoint, int presetId, String create_date) {
        this.presetTxtFileUrl = eurl;
        this.presetUrl = url;
        this.gameLogoUrl = logo;
        this.gameId = gameId;
        this.handlePicUrl = handlePic;
        this.thronePicUrl = thronePic;
        this.gameName = name;
        this.android_url = android_url;
        this.dataOrg = dataOrg;
        this.android_singlePic = android_singlePic;
        this.exclusivePic = exclusivePic;
        this.maxKey = maxKey;
        this.maxMacro = maxMacro;
        this.maxMacroPoint = maxMacroPoint;
        this.presetId = presetId;
        this.create_date = create_date;
    }

    public int getDataOrg() {
        return dataOrg;
    }

    public String getPresetTxtFileUrl() {
        return presetTxtFileUrl;
    }

    public String getGameLogoUrl() {
        return gameLogoUrl;
    }

    public int getGameId() {
        return gameId;
    }

    public String getHandlePicUrl() {
        return handlePicUrl;
    }

    public String getThronePicUrl() {
        return thronePicUrl;
    }

    public String getGameName() {
        return gameName;
    }

    public String getAndroid_url() {
        return android_url;
    }

    public String getAndroid_singlePic() {
        return android_singlePic;
    }

    public String getExclusivePic() {
        return exclusivePic;
    }

    public String getCreate_date() {
        return create_date;
    }

    public int getSmgpId() {
        return smgpId;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getPresetPath() {
        return presetPath;
    }

    public String getPresetUrl() {
        return presetUrl;
    }

    public int getMaxKey() {
        return maxKey;
    }

    public int getMaxMacro() {
        return maxMacro;
    }

    public int getMaxMacroPoint() {
        return maxMacroPoint;
    }
}
