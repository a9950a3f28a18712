/*
 * Holds a location string and two ints, period and range. They are filled either by the no-arg
 * constructor (null, 0, 0) or by parsing a JSON object with fixed keys. The values are then read
 * and changed through plain getters and setters.
 */
package com.qx.qgbox.entitys;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GunSetupData implements Serializable {

    private static final long serialVersionUID = -3360122351733958008L;
    private static final String LOCATION   = "location";
    private static final String PERIOD   = "period";
    private static final String RANGE     = "range";


    private String location;
    private int period;
    private int range;

    public GunSetupData() {

    }

    /**
     * Period and range share one try block, so a failure on either key resets both to the fallback
     * pair 9 and 8. For example, with period 5 present and range missing, period still ends up as
     * 9.
     */
    public GunSetupData(JSONObject jsonObject) {
        try {
            this.period = jsonObject.getInt(PERIOD);
            this.range = jsonObject.getInt(RANGE);
        } catch (JSONException e) {
            this.period = 9;
            this.range  = 8;
        }

        // Location is read separately, so a missing location leaves it null without touching
        // period or range.
        try {
            this.location = jsonObject.getString(LOCATION);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getPeriod()
    {
        return period;
    }

    public void setPeriod(int period)
    {
        this.period = period;
    }

    public int getRange()
    {
        return range;
    }

    public void setRange(int range)
    {
        this.range = range;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
