/*
 * Bundles a list of MacroKeyData with a key code, a count and a motor type byte, as a Serializable
 * value holder with plain getters and setters.
 */
package com.qx.qgbox.entitys;

import java.io.Serializable;
import java.util.ArrayList;

public class UsageMacroKeyData implements Serializable {
    private static final long serialVersionUID = -1799929540261323390L;
    /**
     * The list is stored and returned as the same reference with no copy, so edits made through
     * the caller's list show up here. Serializing this object also requires every MacroKeyData in
     * the list to be Serializable.
     */
    private ArrayList<MacroKeyData> macroKeyDataList;
    private int keyCode;
    private int num;
    private byte motorType;

    public UsageMacroKeyData() {
        super();
    }

    public UsageMacroKeyData(ArrayList<MacroKeyData> macroKeyDataList, int keyCode, int num, byte motorType) {
        super();
        this.macroKeyDataList = macroKeyDataList;
        this.keyCode = keyCode;
        this.num = num;
        this.motorType = motorType;
    }

    public byte getMotorType() {
        return motorType;
    }

    public void setMotorType(byte motorType) {
        this.motorType = motorType;
    }

    public ArrayList<MacroKeyData> getMacroKeyDataList() {
        return macroKeyDataList;
    }

    public void setMacroKeyDataList(ArrayList<MacroKeyData> macroKeyDataList) {
        this.macroKeyDataList = macroKeyDataList;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public void setKeyCode(int keyCode) {
        this.keyCode = keyCode;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
