/*
 * A USB firmware update is run in two halves. startOta reads the file into an ImgHdr and posts
 * message 65. The handler then reports the file info and either enters the bootloader (operate 1)
 * or starts the transfer. Device replies arrive through the USBService OTA callback in
 * analyseOtaCmd, which branches on byte 1 of each reply. One kind of reply verifies the image and
 * requests block offsets; another sends data and, 40 ms later, an end block whose checksum is
 * stored. A status reply either retries or advances by 4096 until the remainder is sent, and a
 * final result reply reports success or failure. mImgHdr is the shared state, and analyseOtaCmd
 * dereferences it, so an image must be loaded before replies arrive.
 */
package com.qx.qgbox.usb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.qx.qgbox.usb.entitys.ImgHdr;
import com.qx.qgbox.usb.usbinterface.USBOtaToolListener;
import com.qx.qgbox.usb.utils.MessageUtils;
import com.qx.qgbox.usb.utils.USBOtaUtils;

import java.io.IOException;

public class USBOtaTool {

    private static final String TAG = "USBOtaTool";
    private Context mContext;
    private USBOtaToolListener listener;
    private ImgHdr mImgHdr = null;

    public USBOtaTool(Context context,USBOtaToolListener listener){
        this.mContext = context;
        this.listener = listener;
        // The constructor routes every OTA reply from USBService into analyseOtaCmd for this
        // instance's image and listener.
        USBService.setOtaCallback(new USBService.OtaCallback() {
            @Override
            public void onOtaData(byte[] data) {
                analyseOtaCmd(data);
            }
        });
    }

    /**
     * The file is read on the calling thread. An IOException posts message 67 with "no file!"
     * instead of message 65.
     */
    public void startOta(String filePath,int operate){
        try {
            mImgHdr = new ImgHdr(USBOtaUtils.convertFileToByteArray(filePath));
            MessageUtils.sendMsg(handler, 65,
                    operate);
        } catch (IOException e) {
            MessageUtils.sendMsg(handler, 67,
                    "no file!");
        }
    }

    /**
     * This restarts the transfer with the already-loaded image; if no image is loaded, it reports
     * an error instead.
     */
    public void otaDeviceConnect() {
        if (mImgHdr != null) {
            USBOtaUtils.startOta(mImgHdr);
        } else {
            if (listener != null){
                listener.onError("请先加载OTA文件!");
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 65:
                    // 获取OTA文件信息成功
                    if (listener != null && mImgHdr != null) {
                        listener.onFileInfo(mImgHdr);
                        if (msg.arg1 == 1){
                            USBOtaUtils.bootloader();
                        }else {
                            USBOtaUtils.startOta(mImgHdr);
                        }
                    }
                    break;
                case 66:
                    String str = (String) msg.obj;
                    if (listener != null){
                        listener.onSuccess(str);
                    }
                    break;
                case 67:
                    String strError = (String) msg.obj;
                    if (listener != null){
                        listener.onError(strError);
                    }
                    break;
                case 68:
                    // Message 68 must carry a boxed Integer in obj, not in arg1, or this cast
                    // fails.
                    int progress = (int) msg.obj;
                    if (listener != null){
                        listener.onProgressChange(progress);
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    private void analyseOtaCmd(byte[] cmdData) {
        // bootloader acknowledge
        if (cmdData[1] == -64){
            // If verification passes, the transfer starts by requesting the block at offset 0.
            boolean vr = USBOtaUtils.isVerificationPassed(mImgHdr, cmdData);
            if (vr){
                USBOtaUtils.sendDataIndexAndLength(mImgHdr, 0);
                if (listener != null){
                    listener.onProgressChange(0);
                }
            }else{
                if (listener != null){
                    listener.onError("PID  VID不匹配!");
                }
            }
        // device requests data
        }else if (cmdData[1] == -63){
            // The block index is built from bytes 5, 4, 3 and 2, passed in that argument order.
            final int index = USBOtaUtils.getIntegerBy4Bit(cmdData[5], cmdData[4], cmdData[3], cmdData[2]);
            USBOtaUtils.sendUSBOtaData(mImgHdr, index);
            if (listener != null){
                // This is a whole-number percentage: for example, index 8192 of a 16384-long image
                // gives 50.
                listener.onProgressChange(index * 100 / mImgHdr.getDataLength());
            }
            // The end block is sent 40 ms after the data. The checksum it returns is kept so that
            // the next status reply can be checked against it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int ck = USBOtaUtils.sendEndBlock(mImgHdr, index);
                    mImgHdr.setLastCheckSum(ck);
                }
            }, 40);
        // update status notification
        } else if (cmdData[1] == -61){
            int updataStatus = USBOtaUtils.getIntegerBy4Bit(cmdData[5], cmdData[4], cmdData[3], cmdData[2]);
            int checkSum = USBOtaUtils.getIntegerBy4Bit(cmdData[10], cmdData[9], cmdData[8], cmdData[7]);
            // On a checksum mismatch, the same offset is requested again, so the block is retried.
            if (checkSum != mImgHdr.getLastCheckSum()) {
                USBOtaUtils.sendDataIndexAndLength(mImgHdr, updataStatus);
            }else{
                // For example, with length 10000 and status 8192, 1808 remain, so the update ends.
                // With status 4096, 5904 remain, so offset 8192 is requested next.
                if (mImgHdr.getDataLength() - updataStatus <= 4096){
                    USBOtaUtils.sendEndOta(mImgHdr.getCheckSum(), updataStatus);
                    if (listener != null){
                        listener.onProgressChange(100);
                    }
                }else{
                    int index = Math.min(mImgHdr.getDataLength() - updataStatus, 4096);
                    index += updataStatus;
                    USBOtaUtils.sendDataIndexAndLength(mImgHdr, index);
                }
            }
        // update result notification
        }else if (cmdData[1] == -62){
            // For a failed result, the error shows byte 4 in hex, the image's checksum, and the
            // device checksum taken from bytes 7 to 10.
            if (cmdData[6] == 85){
                USBOtaUtils.otaSuccessResetDevice();
                if (listener != null){
                    listener.onSuccess("升级成功");
                }
            }else{
                if (listener != null){
                    int checkSum = USBOtaUtils.getIntegerBy4Bit(cmdData[10], cmdData[9], cmdData[8], cmdData[7]);
                    listener.onError("升级失败!\nCODE:" + Integer.toHexString(0xFF & cmdData[4]) + "\nAPP:" + mImgHdr.getCheckSum() + "\nDEV:" + checkSum);
                }
            }
        }
    }
}
