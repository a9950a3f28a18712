/*
 * Holds one device record read from JSON as the strings model, create_date and device. It has no
 * explicit serial id, so Java serialization computes one from the class shape.
 */
package com.qx.qgbox.entitys;

import java.io.Serializable;

import org.json.JSONObject;

public class DeviceList implements Serializable {

    private String model;
    private String create_date;

    private String device;

    public DeviceList() {
    }

    /**
     * optString gives an empty string for a missing key, so these fields are non-null here,
     * whereas the no-argument constructor leaves them null.
     */
    public DeviceList(JSONObject jsonObject) {
        model = jsonObject.optString("model");
        create_date = jsonObject.optString("create_date");
        device = jsonObject.optString("device");
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }
}
