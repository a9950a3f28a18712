package com.qx.qgbox.entitys;

/**
 * One spinner row: the text shown and the flag the click handler switches on.
 */
public class NameList {
    private String name;
    private String flag;

    public NameList(String name, String flag) {
        this.name = name;
        this.flag = flag;
    }

    public String getName() {
        return name;
    }

    public String getFlag() {
        return flag;
    }
}
