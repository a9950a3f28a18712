package com.qx.qgbox.entitys;

import org.json.JSONObject;

/**
 * A phone chip: the current phone's (Build.BRAND, Build.MODEL, Build.HARDWARE), or one entry of
 * the server's list (GET_MTK_LIST_URL) of chips that cannot run the V3 direct mode.
 */
public class MTKChip {
    private String brand;
    private String model;
    private String hardware;

    public MTKChip(String brand, String model, String cpu) {
        this.brand = brand;
        this.model = model;
        this.hardware = cpu;
    }

    public MTKChip(JSONObject object) {
        this(object.optString("brand"), object.optString("model"), object.optString("hardware"));
    }

    public String getHardware() {
        return hardware;
    }
}
