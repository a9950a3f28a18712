/*
 * Plain holder of public fields with no behaviour of its own: a byte type, integer settings and
 * two strings.
 */
package com.qx.qgbox.gamepad;

public class DataSaver {
    public byte macro_key_type;
    public int property;
    public int x;
    public int y;
    public int radius;
    public int reverse;
    public int turb_speed;
    public int block;
    public String view_joystick;
    public String name;
}
