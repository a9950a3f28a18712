/*
 * Holds one shared instance that passes messages to the native layer through NativeBridge and
 * posts each reply to a Handler. It can also run a background poller that queues a fixed message
 * every three seconds while the device connection state is 1.
 */
package com.qx.qgbox.utils;

import android.os.Handler;

import com.qx.qgbox.activity.FirstPageActivity;
import com.qx.qgbox.activity.MyApplication;
import com.qx.qgbox.entitys.NativeMsg;
import com.qx.qgbox.inative.NativeBridge;

public class NativeManagerUtils {

    private static volatile NativeManagerUtils nativeManagerUtils;
    /**
     * Holds the latest native reply to any message beginning with "0:", and stays empty until such
     * a message succeeds.
     */
    public String activeState = "";
    private Thread thread;
    public static synchronized NativeManagerUtils getInstance() {
        if (nativeManagerUtils == null) {
            synchronized (NativeManagerUtils.class) {//线程同步，要不然有可能出现new 出两个对象
                if (nativeManagerUtils == null) {
                    nativeManagerUtils = new NativeManagerUtils();
                }
            }
        }
        return nativeManagerUtils;
    }

    public void initNativeHandlerThread(Handler handler, String msg){
        // A new poller starts only when none exists or the previous one has died, so msg and
        // handler passed while one runs are ignored; the loop never ends, and an interrupt is only
        // printed.
        if(thread==null||!thread.isAlive()||thread.isInterrupted()){
            thread = new Thread(()->{
                while (true){
                    if(MyApplication.getmDeviceInfos().getmConnectionState() == 1){
                        if(handler != null) {
                            if(FirstPageActivity.getInstance().mDispQueueThread != null) {
                                FirstPageActivity.getInstance().mDispQueueThread.AddQueue(new NativeMsg(msg, handler, 32));
                            }
                        }
                    }
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });

            thread.start();
        }
    }

    public void sendNativeMsg(String msg, Handler handler, int i){
        try {
            String getMsg = NativeBridge.SendMessageToServer(msg.getBytes());
            if(msg.startsWith("0:")){
                activeState = getMsg;
            }
            if(handler != null) {
                handler.obtainMessage(i, getMsg).sendToTarget();
            }
        }catch (Exception e){
            // Any Exception from the native call or the handler post loads the qgbox library
            // without resending msg, so the handler gets no reply for it.
            System.loadLibrary("qgbox");
        }
    }
}
