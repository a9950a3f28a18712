/*
 * Holds one firmware entry: file name, date, version code, description text in two languages,
 * download URL, version type, model, device type, icname, pid, vid and firmware code. An instance
 * can be filled from a JSON object, from the twelve-argument constructor, or one field at a time
 * through the setters. The class is Serializable, so the whole object can go through Java
 * serialization. The JSON constructor uses the application's current device info only when it
 * can't read the type value.
 */
package com.qx.qgbox.entitys;

import com.qx.qgbox.activity.MyApplication;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TestFWInfo implements Serializable {
    /**
     * These are the keys the JSON constructor looks up, and they must match the JSON exactly.
     * VERSION_CODE and FILE_NAME are camel case, while the other keys use underscores.
     */
    private static final String TYPE = "type";
    private static final String ICNAME = "icname";
    private static final String VERSIONTYPE = "versiontype";
    private static final String MODEL = "model";
    private static final String UPDATE_DATE = "update_date";
    private static final String VERSION_CODE = "versionCode";
    private static final String CONTENT = "content";
    private static final String URL = "url";
    private static final String ENGLISH_CONTENT = "english_content";
    private static final String FILE_NAME = "fileName";
    private static final String PID = "pid";
    private static final String VID = "vid";
    private static final String FIRMWARE_CODE = "firmwareCode";
    /**
     * A fixed value, so serialized instances still load after the class is recompiled with
     * compatible changes.
     */
    private static final long serialVersionUID = -6072794355032667711L;

    private String fileName;
    private String update_date;
    private String versionCode;
    private String content;
    private String url;
    private String english_content;
    private String versiontype;
    private String model;
    private int type;
    private String icname;
    private String pid;
    private String vid;
    private String firmwareCode;

    public TestFWInfo() {
        super();
    }

    /**
     * Reads the fields in declaration order inside one try block. The first missing key throws,
     * the stack trace is printed, and every field after it stays null. For example, JSON without
     * "url" sets fileName, update_date, versionCode and content, but leaves url, english_content,
     * versiontype, model, icname, pid, vid and firmwareCode null, and type stays 0 because it is
     * never reached.
     */
    public TestFWInfo(JSONObject object) {
        try {
            fileName = object.getString(FILE_NAME);
            update_date = object.getString(UPDATE_DATE);
            versionCode = object.getString(VERSION_CODE);
            content = object.getString(CONTENT);
            url = object.getString(URL);
            english_content = object.getString(ENGLISH_CONTENT);
            versiontype = object.getString(VERSIONTYPE);
            model = object.getString(MODEL);
            // Only type has its own fallback. When its key is missing or can't be read as an int,
            // the device mode from the application's current device info is used instead, and
            // parsing goes on to icname.
            try {
                type = object.getInt(TYPE);
            } catch (JSONException e) {
                type = MyApplication.getmDeviceInfos().getDeviceMode();
            }
            icname = object.getString(ICNAME);
            pid = object.getString(PID);
            vid = object.getString(VID);
            firmwareCode = object.getString(FIRMWARE_CODE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets every field except firmwareCode, which stays null until setFirmwareCode is called.
     */
    public TestFWInfo(String fileName, String update_date, String versionCode,
                      String content, String url, String english_content,
                      String versiontype, String model, int type, String icname,
                      String pid, String vid) {
        super();
        this.fileName = fileName;
        this.update_date = update_date;
        this.versionCode = versionCode;
        this.content = content;
        this.url = url;
        this.english_content = english_content;
        this.versiontype = versiontype;
        this.model = model;
        this.type = type;
        this.icname = icname;
        this.pid = pid;
        this.vid = vid;
    }

    public String getFirmwareCode() {
        return firmwareCode;
    }

    public void setFirmwareCode(String firmwareCode) {
        this.firmwareCode = firmwareCode;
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

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getIcname() {
        return icname;
    }

    public void setIcname(String icname) {
        this.icname = icname;
    }

    public String getVersiontype() {
        return versiontype;
    }

    public void setVersiontype(String versiontype) {
        this.versiontype = versiontype;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUpdate_date() {
        return update_date;
    }

    public void setUpdate_date(String update_date) {
        this.update_date = update_date;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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


}
