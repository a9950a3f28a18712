/*
 * Static wrappers that post messages to an Android Handler, either empty or carrying an object,
 * immediately or after a delay in milliseconds. The Handler then handles them on its Looper's
 * thread.
 */
package yc.bluetooth.ycbleotaservice.util;

import android.os.Handler;
import android.os.Message;

public class HandlerUtil {

    /**
     * 发送空消息
     */
    public static void sendEmptyMsg(Handler handler, int what) {
        // There is no null check, so a null handler throws NullPointerException.
        handler.sendEmptyMessage(what);
    }

    /**
     * 延迟发送消息
     * @param delayTime ms
     */
    public static void sendEmptyMsgDelayed(Handler handler, int what, long delayTime) {
        // The delay counts from now. The message is handled no earlier than delayTime ms later,
        // and only while the Looper is running.
        handler.sendEmptyMessageDelayed(what, delayTime);
    }

    /**
     * 发送消息
     */
    public static void sendMsg(Handler handler, int what, Object obj) {
        // Creates a fresh Message rather than taking one from the pool with Message.obtain.
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    /**
     * 延迟发送消息
     * @param delayTime ms
     */
    private void sendMsgDelayed(Handler handler, int what, Object obj, long delayTime) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessageDelayed(msg, delayTime);
    }
}
