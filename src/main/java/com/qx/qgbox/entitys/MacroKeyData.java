/*
 * Pairs a raw byte array with one motorType byte; the no-arg constructor leaves them null and 0.
 */
package com.qx.qgbox.entitys;

import java.io.Serializable;

public class MacroKeyData implements Serializable{  
	private static final long serialVersionUID = 7764711919582200638L;
    private byte[] byteData;
    private byte motorType;
    
    public MacroKeyData() {
		super();
	}

	public MacroKeyData(byte[] byteData, byte motorType) {
		super();
		this.byteData = byteData;
		this.motorType = motorType;
	}

	public byte[] getByteData() {
		return byteData;
	}

	/**
	 * Stores the caller's array reference as is, so later writes to that array show through
	 * getByteData.
	 */
	public void setByteData(byte[] byteData) {
		this.byteData = byteData;
	}

	public byte getMotorType() {
		return motorType;
	}

	public void setMotorType(byte motorType) {
		this.motorType = motorType;
	}
}
