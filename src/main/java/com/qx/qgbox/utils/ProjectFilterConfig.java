/*
 * Answers questions about a connected device by looking up the name it reports in a list of IC
 * entries, and picks the firmware update page to open for it. Every lookup first asks
 * MyApplication for its list and, when that is null, builds the local default list afresh. The OTA
 * checks compare the last three characters of the name with each entry's getName, while the other
 * lookups compare the whole name with getIcFullName. getUpdateFWClass depends on getICType, so
 * entries in the list decide which update page opens.
 */
package com.qx.qgbox.utils;

import android.text.TextUtils;

import com.qx.qgbox.activity.MyApplication;
import com.qx.qgbox.activity.UpdateActivateModuleFirmwareActivity766;
import com.qx.qgbox.activity.UpdateFirmwareActivity;
import com.qx.qgbox.activity.UpdateFirmwareActivity765;
import com.qx.qgbox.activity.UpdateFirmwareActivity766;
import com.qx.qgbox.activity.UpdateFirmwareActivity769;
import com.qx.qgbox.activity.UpdateTestFirmwareActivity;
import com.qx.qgbox.activity.UpdateTestFirmwareActivity765;
import com.qx.qgbox.activity.UpdateTestFirmwareActivity766;
import com.qx.qgbox.activity.UpdateTestFirmwareActivity769;
import com.qx.qgbox.entitys.ICInfo;

import java.util.ArrayList;

/**
 * Lookups use the IC list held by MyApplication when it is set, otherwise the local defaults
 * below. Full-name matches are exact and case-sensitive, and the first match wins.
 */
public class ProjectFilterConfig {
    public static final String prijectFilter = "SUNYES-MAX";
    /**
     * Each full-name constant is paired with a three-character Param value, and the two 759 names
     * share "759".
     */
    public static final String device759 = "CalroMexSemiconductor";
    public static final String device759Param = "759";
    public static final String deviceSP759 = "SWSemiconductor";
    public static final String deviceSP759Param = "759";
    public static final String device762 = "CalroMex BM-762";
    public static final String device762Param = "762";
    public static final String device763 = "CalroMex BM-763";
    public static final String device763Param = "763";
    public static final String device764 = "CalroMex BM-764";
    public static final String device764Param = "764";
    public static final String device765 = "CalroMex BM-765";
    public static final String device765Param = "765";
    public static final String device766 = "CalroMex BM-766";
    public static final String device766Param = "766";
    public static final String device767 = "CalroMex BM-767";
    public static final String device767Param = "767";
    public static final String device768 = "CalroMex BM-768";
    public static final String device768Param = "768";
    public static final String device769 = "CalroMex BM-769";
    public static final String device769Param = "769";
    public static final String device770 = "CalroMex BM-770";
    public static final String device770Param = "770";
    public static final String device734 = "CalroMex BM-734";
    public static final String device734Param = "734";

    private static String[] OtaDevice769ICList = new String[]{"OTA_BM767", "OTA_BM768", "OTA_BM769", "OTA_BM734", "OTA_BM770"};
    private static String[] OtaDevice766ICList = new String[]{"OTA_BM766"};

    /**
     * 本地默认的IC列表
     */
    public static ArrayList<ICInfo> getICInfoList() {
        // A new list is built on every call, so each lookup that falls back here rebuilds all
        // twelve entries, and changes a caller makes to the result reach no other caller.
        ArrayList<ICInfo> icInfoList = new ArrayList<>();
        // The third argument repeats the device's own number, except that 764 passes the 763 value
        // and 767, 768, 734 and 770 pass the 769 value.
        icInfoList.add(new ICInfo(device759, device759Param, device759Param, false, false, false, false));
        icInfoList.add(new ICInfo(deviceSP759, deviceSP759Param, deviceSP759Param, false, false, false, false));
        // Of the four flags, 762 sets only the second, and 764 clears only the first; every entry
        // from 763 to 770 sets the rest.
        icInfoList.add(new ICInfo(device762, device762Param, device762Param, false, true, false, false));
        icInfoList.add(new ICInfo(device763, device763Param, device763Param, true, true, true, true));
        icInfoList.add(new ICInfo(device764, device764Param, device763Param, false, true, true, true));
        icInfoList.add(new ICInfo(device765, device765Param, device765Param, true, true, true, true));
        icInfoList.add(new ICInfo(device766, device766Param, device766Param, true, true, true, true));
        icInfoList.add(new ICInfo(device767, device767Param, device769Param, true, true, true, true));
        icInfoList.add(new ICInfo(device768, device768Param, device769Param, true, true, true, true));
        icInfoList.add(new ICInfo(device769, device769Param, device769Param, true, true, true, true));
        icInfoList.add(new ICInfo(device734, device734Param, device769Param, true, true, true, true));
        icInfoList.add(new ICInfo(device770, device770Param, device769Param, true, true, true, true));

        return icInfoList;
    }

    public static boolean isOtaDevice766IC(String deviceType) {
        // MyApplication.getICInfoList is called twice here, so a list set between the check and
        // the second call is the one scanned.
        ArrayList<ICInfo> icList = MyApplication.getICInfoList() == null ? getICInfoList() : MyApplication.getICInfoList();
        // The last three characters are compared with getName: "CalroMex BM-766" gives "766". A
        // null throws NullPointerException, and a string shorter than 3 characters throws
        // StringIndexOutOfBoundsException.
        String device = deviceType.substring(deviceType.length() - 3);
        // An entry whose name matches but whose icType differs does not stop the scan, so a later
        // entry with the same name and icType "766" still gives true.
        for (int i = 0; i < icList.size(); i++) {
            if (icList.get(i).getName().equals(device) && icList.get(i).getIcType().equals("766"))
                return true;
        }
        return false;
    }

    /**
     * This is the 766 check with "769" as the required icType, and the null and short-name
     * exceptions are the same.
     */
    public static boolean isOtaDevice769IC(String deviceType) {
        ArrayList<ICInfo> icList = MyApplication.getICInfoList() == null ? getICInfoList() : MyApplication.getICInfoList();
        String device = deviceType.substring(deviceType.length() - 3);
        for (int i = 0; i < icList.size(); i++) {
            if (icList.get(i).getName().equals(device) && icList.get(i).getIcType().equals("769"))
                return true;
        }
        return false;
    }

    /**
     * The result is true whenever deviceType equals any entry's full name, and no capability or
     * icType field is checked.
     */
    public static boolean isSWFactoryIC(String deviceType) {
        ArrayList<ICInfo> icList = MyApplication.getICInfoList() == null ? getICInfoList() : MyApplication.getICInfoList();
        for (int i = 0; i < icList.size(); i++) {
            // A null or empty deviceType never matches, so the result is false.
            if (!TextUtils.isEmpty(deviceType) && icList.get(i).getIcFullName().equals(deviceType))
                return true;
        }
        return false;
    }


    public static boolean isSupportPortrait(String deviceType) {
        // A null deviceType matches no entry and gives false. The same holds for the three checks
        // below.
        ArrayList<ICInfo> icList = MyApplication.getICInfoList() == null ? getICInfoList() : MyApplication.getICInfoList();
        // The scan goes on past a full-name match whose flag is false, so a later entry with the
        // same full name and the flag set still returns true.
        for (int i = 0; i < icList.size(); i++) {
            if (icList.get(i).getIcFullName().equals(deviceType) && icList.get(i).isSupportPortrait())
                return true;
        }
        return false;
    }

    /**
     * The result is true only if some entry both has exactly this full name and has
     * isSupportChangeModeByCmd set.
     */
    public static boolean isSupportChangeModeByCmd(String deviceType) {
        ArrayList<ICInfo> icList = MyApplication.getICInfoList() == null ? getICInfoList() : MyApplication.getICInfoList();
        for (int i = 0; i < icList.size(); i++) {
            if (icList.get(i).getIcFullName().equals(deviceType) && icList.get(i).isSupportChangeModeByCmd())
                return true;
        }
        return false;
    }

    /**
     * The result is true only if some entry both has exactly this full name and has
     * isSupportEncryptionVerification set.
     */
    public static boolean isSupportEncryptionVerification(String deviceType) {
        ArrayList<ICInfo> icList = MyApplication.getICInfoList() == null ? getICInfoList() : MyApplication.getICInfoList();
        for (int i = 0; i < icList.size(); i++) {
            if (icList.get(i).getIcFullName().equals(deviceType) && icList.get(i).isSupportEncryptionVerification())
                return true;
        }
        return false;
    }

    /**
     * The result is true only if some entry both has exactly this full name and has
     * isSupportAddressDetection set.
     */
    public static boolean isSupportAddressDetection(String deviceType) {
        ArrayList<ICInfo> icList = MyApplication.getICInfoList() == null ? getICInfoList() : MyApplication.getICInfoList();
        for (int i = 0; i < icList.size(); i++) {
            if (icList.get(i).getIcFullName().equals(deviceType) && icList.get(i).isSupportAddressDetection())
                return true;
        }
        return false;
    }

    /**
     * @param type 1 正常固件，其他 测试固件
     */
    public static Class getUpdateFWClass(int type, String deviceType) {
        // getICType never returns null and maps unknown names to "769", so unknown devices open
        // the 769 pages. The default branch is reached only for an icType outside these cases.
        String ic = getICType(deviceType);
        Class updateFWClass;
        // A null ic would throw NullPointerException here, since a switch on a String dereferences
        // it. As an example, an icType of "766" with type 0 gives UpdateTestFirmwareActivity766.
        switch (ic) {
            // Both 763 and 765 open the 765 pages.
            case "763":
            case "765":
                updateFWClass = type == 1 ? UpdateFirmwareActivity765.class : UpdateTestFirmwareActivity765.class;
                break;
            case "766":
                updateFWClass = type == 1 ? UpdateFirmwareActivity766.class : UpdateTestFirmwareActivity766.class;
                break;
            case "769":
                updateFWClass = type == 1 ? UpdateFirmwareActivity769.class : UpdateTestFirmwareActivity769.class;
                break;
            case "759":
                updateFWClass = type == 1 ? UpdateFirmwareActivity.class : UpdateTestFirmwareActivity.class;
                break;
            // This branch opens the same pages as "759".
            default:
                updateFWClass = type == 1 ? UpdateFirmwareActivity.class : UpdateTestFirmwareActivity.class;
        }
        return updateFWClass;
    }

    /**
     * 激活器模块固件的升级页面
     */
    public static Class getUpdateActivateModuleFirmWareClass(String deviceType) {
        // Every input, including one that matches no case, returns the 766 page. A null deviceType
        // throws NullPointerException in the switch.
        switch (deviceType) {
            // This case returns the same class as the fall-through return below, so the switch
            // does not change the result.
            case "766":
                return UpdateActivateModuleFirmwareActivity766.class;
        }
        return UpdateActivateModuleFirmwareActivity766.class;
    }

    /**
     * A list from MyApplication is used when it is not null, and the default list is used
     * otherwise. The result is the getName of the first entry whose full name equals deviceType.
     */
    public static String getDeviceParam(String deviceType) {
        ArrayList<ICInfo> icList = MyApplication.getICInfoList() == null ? getICInfoList() : MyApplication.getICInfoList();
        for (int i = 0; i < icList.size(); i++) {
            // A null deviceType matches nothing, then throws NullPointerException at the length
            // call below.
            if (icList.get(i).getIcFullName().equals(deviceType)) return icList.get(i).getName();
        }
        // With no match, the last three characters are used when the name is longer than 3:
        // "XYZ-801" gives "801", and "ab" gives "769".
        return deviceType.length() > 3 ? deviceType.substring(deviceType.length() - 3) : "769";
    }

    /**
     * 把ic全名转为发售ic
     *
     * @param deviceType ic全名
     * @return ic发售名称，未找到时为"769"
     */
    public static String getICType(String deviceType) {
        // The lookup source is the same as in the other methods, and the first exact full-name
        // match decides the result.
        ArrayList<ICInfo> icList = MyApplication.getICInfoList() == null ? getICInfoList() : MyApplication.getICInfoList();
        for (int i = 0; i < icList.size(); i++) {
            if (icList.get(i).getIcFullName().equals(deviceType)) return icList.get(i).getIcType();
        }
        // A null deviceType matches no entry and also ends here, so getUpdateFWClass receives
        // "769" for it.
        return "769";
    }

}
