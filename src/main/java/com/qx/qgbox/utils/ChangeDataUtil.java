/*
 * Converts gamepad key-mapping data between the device's compact byte form and the app's screen
 * coordinates, and also holds byte, nibble, file and JSON helpers. Coordinates arrive either as
 * single bytes scaled by getValueBy16Bit or as 16-bit low/high pairs joined by getIntegerByBit.
 * Each converter picks one of three branches: isV31 with map version 8 or 9, left charging when
 * the reverse-conversion preset is off, or a default branch. The portrait flag or the map version
 * then picks the result. Every decision reads global state from MyApplication and
 * FirstPageActivity at call time, so the same inputs can give different results after orientation,
 * connection or preset changes. The TV helpers decode a key list, move each key's Y by half the
 * black band, and encode the list again.
 */
package com.qx.qgbox.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.qx.qgbox.activity.FirstPageActivity;
import com.qx.qgbox.activity.MyApplication;
import com.qx.qgbox.entitys.CurrentKeys;
import com.qx.qgbox.entitys.GPNormalKey;
import com.qx.qgbox.entitys.NewMacroKey;
import com.qx.qgbox.gamepad.DataSaver;
import com.qx.qgbox.service.bluetoothdevmanager;
import com.qx.qgbox.views.CommonAdvancedKeyView;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.ArrayList;

import org.json.JSONArray;

public class ChangeDataUtil {
    /**
     * Key names indexed by position: getPosKey returns the index into this table, so the order is
     * part of the encoding. It holds 38 entries, which matches the loop bound in getPosKey.
     */
    private static String[] keyinfo = { "A", "B", "X", "Y", "L1", "R1", "UP", "DOWN", "LEFT",
            "RIGHT", "START", "SELECT", "L3", "R3", "L2", "R2", "jl","jr",
            "M1", "M2", "M3", "M4", "F1", "F2","F3","F4","F5","F6","F7","F8","F9","F10",
            "A+", "B+", "X+", "Y+",
            "TOUCH", "SENSOR" };

    /**
     * Masks each byte with 0xff so signed bytes become 0..255, e.g. (byte)0xF0, which is -16,
     * becomes 240.
     */
    public static int[] byteToInt(byte[] b) {
        int[] b1 = new int[b.length];
        for (int i = 0; i < b.length; i++) {
            b1[i] = b[i] & 0xff;
        }
        return b1;
    }

    /**
     * Masking with 0xf0 before the shift removes any sign-extension bits, so the result is always
     * 0..15, e.g. 0xA5 gives 10. Every call is logged.
     */
    public static int getHeight4(byte bit) {
        int Height4Int = (bit & 0xf0) >> 4;
        MyLog.i("my_tag", "bit = " + bit + "   Height4 = " + Height4Int);
        return Height4Int;
    }

    /**
     * Keeps the low nibble only, e.g. 0xA5 gives 5; result is 0..15.
     */
    public static int getLow4(byte bit) {
        int low4Int = (bit & 0x0f);
        MyLog.i("my_tag", "bit = " + bit + "   Low4 = " + low4Int);
        return low4Int;
    }

    /**
     * Inverse of the two nibble getters: 10 and 5 give 165, which casts to (byte)0xA5. Addition is
     * used rather than OR, so a low4Int above 15 carries into the high nibble, and any sum over
     * 255 loses its upper bits in the cast.
     */
    public static byte getMyByte(int height4Int, int low4Int) {
        int myByteInt = (height4Int << 4) + low4Int;
        MyLog.i("my_tag", "height4Int = " + height4Int + "   low4Int = " + low4Int + "   MyByte = " + myByteInt);
        return (byte) (myByteInt);
    }


    /**
     * Model names checked by isConfirmV31Device; this fixed list is separate from the runtime list
     * that isV31 consults.
     */
    private static String[] V31DeviceList = {
            "WGR-W09",
            "Lenovo YT-K606F",
            "TET-AN00",
            "TET-AL00",
            "TAH-AN00m",
            "SM-W2020",
            "tablePc",
    };
    /**
     * Linear scan returning true on the first case-insensitive match of the phone model, false if
     * none match.
     */
    public static boolean  isConfirmV31Device(){
        for (int i = 0; i < V31DeviceList.length; i++) {
            if (MyApplication.getmPhone().getModel()
                    .equalsIgnoreCase(V31DeviceList[i])) {
                return true;
            }
        }
        return false;
    }
     //正常情况（竖）： applicationScreenWidth、applicationScreenHeightt
    //翻转情况（横）： applicationScreenHeight、applicationScreenWidth
    public static int getValueBy16BitX(byte mapVersion, float applicationScreenWidth, float applicationScreenHeight, int phoneWidth, int phoneHeight, NewMacroKey currentKey) {
        // Chooses which stored byte holds this axis: under V31, map version 8 reads pointY and
        // others read pointX; otherwise portrait reads pointX and landscape reads pointY. The byte
        // is masked to 0..255 before scaling.
        int pointX = 0;
        pointX = isV31() ? (mapVersion == 8 ? currentKey.getPointY() : currentKey.getPointX()) & 0xff : MyApplication.isIsPortraitScreen() ? currentKey.getPointX() & 0xff : currentKey.getPointY() & 0xff;
        // V31 branch mirrors along the height: with phoneHeight 2340 and pointX 100,
        // getValueBy16Bit gives 100*(9+1)=1000, so valueX = appWidth*(2340-1000)/phoneWidth.
        if (isV31() && (mapVersion == 8 || mapVersion == 9)) {
            int valueX = (int) (applicationScreenWidth * (phoneHeight - getValueBy16Bit(phoneHeight, pointX)) / phoneWidth);
            int valueY = (int) (applicationScreenHeight * getValueBy16Bit(phoneWidth, pointX) / phoneHeight);
            return mapVersion == 8 ? valueX : valueY;
        } else if (!MyApplication.isIsReverseConversionPreset() && isLeftCharging()) {
            int valueX = (int) (applicationScreenWidth * (phoneWidth - getValueBy16Bit(phoneWidth, pointX)) / phoneWidth);
            int valueY = (int) (phoneHeight - getValueBy16Bit(phoneHeight, pointX));
            return MyApplication.isIsPortraitScreen() ? valueX : valueY;
        } else {
            int valueX = (int) ((phoneWidth - getValueBy16Bit(phoneWidth, pointX)) * applicationScreenWidth / phoneWidth);
            int valueY = (int) (applicationScreenWidth * getValueBy16Bit(phoneHeight, pointX) / phoneHeight);
            return MyApplication.isIsPortraitScreen() ? valueX : valueY;
        }
    }

    public static int getValueBy16BitY(byte mapVersion, float applicationScreenWidth, float applicationScreenHeight, int phoneWidth, int phoneHeight, NewMacroKey currentKey) {
        // Byte selection here is the reverse of getValueBy16BitX: under V31, map version 8 reads
        // pointX; otherwise portrait reads pointY.
        int pointX = 0;
        pointX = isV31() ? (mapVersion == 8 ? currentKey.getPointX() : currentKey.getPointY()) & 0xff : MyApplication.isIsPortraitScreen() ? currentKey.getPointY() & 0xff : currentKey.getPointX() & 0xff;
        // Under V31 map version 8 returns the width-scaled value; map version 9 returns the
        // height-scaled byte divided by phoneWidth.
        if (isV31() && (mapVersion == 8 || mapVersion == 9)) {
            float a = (getValueBy16Bit(phoneWidth, pointX) * applicationScreenWidth);
            int valueX = (int) (applicationScreenWidth * getValueBy16Bit(phoneHeight, pointX) / phoneWidth);
            int valueY = (int) (a / phoneWidth);
            return mapVersion == 8 ? valueY : valueX;
        } else if (!MyApplication.isIsReverseConversionPreset() && isLeftCharging()) {
            int valueX = (int) (applicationScreenHeight * getValueBy16Bit(phoneHeight, pointX) / phoneHeight);
            int valueY = getValueBy16Bit(phoneWidth, pointX);
            return MyApplication.isIsPortraitScreen() ? valueX : valueY;
        } else {
            int valueX = (int) (getValueBy16Bit(phoneHeight, pointX) * applicationScreenHeight / phoneHeight);
            int valueY = (int) (applicationScreenHeight * (phoneWidth - getValueBy16Bit(phoneWidth, pointX)) / phoneWidth);
            return MyApplication.isIsPortraitScreen() ? valueX : valueY;
        }
    }


    public static boolean isV31() {
        // Returns false while a common preset is being saved or when the runtime model list is
        // missing or empty. Otherwise it does an exact, case-sensitive lookup, unlike the
        // case-insensitive isConfirmV31Device.
        if (MyApplication.isIsSaveCommonPreset() || MyApplication.getV31DevicesList() == null || MyApplication.getV31DevicesList().size() <= 0) {
            return false;
        }
        return MyApplication.getV31DevicesList().contains(MyApplication.getmPhone().getModel());
    }

    public static boolean isScreenProjectionChangeV31() {
        // True only when screen projection state is 2, setting mode is 1, the hardware check
        // returns false and activation mode is off; isChangeData tests the same four conditions.
        if (MyApplication.getApplication().getScreenProjectionBean().isOpenScreenProjection() == 2
                && MyApplication.getApplication().currentScreenProjectionSettingMode == 1
                && !ScreenProjectionUtils.getInstance().isMate30AndScreenHw()
                && !MyApplication.getApplication().isActivationMode()) {
            return true;
        }
        return false;
    }

    //正常情况（竖）： applicationScreenWidth、applicationScreenHeightt
    //翻转情况（横）： applicationScreenHeight、applicationScreenWidth
    public static int getRadiusValueBy16Bit(byte mapVersion, float applicationScreenWidth, float applicationScreenHeight, int deviceScreenWidth, int deviceScreenHeight, byte radiusY, byte radiusX) {
        // The radius is a 16-bit value with radiusY as the low byte and radiusX as the high byte.
        // Under V31 map version 8 it is scaled by the height ratio, and map version 9 by the width
        // ratio.
        if (isV31() && (mapVersion == 8 || mapVersion == 9)) {
            int valueX = (int) (getIntegerByBit(radiusY, radiusX) * (applicationScreenHeight / deviceScreenHeight));
            int valueY = (int) (getIntegerByBit(radiusY, radiusX) * (applicationScreenWidth / deviceScreenWidth));
            return mapVersion == 8 ? valueX : valueY;
        }
        // Each ratio is a float computed before the multiply: radius 300 with app height 1080 and
        // device height 2160 gives 300*0.5=150. Map version 1 returns this height-based value; any
        // other version uses app height over device width.
        int valueY  = (int) (getIntegerByBit(radiusY, radiusX)*(applicationScreenHeight/deviceScreenHeight));
        int valueX = (int) (getIntegerByBit(radiusY, radiusX)*(applicationScreenHeight/deviceScreenWidth));
        return mapVersion == 1 ? valueY : valueX;
    }

    public static int getValueBy16BitX(byte mapVersion, float endWidth, float endHeight, int startWidth, int startHeight, GPNormalKey currentKey) {
        int valueX;
        int valueY ;
        // For GPNormalKey the P1xl and P1xh bytes are scaled separately as two axis values, not
        // joined into one 16-bit number. Here xh is mirrored across startHeight and xl is scaled
        // by startWidth, and both are then divided by startHeight.
        if (isV31() && (mapVersion == 8 || mapVersion == 9)) {
            float a = (endHeight * (startHeight - getValueBy16Bit(startHeight, currentKey.getP1xh() & 0xff)));
            float b = (endHeight * getValueBy16Bit(startWidth, currentKey.getP1xl() & 0xff));
            valueY = (int) (b / startHeight);
            valueX = (int) (a / startHeight);
            return mapVersion == 8 ? valueX : valueY;
        }else if (!MyApplication.isIsReverseConversionPreset() && isLeftCharging()) {
            //横
            valueX = (int) (endWidth * getValueBy16Bit(startWidth, currentKey.getP1xl() & 0xff) / startWidth);
            valueY =  startHeight - getValueBy16Bit(startHeight, currentKey.getP1xh() & 0xff);
            return MyApplication.isIsPortraitScreen() ? valueX : valueY;
        } else {
            // Default branch scales xl by the width ratio and xh by endWidth over startHeight;
            // orientation picks which one is returned.
            valueX = (int) (getValueBy16Bit(startWidth, currentKey.getP1xl() & 0xff) * endWidth / startWidth);
            valueY = (int)(endWidth * getValueBy16Bit(startHeight, currentKey.getP1xh() & 0xff) / startHeight);
            return MyApplication.isIsPortraitScreen() ? valueX : valueY;
        }
    }

    public static int getValueBy16BitY(byte mapVersion, float a1, float a2, int b1, int b2,
                                       GPNormalKey currentKey) {

        // a1 multiplies every V31 term and b1 divides both; map version 8 returns the xl-based
        // value.
        if (isV31() && (mapVersion == 8 || mapVersion == 9)) {
            float a = (a1 * getValueBy16Bit(b1, currentKey.getP1xl() & 0xff));
            int valueX = (int) (a1 * getValueBy16Bit(b2, currentKey.getP1xh() & 0xff) / b1);
            int valueY = (int) (a / b1);
            return mapVersion == 8 ? valueY : valueX;
        } else if (!MyApplication.isIsReverseConversionPreset() && isLeftCharging()) {
            int valueY = (int) (getValueBy16Bit(b1, currentKey.getP1xl() & 0xff));
            int valueX = (int) (a2 * getValueBy16Bit(b2, currentKey.getP1xh() & 0xff) / b2);
            return MyApplication.isIsPortraitScreen() ? valueX : valueY;
        } else {
            // Default branch returns the xh-based value in portrait; in landscape it returns xl
            // mirrored across b1 and scaled by a2/b1.
            int valueY = (int) (a2 * getValueBy16Bit(b2, currentKey.getP1xh() & 0xff) / b2);
            int valueX = (int) (a2 * (b1 - getValueBy16Bit(b1, currentKey.getP1xl() & 0xff)) / b1);
            return MyApplication.isIsPortraitScreen() ? valueY : valueX;
        }
    }


    public static int getValueBy16BitX_P2(byte mapVersion, float applicationScreenWidth, float applicationScreenHeight, int phoneWidth, int phoneHeight,
                                          GPNormalKey currentKey) {
        // Same branch structure as the P1 X converter, but it reads the P1yl and P1yh bytes; in
        // the V31 branch yh is mirrored across phoneHeight.
        if (isV31() && (mapVersion == 8 || mapVersion == 9)) {
            float a = (applicationScreenHeight * (phoneHeight - getValueBy16Bit(phoneHeight, currentKey.getP1yh() & 0xff)));
            int valueX = (int) (applicationScreenHeight * getValueBy16Bit(phoneWidth, currentKey.getP1yl() & 0xff) / phoneHeight);
            int valueY = (int) (a / phoneHeight);
            return mapVersion == 8 ? valueY : valueX;
        } else if (!MyApplication.isIsReverseConversionPreset() && isLeftCharging()) {
            // Portrait returns the yl value scaled by app width; landscape returns yh mirrored
            // across phoneHeight with no rescaling.
            int valueY = (int) (applicationScreenWidth * getValueBy16Bit(phoneWidth, currentKey.getP1yl() & 0xff) / phoneWidth);
            int valueX = phoneHeight - getValueBy16Bit(phoneHeight, currentKey.getP1yh() & 0xff);
            return MyApplication.isIsPortraitScreen() ? valueY : valueX;
        } else {
            int valueY = (int) (getValueBy16Bit(phoneWidth, currentKey.getP1yl() & 0xff) * applicationScreenWidth / phoneWidth);
            int valueX = (int) (applicationScreenWidth * getValueBy16Bit(phoneHeight, currentKey.getP1yh() & 0xff) / phoneHeight);
            return MyApplication.isIsPortraitScreen() ? valueY : valueX;
        }
    }


    public static int getValueBy16BitY_P2(byte mapVersion, float applicationScreenWidth, float applicationScreenHeight, int phoneWidth, int phoneHeight, GPNormalKey currentKey) {
        // Reads P1yl and P1yh; map version 8 returns the yl value scaled by app width over
        // phoneWidth.
        if (isV31() && (mapVersion == 8 || mapVersion == 9)) {
            float a = (applicationScreenWidth * getValueBy16Bit(phoneWidth, currentKey.getP1yl() & 0xff));
            int valueX = (int) (applicationScreenWidth * getValueBy16Bit(phoneHeight, currentKey.getP1yh() & 0xff) / phoneWidth);
            int valueY = (int) (a / phoneWidth);
            return mapVersion == 8 ? valueY : valueX;
        } else if (!MyApplication.isIsReverseConversionPreset() && isLeftCharging()) {
            int valueY = (int) (getValueBy16Bit(phoneWidth, currentKey.getP1yl() & 0xff));
            int valueX = (int) (applicationScreenHeight * getValueBy16Bit(phoneHeight, currentKey.getP1yh() & 0xff) / phoneHeight);
            return MyApplication.isIsPortraitScreen() ? valueX : valueY;
        } else {
            // Landscape value mirrors yl across phoneWidth before scaling it by app height.
            int valueY = (int) (applicationScreenHeight * (phoneWidth - getValueBy16Bit(phoneWidth, currentKey.getP1yl() & 0xff)) / phoneWidth);
            int valueX = (int) (getValueBy16Bit(phoneHeight, currentKey.getP1yh() & 0xff) * applicationScreenHeight / phoneHeight);
            return MyApplication.isIsPortraitScreen() ? valueX : valueY;
        }
    }

    public static int getAppValueX_P2(byte mapVersion, float a1, float a2, int b1, int b2, GPNormalKey mPresetKey) {
        // Unlike the 8-bit converters, P2 coordinates are full 16-bit values: P2xl 0x38 and P2xh
        // 0x04 join to 1080. V31 mirrors Y across b2 and scales both values by a2/b2.
        if (isV31() && (mapVersion == 8 || mapVersion == 9)) {
            float a = (a2 * (b2 - getIntegerByBit(mPresetKey.getP2yl(), mPresetKey.getP2yh())));
            int valueX = (int) (a2 * getIntegerByBit(mPresetKey.getP2xl(), mPresetKey.getP2xh()) / b2);
            int valueY = (int) (a / b2);
            return mapVersion == 8 ? valueY : valueX;
        } else if (!MyApplication.isIsReverseConversionPreset() && isLeftCharging()) {
            // Left-charging Y is b2 minus the stored Y, with no rescaling.
            int valueX = (int) (a1 * getIntegerByBit(mPresetKey.getP2xl(), mPresetKey.getP2xh()) / b1);
            int valueY = b2 - getIntegerByBit(mPresetKey.getP2yl(), mPresetKey.getP2yh());
            return MyApplication.isIsPortraitScreen() ? valueX : valueY;
        } else {
            // Default branch scales X by a1/b1 and Y by a1/b2; for X 1080, a1 720 and b1 1080 the
            // portrait result is 720.
            int valueX = (int) (getIntegerByBit(mPresetKey.getP2xl(), mPresetKey.getP2xh()) * a1 / b1);
            int valueY = (int) (a1 * getIntegerByBit(mPresetKey.getP2yl(), mPresetKey.getP2yh()) / b2);
            return MyApplication.isIsPortraitScreen() ? valueX : valueY;
        }
    }

    public static int getAppValueY_P2(byte mapVersion, float a1, float a2, int b1, int b2, GPNormalKey mPresetKey) {
        // V31 map version 8 returns stored X scaled by a1/b1; other versions return stored Y with
        // the same ratio.
        if (isV31() && (mapVersion == 8 || mapVersion == 9)) {
            float a = (a1 * getIntegerByBit(mPresetKey.getP2xl(), mPresetKey.getP2xh()));
            int valueX = (int) (a1 * getIntegerByBit(mPresetKey.getP2yl(), mPresetKey.getP2yh()) / b1);
            int valueY = (int) (a / b1);
            return mapVersion == 8 ? valueY : valueX;
        } else if (!MyApplication.isIsReverseConversionPreset() && isLeftCharging()) {
            int valueX = (int) (a2 * getIntegerByBit(mPresetKey.getP2yl(), mPresetKey.getP2yh()) / b2);
            int valueY = getIntegerByBit(mPresetKey.getP2xl(), mPresetKey.getP2xh());
            return MyApplication.isIsPortraitScreen() ? valueX : valueY;
        } else {
            // Landscape value mirrors stored X across b1 before scaling it by a2/b1.
            int valueX = (int) (getIntegerByBit(mPresetKey.getP2yl(), mPresetKey.getP2yh()) * a2 / b2);
            int valueY = (int) (a2 * (b1 - getIntegerByBit(mPresetKey.getP2xl(), mPresetKey.getP2xh())) / b1);
            return MyApplication.isIsPortraitScreen() ? valueX : valueY;
        }
    }

    public static int getAppValueX(byte mapVersion, float a1, float a2, int b1, int b2, GPNormalKey mPresetKey) {
        // Same arithmetic as getAppValueX_P2, applied to the P1 16-bit pairs.
        if (isV31() && (mapVersion == 8 || mapVersion == 9)) {
            float a = (a2 * (b2 - getIntegerByBit(mPresetKey.getP1yl(), mPresetKey.getP1yh())));
            int valueX = (int) (a2 * getIntegerByBit(mPresetKey.getP1xl(), mPresetKey.getP1xh()) / b2);
            int valueY = (int) (a / b2);
            return mapVersion == 8 ? valueY : valueX;
        } else if (!MyApplication.isIsReverseConversionPreset() && isLeftCharging()) {
            int valueX = (int) (a1 * getIntegerByBit(mPresetKey.getP1xl(), mPresetKey.getP1xh()) / b1);
            int valueY = b2 - getIntegerByBit(mPresetKey.getP1yl(), mPresetKey.getP1yh());
            return MyApplication.isIsPortraitScreen() ? valueX : valueY;
        } else {
            int valueX = (int) (getIntegerByBit(mPresetKey.getP1xl(), mPresetKey.getP1xh()) * a1 / b1);
            int valueY = (int) (a1 * getIntegerByBit(mPresetKey.getP1yl(), mPresetKey.getP1yh()) / b2);
            return MyApplication.isIsPortraitScreen() ? valueX : valueY;
        }
    }

    public static int getAppValueY(byte mapVersion, float a1, float a2, int b1, int b2, GPNormalKey mPresetKey) {
        // Same arithmetic as getAppValueY_P2, applied to the P1 16-bit pairs.
        if (isV31() && (mapVersion == 8 || mapVersion == 9)) {
            float a = (a1 * getIntegerByBit(mPresetKey.getP1xl(), mPresetKey.getP1xh()));
            int valueX = (int) (a1 * getIntegerByBit(mPresetKey.getP1yl(), mPresetKey.getP1yh()) / b1);
            int valueY = (int) (a / b1);
            return mapVersion == 8 ? valueY : valueX;
        } else if (!MyApplication.isIsReverseConversionPreset() && isLeftCharging()) {
            int valueX = (int) (a2 * getIntegerByBit(mPresetKey.getP1yl(), mPresetKey.getP1yh()) / b2);
            int valueY = getIntegerByBit(mPresetKey.getP1xl(), mPresetKey.getP1xh());
            return MyApplication.isIsPortraitScreen() ? valueX : valueY;
        } else {
            int valueX = (int) (getIntegerByBit(mPresetKey.getP1yl(), mPresetKey.getP1yh()) * a2 / b2);
            int valueY = (int) (a2 * (b1 - getIntegerByBit(mPresetKey.getP1xl(), mPresetKey.getP1xh())) / b1);
            return MyApplication.isIsPortraitScreen() ? valueX : valueY;
        }
    }

    //获取互转的Y
    public static int getDeviceY(int a1, int a2, int b1, int b2) {
        // Picks Y without scaling: under V31, portrait mirrors b1 across a2 and landscape takes
        // b2; otherwise portrait takes b2 and landscape b1. a1 is not read.
        if (isV31()) {
            return MyApplication.isIsPortraitScreen() ? a2 - b1 : b2;
        }
        return MyApplication.isIsPortraitScreen() ? b2 : b1;
    }

    public static int get16BitByValueY(int a1, int a2, int b1, int b2) {
        // Inverse of the device-Y choice: divides by the scale factor of a1 or a2, and
        // get16BitByValue also mirrors against that distance when left charging.
        if (isV31()) {
            return MyApplication.isIsPortraitScreen() ? get16BitByValue(a2, a2 - b1) : get16BitByValue(a1, b2);
        }
        return MyApplication.isIsPortraitScreen() ? get16BitByValue(a1, b2) : get16BitByValue(a2, b1);
    }

    //获取互转的X
    public static int getDeviceX(int a1, int a2, int b1, int b2) {
        // Non-V31 landscape mirrors b2 across a1; the other cases pass b1 or b2 through unchanged.
        if (isV31()) {
            return MyApplication.isIsPortraitScreen() ? b2 : b1;
        }
        return MyApplication.isIsPortraitScreen() ? b1 : a1 - b2;
    }

    public static int get16BitByValueX(int a1, int a2, int b1, int b2) {
        // Pairs each candidate value with the distance it was scaled against, so the divisor in
        // get16BitByValue matches the encoding side.
        if (isV31()) {
            return MyApplication.isIsPortraitScreen() ? get16BitByValue(a1, b2) : get16BitByValue(a2, b1);
        }
        return MyApplication.isIsPortraitScreen() ? get16BitByValue(a2, b1) : get16BitByValue(a1, a1 - b2);
    }


    public static boolean isLeftCharging() {
        // True only when connectState is not 1, the link is not BLE and charging direction is 0.
        // It calls FirstPageActivity.getInstance() on every check.
        return FirstPageActivity.getInstance().connectState != 1 && !MyApplication.getmDeviceInfos().isBLEConnection() && MyApplication.getmDeviceInfos().getChargingDirection() == 0;
    }

    public static boolean isTablePc() {
        // Case-insensitive match of the phone model against one fixed name.
        return MyApplication.getmPhone().getModel().equalsIgnoreCase("tablePc");

    }

    public static boolean isTabletDevice(Context context) {
        // Compares the size bits of screenLayout, so both large and xlarge screens return true.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    public static int getPosKey(String str) {
        // Case-sensitive match over all 38 names; a null or unknown name returns -1.
        for (int i = 0; i < 38; i++) {
            if (keyinfo[i].equals(str)) {
                return i;
            }
        }
        return -1;
    }

    public static ArrayList<CurrentKeys> getCurrentKeysList(
            DataSaver[] ds) {
        ArrayList<CurrentKeys> keyslist = new ArrayList<CurrentKeys>();
        // Looks only at indexes 22 through 25, so ds needs at least 26 entries. An entry is kept
        // only when x and y are not -1, the name is not "-1" in any case, and property is 11.
        for (int key = 22; key < 26; key++) {
            if ((ds[key].y != -1) && (ds[key].x != -1) && (!ds[key].name.equalsIgnoreCase("-1")) && (ds[key]
                    .property == 11)) {
                CurrentKeys keys = new CurrentKeys();
                keys.setName(ds[key].name);
                keys.setKeyCode(CommonUtils.getGPKeyCodeByName(ds[key].name));
                keys.setX(ds[key].x);
                keys.setY(ds[key].y);
                keyslist.add(keys);
            }
        }
        return keyslist;
    }

    // 高字节在前的两字节数组
    public static byte[] intToByteArray(int i) {
        // Example: 1080 (0x0438) gives {0x04, 0x38}; bits above 16 are dropped. This is the
        // reverse byte order from getIntegerByBit, which takes the low byte first.
        byte[] result = new byte[2];
        result[0] = (byte) ((i >> 8) & 0xFF);
        result[1] = (byte) (i & 0xFF);
        return result;
    }

    // 0-255按 distance/256+1 的倍数放大
    public static int getValueBy16Bit(int distance, int show) {
        // Integer division sets the factor: distance 2340 gives 9+1=10, so show 100 becomes 1000.
        // Any distance below 256 gives factor 1.
        return show * ((distance / 256) + 1);
    }

    /**
     * Reads the whole file in 1000-byte chunks; returns null if the file is missing or a read
     * fails, after printing the stack trace.
     */
    public static byte[] getBytes(String filePath) {
        byte[] buffer = null;
        try {
            File file = new File(filePath);
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
            byte[] b = new byte[1000];
            int n;
            try {
                while ((n = fis.read(b)) != -1) {
                    bos.write(b, 0, n);
                }
            } finally {
                // Closing in finally releases the file handle even when a read throws partway
                // through.
                fis.close();
            }
            bos.close();
            buffer = bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * Replaces any existing file and writes the whole array; exceptions are printed and never
     * reach the caller, so a failed write can leave the file missing or empty.
     */
    public static void createFileWithByte(String path, byte[] content) {
        File file = new File(path);
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            if (file.exists()) {
                file.delete();
            }
            // 创建文件
            file.createNewFile();
            // 将字节写入文件
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(content);
            // Flushing before the finally block pushes buffered bytes into fos before either
            // stream is closed.
            bos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (bos != null)
                    bos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public static void createJsonFile(String path, ArrayList<CommonAdvancedKeyView> infoViewList) {
        JSONArray keyJSONArray = new JSONArray();

        // The file content is the list's toString output, meaning ArrayList's bracketed,
        // comma-separated form of each view's own toString. Write errors are logged, not rethrown.
        String jsonStr = infoViewList.toString();

        MyLog.i("my_tag", "write jsonStr To json file path : " + path);

        try {
            writeToText(path, jsonStr);
        } catch (IOException e) {
            MyLog.i("my_tag", "write jsonStr To json file error : " + e);
        }
    }

    /**
     * 向txt文件写入数据
     *
     * @param path  :文件的位置
     * @param value :写入的数据值
     * @throws IOException
     */
    public static void writeToText(String path, String value) throws IOException {
        File file = new File(path);
        // Parent directories are created only when the file is absent. createNewFile does nothing
        // if the file exists, and FileOutputStream then truncates it, so old content is always
        // replaced. Text uses the platform default charset.
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        }
        file.createNewFile();
        OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file));
        BufferedWriter bw = new BufferedWriter(osw);
        try {
            bw.write(value);
            bw.flush();
        } finally {
            bw.close();
            osw.close();
        }
    }

    public static String readJsonFile(String path) {
        File file = new File(path);
        // Reads one char at a time using the default charset; a missing file raises
        // FileNotFoundException, an IOException, so the method returns null. try-with-resources
        // closes the reader on both paths.
        try (Reader reader = new InputStreamReader(new FileInputStream(file))) {
            int ch = 0;
            StringBuffer sb = new StringBuffer();
            while ((ch = reader.read()) != -1) {
                sb.append((char) ch);
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int getBlackZoom(int applicationScreenHeight, int showWidth, int showHeight, int phoneRatio) {
        //视频所占区域,不计入黑色部分高
        int videoHeight = getTVRealY(showWidth, showHeight, phoneRatio);
        // Half the gap between the video height and the app height, e.g. video 1920 and app 1080
        // give (1920-1080)/2=420; negative when the app area is taller.
        return (videoHeight - applicationScreenHeight) / 2;
    }

    public static int getTVRealY(int showWidth, int showHeight, int phoneRatio) {
        // All-int arithmetic, so the cast has no effect and the division truncates: showWidth
        // 1920, phoneRatio 1080 and showHeight 1080 give 1920.
        return (int) (showWidth * phoneRatio / showHeight);
    }

    public static byte[] changeToTVData(Context context, byte[] data, int applicationScreenHeight, int showWidth, int showHeight, int phoneRatio) {
        // Decodes as type 1002 at phone resolution; portrait swaps resolution indexes 0 and 1 so
        // width and height arrive in display order.
        ArrayList<CommonAdvancedKeyView> mCommonAdvancedKeyViews = CommonAdvancedKeyViewUtils.byteArrayToCommonAdvancedKeyViewList(context, 1002,
                data, MyApplication.isIsPortraitScreen() ? CommonUtils.getPhoneResolution(context, 1)[1] : CommonUtils.getPhoneResolution(context, 1)[0],
                MyApplication.isIsPortraitScreen() ? CommonUtils.getPhoneResolution(context, 1)[0] : CommonUtils.getPhoneResolution(context, 1)[1],
                MyApplication.getmDeviceInfos().getMaxMacro(), MyApplication.getmDeviceInfos().getMaxMacroPoint(),
                MyApplication.getmDeviceInfos().getMapVersion(), MyApplication.getmDeviceInfos().getMaxKey(), 0);
        for (int i = 0; i < mCommonAdvancedKeyViews.size(); i++) {
            // Moving each key down by the black band aligns phone coordinates with the letterboxed
            // video before encoding against the TV height.
            mCommonAdvancedKeyViews.get(i).setY1(mCommonAdvancedKeyViews.get(i).getY1() + getBlackZoom(applicationScreenHeight, showWidth, showHeight, phoneRatio));
        }
        // App width comes from the orientation-specific resolution, indexed 0 or 1 depending on
        // isInAppOrGame.
        int applicationScreenWidth = MyApplication.getApplication().isInAppOrGame == 1 ? CommonUtils.getPhoneResolution(context, bluetoothdevmanager.isScreenOriatationPortrait(context) ? 1 : 2)[0] : CommonUtils.getPhoneResolution(context, bluetoothdevmanager.isScreenOriatationPortrait(context) ? 1 : 2)[1];
        return CommonAdvancedKeyViewUtils.changeCommonAdvancedKeyViewListToByteArray(mCommonAdvancedKeyViews, getTVRealY(showWidth, showHeight, phoneRatio), applicationScreenWidth, MyApplication.getmDeviceInfos().getMapVersion(),
                MyApplication.getmDeviceInfos().getMaxKey(), MyApplication.getmDeviceInfos().getMaxMacro(), MyApplication.getmDeviceInfos().getMaxMacroPoint());
    }

    public static byte[] changeTVDataToPhoneData(Context context, byte[] data, int applicationScreenHeight, int showWidth, int showHeight, int phoneRatio) {
        // Inverse of changeToTVData: decodes against the TV height and then subtracts the same
        // black band. A round trip holds only if both calls get the same sizes and ratio.
        ArrayList<CommonAdvancedKeyView> mCommonAdvancedKeyViews = CommonAdvancedKeyViewUtils.byteArrayToCommonAdvancedKeyViewList(context, 1002,
                data, MyApplication.isIsPortraitScreen() ? CommonUtils.getPhoneResolution(context, 1)[1] : CommonUtils.getPhoneResolution(context, 1)[0], getTVRealY(showWidth, showHeight, phoneRatio),
                MyApplication.getmDeviceInfos().getMaxMacro(), MyApplication.getmDeviceInfos().getMaxMacroPoint(),
                MyApplication.getmDeviceInfos().getMapVersion(), MyApplication.getmDeviceInfos().getMaxKey(), 0);
        for (int i = 0; i < mCommonAdvancedKeyViews.size(); i++) {
            mCommonAdvancedKeyViews.get(i).setY1(mCommonAdvancedKeyViews.get(i).getY1() - getBlackZoom(applicationScreenHeight, showWidth, showHeight, phoneRatio));
        }
        return CommonAdvancedKeyViewUtils.changeCommonAdvancedKeyViewListToByteArray(mCommonAdvancedKeyViews,
                MyApplication.isIsPortraitScreen() ? CommonUtils.getPhoneResolution(context, 1)[0] : CommonUtils.getPhoneResolution(context, 1)[1],
                MyApplication.isIsPortraitScreen() ? CommonUtils.getPhoneResolution(context, 1)[1] : CommonUtils.getPhoneResolution(context, 1)[0],
                MyApplication.getmDeviceInfos().getMapVersion(),
                MyApplication.getmDeviceInfos().getMaxKey(), MyApplication.getmDeviceInfos().getMaxMacro(), MyApplication.getmDeviceInfos().getMaxMacroPoint());
    }

    public static boolean isChangeData() {
        // Identical to isScreenProjectionChangeV31, so both must change together to stay
        // consistent.
        return MyApplication.getApplication().getScreenProjectionBean().isOpenScreenProjection() == 2 && MyApplication.getApplication().currentScreenProjectionSettingMode == 1 && !ScreenProjectionUtils.getInstance().isMate30AndScreenHw() && !MyApplication.getApplication().isActivationMode();
    }

    public static int getIntegerByBit(byte a, byte b) {
        // a is the low byte and b the high byte, each masked first: a=0x38, b=0x04 give
        // 0x0438=1080. Range is 0..65535.
        int intB = b & 0xff;
        int intA = a & 0xff;
        intA = (intA | (intB << 8));
        return intA;
    }

    public static int getFireSpeedByteTurbo(int fireSpeed) {
        int mapByteSpeed;
        // Higher fire speeds map to smaller bytes: 9 gives 6, 11 or more gives 4, 4 or less gives
        // 10.
        if (fireSpeed > 10) {
            mapByteSpeed = 4;
        } else if (fireSpeed == 10) {
            mapByteSpeed = 5;
        } else if (fireSpeed == 8 || fireSpeed == 9) {
            mapByteSpeed = 6;
        } else if (fireSpeed == 7) {
            mapByteSpeed = 7;
        } else if (fireSpeed == 6) {
            mapByteSpeed = 8;
        } else if (fireSpeed == 5) {
            mapByteSpeed = 9;
        } else if (fireSpeed <= 4) {
            mapByteSpeed = 10;
        } else {
            mapByteSpeed = 5;
        }
        return mapByteSpeed;
    }

    public static int getFireTurboByteSpeed(int runTurboReturnNum) {
        int speed;
        // Inverse table, and a lossy one: speed 9 encodes to 6, which decodes to 8. Any unknown
        // byte decodes to 10.
        switch (runTurboReturnNum) {
            case 4:
                speed = 12;
                break;
            case 5:
                speed = 10;
                break;
            case 6:
                speed = 8;
                break;
            case 7:
                speed = 7;
                break;
            case 8:
                speed = 6;
                break;
            case 9:
                speed = 5;
                break;
            case 10:
                speed = 4;
                break;
            default:
                speed = 10;
                break;
        }
        return speed;
    }

    /**同过16BitVale反向求证实际value
     *
     * @param distance 宽/高
     * @param show 反向求值
     * @return 真实值
     */
    public static int get16BitByValue(int distance, int show) {
        // Reverses getValueBy16Bit with the same factor: distance 2340 and show 1000 give 100,
        // while left charging first mirrors to 1340 and gives 134. Truncation means only multiples
        // of the factor round-trip exactly.
        int dv = (distance / 256) + 1;
        return (isLeftCharging() ?  distance- show: show) / dv;
    }
}
