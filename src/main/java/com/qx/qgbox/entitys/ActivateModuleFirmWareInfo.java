/*
 * Holds one firmware entry for the activation module, with eight string fields. It is either read
 * from a JSON object in a fixed key order or built empty and filled through setters. It implements
 * Serializable, so an instance can go through Java serialization as a unit, and toString prints
 * every field for logging.
 */
package com.qx.qgbox.entitys;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 激活模块固件信息
 */
public class ActivateModuleFirmWareInfo implements Serializable {
    /**
     * JSON keys read by the JSON constructor. They mix camel case (versionCode) and underscores
     * (english_content), so each must match the incoming key exactly.
     */
    private static final String IC_NAME = "icname",BLE_NAME= "blename",
            PID = "pid", VID = "vid",
            URL = "url", VERSION_CODE = "versionCode",
            CONTENT = "content",ENGLISH_CONTENT="english_content";

    /**
     * A fixed serial id keeps the stream id the same when fields change, so older serialized
     * copies still match by id.
     */
    private static final long serialVersionUID = -5464279349062003538L;

    private String icName,bleName,pid,vid,url,versionCode,content,english_content;

    public ActivateModuleFirmWareInfo() {
    }

    /**
     * getString throws on a missing key, and the single catch ends all remaining reads. If "pid"
     * is absent, icName and bleName are set, while pid and every later field stay null. No
     * exception reaches the caller, so a partly filled object can come back. A null jsonObject
     * gives a NullPointerException, which this catch does not handle.
     */
    public ActivateModuleFirmWareInfo(JSONObject jsonObject) {
        try {
            icName = jsonObject.getString(IC_NAME);
            bleName = jsonObject.getString(BLE_NAME);
            pid = jsonObject.getString(PID);
            vid = jsonObject.getString(VID);
            url = jsonObject.getString(URL);
            versionCode = jsonObject.getString(VERSION_CODE);
            content = jsonObject.getString(CONTENT);
            english_content = jsonObject.getString(ENGLISH_CONTENT);
        } catch (JSONException e) {
            // The failure is only printed, so callers must check fields for null themselves.
            e.printStackTrace();
        }
    }

    public String getIcName() {
        return icName;
    }

    public void setIcName(String icName) {
        this.icName = icName;
    }

    public String getBleName() {
        return bleName;
    }

    public void setBleName(String bleName) {
        this.bleName = bleName;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getEnglish_content() {
        return english_content;
    }

    public void setEnglish_content(String english_content) {
        this.english_content = english_content;
    }

    @Override
    public String toString() {
        return "ActivateModuleFirmWareInfo{" +
                "icName='" + icName + '\'' +
                ", bleName='" + bleName + '\'' +
                ", pid='" + pid + '\'' +
                ", vid='" + vid + '\'' +
                ", url='" + url + '\'' +
                ", versionCode='" + versionCode + '\'' +
                ", content='" + content + '\'' +
                ", english_content='" + english_content + '\'' +
                '}';
    }
}
