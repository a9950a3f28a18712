/*
 * Carries an event between parts of the app as a flag string plus up to three string slots, three
 * int slots, an arbitrary object and a byte array. The overloaded constructors fill the slots in
 * argument order and leave the rest at their defaults. A receiver must therefore know from the
 * flag which slots hold data. Getters and setters read and replace each slot, and nothing is
 * checked or converted.
 */
package com.qx.qgbox.usb.entitys;

import java.io.Serializable;

public class EventMessage implements Serializable {

    private static final long serialVersionUID = -1639209428492978957L;
    /**
     * Identifies the kind of event; the other slots carry no meaning of their own and are read
     * according to this value.
     */
    private String flag;
    private String strValues1;
    /**
     * An int slot that no chosen constructor or setter has set stays at 0, which a receiver cannot
     * tell apart from a real 0; an unset string slot stays null instead.
     */
    private int intValues1;
    private String strValues2;
    private int intValues2;
    private String strValues3;
    private int intValues3;
    /**
     * Holds any payload; serializing an EventMessage succeeds only if this object is itself
     * serializable or null.
     */
    private Object object;
    /**
     * Stored by reference, without a copy.
     */
    private byte[] bytes;

    public EventMessage() {

    }

    public EventMessage(String flag) {
        this.flag = flag;
    }

    public EventMessage(String flag, String strValues1) {
        this.flag = flag;
        this.strValues1 = strValues1;
    }

    public EventMessage(String flag, int intValues1) {
        this.flag = flag;
        this.intValues1 = intValues1;
    }

    public EventMessage(String flag, String strValues1, int intValues1) {
        this.flag = flag;
        this.strValues1 = strValues1;
        this.intValues1 = intValues1;
    }

    public EventMessage(String flag, int intValues1, int intValues2) {
        this.flag = flag;
        this.intValues1 = intValues1;
        this.intValues2 = intValues2;
    }

    /**
     * Differs from the next constructor only in the type of its last argument, which decides
     * whether that argument lands in strValues2 or intValues2.
     */
    public EventMessage(String flag, String strValues1, int intValues1, String strValues2) {
        this.flag = flag;
        this.strValues1 = strValues1;
        this.intValues1 = intValues1;
        this.strValues2 = strValues2;
    }

    /**
     * Example: new EventMessage(flag, "a", 3, 4) sets strValues1 to "a", intValues1 to 3 and
     * intValues2 to 4, while strValues2 stays null.
     */
    public EventMessage(String flag, String strValues1, int intValues1, int intValues2) {
        this.flag = flag;
        this.strValues1 = strValues1;
        this.intValues1 = intValues1;
        this.intValues2 = intValues2;
    }

    public EventMessage(String flag, String strValues1, int intValues1, String strValues2, int intValues2) {
        this.flag = flag;
        this.strValues1 = strValues1;
        this.intValues1 = intValues1;
        this.strValues2 = strValues2;
        this.intValues2 = intValues2;
    }

    public EventMessage(String flag, String strValues1, int intValues1, String strValues2, int intValues2, String strValues3) {
        this.flag = flag;
        this.strValues1 = strValues1;
        this.intValues1 = intValues1;
        this.strValues2 = strValues2;
        this.intValues2 = intValues2;
        this.strValues3 = strValues3;
    }

    public EventMessage(String flag, String strValues1, int intValues1, String strValues2, int intValues2, int intValues3) {
        this.flag = flag;
        this.strValues1 = strValues1;
        this.intValues1 = intValues1;
        this.strValues2 = strValues2;
        this.intValues2 = intValues2;
        this.intValues3 = intValues3;
    }

    public EventMessage(String flag, String strValues1, int intValues1, String strValues2, int intValues2, String strValues3, int intValues3) {
        this.flag = flag;
        this.strValues1 = strValues1;
        this.intValues1 = intValues1;
        this.strValues2 = strValues2;
        this.intValues2 = intValues2;
        this.strValues3 = strValues3;
        this.intValues3 = intValues3;
    }

    /**
     * An array argument goes to the byte[] constructor below rather than here, because overload
     * resolution picks the more specific byte[] parameter.
     */
    public EventMessage(String flag, Object object) {
        this.flag = flag;
        this.object = object;
    }

    public EventMessage(String flag, byte[] bytes) {
        this.flag = flag;
        this.bytes = bytes;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getStrValues1() {
        return strValues1;
    }

    public void setStrValues1(String strValues1) {
        this.strValues1 = strValues1;
    }

    public int getIntValues1() {
        return intValues1;
    }

    public void setIntValues1(int intValues1) {
        this.intValues1 = intValues1;
    }

    public String getStrValues2() {
        return strValues2;
    }

    public void setStrValues2(String strValues2) {
        this.strValues2 = strValues2;
    }

    public int getIntValues2() {
        return intValues2;
    }

    public void setIntValues2(int intValues2) {
        this.intValues2 = intValues2;
    }

    public String getStrValues3() {
        return strValues3;
    }

    public void setStrValues3(String strValues3) {
        this.strValues3 = strValues3;
    }

    public int getIntValues3() {
        return intValues3;
    }

    public void setIntValues3(int intValues3) {
        this.intValues3 = intValues3;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public String toString() {
        // String slots are wrapped in single quotes and the object is printed through its own
        // toString; the byte array is not printed.
        return "EventMessage{" +
                "flag='" + flag + '\'' +
                ", strValues1='" + strValues1 + '\'' +
                ", intValues1=" + intValues1 +
                ", strValues2='" + strValues2 + '\'' +
                ", intValues2=" + intValues2 +
                ", strValues3='" + strValues3 + '\'' +
                ", intValues3=" + intValues3 +
                ", object=" + object +
                '}';
    }
}
