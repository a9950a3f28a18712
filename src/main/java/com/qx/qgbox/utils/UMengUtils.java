/*
 * Builds analytics event attributes from the locale, button names and a DeviceInfos record, and
 * hands them to Umeng's MobclickAgent. One lazily created instance is reached through getInstance.
 * Every reporting method fills a fresh HashMap and passes it through post, which stamps the static
 * CHANNEL value on it before calling MobclickAgent.onEventObject. The device reports differ only
 * in how PID, VID, firmware code and names are packed: as separate keys, appended into other
 * fields, or joined into one string.
 */
package com.qx.qgbox.utils;

import android.content.Context;

import com.qx.qgbox.entitys.DeviceInfos;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UMengUtils
{

    private static volatile UMengUtils uMengUtils;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static synchronized UMengUtils getInstance()
    {
        if (uMengUtils == null)
        {
            synchronized (UMengUtils.class)
            {
                if (uMengUtils == null)
                {
                    uMengUtils = new UMengUtils();
                }
            }
        }
        return uMengUtils;
    }

    /**
     * Sent as the "channel" attribute on every event; it is public and non-final, so reassigning
     * it changes the value for all later events.
     */
    public static String CHANNEL = "aospGoogle:";

    public void post(Context ctx, String event, Map<String, Object> param)
    {
        // Writes into the caller's map and replaces any existing "channel" entry, so param must be
        // a non-null, modifiable map.
        param.put("channel", CHANNEL);
        MobclickAgent.onEventObject(ctx, event, param);
    }

    public void OnBtnClick(Context ctx, String eventName)
    {
        // This overload always reports the fixed event "OnBtnClick" and puts the button label
        // under "name".
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("local", Locale.getDefault().toString());
        param.put("name", eventName);
        post(ctx, "OnBtnClick", param);
    }

    public void OnBtnClick(Context ctx, String eventName, String clickName)
    {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("local", Locale.getDefault().toString());
        // Unlike the two-argument form, the caller chooses the event name and the click label goes
        // under "param".
        param.put("param", clickName);
        post(ctx, eventName, param);
    }

    /**
     * 上报数据
     * @param mContext
     * @param event 上报条目
     * @param mDeviceInfo 设备信息条目
     */
    public void pullDeviceInfo(Context mContext, String event, DeviceInfos mDeviceInfo)
    {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("local", Locale.getDefault().toString());
        param.put("bluetooth_name", mDeviceInfo.getmBluetoothName());
        // PID and VID are joined with an underscore, so PID 12 and VID 34 give "12_34".
        param.put("pvd", mDeviceInfo.getDevicePid() + "_" + mDeviceInfo.getDeviceVid());
        param.put("project_name", mDeviceInfo.getProjectName());
        param.put("mac_address", mDeviceInfo.getmDeviceAddress());
        param.put("factory_name", mDeviceInfo.getFactoryName());
        param.put("fw_ver_code", mDeviceInfo.getFwVerCode());
        param.put("phone_brand", DeviceUtils.getDeviceBrand());
        param.put("phone_hardware", DeviceUtils.getCpuInfo());
        param.put("phone_android_version", DeviceUtils.getSystemVersion());
        param.put("phone_model", DeviceUtils.getSystemModel());
        post(mContext, event, param);
    }

    public void pullDeviceInfoNew(Context mContext, String event, DeviceInfos mDeviceInfo)
    {
        HashMap<String, Object> param = new HashMap<String, Object>();
        
        param.put("local", Locale.getDefault().toString());
        // The firmware code and the PID_VID pair are appended to both the Bluetooth name and the
        // project name, with three-space separators, instead of being sent as keys of their own.
        param.put("bluetooth_name", mDeviceInfo.getmBluetoothName() + "   fw_ver_code:"
                + mDeviceInfo.getFwVerCode()+ "   pvd:"+mDeviceInfo.getDevicePid() + "_" + mDeviceInfo.getDeviceVid());
        param.put("project_name", mDeviceInfo.getProjectName()+ "   fw_ver_code:"
                + mDeviceInfo.getFwVerCode() + "   pvd:"+mDeviceInfo.getDevicePid() + "_" + mDeviceInfo.getDeviceVid());
        param.put("factory_name", mDeviceInfo.getFactoryName());
        
        post(mContext, event, param);
    }

    /**
     * 上报所有设备信息
     * @param mContext
     * @param event
     * @param mDeviceInfo
     */
    public void submitDeviceInfo(Context mContext, String event, DeviceInfos mDeviceInfo)
    {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("local", Locale.getDefault().toString());
        // All device fields are folded into one "device_info" string, such as "PID:1;  VID:2;
        // name:...", so the event carries only two attributes besides the channel.
        param.put("device_info", "PID:" + mDeviceInfo.getDevicePid()
                + ";  VID:" + mDeviceInfo.getDeviceVid()
                + ";  name:" + mDeviceInfo.getmBluetoothName() + ";  factoryName:"
                + mDeviceInfo.getFactoryName() + ";  fw_ver_code:" + mDeviceInfo.getFwVerCode());
        post(mContext, event, param);
    }

    public void onPageStart(String pageName)
    {
    }

    public void onPageEnd(String pageName)
    {
    }
}
