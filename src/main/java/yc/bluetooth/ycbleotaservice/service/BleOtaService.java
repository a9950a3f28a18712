/*
 * Runs a bound Android service that upgrades BLE device firmware for a client reached through a
 * Messenger. Client commands arrive on serviceHandler: init Bluetooth, open the log, scan, connect
 * with an UpgradeParam, choose which parts to upgrade, or cancel. After a connection, mHandler
 * drives a chain of steps: protocol version, bucket size and packet length, optional MTU, work
 * mode, local-versus-device checksum checks, mode switches, then a start request, the packet
 * stream and an end request for each part. Device replies reach
 * onConnectListener.onReceiveSuccess, are decoded into ResResult by a flag byte and are posted
 * back to mHandler, while the client gets status (65), success (66), error (67) and progress (68)
 * messages. The steps share the upgrade flags, dataMap, curPacketId and the checksum fields, and a
 * 10-second reply timeout is armed after each send that expects an answer.
 */
package yc.bluetooth.ycbleotaservice.service;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;

import com.example.bluetoothlibrary.bluetooth.BTBluetooth;
import com.example.bluetoothlibrary.bluetooth.OnConnectListener;
import com.example.bluetoothlibrary.bluetooth.OnSearchListener;
import com.example.bluetoothlibrary.model.SearchDevice;

import java.util.Map;

import yc.bluetooth.ycbleotaservice.Cons;
import yc.bluetooth.ycbleotaservice.UpgradeParam;
import yc.bluetooth.ycbleotaservice.model.FlashCheckSumInfo;
import yc.bluetooth.ycbleotaservice.protocol.BleDataInteraction;
import yc.bluetooth.ycbleotaservice.protocol.ResResult;
import yc.bluetooth.ycbleotaservice.util.DataInterLog;
import yc.bluetooth.ycbleotaservice.util.FlashFileUtil;
import yc.bluetooth.ycbleotaservice.util.HandlerUtil;
import yc.bluetooth.ycbleotaservice.util.ScanRecordUtil;
import yc.bluetooth.ycbleotaservice.util.ServerClientUtil;
import yc.bluetooth.ycbleotaservice.util.TimeUtil;
import yc.bluetooth.ycbleotaservice.util.TypeConversion;

/**
 * Holds the whole session as instance fields, and each step hands off to the next by posting a
 * message code to mHandler, so a step's inputs are whatever earlier steps left in these fields.
 */
public class BleOtaService extends Service {
    private static final String TAG = "BleOtaService";

    private BTBluetooth btBluetooth;

    /**
     * Case 514 rejects any packetMaxLen not above this value, and case 272 subtracts the same 5
     * from packetMaxLen when it counts packets per bucket, so the divisor there is always at least
     * 1.
     */
    public static final int DATA_WRITE_PACKET_INDEX_LEN = 5;

    /**
     * Wraps serviceHandler, and its binder is what onBind hands to clients.
     */
    private Messenger serviceMessenger;
    /**
     * Overwritten with replyTo on every client message, so all status, progress and error messages
     * go to whoever sent the latest command.
     */
    private Messenger clientMessenger;//Service接收的Client消息

    /**
     * Filled by FlashFileUtil.getFlashData222 for the part being uploaded, and read by packet id
     * from 0 upward; the stream ends once curPacketId reaches its size.
     */
    private Map<Integer, String> dataMap;
    /**
     * Reset to 0 when the device accepts a start request (520), then advanced by 273 after an
     * unacknowledged packet or by 521 after an acknowledged one.
     */
    private int curPacketId;//升级的数据包ID

    /**
     * Set to 1 on each connect and passed to Cons.getUUIDArray to pick the service and
     * characteristic UUIDs; it is also persisted by saveConnectedDeviceInfo.
     */
    private int deviceType;
    private String savedDeviceName, savedDeviceAddress;
    private BluetoothDevice curBluetoothDevice;//当前连接的设备
    private String flashFilePath;
    /**
     * Created on each connect from the client's file path; analyzeFlashCheckSum recreates it if it
     * is still null.
     */
    FlashFileUtil flashFileUtil = null;
    private DataInterLog dataInterLog;
    /**
     * Replaced by the client's isDevelopMode flag on message 254, and gates both log-file creation
     * and every saveLog call.
     */
    private boolean isSaveLog = true;

    /**
     * These three are filled by analyzeFlashCheckSum before the matching part is checked or
     * uploaded; getCurUpgradeCheckSumInfo later maps a flash-mode string back to one of them for
     * the end request and its verification.
     */
    private FlashCheckSumInfo flashCheckSumOTAInfo;//本地OTA部分的checkSum
    private FlashCheckSumInfo flashCheckSumBeepInfo;//本地提示音部分的checkSum
    private FlashCheckSumInfo flashCheckSumNormalInfo;//本地Normal部分的checkSum
    /**
     * The received checksums are compared with the local ones to decide whether a part can be
     * skipped.
     */
    private long rcvCheckSumOTA;//接收的OTA checkSum
    private long rcvCheckSumBeep;//接收的提示音 checkSum

    /**
     * Kept only for the log; no later step branches on it.
     */
    private int protocolVerCode;

    /**
     * Both come from the device's reply (514). Any packetMaxLen above 20 is requested as the new
     * MTU, and both values shape how getFlashData222 splits the firmware into packets.
     */
    private int buckSize;//块大小
    private int packetMaxLen;//传输数据包的最大数据长度

    /**
     * Case 519 only continues if this is "00" or "01".
     */
    private String destWorkMode;//命令设备切换到的工作模式
    private String rcvWorkMode;//收到设备的工作模式

    /**
     * Flash modes as used here: "00" for the Normal part, "01" for the OTA part, "02" for the beep
     * part; the device must echo the same mode in its start reply (520) and its end reply (528).
     */
    private String startUpdateFlashMode;
    private String rcvStartUpdateFlashMode;
    private String updateDataStartTime;
    private String updateDataEndTime;

    /**
     * Copied from startUpdateFlashMode once the last packet is confirmed, and it decides which
     * part's checksum info and completion flag 528 uses.
     */
    private String endUpdateFlashMode;

    /**
     * Both durations are reported in the success message sent when the final disconnect completes.
     */
    private String normalUpdateDuration;//Normal固件升级持续时间
    private String otaUpdateDuration;//OTA固件升级持续时间

    /**
     * Set to true only by sendCmdDataMsgToDevice, so onSendSuccess advances the stream (273) just
     * for packets that get no reply; each reply-expecting send clears it.
     */
    private boolean isSendNoRepo = false;//是否在发送命令数据时不需回复
    /**
     * Every send method and setMTU checks this first and does nothing while it is false.
     */
    private boolean isConnected = false;
    private boolean isOTAUpgradeOK = false;
    private boolean isNormalUpgradeOK = false;
    private boolean isBeepUpgradeOK = false;//是否提示音升级成功
    /**
     * Set by backToConnectDevice, and cleared on connect success and on an upgrade selection
     * (251).
     */
    private boolean isBackToConnect = false;
    /**
     * Decides on disconnect whether the session is reported as a success (66) or treated as an
     * ordinary disconnect.
     */
    private boolean isFinishAllUpgrade = false;//是否已经完成所有的升级
    /**
     * Set before every self-initiated disconnect so onDisConnectSuccess does not report it to the
     * client as a device disconnect (264).
     */
    private boolean isAppDisConnect = false;//是否是app主动断开连接
    /**
     * Lets onMTUSetSuccess tell an answer to setMTU from an MTU change the device starts on its
     * own.
     */
    private boolean isExeSetMtu = false;
    /**
     * Read by onDeviceFound to decide whether scan results are filtered by their advertisement
     * data.
     */
    private boolean isFilterDevice = false;

    /**
     * Routes a checksum reply (flag 14): with 0 it goes to 516 (OTA part), with 2 to 518 (beep
     * part), and with any other value the reply is dropped.
     */
    private int curGetCheckSumType = -1;//当前获取的checkSum of (OTA Normal part ,Beep part)
    private static final int SCAN_RECORD_MANUFACTURER_ID = 1294;


    /**
     * Handles the client's commands. Any message without replyTo is discarded before its code is
     * read, so every client command must carry a reply Messenger.
     */
    private Handler serviceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.replyTo == null) {
                Log.e(TAG, "ServiceHandler:handleMessage() msg.replyTo == null");
                return;
            }
            clientMessenger = msg.replyTo;
            Bundle b;
            UpgradeParam upgradeParam;
            boolean btType, isDevelopMode, isUpdateOta, isUpdateNormal;
            String dataLogDir;
            switch (msg.what) {
                case 255://初始化蓝牙
                    // msg.obj must be a Boolean here; this must be sent before scanning or
                    // connecting, which otherwise only log that btBluetooth is null.
                    btType = (boolean) msg.obj;
                    Log.d(TAG, "service receive from client: To Init Bluetooth...btType = " + btType);
                    initBluetooth(btType);
                    break;

                case 254:
                    b = msg.getData();
                    isDevelopMode = b.getBoolean("isDevelopMode");
                    // isSaveLog is updated before createLogFile runs, so the log file is opened
                    // only in develop mode; with false, every later saveLog call does nothing.
                    isSaveLog = isDevelopMode;
                    dataLogDir = b.getString("dataLogDir");
                    Log.d(TAG, "service receive from client: To Init Data logFile...fileName = " + dataLogDir);
                    createLogFile(dataLogDir);
                    break;

                case 1://扫描设备
                    Log.d(TAG, "service receive from client: To Scan Device...");
                    // Like 255, this command's obj must be a Boolean.
                    isFilterDevice = (boolean) msg.obj;
                    Log.d(TAG, "是否过滤扫描设备 isFilterDevice = " + isFilterDevice);
                    scanDevice();
                    break;

                case 17:
                    Log.d(TAG, "service receive from client: To Stop Scan ...");
                    stopScanDevice();
                    break;

                case 49:
                    //连接设备
                    deviceType = 1;
                    upgradeParam = (UpgradeParam) msg.obj;
                    flashFilePath = upgradeParam.filePath;
                    flashFileUtil = new FlashFileUtil(flashFilePath);
                    curBluetoothDevice = upgradeParam.bluetoothDevice;
                    Log.d(TAG, "service receive from client: To Connect Device: " + upgradeParam.toString());
                    ServerClientUtil.sendToClientMsg(clientMessenger, 65, "连接设备...", 1);
                    // Resetting the 133 retry counter gives each connect command its own budget of
                    // reconnect attempts.
                    repConTime133 = 0;
                    connectDevice(deviceType, curBluetoothDevice);
                    break;

                // Selects which parts count as already done. Any combination other than OTA-only
                // or Normal-only, including both false, upgrades both parts. The beep flag is
                // always set to true here, so the beep step is skipped in a session that starts
                // with this command.
                case 251://升级选择
                    b = msg.getData();
                    isUpdateOta = b.getBoolean("isUpdateOta");
                    isUpdateNormal = b.getBoolean("isUpdateNormal");
                    if (isUpdateOta && !isUpdateNormal) {//只升级OTA部分
                        isOTAUpgradeOK = false;
                        isNormalUpgradeOK = true;
                        isBeepUpgradeOK = true;
                    } else if (!isUpdateOta && isUpdateNormal) {//只升级Normal部分
                        isOTAUpgradeOK = true;
                        isNormalUpgradeOK = false;
                        isBeepUpgradeOK = true;
                    } else {//升级OTA+Normal
                        isOTAUpgradeOK = false;
                        isNormalUpgradeOK = false;
                        isBeepUpgradeOK = true;
                    }

                    // Clears the rest of the session state so results from an earlier run cannot
                    // end this one early or be reported with stale durations.
                    isConnected = false;
                    isBackToConnect = false;
                    isFinishAllUpgrade = false;
                    isAppDisConnect = false;
                    normalUpdateDuration = null;
                    otaUpdateDuration = null;

                    saveLog("升级选择：isUpdateOta = " + isUpdateOta + ",isUpdateNormal = " + isUpdateNormal);
                    break;

                // Cancels an upgrade by removing every queued step message (513 to 528 and 256 to
                // 274), so no step can fire after cancellation and send to the device.
                case 50:
                    mHandler.removeMessages(256);
                    mHandler.removeMessages(257);
                    mHandler.removeMessages(258);
                    mHandler.removeMessages(259);
                    mHandler.removeMessages(260);
                    mHandler.removeMessages(261);
                    mHandler.removeMessages(262);
                    mHandler.removeMessages(263);
                    mHandler.removeMessages(264);
                    mHandler.removeMessages(265);
                    mHandler.removeMessages(272);
                    mHandler.removeMessages(273);
                    mHandler.removeMessages(274);
                    mHandler.removeMessages(513);
                    mHandler.removeMessages(514);
                    mHandler.removeMessages(515);
                    mHandler.removeMessages(516);
                    mHandler.removeMessages(517);
                    mHandler.removeMessages(518);
                    mHandler.removeMessages(519);
                    mHandler.removeMessages(520);
                    mHandler.removeMessages(521);
                    mHandler.removeMessages(528);
                    // Cleared so the disconnect that follows is not reported as a completed
                    // upgrade.
                    isFinishAllUpgrade = false;

                    if (isConnected)
                        disConnectDevice();
                    break;
            }
        }
    };


    /**
     * Counts reconnects after status 133 failures; reset by each client connect command.
     */
    private int repConTime133 = 0;
    /**
     * Counts protocol-version query attempts; 256 sets it to 1 and 274 increments it on each
     * failed send.
     */
    private int sendProtocolVerTime = 0;

    /**
     * Posted 10 s after every reply-expecting send and removed when data arrives, a send fails or
     * the link drops; if it runs, the device did not answer in time, so the client gets an error
     * and the service disconnects.
     */
    private Runnable repoOutTimeRunnable = new Runnable() {
        @Override
        public void run() {
            saveLog("等待回复超时");
            ServerClientUtil.sendToClientMsg(clientMessenger, 67, "数据通讯异常");
            disConnectDevice();
        }
    };

    private OnSearchListener onSearchListener = new OnSearchListener() {
        @Override
        public void onDiscoveryStart() {
        }

        // The client gets 3 when discovery stops.
        @Override
        public void onDiscoveryStop() {
            Log.d(TAG, "扫描结束");
            ServerClientUtil.sendToClientMsg(clientMessenger, 3);
        }

        @Override
        public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // The wrapped result is what the client receives as the payload of message 2.
            SearchDevice searchDevice = new SearchDevice(device, rssi, scanRecord);
            Log.e(TAG, "扫描到设备：" + searchDevice.bluetoothDevice.getAddress());
            // With filtering on, a device is forwarded only if its parsed scan record, rendered as
            // upper-case hex, contains the fixed pattern; records that fail to parse or yield no
            // bytes are dropped without notice.
            if (isFilterDevice) {
                ScanRecordUtil scanRecordUtil = ScanRecordUtil.parseFromBytes(scanRecord);
                if (scanRecordUtil == null)
                    return;
                Log.d(TAG, "广播数据：" + scanRecordUtil.toString());
                byte[] rcvOriginData = scanRecordUtil.getBytes();
                if (rcvOriginData != null) {
                    String data = TypeConversion.bytes2HexString(rcvOriginData);
                    Log.d(TAG, "广播数据：" + data);
                    if (!TextUtils.isEmpty(data) && data.toUpperCase().contains("05FF0E052111"))
                        ServerClientUtil.sendToClientMsg(clientMessenger, 2, searchDevice);
                }
            } else {
                ServerClientUtil.sendToClientMsg(clientMessenger, 2, searchDevice);
            }
        }

        // Called when the 15 s scan window from scanDevice ends; discovery is stopped before the
        // client is told with message 4.
        @Override
        public void onDeviceSearchOutTime() {
            Log.e(TAG, "扫描超时");
            stopScanDevice();
            ServerClientUtil.sendToClientMsg(clientMessenger, 4);
        }
    };

    private OnConnectListener onConnectListener = new OnConnectListener() {
        @Override
        public void onStartConnect() {
        }

        // Starts the upgrade chain: 256 saves the device and schedules the first protocol-version
        // query.
        @Override
        public void onConnectSuccess() {
            isConnected = true;
            isBackToConnect = false;
            Log.w(TAG, "连接成功");
            saveLog("连接成功");
            HandlerUtil.sendEmptyMsg(mHandler, 256);
        }

        /**
         * 连接失败，status = 133 时最多重连3次
         * @param failMsg 失败信息
         * @param status 失败码
         */
        @Override
        public void onConnectFailure(String failMsg, int status) {
            // Trace: the counter goes 0→1, 1→2 and 2→3 on three successive 133 failures, each
            // followed by a reconnect; a fourth 133 failure finds it at 3 and is reported to the
            // client like any other failure.
            if (status == 133 && repConTime133 < 3) {
                saveLog("连接失败133异常！重新再连一次...");
                repConTime133++;
                connectDevice(deviceType, curBluetoothDevice);
            } else {
                isConnected = false;
                failMsg = failMsg + "!-- status = " + status;
                Log.e(TAG, failMsg);
                saveLog(failMsg);
                ServerClientUtil.sendToClientMsg(clientMessenger, 67, failMsg);
            }
        }

        // Has three outcomes: a finished session is reported as a success, a disconnect the app
        // asked for is silent, and any other disconnect is reported as an error through 264.
        @Override
        public void onDisConnectSuccess(int status) {
            mHandler.removeCallbacks(repoOutTimeRunnable);
            Log.w(TAG, "断开连接");
            saveLog("断开连接");
            isConnected = false;
            // All three part flags are cleared after a success, so a following session that skips
            // the upgrade selection (251) checks every part, including the beep part.
            if (isFinishAllUpgrade) {
                isFinishAllUpgrade = false;//断开连接也表示完成所有升级，允许再次升级
                isOTAUpgradeOK = false;
                isNormalUpgradeOK = false;
                isBeepUpgradeOK = false;
                String oneUpgradeMsg = "Nomral：" + normalUpdateDuration + ",OTA：" + otaUpdateDuration;
                saveLog("升级成功，" + oneUpgradeMsg);
                ServerClientUtil.sendToClientMsg(clientMessenger, 66, "升级成功, " + oneUpgradeMsg);
            } else {
                if (isAppDisConnect) {
                    isAppDisConnect = false;
                    return;
                }
                //设备异常断开，通知客户端
                HandlerUtil.sendEmptyMsg(mHandler, 264);
            }
        }

        // Only no-reply data packets move the stream forward here; replies to every other send
        // arrive through onReceiveSuccess.
        @Override
        public void onSendSuccess(byte[] data) {
            saveLog("发送成功");
            if (isSendNoRepo)
                HandlerUtil.sendEmptyMsg(mHandler, 273);
        }

        // A failed write ends the session: the pending timeout is dropped so it cannot fire a
        // second error after the disconnect.
        @Override
        public void onSendError(byte[] data, String errorMsg) {
            mHandler.removeCallbacks(repoOutTimeRunnable);
            saveLog("发送失败");
            ServerClientUtil.sendToClientMsg(clientMessenger, 67, "数据通讯异常");
            disConnectDevice();
        }

        /**
         * 接收数据
         */
        @Override
        public void onReceiveSuccess(BluetoothGattCharacteristic characteristic, byte[] data) {
            // Any incoming frame counts as a reply, so the reply timeout is cancelled before the
            // frame is even checked.
            mHandler.removeCallbacks(repoOutTimeRunnable);
            String receivedData = TypeConversion.bytes2HexString(data).toLowerCase();
            Log.w(TAG, "接收数据成功，长度" + data.length + "-->" + receivedData);
            // The frame is read as lower-case hex: characters 0–1 (byte 0) must be "ab", and
            // characters 4–5 (byte 2) are the reply flag. For example, a frame starting ab ?? 10
            // is a protocol-version reply and is posted to 513.
            String otaEvt = receivedData.substring(0, 2);
            Log.w(TAG, "otaEvt = " + otaEvt);
            String rcvHead = "ab";
            if (TextUtils.equals(otaEvt, rcvHead)) {
                saveLog("接收数据：" + receivedData);
                String rcvOtaFlag = receivedData.substring(4, 6);
                Log.w(TAG, "rcvOtaFlag = " + rcvOtaFlag);
                // Each branch follows the same pattern: the BleDataInteraction parser returns null
                // when it cannot decode the frame, which ends the session; otherwise the parsed
                // result is posted to mHandler for the matching step. A valid header with any
                // other flag leads to no step.
                if (rcvOtaFlag.equals("10")) {//应答协议版本
                    ResResult resResult = BleDataInteraction.judgeResProtocolVersion(data);
                    if (resResult != null) {
                        HandlerUtil.sendMsg(mHandler, 513, resResult);
                    } else {
                        ServerClientUtil.sendToClientMsg(clientMessenger, 67, "获取协议版本号失败");
                        disConnectDevice();
                    }

                } else if (TextUtils.equals(rcvOtaFlag, "11")) {//应答BuckSize
                    ResResult resResult = BleDataInteraction.judgeResBuckSize(data);
                    if (resResult != null) {
                        HandlerUtil.sendMsg(mHandler, 514, resResult);
                    } else {
                        ServerClientUtil.sendToClientMsg(clientMessenger, 67, "获取BuckSize失败");
                        disConnectDevice();
                    }
                } else if (TextUtils.equals(rcvOtaFlag, "12")) {//应答设备工作模式
                    ResResult resResult = BleDataInteraction.judgeResWorkMode(data);
                    if (resResult != null) {
                        HandlerUtil.sendMsg(mHandler, 515, resResult);
                    } else {
                        ServerClientUtil.sendToClientMsg(clientMessenger, 67, "获取设备工作模式失败");
                        disConnectDevice();
                    }
                } else if (TextUtils.equals(rcvOtaFlag, "13")) {//R应答设备切换工作模式
                    ResResult resResult = BleDataInteraction.judgeResSwitchWorkMode(data);
                    if (resResult != null) {
                        HandlerUtil.sendMsg(mHandler, 519, resResult);
                    } else {
                        ServerClientUtil.sendToClientMsg(clientMessenger, 67, "设备切换工作模式失败");
                        disConnectDevice();
                    }

                } else if (TextUtils.equals(rcvOtaFlag, "14")) {//应答设备OTA...部分固件的checkSum
                    ResResult resResult = BleDataInteraction.judgeResFlashCheckSum(data);
                    if (resResult != null) {
                        // The checksum reply carries no part marker of its own, so routing relies
                        // on curGetCheckSumType being set just before the request.
                        if (curGetCheckSumType == 0) {
                            HandlerUtil.sendMsg(mHandler, 516, resResult);
                        } else if (curGetCheckSumType == 2) {
                            HandlerUtil.sendMsg(mHandler, 518, resResult);
                        }
                    } else {
                        ServerClientUtil.sendToClientMsg(clientMessenger, 67, "获取设备的checkSum失败");
                        disConnectDevice();
                    }
                } else if (TextUtils.equals(rcvOtaFlag, "15")) {//R:开始请求OTA
                    ResResult resResult = BleDataInteraction.judgeResOtaStart(data);
                    if (resResult != null) {
                        HandlerUtil.sendMsg(mHandler, 520, resResult);
                    } else {
                        ServerClientUtil.sendToClientMsg(clientMessenger, 67, "开始升级请求失败");
                        disConnectDevice();
                    }
                } else if (TextUtils.equals(rcvOtaFlag, "17")) {//R:发送数据状态
                    ResResult resResult = BleDataInteraction.judgeResOtaDataWrite(data);
                    if (resResult != null) {
                        HandlerUtil.sendMsg(mHandler, 521, resResult);
                    } else {
                        ServerClientUtil.sendToClientMsg(clientMessenger, 67, "升级数据确认失败");
                        disConnectDevice();
                    }
                } else if (TextUtils.equals(rcvOtaFlag, "18")) {//R:结束升级请求
                    ResResult resResult = BleDataInteraction.judgeResOtaEnd(data);
                    if (resResult != null) {
                        HandlerUtil.sendMsg(mHandler, 528, resResult);
                    } else {
                        ServerClientUtil.sendToClientMsg(clientMessenger, 67, "结束升级请求失败");
                        disConnectDevice();
                    }
                }
            } else {
                ServerClientUtil.sendToClientMsg(clientMessenger, 67, "返回非协议数据包");
                disConnectDevice();
                Log.e(TAG, "非协议数据包！");
            }
        }

        @Override
        public void onReceiveError(String error) {
            ServerClientUtil.sendToClientMsg(clientMessenger, 67, "数据通讯异常");
            disConnectDevice();
        }

        // Continues the chain only for an MTU this service asked for, and only if the granted MTU
        // is at least packetMaxLen. For example, with packetMaxLen 244, a grant of 247 proceeds to
        // the work-mode query (257) and a grant of 185 ends the session.
        @Override
        public void onMTUSetSuccess(String remoteDeviceMac, int realMtu) {
            if (!isExeSetMtu) {
                Log.e(TAG, "应用未主动申请新MTU，设备主动返回！");
                saveLog("应用未主动申请新MTU，设备主动返回！");
            } else {
                isExeSetMtu = false;
                if (realMtu >= packetMaxLen) {
                    Log.d(TAG, "申请成功，新的MTU = " + realMtu);
                    saveLog("申请成功，新的MTU = " + realMtu);
                    HandlerUtil.sendEmptyMsg(mHandler, 257);
                } else {
                    Log.e(TAG, "申请的MTU溢出，最大值 = " + realMtu);
                    saveLog("申请的MTU溢出，最大值 = " + realMtu);
                    ServerClientUtil.sendToClientMsg(clientMessenger, 67, "申请的MTU溢出，最大值 = " + realMtu);
                    disConnectDevice();
                }
            }
        }

        // A failed MTU request ends the session and passes the library's error text to the client.
        @Override
        public void onMTUSetFailure(String error) {
            ServerClientUtil.sendToClientMsg(clientMessenger, 67, error);
            disConnectDevice();
        }
    };

    /**
     * Runs the upgrade steps. For a device in Normal mode with both parts selected, the path is
     * 515→258 (OTA checksum differs)→260→start/stream/end→528→274 handshake again→…→258 (OTA
     * done)→259 switch to "01"→519→274→…→515 "01"→259→261→262 Normal upload→528→finish and
     * disconnect.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The device is saved first, and the first protocol-version query (274) goes out 1
                // s later with the attempt counter at 1.
                case 256:
                    saveConnectedDeviceInfo();
                    sendProtocolVerTime = 1;
                    HandlerUtil.sendEmptyMsgDelayed(mHandler, 274, 1000L);
                    break;

                // Reached only after an MTU grant; the device's mode reply continues at 515.
                case 257:
                    saveLog("获取设备工作模式...");
                    ServerClientUtil.sendToClientMsg(clientMessenger, 65, "获取设备工作模式...", 1);
                    sendMsgToDevice(BleDataInteraction.reqWorkMode());
                    break;

                // The OTA part is checked while the device is in Normal mode, so any other mode is
                // switched first, and the switch reply (519) restarts from the protocol-version
                // handshake. With the OTA part done, the step either finishes the session or moves
                // on to 259 for the Normal part.
                case 258: {
                    if (!TextUtils.equals(rcvWorkMode, "00")) {
                        saveLog("设备切换到Normal模式...");
                        ServerClientUtil.sendToClientMsg(clientMessenger, 65, "设备切换到Normal模式...", 1);
                        destWorkMode = "00";//先切换到Normal模式
                        sendMsgToDevice(BleDataInteraction.reqSwitchWorkMode(destWorkMode));
                        return;
                    }
                    if (isOTAUpgradeOK) {
                        if (isNormalUpgradeOK) {//都升级过，结束本次升级
                            isFinishAllUpgrade = true;
                            disConnectDevice();
                            return;
                        }
                        HandlerUtil.sendEmptyMsg(mHandler, 259);
                        break;
                    }
                    //获取OTA部分固件的checkSum
                    curGetCheckSumType = 0;
                    // Setting curGetCheckSumType before the request makes the device's checksum
                    // reply go to 516.
                    flashCheckSumOTAInfo = analyzeFlashCheckSum(curGetCheckSumType);
                    if (flashCheckSumOTAInfo == null) {
                        saveLog("本地固件OTA checkSum获取失败");
                        ServerClientUtil.sendToClientMsg(clientMessenger, 67, "OTA升级异常");
                        disConnectDevice();
                        Log.e(TAG, "本地固件OTA checkSum获取失败");
                        return;
                    }
                    saveLog("本地固件OTA checkSum = " + flashCheckSumOTAInfo.toString());
                    // The start line is sent minus one, and all three values are converted by
                    // TypeConversion.longToHexString with a width of 4 before going into the
                    // checksum request.
                    String oginLine = TypeConversion.longToHexString(flashCheckSumOTAInfo.getStartLine() - 1, 4);
                    String dataLength = TypeConversion.longToHexString(flashCheckSumOTAInfo.getDataLength(), 4);
                    String checkSum = TypeConversion.longToHexString(flashCheckSumOTAInfo.getCheckSum(), 4);
                    saveLog("获取设备中OTA部分的checkSum...");
                    sendMsgToDevice(BleDataInteraction.reqFlashChecksum(oginLine, dataLength, checkSum));
                    break;
                }

                // Mirrors 258 for OTA mode: switch to "01" if needed; if the Normal part is done,
                // either finish or go back to 258 for the OTA part; otherwise check the beep part
                // (261) before the Normal upload.
                case 259:
                    if (!TextUtils.equals(rcvWorkMode, "01")) {
                        saveLog("设备切换到OTA模式...");
                        ServerClientUtil.sendToClientMsg(clientMessenger, 65, "设备切换到OTA模式...", 1);
                        destWorkMode = "01";//先切换到OTA模式
                        sendMsgToDevice(BleDataInteraction.reqSwitchWorkMode(destWorkMode));
                        return;
                    }
                    if (isNormalUpgradeOK) {
                        if (isOTAUpgradeOK) {
                            isFinishAllUpgrade = true;
                            disConnectDevice();
                            return;
                        }
                        HandlerUtil.sendEmptyMsg(mHandler, 258);
                        break;
                    }
                    HandlerUtil.sendEmptyMsg(mHandler, 261);
                    break;

                // Starts the OTA upload. Progress is reset to 0, and the OTA lines found during
                // the checksum step (258) are split into packets by bucket size and packet length;
                // an empty split ends the session before any start request is sent.
                case 260: {
                    saveLog("OTA固件升级...");
                    ServerClientUtil.sendToClientMsg(clientMessenger, 65, "OTA固件升级...", 1);
                    ServerClientUtil.sendToClientMsg(clientMessenger, 68, Integer.valueOf(0));
                    FlashFileUtil fileUtil = flashFileUtil == null ? new FlashFileUtil(flashFilePath) : flashFileUtil;
                    Log.d(TAG, fileUtil.showOtaLineInfo());
                    dataMap = fileUtil.getFlashData222(flashCheckSumOTAInfo.getStartLine(), flashCheckSumOTAInfo.getEndLine(), buckSize, packetMaxLen);
                    if (dataMap == null || dataMap.size() == 0) {
                        saveLog("获取OTA部分数据为空");
                        ServerClientUtil.sendToClientMsg(clientMessenger, 67, "OTA固件升级异常");
                        disConnectDevice();
                        Log.e(TAG, "获取OTA部分数据为空");
                        return;
                    }
                    saveLog("开始升级请求...");
                    startUpdateFlashMode = "01";
                    sendMsgToDevice(BleDataInteraction.reqOtaStart(startUpdateFlashMode));
                    break;
                }

                // With the beep flag set, this step goes straight to the Normal upload; otherwise
                // it asks the device for the beep checksum, and the reply reaches 518 through
                // curGetCheckSumType 2.
                case 261: {
                    //获取beep部分固件的checkSum
                    if (isBeepUpgradeOK) {
                        HandlerUtil.sendEmptyMsg(mHandler, 262);
                        break;
                    }
                    curGetCheckSumType = 2;
                    flashCheckSumBeepInfo = analyzeFlashCheckSum(curGetCheckSumType);
                    if (flashCheckSumBeepInfo == null) {
                        saveLog("本地固件提示音 checkSum获取失败");
                        ServerClientUtil.sendToClientMsg(clientMessenger, 67, "提示音升级异常");
                        disConnectDevice();
                        Log.e(TAG, "本地固件提示音 checkSum获取失败");
                        return;
                    }
                    saveLog("本地固件提示音 checkSum = " + flashCheckSumBeepInfo.toString());
                    String oginLine = TypeConversion.longToHexString(flashCheckSumBeepInfo.getStartLine() - 1, 4);
                    String dataLength = TypeConversion.longToHexString(flashCheckSumBeepInfo.getDataLength(), 4);
                    String checkSum = TypeConversion.longToHexString(flashCheckSumBeepInfo.getCheckSum(), 4);
                    saveLog("获取设备中提示音部分的checkSum...");
                    sendMsgToDevice(BleDataInteraction.reqFlashChecksum(oginLine, dataLength, checkSum));
                    break;
                }

                // The Normal part has no device checksum query: its local checksum is computed and
                // the upload always starts, with flash mode "00".
                case 262: {
                    saveLog("Normal固件升级...");
                    ServerClientUtil.sendToClientMsg(clientMessenger, 65, "Normal固件升级...", 1);
                    ServerClientUtil.sendToClientMsg(clientMessenger, 68, Integer.valueOf(0));
                    FlashFileUtil fileUtil = flashFileUtil == null ? new FlashFileUtil(flashFilePath) : flashFileUtil;
                    Log.d(TAG, fileUtil.showNormalLineInfo());
                    flashCheckSumNormalInfo = analyzeFlashCheckSum(1);
                    if (flashCheckSumNormalInfo == null) {
                        saveLog("本地固件Normal checkSum获取失败");
                        ServerClientUtil.sendToClientMsg(clientMessenger, 67, "Normal固件升级异常");
                        disConnectDevice();
                        Log.e(TAG, "本地固件Normal checkSum获取失败");
                        return;
                    }
                    // The Normal data is split using the same bucket size and packet length that
                    // were read from the device at the start of the session.
                    dataMap = fileUtil.getFlashData222(flashCheckSumNormalInfo.getStartLine(), flashCheckSumNormalInfo.getEndLine(), buckSize, packetMaxLen);
                    if (dataMap == null || dataMap.size() == 0) {
                        saveLog("获取Normal部分数据为空");
                        ServerClientUtil.sendToClientMsg(clientMessenger, 67, "Normal固件升级异常");
                        disConnectDevice();
                        Log.e(TAG, "获取Normal部分数据为空");
                        return;
                    }
                    saveLog("开始升级请求...");
                    startUpdateFlashMode = "00";
                    sendMsgToDevice(BleDataInteraction.reqOtaStart(startUpdateFlashMode));
                    break;
                }

                // Relies on flashCheckSumBeepInfo having been set by step 261 in the same session.
                case 263: {
                    saveLog("提示音升级...");
                    ServerClientUtil.sendToClientMsg(clientMessenger, 65, "提示音升级...", 1);
                    ServerClientUtil.sendToClientMsg(clientMessenger, 68, Integer.valueOf(0));
                    FlashFileUtil fileUtil = flashFileUtil == null ? new FlashFileUtil(flashFilePath) : flashFileUtil;
                    Log.d(TAG, fileUtil.showBeepLineInfo());
                    dataMap = fileUtil.getFlashData222(flashCheckSumBeepInfo.getStartLine(), flashCheckSumBeepInfo.getEndLine(), buckSize, packetMaxLen);
                    if (dataMap == null || dataMap.size() == 0) {
                        saveLog("获取Beep部分数据为空");
                        ServerClientUtil.sendToClientMsg(clientMessenger, 67, "提示音升级异常");
                        disConnectDevice();
                        Log.e(TAG, "获取Beep部分数据为空");
                        return;
                    }
                    saveLog("开始升级请求...");
                    startUpdateFlashMode = "02";
                    sendMsgToDevice(BleDataInteraction.reqOtaStart(startUpdateFlashMode));
                    break;
                }

                // Reached when the link drops without a request from the app; clearing the device
                // means saveConnectedDeviceInfo stores nothing until the next connect command.
                case 264:
                    curBluetoothDevice = null;
                    ServerClientUtil.sendToClientMsg(clientMessenger, 67, "设备已断开连接");
                    saveLog("设备已断开连接");
                    break;

                case 265:
                    break;

                // Sends packet curPacketId in one of two ways: with a reply request (answer at
                // 521) or as a plain command whose send-success callback advances the stream
                // through 273.
                case 272: {
                    //每个buckSize的最后一包及最后一个数据包需要设备回复确认
                    int cmdPerBuckPacketNum = buckSize / (packetMaxLen - 5) + (buckSize % (packetMaxLen - 5) > 0 ? 1 : 0);
                    // Continuing the example, packet ids 17, 35, 53… and the final id
                    // (dataMap.size() − 1) wait for the device's confirmation; every other id is
                    // sent without one.
                    if ((curPacketId + 1) % cmdPerBuckPacketNum != 0 && (curPacketId + 1) != dataMap.size()) {
                        byte[] cmdData = BleDataInteraction.cmdOtaDataWrite(curPacketId, dataMap.get(curPacketId));
                        sendCmdDataMsgToDevice(cmdData);
                        break;
                    }
                    byte[] reqData = BleDataInteraction.reqOtaDataWrite(curPacketId, dataMap.get(curPacketId));
                    sendMsgToDevice(reqData);
                    break;
                }

                // The id is advanced only after the write is reported sent, and progress is a
                // whole percent: 50 of 200 packets gives 25.
                case 273: {
                    curPacketId++;
                    int progress = curPacketId * 100 / dataMap.size();
                    ServerClientUtil.sendToClientMsg(clientMessenger, 68, Integer.valueOf(progress));
                    HandlerUtil.sendEmptyMsg(mHandler, 272);
                    break;
                }

                // Up to three attempts, 1 s apart, when started from 256: the counter goes 1→2→3,
                // and a failure at 3 ends the session. When this step is reached again from 519 or
                // 528, the counter is not reset.
                case 274:
                    saveLog("获取协议版本号...");
                    ServerClientUtil.sendToClientMsg(clientMessenger, 65, "获取协议版本号...", 1);
                    // sendMsgToDeviceReply returns false instead of disconnecting on a send
                    // failure, which is what makes the retry here possible; a false result while
                    // not connected is retried the same way.
                    if (!sendMsgToDeviceReply(BleDataInteraction.reqProtocolVersion())) {
                        if (sendProtocolVerTime >= 3) {
                            ServerClientUtil.sendToClientMsg(clientMessenger, 67, "数据通讯异常");
                            disConnectDevice();
                            return;
                        }
                        sendProtocolVerTime++;
                        HandlerUtil.sendEmptyMsgDelayed(mHandler, 274, 1000L);
                    }
                    break;

                // A successful version reply leads to the bucket-size query, whose answer comes
                // back as 514.
                case 513:
                    ResResult resGetProtocolVerResult = (ResResult) msg.obj;
                    if (resGetProtocolVerResult.isSuccessful()) {
                        protocolVerCode = resGetProtocolVerResult.getProtocolVerCode();
                        saveLog("protocolVerCode = " + protocolVerCode);
                        saveLog("获取BuckSize...");
                        ServerClientUtil.sendToClientMsg(clientMessenger, 65, "获取BuckSize...", 1);
                        sendMsgToDevice(BleDataInteraction.reqBuckSize());
                    } else {
                        ServerClientUtil.sendToClientMsg(clientMessenger, 67, resGetProtocolVerResult.getResultCodeMean());
                        disConnectDevice();
                        Log.e(TAG, "获取协议版本号结果：" + resGetProtocolVerResult.showProtocolVersionResult());
                    }
                    break;

                case 514:
                    ResResult resBuckSizeResult = (ResResult) msg.obj;
                    if (resBuckSizeResult.isSuccessful()) {
                        buckSize = resBuckSizeResult.getBuckSize();
                        packetMaxLen = resBuckSizeResult.getPacketMaxLen();
                        saveLog("buckSize = " + buckSize + ",packetMaxLen = " + packetMaxLen);
                        // The bucket and packet values must be usable before any packet math runs,
                        // since 272 divides by packetMaxLen − 5 and 520 by packetMaxLen.
                        if (buckSize <= 0 || packetMaxLen <= DATA_WRITE_PACKET_INDEX_LEN) {
                            saveLog("获取BuckSize失败");
                            ServerClientUtil.sendToClientMsg(clientMessenger, 67, "获取BuckSize失败");
                            disConnectDevice();
                            Log.e(TAG, "buckSize、packetMaxLen无效: buckSize = " + buckSize + ",packetMaxLen = " + packetMaxLen);
                            break;
                        }
                        // A packet longer than 20 needs a larger MTU first, and onMTUSetSuccess
                        // then continues with the work-mode query (257); otherwise the work mode
                        // is requested directly.
                        if (packetMaxLen > 20) {
                            saveLog("申请MTU = packetMaxLen...");
                            setMTU(packetMaxLen);
                        } else {
                            saveLog("获取设备工作模式...");
                            ServerClientUtil.sendToClientMsg(clientMessenger, 65, "获取设备工作模式...", 1);
                            sendMsgToDevice(BleDataInteraction.reqWorkMode());
                        }
                    } else {
                        ServerClientUtil.sendToClientMsg(clientMessenger, 67, resBuckSizeResult.getResultCodeMean());
                        disConnectDevice();
                        Log.e(TAG, "获取buckSize、packetMaxLen结果: " + resBuckSizeResult.showBuckSizeResult());
                    }
                    break;

                case 515:
                    //工作模式：00--Normal；01--OTA
                    ResResult getCurWorkModeResult = (ResResult) msg.obj;
                    // A device reporting "01" is treated as having its OTA part done, so checking
                    // resumes in OTA mode; any mode value other than "00" or "01" posts no further
                    // step.
                    if (getCurWorkModeResult.isSuccessful()) {
                        rcvWorkMode = getCurWorkModeResult.getWorkMode();
                        saveLog("设备工作模式 = " + rcvWorkMode);

                        saveLog("检测升级...");
                        ServerClientUtil.sendToClientMsg(clientMessenger, 65, "检测升级...", 1);
                        if (TextUtils.equals(rcvWorkMode, "00")) {
                            HandlerUtil.sendEmptyMsg(mHandler, 258);
                        } else if (TextUtils.equals(rcvWorkMode, "01")) {
                            isOTAUpgradeOK = true;
                            HandlerUtil.sendEmptyMsg(mHandler, 259);
                        }
                    } else {
                        ServerClientUtil.sendToClientMsg(clientMessenger, 67, getCurWorkModeResult.getResultCodeMean());
                        disConnectDevice();
                        Log.e(TAG, "获取设备工作模式结果；" + getCurWorkModeResult.showWorkModeResult());
                    }
                    break;

                // Equal checksums mark the OTA part as done and move to 259; a mismatch starts the
                // OTA upload at 260.
                case 516:
                    ResResult otaCheckSumResult = (ResResult) msg.obj;
                    if (otaCheckSumResult.isSuccessful()) {
                        rcvCheckSumOTA = otaCheckSumResult.getFlashCheckSum();
                        Log.d(TAG, "flashCheckSumOTAInfo.getCheckSum() = " + flashCheckSumOTAInfo.getCheckSum() + ", rcvCheckSumOTA = " + rcvCheckSumOTA);
                        if (rcvCheckSumOTA == flashCheckSumOTAInfo.getCheckSum()) {//checkSum一致，无需升级OTA部分
                            isOTAUpgradeOK = true;
                            HandlerUtil.sendEmptyMsg(mHandler, 259);
                        } else {
                            HandlerUtil.sendEmptyMsg(mHandler, 260);
                        }
                    } else {
                        ServerClientUtil.sendToClientMsg(clientMessenger, 67, otaCheckSumResult.getResultCodeMean());
                        disConnectDevice();
                        Log.e(TAG, "获取设备中OTA部分checkSum结果:" + otaCheckSumResult.showCheckSumResult());
                    }
                    break;

                // Same decision for the beep part: equal checksums skip to the Normal upload
                // (262), a mismatch uploads the beep data first (263).
                case 518:
                    ResResult beepCheckSumResult = (ResResult) msg.obj;
                    if (beepCheckSumResult.isSuccessful()) {
                        rcvCheckSumBeep = beepCheckSumResult.getFlashCheckSum();
                        Log.d(TAG, "flashCheckSumBeepInfo.getCheckSum() = " + flashCheckSumBeepInfo.getCheckSum() + ", rcvCheckSumBeep = " + rcvCheckSumBeep);
                        if (rcvCheckSumBeep == flashCheckSumBeepInfo.getCheckSum()) {//checkSum一致，无需升级提示音
                            isBeepUpgradeOK = true;
                            HandlerUtil.sendEmptyMsg(mHandler, 262);
                        } else {
                            HandlerUtil.sendEmptyMsg(mHandler, 263);
                        }
                    } else {
                        ServerClientUtil.sendToClientMsg(clientMessenger, 67, beepCheckSumResult.getResultCodeMean());
                        disConnectDevice();
                        Log.e(TAG, "获取设备中提示音部分checkSum结果:" + beepCheckSumResult.showCheckSumResult());
                    }
                    break;

                // After a successful switch, the whole handshake restarts at 274 so the bucket
                // size, MTU and the new work mode are read again before the next step.
                case 519:
                    ResResult switchWorkModeResult = (ResResult) msg.obj;
                    if (switchWorkModeResult.isSuccessful()) {
                        if (!TextUtils.equals(destWorkMode, "01") && !TextUtils.equals(destWorkMode, "00")) {
                            break;
                        }
                        saveLog("设备切换工作模式成功");
                        ServerClientUtil.sendToClientMsg(clientMessenger, 65, "设备切换工作模式成功", 1);
                        HandlerUtil.sendEmptyMsg(mHandler, 274);
                    } else {
                        ServerClientUtil.sendToClientMsg(clientMessenger, 67, switchWorkModeResult.getResultCodeMean());
                        disConnectDevice();
                        Log.e(TAG, "命令设备切换工作模式结果；" + switchWorkModeResult.showSwitchWModeResult());
                    }
                    break;

                // The device must echo the flash mode that was requested; on a match, the start
                // time is recorded, curPacketId is reset and the first packet goes out.
                case 520:
                    ResResult startUpgradeResResult = (ResResult) msg.obj;
                    if (startUpgradeResResult.isSuccessful()) {
                        rcvStartUpdateFlashMode = startUpgradeResResult.getUpdateFlashMode();
                        if (TextUtils.equals(rcvStartUpdateFlashMode, startUpdateFlashMode)) {
                            // Only logged; packet counting during sending uses the formula in 272,
                            // which subtracts the 5-byte index length.
                            int perBuckPacketNum = buckSize / packetMaxLen + (buckSize % packetMaxLen > 0 ? 1 : 0);
                            Log.d(TAG, "perBuckPacketNum = " + perBuckPacketNum + ",dataMap.size() = " + dataMap.size());
                            saveLog("开始发送升级数据...");
                            updateDataStartTime = TimeUtil.getCurTimeWithYear();
                            curPacketId = 0;
                            HandlerUtil.sendEmptyMsg(mHandler, 272);
                        } else {
                            ServerClientUtil.sendToClientMsg(clientMessenger, 67, "升级开始请求失败");
                            disConnectDevice();
                            Log.e(TAG, "升级开始请求失败！");
                        }
                    } else {
                        ServerClientUtil.sendToClientMsg(clientMessenger, 67, startUpgradeResResult.getResultCodeMean());
                        disConnectDevice();
                        Log.e(TAG, "升级开始请求 结果：" + startUpgradeResResult.showStartResult());
                    }
                    break;

                // Handles the device's confirmation of an acknowledged packet: advance and report
                // progress, then either send the next packet or, after the last one, send the end
                // request.
                case 521: {
                    //每个buckSize最后一包数据需回复确认
                    ResResult reqResult = (ResResult) msg.obj;
                    if (reqResult.isSuccessful()) {
                        //确认数据写入成功
                        curPacketId++;
                        int progress = curPacketId * 100 / dataMap.size();
                        ServerClientUtil.sendToClientMsg(clientMessenger, 68, Integer.valueOf(progress));
                        // After the final packet, the end request carries the local data length
                        // and checksum of the same part, chosen by the mode used at the start.
                        if (curPacketId >= dataMap.size()) {
                            updateDataEndTime = TimeUtil.getCurTimeWithYear();
                            saveLog("结束升级请求...");
                            endUpdateFlashMode = startUpdateFlashMode;//结束时与开始一致
                            FlashCheckSumInfo flashCheckSumInfo = getCurUpgradeCheckSumInfo(endUpdateFlashMode);
                            if (flashCheckSumInfo == null) {
                                saveLog("end本地固件 checkSum获取失败");
                                ServerClientUtil.sendToClientMsg(clientMessenger, 67, "升级异常");
                                disConnectDevice();
                                Log.e(TAG, "end本地固件 checkSum获取失败");
                                return;
                            }
                            String dataLength = TypeConversion.longToHexString(flashCheckSumInfo.getDataLength(), 4);
                            String checkSum = TypeConversion.longToHexString(flashCheckSumInfo.getCheckSum(), 4);
                            sendMsgToDevice(BleDataInteraction.reqOtaEnd(endUpdateFlashMode, dataLength, checkSum));
                        } else {
                            //继续发送数据
                            HandlerUtil.sendEmptyMsg(mHandler, 272);
                        }
                    } else {
                        ServerClientUtil.sendToClientMsg(clientMessenger, 67, reqResult.getResultCodeMean());
                        disConnectDevice();
                        Log.e(TAG, "发送升级数据REQ 结果：" + reqResult.toString());
                    }
                    break;
                }

                // The upgrade counts as successful only if the reply is successful and echoes the
                // same flash mode, data length and checksum as the local file; any mismatch falls
                // through to the failure path below.
                case 528: {
                    //结束升级请求的应答
                    ResResult endResResult = (ResResult) msg.obj;
                    if (endResResult.isSuccessful()) {
                        FlashCheckSumInfo flashCheckSumInfo = getCurUpgradeCheckSumInfo(endUpdateFlashMode);
                        Log.d(TAG, "升级数据：" + flashCheckSumInfo);
                        if (flashCheckSumInfo == null) {
                            saveLog("升级失败");
                            ServerClientUtil.sendToClientMsg(clientMessenger, 67, "升级失败：" + endResResult.getResultCodeMean());
                            return;
                        }
                        if (TextUtils.equals(endUpdateFlashMode, endResResult.getUpdateFlashMode())
                                && flashCheckSumInfo.getDataLength() == endResResult.getUpgradeFlashLength()
                                && flashCheckSumInfo.getCheckSum() == endResResult.getUpgradeFlashCheckSum()) {
                            Log.d(TAG, "升级结束请求 结果：" + endResResult.showEndResult());
                            String duration = TimeUtil.longTimeToDay(updateDataStartTime, updateDataEndTime);
                            // After the Normal part, the session finishes if the OTA part is
                            // already done; otherwise only a status message is sent and no further
                            // step is posted.
                            if (TextUtils.equals(endUpdateFlashMode, "00")) {
                                normalUpdateDuration = duration;
                                isNormalUpgradeOK = true;
                                if (isOTAUpgradeOK) {
                                    isFinishAllUpgrade = true;
                                    String finishMsg = "Normal固件升级完成" + duration + ",升级成功";
                                    saveLog(finishMsg);
                                    disConnectDevice();
                                } else {
                                    String finishMsg = "Normal固件升级完成" + duration;
                                    saveLog(finishMsg);
                                    ServerClientUtil.sendToClientMsg(clientMessenger, 65, finishMsg, 1);
                                }
                            } else if (TextUtils.equals(endUpdateFlashMode, "01")) {
                                otaUpdateDuration = duration;
                                isOTAUpgradeOK = true;
                                if (isNormalUpgradeOK) {
                                    isFinishAllUpgrade = true;
                                    String finishMsg = "OTA固件升级完成" + duration + ",升级成功";
                                    saveLog(finishMsg);
                                    disConnectDevice();
                                } else {
                                    String finishMsg = "OTA固件升级完成" + duration;
                                    saveLog(finishMsg);
                                    ServerClientUtil.sendToClientMsg(clientMessenger, 65, finishMsg, 1);
                                    // After the OTA part, the handshake restarts so the device's
                                    // new mode is read before the Normal part is handled.
                                    HandlerUtil.sendEmptyMsg(mHandler, 274);
                                }
                            } else if (TextUtils.equals(endUpdateFlashMode, "02")) {
                                isBeepUpgradeOK = true;
                                String finishMsg = "提示音升级完成" + duration;
                                saveLog(finishMsg);
                                ServerClientUtil.sendToClientMsg(clientMessenger, 65, finishMsg, 1);
                                // After the beep part, the Normal upload always follows.
                                HandlerUtil.sendEmptyMsg(mHandler, 262);
                            }
                            return;
                        }
                    }
                    // Reached after an unsuccessful reply or any mismatch: the part's flag is
                    // cleared, the client is told which part failed and the session ends.
                    Log.e(TAG, "升级结束请求 结果：" + endResResult.showEndResult());
                    if (TextUtils.equals(endUpdateFlashMode, "00")) {
                        isNormalUpgradeOK = false;
                        ServerClientUtil.sendToClientMsg(clientMessenger, 67, "Normal固件升级失败");
                    } else if (TextUtils.equals(endUpdateFlashMode, "01")) {
                        isOTAUpgradeOK = false;
                        ServerClientUtil.sendToClientMsg(clientMessenger, 67, "OTA固件升级失败");
                    } else if (TextUtils.equals(endUpdateFlashMode, "02")) {
                        isBeepUpgradeOK = false;
                        ServerClientUtil.sendToClientMsg(clientMessenger, 67, "提示音升级失败");
                    }
                    disConnectDevice();
                    break;
                }

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };


    public BleOtaService() {
        Log.d(TAG, "BleOtaService():");
        // Created in the constructor so the binder is ready before the first onBind call.
        serviceMessenger = new Messenger(serviceHandler);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate():");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A null intent gets no binder.
        if (intent == null) {
            Log.e(TAG, "onBind():intent == null");
            return null;
        }

        Log.d(TAG, "onBind():return * IBinder");
        return serviceMessenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind():");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy():");
        // An open link is dropped when the service is destroyed.
        if (isConnected) disConnectDevice();
    }

    /**
     * 初始化蓝牙设备
     */
    public void initBluetooth(boolean btType) {
        // Must run (client message 255) before scanning, connecting, sending or MTU requests,
        // which only log an error while btBluetooth is null.
        Log.d(TAG, "初始化蓝牙");
        btBluetooth = BTBluetooth.getInstance();
        btBluetooth.init(getApplicationContext(), btType);
    }

    /**
     * A log file is opened only when isSaveLog is true; otherwise dataInterLog keeps its previous
     * value.
     */
    private void createLogFile(String fileName) {
        if (isSaveLog)
            dataInterLog = new DataInterLog(fileName);
    }

    /**
     * Does nothing until both develop mode is on and a log file exists, so log calls before
     * message 254 are lost.
     */
    private void saveLog(String msg) {
        if (isSaveLog && dataInterLog != null)
            dataInterLog.saveLog(msg);
    }

    /**
     * 扫描设备扫描超时时间为 15s
     */
    public void scanDevice() {
        // The 15 s limit is what triggers onDeviceSearchOutTime.
        if (btBluetooth != null)
            btBluetooth.discoveryDevice(onSearchListener, 15 * 1000L);
        else
            Log.e(TAG, "scanDevice(): btBluetooth == null");
    }

    public void stopScanDevice() {
        if (btBluetooth != null) {
            btBluetooth.stopDiscoveryDevice();
            Log.d(TAG, "停止扫描...");
        } else {
            Log.e(TAG, "stopScanDevice(): btBluetooth == null");
        }
    }

    /**
     * ble连接：
     * 1、根据uuid类型连接；
     * 2、连接时要求使用同一类型的uuid;
     */
    private void connectDevice(int deviceType, BluetoothDevice device) {
        // Only device types 0 and 1 lead to a connection: the three UUIDs from Cons are passed in
        // order with a 20 s connect timeout, and the outcome arrives through onConnectListener.
        if (btBluetooth != null) {
            Log.e(TAG, "connectDevice(): deviceType = " + deviceType);
            saveLog("连接设备：" + device.getName() + "-->" + device.getAddress());
            if (deviceType == 0 || deviceType == 1) {
                String[] uuidArray = Cons.getUUIDArray(deviceType);
                if (uuidArray != null)
                    btBluetooth.connectBLEDevice(uuidArray[0], uuidArray[1], uuidArray[2], device, 20 * 1000L, onConnectListener);
                else
                    Log.e(TAG, "connectDevice(): uuidArray == null");
            }
        } else {
            Log.e(TAG, "connectDevice(): btBluetooth == null");
        }
    }

    /**
     * 主动断开连接
     */
    private void disConnectDevice() {
        // isAppDisConnect is set before the library call so onDisConnectSuccess already sees it,
        // whenever that callback runs.
        if (btBluetooth != null) {
            isAppDisConnect = true;
            btBluetooth.disConnectDevice();
            saveLog("App主动断开 isAppDisConnect = true");
            Log.d(TAG, "disConnectDevice(): App主动断开 isAppDisConnect = true");
        } else {
            Log.e(TAG, "disConnectDevice(): btBluetooth == null");
        }
    }

    /**
     * This text overload sends with the flag true and neither checks the result nor arms the reply
     * timeout.
     */
    private void sendMsgToDevice(String msg) {
        if (!isConnected) {
            Log.e(TAG, "sendMsg(): isConnected = false");
            return;
        }

        if (btBluetooth != null) {
            btBluetooth.sendData(msg, true);
        } else {
            Log.e(TAG, "sendMsg(): btBluetooth == null");
        }
    }

    /**
     * 向蓝牙设备发送数据，并等待设备回复
     */
    private void sendMsgToDevice(byte[] msg) {
        // Clears isSendNoRepo so onSendSuccess does not advance the packet stream; a failed write
        // ends the session at once, and a successful one arms the 10 s reply timeout.
        if (!isConnected) {
            Log.e(TAG, "sendMsg(): isConnected = false");
            return;
        }

        if (btBluetooth != null) {
            isSendNoRepo = false;
            boolean isSuc = btBluetooth.sendData(msg);
            String sendMsg = TypeConversion.bytes2HexString(msg);
            saveLog("发送数据" + isSuc + ": " + sendMsg);
            if (!isSuc) {
                Log.e(TAG, "发送数据失败：isSuc = " + isSuc + ",数据：" + sendMsg);
                ServerClientUtil.sendToClientMsg(clientMessenger, 67, "数据通讯异常");
                disConnectDevice();
            } else {
                // Each reply-expecting send posts its own timeout; Handler.removeCallbacks in the
                // reply and disconnect paths removes every pending post of this runnable.
                mHandler.postDelayed(repoOutTimeRunnable, 10 * 1000L);
            }
        } else {
            Log.e(TAG, "sendMsg(): btBluetooth == null");
        }
    }

    /**
     * Same as the byte[] sendMsgToDevice, except that a failure is returned as false rather than
     * ending the session, so the caller (274) can retry.
     */
    private boolean sendMsgToDeviceReply(byte[] msg) {
        if (!isConnected) {
            Log.e(TAG, "sendMsg(): isConnected = false");
            return false;
        }

        if (btBluetooth != null) {
            isSendNoRepo = false;
            boolean isSuc = btBluetooth.sendData(msg);
            String sendMsg = TypeConversion.bytes2HexString(msg);
            saveLog("发送数据" + isSuc + ": " + sendMsg);
            if (!isSuc) {
                Log.e(TAG, "发送数据失败：isSuc = " + isSuc + ",数据：" + sendMsg);
                return false;
            } else {
                mHandler.postDelayed(repoOutTimeRunnable, 10 * 1000L);
                return true;
            }
        } else {
            Log.e(TAG, "sendMsg(): btBluetooth == null");
        }

        // Reached only when btBluetooth is null.
        return false;
    }

    /**
     * 在发送命令数据时，不要回复
     */
    private void sendCmdDataMsgToDevice(byte[] msg) {
        // Arms no timeout, because these packets get no reply; the stream advances only when
        // onSendSuccess sees isSendNoRepo and posts 273.
        if (!isConnected) {
            Log.e(TAG, "sendMsg(): isConnected = false");
            return;
        }

        if (btBluetooth != null) {
            isSendNoRepo = true;
            boolean isSuc = btBluetooth.sendData(msg);
            saveLog("发送数据" + isSuc + ": " + TypeConversion.bytes2HexString(msg));
            // A failed write here only sends an error to the client; the session is not
            // disconnected.
            if (!isSuc) {
                ServerClientUtil.sendToClientMsg(clientMessenger, 67, "数据通讯异常");
            }
        } else {
            Log.e(TAG, "sendMsg(): btBluetooth == null");
        }
    }

    /**
     * 申请新的MTU
     */
    private void setMTU(int value) {
        if (!isConnected) {
            Log.e(TAG, "setMTU(): isConnected = false");
            return;
        }
        // Requests above 512 are refused before the library is called, and the session ends.
        if (value > 512) {//target BLE_MAX_MTU_SIZE = 512
            Log.e(TAG, "setMTU(): value > 512");
            saveLog("申请MTU失败");
            ServerClientUtil.sendToClientMsg(clientMessenger, 67, "申请MTU失败");
            disConnectDevice();
            return;
        }

        if (btBluetooth != null) {
            boolean isSetSuc = btBluetooth.setMtuValue(value);
            Log.e(TAG, "setMTU(): isSetSuc = " + isSetSuc);
            if (!isSetSuc) {
                Log.e(TAG, "setMTU(): isSetSuc = false");
                saveLog("申请MTU失败");
                ServerClientUtil.sendToClientMsg(clientMessenger, 67, "申请MTU失败");
                disConnectDevice();
            } else {
                // Set only after the request is accepted, so onMTUSetSuccess treats the next MTU
                // callback as the answer.
                isExeSetMtu = true;
            }
        } else {
            Log.e(TAG, "changeMTU(): btBluetooth == null");
        }
    }

    /**
     * 扫描设备，尝试连接上次已连接的设备
     */
    private void backToConnectDevice() {
        // Reads the values that saveConnectedDeviceInfo stores under the same preferences name; if
        // any is missing, nothing is scanned.
        SharedPreferences preferences = getSharedPreferences("1121E_BLE_OTA", MODE_PRIVATE);
        deviceType = preferences.getInt("deviceType", -1);
        savedDeviceName = preferences.getString("deviceName", "");
        savedDeviceAddress = preferences.getString("deviceAddress", "");
        if (deviceType == -1 || TextUtils.isEmpty(savedDeviceName) || TextUtils.isEmpty(savedDeviceAddress)) {
            Log.e(TAG, "backToConnectDevice(): 没有连接过的设备信息");
            return;
        }
        // Flags the scan as a reconnect attempt before discovery starts.
        isBackToConnect = true;
        scanDevice();
    }

    /**
     * 保存已成功链接的BLE设备信息
     */
    private void saveConnectedDeviceInfo() {
        // Stores the device connected by the latest connect command; after 264 clears it, the next
        // save does nothing until a new connect command.
        if (curBluetoothDevice == null) {
            Log.e(TAG, "saveConnectedDeviceInfo(): curBluetoothDevice == null");
            return;
        }

        SharedPreferences.Editor editor = getSharedPreferences("1121E_BLE_OTA", MODE_PRIVATE).edit();
        editor.putInt("deviceType", deviceType);
        editor.putString("deviceName", curBluetoothDevice.getName());
        editor.putString("deviceAddress", curBluetoothDevice.getAddress());
        // apply() writes asynchronously, so this does not block the step that continues with the
        // protocol-version query.
        editor.apply();
    }

    /**
     * 解析升级本地固件：OTA部分、Normal部分、提示音部分的起始行、数据长度、checkSum
     */
    private FlashCheckSumInfo analyzeFlashCheckSum(int type) {
        // Returns null for any type other than 0, 1 or 2, or when FlashFileUtil finds no data;
        // every caller treats null as a local failure and ends the session.
        FlashCheckSumInfo flashCheckSumInfo = null;
        // Recreated lazily so the checksum steps work even when flashFileUtil was never set.
        if (flashFileUtil == null) flashFileUtil = new FlashFileUtil(flashFilePath);
        //type = 0: Flash_OTA部分的校验值
        //type = 1: Flash_Normal部分的校验值
        //type = 2: 提示音部分的校验值
        if (type == 0)
            flashCheckSumInfo = flashFileUtil.getFlashOTACheckSum();
        else if (type == 1)
            flashCheckSumInfo = flashFileUtil.getFlashNormalCheckSum();
        else if (type == 2)
            flashCheckSumInfo = flashFileUtil.getFlashPCMCheckSum();

        return flashCheckSumInfo;
    }

    /**
     * Maps a flash mode back to the checksum info computed earlier for that part; an unknown mode
     * gives null, which 521 and 528 treat as a failure.
     */
    private FlashCheckSumInfo getCurUpgradeCheckSumInfo(String updateFlashMode) {
        if (TextUtils.equals(updateFlashMode, "01"))
            return flashCheckSumOTAInfo;
        else if (TextUtils.equals(updateFlashMode, "00"))
            return flashCheckSumNormalInfo;
        else if (TextUtils.equals(updateFlashMode, "02"))
            return flashCheckSumBeepInfo;
        else
            return null;
    }
}
