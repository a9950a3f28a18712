/*
 * Mutable pair of an int id and a name; the constructor takes the id first.
 */
package com.qx.qgbox.entitys;

public class ComKey {
    public ComKey() {
    }

    public ComKey(int _id, String name) {
        this.name = name;
        this._id = _id;
    }

    public String name;
    public int _id;
}
