/*
 * Public-field record of a name, an int value and an _id.
 */
package com.qx.qgbox.entitys;

public class MyKeyMap {
	public MyKeyMap() {
		
	}
	public MyKeyMap(String name, int value, int _id) {
		super();
		this.name = name;
		this.value = value;
		this._id = _id;
	}
	public String name;
	public int value;
	public int _id;
}
