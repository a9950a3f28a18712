/*
 * Parses one JSON object into a record of seven strings and three ints, reading each value by a
 * key name held in an instance field. Instance field initializers run before the constructor body,
 * so the key fields are already set when parsing starts, even though they are declared after it.
 * Parsing happens only in the constructor. Changing a key afterwards through its setter does not
 * re-read anything. The getters and setters simply expose the parsed values and the key names.
 */
package com.qx.qgbox.entitys;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DevicesChangeModeMethod implements Serializable {

    private static final long serialVersionUID = -23211318752719467L;

    /**
     * The key names are per-instance, not static, so each object keeps and serializes its own
     * copy. The key for hid is the uppercase "HID".
     */
    private String IOS_V31 = "ios_v31";
    private String IOS_V3 = "ios_v3";
    private String MODEL = "model";
    private String ICNAME = "icName";
    private String ANDROID_V3 = "android_v3";
    private String PID = "pid";
    private String VID = "vid";
    private String HID = "HID";
    private String ANDROID_ACTIVATE = "android_activate";
    private String TYPE = "type";

    /**
     * A missing or mistyped string aborts the whole outer try, and every field after it keeps its
     * default. For example, if "icName" is absent, android_v3, pid, vid, type, hid and
     * android_activate stay null or 0. The error is only printed, and the object is still built.
     */
    public DevicesChangeModeMethod(JSONObject obj) {
        try {
            this.ios_v31 = obj.getString(IOS_V31);
            this.ios_v3 = obj.getString(IOS_V3);
            this.model = obj.getString(MODEL);
            this.icName = obj.getString(ICNAME);
            this.android_v3 = obj.getString(ANDROID_V3);
            // Each int has its own try, so a missing or non-numeric pid, vid or type becomes 0 and
            // parsing continues with the next key.
            try {
                this.pid = obj.getInt(PID);
            } catch (JSONException e) {
                this.pid = 0;
            }
            try {
                this.vid = obj.getInt(VID);
            } catch (JSONException e) {
                this.vid = 0;
            }
            try {
                this.type = obj.getInt(TYPE);
            } catch (JSONException e) {
                this.type = 0;
            }
            // These two strings are read after the ints. If "HID" fails here, the ints are already
            // set but hid and android_activate stay null.
            this.hid = obj.getString(HID);
            this.android_activate = obj.getString(ANDROID_ACTIVATE);

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    private String ios_v31;
    private String ios_v3;
    private String model;
    private String icName;
    private String android_v3;
    private int pid, vid;
    private String hid;
    private String android_activate;
    private int type;

    public String getIos_v31() {
        return ios_v31;
    }

    public void setIos_v31(String ios_v31) {
        this.ios_v31 = ios_v31;
    }

    public String getIos_v3() {
        return ios_v3;
    }

    public void setIos_v3(String ios_v3) {
        this.ios_v3 = ios_v3;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getIcName() {
        return icName;
    }

    public void setIcName(String icName) {
        this.icName = icName;
    }

    public String getAndroid_v3() {
        return android_v3;
    }

    public void setAndroid_v3(String android_v3) {
        this.android_v3 = android_v3;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getVid() {
        return vid;
    }

    public void setVid(int vid) {
        this.vid = vid;
    }

    public String getHid() {
        return hid;
    }

    public void setHid(String hid) {
        this.hid = hid;
    }

    public String getAndroid_activate() {
        return android_activate;
    }

    public void setAndroid_activate(String android_activate) {
        this.android_activate = android_activate;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * These accessors change only the stored key name. The values parsed in the constructor are
     * unaffected.
     */
    public String getIOS_V31() {
        return IOS_V31;
    }

    public void setIOS_V31(String IOS_V31) {
        this.IOS_V31 = IOS_V31;
    }

    public String getIOS_V3() {
        return IOS_V3;
    }

    public void setIOS_V3(String IOS_V3) {
        this.IOS_V3 = IOS_V3;
    }

    public String getMODEL() {
        return MODEL;
    }

    public void setMODEL(String MODEL) {
        this.MODEL = MODEL;
    }

    public String getICNAME() {
        return ICNAME;
    }

    public void setICNAME(String ICNAME) {
        this.ICNAME = ICNAME;
    }

    public String getANDROID_V3() {
        return ANDROID_V3;
    }

    public void setANDROID_V3(String ANDROID_V3) {
        this.ANDROID_V3 = ANDROID_V3;
    }

    public String getPID() {
        return PID;
    }

    public void setPID(String PID) {
        this.PID = PID;
    }

    public String getVID() {
        return VID;
    }

    public void setVID(String VID) {
        this.VID = VID;
    }

    public String getHID() {
        return HID;
    }

    public void setHID(String HID) {
        this.HID = HID;
    }

    public String getANDROID_ACTIVATE() {
        return ANDROID_ACTIVATE;
    }

    public void setANDROID_ACTIVATE(String ANDROID_ACTIVATE) {
        this.ANDROID_ACTIVATE = ANDROID_ACTIVATE;
    }

    public String getTYPE() {
        return TYPE;
    }

    public void setTYPE(String TYPE) {
        this.TYPE = TYPE;
    }
}
