/*
 * Builds Android Messages and delivers them through Messengers, either toward a client or toward a
 * server. Client-bound overloads carry only what, obj and arg1. Server-bound overloads also set
 * replyTo so the server can answer the sender. Two server overloads pack values into a Bundle
 * under fixed string keys, which the receiver must read back with the same keys. Every send
 * catches RemoteException and only prints it, so callers get no signal when the other side has
 * died.
 */
package yc.bluetooth.ycbleotaservice.util;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class ServerClientUtil {
    private static final String TAG = "ServerClientUtil";

    /**
     * 给客户端发送Messenger消息
     *
     * @param clientMessenger ->Client的一个messenger签名对象
     * @param what            消息码
     */
    public static void sendToClientMsg(Messenger clientMessenger, int what) {
        // obtain reuses a pooled Message, and its target stays null because the Messenger supplies
        // the destination.
        Message message = Message.obtain(null, what);
        try {
            // Unlike the server-bound methods, a null clientMessenger is not checked and throws
            // NullPointerException.
            clientMessenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 给客户端发送Messenger消息
     *
     * @param clientMessenger ->Client的一个messenger签名对象
     * @param what            消息码
     */
    public static void sendToClientMsg(Messenger clientMessenger, int what, Object obj) {
        // For delivery to another process, obj must be a Parcelable, or the send fails at
        // parceling.
        Message message = Message.obtain(null, what, obj);
        try {
            clientMessenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 给客户端发送Messenger消息
     *
     * @param clientMessenger ->Client的一个messenger签名对象
     * @param what            消息码
     */
    public static void sendToClientMsg(Messenger clientMessenger, int what, Object obj, int arg1) {
        Message message = Message.obtain(null, what, obj);
        // arg1 carries an int without putting it into obj.
        message.arg1 = arg1;
        try {
            clientMessenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * 给Server端发送Messenger消息
     *
     * @param serverMessenger ->server的一个messenger签名对象
     * @param replyTo         ->创建此一个messenger对象，用于Server端发送回复消息时标识的
     * @param what            消息码
     */
    public static void sendToServerMsg(Messenger serverMessenger, Messenger replyTo, int what) {
        // A null serverMessenger drops the message with an error log instead of throwing.
        if (serverMessenger == null) {
            Log.e(TAG, "sendToServerMsg(): serverMessenger == null");
            return;
        }
        Message message = Message.obtain(null, what);
        // The server uses replyTo to address its reply; a null replyTo leaves it no Messenger to
        // answer through.
        message.replyTo = replyTo;
        try {
            serverMessenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * 给Server端发送Messenger消息
     *
     * @param serverMessenger ->server的一个messenger签名对象
     * @param replyTo         ->创建此一个messenger对象，用于Server端发送回复消息时标识的
     * @param what            消息码
     */
    public static void sendToServerMsg(Messenger serverMessenger, Messenger replyTo, int what, Object obj) {
        if (serverMessenger == null) {
            Log.e(TAG, "sendToServerMsg(): serverMessenger == null");
            return;
        }
        Message message = Message.obtain(null, what, obj);
        message.replyTo = replyTo;
        try {
            serverMessenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * 给Server端发送Messenger消息
     *
     * @param serverMessenger ->server的一个messenger签名对象
     * @param replyTo         ->创建此一个messenger对象，用于Server端发送回复消息时标识的
     * @param what            消息码
     */
    public static void sendToServerMsg(Messenger serverMessenger, Messenger replyTo, int what, Object obj, int arg1) {
        if (serverMessenger == null) {
            Log.e(TAG, "sendToServerMsg(): serverMessenger == null");
            return;
        }
        Message message = Message.obtain(null, what, obj);
        message.arg1 = arg1;
        // This overload carries obj, arg1 and replyTo together.
        message.replyTo = replyTo;
        try {
            serverMessenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * 给Server端发送Messenger消息
     *
     * @param serverMessenger ->server的一个messenger签名对象
     * @param replyTo         ->创建此一个messenger对象，用于Server端发送回复消息时标识的
     * @param what            消息码
     */
    public static void sendToServerMsg(Messenger serverMessenger, Messenger replyTo, int what, boolean isUpdateOta, boolean isUpdateNormal) {
        // This overload and the next differ only in their last parameter's type (boolean versus
        // String), so the compiler picks one from the argument types.
        if (serverMessenger == null) {
            Log.e(TAG, "sendToServerMsg(): serverMessenger == null");
            return;
        }
        Message message = Message.obtain(null, what);
        Bundle data = new Bundle();
        // The receiver must read these flags with exactly the keys "isUpdateOta" and
        // "isUpdateNormal"; a missing key reads as false from getBoolean.
        data.putBoolean("isUpdateOta", isUpdateOta);
        data.putBoolean("isUpdateNormal", isUpdateNormal);
        // Flags travel in the Bundle rather than in obj or arg1, which stay unset here.
        message.setData(data);
        message.replyTo = replyTo;
        try {
            serverMessenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * 给Server端发送Messenger消息
     *
     * @param serverMessenger ->server的一个messenger签名对象
     * @param replyTo         ->创建此一个messenger对象，用于Server端发送回复消息时标识的
     * @param what            消息码
     */
    public static void sendToServerMsg(Messenger serverMessenger, Messenger replyTo, int what, boolean isDevelopMode, String dataLogDir) {
        if (serverMessenger == null) {
            Log.e(TAG, "sendToServerMsg(): serverMessenger == null");
            return;
        }
        Message message = Message.obtain(null, what);
        Bundle data = new Bundle();
        data.putBoolean("isDevelopMode", isDevelopMode);
        // putString also accepts null, so a null dataLogDir reaches the server as null.
        data.putString("dataLogDir", dataLogDir);
        message.setData(data);
        message.replyTo = replyTo;
        try {
            serverMessenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

}
