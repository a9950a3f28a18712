package com.qx.qgbox.entitys;

import org.json.JSONObject;

/**
 * One firmware entry from the server (POST_GET_FW_INFO / POST_GET_TEST_FW_INFO). TestFWInfo reads
 * the common keys; this adds the five the update screens also need. They are read with opt*, so a
 * reply without them still parses: status and isPopTip 0, idCheck 0, the tips empty.
 */
public class FWInfo extends TestFWInfo {
    private static final String STATUS = "status";
    private static final String IS_POP_TIP = "isPopTip";
    private static final String SPECIAL_TIP = "specialTip";
    private static final String SPECIAL_TIP_EN = "specialTipEn";
    private static final String ID_CHECK = "idCheck";

    private static final long serialVersionUID = 4510843725906150342L;

    /**
     * 1 = the device must update before use (the home screen shows the blocking dialog).
     */
    private int status;
    /**
     * 1 = show specialTip / specialTipEn as a warning before updating.
     */
    private int isPopTip;
    private String specialTip;
    private String specialTipEn;
    /**
     * How the downloaded image is checked against the connected device before it is written;
     * passed on to the CommonUtils file checks.
     */
    private int idCheck;

    public FWInfo(JSONObject object) {
        super(object);
        status = object.optInt(STATUS);
        isPopTip = object.optInt(IS_POP_TIP);
        specialTip = object.optString(SPECIAL_TIP);
        specialTipEn = object.optString(SPECIAL_TIP_EN);
        idCheck = object.optInt(ID_CHECK);
    }

    public int getStatus() {
        return status;
    }

    public int getIsPopTip() {
        return isPopTip;
    }

    public String getSpecialTip() {
        return specialTip;
    }

    public String getSpecialTipEn() {
        return specialTipEn;
    }

    public int getIdCheck() {
        return idCheck;
    }
}
