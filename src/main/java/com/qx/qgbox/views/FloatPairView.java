/*
 * Shows a draggable overlay that guides the user through wireless-debugging pairing: a digit
 * keypad collects a six-digit pairing code, mDNS discovery supplies the pairing port, and a
 * pairing client registers the app's ADB key. Once a key is stored, a second mDNS listener watches
 * for the connect service, and clientCmd opens an ADB client there and runs the ADBConfig.TCPIP
 * shell command. Worker threads from the application pool never touch views; they post MSG_* codes
 * to pairHandler, which updates the keypad, guide image and progress bar and, on MSG_SUCCESS,
 * tears everything down and returns home. show() starts a session and a background poll of the
 * wireless-debugging setting, and dissmiss() stops discovery and removes the window.
 */
package com.qx.qgbox.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.qx.qgbox.R;
import com.qx.qgbox.activity.FirstPageActivity;
import com.qx.qgbox.activity.MyApplication;
import com.qx.qgbox.screen.ScreenUtils;
import com.qx.qgbox.utils.ADBConfig;
import com.qx.qgbox.utils.CommonUtils;
import com.qx.qgbox.utils.DevelopmentUtils;
import com.qx.qgbox.utils.MyLog;
import com.qx.qgbox.utils.SimpleAdbUtils;

import java.net.ConnectException;
import java.net.InetAddress;
import java.util.Locale;

import javax.net.ssl.SSLHandshakeException;

import kotlin.Unit;

import moe.shizuku.manager.adb.AdbClient;
import moe.shizuku.manager.adb.AdbInvalidPairingCodeException;
import moe.shizuku.manager.adb.AdbKey;
import moe.shizuku.manager.adb.AdbMdns;
import moe.shizuku.manager.adb.AdbPairingClient;
import moe.shizuku.manager.adb.PortListener;

/**
 * getInstance keeps one shared instance, so show() and dissmiss() act on the same window,
 * discovery listeners and handler; each instance still inflates its own layout.
 */
@SuppressLint("CustomViewStyleable")
public class FloatPairView extends FrameLayout implements View.OnClickListener {

    /**
     * Message codes for pairHandler. Only MSG_PAIR_ERROR carries a CharSequence in obj; the others
     * are sent empty. MSG_SUCCESS is private and also clears every other pending code.
     */
    public static final int MSG_PAIR_ERROR = 0;
    public static final int MSG_CMD_ERROR = 1;
    public static final int MSG_TOGGLE = 2;
    private static final int MSG_SUCCESS = 3;
    public static final int MSG_LOADING = 4;
    public static final int MSG_LOADING_TIMEOUT = 5;
    /**
     * Display size read once in initView. DragListener swaps the pair so fullWidth is the larger
     * side in landscape and the smaller in portrait, and the pair caps the window's x and y.
     */
    private int fullWidth;
    private int fullHeight;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private EditText float_pair_num_et;
    /**
     * Digits typed on the keypad; the EditText only mirrors it. Enter checks the length here, but
     * executePair reads the code back from the EditText.
     */
    private final StringBuilder stringBuilder = new StringBuilder();
    private TextView float_pair_result;
    /**
     * Cleared when a connect listener starts and set once clientCmd's ADB client has connected;
     * while it is set, MSG_PAIR_ERROR and MSG_CMD_ERROR are turned into MSG_SUCCESS.
     */
    public boolean isTCPIP = false;
    public boolean enable;
    private String hostIp;
    private AdbMdns adbMdnsPair;
    private AdbMdns adbMdnsConnect;
    private AdbPairingClient adbPairingClient;
    private AdbKey adbKey;
    /**
     * Port of the pairing service, written by the pairing mDNS listener; 0 means none found yet,
     * and dissmiss() resets it to 0.
     */
    private int pairPort;
    /**
     * Prefix of the exception message that clientCmd treats as a rejected key: the stored key is
     * removed and the view returns to the screen shown when no key exists.
     */
    public static final String READ_ERROR= "Read error: ";
    /**
     * Volatile so the double-checked read in getInstance sees a fully built instance.
     */
    private static volatile FloatPairView floatPairView;
    private LinearLayout ll_float_guide;
    private ImageView float_pair_guide_iv;
    private ImageView float_pair_guide_sure;
    private Button float_pair_num_enter;
    private ProgressBar float_pair_connect_progressBar;
    /**
     * Keeps the wireless-debugging poll running; show() sets it and dissmiss() clears it.
     */
    private volatile boolean loopWifiDebugDisable;
    /**
     * Incremented by each show(). A poll runs only while its captured generation still matches, so
     * showing again retires the earlier poll loop.
     */
    private volatile int pollGeneration;



    /**
     * Chooses between two screens depending on whether SimpleAdbUtils reports a stored ADB key:
     * with a key, ll_float_guide is hidden and the guide image shown; without one, the reverse. It
     * always hides the progress bar, so it also ends any loading state. Returns whether a key
     * exists.
     */
    private boolean toggleView() {
        float_pair_connect_progressBar.setVisibility(GONE);
        boolean containsAdbKey = SimpleAdbUtils.getInstance().isContainsAdbKey();
        if(containsAdbKey){
            ll_float_guide.setVisibility(GONE);
            float_pair_guide_iv.setVisibility(VISIBLE);
        }else{
            ll_float_guide.setVisibility(VISIBLE);
            float_pair_guide_iv.setVisibility(GONE);
        }
        return containsAdbKey;
    }

    /**
     * Lazy double-checked creation. The context from the first call is kept; contexts passed later
     * are ignored.
     */
    public static FloatPairView getInstance(Context context){
        if(floatPairView==null){
            synchronized (FloatPairView.class){
                if(floatPairView==null){
                    floatPairView = new FloatPairView(context);
                }
            }
        }
        return floatPairView;
    }

    public FloatPairView(Context context) {
        this(context, null);
    }

    public FloatPairView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatPairView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every constructor chains to this one, so each instance, including one inflated from XML,
     * runs initView.
     */
    public FloatPairView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }


    /**
     * Inflates the layout, routes the digit, backspace and enter buttons to onClick, and builds
     * the overlay LayoutParams used by show() and the drag code.
     */
    private void initView() {
        inflate(getContext(), R.layout.float_pair_view, this);
        setOnTouchListener(new DragListener());
        float_pair_num_et = findViewById(R.id.float_pair_num_et);
        Button float_pair_num_backspace = findViewById(R.id.float_pair_num_backspace);
        float_pair_num_enter = findViewById(R.id.float_pair_num_enter);
        float_pair_guide_sure = findViewById(R.id.float_pair_guide_sure);
        float_pair_result = findViewById(R.id.float_pair_result);
        ll_float_guide = findViewById(R.id.ll_float_guide);
        float_pair_connect_progressBar = findViewById(R.id.float_pair_connect_progressBar);
        float_pair_guide_iv = findViewById(R.id.float_pair_guide_iv);
        Button float_pair_num_0 = findViewById(R.id.float_pair_num_0);
        Button float_pair_num_1 = findViewById(R.id.float_pair_num_1);
        Button float_pair_num_2 = findViewById(R.id.float_pair_num_2);
        Button float_pair_num_3 = findViewById(R.id.float_pair_num_3);
        Button float_pair_num_4 = findViewById(R.id.float_pair_num_4);
        Button float_pair_num_5 = findViewById(R.id.float_pair_num_5);
        Button float_pair_num_6= findViewById(R.id.float_pair_num_6);
        Button float_pair_num_7 = findViewById(R.id.float_pair_num_7);
        Button float_pair_num_8 = findViewById(R.id.float_pair_num_8);
        Button float_pair_num_9 = findViewById(R.id.float_pair_num_9);
        float_pair_num_backspace.setOnClickListener(this);
        float_pair_num_enter.setOnClickListener(this);
        float_pair_num_0.setOnClickListener(this);
        float_pair_num_1.setOnClickListener(this);
        float_pair_num_2.setOnClickListener(this);
        float_pair_num_3.setOnClickListener(this);
        float_pair_num_4.setOnClickListener(this);
        float_pair_num_5.setOnClickListener(this);
        float_pair_num_6.setOnClickListener(this);
        float_pair_num_7.setOnClickListener(this);
        float_pair_num_8.setOnClickListener(this);
        float_pair_num_9.setOnClickListener(this);

        // FLAG_NOT_FOCUSABLE gives the window no key focus, so the code is entered through the
        // digit buttons, which write into the EditText.
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = 51;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        // From API 28, the window may extend into the display cutout on short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // TYPE_APPLICATION_OVERLAY is required from API 26 for app overlays; older versions use
        // TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Screen size is read only here; orientation changes are handled later by swapping the
        // stored values, not by reading them again.
        ScreenUtils.initWH();
        fullWidth = ScreenUtils.mDisplayWidth;
        fullHeight = ScreenUtils.mDisplayHeight;
        // A click jumps straight to MSG_SUCCESS, which closes the window and goes home. The lambda
        // reads pairHandler only when clicked, after the assignment that follows has run.
        float_pair_guide_sure.setOnClickListener(v -> {
            pairHandler.sendEmptyMessage(MSG_SUCCESS);
        });
        pairHandler = new PairHandler();
    }

    /**
     * Stops both mDNS listeners and any pairing client, ends the poll loop, and removes the window
     * only if it is attached, so a second call leaves the window manager alone.
     */
    public void dissmiss() {
        pairPort = 0;
        releaseMdnsAndPair();
        loopWifiDebugDisable = false;
        if (this.windowManager != null && getParent() != null) {
            windowManager.removeView(this);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Without overlay permission, only a toast is shown. Removing and then re-adding keeps a
     * single attached copy on repeated calls. The pairing setup below runs only on API 30 and
     * above, the level that the discovery and pairing methods are annotated with.
     */
    public void show() {
        if (CommonUtils.canDrawOverlays(MyApplication.getApplication())) {
            if (this.windowManager != null && getParent() != null) {
                this.windowManager.removeView(this);
            }
            if (this.windowManager != null) {
                this.windowManager.addView(this, layoutParams);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Resets the keypad for a new session: enter visible, result text hidden, code
                // cleared.
                float_pair_num_enter.setVisibility(VISIBLE);
                float_pair_result.setVisibility(GONE);
                stringBuilder.setLength(0);
                float_pair_num_et.setText("");
                // Stops the previous pairing listener before replacing it, so an earlier listener
                // does not keep writing pairPort.
                if (adbMdnsPair != null) {
                    adbMdnsPair.stop();
                }
                // When a pairing service is reported, its port becomes pairPort and discovery is
                // stopped after that first report.
                adbMdnsPair = new AdbMdns(getContext(), "_adb-tls-pairing._tcp", new PortListener() {
                    @Override
                    public void postValue(InetAddress inetAddress, int i ,boolean connected) {
                        pairPort = i;
                        adbMdnsPair.stop();
                    }
                });
                // start() runs on a pool thread rather than on the thread calling show().
                MyApplication.getApplication().getThreadPoolExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        adbMdnsPair.start();
                    }
                });
                // The key is created once and reused by later shows, pairing and clientCmd.
                if(adbKey==null){
                    adbKey = SimpleAdbUtils.getInstance().iniAdbKey();
                }
                // Picks the guide animation from the default locale; any locale string without
                // zh_CN, such as zh_TW or en_US, gets the English drawable.
                int resourceId = R.drawable.wireless_debugging_toggle;
                if(!Locale.getDefault().toString().contains("zh_CN")){
                    resourceId = R.drawable.wireless_debugging_toggle_en;
                }
                // Loads the drawable as a GIF. The error request reloads the same resource with a
                // listener that sets 100 loops when it is ready; both listener methods return
                // false so Glide still handles the target itself.
                Glide.with(getContext()).asGif().load(resourceId).error(Glide.with(getContext()).asGif().load(resourceId).addListener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        resource.setLoopCount(100);
                        return false;
                    }
                })).placeholder(resourceId).into(float_pair_guide_iv);
                // With a stored key, pairing is skipped and the connect service is searched for
                // directly.
                boolean hasAdbKey = toggleView();
                if(hasAdbKey){
                    adbMdnsConnect();
                }
                loopWifiDebugDisable = true;
                // Captured in the closure so that this poll can tell when a newer show() has
                // replaced it.
                final int generation = ++pollGeneration;
                MyApplication.getApplication().getThreadPoolExecutor().execute(new Runnable() {
                    // Per-poll latch that starts false, so debugging that is already on at show()
                    // never triggers loading; only an off-then-on sequence does.
                    private boolean adbWifiDebugDisable;
                    @Override
                    public void run() {
                        // Polls every 200 ms until dissmiss() clears the flag or a later show()
                        // starts a new poll.
                        while(loopWifiDebugDisable && generation == pollGeneration){
                            // The switch from off to on posts MSG_LOADING and a 4 s
                            // MSG_LOADING_TIMEOUT once, then resets the latch. Example: off at
                            // t=0, on at t=600 ms; loading shows at about 600 ms, and unless
                            // MSG_SUCCESS cancels it, the key is dropped at about 4600 ms.
                            boolean adbWifiDebugEnable = DevelopmentUtils.isAdbWifiDebugEnable(MyApplication.getApplication());
                            if(!adbWifiDebugEnable){
                                adbWifiDebugDisable = true;
                            }else{
                                if(adbWifiDebugDisable){
                                    //无线调试被重新打开，显示加载并开始超时计时
                                    pairHandler.sendEmptyMessage(MSG_LOADING);
                                    pairHandler.sendEmptyMessageDelayed(MSG_LOADING_TIMEOUT,4000);
                                    adbWifiDebugDisable = false;
                                }
                            }
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    }
                });
            }
        } else {
            MyApplication.showSystemToast(getContext().getString(R.string.open_floating_window_permissions_fail_6));
        }
    }
    public boolean isShowing(){
        return this.windowManager!=null && getParent()!=null;
    }

    /**
     * Replaces any earlier connect listener. For each report of a connected service, it runs
     * clientCmd on a pool thread with that host and port. Exceptions while setting up discovery
     * are printed and not rethrown. hostIp is only logged.
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    public void adbMdnsConnect() {
        hostIp = SimpleAdbUtils.getInstance().getIpAddressString();
        MyLog.e("adbMdnsConnect:" + hostIp);
        try {
            // Cleared here so that an earlier successful connect cannot turn errors from this new
            // attempt into success.
            isTCPIP = false;
            if (adbMdnsConnect != null) {
                adbMdnsConnect.stop();
            }
            adbMdnsConnect = new AdbMdns(getContext(), "_adb-tls-connect._tcp", (inetAddress,port,connected) -> {
                MyLog.e("port0:" + inetAddress.getHostAddress() + ":" + port + ":"+connected);
                if (connected) {
                    MyApplication.getApplication().getThreadPoolExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            clientCmd(inetAddress.getHostAddress(), port);
                        }
                    });
                }
            });
            adbMdnsConnect.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Connects to host:port with the stored key, runs the ADBConfig.TCPIP shell command and closes
     * the client. Non-empty output while the window is showing schedules MSG_SUCCESS after 1 s.
     * Once the window is gone, neither path posts anything.
     */
    public void clientCmd(String inetAddress, int port) {
        AdbClient adbClient = null;
        try {
            Thread.sleep(80);
            MyLog.e(" clientCmd : " + inetAddress + ":" + port);
            adbClient = new AdbClient(inetAddress, port, adbKey);
            adbClient.connect();
            Thread.sleep(80);
            // Set after connect() returns and before the shell command, so a later exception still
            // counts as success in the catch block.
            isTCPIP = true;
            MyLog.e(" clientCmd 2: " + ADBConfig.TCPIP + ":" + port);
            // The output bytes are decoded with the platform default charset; only non-empty
            // output counts as success.
            adbClient.shellCommand(ADBConfig.TCPIP, bytes -> {
                String shellStr = new String(bytes);
                MyLog.e(" TCPIP shell : " + shellStr);
                if(!TextUtils.isEmpty(shellStr)){
                    if(isShowing()){
                        pairHandler.sendEmptyMessageDelayed(MSG_SUCCESS,1000);
                    }
                }
                return Unit.INSTANCE;
            });
            adbClient.close();
        } catch (Exception e) {
            if(adbClient!=null){
                adbClient.close();
            }
            // Failure cases: a connected client (isTCPIP) still succeeds after 1 s; a message
            // starting with READ_ERROR drops the key and toggles back; anything else, including a
            // null message, posts MSG_CMD_ERROR.
            boolean showing = isShowing();
            MyLog.e("isTCPIP:"+isTCPIP+" TCPIP e:" + e.getMessage()+":"+showing);
            if(showing){
                if(isTCPIP){
                    pairHandler.sendEmptyMessageDelayed(MSG_SUCCESS,1000);
                }else{
                    if(e.getMessage()!=null && e.getMessage().startsWith(READ_ERROR)){
                        SimpleAdbUtils.getInstance().removeAdbKey();
                        pairHandler.sendEmptyMessage(MSG_TOGGLE);
                    }else{
                        pairHandler.sendEmptyMessage(MSG_CMD_ERROR);
                    }
                }
            }
        }
    }

    /**
     * Stops, closes and nulls each of the three discovery and pairing objects it finds, so a
     * repeated call finds null fields and does nothing.
     */
    public void releaseMdnsAndPair() {
        if (adbMdnsPair != null) {
            adbMdnsPair.stop();
            adbMdnsPair = null;
        }
        if (adbPairingClient != null) {
            adbPairingClient.close();
            adbPairingClient = null;
        }
        if (adbMdnsConnect != null) {
            adbMdnsConnect.stop();
            adbMdnsConnect = null;
        }
    }

    /**
     * Reads the code from the EditText and the host from SimpleAdbUtils, and returns without any
     * message when the code, the host or the port is missing. Without a key, it posts
     * MSG_PAIR_ERROR instead. The pairing itself runs on a pool thread.
     */
    private void executePair() {
        String code = float_pair_num_et.getText().toString();
        String host = SimpleAdbUtils.getInstance().getAddress();
        MyLog.e("executePair host:" + host + ":" + pairPort);
        if (TextUtils.isEmpty(code) || (TextUtils.isEmpty(host)) || pairPort <= 0) return;
        if(adbKey==null){
            pairHandler.obtainMessage(MSG_PAIR_ERROR, getContext().getString(R.string.adb_error_key_store)).sendToTarget();
            return;
        }
        MyApplication.getApplication().getThreadPoolExecutor().execute(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.R)
            @Override
            public void run() {
                try {
                    adbPairingClient = new AdbPairingClient(host, pairPort, code, adbKey);
                    boolean retPair = adbPairingClient.start();
                    MyLog.e("retPair:" + retPair);
                    if (retPair) {
                        // This also stops the pairing listener and any connect listener;
                        // adbMdnsConnect() then starts a fresh connect listener.
                        releaseMdnsAndPair();
                        //尝试执行connect获取IP地址和端口
                        adbMdnsConnect();
                        // A 4 s deadline: if clientCmd has connected by then, isTCPIP turns it
                        // into success; otherwise the error screen shows. MSG_SUCCESS cancels it.
                        pairHandler.sendEmptyMessageDelayed(MSG_CMD_ERROR, 4000);
                    } else {
                        pairHandler.obtainMessage(MSG_PAIR_ERROR, getContext().getString(R.string.adb_error_key_store)).sendToTarget();
                    }
                } catch (Exception e) {
                    // Maps the failure to a message: SSL handshake or connect failures mean the
                    // port could not be reached; an invalid code or any other exception is
                    // reported as a wrong pairing code.
                    MyLog.e(" TCPIP e:" + e.getMessage()+":"+e.getClass().getName());
                    String code_is_wrong = getContext().getString(R.string.paring_code_is_wrong);
                    if(e instanceof SSLHandshakeException){
                        code_is_wrong = getContext().getString(R.string.cannot_connect_port);
                    }else if(e instanceof ConnectException){
                        code_is_wrong = getContext().getString(R.string.cannot_connect_port);
                    }else if (e instanceof AdbInvalidPairingCodeException) {
                        code_is_wrong = getContext().getString(R.string.paring_code_is_wrong);
                    }
                    pairHandler.obtainMessage(MSG_PAIR_ERROR, code_is_wrong).sendToTarget();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Digit buttons append to stringBuilder; backspace clears the whole code, not one digit. Enter
     * hides itself and disables the sure button while pairing runs.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.float_pair_num_0:{
                stringBuilder.append("0");
            }break;
            case R.id.float_pair_num_1:{
                stringBuilder.append("1");
            }break;
            case R.id.float_pair_num_2:{
                stringBuilder.append("2");
            }break;
            case R.id.float_pair_num_3:{
                stringBuilder.append("3");
            }break;
            case R.id.float_pair_num_4:{
                stringBuilder.append("4");
            }break;
            case R.id.float_pair_num_5:{
                stringBuilder.append("5");
            }break;
            case R.id.float_pair_num_6:{
                stringBuilder.append("6");
            }break;
            case R.id.float_pair_num_7:{
                stringBuilder.append("7");
            }break;
            case R.id.float_pair_num_8:{
                stringBuilder.append("8");
            }break;
            case R.id.float_pair_num_9:{
                stringBuilder.append("9");
            }break;
            case R.id.float_pair_num_backspace:{
                stringBuilder.setLength(0);
                float_pair_num_et.setText("");
            }break;
            case R.id.float_pair_num_enter:{//执行命令
                // Exactly six digits are required; for example "12345" only shows a toast and
                // leaves the buttons as they were.
                if(stringBuilder.length()!=6){
                    MyApplication.showToast(getContext().getString(R.string.float_pair_adb_wireless_code_error));
                    break;
                }else{
                    float_pair_num_enter.setVisibility(GONE);
                    float_pair_guide_sure.setEnabled(false);
                }
                // Accepts ports 1 to 65534; with no port found yet, the buttons are restored and a
                // toast is shown instead.
                if(pairPort>0 && pairPort<65535){
                    executePair();
                }else{
                    float_pair_num_enter.setVisibility(VISIBLE);
                    float_pair_guide_sure.setEnabled(true);
                    MyApplication.showToast(getContext().getString(R.string.cannot_connect_port));
                }
            }break;
        }
        // Every button except enter copies stringBuilder into the EditText, keeping the two in
        // step.
        if(v.getId()!=R.id.float_pair_num_enter){
            if(stringBuilder.capacity()>0){
                float_pair_num_et.setText(stringBuilder.toString());
            }else{
                float_pair_num_et.setText("");
            }
        }
    }

    /**
     * Drags the overlay with one finger. Movement becomes a drag only after a quarter of the
     * view's width or height; onTouch returns true only while dragging or on the up event that
     * ends a drag, so a short tap is not consumed.
     */
    private class DragListener implements OnTouchListener {
        /**
         * Pointer id from the down event, the raw screen position at down, and the window position
         * at down; moves are measured from these.
         */
        private int currentId;
        private boolean isDraged = false;
        private int startX;
        private int startY;
        private int x;
        private int y;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean result = false;
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    this.currentId = event.getPointerId(event.getActionIndex());
                    this.isDraged = false;
                    this.startX = (int) event.getRawX();
                    this.startY = (int) event.getRawY();
                    this.x = FloatPairView.this.layoutParams.x;
                    this.y = FloatPairView.this.layoutParams.y;
                    // XOR swap without a temporary variable. Example: width 1080 and height 2400
                    // in landscape give w=1080^2400, then h=2400^w=1080, then w=w^1080=2400, so
                    // the result is 2400x1080.
                    if (FloatPairView.this.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        //横屏
                        if (FloatPairView.this.fullWidth < FloatPairView.this.fullHeight) {    //确保横屏时fullWidth存储宽度更大
                            FloatPairView.this.fullWidth ^= FloatPairView.this.fullHeight;//异或
                            FloatPairView.this.fullHeight ^= FloatPairView.this.fullWidth;
                            FloatPairView.this.fullWidth ^= FloatPairView.this.fullHeight;
                        }
                    } else if (FloatPairView.this.fullWidth > FloatPairView.this.fullHeight) {//竖屏
                        FloatPairView.this.fullWidth ^= FloatPairView.this.fullHeight;//异或
                        FloatPairView.this.fullHeight ^= FloatPairView.this.fullWidth;
                        FloatPairView.this.fullWidth ^= FloatPairView.this.fullHeight;
                    }
                    // Clamps the starting position to the current bounds, which may have just been
                    // swapped.
                    if (this.x > FloatPairView.this.fullWidth) {
                        this.x = FloatPairView.this.fullWidth;
                    }
                    if (this.y > FloatPairView.this.fullHeight) {
                        this.y = FloatPairView.this.fullHeight;
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    int pointerId = event.getPointerId(event.getActionIndex());
                    if (this.currentId == pointerId) { //判断是否是当前手指
                        int newX = (int) event.getRawX();
                        int newY = (int) event.getRawY();
                        if (this.isDraged) {  //如果已经移动过的话则直接调用移动操作
                            FloatPairView.this.updateLayout(this.x, this.y, newX - this.startX, newY - this.startY, FloatPairView.this.fullWidth, FloatPairView.this.fullHeight);
                        } else if (Math.abs(newX - this.startX) >= FloatPairView.this.getWidth() / 4 || Math.abs(newY - this.startY) >= FloatPairView.this.getHeight() / 4) {
                            this.isDraged = true; //移动距离达到本view宽或高的1/4时视为拖动
                        }
                        result = this.isDraged;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    int pointerId2 = event.getPointerId(event.getActionIndex());
                    if (this.currentId == pointerId2) {
                        result = this.isDraged;  //只有移动过之后手指抬起才不会视为点击事件
                        this.isDraged = false;  //改变状态
                    }
                    break;
                }
            }
            return result;
        }

    }


    /**
     * Adds the finger offset to the start position and clamps it to 0..full size; for example
     * x=900, moved +300 and fullWidth 1080 gives 1080.
     */
    private void updateLayout(int x, int y, int movedX, int movedY, int fullWidth, int fullHeight) {
        this.layoutParams.x = Math.min(fullWidth, Math.max(0, x + movedX));
        this.layoutParams.y = Math.min(fullHeight, Math.max(0, y + movedY));
        updateLayout(this.layoutParams);
    }

    /**
     * Gets the window manager again if it is null. Failures such as updating a detached view are
     * printed and ignored.
     */
    private void updateLayout(WindowManager.LayoutParams editParams) {
        setLayoutParams(editParams);
        try {
            if (this.windowManager == null) {
                this.windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            }
            if (this.windowManager != null) {
                this.windowManager.updateViewLayout(this, editParams);    //更新位置
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Created in initView with the no-argument Handler constructor, so its messages run on the
     * looper of the thread that built the view, where the views can be changed.
     */
    PairHandler pairHandler;
    /**
     * Each case removes pending copies of its own code, so repeated posts of the same code
     * collapse into one.
     */
    class PairHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_LOADING:
                    float_pair_connect_progressBar.setVisibility(VISIBLE);
                    float_pair_guide_iv.setVisibility(GONE);
                    removeMessages(MSG_LOADING);
                    break;
                // Reconnection did not finish in time: the stored key is dropped and toggleView
                // shows the screen used when no key exists, which also hides the progress bar.
                case MSG_LOADING_TIMEOUT:
                    SimpleAdbUtils.getInstance().removeAdbKey();
                    toggleView();
                    removeMessages(MSG_LOADING_TIMEOUT);
                    break;
                // If a connect has already succeeded, the error becomes success. Otherwise it
                // shows the text from obj, re-enables the sure button and shows the guide image.
                case MSG_PAIR_ERROR:{
                    if(isTCPIP){
                        pairHandler.sendEmptyMessage(MSG_SUCCESS);
                    }else{
                        float_pair_result.setVisibility(VISIBLE);
                        float_pair_result.setText((CharSequence) msg.obj);
                        float_pair_guide_sure.setEnabled(true);
                        ll_float_guide.setVisibility(GONE);
                        float_pair_guide_iv.setVisibility(VISIBLE);
                        removeMessages(MSG_PAIR_ERROR);
                    }
                }break;
                // Pending MSG_CMD_ERROR copies are removed in both branches, so the 4 s deadline
                // from executePair cannot fire again after an earlier error.
                case MSG_CMD_ERROR:{
                    if(isTCPIP){
                        pairHandler.sendEmptyMessage(MSG_SUCCESS);
                    }else{
                        MyApplication.showToast(MyApplication.getApplication().getString(R.string.float_pair_adb_wireless_active_error));
                        float_pair_result.setVisibility(VISIBLE);
                        float_pair_result.setText(MyApplication.getApplication().getString(R.string.float_pair_adb_wireless_active_error));
                        float_pair_guide_sure.setEnabled(true);
                        ll_float_guide.setVisibility(GONE);
                        float_pair_guide_iv.setVisibility(VISIBLE);
                    }
                    removeMessages(MSG_CMD_ERROR);
                }break;
                case MSG_TOGGLE:
                    removeMessages(MSG_TOGGLE);
                    toggleView();
                    break;
                // Clears every pending code before dissmiss(), so no delayed error or timeout
                // reaches the removed view, then returns to the home page.
                case MSG_SUCCESS:
                    removeMessages(MSG_CMD_ERROR);
                    removeMessages(MSG_PAIR_ERROR);
                    removeMessages(MSG_SUCCESS);
                    removeMessages(MSG_TOGGLE);
                    removeMessages(MSG_LOADING);
                    removeMessages(MSG_LOADING_TIMEOUT);
                    dissmiss();
                    FirstPageActivity.goHome(MyApplication.getApplication());
                    break;
            }
        }
    }
}
