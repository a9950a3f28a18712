/*
 * Mutable holder of an id, a name and a scenes value in public fields.
 */
package com.qx.qgbox.entitys;

public class GPKey {
    public String name;
    public int _id;
    public int scenes;
    public GPKey() {
    }
    public GPKey(int _id, String name, int scenes) {
        this.name = name;
        this._id = _id;
        this.scenes = scenes;
    }
}
