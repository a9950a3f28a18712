/*
 * Carries one presentation entry built from a JSON object: four text fields and an integer type,
 * with toString listing them for logs. It has no no-argument constructor, so every instance starts
 * from a JSONObject. It does not implement Serializable.
 */
package com.qx.qgbox.entitys;

import org.json.JSONObject;

public class PresentationBean {

    private String model;

    private String brand;

    private String displayPresentName;

    private int type;

    private String type_explain;

    /**
     * optString and optInt never throw. A missing key gives an empty string, and a missing or
     * non-numeric "type" gives 0, so a stored 0 cannot be told apart from an absent type. A null
     * jsonObject throws a NullPointerException at the first read.
     */
    public PresentationBean( JSONObject jsonObject) {
        model = jsonObject.optString("model");
        brand = jsonObject.optString("brand");
        displayPresentName = jsonObject.optString("displayPresentName");
        type = jsonObject.optInt("type");
        type_explain = jsonObject.optString("type_explain");
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getDisplayPresentName() {
        return displayPresentName;
    }

    public void setDisplayPresentName(String displayPresentName) {
        this.displayPresentName = displayPresentName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getType_explain() {
        return type_explain;
    }

    public void setType_explain(String type_explain) {
        this.type_explain = type_explain;
    }

    @Override
    public String toString() {
        // type is printed without quotes because it is an int, while the string fields are wrapped
        // in single quotes and print null when unset through setters.
        return "PresentationBean{" +
                "model='" + model + '\'' +
                ", brand='" + brand + '\'' +
                ", displayPresentName='" + displayPresentName + '\'' +
                ", type=" + type +
                ", type_explain='" + type_explain + '\'' +
                '}';
    }
}
