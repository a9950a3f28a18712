/*
 * Holds a command string with an Android Handler and an int msgWhat; either the three-argument
 * constructor or the setters fill them, and the getters return them unchanged.
 */
package com.qx.qgbox.entitys;

import android.os.Handler;

import java.io.Serializable;

public class NativeMsg implements Serializable {
	private static final long serialVersionUID = -942908859787831441L;
    private String cmd;
    private Handler handler;
    private int msgWhat;
    
    /**
     * Leaves cmd and handler null and msgWhat 0 until the setters run.
     */
    public NativeMsg() {}
    
	public NativeMsg(String cmd, Handler handler, int msgWhat) {
		super();
		this.cmd = cmd;
		this.handler = handler;
		this.msgWhat = msgWhat;
	}

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public int getMsgWhat() {
		return msgWhat;
	}

	public void setMsgWhat(int msgWhat) {
		this.msgWhat = msgWhat;
	}
}
