/*
 * Static parsers for server replies shaped as an object with an integer "code" and an array
 * "data", turning each array element into an entity through that entity's JSONObject constructor.
 * Each parser returns a result only when code is 1000 and data is non-empty. Every exception is
 * swallowed, so null stands for malformed JSON, missing keys, another code, an empty array or a
 * failing element alike.
 */
package com.qx.qgbox.utils;

import cn.wch.blelib.utils.LogUtil;

import com.qx.qgbox.entitys.DeviceList;
import com.qx.qgbox.entitys.ICInfo;
import com.qx.qgbox.entitys.NotifyMsg;
import com.qx.qgbox.entitys.PresentationBean;
import com.qx.qgbox.entitys.SpecialDeviceInfo;
import com.qx.qgbox.entitys.SyncPresetInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseUtil {

    /**
     * Only the first array element is converted; any later elements are ignored.
     */
    public static NotifyMsg getNotifyMsg(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // getInt throws when "code" is absent or not numeric, which ends in the catch and a
            // null return.
            int code = jsonObject.getInt("code");
            if (code == 1000) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray.length() > 0) {
                    // The cast throws if the element is not an object, which also yields null.
                    return new NotifyMsg((JSONObject) jsonArray.get(0));
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * The list is returned only when non-empty, so callers get null rather than an empty list and
     * must check for it. One bad element discards the whole list.
     */
    public static ArrayList<ICInfo> getICInfoList(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            int code = jsonObject.getInt("code");
            if (code == 1000) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                ArrayList<ICInfo> list = new ArrayList<>();
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(new ICInfo((JSONObject) jsonArray.get(i)));
                    }
                    return list;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Same contract as getICInfoList: null on any failure, on a code other than 1000 or on an
     * empty array.
     */
    public static ArrayList<SpecialDeviceInfo> getSpecialDeviceInfoList(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            int code = jsonObject.getInt("code");
            if (code == 1000) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                ArrayList<SpecialDeviceInfo> list = new ArrayList<>();
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(new SpecialDeviceInfo((JSONObject) jsonArray.get(i)));
                    }
                    return list;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Same contract as getICInfoList, building SyncPresetInfo entries.
     */
    public static ArrayList<SyncPresetInfo> getSyncPresetList(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            int code = jsonObject.getInt("code");
            if (code == 1000) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                ArrayList<SyncPresetInfo> list = new ArrayList<>();
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(new SyncPresetInfo((JSONObject) jsonArray.get(i)));
                    }
                    return list;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static ArrayList<DeviceList> getDeviceList(String jsonStr) {
        try {
            // Logs the full raw reply before parsing, so the log also shows replies that end up
            // returning null.
            LogUtil.d("getDeviceList jsonStr = " + jsonStr);
            JSONObject jsonObject = new JSONObject(jsonStr);
            int code = jsonObject.getInt("code");
            if (code == 1000) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                ArrayList<DeviceList> list = new ArrayList<>();
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(new DeviceList((JSONObject) jsonArray.get(i)));
                    }
                    return list;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static ArrayList<PresentationBean> getDisplayPresent(String jsonStr) {
        try {
            // Logs the raw reply for the same reason as getDeviceList before building
            // PresentationBean entries.
            LogUtil.d("getDisplayPresent jsonStr = " + jsonStr);
            JSONObject jsonObject = new JSONObject(jsonStr);
            int code = jsonObject.getInt("code");
            if (code == 1000) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                ArrayList<PresentationBean> list = new ArrayList<>();
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(new PresentationBean((JSONObject) jsonArray.get(i)));
                    }
                    return list;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

}
