/*
 * Bundles one entry as signed byte fields for type, key code, an X/Y point and two times, plus an
 * int index, a motorType byte, and a usage flag with its own usageIndex. Values are set through
 * the ten-argument constructor or per-field setters and read back unchanged; nothing is checked or
 * derived.
 */
package com.qx.qgbox.entitys;

import java.io.Serializable;

public class NewMacroKey implements Serializable{  
    private static final long serialVersionUID = 8977686577848977937L;
    private byte type;
    private byte keyCode;
    /**
     * Each byte field holds -128 to 127; a value such as 200 must be cast, (byte) 200 stores -56,
     * and reading it back with & 0xFF restores 200.
     */
    private byte pointX;
    private byte pointY;
    private byte pointMacroTime;
    private byte pointPauseTime;
    
    private int index;
    
    private byte motorType;
    
    /**
     * Defaults to false, with usageIndex 0, when the no-arg constructor is used.
     */
    private boolean isUsageMacroKey;
    private int usageIndex;
    
    public NewMacroKey() {
	}
    
    /**
     * Argument order differs from field order: motorType comes last, after isUsageMacroKey and
     * usageIndex, so positional calls must follow this list.
     */
    public NewMacroKey(byte type, byte keyCode, byte pointX, byte pointY, byte pointMacroTime, byte pointPauseTime,
			int index, boolean isUsageMacroKey, int usageIndex, byte motorType) {
    	super();
		this.type = type;
		this.keyCode = keyCode;
		this.pointX = pointX;
		this.pointY = pointY;
		this.pointMacroTime = pointMacroTime;
		this.pointPauseTime = pointPauseTime;
		this.index = index;
		this.isUsageMacroKey = isUsageMacroKey;
		this.usageIndex = usageIndex;
		this.motorType = motorType;
	}
    
	public byte getMotorType() {
		return motorType;
	}

	public void setMotorType(byte motorType) {
		this.motorType = motorType;
	}

	public boolean isUsageMacroKey() {
		return isUsageMacroKey;
	}

	public void setUsageMacroKey(boolean isUsageMacroKey) {
		this.isUsageMacroKey = isUsageMacroKey;
	}

	public int getUsageIndex() {
		return usageIndex;
	}

	public void setUsageIndex(int usageIndex) {
		this.usageIndex = usageIndex;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public byte getKeyCode() {
		return keyCode;
	}

	public void setKeyCode(byte keyCode) {
		this.keyCode = keyCode;
	}

	public byte getPointX() {
		return pointX;
	}

	public void setPointX(byte pointX) {
		this.pointX = pointX;
	}

	public byte getPointY() {
		return pointY;
	}

	public void setPointY(byte pointY) {
		this.pointY = pointY;
	}

	public byte getPointMacroTime() {
		return pointMacroTime;
	}

	public void setPointMacroTime(byte pointMacroTime) {
		this.pointMacroTime = pointMacroTime;
	}

	public byte getPointPauseTime() {
		return pointPauseTime;
	}

	public void setPointPauseTime(byte pointPauseTime) {
		this.pointPauseTime = pointPauseTime;
	}
    
}
