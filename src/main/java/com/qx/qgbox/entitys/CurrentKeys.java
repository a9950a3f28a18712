package com.qx.qgbox.entitys;

/**
 * A key placed on screen: its name, key code and position.
 */
public class CurrentKeys {
    private String name;
    private int keyCode;
    private int x;
    private int y;

    public void setName(String name) {
        this.name = name;
    }

    public void setKeyCode(int keyCode) {
        this.keyCode = keyCode;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }
}
