package com.qx.qgbox.usb.utils;

import android.os.Handler;
import android.os.Message;

/**
 * Static wrappers that post messages to a Handler, as yc's HandlerUtil does. The handler passed in
 * must not be null.
 */
public class MessageUtils {

    /**
     * 发送消息，整数放在 arg1
     */
    public static void sendMsg(Handler handler, int what, int arg1) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;
        handler.sendMessage(msg);
    }

    /**
     * 发送消息，对象放在 obj
     */
    public static void sendMsg(Handler handler, int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessage(msg);
    }
}
