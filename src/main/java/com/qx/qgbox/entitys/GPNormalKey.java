/*
 * Serializable holder of eleven byte values: motorType, type, code, and eight p-prefixed bytes,
 * each with a plain getter and setter. The class does no validation or conversion, so every byte
 * is stored exactly as given, including negative values. The only logic is in toString, which
 * formats some fields differently from others.
 */
package com.qx.qgbox.entitys;

import java.io.Serializable;

public class GPNormalKey implements Serializable {
    private static final long serialVersionUID = 551954659279840814L;
    private byte motorType;
    private byte type;
    private byte code;
    private byte p1xl;
    private byte p1xh;
    private byte p1yl;
    private byte p1yh;
    private byte p2xl;
    private byte p2xh;
    private byte p2yl;
    private byte p2yh;

    public byte getMotorType() {
        return motorType;
    }

    public void setMotorType(byte motorType) {
        this.motorType = motorType;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public byte getCode() {
        return code;
    }

    public void setCode(byte code) {
        this.code = code;
    }

    public byte getP1xl() {
        return p1xl;
    }

    public void setP1xl(byte p1xl) {
        this.p1xl = p1xl;
    }

    public byte getP1xh() {
        return p1xh;
    }

    public void setP1xh(byte p1xh) {
        this.p1xh = p1xh;
    }

    public byte getP1yl() {
        return p1yl;
    }

    public void setP1yl(byte p1yl) {
        this.p1yl = p1yl;
    }

    public byte getP1yh() {
        return p1yh;
    }

    public void setP1yh(byte p1yh) {
        this.p1yh = p1yh;
    }

    public byte getP2xl() {
        return p2xl;
    }

    public void setP2xl(byte p2xl) {
        this.p2xl = p2xl;
    }

    public byte getP2xh() {
        return p2xh;
    }

    public void setP2xh(byte p2xh) {
        this.p2xh = p2xh;
    }

    public byte getP2yl() {
        return p2yl;
    }

    public void setP2yl(byte p2yl) {
        this.p2yl = p2yl;
    }

    public byte getP2yh() {
        return p2yh;
    }

    public void setP2yh(byte p2yh) {
        this.p2yh = p2yh;
    }

    /**
     * Leaves out motorType. Each p-prefixed byte is printed signed, so (byte) 0xC8 shows as -56.
     */
    @Override
    public String toString() {
        // Integer.toHexString sign-extends the byte, so a type of (byte) 0x80 prints as
        // "ffffff80". Masking code with 0xff prints it unsigned, so (byte) 0xC8 shows as 200.
        return "GPNormalKey{" +
                "type=" + Integer.toHexString(type) +
                ", code=" + (code & 0xff) +
                ", p1xl=" + p1xl +
                ", p1xh=" + p1xh +
                ", p1yl=" + p1yl +
                ", p1yh=" + p1yh +
                ", p2xl=" + p2xl +
                ", p2xh=" + p2xh +
                ", p2yl=" + p2yl +
                ", p2yh=" + p2yh +
                '}';
    }
}
