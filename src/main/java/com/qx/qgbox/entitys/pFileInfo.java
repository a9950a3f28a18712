/*
 * Holds a type byte and a version code split into a low byte and a high byte, as a Serializable
 * holder with getters and setters.
 */
package com.qx.qgbox.entitys;

import java.io.Serializable;

public class pFileInfo implements Serializable {

	private static final long serialVersionUID = -6126300684998649216L;
	private byte type;
    /**
     * The two halves are kept as separate bytes, and no combined version is computed here. Java
     * bytes are signed, so a stored value above 127 reads back negative; for example, 0xC8 reads
     * as -56.
     */
    private byte versionCodeLow;
    private byte versionCodeHigh;

    public pFileInfo() {
        super();
    }

    public pFileInfo(byte type, byte versionCodeLow, byte versionCodeHigh) {
        super();
        this.type = type;
        this.versionCodeLow = versionCodeLow;
        this.versionCodeHigh = versionCodeHigh;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public byte getVersionCodeLow() {
        return versionCodeLow;
    }

    public void setVersionCodeLow(byte versionCodeLow) {
        this.versionCodeLow = versionCodeLow;
    }

    public byte getVersionCodeHigh() {
        return versionCodeHigh;
    }

    public void setVersionCodeHigh(byte versionCodeHigh) {
        this.versionCodeHigh = versionCodeHigh;
    }

}
