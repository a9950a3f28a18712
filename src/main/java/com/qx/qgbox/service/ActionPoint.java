/*
 * Holds an id, an action code and x/y coordinates, and renders them as one text record; only the
 * action can change after construction.
 */
package com.qx.qgbox.service;

class ActionPoint {

    private int id;
    private int x, y;
    private int action;

    public ActionPoint(int id, int action, int x, int y) {
        this.id = id;
        this.action = action;
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        // Output order differs from the constructor's: new ActionPoint(1, 3, 10, 20) gives
        // "7:1|10|20|3;".
        return String.format("7:%d|%d|%d|%d;", id, x, y, action);
    }

    public void setAction(int act) {
        action = act;
    }
}
