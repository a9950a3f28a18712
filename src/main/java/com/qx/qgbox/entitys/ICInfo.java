/*
 * Describes one chip with a full name, a short name, a type string and four capability flags. It
 * can be built empty, from explicit values, or from a JSON object whose keys are the public
 * constants. The JSON path never throws. Missing strings become empty strings, and each flag is
 * true only when its key holds exactly 1. The flags are read through isSupport… getters and
 * changed through setSupport… setters.
 */
package com.qx.qgbox.entitys;

import java.io.Serializable;

import org.json.JSONObject;

public class ICInfo implements Serializable {

    private static final long serialVersionUID = 5009678086042194319L;

    /**
     * Public so other code can build or read JSON using the same keys this class parses.
     */
    public static final String IS_SUPPORT_PORTRAIT                 = "isSupportPortrait";
    public static final String IS_SUPPORT_CHANGE_MODE_BY_CMD       = "isSupportChangeModeByCmd";
    public static final String IS_SUPPORT_ENCRYPTION_VERIFICATION  = "isSupportEncryptionVerification";
    public static final String IS_SUPPORT_ADDRESS_DETECTION        = "isSupportAddressDetection";
    public static final String IC_NAME                             = "name";
    public static final String IC_TYPE                             = "ictype";
    public static final String IC_FULL_NAME                        = "icfullname";


    private String icFullName;
    private String name;
    private String icType;
    /**
     * These four flags default to false unless set by a constructor or setter.
     */
    private boolean isSupportPortrait;
    private boolean isSupportChangeModeByCmd;
    private boolean isSupportEncryptionVerification;
    private boolean isSupportAddressDetection;


    public ICInfo() {

    }

    public ICInfo(String icFullName, String name, String icType, boolean isSupportPortrait, boolean isSupportChangeModeByCmd, boolean isSupportEncryptionVerification, boolean isSupportAddressDetection) {
        this.icFullName = icFullName;
        this.name = name;
        this.icType = icType;
        this.isSupportPortrait = isSupportPortrait;
        this.isSupportChangeModeByCmd = isSupportChangeModeByCmd;
        this.isSupportEncryptionVerification = isSupportEncryptionVerification;
        this.isSupportAddressDetection = isSupportAddressDetection;
    }

    /**
     * optString returns "" for an absent key, so a missing name, full name or type becomes empty
     * rather than null.
     */
    public ICInfo(JSONObject jsonObject) {
        this.name = jsonObject.optString(IC_NAME);
        this.icFullName = jsonObject.optString(IC_FULL_NAME);
        this.icType = jsonObject.optString(IC_TYPE);

        this.icType = jsonObject.optString(IC_TYPE);
        // optInt returns 0 for an absent or non-numeric value, and only an exact 1 sets a flag. A
        // value of 2, or a missing key, gives false.
        this.isSupportPortrait= jsonObject.optInt(IS_SUPPORT_PORTRAIT) == 1;
        this.isSupportChangeModeByCmd = jsonObject.optInt(IS_SUPPORT_CHANGE_MODE_BY_CMD) == 1;
        this.isSupportEncryptionVerification= jsonObject.optInt(IS_SUPPORT_ENCRYPTION_VERIFICATION) == 1;
        this.isSupportAddressDetection = jsonObject.optInt(IS_SUPPORT_ADDRESS_DETECTION) == 1;


    }



    public String getIcFullName() {
        return icFullName;
    }

    public void setIcFullName(String icFullName) {
        this.icFullName = icFullName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcType() {
        return icType;
    }

    public void setIcType(String icType) {
        this.icType = icType;
    }


    public boolean isSupportPortrait() {
        return isSupportPortrait;
    }

    public void setSupportPortrait(boolean supportPortrait) {
        isSupportPortrait = supportPortrait;
    }

    public boolean isSupportChangeModeByCmd() {
        return isSupportChangeModeByCmd;
    }

    public void setSupportChangeModeByCmd(boolean supportChangeModeByCmd) {
        isSupportChangeModeByCmd = supportChangeModeByCmd;
    }

    public boolean isSupportEncryptionVerification() {
        return isSupportEncryptionVerification;
    }

    public void setSupportEncryptionVerification(boolean supportEncryptionVerification) {
        isSupportEncryptionVerification = supportEncryptionVerification;
    }

    public boolean isSupportAddressDetection() {
        return isSupportAddressDetection;
    }

    public void setSupportAddressDetection(boolean supportAddressDetection) {
        isSupportAddressDetection = supportAddressDetection;
    }

    /**
     * Prints all seven fields, quoting the three strings.
     */
    @Override
    public String toString() {
        return "ICInfo{" +
                "icFullName='" + icFullName + '\'' +
                ", name='" + name + '\'' +
                ", icType='" + icType + '\'' +
                ", isSupportPortrait=" + isSupportPortrait +
                ", isSupportChangeModeByCmd=" + isSupportChangeModeByCmd +
                ", isSupportEncryptionVerification=" + isSupportEncryptionVerification +
                ", isSupportAddressDetection=" + isSupportAddressDetection +
                '}';
    }
}
