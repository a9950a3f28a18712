/*
 * Turns a JSON reply text into a code, a message and an optional data object.
 */
package com.qx.qgbox.entitys;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultInfo {
    /**
     * These defaults stay when parseJson gets text that is not valid JSON: code remains 0 and
     * message remains "parse error".
     */
    private int code = 0;
    private String message = "parse error";
    private JSONObject data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public JSONObject getData() {
        return data;
    }

    public ResultInfo parseJson(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            this.code = obj.optInt("code", 0);
            // For valid JSON a missing message becomes an empty string, and a missing or
            // non-object data becomes null.
            this.message = obj.optString("message", "");
            this.data = obj.optJSONObject("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns itself so the parse can be chained straight after construction.
        return this;
    }
}
