/*
 * Converts between per-key macro byte buffers and lists of NewMacroKey entries. A buffer holds the
 * macro key type at byte 0 and the key code at byte 1. After that comes one 4-byte record per
 * point at offset 4*index+2: X, Y, macro time and pause time. The parsers stop at an all-zero
 * record, after a record whose pause byte is 0xFF, or after macroCount records. The builders write
 * each matching key view's record at its own index and leave unused records zero, so the parsers
 * stop there.
 */
package com.qx.qgbox.utils;

import com.qx.qgbox.entitys.MacroKeyData;
import com.qx.qgbox.entitys.NewMacroKey;
import com.qx.qgbox.entitys.UsageMacroKeyData;
import com.qx.qgbox.views.CommonAdvancedKeyView;

import java.util.ArrayList;

public class NewMacroKeyUtils {

    //将一个多功能键的所有宏生成unit数组
    public static ArrayList<NewMacroKey> byteArrayToNewMacroKeyListByMultiUsageMacroKey(
            CommonAdvancedKeyView baseKey, int usage, byte[] macroByte, int macroCount, byte motorType) {
        // Same parsing as byteArrayToNewMacroKeyList, except each entry gets true and the usage
        // slot from getMultiUsageMacroKeyUsageIndex instead of false and 0.
        ArrayList<NewMacroKey> mNewMacroKeyList = new ArrayList<NewMacroKey>();
        for (int m = 0; m < macroCount; m++) {
            // Record m covers bytes 4m+2 to 4m+5, so the buffer needs 4*macroCount+2 bytes unless
            // the scan stops earlier; an all-zero record is an empty slot and is not added.
            if (((macroByte[(m * 4) + 2]) & 0xFF) == 0 && (macroByte[(m * 4) + 3] & 0xFF )== 0
                    && (macroByte[(m * 4) + 4] & 0xFF )== 0 && (macroByte[(m * 4) + 5] & 0xFF )== 0) {
                break;
            } else {
                mNewMacroKeyList.add(new NewMacroKey(macroByte[0], macroByte[1],
                        macroByte[(m * 4) + 2], macroByte[(m * 4) + 3], macroByte[(m * 4) + 4],
                        macroByte[(m * 4) + 5], m, true, getMultiUsageMacroKeyUsageIndex(baseKey, usage), motorType));
            }
            // Checked after adding, so the 0xFF record stays as the last entry; the mask matters
            // because byte 0xFF is -1 in Java.
            if ((macroByte[(m * 4) + 5] & 0xFF )== 0xFF) {
                break;
            }
        }
        // Forces a 255 pause on the last entry however the scan ended; for example, records
        // (10,20,5,3) then (0,0,0,0) give one entry whose pause goes from 3 to 255.
        if (!mNewMacroKeyList.isEmpty()) {
            mNewMacroKeyList.get(mNewMacroKeyList.size() - 1).setPointPauseTime((byte) 255);
        }
        MyLog.i("my_tag", "byteArrayToNewMacroKeyListByMultiUsageMacroKey mNewMacroKeyList.size() = " + mNewMacroKeyList.size());
        return mNewMacroKeyList;
    }

    /**
     * Any usage equal to neither getMultiUsageMacro1 nor getMultiUsageMacro2 maps to slot 2.
     */
    private static int getMultiUsageMacroKeyUsageIndex(CommonAdvancedKeyView baseKey, int usage) {
        if (usage == baseKey.getMultiUsageMacro1()) {
            return 0;
        } else if (usage == baseKey.getMultiUsageMacro2()) {
            return 1;
        } else {
            return 2;
        }
    }

    public static ArrayList<NewMacroKey> byteArrayToNewMacroKeyList(byte[] macroByte, int macroCount, byte motorType) {
        ArrayList<NewMacroKey> mNewMacroKeyList = new ArrayList<NewMacroKey>();
        for (int m = 0; m < macroCount; m++) {
            if (((macroByte[(m * 4) + 2]) & 0xFF) == 0 && (macroByte[(m * 4) + 3] & 0xFF )== 0
                    && (macroByte[(m * 4) + 4] & 0xFF )== 0 && (macroByte[(m * 4) + 5] & 0xFF )== 0) {
                break;
            } else {
                mNewMacroKeyList.add(new NewMacroKey(macroByte[0], macroByte[1],
                        macroByte[(m * 4) + 2], macroByte[(m * 4) + 3], macroByte[(m * 4) + 4],
                        macroByte[(m * 4) + 5], m, false, 0, motorType));
            }
            if ((macroByte[(m * 4) + 5] & 0xFF )== 0xFF) {
                break;
            }
        }
        if (!mNewMacroKeyList.isEmpty()) {
            mNewMacroKeyList.get(mNewMacroKeyList.size() - 1).setPointPauseTime((byte) 255);
        }
        return mNewMacroKeyList;
    }

    /**
     * Builds one buffer per usage index 0, 1 and 2 for the given key code, and wraps them with
     * that key code and the macro count from CommonAdvancedKeyViewUtils.
     */
    public static UsageMacroKeyData initUsageMacroKeyByteData(int pixelsWidth, int pixelsHeight,
                                                              ArrayList<CommonAdvancedKeyView> commonAdvancedKeyViewList,
                                                              CommonAdvancedKeyView commonAdvancedKeyView, int maxCount, int version) {
        UsageMacroKeyData usageMacroKeyData = new UsageMacroKeyData();
        ArrayList<MacroKeyData> macroKeyDataList = new ArrayList<MacroKeyData>();
        byte[] mNewMacroKeyByteData1;
        byte[] mNewMacroKeyByteData2;
        byte[] mNewMacroKeyByteData3;
        int macroKeyNum = CommonAdvancedKeyViewUtils.getMacroKeyNumByKeyKode(commonAdvancedKeyViewList,
                commonAdvancedKeyView.getKeyCode());
        final int MAX_MACRO_AMOUNT = maxCount;
        byte lastMotorType1 = 0;
        byte lastMotorType2 = 0;
        byte lastMotorType3 = 0;
        // Each buffer is 2 header bytes plus maxCount records; a maxCount of 10 gives 42 bytes.
        mNewMacroKeyByteData1 = new byte[MAX_MACRO_AMOUNT * 4 + 2];
        mNewMacroKeyByteData2 = new byte[MAX_MACRO_AMOUNT * 4 + 2];
        mNewMacroKeyByteData3 = new byte[MAX_MACRO_AMOUNT * 4 + 2];
        // Only views with the same key code and property 13 are written, each into the buffer of
        // its usage index; a usage index outside 0 to 2 is skipped.
        for (int i = 0; i < commonAdvancedKeyViewList.size(); i++) {
            if (commonAdvancedKeyViewList.get(i).getKeyCode() == commonAdvancedKeyView.getKeyCode() && commonAdvancedKeyViewList.get(i).getProperty() == 13 && commonAdvancedKeyViewList.get(i).getUsageIndex() == 0) {
                // The test is true exactly when index >= maxCount: with maxCount 10, index 9 fills
                // bytes 38 to 41 of 42, while index 10 would reach byte 45; break ends the scan of
                // the whole list, so no later view of any usage is written.
                if (commonAdvancedKeyViewList.get(i).getIndex() * 4 + 5 > MAX_MACRO_AMOUNT * 4 + 2) {
                    break;
                }
                // Every matching view rewrites the header, so it keeps the last match's macro key
                // type and key code.
                mNewMacroKeyByteData1[0] = commonAdvancedKeyViewList.get(i).getMacroKeyType();
                mNewMacroKeyByteData1[1] = (byte) commonAdvancedKeyViewList.get(i).getKeyCode();
                // Ends up as the motor type of the last matching view of this usage in list order.
                lastMotorType1 = commonAdvancedKeyViewList.get(i).getMotorType();

                // ChangeDataUtil converts x1/y1 using the screen size; the byte cast keeps only
                // the low 8 bits of the returned int.
                mNewMacroKeyByteData1[commonAdvancedKeyViewList.get(i).getIndex() * 4 + 2] = (byte)
                        ChangeDataUtil.get16BitByValueX(pixelsWidth, pixelsHeight,
                                commonAdvancedKeyViewList.get(i).getX1(), commonAdvancedKeyViewList.get(i).getY1());
                mNewMacroKeyByteData1[commonAdvancedKeyViewList.get(i).getIndex() * 4 + 3] = (byte)
                        ChangeDataUtil.get16BitByValueY(pixelsWidth, pixelsHeight,
                                commonAdvancedKeyViewList.get(i).getX1(), commonAdvancedKeyViewList.get(i).getY1());
                // Times wrap on the cast, e.g. 300 is stored as 300 & 0xFF = 44; a pause of 255 is
                // stored as 0xFF, which the parsers read as the end of the macro.
                mNewMacroKeyByteData1[commonAdvancedKeyViewList.get(i).getIndex() * 4 + 4] =
                        (byte) commonAdvancedKeyViewList.get(i).getMacroTime();
                mNewMacroKeyByteData1[commonAdvancedKeyViewList.get(i).getIndex() * 4 + 5] =
                        (byte) commonAdvancedKeyViewList.get(i).getMacroPauseTime();
            }

            if (commonAdvancedKeyViewList.get(i).getKeyCode() == commonAdvancedKeyView.getKeyCode() && commonAdvancedKeyViewList.get(i).getProperty() == 13 && commonAdvancedKeyViewList.get(i).getUsageIndex() == 1) {
                if (commonAdvancedKeyViewList.get(i).getIndex() * 4 + 5 > MAX_MACRO_AMOUNT * 4 + 2) {
                    break;
                }
                mNewMacroKeyByteData2[0] = commonAdvancedKeyViewList.get(i).getMacroKeyType();
                mNewMacroKeyByteData2[1] = (byte) commonAdvancedKeyViewList.get(i).getKeyCode();
                lastMotorType2 = commonAdvancedKeyViewList.get(i).getMotorType();
                mNewMacroKeyByteData2[commonAdvancedKeyViewList.get(i).getIndex() * 4 + 2] =
                        (byte) ChangeDataUtil.get16BitByValueX(pixelsWidth, pixelsHeight,
                                commonAdvancedKeyViewList.get(i).getX1(), commonAdvancedKeyViewList.get(i).getY1());
                mNewMacroKeyByteData2[commonAdvancedKeyViewList.get(i).getIndex() * 4 + 3] =
                        (byte) ChangeDataUtil.get16BitByValueY(pixelsWidth, pixelsHeight,
                                commonAdvancedKeyViewList.get(i).getX1(), commonAdvancedKeyViewList.get(i).getY1());
                mNewMacroKeyByteData2[commonAdvancedKeyViewList.get(i).getIndex() * 4 + 4] =
                        (byte) commonAdvancedKeyViewList.get(i).getMacroTime();
                mNewMacroKeyByteData2[commonAdvancedKeyViewList.get(i).getIndex() * 4 + 5] =
                        (byte) commonAdvancedKeyViewList.get(i).getMacroPauseTime();
            }

            if (commonAdvancedKeyViewList.get(i).getKeyCode() == commonAdvancedKeyView.getKeyCode() && commonAdvancedKeyViewList.get(i).getProperty() == 13 && commonAdvancedKeyViewList.get(i).getUsageIndex() == 2) {
                if (commonAdvancedKeyViewList.get(i).getIndex() * 4 + 5 > MAX_MACRO_AMOUNT * 4 + 2) {
                    break;
                }
                mNewMacroKeyByteData3[0] = commonAdvancedKeyViewList.get(i).getMacroKeyType();
                mNewMacroKeyByteData3[1] = (byte) commonAdvancedKeyViewList.get(i).getKeyCode();
                lastMotorType3 = commonAdvancedKeyViewList.get(i).getMotorType();
                mNewMacroKeyByteData3[commonAdvancedKeyViewList.get(i).getIndex() * 4 + 2] =
                        (byte) ChangeDataUtil.get16BitByValueX(pixelsWidth, pixelsHeight,
                                commonAdvancedKeyViewList.get(i).getX1(), commonAdvancedKeyViewList.get(i).getY1());
                mNewMacroKeyByteData3[commonAdvancedKeyViewList.get(i).getIndex() * 4 + 3] =
                        (byte) ChangeDataUtil.get16BitByValueY(pixelsWidth, pixelsHeight,
                                commonAdvancedKeyViewList.get(i).getX1(), commonAdvancedKeyViewList.get(i).getY1());
                mNewMacroKeyByteData3[commonAdvancedKeyViewList.get(i).getIndex() * 4 + 4] =
                        (byte) commonAdvancedKeyViewList.get(i).getMacroTime();
                mNewMacroKeyByteData3[commonAdvancedKeyViewList.get(i).getIndex() * 4 + 5] =
                        (byte) commonAdvancedKeyViewList.get(i).getMacroPauseTime();
            }
        }
        // The usage 0 buffer is always added, even if it is all zero; the second and third are
        // added only when macroKeyNum exceeds 1 or 2 and version is above 9.
        macroKeyDataList.add(new MacroKeyData(mNewMacroKeyByteData1, lastMotorType1));
        if (macroKeyNum > 1 && version > 9) {
            macroKeyDataList.add(new MacroKeyData(mNewMacroKeyByteData2, lastMotorType2));
        }
        if (macroKeyNum > 2 && version > 9) {
            macroKeyDataList.add(new MacroKeyData(mNewMacroKeyByteData3, lastMotorType3));
        }
        usageMacroKeyData.setMacroKeyDataList(macroKeyDataList);
        usageMacroKeyData.setKeyCode(commonAdvancedKeyView.getKeyCode());
        usageMacroKeyData.setNum(macroKeyNum);
        return usageMacroKeyData;
    }

    /**
     * Builds a single buffer from every matching view with property 13, whatever its usage index,
     * so views of different usages with the same index write the same record and the later one in
     * the list wins.
     */
    public static MacroKeyData initNewMacroKeyByteData(int pixelsWidth, int pixelsHeight,
                                                       ArrayList<CommonAdvancedKeyView> commonAdvancedKeyViewList,
                                                       CommonAdvancedKeyView commonAdvancedKeyView, int maxCount) {
        MacroKeyData macroKeyData = new MacroKeyData();
        final int MAX_MACRO_AMOUNT = maxCount;
        byte[] mNewMacroKeyByteData = new byte[MAX_MACRO_AMOUNT * 4 + 2];
        for (int i = 0; i < commonAdvancedKeyViewList.size(); i++) {
            if (commonAdvancedKeyViewList.get(i).getKeyCode() ==
                    commonAdvancedKeyView.getKeyCode() && commonAdvancedKeyViewList.get(i).getProperty() == 13) {
                // Same bound as in initUsageMacroKeyByteData: indices 0 to maxCount-1 fit, and the
                // first larger index stops the whole scan.
                if (commonAdvancedKeyViewList.get(i).getIndex() * 4 + 5 > MAX_MACRO_AMOUNT * 4 + 2) {
                    break;
                }
                mNewMacroKeyByteData[0] = commonAdvancedKeyViewList.get(i).getMacroKeyType();
                mNewMacroKeyByteData[1] = (byte) commonAdvancedKeyViewList.get(i).getKeyCode();
                mNewMacroKeyByteData[commonAdvancedKeyViewList.get(i).getIndex() * 4 + 2] =
                        (byte) ChangeDataUtil.get16BitByValueX(pixelsWidth, pixelsHeight,
                                commonAdvancedKeyViewList.get(i).getX1(), commonAdvancedKeyViewList.get(i).getY1());
                mNewMacroKeyByteData[commonAdvancedKeyViewList.get(i).getIndex() * 4 + 3] =
                        (byte) ChangeDataUtil.get16BitByValueY(pixelsWidth, pixelsHeight,
                                commonAdvancedKeyViewList.get(i).getX1(), commonAdvancedKeyViewList.get(i).getY1());
                mNewMacroKeyByteData[commonAdvancedKeyViewList.get(i).getIndex() * 4 + 4] =
                        (byte) commonAdvancedKeyViewList.get(i).getMacroTime();
                mNewMacroKeyByteData[commonAdvancedKeyViewList.get(i).getIndex() * 4 + 5] =
                        (byte) commonAdvancedKeyViewList.get(i).getMacroPauseTime();
            }
        }
        macroKeyData.setByteData(mNewMacroKeyByteData);
        // Here the motor type comes from the view passed in, not from the matched views.
        macroKeyData.setMotorType(commonAdvancedKeyView.getMotorType());
        return macroKeyData;
    }
}
