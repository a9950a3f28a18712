package com.qx.qgbox.entitys;

import org.json.JSONObject;

/**
 * The app release the server offers (getAppInfo). type 1 = forced update.
 * Missing keys read as 0, so a bad reply never looks newer than the installed app.
 */
public class MyAppInfo {
    private static final String VERSION_CODE = "versionCode";
    private static final String TYPE = "type";

    private int versionCode;
    private int type;

    public MyAppInfo(JSONObject object) {
        versionCode = object.optInt(VERSION_CODE);
        type = object.optInt(TYPE);
    }

    public int getVersionCode() {
        return versionCode;
    }

    public int getType() {
        return type;
    }
}
