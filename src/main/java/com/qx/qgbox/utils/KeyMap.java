/*
 * Pairs a key name with an integer code and keeps every pair in one static array that is built
 * once, when the class is loaded. Callers read the name and value fields of an entry directly,
 * because both are public and can be changed after construction.
 */
package com.qx.qgbox.utils;

//按键码数组
public class KeyMap {

    /**
     * Public and not final, so anyone holding an entry can rename it. Every label in the table is
     * lowercase, such as "leftshift", "num5" or "fenhao", so a lookup that compares strings
     * exactly would not match "LeftShift".
     */
    public String name; // 字符串
    /**
     * Table codes are hex literals: "a" holds 0x04, which is 4, and "leftctl" holds 0xe0, which is
     * 224. Every code in the table lies between 0x01 and 0xe7. Codes above 0x7f turn negative when
     * cast to a Java byte, so (byte) 0xe0 gives -32.
     */
    public int value;   // 数值

    /**
     * Package-private, so new entries can only be created inside com.qx.qgbox.utils.
     */
    KeyMap(String n, int v){
        // The constructor checks nothing, so a null or empty name and any int value are stored
        // exactly as passed.
        name = n;
        value = v;
    }

    /**
     * Table of name and code pairs. It is not ordered by code, so finding an entry by value needs
     * a full scan. The field is public, static and not final, so any caller can swap the array or
     * change its entries.
     */
    public static KeyMap[] mkeymap = {
        new KeyMap("1", 0x1e), new KeyMap("2", 0x1f), new KeyMap("3", 0x20), new KeyMap("4", 0x21), new KeyMap("5", 0x22),
        new KeyMap("6", 0x23), new KeyMap("q", 0x14), new KeyMap("w", 0x1a), new KeyMap("e", 0x08), new KeyMap("r", 0x15),
        new KeyMap("t", 0x17), new KeyMap("y", 0x1c), new KeyMap("a", 0x04), new KeyMap("s", 0x16), new KeyMap("d", 0x07),
        new KeyMap("f", 0x09), new KeyMap("g", 0x0a), new KeyMap("h", 0x0b), new KeyMap("z", 0x1d), new KeyMap("x", 0x1b),
        new KeyMap("c", 0x06), new KeyMap("v", 0x19), new KeyMap("b", 0x05), new KeyMap("n", 0x11), new KeyMap("k", 0x0e),
        new KeyMap("m", 0x10), new KeyMap("o", 0x12), new KeyMap("p", 0x13), new KeyMap("comma", 0x36), new KeyMap("dot", 0x37),
        new KeyMap("i", 0x0C), new KeyMap("j", 0x0D), new KeyMap("l", 0x0F), new KeyMap("u", 0x18), new KeyMap("7", 0x24), new KeyMap("8", 0x25),
        new KeyMap("9", 0x26), new KeyMap("0", 0x27), new KeyMap("enter", 0x28), new KeyMap("esc", 0x29), new KeyMap("backspace", 0x2a), new KeyMap("tab", 0x2b),
        new KeyMap("space", 0x2c), new KeyMap("neg", 0x2d), new KeyMap("equ", 0x2e), new KeyMap("leftbracket", 0x2f), new KeyMap("rightbracket", 0x30),
        new KeyMap("slash", 0x38), new KeyMap("fenhao", 0x33), new KeyMap("yinhao", 0x34), new KeyMap("tilde", 0x35), new KeyMap("backslash", 0x31),
        new KeyMap("caps", 0x39), new KeyMap("f1", 0x3a), new KeyMap("f2", 0x3b), new KeyMap("center", 0x3c), new KeyMap("mouse", 0x3d), new KeyMap("f5", 0x3e),
        new KeyMap("f6", 0x3f), new KeyMap("f7", 0x40),  new KeyMap("f8", 0x41), new KeyMap("f9", 0x42), new KeyMap("f10", 0x43), new KeyMap("f11", 0x44),
        new KeyMap("f12", 0x45), new KeyMap("printscreen", 0x46), new KeyMap("scrollock", 0x47), new KeyMap("pause", 0x48), new KeyMap("insert", 0x49),
		new KeyMap("home", 0x4a), new KeyMap("pageup", 0x4b), new KeyMap("del", 0x4c), new KeyMap("end", 0x4d), new KeyMap("pagedown", 0x4e),
        new KeyMap("rightarrow", 0x4f), new KeyMap("leftarrow", 0x50), new KeyMap("downarrow", 0x51), new KeyMap("uparrow", 0x52), new KeyMap("numlock", 0x53),
        new KeyMap("numslash", 0x54), new KeyMap("numstar", 0x55), new KeyMap("numneg", 0x56), new KeyMap("numadd", 0x57), new KeyMap("numenter", 0x58),
        new KeyMap("num1", 0x59), new KeyMap("num2", 0x5a), new KeyMap("num3", 0x5b), new KeyMap("num4", 0x5c), new KeyMap("num5", 0x5d), new KeyMap("num6", 0x5e),
        new KeyMap("num7", 0x5f), new KeyMap("num8", 0x60), new KeyMap("num9", 0x61), new KeyMap("num0", 0x62), new KeyMap("numdot", 0x63),
         new KeyMap("app", 0x65),
        new KeyMap("leftctl", 0xe0), new KeyMap("leftshift", 0xe1), new KeyMap("leftalt", 0xe2), new KeyMap("leftwin", 0xe3), new KeyMap("rightctl", 0xe4),
		new KeyMap("rightshift", 0xe5), new KeyMap("rightalt", 0xe6), new KeyMap("rightwin", 0xe7),
        new KeyMap("mouseleft", 0x01), new KeyMap("mousemiddle", 0x02), new KeyMap("mouseright", 0x03),
	};

}
