/*
 * A full-screen overlay dialog for editing a gamepad's on-screen key map. It loads a map either
 * from the device over Bluetooth or from a stored preset file, turns the bytes into
 * CommonAdvancedKeyView widgets laid out on one RelativeLayout, and lets the user drag, add,
 * delete and configure keys, joysticks and macro points. It then turns the widget list back into
 * bytes and sends them to the Bluetooth service handler, writes them to a local file, or uploads
 * them for sharing. Bluetooth packets, worker threads and HTTP helpers all report back through the
 * static myhandler, so its switch is the dialog's state machine. mCommonAdvancedKeyViewList is the
 * shared model: code that changes it calls cleanAllView first and displaySetup afterwards to
 * re-render. Touch handling is two-step: startDrag records which view was pressed, and
 * dispatchTouchEvent then routes the whole gesture to onTouch.
 */
package com.qx.qgbox.gamepad;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.activity.FirstPageActivity;
import com.qx.qgbox.activity.MyApplication;
import com.qx.qgbox.db.DBManager;
import com.qx.qgbox.entitys.NameList;
import com.qx.qgbox.entitys.OfficialGame;
import com.qx.qgbox.entitys.OfficialGamePreset;
import com.qx.qgbox.entitys.ScreenProjectionBean;
import com.qx.qgbox.entitys.SunyesMaxGamePreset;
import com.qx.qgbox.service.bluetoothdevmanager;
import com.qx.qgbox.utils.BlueCmdManager;
import com.qx.qgbox.utils.ChangeDataUtil;
import com.qx.qgbox.utils.CommonAdvancedKeyViewUtils;
import com.qx.qgbox.utils.CommonUtils;
import com.qx.qgbox.utils.HttpUrlConfig;
import com.qx.qgbox.utils.HttpUtil;
import com.qx.qgbox.utils.LocaleUtils;
import com.qx.qgbox.utils.MyLog;
import com.qx.qgbox.utils.NotchSizeUtil;
import com.qx.qgbox.utils.OkHttpUtil;
import com.qx.qgbox.utils.SetImageResourceUtils;
import com.qx.qgbox.utils.rearrangeDataUtil;
import com.qx.qgbox.views.CommonAdvancedKeyView;
import com.qx.qgbox.views.LoadingPopupWindows;
import com.qx.qgbox.views.MorePresetPopupWindow;
import com.qx.qgbox.views.MyCustomDialog;
import com.qx.qgbox.views.MyFloatManager;
import com.qx.qgbox.views.errorloggwindow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnTouchListener so the root layout and the dragged views share one drag handler,
 * and IOnItemSelectListener so item clicks in the preset spinner arrive at onItemClick. One
 * instance is reachable statically as bluetoothdevmanager.mGpsetupdialog, which several handlers
 * test and clear.
 */
public class gpsetupdialog extends AlertDialog implements View.OnTouchListener, AbstractSpinerAdapter.IOnItemSelectListener {
    public static final String TAG = "gpsetupdialog";

    /**
     * Keeps the keep-alive loop started by initThread running. The back key, the exit button and a
     * successful save set it to false, and the thread stops at its next check. Because it is
     * static, its value carries over to the next dialog instance.
     */
    public static boolean isTest = true;
    /**
     * Holds the last serialized preset sent to the device. The save-fail handler resends it on the
     * first timeout, and the save-success handler stores it as the current map in MyApplication.
     */
    private byte[] dataproSave;
    /**
     * Counts save timeouts. The first MSG_ON_SAVE_MAP_TO_DEVICE_FAIL resends, the second gives up
     * and resets it to 0, and a successful save also resets it.
     */
    private static int saveNum = 0;
    /**
     * Becomes true once a map is on screen. dataprocess ignores gamepad input until then, and the
     * read-retry thread started by MSG_ON_LOAD_MAP stops as soon as it turns true.
     */
    public static boolean isMapInfosSuccess = false;
    /**
     * Message codes for myhandler's switch. Each SUCCESS/FAIL pair is handed to a network or file
     * helper so that its result comes back on the thread that owns myhandler.
     */
    public static final int MSG_ON_SAVE_MAP_TO_DEVICE = 201801;
    public static final int MSG_ON_SAVE_MAP_TO_DEVICE_FAIL = 201802;
    public static final int MSG_ON_REFRESH_MAP_SUCCESS = 201803;
    public static final int MSG_ON_START_LOAD_MAP = 201804;
    public static final int MSG_ON_CHANGE_MAP0 = 201805;
    public static final int MSG_ON_CHANGE_MAP1 = 201806;
    public static final int MSG_ON_CHANGE_MAP2 = 201807;
    public static final int MSG_ON_CHANGE_MAP3 = 201808;
    public static final int MSG_ON_POS_SHARE_FILE_URL_SUCCESS = 201809;
    public static final int MSG_ON_POS_SHARE_FILE_URL_FAIL = 201810;
    public static final int MSG_ON_GET_SHARE_FILE_DOWNLOAD_URL_SUCCESS = 201811;
    public static final int MSG_ON_GET_SHARE_FILE_DOWNLOAD_URL_FAIL = 201812;
    public static final int MSG_ON_GET_OFFICIAL_GAME_SUCCESS = 201813;
    public static final int MSG_ON_GET_OFFICIAL_GAME_FAIL = 201814;
    public static final int MSG_ON_POST_OFFICIAL_GAME_PRESET_URL_SUCCESS = 201815;
    public static final int MSG_ON_POST_OFFICIAL_GAME_PRESET_URL__FAIL = 201816;
    public static final int MSG_ON_LOAD_MAP_ERROR = 201817;
    public static final int MSG_ON_LOAD_MAP = 201818;
    public static final int MSG_ON_GET_UNSUPPORTED_RESOLUTION_LIST_SUCCESS = 201901;
    public static final int MSG_ON_GET_UNSUPPORTED_RESOLUTION_LIST_FAIL = 201902;
    public static final int MSG_ON_UPLOAD_TXT_FILE_SUCCESS = 201903;
    public static final int MSG_ON_UPLOAD_TXT_FILE_FAIL = 201904;
    public static final int MSG_ON_DOWNLOAD_SHARE_TXT_FILE_SUCCESS = 201905;
    public static final int MSG_ON_DOWNLOAD_SHARE_TXT_FILE_FAIL = 201906;
    public static final int MSG_ON_UOLOAD_OFFICIAL_GAME_TXT_PRESET_SUCCESS = 201907;
    public static final int MSG_ON_UOLOAD_OFFICIAL_GAME_TXT_PRESET_FAIL = 201908;

    /**
     * Codes for official preset download, raw Bluetooth packets and the auto-closing key-limit
     * popup. Their values only need to be distinct from the codes above.
     */
    public static final int MSG_ON_DOWNLOAD_OFFICIAL_GAME_PRESET_SUCCESS = 202101;
    public static final int MSG_ON_DOWNLOAD_OFFICIAL_GAME_PRESET_FAIL = 202102;
    public static final int MSG_ON_ANALYSE_BLE_DATA = 202103;
    public static final int MSG_ON_DISMISS_ERROR_DIALOG = 202104;

    /**
     * Stays null if the DBManager constructor throws, because onCreate swallows that exception.
     * Code paths that query presets then dereference it directly.
     */
    private DBManager mDBManager;
    /**
     * Temporary file written before a share upload and deleted in both the success and failure
     * handlers.
     */
    private String uploadTxtFilePath = null;
    private String downloadShareTxtFilePath = null;
    /**
     * Limits read from the share-download JSON with optInt, so they are 0 when a field is absent.
     * They are kept until the file itself has downloaded and are then used to rearrange its bytes.
     */
    private int sharePresetMaxKey = 0;
    private int sharePresetMaxMacro = 0;
    private int sharePresetMaxMacroPoint = 0;
    /**
     * Share code entered by the user. The upload-success handler needs it to register the uploaded
     * file URL, and a blank value turns that step into MSG_ON_UPLOAD_TXT_FILE_FAIL.
     */
    private String shareCode = null;
    private String shareTxtFileName = null;
    private String shareTxtFileUrl = null;
    /**
     * Device type sent with an official preset and used for the database lookups in initData. It
     * starts at 1 and is recomputed from the device makeup only when the user chooses an official
     * community share.
     */
    private int deviceType = 1;
    /**
     * Resolution, game id and exclusivity chosen in PostPresetDialog. They are stored here because
     * the official preset is only posted after the file upload succeeds, which happens in a later
     * handler message.
     */
    private String resolution = "";
    private int gameId = 0;
    private String uploadOfficialGameTxtFilePath = "";
    private String uploadOfficialGameTxtFileName = "txtTemp.txt";
    private String uploadOfficialGameTxtFileUrl = null;

    //==== 宏按键、普通按键设置  ====//
    private LinearLayout ll_macro_setup;
    /**
     * Controls of the macro editing bar. The bar is shown, and the menu hidden, while macro points
     * are being edited.
     */
    private ImageView macro_setup_minus;
    private TextView macro_setup_num;
    private ImageView macro_setup_add;
    private Button macro_setup_ok;
    private Button macro_setup_cancel;
    /**
     * While either flag is true, dataprocess ignores gamepad packets, and a drag that ends on the
     * delete zone does not delete. isSetupMacroKey also makes a tap on a macro point (property 13)
     * open the macro editors instead of the key editor.
     */
    private boolean isSetupMacroKey = false;
    private boolean isSetupUsageMacroKey = false;
    /**
     * Number of macro points currently shown for the key being edited. The minus button refuses to
     * go below 2, and the plus button refuses to go above the device's maximum macro point count.
     */
    private int macroNum = 0;
    /**
     * Key code of the macro being edited, or -1 when none. The plus and minus buttons pass it to
     * addMacroKeyPoint and removeMacroKeyPoint.
     */
    private int editKeyCode = -1;
    /**
     * When true, incoming key codes are shifted down by one before lookup and creation, new keys
     * get property 8, and axis codes are ignored by initChangeKey.
     */
    private boolean isComKeyFirstDown = false;
    //=============================//
    private SavePresetDialog mSavePresetDialog = null;
    private boolean isNewSetupMacroKey = false;

    /**
     * Name of the first combination key, or "-1" when there is none. It is read from the preset
     * header on load and passed into every new normal key and joystick view.
     */
    private String comKeyFirst = "-1";
    /**
     * State of the quick-add popup: 1 after the first tap opens it, 2 when a second tap closes it,
     * and then back to 0. It also selects which menu image SetImageResourceUtils returns.
     */
    private int addsub = 0;
    private LoadingPopupWindows mLoadingPopupWindows = null;
    /**
     * Time of the last ACTION_DOWN. After 300 ms a move counts as a drag even if the finger has
     * moved less than the 25-pixel threshold.
     */
    long lastClickTime = 0;
    private MorePresetPopupWindow morePresetPopupWindow;
    /**
     * Root layout of the dialog. Every key view is added to and removed from it, and every popup
     * is anchored to it.
     */
    RelativeLayout main = null;
    private ImageView immenu;
    String locale = null;
    Context mcontext = null;
    /**
     * isLongClickModule means the gesture has passed the drag threshold, and isLongClicking means
     * the view is actually being moved. ACTION_UP resets both and uses isLongClicking to tell a
     * tap from a drop.
     */
    boolean isLongClickModule = false;
    boolean isLongClicking = false;
    private MyCustomDialog myCustomDialog;
    private ArrayList<OfficialGame> mOfficialGameList = new ArrayList<OfficialGame>();
    private PostPresetDialog mPostPresetDialog = null;
    /**
     * Horizontal and vertical guide lines that follow the centre of a dragged key. They are hidden
     * again when the drag ends.
     */
    private View float_setup_preset_ruler_line_x = null;
    private View float_setup_preset_ruler_line_y = null;

    private void setRulerLine(int x, int y, boolean isShow) {
        if (isShow) {
            float_setup_preset_ruler_line_x.setVisibility(View.VISIBLE);
            float_setup_preset_ruler_line_y.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams xParams = (RelativeLayout.LayoutParams) float_setup_preset_ruler_line_x.getLayoutParams();
            xParams.topMargin = y;
            float_setup_preset_ruler_line_x.setLayoutParams(xParams);
            RelativeLayout.LayoutParams yParams = (RelativeLayout.LayoutParams) float_setup_preset_ruler_line_y.getLayoutParams();
            yParams.leftMargin = x;
            float_setup_preset_ruler_line_y.setLayoutParams(yParams);
        } else {
            float_setup_preset_ruler_line_x.setVisibility(View.GONE);
            float_setup_preset_ruler_line_y.setVisibility(View.GONE);
        }
    }

    /**
     * Recreated by every timerinit call. Because it is static, background threads, the Bluetooth
     * callback and HTTP helpers post to whichever dialog instance created it last.
     */
    public static Handler myhandler;
    private TextView mname = null;
    private TextView tv_scenes = null;
    private EditText mtext = null;
    /**
     * Index into mCommonAdvancedKeyViewList of the key being touched, read back from the view id
     * that displaySetup assigned. It stays valid only while the list is not reordered or replaced
     * after the last displaySetup.
     */
    private int currentposition = -1;
    private List<NameList> nameList = new ArrayList<NameList>();
    private SetupDialogWindow mSetupDialogWindow = null;
    private setupMacroKey mSetupMacroKey = null;
    private JoystickSetupDialog mJoystickSetupDialog = null;
    private errorloggwindow mErrorloggwindow = null;
    private SetupMultiUsageMacroKey mSetupMultiUsageMacroKey = null;
    private SetupComkeyPopupWindow mSetupComkeyPopupWindow = null;
    /**
     * Resolutions near the phone's width, plus the phone's own resolution, handed to
     * PostPresetDialog. The counter below limits how many times a failed fetch is retried.
     */
    private ArrayList<String> mUnsupportedResolutionList = new ArrayList<>();
    private int getUnsupportedResolutionListNum = 0;
    private boolean isExclusive = false;

    /**
     * Shows the app's floating window again after the dialog closes. show() hid it, and the change
     * is posted to the floating view's own queue.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        MyFloatManager.getInstance(mcontext).post(new Runnable() {
            @Override
            public void run() {
                MyFloatManager.getInstance(mcontext).setVisibility(View.VISIBLE); //显示浮动窗口
            }
        });
    }

    /**
     * Only stores the context; views, the handler and threads are created in onCreate.
     */
    public gpsetupdialog(Context context) {
        super(context, R.style.MyDialog);
        this.mcontext = context;
    }

    /**
     * The call order here matters. setContentView must come before initView can find views, and
     * timerinit must create myhandler before initThread and initData post to it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the stored language before inflation so that setup_main and all strings load in
        // that locale.
        refreshLanguage(); //更新手机语言
        setContentView(R.layout.setup_main);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        // Keeps the overlay from taking input focus.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        if (NotchSizeUtil.hasNotchInScreen(mcontext)) { //有刘海屏
            NotchSizeUtil.setFullScreenWindowLayoutInDisplayCutout(getWindow());
        }
        // Picks a window type that can sit over other apps: TYPE_TOAST below API 23,
        // TYPE_SYSTEM_ALERT on 23–25, and TYPE_APPLICATION_OVERLAY from 26, where the older
        // overlay types are not allowed for apps. show() checks the overlay permission these types
        // need.
        if (Build.VERSION.SDK_INT < 23) {
            getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        } else {
            if (Build.VERSION.SDK_INT >= 26) {//8.0新特性
                getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
        }

        // On API 28 and later, lets the layout extend into the cutout area on the short edges so
        // that key positions cover the full screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        // A failed database open is ignored here. Later preset lookups will then fail on the null
        // mDBManager.
        try {
            mDBManager = new DBManager(mcontext);
        } catch (Exception e) {
        }
        // The dialog cannot be cancelled by the back key or by touches outside. It closes only
        // through onKeyDown, the exit zone of the menu, or a successful save.
        this.setCancelable(false);
        hideBottomUIMenu(); //隐藏状态栏等
        initView();
        initListener();
        setupViews();
        // Must run before initThread and initData, because both post to myhandler.
        timerinit();
        initThread();
        initData();
    }

    /**
     * Chooses where the first map comes from. If bluetoothdevmanager.isFormPresetList is set, it
     * loads the stored preset of the selected game. Otherwise it asks the device for its current
     * map through MSG_ON_LOAD_MAP.
     */
    private void initData() {
        if (bluetoothdevmanager.isFormPresetList) {//从预设列表过来，装载预设，取消读键位
            MyLog.i("my_tag", "isFormPresetList = " + bluetoothdevmanager.isFormPresetList
                    + " path = "
                    + mDBManager.queryByGame(bluetoothdevmanager.mOfficialGamePreset.getAppName(), deviceType).getPresetPath());
            immenu.setVisibility(View.VISIBLE);
            // Each queryByGame call looks up the same record. When the stored path is valid, its
            // file bytes are rearranged to the stored key, macro and macro-point limits and then
            // shown. When the path is not valid, the screen starts from a blank preset holding one
            // joystick.
            if (CommonUtils.isStringValid(mDBManager.queryByGame(bluetoothdevmanager.mOfficialGamePreset.getAppName(), deviceType).getPresetPath())) { //预设文件路径有效
                newInitMyDataSaver(rearrangeDataUtil.rearrangeData(
                        ChangeDataUtil.getBytes(mDBManager.queryByGame(bluetoothdevmanager.mOfficialGamePreset.getAppName(), deviceType).getPresetPath()),
                        mcontext,
                        mDBManager.queryByGame(bluetoothdevmanager.mOfficialGamePreset.getAppName(), deviceType).getMaxKey(),
                        mDBManager.queryByGame(bluetoothdevmanager.mOfficialGamePreset.getAppName(), deviceType).getMaxMacro(),
                        mDBManager.queryByGame(bluetoothdevmanager.mOfficialGamePreset.getAppName(), deviceType).getMaxMacroPoint()
                ));
                isMapInfosSuccess = true;
                mname.setText(bluetoothdevmanager.currentGameName + "");
            } else { //预设文件路径无效
                createNewPreset();
                isMapInfosSuccess = true;
                mname.setText(bluetoothdevmanager.currentGameName + "");
            }
        } else {//从主页过来，读取键位
            // The 300 ms delay gives the dialog time to attach and show. The read thread started
            // by MSG_ON_LOAD_MAP checks that the dialog is showing before each attempt.
            myhandler.sendEmptyMessageDelayed(MSG_ON_LOAD_MAP, 300);
        }

        // Only in this mode are the official game list and the unsupported-resolution list
        // fetched. Both feed PostPresetDialog when the user saves. The retry counter is reset
        // before the first request so that the FAIL handler allows its full six retries.
        if (bluetoothdevmanager.isEpstMode) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    OkHttpUtil.postGetOfficialGameList(myhandler, MSG_ON_GET_OFFICIAL_GAME_SUCCESS, MSG_ON_GET_OFFICIAL_GAME_FAIL); //获取官方游戏列表
                    getUnsupportedResolutionListNum = 0;
                    OkHttpUtil.get(myhandler, HttpUrlConfig.GET_UNSUPPORTED_RESOLUTION_URL, MSG_ON_GET_UNSUPPORTED_RESOLUTION_LIST_SUCCESS, MSG_ON_GET_UNSUPPORTED_RESOLUTION_LIST_FAIL); //获取不支持分辨率列表
                }
            }).start();
        }
    }

    /**
     * The menu image only records itself as the drag source and returns false. The rest of the
     * gesture is delivered through dispatchTouchEvent, which routes it to onTouch.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initListener() {
        immenu.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startDrag(v);
                }
                return false;
            }
        });

        // Wires the macro bar's buttons. Minus and plus act on editKeyCode within the 2-to-maximum
        // range, OK leaves macro editing and redraws the normal layout, and touching the bar makes
        // it draggable like the menu.
        initSetupMacroKeyListener();
    }

    /**
     * 初始化宏按键设置监听器
     */
    private void initSetupMacroKeyListener() {
        //减号-按钮监听器
        macro_setup_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A macro needs at least two points, so removal stops at 2.
                if (macroNum == 2) {
                    MyApplication.showToast(mcontext.getResources().getString(R.string.gp_setup_dialog_tip22));//不能少于两个宏点
                    return;
                }
                removeMacroKeyPoint(editKeyCode);
            }
        });

        //加号+按钮监听器
        macro_setup_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upper bound comes from the connected device's reported maximum macro point
                // count.
                if (macroNum == MyApplication.getmDeviceInfos().getMaxMacroPoint()) {
                    MyApplication.showToast(mcontext.getResources().getString(R.string.gp_setup_dialog_tip21));//不能大于最大宏点
                    return;
                }
                addMacroKeyPoint(editKeyCode);
            }
        });

        //确定按钮监听器
        macro_setup_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving macro mode. Clearing editKeyCode and isSetupMacroKey re-enables gamepad
                // input in dataprocess, and displaySetup hides every macro point except index 0
                // again.
                editKeyCode = -1;
                isSetupMacroKey = false;
                ll_macro_setup.setVisibility(View.GONE);
                immenu.setVisibility(View.VISIBLE);
                cleanAllView();
                displaySetup();
            }
        });

        //取消按钮监听器
        macro_setup_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNewSetupMacroKey) {
                }
            }
        });

        // Makes the macro bar draggable. startDrag sets dragstart to 3, and onTouch then moves the
        // bar by changing its margins.
        ll_macro_setup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startDrag(v);
                }
                return false;
            }
        });
    }

    /**
     * Finds every view and sets the starting visibility. The menu stays hidden until a map has
     * loaded or failed to load, and the macro bar and guide lines stay hidden until they are
     * needed.
     */
    @SuppressLint("SetTextI18n")
    private void initView() {
        main = findViewById(R.id.main_Layout);
        main.setOnTouchListener(this);
        locale = Locale.getDefault().toString();
        MyLog.i("my_tag", "----locale = " + locale);
        immenu = findViewById(R.id.imageView1);
        // The image depends on the quick-add state, 2 here, and on the locale, because the menu
        // picture contains localized labels.
        immenu.setImageResource(SetImageResourceUtils.getImageResource(2, locale));
        immenu.setVisibility(View.GONE);
        mname = findViewById(R.id.textview1);
        tv_scenes = findViewById(R.id.tv_scenes);
        tv_scenes.setVisibility(View.GONE);
        mname.setText(bluetoothdevmanager.currentGameName + "");
        ll_macro_setup = findViewById(R.id.ll_macro_setup);
        macro_setup_minus = findViewById(R.id.macro_setup_minus);
        macro_setup_num = findViewById(R.id.macro_setup_num);
        macro_setup_add = findViewById(R.id.macro_setup_add);
        macro_setup_ok = findViewById(R.id.macro_setup_ok);
        macro_setup_cancel = findViewById(R.id.macro_setup_cancel);
        float_setup_preset_ruler_line_x = findViewById(R.id.float_setup_preset_ruler_line_x);
        float_setup_preset_ruler_line_x.setVisibility(View.GONE);
        float_setup_preset_ruler_line_y = findViewById(R.id.float_setup_preset_ruler_line_y);
        float_setup_preset_ruler_line_y.setVisibility(View.GONE);
        ll_macro_setup.setVisibility(View.GONE);
        isSetupMacroKey = false;
        isSetupUsageMacroKey = false;
    }

    /**
     * Registers a Bluetooth callback that only wraps each raw packet in a MSG_ON_ANALYSE_BLE_DATA
     * message. Parsing and view changes therefore happen on myhandler's thread, not on the
     * callback's thread.
     */
    private void initThread() {
        bluetoothdevmanager.setCallbackgp(new bluetoothdevmanager.Callback4() {
            @Override
            public void onDataChange(byte[] data) {
                Message msg = new Message();
                msg.what = MSG_ON_ANALYSE_BLE_DATA;
                msg.obj = data;
                myhandler.sendMessage(msg);
            }
        });
        // Resends the work-mode command with value 0x01 every 500 ms for as long as isTest is
        // true. The BLE and non-BLE branches sleep the same time.
        new Thread() {
            public void run() {
                while (isTest) {
                    try {
                        BlueCmdManager.setDeviceWorkMode((byte) 0x01);
                        if (MyApplication.getmDeviceInfos().isBLEConnection()) {
                            sleep(500);
                        } else {
                            sleep(500);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Serializes the current layout with the device limits while the IsSaveCommonPreset flag is
     * set, then clears the flag. The flag is read by the serializer or code it calls. Orientation
     * selects resolution mode 1 for portrait and 2 for landscape.
     */
    private byte[] getCommonPreset() {
        MyApplication.setIsSaveCommonPreset(true);
        int[] phoneResolution = CommonUtils.getPhoneResolution(mcontext, bluetoothdevmanager.isScreenOriatationPortrait(mcontext) ? 1 : 2);
        MyApplication.setIsPortraitScreen(bluetoothdevmanager.isScreenOriatationPortrait(mcontext));
        byte[] presetData = CommonAdvancedKeyViewUtils.changeCommonAdvancedKeyViewListToByteArray(mCommonAdvancedKeyViewList, phoneResolution[0], phoneResolution[1], MyApplication.getmDeviceInfos().getMapVersion(),
                MyApplication.getmDeviceInfos().getMaxKey(), MyApplication.getmDeviceInfos().getMaxMacro(), MyApplication.getmDeviceInfos().getMaxMacroPoint());
        MyApplication.setIsSaveCommonPreset(false);
        return presetData;
    }

    /**
     * Same as getCommonPreset, but the macro-point limit is fixed at 15 instead of the device
     * maximum. It is used for uploads to the official community.
     */
    private byte[] getCommonGamePreset() {
        MyApplication.setIsSaveCommonPreset(true);
        int[] phoneResolution = CommonUtils.getPhoneResolution(mcontext, bluetoothdevmanager.isScreenOriatationPortrait(mcontext) ? 1 : 2);
        MyApplication.setIsPortraitScreen(bluetoothdevmanager.isScreenOriatationPortrait(mcontext));
        byte[] presetData = CommonAdvancedKeyViewUtils.changeCommonAdvancedKeyViewListToByteArray(mCommonAdvancedKeyViewList, phoneResolution[0], phoneResolution[1], MyApplication.getmDeviceInfos().getMapVersion(),
                MyApplication.getmDeviceInfos().getMaxKey(), MyApplication.getmDeviceInfos().getMaxMacro(), 15);
        MyApplication.setIsSaveCommonPreset(false);
        return presetData;
    }

    /**
     * Like getCommonGamePreset but without setting the IsSaveCommonPreset flag. Official uploads
     * use it when ChangeDataUtil.isV31() is false.
     */
    private byte[] getGamePreset() {
        int[] phoneResolution = CommonUtils.getPhoneResolution(mcontext, bluetoothdevmanager.isScreenOriatationPortrait(mcontext) ? 1 : 2);
        MyApplication.setIsPortraitScreen(bluetoothdevmanager.isScreenOriatationPortrait(mcontext));
        byte[] presetData = CommonAdvancedKeyViewUtils.changeCommonAdvancedKeyViewListToByteArray(mCommonAdvancedKeyViewList, phoneResolution[0], phoneResolution[1], MyApplication.getmDeviceInfos().getMapVersion(),
                MyApplication.getmDeviceInfos().getMaxKey(), MyApplication.getmDeviceInfos().getMaxMacro(), 15);
        return presetData;
    }

    /**
     * Serializes the layout into dataproSave with the device's own limits and sends it to the
     * Bluetooth service as message 20013. It also stores the bytes through
     * MyApplication.setSaveData. The caller arms the 4-second save-fail timer that
     * MSG_ON_SAVE_MAP_TO_DEVICE later cancels.
     */
    private void changeData() {
        int[] phoneResolution = CommonUtils.getPhoneResolution(mcontext, bluetoothdevmanager.isScreenOriatationPortrait(mcontext) ? 1 : 2);
        MyApplication.setIsPortraitScreen(bluetoothdevmanager.isScreenOriatationPortrait(mcontext));
        dataproSave = CommonAdvancedKeyViewUtils.changeCommonAdvancedKeyViewListToByteArray(mCommonAdvancedKeyViewList, phoneResolution[0], phoneResolution[1], MyApplication.getmDeviceInfos().getMapVersion(),
                MyApplication.getmDeviceInfos().getMaxKey(), MyApplication.getmDeviceInfos().getMaxMacro(), MyApplication.getmDeviceInfos().getMaxMacroPoint());
        if (dataproSave != null) {
            MyLog.i("CMD_SAVE_MAP_CALLBACK", "---dataproSave = " + dataproSave.length);
            if (bluetoothdevmanager.servicehandle != null) {
                Message smsgg = new Message();
                smsgg.what = 20013;
                smsgg.obj = dataproSave;
                bluetoothdevmanager.servicehandle.sendMessage(smsgg);
                MyApplication.setSaveData(dataproSave);
            }
        } else {
            MyLog.i("my_tag", "---dataproSave = null");
        }
    }

    /**
     * Decodes drawable b on every call and returns its height for 1 and its width for any other
     * value. inrectbtn uses the width to size the menu's left zone.
     */
    private int getpicturewh(int i) {
        Bitmap bitmap = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.b);
        if (i == 1) {
            return bitmap.getHeight();
        } else {
            return bitmap.getWidth();
        }
    }

    /**
     * Returns the screen width for 0 and the height for anything else. Both come from
     * getPhoneResolution(mcontext, 1), whose two entries are swapped according to orientation: in
     * portrait, entry 1 is the width and entry 0 the height, and in landscape the reverse. New
     * keys are placed at half of each value, the screen centre.
     */
    private int getscreenwh(int i) {
        if (i == 0) { //宽度
            return bluetoothdevmanager.isScreenOriatationPortrait(mcontext) ? CommonUtils.getPhoneResolution(mcontext, 1)[1] : CommonUtils.getPhoneResolution(mcontext, 1)[0];
        } else {//高度
            return bluetoothdevmanager.isScreenOriatationPortrait(mcontext) ? CommonUtils.getPhoneResolution(mcontext, 1)[0] : CommonUtils.getPhoneResolution(mcontext, 1)[1];
        }
    }

    //==== 解析数据刷新UI  ====//
    private void dataprocess(byte[] databte) {
        // Packets whose first byte is 0x10 are ignored, and nothing else happens unless a map is
        // loaded and no macro editing is active. Axis values default to 128, which the checks
        // below treat as untouched. With map version 5 or later, up to five axis pairs are read
        // from bytes 3–12 according to maxJoystick. For example, a maxJoystick of 2 reads la/lb
        // from bytes 3–4 and ra/rb from bytes 5–6. Older versions always read two pairs.
        if (databte[0] == 0x10) {//获取键位和传感器调试
            return;
        }
        int k = 0;
        if (isMapInfosSuccess && !isSetupMacroKey && !isSetupUsageMacroKey) {
            int la = 128;
            int lb = 128;
            int ra = 128;
            int rb = 128;
            int l2 = 128;
            int l2F = 128;
            int r2 = 128;
            int r2F = 128;
            int l3 = 128;
            int l3F = 128;
            if (MyApplication.getmDeviceInfos().getMapVersion() >= 5) {
                if (MyApplication.getmDeviceInfos().getMaxJoystick() > 0) {
                    la = databte[3 + k] & 0xff;
                    lb = databte[4 + k] & 0xff;
                }
                if (MyApplication.getmDeviceInfos().getMaxJoystick() > 1) {
                    ra = databte[5 + k] & 0xff;
                    rb = databte[6 + k] & 0xff;
                }
                if (MyApplication.getmDeviceInfos().getMaxJoystick() > 2) {
                    l2 = databte[7 + k] & 0xff;
                    l2F = databte[8 + k] & 0xff;
                }
                if (MyApplication.getmDeviceInfos().getMaxJoystick() > 3) {
                    r2 = databte[9 + k] & 0xff;
                    r2F = databte[10 + k] & 0xff;
                }
                if (MyApplication.getmDeviceInfos().getMaxJoystick() > 4) {
                    l3 = databte[11 + k] & 0xff;
                    l3F = databte[12 + k] & 0xff;
                }
            } else {
                la = databte[3 + k] & 0xff;
                lb = databte[4 + k] & 0xff;
                ra = databte[5 + k] & 0xff;
                rb = databte[6 + k] & 0xff;
            }
            int key1 = 174;
            int key2 = 116;
            // Each checkKey call looks for either of two key codes in the key area of the packet,
            // and initChangeKey adds or re-centres that key. The pairs are tested in a fixed
            // order, which is also the order in which new keys are appended to the list.
            int key = checkKey(databte, key1, key2);
            initChangeKey(databte, key);
            key1 = 172;
            key2 = 114;
            key = checkKey(databte, key1, key2);
            initChangeKey(databte, key);
            key1 = 170;
            key2 = 112;
            key = checkKey(databte, key1, key2);
            initChangeKey(databte, key);
            key1 = 168;
            key2 = 110;
            key = checkKey(databte, key1, key2);
            initChangeKey(databte, key);
            key1 = 166;
            key2 = 108;
            key = checkKey(databte, key1, key2);
            initChangeKey(databte, key);
            key1 = 164;
            key2 = 106;
            key = checkKey(databte, key1, key2);
            initChangeKey(databte, key);
            key1 = 162;
            key2 = 104;
            key = checkKey(databte, key1, key2);
            initChangeKey(databte, key);
            key1 = 160;
            key2 = 102;
            key = checkKey(databte, key1, key2);
            initChangeKey(databte, key);
            key1 = 158;
            key2 = 100;
            key = checkKey(databte, key1, key2);
            initChangeKey(databte, key);
            key1 = 156;
            key2 = 98;
            key = checkKey(databte, key1, key2);
            initChangeKey(databte, key);
            key1 = 154;
            key2 = 96;
            key = checkKey(databte, key1, key2);
            initChangeKey(databte, key);
            key1 = 150;
            key2 = 92;
            key = checkKey(databte, key1, key2);
            initChangeKey(databte, key);
            key1 = 148;
            key2 = 90;
            key = checkKey(databte, key1, key2);
            initChangeKey(databte, key);
            key1 = 152;
            key2 = 94;
            key = checkKey(databte, key1, key2);
            initChangeKey(databte, key);
            key1 = 146;
            key2 = 88;
            key = checkKey(databte, key1, key2);
            initChangeKey(databte, key);
            key1 = 144;
            key2 = 86;
            key = checkKey(databte, key1, key2);
            initChangeKey(databte, key);
            key1 = 142;
            key2 = 84;
            key = checkKey(databte, key1, key2);
            initChangeKey(databte, key);
            key1 = 140;
            key2 = 82;
            key = checkKey(databte, key1, key2);
            initChangeKey(databte, key);
            // Any axis pair away from 128 counts as a press of its stick code, 240 down to 236
            // (0xF0 to 0xEC). initChangeKey adds that stick or moves it to the centre.
            if (la != 128 || lb != 128) {
                initChangeKey(databte, 240);
            }
            if (ra != 128 || rb != 128) {
                initChangeKey(databte, 239);
            }
            if (l2 != 128 || l2F != 128) {
                initChangeKey(databte, 238);
            }
            if (r2 != 128 || r2F != 128) {
                initChangeKey(databte, 237);
            }
            if (l3 != 128 || l3F != 128) {
                initChangeKey(databte, 236);
            }
            // Every packet that gets this far rebuilds all key views from the list, even if
            // nothing matched.
            cleanAllView();
            displaySetup();
        }
    }

    /**
     * The key area starts after the axis bytes: 3 + 2 × maxJoystick for map version 5 or later,
     * otherwise 7. It ends before byte 20, or at the packet's end if that comes first. For
     * example, maxJoystick 3 scans bytes 9–19. The method returns whichever of the two codes is
     * found first, or -1 when neither appears.
     */
    private int checkKey(byte[] datapro, int keyCode, int finalKeyCode) {
        int keyIndex = 3;
        if (MyApplication.getmDeviceInfos().getMapVersion() >= 5) {
            keyIndex = 3 + (MyApplication.getmDeviceInfos().getMaxJoystick() * 2);
        } else {
            keyIndex = 7;
        }
        int maxKeyIndex = 20;
        if (datapro.length <= maxKeyIndex) {
            maxKeyIndex = datapro.length;
        }
        for (; keyIndex < maxKeyIndex; keyIndex++) { //按键码区域，最多检查到第20字节
            if ((datapro[keyIndex] & 0xff) == keyCode) {
                return keyCode;
            } else if ((datapro[keyIndex] & 0xff) == finalKeyCode) {
                return finalKeyCode;
            }
        }
        return -1;
    }

    /**
     * Turns one key code into a change of the model. It ignores -1, keys that belong to a macro
     * and the first combination key. An existing key is moved to the screen centre. A missing key
     * is added, either as a joystick, as a larger joystick or as a normal key. With
     * isComKeyFirstDown, the code is looked up and added as keyCode − 1.
     */
    private void initChangeKey(byte[] datapro, int keyCode) {
        if (keyCode == -1) {
            return;
        }
        if (CommonAdvancedKeyViewUtils.isMacroKey(mCommonAdvancedKeyViewList, isComKeyFirstDown ? (keyCode - 1) : keyCode)) {
            return;
        }
        if (CommonAdvancedKeyViewUtils.isFirstComKey(mCommonAdvancedKeyViewList, keyCode)) {
            return;
        }
        MyLog.i("my_tag", "isComKeyFirstDown = " + isComKeyFirstDown);
        if (isComKeyFirstDown && (keyCode == 0xF0 || keyCode == 0xEE || keyCode == 0xEC || keyCode == 0xEF || keyCode == 0xED)) { //优先键和左右摇杆冲突
            return;
        }
        if (CommonAdvancedKeyViewUtils.isKeyExist(mCommonAdvancedKeyViewList, isComKeyFirstDown ? (keyCode - 1) : keyCode)) {//如果按键存在则更改按键坐标为屏幕中心
            mCommonAdvancedKeyViewList = CommonAdvancedKeyViewUtils.changeKeyCoordinateByKeyCode(mCommonAdvancedKeyViewList, isComKeyFirstDown ? (keyCode - 1) : keyCode, getscreenwh(0) / 2, getscreenwh(1) / 2);
        } else { //如果按键不存在，则添加按键
            // When the list is full and the packet is not an all-empty one, the limit popup is
            // shown instead of adding. Otherwise the code falls through and adds the key.
            if (CommonUtils.isMostKey(mCommonAdvancedKeyViewList) && !CommonUtils.isNullBlueData(datapro)) {
                showMostKeyDialog(); //按键添加达上限，初始化预设按键时不弹窗
            } else if (keyCode == 0xF0 || keyCode == 0xEE || keyCode == 0xEC) {//编辑的是摇杆
                // Codes 0xF0, 0xEE and 0xEC become property-12 joysticks. Map versions above 5
                // name them "JOYSTICK1", older ones "jl". They are created at the screen centre.
                mCommonAdvancedKeyViewList.add(CommonAdvancedKeyViewUtils.initJoystickView(mcontext, keyCode, MyApplication.getmDeviceInfos().getMapVersion() > 5 ? "JOYSTICK1" : "jl", 12, getscreenwh(0) / 2, getscreenwh(1) / 2, 128, 0, 10, 70, "", 0, (byte) 0));
            } else if (keyCode == 0xEF || keyCode == 0xED) {//编辑的是超级摇杆
                // Codes 0xEF and 0xED become property-11 joysticks, created with their own default
                // parameters and named "JOYSTICK2" or "jr" by map version.
                mCommonAdvancedKeyViewList.add(CommonAdvancedKeyViewUtils.initBinEyeJoystickView(mcontext, keyCode, MyApplication.getmDeviceInfos().getMapVersion() > 5 ? "JOYSTICK2" : "jr", 11, getscreenwh(0) / 2, getscreenwh(1) / 2, 5, 0, 3, 0, 0, "", 0, (byte) 0));
            } else {
                // Any other code becomes a normal key named after its gamepad key. It gets
                // property 8 when the combination key is held and 0 otherwise, and it is placed at
                // the screen centre.
                mCommonAdvancedKeyViewList.add(CommonAdvancedKeyViewUtils.initNormalKeyView(mcontext, isComKeyFirstDown ? (keyCode - 1) : keyCode, CommonUtils.getGPKey(keyCode).name, isComKeyFirstDown ? 8 : 0, getscreenwh(0) / 2, getscreenwh(1) / 2, comKeyFirst, 0, (byte) 0));
            }
        }
    }

    /**
     * Creates the key-limit popup once and reuses it. If it is already showing it is left alone,
     * so repeated packets do not stack windows. MSG_ON_DISMISS_ERROR_DIALOG closes it after 800
     * ms.
     */
    private void showMostKeyDialog() {
        if (mErrorloggwindow == null) {
            mErrorloggwindow = new errorloggwindow(mcontext);
        }
        if (!mErrorloggwindow.isShowing()) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                mErrorloggwindow.setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            }
            mErrorloggwindow.showAtLocation(main, Gravity.CENTER, 0, 0);
            myhandler.sendEmptyMessageDelayed(MSG_ON_DISMISS_ERROR_DIALOG, 800); //自动关闭窗口
        }
    }

    /**
     * Only detaches the views and leaves the list as it is. It removes the views of the list held
     * at call time, so every place that replaces or rebuilds the list calls this first. Otherwise
     * the old views would stay attached to main.
     */
    private void cleanAllView() {
        if (main != null) {
            for (int i = 0; i < mCommonAdvancedKeyViewList.size(); i++) {
                if (mCommonAdvancedKeyViewList.get(i) != null && mCommonAdvancedKeyViewList.get(i).getParent() != null) {
                    main.removeView(mCommonAdvancedKeyViewList.get(i));
                }
            }
        }
    }

    /**
     * The model of the edited map: one view per key, joystick or macro point. Editors and utility
     * methods often return a new list that replaces this field.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private ArrayList<CommonAdvancedKeyView> mCommonAdvancedKeyViewList = new ArrayList<CommonAdvancedKeyView>();
    /**
     * Keys not yet placed, filled by the quick-add menu (properties 0 and 8) and, for joystick
     * editing, with all keys. They are passed to AddSubWindowDialog.
     */
    ArrayList<CommonAdvancedKeyView> unusedKeyViewList = new ArrayList<CommonAdvancedKeyView>();
    ArrayList<CommonAdvancedKeyView> unusedComKeyViewList = new ArrayList<CommonAdvancedKeyView>();

    /**
     * Attaches the views that make up the normal layout. Macro points with index above 0 and
     * property-15 entries stay hidden. Each shown view gets its list index as its id, which
     * startDrag turns into currentposition, and it is deselected before display.
     */
    private void displaySetup() {
        for (int i = 0; i < mCommonAdvancedKeyViewList.size(); i++) {
            if (mCommonAdvancedKeyViewList.get(i).getProperty() == 13 && mCommonAdvancedKeyViewList.get(i).getIndex() > 0) { //去除宏点
                continue;
            }
            if (mCommonAdvancedKeyViewList.get(i).getProperty() == 15) { //去除宏按键鼠标键位
                continue;
            }
            mCommonAdvancedKeyViewList.get(i).setId(i);
            mCommonAdvancedKeyViewList.get(i).setSelect(false);
            redisPlayMap(mCommonAdvancedKeyViewList.get(i));
        }
    }

    /**
     * Attaches one key view to main. The view is first detached from any parent, because addView
     * throws if a view already has one. Its touch listener only marks it as the drag source, and
     * dispatchTouchEvent then routes the gesture to onTouch.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("ClickableViewAccessibility")
    private void redisPlayMap(final CommonAdvancedKeyView v) {//刷新键位
        ViewGroup p = (ViewGroup) v.getParent();  //判断这个view是否已经存在父节点
        if (p != null) {
            p.removeView(v);
        }
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v1, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startDrag(v1);
                }
                return false;
            }
        });
        main.addView(v);
    }

    /**
     * Builds the model from a complete preset byte array, for example from the device or from a
     * local file, and redraws it. A null array leaves the screen unchanged. Byte 4 of the array is
     * overwritten with 0x09 on tablets, so the caller's array is modified. Values 0x01 or 0x03
     * mean portrait.
     */
    private void newInitMyDataSaver(byte[] dataproInfos) { //装载键位数据展示在界面上
        if (dataproInfos == null) {
            return;
        }
        boolean isTablePc = ChangeDataUtil.isTablePc();
        byte orientationByte; //判断当前屏幕方向 00横向 01纵向  默认横向
        dataproInfos[4] = isTablePc ? (byte) 0x09 : dataproInfos[4];
        orientationByte = dataproInfos[4];
        MyApplication.setIsPortraitScreen(false);
        if (orientationByte == 0x01 || orientationByte == 0x03) {
            MyApplication.setIsPortraitScreen(true);
        }
        cleanAllView();
        mCommonAdvancedKeyViewList.clear();
        // The first combination key's code sits at byte 23 for map versions below 5 and at byte 9
        // otherwise. Its name becomes comKeyFirst for keys created later.
        comKeyFirst = CommonUtils.checkComKey((dataproInfos[MyApplication.getmDeviceInfos().getMapVersion() < 5 ? 23 : 9]) & 0xff).name;
        // Converts coordinates stored for a projected screen into phone coordinates. The longer
        // projection side is treated as the x range. For example, a 1080×1920 projection passes
        // 1920 as the width and 1080 as the height.
        if (ChangeDataUtil.isChangeData()) {
            ScreenProjectionBean screenProjectionBean = MyApplication.getApplication().getScreenProjectionBean();
            int projectionWidth = screenProjectionBean.getScreenProjectionWidth();
            int projectionHeight = screenProjectionBean.getScreenProjectionHeight();
            int maxFrameSide = Math.max(projectionHeight, projectionWidth); //最大的一边是横坐标
            int minFrameSide = Math.min(projectionHeight, projectionWidth); //最小的一边是纵坐标
            dataproInfos = ChangeDataUtil.changeTVDataToPhoneData(mcontext, dataproInfos, CommonUtils.getPhoneResolution(mcontext, 1)[1], CommonUtils.getPhoneResolution(mcontext, 1)[0], maxFrameSide, minFrameSide);
        }
        // Parses the bytes into views. In portrait, entry 1 of the resolution is passed as the
        // width and entry 0 as the height, and in landscape the reverse, so coordinates scale to
        // the current screen.
        mCommonAdvancedKeyViewList = CommonAdvancedKeyViewUtils.byteArrayToCommonAdvancedKeyViewList(mcontext, 1002, dataproInfos, MyApplication.isIsPortraitScreen() ? CommonUtils.getPhoneResolution(mcontext, 1)[1] : CommonUtils.getPhoneResolution(mcontext, 1)[0],
                MyApplication.isIsPortraitScreen() ? CommonUtils.getPhoneResolution(mcontext, 1)[0] : CommonUtils.getPhoneResolution(mcontext, 1)[1], MyApplication.getmDeviceInfos().getMaxMacro(),
                MyApplication.getmDeviceInfos().getMaxMacroPoint(), MyApplication.getmDeviceInfos().getMapVersion(), MyApplication.getmDeviceInfos().getMaxKey(), 0);
        displaySetup();
    }

    /**
     * Same header handling and parsing as newInitMyDataSaver but without projection conversion,
     * and with a non-null array from its caller. It is used for downloaded share presets. It then
     * shows a toast and a popup offering to write the loaded layout to the device at once.
     */
    private void listprofileByBleData(byte[] dataproInfos) { //处理蓝牙数据展示在界面上
        int screenType = 0;
        boolean isTablePc = ChangeDataUtil.isTablePc();
        byte orientationByte; //判断当前屏幕方向 00横向 01纵向  默认横向
        dataproInfos[4] = isTablePc ? (byte) 0x09 : dataproInfos[4];
        orientationByte = dataproInfos[4];
        MyApplication.setIsPortraitScreen(false);
        if (orientationByte == 0x01 || orientationByte == 0x03) {
            MyApplication.setIsPortraitScreen(true);
        }
        cleanAllView();
        mCommonAdvancedKeyViewList.clear();
        comKeyFirst = CommonUtils.checkComKey((dataproInfos[MyApplication.getmDeviceInfos().getMapVersion() < 5 ? 23 : 9]) & 0xff).name;
        mCommonAdvancedKeyViewList = CommonAdvancedKeyViewUtils.byteArrayToCommonAdvancedKeyViewList(mcontext, 1002, dataproInfos, MyApplication.isIsPortraitScreen() ? CommonUtils.getPhoneResolution(mcontext, 1)[1] : CommonUtils.getPhoneResolution(mcontext, 1)[0],
                MyApplication.isIsPortraitScreen() ? CommonUtils.getPhoneResolution(mcontext, 1)[0] : CommonUtils.getPhoneResolution(mcontext, 1)[1], MyApplication.getmDeviceInfos().getMaxMacro(),
                MyApplication.getmDeviceInfos().getMaxMacroPoint(), MyApplication.getmDeviceInfos().getMapVersion(), MyApplication.getmDeviceInfos().getMaxKey(), screenType);
        displaySetup();
        MyApplication.showToast(mcontext.getResources().getString(R.string.new_setup_dialog_tip23));
        saveNowDialoggwindow ap = new saveNowDialoggwindow(mcontext);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            ap.setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        ap.showAtLocation(main, Gravity.CENTER, 0, 0);
    }

    /**
     * Back stops the keep-alive loop, cancels the instance held by bluetoothdevmanager and clears
     * that reference. It returns false instead of passing the event to the dialog's default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isTest = false;
            if (bluetoothdevmanager.mGpsetupdialog != null) {
                bluetoothdevmanager.mGpsetupdialog.cancel();
            }
            bluetoothdevmanager.mGpsetupdialog = null;
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private SpinerPopWindow mSpinerPopWindow;

    /**
     * Builds the preset spinner's entries. "Share" always comes first, the four directional slots
     * are added when the device reports at least 4 maps, and "more presets" always comes last. The
     * flag strings, not the localized labels, drive onItemClick. It also prepares the more-presets
     * popup from the app's official preset list.
     */
    private void setupViews() { //更多下，首个预设
        mSpinerPopWindow = new SpinerPopWindow(mcontext);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            mSpinerPopWindow.setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        nameList.clear();
        nameList.add(new NameList(mcontext.getResources().getString(R.string.new_setup_dialog_tip25), "share_preset")); //编辑共享预设
        if (MyApplication.getmDeviceInfos().getMapMaxNum() != 1 && MyApplication.getmDeviceInfos().getMapMaxNum() >= 4) { //多预设
            nameList.add(new NameList(mcontext.getResources().getString(R.string.gp_setup_dialog_tip2), "change_to_preset_up"));
            nameList.add(new NameList(mcontext.getResources().getString(R.string.gp_setup_dialog_tip3), "change_to_preset_right"));
            nameList.add(new NameList(mcontext.getResources().getString(R.string.gp_setup_dialog_tip9), "change_to_preset_down"));
            nameList.add(new NameList(mcontext.getResources().getString(R.string.gp_setup_dialog_tip10), "change_to_preset_left"));
        }
        nameList.add(new NameList(mcontext.getResources().getString(R.string.more_preset), "more_preset")); //更多预设

        mSpinerPopWindow.refreshData(nameList, 0);

        mSpinerPopWindow.setItemListener(this);
        if (morePresetPopupWindow == null) {
            morePresetPopupWindow = new MorePresetPopupWindow(mcontext);
        }
        if (morePresetPopupWindow.isShowing()) {
            morePresetPopupWindow.dismiss();
        }
        morePresetPopupWindow.refreshData(MyApplication.getmOfficialGamePresetList());
        morePresetPopupWindow.setOnItemClick(new MorePresetPopupWindow.ClickListenerInterface() {
            @Override
            public void itemClick(OfficialGamePreset p) {
                askApplyPreset(p);
            }
        });
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            morePresetPopupWindow.setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
    }

    /**
     * Reuses one confirmation dialog and fills it from the chosen preset. Confirm starts
     * downloadPreset before closing.
     */
    private void askApplyPreset(final OfficialGamePreset p) {
        if (myCustomDialog == null) {
            myCustomDialog = new MyCustomDialog(mcontext);
        }
        if (myCustomDialog.isShowing()) {
            myCustomDialog.dismiss();
        }
        myCustomDialog.initUIByPreset(p);
        myCustomDialog.setClicklistener(new MyCustomDialog.ClickListenerInterface() {
            @Override
            public void doCancel() {
                myCustomDialog.dismiss();
            }

            @Override
            public void doConfirm() {
                downloadPreset(p);
                myCustomDialog.dismiss();
            }
        });
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            myCustomDialog.setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        myCustomDialog.showAtLocation(main, Gravity.CENTER, 0, 0);
    }

    /**
     * Limits of the cloud preset being downloaded. They are stored here because the file arrives
     * later, in MSG_ON_DOWNLOAD_OFFICIAL_GAME_PRESET_SUCCESS, where they are needed to rearrange
     * its bytes.
     */
    private int maxKey = 0;
    private int maxMacro = 0;
    private int maxMacroPoint = 0;
    private String officialGamePresetDownlocaPath = null;

    /**
     * A dataOrg of 0 downloads a cloud preset into the app's files directory as
     * "<game>_preset.txt", after deleting any old copy. A dataOrg of 1 writes a locally stored
     * preset straight to the device, looked up with device type 0 for device mode 0 and 1
     * otherwise, and only when the connection state is 1. Other dataOrg values do nothing.
     */
    private void downloadPreset(OfficialGamePreset p) {
        if (p.getDataOrg() == 0) { //云预设
            maxKey = p.getMaxKey();
            maxMacro = p.getMaxMacro();
            maxMacroPoint = p.getMaxMacroPoint();
            if (mLoadingPopupWindows == null) {
                mLoadingPopupWindows = new LoadingPopupWindows(mcontext);
            }
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                mLoadingPopupWindows.setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            }
            mLoadingPopupWindows.showAtLocation(main, Gravity.CENTER, 0, 0);
            officialGamePresetDownlocaPath = null;
            MyLog.i("my_tag", "getPresetTxtFileUrl = " + p.getPresetTxtFileUrl());
            officialGamePresetDownlocaPath = mcontext.getApplicationContext().getFilesDir().getPath() + "/" + p.getGameName() + "_preset.txt";
            File file = new File(officialGamePresetDownlocaPath);
            if (file.exists()) {
                file.delete();
            }
            HttpUtil.downloadFile(myhandler, MSG_ON_DOWNLOAD_OFFICIAL_GAME_PRESET_SUCCESS, MSG_ON_DOWNLOAD_OFFICIAL_GAME_PRESET_FAIL, p.getPresetTxtFileUrl(), officialGamePresetDownlocaPath);
        } else if (p.getDataOrg() == 1) { //本地预设
            int mDeviceType = MyApplication.getmDeviceInfos().getDeviceMode() == 0 ? 0 : 1;
            if (CommonUtils.isStringValid(mDBManager.queryByGame(p.getAppName(), mDeviceType).getPresetPath())) { //查询本地预设路径有效
                if (MyApplication.getmDeviceInfos().getmConnectionState() == 1) { //已连接
                    saveLocaltionPresetFileToDevice(mDBManager.queryByGame(p.getAppName(), mDeviceType));
                }
            } else {
                MyApplication.showToast(mcontext.getResources().getString(R.string.location_list9)); //本地预设无效
            }
        }
    }

    /**
     * Arms a 3-second failure message first. Only MSG_ON_SAVE_MAP_TO_DEVICE removes it, so a
     * device that does not answer produces the download-failed toast. In device mode 1, a portrait
     * preset on map version below 7 is not sent at all, and the timer then reports failure.
     */
    private void saveLocaltionPresetFileToDevice(SunyesMaxGamePreset preset) { //本地预设写入设备
        myhandler.sendEmptyMessageDelayed(MSG_ON_DOWNLOAD_OFFICIAL_GAME_PRESET_FAIL, 3000); //超时提示失败
        byte[] datapro = ChangeDataUtil.getBytes(preset.getPresetPath());
        if (datapro != null) {
            MyLog.i("my_tag", "------location Preset File data length = " + datapro.length);
            if (MyApplication.getmDeviceInfos().getDeviceMode() == 1) {
                byte orientationByte = datapro[4];
                if ((orientationByte == 0x01 || orientationByte == 0x03) && MyApplication.getmDeviceInfos().getMapVersion() < 7) { //低版本不写入竖屏预设
                    return;
                }
            }
            if (bluetoothdevmanager.servicehandle != null) {
                Message smsgg = new Message();
                smsgg.what = 20013;
                // The bytes are rearranged twice, once for the service message and once for the
                // copy stored through MyApplication.setSaveData, so the two are separate arrays.
                smsgg.obj = rearrangeDataUtil.rearrangeData(datapro, mcontext, preset.getMaxKey(), preset.getMaxMacro(), preset.getMaxMacroPoint());
                bluetoothdevmanager.servicehandle.sendMessage(smsgg);
                MyApplication.setSaveData(rearrangeDataUtil.rearrangeData(datapro, mcontext, preset.getMaxKey(), preset.getMaxMacro(), preset.getMaxMacroPoint()));
            }
        } else {
            myhandler.sendEmptyMessage(MSG_ON_DOWNLOAD_OFFICIAL_GAME_PRESET_FAIL);
        }
    }

    /**
     * Creates myhandler with the deprecated no-argument Handler constructor, which binds it to the
     * calling thread's Looper, the UI thread in onCreate. Every async result in this class is
     * handled in this switch.
     */
    @SuppressLint("SetTextI18n")
    @SuppressWarnings("deprecation")
    void timerinit() {
        myhandler = new Handler() {
            @SuppressLint("HandlerLeak")
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    // The toast appears only if this dialog is still the visible instance. The
                    // menu is shown so the user can keep editing, and the loading window is
                    // closed.
                    case MSG_ON_LOAD_MAP_ERROR:
                        if (bluetoothdevmanager.mGpsetupdialog != null && bluetoothdevmanager.mGpsetupdialog.isShowing()) {//键位设置还显示时再提示
                            MyApplication.showToast(mcontext.getResources().getString(R.string.first_page_tip6));
                            immenu.setVisibility(View.VISIBLE);
                        }
                        if (mLoadingPopupWindows != null && mLoadingPopupWindows.isShowing()) {
                            mLoadingPopupWindows.dismiss();
                        }
                        break;
                    // Starts a read of the device's map. The thread sends up to 6 requests, 3
                    // seconds apart, and stops early when isMapInfosSuccess becomes true.
                    // Large-map devices ask in packets of MTU − 6 bytes over BLE or package size −
                    // 5 bytes otherwise, for example an MTU of 247 gives 241.
                    case MSG_ON_LOAD_MAP:
                        isMapInfosSuccess = false;
                        Thread thread = new Thread() {
                            public void run() {
                                int i = 0;
                                while (i < 6 && !isMapInfosSuccess) { //最多读取6次
                                    if (bluetoothdevmanager.mGpsetupdialog != null && bluetoothdevmanager.mGpsetupdialog.isShowing()) {
                                        if (MyApplication.getmDeviceInfos().isSupportLargeSaveMap()) { //支持大数据读取
                                            int packageSize = MyApplication.getmDeviceInfos().isBLEConnection() ? (MyApplication.getMtuNumSize() - 6)
                                                    : (MyApplication.getPackageSize() - 5);
                                            BlueCmdManager.sendGetLargeMap(0x00, packageSize); //获取大数据
                                        } else {
                                            BlueCmdManager.sendGetMapCmd((byte) 0x00, (byte) 0x00); //普通读取
                                        }
                                    } else { //界面已关闭，结束读取
                                        // Setting i to 8 here and adding 1 below leaves 9, which
                                        // marks "dialog closed" so that no error is reported.
                                        // After six attempts without success i is 6, and
                                        // MSG_ON_LOAD_MAP_ERROR follows.
                                        i = 8;
                                    }
                                    i++;
                                    try {
                                        sleep(3000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (i >= 6 && i != 9) {
                                    myhandler.sendEmptyMessage(MSG_ON_LOAD_MAP_ERROR); //读取失败 && 不是因为界面关闭退出结束读取 进行报错
                                }
                            }
                        };
                        thread.start();

                        // The loading window stays until MSG_ON_REFRESH_MAP_SUCCESS or
                        // MSG_ON_LOAD_MAP_ERROR dismisses it.
                        if (mLoadingPopupWindows == null) {
                            mLoadingPopupWindows = new LoadingPopupWindows(mcontext);
                        }
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                            mLoadingPopupWindows.setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                        }
                        mLoadingPopupWindows.showAtLocation(main, Gravity.CENTER, 0, 0);
                        break;
                    // Takes the bytes held by MyApplication.getGpDatapro() and displays them.
                    // Setting isMapInfosSuccess afterwards ends the read-retry thread and enables
                    // gamepad input in dataprocess.
                    case MSG_ON_REFRESH_MAP_SUCCESS:
                        MyLog.i("my_tag", "MSG_ON_REFRESH_MAP_SUCCESS");
                        if (mLoadingPopupWindows != null && mLoadingPopupWindows.isShowing()) {
                            mLoadingPopupWindows.dismiss();
                        }
                        immenu.setVisibility(View.VISIBLE);
                        byte[] ff = MyApplication.getGpDatapro();
                        newInitMyDataSaver(ff);
                        isMapInfosSuccess = true;
                        break;
                    // A single read request with no retry loop, used after switching preset slots
                    // from the spinner.
                    case MSG_ON_START_LOAD_MAP:
                        if (MyApplication.getmDeviceInfos().isSupportLargeSaveMap()) { //支持大数据读取
                            int packageSize = MyApplication.getmDeviceInfos().isBLEConnection() ? (MyApplication.getMtuNumSize() - 6)
                                    : (MyApplication.getPackageSize() - 5);
                            BlueCmdManager.sendGetLargeMap(0x00, packageSize); //获取大数据
                        } else {
                            BlueCmdManager.sendGetMapCmd((byte) 0x00, (byte) 0x00); //普通读取
                        }
                        break;
                    // Selects device map slot 0–3. onItemClick follows each switch with a read 200
                    // ms later, so the new slot's map is loaded.
                    case MSG_ON_CHANGE_MAP0:
                        BlueCmdManager.setDeviceCurrentMap((byte) 0x00);
                        break;
                    case MSG_ON_CHANGE_MAP1:
                        BlueCmdManager.setDeviceCurrentMap((byte) 0x01);
                        break;
                    case MSG_ON_CHANGE_MAP2:
                        BlueCmdManager.setDeviceCurrentMap((byte) 0x02);
                        break;
                    case MSG_ON_CHANGE_MAP3:
                        BlueCmdManager.setDeviceCurrentMap((byte) 0x03);
                        break;
                    case MSG_ON_POS_SHARE_FILE_URL_SUCCESS:
                        MyApplication.showToast(mcontext.getResources().getString(R.string.new_setup_dialog_tip16));
                        break;
                    case MSG_ON_POS_SHARE_FILE_URL_FAIL:
                        MyApplication.showToast(mcontext.getResources().getString(R.string.new_setup_dialog_tip17));
                        break;
                    // A response counts as valid only with code 1000, message "success" and a
                    // non-empty "eurl". Every other outcome, including a JSON exception, becomes
                    // MSG_ON_GET_SHARE_FILE_DOWNLOAD_URL_FAIL. Here msg.obj is a String that still
                    // has to be parsed.
                    case MSG_ON_GET_SHARE_FILE_DOWNLOAD_URL_SUCCESS: //获取到共享预设下载链接成功
                        try {
                            JSONObject obj = new JSONObject((String) msg.obj);
                            if (obj.getInt("code") == 1000) {
                                if (obj.getString("message").equalsIgnoreCase("success")) {
                                    if (CommonUtils.isStringValid(obj.getString("eurl"))) { //下载链接有效
                                        MyLog.i("my_tag", "downloadShareTxtFilePath = " + downloadShareTxtFilePath);
                                        if (CommonUtils.isStringValid(obj.getString("eurl"))) {
                                            sharePresetMaxKey = obj.optInt("maxKey");
                                            sharePresetMaxMacro = obj.optInt("maxMacro");
                                            sharePresetMaxMacroPoint = obj.optInt("maxMacroPoint");
                                            downloadShareTxtFilePath = null;
                                            // The download target is a fixed file, the same name
                                            // the share upload uses. Any earlier copy is deleted
                                            // first so that a failed download cannot leave stale
                                            // data to load.
                                            downloadShareTxtFilePath = mcontext.getFilesDir() + File.separator + "sharebledata.txt";
                                            File file1 = new File(downloadShareTxtFilePath);
                                            if (file1.exists()) {
                                                file1.delete();
                                            }
                                            MyLog.i("my_tag", "downloadShareTxtFilePath = " + downloadShareTxtFilePath);
                                            HttpUtil.downloadFile(myhandler, MSG_ON_DOWNLOAD_SHARE_TXT_FILE_SUCCESS, MSG_ON_DOWNLOAD_SHARE_TXT_FILE_FAIL, obj.getString("eurl"), downloadShareTxtFilePath);
                                        } else {
                                            myhandler.sendEmptyMessage(MSG_ON_GET_SHARE_FILE_DOWNLOAD_URL_FAIL);
                                        }
                                    } else {
                                        myhandler.sendEmptyMessage(MSG_ON_GET_SHARE_FILE_DOWNLOAD_URL_FAIL);
                                    }
                                } else {
                                    myhandler.sendEmptyMessage(MSG_ON_GET_SHARE_FILE_DOWNLOAD_URL_FAIL);
                                }
                            } else {
                                myhandler.sendEmptyMessage(MSG_ON_GET_SHARE_FILE_DOWNLOAD_URL_FAIL);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            myhandler.sendEmptyMessage(MSG_ON_GET_SHARE_FILE_DOWNLOAD_URL_FAIL);
                        }
                        break;
                    case MSG_ON_GET_SHARE_FILE_DOWNLOAD_URL_FAIL:
                        MyApplication.showToast(mcontext.getResources().getString(R.string.new_setup_dialog_tip24));
                        break;
                    // This helper also delivers a String. Any non-empty "data" array replaces the
                    // game list. An empty array, another code or a parse error goes to the FAIL
                    // case, which clears the list.
                    case MSG_ON_GET_OFFICIAL_GAME_SUCCESS:
                        try {
                            JSONObject obj = new JSONObject((String) msg.obj);
                            if (obj.getInt("code") == 1000) {
                                JSONArray jsonArray = obj.getJSONArray("data");
                                if (jsonArray.length() > 0) {
                                    mOfficialGameList.clear();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        mOfficialGameList.add(new OfficialGame(jsonArray.getJSONObject(i)));
                                    }
                                } else {
                                    myhandler.sendEmptyMessage(MSG_ON_GET_OFFICIAL_GAME_FAIL);
                                }
                            } else {
                                myhandler.sendEmptyMessage(MSG_ON_GET_OFFICIAL_GAME_FAIL);
                            }
                        } catch (Exception e) {
                            myhandler.sendEmptyMessage(MSG_ON_GET_OFFICIAL_GAME_FAIL);
                        }
                        break;
                    case MSG_ON_GET_OFFICIAL_GAME_FAIL:
                        mOfficialGameList.clear();
                        break;
                    case MSG_ON_POST_OFFICIAL_GAME_PRESET_URL_SUCCESS:
                        MyApplication.showToast(mcontext.getResources().getString(R.string.new_setup_dialog_tip47));
                        break;
                    case MSG_ON_POST_OFFICIAL_GAME_PRESET_URL__FAIL:
                        MyApplication.showToast(mcontext.getResources().getString(R.string.new_setup_dialog_tip48));
                        break;
                    // Here msg.obj is already a JSONObject. The method keeps resolutions that
                    // CommonUtils.isInterval places between the phone value minus 40 and plus 40,
                    // skips duplicates, and finally adds the phone's own resolution string. For
                    // example, with a phone value of 1080 the interval passed is 1040 to 1120.
                    case MSG_ON_GET_UNSUPPORTED_RESOLUTION_LIST_SUCCESS:
                        try {
                            JSONObject obj = (JSONObject) msg.obj;
                            if (obj.getInt("code") == 1000) {
                                JSONArray jsonArray = obj.getJSONArray("data");
                                if (jsonArray.length() > 0) {
                                    mUnsupportedResolutionList.clear();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        if (CommonUtils.isInterval(jsonArray.getJSONObject(i).getString("resolution"), CommonUtils.getPhoneResolution(mcontext, 1)[0] - 40,
                                                CommonUtils.getPhoneResolution(mcontext, 1)[0] + 40)) {//手机宽-40 < X <手机宽+40
                                            if (!CommonUtils.isStringInList(jsonArray.getJSONObject(i).getString("resolution"), mUnsupportedResolutionList)) { // 过滤重复分辨率
                                                mUnsupportedResolutionList.add(jsonArray.getJSONObject(i).getString("resolution"));
                                            }
                                        }
                                    }
                                    mUnsupportedResolutionList.add(CommonUtils.getPhoneResolutionToString(mcontext, 1));
                                } else {
                                    myhandler.sendEmptyMessage(MSG_ON_GET_UNSUPPORTED_RESOLUTION_LIST_FAIL);
                                }
                            } else {
                                myhandler.sendEmptyMessage(MSG_ON_GET_UNSUPPORTED_RESOLUTION_LIST_FAIL);
                            }
                        } catch (Exception e) {
                            myhandler.sendEmptyMessage(MSG_ON_GET_UNSUPPORTED_RESOLUTION_LIST_FAIL);
                        }
                        break;
                    // Retries while the counter is below 6 and increments it after each failure.
                    // Starting from 0, the sixth failure still retries and the seventh stops, so
                    // at most seven requests are made.
                    case MSG_ON_GET_UNSUPPORTED_RESOLUTION_LIST_FAIL:
                        mUnsupportedResolutionList.clear();
                        if (getUnsupportedResolutionListNum < 6) {
                            OkHttpUtil.get(myhandler, HttpUrlConfig.GET_UNSUPPORTED_RESOLUTION_URL, MSG_ON_GET_UNSUPPORTED_RESOLUTION_LIST_SUCCESS, MSG_ON_GET_UNSUPPORTED_RESOLUTION_LIST_FAIL);
                        }
                        getUnsupportedResolutionListNum = getUnsupportedResolutionListNum + 1;
                        break;
                    // The temporary file is deleted before the response is read, whatever it says.
                    // A missing "url" or a blank share code becomes the FAIL message. Otherwise
                    // the uploaded URL is registered under the share code.
                    case MSG_ON_UPLOAD_TXT_FILE_SUCCESS:
                        if (CommonUtils.isStringValid(uploadTxtFilePath)) {
                            File file2 = new File(uploadTxtFilePath);
                            file2.delete();
                        }
                        try {
                            JSONObject obj = (JSONObject) msg.obj;
                            shareTxtFileUrl = obj.getString("url");
                            if (CommonUtils.isStringValid(shareTxtFileUrl) && CommonUtils.isStringValid(shareCode)) {
                                OkHttpUtil.postSharePreset(myhandler, MSG_ON_POS_SHARE_FILE_URL_SUCCESS, MSG_ON_POS_SHARE_FILE_URL_FAIL, shareCode, shareTxtFileUrl);
                            } else {
                                myhandler.sendEmptyMessage(MSG_ON_UPLOAD_TXT_FILE_FAIL);
                            }
                        } catch (JSONException e) {
                            myhandler.sendEmptyMessage(MSG_ON_UPLOAD_TXT_FILE_FAIL);
                        }
                        break;
                    case MSG_ON_UPLOAD_TXT_FILE_FAIL:
                        if (CommonUtils.isStringValid(uploadTxtFilePath)) {
                            File file2 = new File(uploadTxtFilePath);
                            file2.delete();
                        }
                        MyApplication.showToast(mcontext.getResources().getString(R.string.new_setup_dialog_tip17));
                        break;
                    // Reads the downloaded share file, rearranges it to the limits taken from the
                    // JSON, and shows it with listprofileByBleData, which also offers to write it
                    // to the device. A missing file or unreadable bytes report
                    // MSG_ON_DOWNLOAD_SHARE_TXT_FILE_FAIL.
                    case MSG_ON_DOWNLOAD_SHARE_TXT_FILE_SUCCESS:
                        File fileM = new File(downloadShareTxtFilePath);
                        if (fileM.exists()) {
                            byte[] datapro = ChangeDataUtil.getBytes(downloadShareTxtFilePath);
                            if (datapro != null) {
                                MyLog.i("my_tag", "datapro.length = " + datapro.length);
                                listprofileByBleData(rearrangeDataUtil.rearrangeData(datapro, mcontext, sharePresetMaxKey, sharePresetMaxMacro, sharePresetMaxMacroPoint));
                            } else {
                                myhandler.sendEmptyMessage(MSG_ON_DOWNLOAD_SHARE_TXT_FILE_FAIL);
                            }
                        } else {
                            myhandler.sendEmptyMessage(MSG_ON_DOWNLOAD_SHARE_TXT_FILE_FAIL);
                        }
                        break;
                    case MSG_ON_DOWNLOAD_SHARE_TXT_FILE_FAIL:
                        MyLog.i("my_tag", "MSG_ON_DOWNLOAD_SHARE_TXT_FILE_FAIL");
                        MyApplication.showToast(mcontext.getResources().getString(R.string.new_setup_dialog_tip24));
                        break;
                    // After the file upload, posts the official preset with the stored device
                    // type, game id, resolution and exclusivity. The returned URL is passed in
                    // both URL parameters.
                    case MSG_ON_UOLOAD_OFFICIAL_GAME_TXT_PRESET_SUCCESS:
                        if (CommonUtils.isStringValid(uploadOfficialGameTxtFilePath)) {
                            File file2 = new File(uploadOfficialGameTxtFilePath);
                            file2.delete();
                        }
                        try {
                            uploadOfficialGameTxtFileUrl = null;
                            JSONObject obj = (JSONObject) msg.obj;
                            uploadOfficialGameTxtFileUrl = obj.getString("url");
                            if (CommonUtils.isStringValid(uploadOfficialGameTxtFileUrl)) {
                                OkHttpUtil.postGamePreset(myhandler, MSG_ON_POST_OFFICIAL_GAME_PRESET_URL_SUCCESS, MSG_ON_POST_OFFICIAL_GAME_PRESET_URL__FAIL, deviceType, gameId, resolution, uploadOfficialGameTxtFileUrl, uploadOfficialGameTxtFileUrl, isExclusive);
                            } else {
                                myhandler.sendEmptyMessage(MSG_ON_UOLOAD_OFFICIAL_GAME_TXT_PRESET_FAIL);
                            }
                        } catch (JSONException e) {
                            myhandler.sendEmptyMessage(MSG_ON_UOLOAD_OFFICIAL_GAME_TXT_PRESET_FAIL);
                        }
                        break;
                    case MSG_ON_UOLOAD_OFFICIAL_GAME_TXT_PRESET_FAIL:
                        if (CommonUtils.isStringValid(uploadOfficialGameTxtFilePath)) {
                            File file2 = new File(uploadOfficialGameTxtFilePath);
                            file2.delete();
                        }
                        MyApplication.showToast(mcontext.getResources().getString(R.string.new_setup_dialog_tip48));
                        break;
                    // Rearranges the downloaded cloud preset to the limits saved in downloadPreset
                    // and sends it to the device as message 20013. The loading window stays open
                    // until a save result arrives.
                    case MSG_ON_DOWNLOAD_OFFICIAL_GAME_PRESET_SUCCESS:
                        File fileL = new File(officialGamePresetDownlocaPath);
                        if (fileL.exists()) {
                            byte[] datapro = ChangeDataUtil.getBytes(officialGamePresetDownlocaPath);
                            if (datapro != null) {
                                dataproSave = rearrangeDataUtil.rearrangeData(datapro, mcontext, maxKey, maxMacro, maxMacroPoint);
                                MyLog.i("my_tag", "dataproSave.length = " + dataproSave.length);
                                if (bluetoothdevmanager.servicehandle != null) { //存在
                                    Message smsgg = new Message();
                                    smsgg.what = 20013;
                                    smsgg.obj = dataproSave;
                                    bluetoothdevmanager.servicehandle.sendMessage(smsgg);
                                    MyApplication.setSaveData(dataproSave);
                                }
                            } else {
                                myhandler.sendEmptyMessage(MSG_ON_DOWNLOAD_OFFICIAL_GAME_PRESET_FAIL);
                            }
                        } else {
                            myhandler.sendEmptyMessage(MSG_ON_DOWNLOAD_OFFICIAL_GAME_PRESET_FAIL);
                        }
                        break;
                    case MSG_ON_DOWNLOAD_OFFICIAL_GAME_PRESET_FAIL:
                        if (mLoadingPopupWindows != null && mLoadingPopupWindows.isShowing()) {
                            mLoadingPopupWindows.dismiss();
                        }
                        MyApplication.showToast(mcontext.getResources().getString(R.string.first_page_tip28));
                        break;
                    // Confirms a successful device write. It resets the retry counter, stops the
                    // keep-alive loop, and makes dataproSave the current map in MyApplication. It
                    // then cancels the pending failure timers and closes and forgets the dialog.
                    case MSG_ON_SAVE_MAP_TO_DEVICE:
                        if (mLoadingPopupWindows != null && mLoadingPopupWindows.isShowing()) {
                            mLoadingPopupWindows.dismiss();
                        }
                        saveNum = 0;
                        isTest = false;
                        MyApplication.setGpDatapro(dataproSave);
                        removeMessages(MSG_ON_DOWNLOAD_OFFICIAL_GAME_PRESET_FAIL);
                        MyApplication.showToast(mcontext.getResources().getString(R.string.gp_setup_dialog_tip6));
                        myhandler.removeMessages(MSG_ON_SAVE_MAP_TO_DEVICE_FAIL);
                        if (bluetoothdevmanager.mGpsetupdialog != null && bluetoothdevmanager.mGpsetupdialog.isShowing()) {
                            bluetoothdevmanager.mGpsetupdialog.dismiss();
                            bluetoothdevmanager.mGpsetupdialog.cancel();
                            bluetoothdevmanager.mGpsetupdialog = null;
                        }
                        break;
                    // First timeout: if there is data, resend it and wait another 4 s. Second
                    // timeout, or no data: reset the counter and report failure, but only if the
                    // loading window is still visible. For example, a send at 0 s resends at 4 s
                    // and gives up at 8 s.
                    case MSG_ON_SAVE_MAP_TO_DEVICE_FAIL:
                        saveNum++;
                        if (saveNum == 1 && dataproSave != null) {
                            if (bluetoothdevmanager.servicehandle != null) { //存在
                                Message smsgg = new Message();
                                smsgg.what = 20013;
                                smsgg.obj = dataproSave;
                                bluetoothdevmanager.servicehandle.sendMessage(smsgg);
                                MyApplication.setSaveData(dataproSave);
                            }
                            myhandler.sendEmptyMessageDelayed(MSG_ON_SAVE_MAP_TO_DEVICE_FAIL, 4000);
                        } else {
                            saveNum = 0;
                            if (mLoadingPopupWindows != null && mLoadingPopupWindows.isShowing()) {
                                mLoadingPopupWindows.dismiss();
                                MyApplication.showToast(mcontext.getResources().getString(R.string.gp_setup_dialog_tip7));
                            }
                        }
                        break;
                    // Packets are parsed only when the device reports mode 2 or 3. In other modes
                    // gamepad input does not change the layout.
                    case MSG_ON_ANALYSE_BLE_DATA:
                        if (MyApplication.getmDeviceInfos().getDeviceMode() == 0x02 || MyApplication.getmDeviceInfos().getDeviceMode() == 0x03) {
                            dataprocess((byte[]) msg.obj);
                        }
                        break;
                    case MSG_ON_DISMISS_ERROR_DIALOG:
                        if (mErrorloggwindow != null && mErrorloggwindow.isShowing()) {
                            mErrorloggwindow.dismiss();
                        }
                        break;
                }
                // The base Handler.handleMessage does nothing, so every behavior lives in the
                // cases above.
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Hides the status and navigation bars in sticky immersive mode. The listener re-applies the
     * flags whenever the system clears FULLSCREEN, so the bars do not stay visible over the
     * editor.
     */
    private void hideBottomUIMenu() {
        final View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                //系统栏重新显示时，再次隐藏虚拟按键，并且全屏
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(uiOptions);
                }
            }
        });
    }

    /**
     * Save path used in epst mode. The dialog is created once, with the current list references,
     * and reused. Its listener is replaced on every call. The dialog's sure callback carries an
     * action code, 0, 1 or 3, plus the data that action needs.
     */
    private void postPreset() {
        if (mPostPresetDialog == null) {
            mPostPresetDialog = new PostPresetDialog(mcontext, mCommonAdvancedKeyViewList, mOfficialGameList, mUnsupportedResolutionList);
        }
        if (!mPostPresetDialog.isShowing()) {
            mPostPresetDialog.dismiss();
        }
        mPostPresetDialog.setClickListener(new PostPresetDialog.ClickListenerInterface() {
            @Override
            public void cancel() {
                mPostPresetDialog.dismiss();
            }

            @Override
            public void sure(int what, byte[] mgpypo,
                             String mCode, int id, String resolution, boolean isExclusive,
                             String mOfficialGameName, int mOfficialGameId) {
                //type 0 蓝牙  type 1 上传分享  type 3 官方社区分享
                if (what == 0) {
                    // Action 0 writes the dialog's bytes to the device. The loading window and the
                    // 4-second failure timer wait for MSG_ON_SAVE_MAP_TO_DEVICE.
                    dataproSave = mgpypo;
                    if (dataproSave != null) {
                        if (bluetoothdevmanager.servicehandle != null) { //存在
                            Message smsgg = new Message();
                            smsgg.what = 20013;
                            smsgg.obj = dataproSave;
                            bluetoothdevmanager.servicehandle.sendMessage(smsgg);
                            MyApplication.setSaveData(dataproSave);
                        }
                    }
                    if (mLoadingPopupWindows == null) {
                        mLoadingPopupWindows = new LoadingPopupWindows(mcontext);
                    }
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                        mLoadingPopupWindows.setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                    }
                    mLoadingPopupWindows.showAtLocation(main, Gravity.CENTER, 0, 0);
                    myhandler.sendEmptyMessageDelayed(MSG_ON_SAVE_MAP_TO_DEVICE_FAIL, 4000);
                    mPostPresetDialog.dismiss();
                } else if (what == 1) {  //上传分享预设
                    if (CommonUtils.isStringValid(mCode)) {
                        shareCode = null;
                        shareCode = mCode.trim();
                        shareTxtFileName = mCode + ".txt";
                        uploadTxtFilePath = null;
                        uploadTxtFilePath = mcontext.getFilesDir() + File.separator + "sharebledata.txt";
                        // 将键位数据写到txt文件
                        ChangeDataUtil.createFileWithByte(uploadTxtFilePath, ChangeDataUtil.isV31() ? getCommonPreset() : mgpypo);
                        // 上传Txt预设文件
                        HttpUtil.uploadLogFile(myhandler, MSG_ON_UPLOAD_TXT_FILE_SUCCESS, MSG_ON_UPLOAD_TXT_FILE_FAIL, HttpUrlConfig.UPLOAD_FILE_URL, uploadTxtFilePath, shareTxtFileName);
                    } else {
                        MyApplication.showToast(mcontext.getResources().getString(R.string.new_setup_dialog_tip15));
                    }
                } else if (what == 3) { //官方社区分享
                    gpsetupdialog.this.resolution = resolution;
                    gameId = mOfficialGameId;
                    deviceType = (MyApplication.getmDeviceInfos().getDeviceMakeup() == 0 ? 0
                            : (MyApplication.getmDeviceInfos().getDeviceMakeup() == 1 ? 1 : 3));
                    gpsetupdialog.this.isExclusive = isExclusive;
                    MyLog.i("my_tag", "isExclusive = " + gpsetupdialog.this.isExclusive + "  deviceType = " + deviceType);
                    if (CommonUtils.isStringValid(gpsetupdialog.this.resolution) && gameId != 0) { //游戏名和分辨率有效才进行提交
                        uploadOfficialGameTxtFilePath = null;
                        uploadOfficialGameTxtFilePath = mcontext.getFilesDir() + File.separator + "txtTemp.txt";
                        uploadOfficialGameTxtFileName = "txtTemp.txt";
                        ChangeDataUtil.createFileWithByte(uploadOfficialGameTxtFilePath, ChangeDataUtil.isV31() ? getCommonGamePreset() : getGamePreset());
                        // 上传Txt预设文件
                        HttpUtil.uploadLogFile(myhandler, MSG_ON_UOLOAD_OFFICIAL_GAME_TXT_PRESET_SUCCESS, MSG_ON_UOLOAD_OFFICIAL_GAME_TXT_PRESET_FAIL, HttpUrlConfig.UPLOAD_FILE_URL, uploadOfficialGameTxtFilePath, uploadOfficialGameTxtFileName);
                    }
                }
            }
        });
        mPostPresetDialog.show();
    }

    /**
     * Save path outside epst mode. When isEdif is true, the layout can be saved locally and/or
     * written to the device. When it is false, the code is uploaded as a share preset, the same
     * way as action 1 of postPreset. The dialog is created once and reused.
     */
    private void savePreset() {
        if (mSavePresetDialog == null) {
            mSavePresetDialog = new SavePresetDialog(mcontext, mCommonAdvancedKeyViewList);
        }
        if (mSavePresetDialog.isShowing()) {
            mSavePresetDialog.dismiss();
        }
        mSavePresetDialog.setClickListener(new SavePresetDialog.ClickListenerInterface() {
            @Override
            public void cancel() {
                mSavePresetDialog.dismiss();
            }

            @Override
            public void sure(boolean isEdif, boolean mNativeCheck, boolean mBespeakCheck,
                             String mCode, byte[] mgpypo) {
                // The local save writes a timestamp-named file into the private "gpFiles"
                // directory. If the editor was opened from a preset with an id other than -1, that
                // database record is updated; otherwise a new record is added. The selected game
                // and preset are then cleared, and the first page is notified with what 5 and arg1
                // 10086.
                if (isEdif) {
                    if (mNativeCheck) { //本地保存
                        //自动文件名
                        String autoName = CommonUtils.getTime(CommonUtils.FORMATTER_YYYYMMDDHHMMSS);
                        //保存到本地文件路径
                        String mPath = mcontext.getApplicationContext().getDir("gpFiles", Context.MODE_PRIVATE).getPath() + "/" + autoName + ".txt";
                        ChangeDataUtil.createFileWithByte(mPath, ChangeDataUtil.isV31() ? getCommonPreset() : mgpypo); //写入本地预设txt
                        if (bluetoothdevmanager.mOfficialGamePreset != null && CommonUtils.isStringValid(bluetoothdevmanager.currentGameName) && bluetoothdevmanager.mOfficialGamePreset.getSmgpId() != -1) {  //从预设页面调整，非新增
                            mDBManager.updatePresetPathByById(bluetoothdevmanager.mOfficialGamePreset.getSmgpId(), mPath, 1); //从预设页面进入，有id，修改数据库存储记录
                        } else {
                            //数据库SQLite存储预设记录
                            mDBManager.addSunyesMaxGamePreset(CommonUtils.initAddAppSunyesMaxGamePreset(mcontext, autoName, mPath));
                        }
                        bluetoothdevmanager.mOfficialGamePreset = null;
                        bluetoothdevmanager.currentGameName = "";
                        Message message = new Message();
                        message.what = 5;
                        message.arg1 = 10086;
                        if (FirstPageActivity.getInstance() != null && FirstPageActivity.mUiHandler != null) {
                            FirstPageActivity.mUiHandler.sendMessage(message);
                        }
                        // The "saved" toast is skipped when the layout is also written to the
                        // device, because that write shows its own result.
                        if (!mBespeakCheck) {
                            MyApplication.showToast(mcontext.getResources().getString(R.string.new_setup_dialog_tip9));
                        }
                    }
                    // Device write: send, show loading, and arm the 4-second failure timer. With
                    // null bytes, the failure fires after 100 ms and, since dataproSave is null,
                    // goes straight to giving up.
                    if (mBespeakCheck) {
                        dataproSave = mgpypo;
                        if (dataproSave != null) {
                            MyLog.i("CMD_SAVE_MAP_CALLBACK", "---dataproSave = " + dataproSave.length);
                            if (bluetoothdevmanager.servicehandle != null) { //存在
                                Message smsgg = new Message();
                                smsgg.what = 20013;
                                smsgg.obj = dataproSave;
                                bluetoothdevmanager.servicehandle.sendMessage(smsgg);
                                MyApplication.setSaveData(dataproSave);
                            }
                            if (mLoadingPopupWindows == null) {
                                mLoadingPopupWindows = new LoadingPopupWindows(mcontext);
                            }
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                                mLoadingPopupWindows.setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                            }
                            mLoadingPopupWindows.showAtLocation(main, Gravity.CENTER, 0, 0);

                            myhandler.sendEmptyMessageDelayed(MSG_ON_SAVE_MAP_TO_DEVICE_FAIL, 4000);
                            mSavePresetDialog.dismiss();
                        } else {
                            MyLog.i("my_tag", "---dataproSave = null");
                            myhandler.sendEmptyMessageDelayed(MSG_ON_SAVE_MAP_TO_DEVICE_FAIL, 100);
                        }
                    }
                } else {//上传分享预设
                    if (CommonUtils.isStringValid(mCode)) {
                        shareCode = null;
                        shareCode = mCode;
                        shareTxtFileName = mCode + ".txt";
                        uploadTxtFilePath = null;
                        uploadTxtFilePath = mcontext.getFilesDir() + File.separator + "sharebledata.txt";
                        // 将键位数据写到txt文件
                        ChangeDataUtil.createFileWithByte(uploadTxtFilePath, ChangeDataUtil.isV31() ? getCommonPreset() : mgpypo);
                        // 上传Txt预设文件
                        HttpUtil.uploadLogFile(myhandler, MSG_ON_UPLOAD_TXT_FILE_SUCCESS, MSG_ON_UPLOAD_TXT_FILE_FAIL, HttpUrlConfig.UPLOAD_FILE_URL, uploadTxtFilePath, shareTxtFileName);
                    } else {
                        MyApplication.showToast(mcontext.getResources().getString(R.string.new_setup_dialog_tip15));
                    }
                }
            }
        });
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            mSavePresetDialog.setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        mSavePresetDialog.showAtLocation(main, Gravity.CENTER, 0, 0);
    }

    /**
     * After startDrag has picked a source, 1 for a key, 2 for the menu or 3 for the macro bar,
     * every event of the gesture goes straight to onTouch with that view, bypassing child
     * dispatch. With 0, events are dispatched normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (dragstart == 1) {
            return this.onTouch(mCommonAdvancedKeyViewList.get(currentposition), event);
        } else if (dragstart == 2) {
            return this.onTouch(immenu, event);
        } else if (dragstart == 3) {
            return this.onTouch(ll_macro_setup, event);
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    /**
     * The shared drag handler. On ACTION_DOWN it records the start. On ACTION_MOVE it moves the
     * view once the gesture counts as a drag. On ACTION_UP it treats the gesture as a tap or a
     * drop depending on isLongClicking. It always returns false.
     */
    public boolean onTouch(View v, MotionEvent event) {
        if (dragstart == 1 || dragstart == 2 || dragstart == 3) {
            int[] rawLocation = new int[2];
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = (int) event.getRawX(); // 获取触摸事件触摸位置的原始X坐标
                    lastY = (int) event.getRawY();
                    lastClickTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!isLongClickModule) {
                        // A move becomes a drag after 300 ms from the press, or after 25 px of
                        // movement on either axis.
                        if ((System.currentTimeMillis() - lastClickTime >= 300 || isLongPressed(lastX, lastY, event.getRawX(), event.getRawY()))) {
                            isLongClickModule = true; //移动或时间超过判断为拖动
                        }
                    }
                    if (isLongClickModule && !isLongClicking) {
                        isLongClicking = true; //已拖动
                    }
                    if (isLongClicking) {
                        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) v.getLayoutParams(); // 获取控件当前布局参数
                        int newX = (int) event.getRawX();   // 获取触摸事件触摸位置的原始X坐标
                        int newY = (int) event.getRawY();
                        // Shifts the margins by the finger's movement since the last event. For
                        // example, leftMargin 300 with lastX 500 and newX 520 becomes 320.
                        lp1.setMargins(lp1.leftMargin + newX - lastX, lp1.topMargin + newY - lastY, 0, 0);
                        if (!v.equals(immenu) && !v.equals(ll_macro_setup)) {
                            // Key views are enlarged to 1.5× while dragged and followed by the
                            // guide lines at their centre. ACTION_UP restores scale 1.0.
                            mCommonAdvancedKeyViewList.get(currentposition).scaleType(1.5f);
                            main.updateViewLayout(v, lp1);
                            setRulerLine((int) v.getX() + v.getWidth() / 2, (int) v.getY() + v.getHeight() / 2, true);//标尺线
                        } else {
                            if (v.equals(ll_macro_setup)) {
                                main.updateViewLayout(v, lp1);
                            } else {
                                // 一定要记取父控件的宽和高
                                final int father_W = getscreenwh(0);
                                // The menu is moved with layout() instead of margins and clamped
                                // to the screen. ACTION_UP later turns its final position into
                                // margins.
                                final int father_H = getscreenwh(1);
                                int left = v.getLeft();
                                int top = v.getTop();
                                int right = v.getRight();
                                int bottom = v.getBottom();
                                // IMGView上下左右坐标初始化完成
                                final int W = (int) event.getRawX() - lastX;
                                final int H = (int) event.getRawY() - lastY;
                                left = left + W;
                                right = right + W;
                                top = top + H;
                                bottom = bottom + H;
                                MyLog.d("my_tag", "OnTouch--immenu--拖动的是预设弹窗--屏幕高度--->" + father_H + ";屏幕高度---width--->" + father_W);
                                // 下面判断移动是否超出屏幕
                                if (left < 0) {
                                    // Clamps the menu inside the screen while keeping its size.
                                    // For example, a 300-px-wide menu moved to left −20 is shifted
                                    // to left 0 and right 300.
                                    left = 0;
                                    right = left + v.getWidth();
                                }

                                if (top < 0) {
                                    top = 0;
                                    bottom = top + v.getHeight();
                                }

                                if (right > father_W) {
                                    right = father_W;
                                    left = right - v.getWidth();
                                }

                                if (bottom > father_H) {
                                    bottom = father_H;
                                    top = bottom - v.getHeight();
                                }

                                MyLog.d("my_tag", "OnTouch--immenu---Left:" + left + " Top:" + top + " Right:" + right + " Bottom:" + bottom);

                                v.layout(left, top, right, bottom);
                                v.postInvalidate();
                            }
                        }
                        // Updating the reference point makes each move event apply only its own
                        // delta.
                        lastX = (int) event.getRawX(); // 重新设置初始坐标
                        lastY = (int) event.getRawY();
                        float ViewX = v.getX();
                        float ViewY = v.getY();
                        // Views may move up to half their size past an edge. Further out, the left
                        // and top edges snap to 0, and the right and bottom edges stop at the
                        // screen size minus half the view. For example, a 100-px view on a
                        // 1920-px-wide screen is capped at x 1870.
                        if (ViewX < -(v.getWidth() / 2)) {
                            v.setX(0);
                        } else if (ViewX >= getscreenwh(0) - v.getWidth() / 2) {
                            v.setX(getscreenwh(0) - v.getWidth() / 2);
                        }
                        if (ViewY < -(v.getHeight() / 2)) {
                            v.setY(0);
                        } else if (ViewY >= getscreenwh(1) - v.getHeight() / 2) {
                            v.setY(getscreenwh(1) - v.getHeight() / 2);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    int x = (int) event.getRawX(); //触摸点及坐标
                    int y = (int) event.getRawY();
                    // Ends the drag so that dispatchTouchEvent returns to normal delivery.
                    dragstart = 0;
                    if (v.equals(ll_macro_setup)) {//宏按钮
                        if (isLongClickModule) {
                            isLongClickModule = false;
                            isLongClicking = false;
                        }
                        // Turns the bar's current position into margins so that the next layout
                        // pass keeps it where the drag left it.
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        layoutParams.leftMargin = v.getLeft();// 横坐标
                        layoutParams.topMargin = v.getTop();  // 纵坐标
                        layoutParams.width = v.getWidth();
                        layoutParams.height = v.getHeight();
                        layoutParams.setMargins(v.getLeft(), v.getTop(), 0, 0);
                        v.setLayoutParams(layoutParams);
                    } else if (v.equals(immenu)) {
                        if (!isLongClicking) {//菜单按钮
                            // Zone 0 opens the quick-add popup, but only when there is an unplaced
                            // normal key, or an unplaced combination key while a first combination
                            // key exists. The tap advances addsub, and after a second tap it wraps
                            // back to 0.
                            if (0 == inrectbtn(x, y)) { //左边快捷功能图
                                unusedKeyViewList = CommonAdvancedKeyViewUtils.finUnusedKey(mcontext, mCommonAdvancedKeyViewList, 0);
                                CommonAdvancedKeyView firstComKey = CommonAdvancedKeyViewUtils.findFirstComKey(mCommonAdvancedKeyViewList);
                                if (firstComKey != null) {
                                    unusedComKeyViewList = CommonAdvancedKeyViewUtils.finUnusedKey(mcontext, mCommonAdvancedKeyViewList, 8);
                                }
                                if (unusedKeyViewList.size() != 0 || unusedComKeyViewList.size() != 0) {
                                    addsub += 1;
                                    immenu.setImageResource(SetImageResourceUtils.getImageResource(addsub, locale));
                                    showAddSubWindowDialog(firstComKey == null ? "-1" : firstComKey.getName());
                                    addsub = (addsub == 2) ? 0 : addsub;
                                }
                            }
                            if (1 == inrectbtn(x, y)) { //预设
                                showSpinWindow();
                            }
                            if (2 == inrectbtn(x, y)) {//新增
                                createNewPreset();
                            }
                            // Zone 3 saves, through postPreset in epst mode and savePreset
                            // otherwise.
                            if (3 == inrectbtn(x, y)) { //保存
                                if (bluetoothdevmanager.isEpstMode) { //自定义模式保存
                                    postPreset();
                                } else {
                                    savePreset();
                                }
                            }
                            // Zone 4 exits. Setting isMapInfosSuccess lets the read-retry loop
                            // end, and cancelling clears the static instance.
                            if (4 == inrectbtn(x, y) && bluetoothdevmanager.mGpsetupdialog != null) {//退出
                                isTest = false;
                                isMapInfosSuccess = true;
                                if (bluetoothdevmanager.mGpsetupdialog != null) {
                                    bluetoothdevmanager.mGpsetupdialog.cancel();
                                }
                                bluetoothdevmanager.mGpsetupdialog = null;
                            }
                            if (5 == inrectbtn(x, y)) {

                            }
                        } else {
                            if (isLongClickModule) {
                                isLongClickModule = false;
                                isLongClicking = false;
                            }
                            // After dragging the menu, its layout() position is written into
                            // margins. Without this, the next layout pass would move it back.
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                            layoutParams.leftMargin = v.getLeft();// 横坐标
                            layoutParams.topMargin = v.getTop();  // 纵坐标
                            layoutParams.width = v.getWidth();
                            layoutParams.height = v.getHeight();
                            layoutParams.setMargins(v.getLeft(), v.getTop(), 0, 0);
                            v.setLayoutParams(layoutParams);
                        }
                    } else {
                        // A tap on a key opens the editor that matches its property. Joysticks
                        // (11, 12) open joystickSetup with all keys listed, and macro points open
                        // the macro editors while macro mode is on. Combination sub-keys (8) open
                        // comkeySetup only when the device supports motor setup and map version is
                        // above 10. Everything else opens keySetup.
                        if (!isLongClicking) {//一般按键和微调编辑
                            int id = v.getId();
                            if (mCommonAdvancedKeyViewList.get(currentposition).getProperty() == 12 || mCommonAdvancedKeyViewList.get(currentposition).getProperty() == 11) { //摇杆
                                unusedKeyViewList = CommonAdvancedKeyViewUtils.getAllKeyList(mcontext, 0);
                                MyApplication.getApplication().setUnusedKeyViewList(unusedKeyViewList);
                                MyLog.i("my_tag", "-----------摇杆设置-----------");
                                joystickSetup(mCommonAdvancedKeyViewList.get(currentposition));
                            } else if (isSetupMacroKey && mCommonAdvancedKeyViewList.get(currentposition).getProperty() == 13) { //设置宏按键属性
                                MyLog.i("my_tag", "-----------宏按键属性设置-----------");
                                // The multi-usage chooser opens only for a usage macro's first
                                // point that has not yet been selected. Once
                                // displayUsageMacroKeySetup marks its points as selected, later
                                // taps open macroKeySetup.
                                if (CommonAdvancedKeyViewUtils.isUsageMacroKey(mCommonAdvancedKeyViewList, mCommonAdvancedKeyViewList.get(currentposition).getKeyCode()) && mCommonAdvancedKeyViewList.get(currentposition).getIndex() == 0 && !mCommonAdvancedKeyViewList.get(currentposition).isSelect()) { //多用宏按键
                                    multiUsageMacroSetup(mCommonAdvancedKeyViewList.get(currentposition));
                                } else {
                                    macroKeySetup(mCommonAdvancedKeyViewList.get(currentposition));
                                }
                            } else if (mCommonAdvancedKeyViewList.get(currentposition).getProperty() == 8) { //组合子键属性
                                MyLog.i("my_tag", "-----------组合子键属性设置-----------");
                                if (MyApplication.getmDeviceInfos().isSupportMotorSetup() && MyApplication.getmDeviceInfos().getMapVersion() > 10) {
                                    comkeySetup(mCommonAdvancedKeyViewList.get(currentposition));
                                }
                            } else {
                                MyLog.i("my_tag", "-----------按键属性设置-----------");
                                keySetup(mCommonAdvancedKeyViewList.get(currentposition));
                            }
                        } else {//一般按键和微调编辑
                            setRulerLine(0, 0, false); //标尺不显示
                            if (isLongClickModule) {
                                isLongClickModule = false;
                                isLongClicking = false;
                            }
                            v.getLocationOnScreen(rawLocation);
                            // Dropping a key so that its centre lies in menu zone 5 deletes it,
                            // but not while macro editing is active. A usage macro is removed as a
                            // whole; any other key is removed together with the other keys of its
                            // kind, as chosen by clearOldKey. The layout is then redrawn.
                            if ((5 == inrectbtn(rawLocation[0] + v.getWidth() / 2, rawLocation[1] + v.getHeight() / 2)) && !isSetupMacroKey && !isSetupUsageMacroKey) { //拖到删除图标上，去除宏点、清理所有同类型按键
                                MyLog.i("my_tag", "mCommonAdvancedKeyViewList.size() = " + mCommonAdvancedKeyViewList.size());
                                cleanAllView();
                                if (CommonAdvancedKeyViewUtils.isUsageMacroKey(mCommonAdvancedKeyViewList, mCommonAdvancedKeyViewList.get(currentposition).getKeyCode())) {
                                    mCommonAdvancedKeyViewList = CommonAdvancedKeyViewUtils.removeOldMacroKey(mCommonAdvancedKeyViewList, mCommonAdvancedKeyViewList.get(currentposition));
                                } else {
                                    mCommonAdvancedKeyViewList = CommonAdvancedKeyViewUtils.clearOldKey(mCommonAdvancedKeyViewList, mCommonAdvancedKeyViewList.get(currentposition));
                                }
                                MyLog.i("my_tag", "mCommonAdvancedKeyViewList.size() = " + mCommonAdvancedKeyViewList.size());
                                displaySetup();
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                                layoutParams.leftMargin = v.getLeft();
                                layoutParams.topMargin = v.getTop();
                                layoutParams.width = v.getWidth();
                                layoutParams.height = v.getHeight();
                                layoutParams.setMargins(v.getLeft(), v.getTop(), 0, 0);
                                v.setLayoutParams(layoutParams);
                                main.removeView(v);
                                setContentView(main);
                            } else {
                                // A normal drop restores the scale and gives the view a square
                                // area sized by its larger side. Its on-screen centre is stored as
                                // X1/Y1, the coordinates that are serialized. For example, an
                                // 80×80 view at screen position (400, 200) stores (440, 240).
                                mCommonAdvancedKeyViewList.get(currentposition).scaleType(1.0f);
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                                layoutParams.leftMargin = v.getLeft();
                                layoutParams.topMargin = v.getTop();
                                if (v.getWidth() != v.getHeight()) { //如果长宽不一致，取较大值，让按键显示区域为正方形
                                    if (v.getHeight() > v.getWidth()) {
                                        layoutParams.width = v.getHeight();
                                        layoutParams.height = v.getHeight();
                                    } else {
                                        layoutParams.width = v.getWidth();
                                        layoutParams.height = v.getWidth();
                                    }
                                } else {
                                    layoutParams.width = v.getWidth();
                                    layoutParams.height = v.getHeight();
                                }
                                layoutParams.setMargins(v.getLeft(), v.getTop(), 0, 0);
                                v.setLayoutParams(layoutParams);
                                int[] x1y1 = new int[2];
                                int j = v.getWidth() / 2;//可拖动的view，原始view的一半大小，也就是长宽的一半
                                int k = v.getHeight() / 2;
                                v.getLocationOnScreen(x1y1);
                                mCommonAdvancedKeyViewList.get(currentposition).setX1(x1y1[0] + j);//x坐标
                                mCommonAdvancedKeyViewList.get(currentposition).setY1(x1y1[1] + k);//y坐标
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Despite its name, this measures movement, not time: it returns true when the finger has
     * moved 25 px or more on either axis. For example, moving from (100, 100) to (120, 126) gives
     * a y offset of 26 and returns true.
     */
    private boolean isLongPressed(float lastX, float lastY, float thisX, float thisY) {
        float offsetX = Math.abs(thisX - lastX);
        float offsetY = Math.abs(thisY - lastY);
        if (offsetX >= 25 || offsetY >= 25) {
            return true;
        }
        return false;
    }

    /**
     * With addsub 1, a fresh popup of unplaced keys is built on every call. With addsub 2 the
     * popup is closed. Closing it in either way resets addsub to 0 and restores the menu image.
     */
    private void showAddSubWindowDialog(String name) {
        if (addsub == 1) { //第一次点击
            if (mAddSubWindowDialog != null) {
                if (mAddSubWindowDialog.isShowing()) {
                    mAddSubWindowDialog.dismiss();
                }
                mAddSubWindowDialog = null;
            }
            mAddSubWindowDialog = new AddSubWindowDialog(mcontext);
            mAddSubWindowDialog.initData(unusedKeyViewList, unusedComKeyViewList, name);
            mAddSubWindowDialog.setClickListener(new AddSubWindowDialog.ClickListenerInterface() {
                @Override
                public void onItemClick(CommonAdvancedKeyView value) {
                    // From map version 12, keys used by slow mode cannot be added from this list.
                    if (MyApplication.getmDeviceInfos().getMapVersion() >= 12 && CommonAdvancedKeyViewUtils.isSlowModeKey(mCommonAdvancedKeyViewList, value.getKeyCode())) {
                        MyApplication.showToast(mcontext.getString(R.string.slow_mode_associative_key));
                        return;
                    }
                    cleanAllView();
                    // Every existing entry with the same name and property is removed before
                    // adding, so choosing a key twice never leaves duplicates on screen.
                    Iterator<CommonAdvancedKeyView> iterator = mCommonAdvancedKeyViewList.iterator();
                    while (iterator.hasNext()) { //删除所有同名按键
                        CommonAdvancedKeyView view = iterator.next();
                        String kName = view.getName();
                        int kProperty = view.getProperty();
                        if (kName.equals(value.getName()) && kProperty == value.getProperty()) {
                            iterator.remove();
                        }
                    }
                    // Property 0x0C creates a joystick and 0x08 or 0x00 a normal or combination
                    // key, all at the screen centre. Other properties are removed but not
                    // re-added.
                    if (value.getProperty() == 0x0C) { //摇杆
                        mCommonAdvancedKeyViewList.add(CommonAdvancedKeyViewUtils.initJoystickView(mcontext, value.getKeyCode(), value.getName(), value.getProperty(), getscreenwh(0) / 2, getscreenwh(1) / 2, 128, 0, 10, 70, "", 0, (byte) 0));
                    } else if (value.getProperty() == 0x08 || value.getProperty() == 0x00) { //普通按键&组合子键
                        mCommonAdvancedKeyViewList.add(CommonAdvancedKeyViewUtils.initNormalKeyView(mcontext, value.getKeyCode(), value.getName(), value.getProperty(), getscreenwh(0) / 2, getscreenwh(1) / 2, comKeyFirst, 0, (byte) 0));
                    }
                    displaySetup();
                    mAddSubWindowDialog.dismiss();
                }
            });
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                mAddSubWindowDialog.setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            }
            mAddSubWindowDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    addsub = 0;
                    immenu.setImageResource(SetImageResourceUtils.getImageResource(addsub, locale));
                }
            });
            // The popup opens 80 px to the left of the menu's left edge. The immersive flags are
            // applied again after it opens.
            mAddSubWindowDialog.showAsDropDown(immenu, -80, 0);
            hideBottomUIMenu();
        }
        if (addsub == 2) {
            if (mAddSubWindowDialog != null) {
                if (mAddSubWindowDialog.isShowing()) {
                    mAddSubWindowDialog.dismiss();
                }
                mAddSubWindowDialog = null;
            }
        }
    }

    private AddSubWindowDialog mAddSubWindowDialog = null;

    /**
     * Resets the layout to a single left joystick (0xF0, property 12) at the screen centre,
     * carrying the current comKeyFirst. unusedComKeyViewList is emptied so that quick-add rebuilds
     * it.
     */
    private void createNewPreset() {
        cleanAllView();
        mCommonAdvancedKeyViewList.clear();
        unusedComKeyViewList.clear();
        mCommonAdvancedKeyViewList.add(CommonAdvancedKeyViewUtils.initJoystickView(mcontext, 0xF0, MyApplication.getmDeviceInfos().getMapVersion() > 5 ? "JOYSTICK1" : "jl", 12, getscreenwh(0) / 2, getscreenwh(1) / 2, 280, 0, 10, 70, comKeyFirst, 0, (byte) 0));
        displaySetup();
    }

    /**
     * Sizes the spinner from the menu width. If the entries' widest item fits in menu width minus
     * a tenth minus 50, the menu width minus a tenth is used; otherwise the widest item plus 50.
     * For example, a 600-px menu gives a threshold of 490: a widest item of 400 yields 540, and
     * one of 520 yields 570.
     */
    private void showSpinWindow() {
        int w = immenu.getWidth();
        if (!nameList.isEmpty()) {
            if (mSpinerPopWindow.getMaxWidth() <= immenu.getWidth() - w / 10 - 50) {
                mSpinerPopWindow.setWidth(immenu.getWidth() - w / 10);
            } else {
                mSpinerPopWindow.setWidth(mSpinerPopWindow.getMaxWidth() + 50);
            }
            mSpinerPopWindow.showAsDropDown(immenu, 50, 0);
        }
    }

    /**
     * Dispatches on the entry's flag string. Slot switches send the switch command at once and a
     * map read 200 ms later, so the read returns the new slot.
     */
    @Override
    public void onItemClick(int pos) { //预设下拉框条目点击监听
        String lab = nameList.get(pos).getFlag();
        switch (lab) {
            case "change_to_preset_up":
                myhandler.sendEmptyMessage(MSG_ON_CHANGE_MAP0);
                myhandler.sendEmptyMessageDelayed(MSG_ON_START_LOAD_MAP, 200);
                break;
            case "change_to_preset_right":
                myhandler.sendEmptyMessage(MSG_ON_CHANGE_MAP1);
                myhandler.sendEmptyMessageDelayed(MSG_ON_START_LOAD_MAP, 200);
                break;
            case "change_to_preset_down":
                myhandler.sendEmptyMessage(MSG_ON_CHANGE_MAP2);
                myhandler.sendEmptyMessageDelayed(MSG_ON_START_LOAD_MAP, 200);
                break;
            case "change_to_preset_left":
                myhandler.sendEmptyMessage(MSG_ON_CHANGE_MAP3);
                myhandler.sendEmptyMessageDelayed(MSG_ON_START_LOAD_MAP, 200);
                break;
            case "more_preset":
                // Uses the same width rule as showSpinWindow for the more-presets popup.
                morePresetPopupWindow.setWidth(morePresetPopupWindow.getMaxWidth() <= immenu.getWidth() - immenu.getWidth() / 10 - 50 ? immenu.getWidth() - immenu.getWidth() / 10 : morePresetPopupWindow.getMaxWidth() + 50);//最大宽度大于设定宽度，更多预设自适应宽度
                morePresetPopupWindow.showAsDropDown(immenu, 50, 0);
                break;
            case "share_preset":
                // A new share-code popup is built on each selection. Its response arrives in
                // MSG_ON_GET_SHARE_FILE_DOWNLOAD_URL_SUCCESS.
                getSharePresetDialog mFramePopWindow = new getSharePresetDialog(mcontext);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    mFramePopWindow.setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                }
                mFramePopWindow.showAtLocation(main, Gravity.CENTER, 0, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Maps a screen point to a menu zone. Zone 0 is the left strip, half the drawable's width plus
     * 15 px wide, counted only below that same distance from the top. The remaining width is split
     * into five equal columns, zones 1–5, that span the full height. Edges are exclusive, and -1
     * means no zone.
     */
    private int inrectbtn(float x, float y) {
        int w = immenu.getWidth();
        int h = immenu.getHeight();
        int[] rawLocationbtn1 = new int[2];
        immenu.getLocationOnScreen(rawLocationbtn1);
        int btnb = h + rawLocationbtn1[1];
        int rawLocationbtn0 = getpicturewh(0) / 2 + 15;
        if (x > rawLocationbtn1[0] && x < (rawLocationbtn1[0] + rawLocationbtn0) && y > (rawLocationbtn1[1] + rawLocationbtn0) && y < btnb) {
            return 0;
        }
        // Example: a menu at x 100 that is 600 px wide, with a 120-px drawable, gives a 75-px left
        // strip and sub = 525. Column 1 then spans 175–280 and column 2 spans 280–385. Products
        // such as 2 * sub / 5 are evaluated before the integer division.
        int sub = w - rawLocationbtn0;
        rawLocationbtn1[0] = rawLocationbtn1[0] + rawLocationbtn0;
        if (x > rawLocationbtn1[0] && x < (sub / 5 + rawLocationbtn1[0]) && y > rawLocationbtn1[1] && y < btnb) {
            return 1;
        }
        if (x > (sub / 5 + rawLocationbtn1[0]) && x < (2 * sub / 5 + rawLocationbtn1[0]) && y > rawLocationbtn1[1] && y < btnb) {
            return 2;
        }
        if (x > (2 * sub / 5 + rawLocationbtn1[0]) && x < (3 * sub / 5 + rawLocationbtn1[0]) && y > rawLocationbtn1[1] && y < btnb) {
            return 3;
        }
        if (x > (3 * sub / 5 + rawLocationbtn1[0]) && x < (4 * sub / 5 + rawLocationbtn1[0]) && y > rawLocationbtn1[1] && y < btnb) {
            return 4;
        }
        if (x > (4 * sub / 5 + rawLocationbtn1[0]) && x < (sub + rawLocationbtn1[0]) && y > rawLocationbtn1[1] && y < btnb) {
            return 5;
        }
        return -1;
    }

    /**
     * Raw coordinates of the last processed event, and the drag source: 0 for none, 1 for a key, 2
     * for the menu, 3 for the macro bar.
     */
    private int lastX = 0;
    private int lastY = 0;
    private int dragstart = 0;

    /**
     * For key views, the id assigned in displaySetup is used as the list index of the dragged key.
     */
    private void startDrag(View v) {
        if (!v.equals(immenu) && !v.equals(ll_macro_setup)) {
            currentposition = (Integer) v.getId();
            dragstart = 1;
        }
        if (v.equals(immenu)) {
            dragstart = 2;
        }
        if (v.equals(ll_macro_setup)) {
            dragstart = 3;
        }
    }

    /**
     * Popup shown after a share preset has been loaded. Confirm serializes the screen with
     * changeData, sends it, shows loading and arms the 4-second failure timer. Cancel only closes
     * the popup and leaves the loaded layout for editing.
     */
    public class saveNowDialoggwindow extends PopupWindow {
        private View myView = null;
        private TextView tv_on;
        private Context mContext = null;
        private TextView tv_sure;

        public saveNowDialoggwindow(Context context) {
            super(context);
            this.mContext = context;
            init();
        }

        void init() {
            LayoutInflater local = LayoutInflater.from(mContext);
            myView = local.inflate(R.layout.savedialog7, null);
            setContentView(myView);
            setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
            setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            setFocusable(true);
            setCanceledOnTouchOutside(false);
            tv_on = (TextView) myView.findViewById(R.id.tv_on);
            tv_sure = (TextView) myView.findViewById(R.id.tv_sure);
            tv_sure.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeData();
                    dismiss();
                    if (mLoadingPopupWindows == null) {
                        mLoadingPopupWindows = new LoadingPopupWindows(mcontext);
                    }
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                        mLoadingPopupWindows.setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                    }
                    mLoadingPopupWindows.showAtLocation(main, Gravity.CENTER, 0, 0);
                    myhandler.sendEmptyMessageDelayed(MSG_ON_SAVE_MAP_TO_DEVICE_FAIL, 4000);
                }
            });
            tv_on.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /**
     * Replaces any earlier chooser with a new one for this macro key. The chosen usage is passed
     * to displayUsageMacroKeySetup.
     */
    @SuppressWarnings("Convert2Lambda")
    private void multiUsageMacroSetup(CommonAdvancedKeyView value) { //多用宏按键设置 “多选其一”弹窗
        if (mSetupMultiUsageMacroKey != null) {
            if (mSetupMultiUsageMacroKey.isShowing()) {
                mSetupMultiUsageMacroKey.dismiss();
            }
            mSetupMultiUsageMacroKey = null;
        }

        mSetupMultiUsageMacroKey = new SetupMultiUsageMacroKey(mcontext, value);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            mSetupMultiUsageMacroKey.setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        mSetupMultiUsageMacroKey.setOnClickListener(new SetupMultiUsageMacroKey.onClickListener() {
            @Override
            public void clickListener(CommonAdvancedKeyView clickValue) {
                displayUsageMacroKeySetup(clickValue);
                mSetupMultiUsageMacroKey.dismiss();
            }

            @Override
            public void cancel() {
                mSetupMultiUsageMacroKey.dismiss();
            }
        });
        mSetupMultiUsageMacroKey.showAtLocation(main, Gravity.CENTER, 0, 0);
    }

    /**
     * In the first pass, it selects the macro points of this key and usage, copying the chosen
     * recording and motor types onto them, and clears the selection of all others. In the second
     * pass, it shows and counts the selected points, and also shows the first point (index 0) of
     * the key's other usages.
     */
    private void displayUsageMacroKeySetup(CommonAdvancedKeyView ukmc) {
        cleanAllView();
        macroNum = 0; //录制宏点初始值为0
        for (int i = 0; i < mCommonAdvancedKeyViewList.size(); i++) { //添加宏按键到主UI
            if (mCommonAdvancedKeyViewList.get(i).getKeyCode() == ukmc.getKeyCode() && mCommonAdvancedKeyViewList.get(i).getProperty() == 13 && mCommonAdvancedKeyViewList.get(i).getUsageIndex() == ukmc.getUsageIndex()) { //确定显示
                mCommonAdvancedKeyViewList.get(i).setSelect(true); //避免重复弹窗，一个键位只执行一次“多选其一”
                mCommonAdvancedKeyViewList.get(i).setMacroKeyType(ukmc.getMacroKeyType()); //将录制类型同步
                mCommonAdvancedKeyViewList.get(i).setMotorType(ukmc.getMotorType());
                macro_setup_ok.setText(mcontext.getResources().getString(R.string.sure));
            } else {
                mCommonAdvancedKeyViewList.get(i).setSelect(false);
            }
        }
        for (int i = 0; i < mCommonAdvancedKeyViewList.size(); i++) { //添加宏按键到主UI
            if (mCommonAdvancedKeyViewList.get(i).getProperty() == 13 && mCommonAdvancedKeyViewList.get(i).isSelect() && mCommonAdvancedKeyViewList.get(i).getUsageIndex() == ukmc.getUsageIndex() && mCommonAdvancedKeyViewList.get(i).getKeyCode() == ukmc.getKeyCode()) { //确定显示
                mCommonAdvancedKeyViewList.get(i).setId(i);
                macroNum++;
                redisPlayMap(mCommonAdvancedKeyViewList.get(i));
            } else if (mCommonAdvancedKeyViewList.get(i).getProperty() == 13 && !mCommonAdvancedKeyViewList.get(i).isSelect() && mCommonAdvancedKeyViewList.get(i).getKeyCode() == ukmc.getKeyCode() && mCommonAdvancedKeyViewList.get(i).getIndex() == 0) {//直接显示存在的按住就录制和按住就循环按键
                mCommonAdvancedKeyViewList.get(i).setId(i);
                redisPlayMap(mCommonAdvancedKeyViewList.get(i));
            }
        }
        macro_setup_num.setText("" + macroNum);
    }

    /**
     * Builds a new macro editor each time. Its result replaces the model list directly, without
     * redrawing here.
     */
    private void macroKeySetup(CommonAdvancedKeyView value) { //宏按键设置 “多选其一”弹窗
        if (mSetupMacroKey != null) {
            if (mSetupMacroKey.isShowing()) {
                mSetupMacroKey.dismiss();
            }
            mSetupMacroKey = null;
        }
        mSetupMacroKey = new setupMacroKey(mcontext, mCommonAdvancedKeyViewList, value);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            mSetupMacroKey.setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        mSetupMacroKey.setOnClickListener(new setupMacroKey.onClickListener() {
            @Override
            public void clickListener(ArrayList<CommonAdvancedKeyView> mCommonAdvancedKeyViewList, int macroIndex) {
                gpsetupdialog.this.mCommonAdvancedKeyViewList = mCommonAdvancedKeyViewList;
                mSetupMacroKey.dismiss();
            }

            @Override
            public void cancel() {
                mSetupMacroKey.dismiss();
            }
        });
        mSetupMacroKey.showAtLocation(main, Gravity.CENTER, 0, 0);
    }

    /**
     * Closes the other editor popups so that only one is open, then builds a new key editor. If
     * the result is a macro, macro editing starts for the returned key code. Otherwise comKeyFirst
     * is recalculated from the new list and the normal layout is redrawn.
     */
    @SuppressWarnings("Convert2Lambda")
    private void keySetup(CommonAdvancedKeyView value) {//普通按键设置
        if (mJoystickSetupDialog != null && mJoystickSetupDialog.isShowing()) {
            mJoystickSetupDialog.dismiss();
        }
        if (mSetupComkeyPopupWindow != null && mSetupComkeyPopupWindow.isShowing()) {
            mSetupComkeyPopupWindow.dismiss();
        }
        if (mSetupDialogWindow != null) {
            if (mSetupDialogWindow.isShowing()) {
                mSetupDialogWindow.dismiss();
            }
            mSetupDialogWindow = null;
        }
        mSetupDialogWindow = new SetupDialogWindow(mcontext, value, mCommonAdvancedKeyViewList, MyApplication.getmDeviceInfos().getMapVersion(), MyApplication.getmDeviceInfos().getMaxMacro(), comKeyFirst);
        mSetupDialogWindow.setOnClickListener(new SetupDialogWindow.onClickListener() {
            @Override
            public void clickListener(ArrayList<CommonAdvancedKeyView> mCommonAdvancedKeyViewList, int pos, boolean isMacro, boolean isMostKey,
                                      int jWidth, int jHeight, int mapVersion) {
                cleanAllView(); //先移除所有view，防止多个点击事件
                gpsetupdialog.this.mCommonAdvancedKeyViewList = mCommonAdvancedKeyViewList;
                if (isMacro) { //宏按键设置
                    displayMacroKeySetup(pos);
                } else { //添加摇杆或普通按键
                    cleanAllView();
                    comKeyFirst = CommonAdvancedKeyViewUtils.findFirstComKey(gpsetupdialog.this.mCommonAdvancedKeyViewList) == null ? "-1" : CommonAdvancedKeyViewUtils.findFirstComKey(gpsetupdialog.this.mCommonAdvancedKeyViewList).getName();
                    displaySetup();
                }
                mSetupDialogWindow.dismiss();
            }

            @Override
            public void cancel() {
                mSetupDialogWindow.dismiss();
            }
        });
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            mSetupDialogWindow.setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        mSetupDialogWindow.showAtLocation(main, Gravity.CENTER, 0, 0);
    }

    /**
     * Enters macro editing for key code pos: the bar is shown and the menu hidden. For a usage
     * macro, only each usage's first point is shown and macroNum stays 0, so the counter is blank
     * and OK reads "close". Otherwise every point of the key is shown and counted.
     */
    private void displayMacroKeySetup(int pos) {
        ll_macro_setup.setVisibility(View.VISIBLE);
        immenu.setVisibility(View.GONE);
        isSetupMacroKey = true;
        editKeyCode = pos;
        isNewSetupMacroKey = true;
        macroNum = 0;
        if (CommonAdvancedKeyViewUtils.isUsageMacroKey(mCommonAdvancedKeyViewList, pos)) { //多用宏按键
            for (int i = 0; i < mCommonAdvancedKeyViewList.size(); i++) {
                if (mCommonAdvancedKeyViewList.get(i).getProperty() == 13 && mCommonAdvancedKeyViewList.get(i).getKeyCode() == pos && mCommonAdvancedKeyViewList.get(i).getIndex() == 0) { //显示宏按键第0个宏点
                    mCommonAdvancedKeyViewList.get(i).setId(i);
                    mCommonAdvancedKeyViewList.get(i).setSelect(false);
                    redisPlayMap(mCommonAdvancedKeyViewList.get(i));
                }
            }
            macro_setup_ok.setText(mcontext.getResources().getString(R.string.menu_close));
        } else {
            for (int i = 0; i < mCommonAdvancedKeyViewList.size(); i++) { //添加宏按键到主UI
                if (mCommonAdvancedKeyViewList.get(i).getProperty() == 13 && mCommonAdvancedKeyViewList.get(i).getKeyCode() == pos) {
                    mCommonAdvancedKeyViewList.get(i).setId(i);
                    mCommonAdvancedKeyViewList.get(i).setSelect(false);
                    macroNum++;
                    redisPlayMap(mCommonAdvancedKeyViewList.get(i));
                }
            }
        }
        macro_setup_num.setText(macroNum == 0 ? ("") : ("" + macroNum));
    }

    /**
     * Removes the key's last macro point. It then sets the pause of the point before it, index −
     * 1, to 0xFF, and redraws with the usage or plain view.
     */
    private void removeMacroKeyPoint(int pos) {
        CommonAdvancedKeyView macroKey = CommonAdvancedKeyViewUtils.findLastMacroKey(mCommonAdvancedKeyViewList, pos); //找出最后一个宏点索引

        if (macroKey != null) {
            cleanAllView();
            mCommonAdvancedKeyViewList = CommonAdvancedKeyViewUtils.removeLastMacroKeyPoint(mCommonAdvancedKeyViewList, macroKey);
            mCommonAdvancedKeyViewList = CommonAdvancedKeyViewUtils.changeLastMacroKeyPauseTime(mCommonAdvancedKeyViewList, macroKey, macroKey.getKeyCode(), macroKey.getIndex() - 1, 0xFF);
            if (CommonAdvancedKeyViewUtils.isUsageMacroKey(mCommonAdvancedKeyViewList, pos)) {
                displayUsageMacroKeySetup(macroKey);
            } else {
                displayMacroKeySetup(macroKey.getKeyCode());
            }
        }
    }

    /**
     * Sets the pause of the current last point to 5, then appends a new point at the screen centre
     * with index + 1, copying type, usage and motor settings. For usage macros the new point is
     * pre-selected so that displayUsageMacroKeySetup shows it.
     */
    private void addMacroKeyPoint(int pos) {
        CommonAdvancedKeyView macroKey = CommonAdvancedKeyViewUtils.findLastMacroKey(mCommonAdvancedKeyViewList, pos);
        if (macroKey != null) {
            cleanAllView();
            mCommonAdvancedKeyViewList = CommonAdvancedKeyViewUtils.changeLastMacroKeyPauseTime(mCommonAdvancedKeyViewList, macroKey, macroKey.getKeyCode(), macroKey.getIndex(), 5);
            CommonAdvancedKeyView macroKeyView = CommonAdvancedKeyViewUtils.initMacroKeyView(mcontext, macroKey.getKeyCode(), macroKey.getName(), 13,
                    getscreenwh(0) / 2, getscreenwh(1) / 2, macroKey.getMacroKeyType(), 0x06, 0xFF,
                    macroKey.getIndex() + 1, macroKey.isUsageMacroKey(), macroKey.getUsageIndex(), macroKey.getMotorType());
            macroKeyView.setSelect(CommonAdvancedKeyViewUtils.isUsageMacroKey(mCommonAdvancedKeyViewList, pos));
            mCommonAdvancedKeyViewList.add(macroKeyView);
            if (CommonAdvancedKeyViewUtils.isUsageMacroKey(mCommonAdvancedKeyViewList, pos)) {
                displayUsageMacroKeySetup(macroKeyView);
            } else {
                displayMacroKeySetup(macroKey.getKeyCode());
            }
        }
    }

    /**
     * 组合子键属性设置
     */
    @SuppressWarnings("all")
    @SuppressLint("InflateParams")
    private void comkeySetup(CommonAdvancedKeyView value) {
        // Closes the other editors and builds a new combination sub-key popup. Its result copies
        // the motor type onto the first property-8 entry with the same key code.
        if (mJoystickSetupDialog != null && mJoystickSetupDialog.isShowing()) {
            mJoystickSetupDialog.dismiss();
        }
        if (mSetupDialogWindow != null && mSetupDialogWindow.isShowing()) {
            mSetupDialogWindow.dismiss();
        }
        if (mSetupComkeyPopupWindow != null) {
            if (mSetupComkeyPopupWindow.isShowing()) {
                mSetupComkeyPopupWindow.dismiss();
            }
            mSetupComkeyPopupWindow = null;
        }
        mSetupComkeyPopupWindow = new SetupComkeyPopupWindow(mcontext, value);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            mSetupComkeyPopupWindow.setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        mSetupComkeyPopupWindow.setOnClickListener(new SetupComkeyPopupWindow.onClickListener() {
            @Override
            public void clickListener(CommonAdvancedKeyView value) {
                for (int i = 0; i < mCommonAdvancedKeyViewList.size(); i++) {
                    if (mCommonAdvancedKeyViewList.get(i).getKeyCode() == value.getKeyCode() && mCommonAdvancedKeyViewList.get(i).getProperty() == 8) {
                        mCommonAdvancedKeyViewList.get(i).setMotorType(value.getMotorType());
                        break;
                    }
                }
                mSetupComkeyPopupWindow.dismiss();
            }

            @Override
            public void cancel() {
                mSetupComkeyPopupWindow.dismiss();
            }
        });
        mSetupComkeyPopupWindow.showAtLocation(main, Gravity.CENTER, 0, 0);
    }

    /**
     * 摇杆setup
     *
     * @param value
     */
    @SuppressLint("InflateParams")
    private void joystickSetup(CommonAdvancedKeyView value) {
        // Closes the other editors and opens a new joystick editor on the application context.
        // Mode 1 is passed for portrait screens with map version 7 or higher, otherwise 0. Sure
        // merges the edited values into the list and redraws.
        if (mSetupDialogWindow != null && mSetupDialogWindow.isShowing()) {
            mSetupDialogWindow.dismiss();
        }
        if (mSetupComkeyPopupWindow != null && mSetupComkeyPopupWindow.isShowing()) {
            mSetupComkeyPopupWindow.dismiss();
        }
        if (mJoystickSetupDialog != null) {
            if (mJoystickSetupDialog.isShowing()) {
                mJoystickSetupDialog.dismiss();
            }
            mJoystickSetupDialog = null;
        }
        mJoystickSetupDialog = new JoystickSetupDialog(getContext().getApplicationContext(), mCommonAdvancedKeyViewList, value,
                bluetoothdevmanager.isScreenOriatationPortrait(mcontext) && MyApplication.getmDeviceInfos().getMapVersion() >= 7 ? 1 : 0);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            mJoystickSetupDialog.setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        mJoystickSetupDialog.setClickListener(new JoystickSetupDialog.ClickListenerInterface() {
            @Override
            public void cancel() {
                mJoystickSetupDialog.dismiss();
            }

            @Override
            public void sure(CommonAdvancedKeyView value) {
                cleanAllView();
                mCommonAdvancedKeyViewList = CommonAdvancedKeyViewUtils.updateSetupJoystickCommonAdvancedKeyViewValue(mCommonAdvancedKeyViewList, value);
                displaySetup();
                mJoystickSetupDialog.dismiss();
            }
        });
        mJoystickSetupDialog.showAtLocation(main, Gravity.CENTER, 0, 0);
    }

    /**
     * Marks the app as being in a game page (2). On API 23 and later the dialog appears only with
     * overlay permission; without it nothing is shown and the floating window stays. Below 23,
     * show errors are caught and logged.
     */
    @SuppressLint("ApplySharedPref")
    @Override
    public void show() {
        MyApplication.getApplication().isInAppOrGame = 2; //游戏页面
        if (Build.VERSION.SDK_INT >= 23) {
            if (Settings.canDrawOverlays(mcontext)) { //有悬浮窗权限
                super.show();
                MyFloatManager.getInstance(mcontext).setVisibility(View.GONE); //隐藏浮动窗口
            }
        } else {
            try {
                super.show();
                MyFloatManager.getInstance(mcontext).setVisibility(View.GONE); //隐藏浮动窗口
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新本地语言
     */
    public void refreshLanguage() {
        // An empty or null stored code follows the system locale. zh_CN, zh_HK and zh_TW map to
        // language plus country, and any other code is used as a bare language. The default locale
        // and the resource configuration are updated with the deprecated updateConfiguration.
        String code = LocaleUtils.getLanguageLocal(mcontext);
        if (code == null || "".equals(code)) { //自动获取系统语言
            Locale locale = MyApplication.getSystemLocale();
            Locale.setDefault(locale);
            LocaleUtils.updateLocale(mcontext, locale);// 保存设置语言的类型
            Resources resources = mcontext.getResources();// 获取res资源
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();
            config.setLocale(locale);
            resources.updateConfiguration(config, dm);
        } else {
            Locale locale;
            if (code.equalsIgnoreCase("zh_CN")) {
                locale = new Locale("zh", "CN");
            } else if (code.equalsIgnoreCase("zh_HK")) {
                locale = new Locale("zh", "HK");
            } else if (code.equalsIgnoreCase("zh_TW")) {
                locale = new Locale("zh", "TW");
            } else {
                locale = new Locale(code);
            }
            Locale.setDefault(locale);
            LocaleUtils.updateLocale(mcontext, locale);

            Resources resources = mcontext.getResources();// 获取res资源
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();
            config.setLocale(locale);
            resources.updateConfiguration(config, dm);
        }
    }

    //==== 分享预设弹窗  ====//
    public class getSharePresetDialog extends PopupWindow {
        /**
         * Popup where the user enters a share code. A toast appears when the trimmed input reaches
         * exactly 8 characters. Confirm posts the code as "pwd" and closes, and the download link
         * arrives in MSG_ON_GET_SHARE_FILE_DOWNLOAD_URL_SUCCESS. A blank code shows a prompt and
         * the popup stays open.
         */
        private View myView = null;
        private Context mContext = null;
        private TextView tv_cancel;
        private TextView tv_sure;
        private EditText et_pwd_code;

        public getSharePresetDialog(Context context) {
            super(context);
            this.mContext = context;
            init();
        }

        void init() {
            LayoutInflater local = LayoutInflater.from(mContext);
            myView = local.inflate(R.layout.savedialog6, null);
            setContentView(myView);
            setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
            setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            setFocusable(true);
            setCanceledOnTouchOutside(false);
            tv_cancel = (TextView) myView.findViewById(R.id.tv_cancel);
            tv_sure = (TextView) myView.findViewById(R.id.tv_sure);
            et_pwd_code = (EditText) myView.findViewById(R.id.et_pwd_code);
            et_pwd_code.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    int len = et_pwd_code.getText().toString().trim().length();
                    if (len == 8) { // 输入满8个字符时提示
                        MyApplication.showToast(mcontext.getResources().getString(R.string.new_setup_dialog_tip27));
                    }
                }
            });
            tv_sure.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommonUtils.isStringValid(et_pwd_code.getText().toString().trim())) {
                        HashMap<String, Object> reqParams = new HashMap<>(); //请求参数
                        reqParams.put("pwd", et_pwd_code.getText().toString().trim());
                        OkHttpUtil.postRequestObject(myhandler, MSG_ON_GET_SHARE_FILE_DOWNLOAD_URL_SUCCESS, MSG_ON_GET_SHARE_FILE_DOWNLOAD_URL_FAIL, HttpUrlConfig.POST_GET_SHARE_PRESET, reqParams); //获取共享预设下载链接
                        dismiss();
                    } else {
                        MyApplication.showToast(mcontext.getResources().getString(R.string.new_setup_dialog_tip15));
                    }
                }
            });
            tv_cancel.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
}
