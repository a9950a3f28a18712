/*
 * Client side of a Messenger link to BleOtaService. It binds the service on construction and
 * forwards scan, log and upgrade commands as Cons message codes through ServerClientUtil. Replies
 * arrive on clientHandler, whose Messenger is passed with each command, and are turned into
 * BleOtaToolListener callbacks. The service Messenger exists only between onServiceConnected and a
 * disconnect or closeService, so commands sent outside that window carry a null server Messenger.
 */
package yc.bluetooth.ycbleotaservice;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.example.bluetoothlibrary.model.SearchDevice;

import yc.bluetooth.ycbleotaservice.service.BleOtaService;
import yc.bluetooth.ycbleotaservice.util.ServerClientUtil;

public class BleOtaTool {
    private static final String TAG = BleOtaTool.class.getSimpleName();

    private Context mContext;
    private Messenger serverMessenger;
    private ServiceConnection serviceConnection;
    private boolean isServiceBounded = false;
    private Handler clientHandler;
    private Messenger clientMessenger;
    private BleOtaToolListener listener;

    public BleOtaTool(Context context, BleOtaToolListener listener) {
        // The no-argument Handler constructor binds to the calling thread's Looper, so the tool
        // must be built on a thread that has one, and every listener callback then runs on that
        // thread.
        clientHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case Cons.MSG_REPO_SCAN_DEVICE:
                        Log.d(TAG, "client receive from server scan device");
                        // For MSG_REPO_SCAN_DEVICE (2) obj must be a SearchDevice; the listener is
                        // null-checked on every message before use.
                        SearchDevice searchDevice = (SearchDevice) msg.obj;
                        if (BleOtaTool.this.listener != null) {
                            BleOtaTool.this.listener.foundDevice(searchDevice.bluetoothDevice, searchDevice.rssi, searchDevice.scanRecord);
                        }
                        break;
                    case Cons.MSG_REPO_SCAN_FINISHED:
                        Log.d(TAG, "client receive from server scan finish");
                        if (BleOtaTool.this.listener != null) {
                            BleOtaTool.this.listener.scanFinished();
                        }
                        break;
                    case Cons.MSG_REPO_SCAN_OUT_TIME:
                        Log.e(TAG, "client receive from server scan out time!");
                        if (BleOtaTool.this.listener != null) {
                            BleOtaTool.this.listener.scanOutTime();
                        }
                        break;
                    case Cons.MSG_REPO_UI_STRING_NOTIFY:
                        String stringNotify = (String) msg.obj;
                        // arg1 carries the result type alongside the text in obj, passed through
                        // unchanged.
                        int resultType = msg.arg1;
                        if (BleOtaTool.this.listener != null) {
                            BleOtaTool.this.listener.onUiStringNotify(stringNotify, resultType);
                        }
                        break;
                    case Cons.MSG_REPO_SUCCESS:
                        String resultSuccess = (String) msg.obj;
                        if (BleOtaTool.this.listener != null) {
                            BleOtaTool.this.listener.onSuccess(resultSuccess);
                        }
                        break;
                    case Cons.MSG_REPO_ERROR:
                        String resultError = (String) msg.obj;
                        if (BleOtaTool.this.listener != null) {
                            BleOtaTool.this.listener.onError(resultError);
                        }
                        break;
                    case Cons.MSG_REPO_PROGRESS:
                        // obj is unboxed to int, so a progress message must carry a non-null
                        // Integer or the cast throws.
                        int progress = (int) msg.obj;
                        if (BleOtaTool.this.listener != null) {
                            BleOtaTool.this.listener.onProgressChange(progress);
                        }
                        break;
                    default:
                        // Codes not handled here, such as MSG_REPO_CONNECT_FAILURE (34), fall to
                        // the base Handler, whose default handleMessage does nothing.
                        super.handleMessage(msg);
                }
            }
        };
        clientMessenger = new Messenger(clientHandler);
        this.mContext = context;
        this.listener = listener;
        // The connection object must exist before doBind passes it to bindService. Binding
        // completes asynchronously, so serverMessenger stays null until onServiceConnected runs.
        initServiceConnection();
        doBind();
    }

    /**
     * 初始化数据日志
     *
     * @param isWriteDateLog 是否记录数据日志
     * @param logFilePath    日志文件保存路径
     */
    public void initDataLog(boolean isWriteDateLog, String logFilePath) {
        // Like every command method, this passes the current serverMessenger, which is null before
        // onServiceConnected and after closeService.
        ServerClientUtil.sendToServerMsg(serverMessenger, clientMessenger, Cons.MSG_INIT_DATA_LOG_FILE, isWriteDateLog, logFilePath);
    }

    /**
     * 设置升级选项
     *
     * @param isBeepUpgrade 是否升级蜂鸣声
     * @param isOtaUpgrade  是否是ota升级
     */
    public void setUpdateChoice(boolean isBeepUpgrade, boolean isOtaUpgrade) {
        ServerClientUtil.sendToServerMsg(serverMessenger, clientMessenger, Cons.MSG_INIT_UPDATE_CHOICE, isBeepUpgrade, isOtaUpgrade);
    }

    /**
     * 搜索或停止搜索
     *
     * @param isStart 是否搜索
     */
    public void scanDevice(boolean isStart) {
        ServerClientUtil.sendToServerMsg(serverMessenger, clientMessenger, Cons.MSG_SCAN, isStart);
    }

    /**
     * 停止搜索,刷新重搜
     */
    public void stopScanDevice() {
        ServerClientUtil.sendToServerMsg(serverMessenger, clientMessenger, Cons.MSG_STOP_SCAN);
    }

    /**
     * 开始升级OTA
     *
     * @param filePath        bin文件路径
     * @param bluetoothDevice 要升级的设备
     */
    public void startOta(String filePath, BluetoothDevice bluetoothDevice) {
        UpgradeParam upgradeParam = new UpgradeParam(filePath, bluetoothDevice);
        // The path and device are bundled into one UpgradeParam so the single MSG_START_UPGRADE
        // (49) message can carry both.
        ServerClientUtil.sendToServerMsg(serverMessenger, clientMessenger, Cons.MSG_START_UPGRADE, upgradeParam);
    }

    /**
     * 终止ota升级
     */
    public void stopOta() {
        ServerClientUtil.sendToServerMsg(serverMessenger, clientMessenger, Cons.MSG_STOP_UPGRADE);
    }

    /**
     * 关闭service
     */
    public void closeService() {
        // Only the constructor creates a connection and binds, so once this clears
        // serviceConnection the instance cannot reach the service again; a new BleOtaTool is
        // needed.
        doUnbind();
        isServiceBounded = false;
        serverMessenger = null;
        serviceConnection = null;
    }

    private void doBind() {
        Log.d(TAG, "doBind():");
        Intent intent = new Intent(mContext, BleOtaService.class);
        // BIND_AUTO_CREATE starts the service if it is not already running, for as long as the
        // binding exists.
        mContext.bindService(intent,
                serviceConnection,
                Context.BIND_AUTO_CREATE);
    }

    private void doUnbind() {
        Log.d(TAG, "doUnbind():");
        mContext.unbindService(serviceConnection);
    }

    private void initServiceConnection() {
        serviceConnection = new ServiceConnection() {
            /**
             * 当ServiceConnection实例调用bindService(Intent, ServiceConnection, int)与服务绑定建立后，
             * 会接受到该方法的回调
             */
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d(TAG, "onServiceConnected(): name.getClassName() = " + name.getClassName());
                isServiceBounded = true;
                // Wraps the service's binder so commands can be sent, then at once sends
                // MSG_INIT_BLUETOOTH (255) with true as the first message on the link.
                serverMessenger = new Messenger(service);
                ServerClientUtil.sendToServerMsg(serverMessenger, clientMessenger, Cons.MSG_INIT_BLUETOOTH, true);
            }

            /**
             * 当连接因异常丢失的时候，该方法调用
             * <p>
             * 不能保证随着服务意外关闭时该方法一定会被调用，
             * 这个方法在服务被杀时，可能会调用，也可能不会调用
             */
            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.e(TAG, "onServiceDisconnected(): name.getClassName() = " + name.getClassName());
                // Later commands pass a null serverMessenger until onServiceConnected runs again.
                isServiceBounded = false;
                serverMessenger = null;
            }
        };
    }
}
