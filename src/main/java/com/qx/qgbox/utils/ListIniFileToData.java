/*
 * Converts a key-mapping INI profile into the byte packet a device expects, only when the device
 * mode is 0, and otherwise returns null. Each "setup" entry is parsed into a DataSaverM slot, with
 * property codes adjusted for the map version and one slot moved for one game name. The slots are
 * then serialized by a version-specific converter, and a Modbus CRC over the bytes after the first
 * two is written into those two bytes.
 */
package com.qx.qgbox.utils;

import android.content.Context;

import com.qx.qgbox.activity.MyApplication;
import com.qx.qgbox.gamemouse.DataSaverM;
import com.qx.qgbox.gamemouse.IniFile;

public class ListIniFileToData {

    /**
     * Returns null for any device mode other than 0.
     */
    public static byte[] listIniFileToDataMK(Context context, IniFile file, String gamePackageName) {

        byte[] data = null;

        if (MyApplication.getmDeviceInfos().getDeviceMode() == 0) {

            DataSaverM[] ds = DataSaverM.initDataSaverM();

            // Reads setup keys "0" through "410"; ds is indexed directly by i, so it must hold at
            // least 411 records.
            for (int i = 0; i < 0x19b; i ++) {

                String str = (String) file.get("setup", Integer.toString(i));

                if (str != null) {

                    // An entry needs at least five space-separated tokens, e.g. "1 A 100 200 0";
                    // six or seven tokens also set rumble and whichmoto, and only exactly eight
                    // tokens set ms.
                    String[] strInfo = str.split(" ");
                    String property = strInfo[0];
                    String name = strInfo[1];
                    String x = strInfo[2];
                    String y = strInfo[3];
                    String joystick = strInfo[4];
                    String rumble = "-1";
                    String whichmoto = "-1";
                    String ms = "-1";

                    if (strInfo.length > 5) {
                        rumble = strInfo[5];
                        whichmoto = strInfo[6];
                        if (strInfo.length == 8) {
                            ms = strInfo[7];
                        }
                    }

                    // Property codes 5 and 6 are kept from map version 2 upward, become 0 on
                    // version 1, and leave the slot's initial property unchanged on lower
                    // versions.
                    if (Integer.parseInt(property) == 5 || Integer.parseInt(property) == 6) {
                        if (MyApplication.getmDeviceInfos().getMapVersion() >= 2) {
                            ds[i].property = Integer.parseInt(property);
                        } else if (MyApplication.getmDeviceInfos().getMapVersion() == 1) {
                            ds[i].property = 0;
                        }
                    } else {
                        ds[i].property = Integer.parseInt(property);
                    }

                    ds[i].name = name;
                    ds[i].x = Integer.parseInt(x);
                    ds[i].y = Integer.parseInt(y);
                    ds[i].joystick = joystick;
                    ds[i].rumble = rumble;
                    ds[i].whichmoto = whichmoto;
                    ds[i].ms = ms;

                } else {

                    // Missing entries get -1 markers in every field except property.
                    ds[i].name = "-1";
                    ds[i].x = -1;
                    ds[i].y = -1;
                    ds[i].joystick = "-1";
                    ds[i].rumble = "-1";
                    ds[i].whichmoto = "-1";
                    ds[i].ms = "-1";

                }
            }

            // For this game name on map version 2 or later, a mouseright binding in slot 106 with
            // positive coordinates is moved to slot 320 with property 5, and slot 106 is cleared.
            if (gamePackageName.equalsIgnoreCase("和平精英")) {

                if (MyApplication.getmDeviceInfos().getMapVersion() >= 2) {

                    if (ds[106].name.equalsIgnoreCase("mouseright")) {

                        if (ds[106].x > 0 && ds[106].y > 0) {

                            MyLog.i("my_tag", "---Game Name = 和平精英,mapVersion = 2,Key Name = mouseright");

                            ds[320].property = 5;
                            ds[320].name = ds[106].name;
                            ds[320].x = ds[106].x;
                            ds[320].y = ds[106].y;
                            ds[320].joystick = ds[106].joystick;
                            ds[320].rumble = ds[106].rumble;
                            ds[320].whichmoto = ds[106].whichmoto;
                            ds[320].ms = ds[106].ms;

                            ds[106].property = -1;
                            ds[106].name = "-1";
                            ds[106].x = -1;
                            ds[106].y = -1;
                            ds[106].joystick = "-1";
                            ds[106].rumble = "-1";
                            ds[106].whichmoto = "-1";
                            ds[106].ms = "-1";

                        }

                    }

                }
            }

            // Only the length of this buffer is used, as the packet size handed to the converter;
            // e.g. map version 4 with 8 macro bits and 40 keys gives 10 + 8 + 400 = 418 bytes.
            byte[] defaultMKByteData = null;

            if (MyApplication.getmDeviceInfos().getMapVersion() > 3) {

                defaultMKByteData = new byte[10 + MyApplication.getMacroBitNum()
                        + MyApplication.getmDeviceInfos().getMaxKey() * 10];

            } else if (MyApplication.getmDeviceInfos().getMapVersion() == 3) {

                defaultMKByteData = new byte[24 + MyApplication.getMacroBitNum()
                        + MyApplication.getmDeviceInfos().getMaxKey() * 10];

            } else {

                defaultMKByteData = new byte[264];

            }

            // Element 1 of the resolution is passed as x and element 0 as y.
            int x = CommonUtils.getPhoneResolution(context, 1)[1];
            int y = CommonUtils.getPhoneResolution(context, 1)[0];

            if (MyApplication.getmDeviceInfos().getMapVersion() > 3) {

                data = AnalyseSpDataUtil.changeDataToByteArrayV4(ds, x, y,
                        MyApplication.getmDeviceInfos().getMapVersion(), 4, defaultMKByteData.length);

            } else {

                data = AnalyseSpDataUtil.changeDataToByteArray(ds, x, y,
                        MyApplication.getmDeviceInfos().getMapVersion(), 4, defaultMKByteData.length);

            }

            // The first two bytes are left out of the CRC because they receive it, so this must
            // run after the converter has filled the rest.
            byte[] mid = new byte[data.length - 2];
            //第二位到最后一位复制到临时数组
            System.arraycopy(data, 2, mid, 0, data.length - 2);
            int m = CommonUtils.CRC_GetModbus16(mid, data.length - 2);

            MyLog.i("crc_tag", "------save checkCode = " + m);

            byte[] crbs = ChangeDataUtil.intToByteArray(m);

            //高在前，低在后
            data[0] = crbs[1];
            data[1] = crbs[0];

        }


        return data;

    }

}
