package com.qx.qgbox.activity;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.qx.qgbox.entitys.ActivateModuleFirmWareInfo;
import com.qx.qgbox.entitys.DeviceInfos;
import com.qx.qgbox.entitys.DeviceList;
import com.qx.qgbox.entitys.FWInfo;
import com.qx.qgbox.entitys.ICInfo;
import com.qx.qgbox.entitys.OfficialGamePreset;
import com.qx.qgbox.entitys.Phone;
import com.qx.qgbox.entitys.ScreenProjectionBean;
import com.qx.qgbox.entitys.SpecialDeviceInfo;
import com.qx.qgbox.utils.CrashHandler;
import com.qx.qgbox.utils.DeviceUtils;
import com.qx.qgbox.utils.LocaleUtils;
import com.qx.qgbox.utils.MarketUtil;
import com.qx.qgbox.utils.StartMarketUtil;
import com.qx.qgbox.views.CommonAdvancedKeyView;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The application: holds the app-wide state every screen shares (the connected device's
 * DeviceInfos, the phone, the preset and firmware lists, the key-map bit counts, the V3.1 device
 * list...), the MMKV store "MyID", a worker pool and a main-thread Handler.
 */
public class MyApplication extends Application {

    /** MMKV id shared with MainActivity, FirstPageActivity and the firmware screens. */
    public static final String KV_ID = "MyID";
    /** MMKV key of the V3.1 (screen adaptation) model list; FirstPageActivity writes it too. */
    public static final String KEY_V31_DEVICES_LIST = "v31DevicesList";
    /** MMKV key of the question device model list. */
    public static final String KEY_QUESTION_DEVICES_LIST = "questionDevicesList";

    /** Default BLE ATT MTU, used until the server gives one. */
    private static final int DEFAULT_MTU = 23;
    /** USB packet size of the wired link. */
    private static final int USB_PACKAGE_SIZE = 64;

    private static MyApplication sApplication;
    private static MMKV kv;

    private static DeviceInfos mDeviceInfos = new DeviceInfos();
    private static Phone mPhone;
    private static Date installTime;
    private static Locale systemLocale = Locale.getDefault();

    private static ArrayList<OfficialGamePreset> mOfficialGamePresetList = new ArrayList<>();
    private static ArrayList<ICInfo> icInfoList;
    private static ArrayList<SpecialDeviceInfo> specialDeviceInfoList;
    /** The SunYes Max converters' BLE names, built in until the server's list replaces them. */
    private static ArrayList<String> sunYesMaxDeviceList = builtInSunYesMaxDevices();
    private static Set<String> v31DevicesList = new HashSet<>();
    private static Set<String> questionDevicesList = new HashSet<>();

    private static ArrayList<FWInfo> mTestFWInfoList = new ArrayList<>();
    private static ArrayList<FWInfo> fWInfoList = new ArrayList<>();
    private static ArrayList<ActivateModuleFirmWareInfo> activateModuleFirmWareInfoList = new ArrayList<>();
    private static HashMap<String, String> otaParams = new HashMap<>();
    private static List<Integer> devSupKeyCodeList;

    // Key-map sizes of the connected device, set by FirstPageActivity.initBaseData.
    private static int macroBitNum, motorBitNum, baseNum, dataNum, yushu, piaNum;
    private static int mtuNum = DEFAULT_MTU;

    private static byte[] saveData, gpDatapro, datapro;

    private static boolean isPortraitScreen, isReverseConversionPreset, isSaveCommonPreset, isPickerLanguage;
    /**
     * Nothing in the app sets it, so the mode commands that depend on it are always sent.
     */
    private static boolean isFirstDesk = true;

    /** Set while a key test screen is open: the home screen sends the device nothing then. */
    public static boolean isTestKeyMode = false;

    /** 1 while the home screen is in front, 2 while the key-map editor is open over a game. */
    public int isInAppOrGame;
    /** Screen projection setting: 1 adapt to the projection, 2 keep the phone's layout. */
    public int currentScreenProjectionSettingMode;

    private ThreadPoolExecutor threadPoolExecutor;
    private Handler handler;
    private ScreenProjectionBean screenProjectionBean;
    private ArrayList<CommonAdvancedKeyView> unusedKeyViewList = new ArrayList<>();
    private boolean activationMode;
    private Toast toast;

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
        // The system language, read before any screen applies the one the user picked.
        systemLocale = currentLocale(Resources.getSystem().getConfiguration());
        MMKV.initialize(this);
        kv = MMKV.mmkvWithID(KV_ID, MMKV.MULTI_PROCESS_MODE);
        CrashHandler.getInstance().init(this);

        handler = new Handler(Looper.getMainLooper());
        threadPoolExecutor = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        screenProjectionBean = new ScreenProjectionBean();

        // A fresh process starts with no device and empty lists.
        mDeviceInfos = new DeviceInfos();
        mPhone = new Phone(DeviceUtils.getDeviceBrand(), DeviceUtils.getSystemModel(), DeviceUtils.getSystemVersion(),
                DeviceUtils.getHarmonyVersion(), DeviceUtils.isHarmonyOs(), getResolution());
        mDeviceInfos.setmPhone(mPhone);
        mOfficialGamePresetList = new ArrayList<>();
        sunYesMaxDeviceList = builtInSunYesMaxDevices();
        v31DevicesList = new HashSet<>();
        questionDevicesList = new HashSet<>();
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            installTime = new Date(info.firstInstallTime);
        } catch (Exception e) {
            installTime = new Date();
        }

        // Strings read from the application context follow the picked language too.
        String language = LocaleUtils.getLanguageLocal(this);
        if (!language.isEmpty()) {
            LocaleUtils.updateLocale(this, LocaleUtils.toLocale(language));
        }
    }

    /**
     * Called once the user has agreed to the privacy policy: loads the lists kept on the phone
     * (the V3.1 and question device lists) until the server's lists arrive.
     */
    public static void initData() {
        if (sApplication == null) {
            return;
        }
        sApplication.initV31DeviceByLocal();
        sApplication.initQuestionDeviceListByLocal();
    }

    // ===== V3.1 and question device lists =====

    /**
     * The server's V3.1 list replaces the current one and is kept for the next start without
     * network.
     */
    public void initV31DeviceList(ArrayList<DeviceList> deviceLists) {
        v31DevicesList.clear();
        for (DeviceList deviceList : deviceLists) {
            if (deviceList != null && deviceList.getModel() != null && !deviceList.getModel().isEmpty()) {
                v31DevicesList.add(deviceList.getModel());
            }
        }
        getKv().encode(KEY_V31_DEVICES_LIST, v31DevicesList);
    }

    /** The V3.1 list last kept on the phone (by the server's answer or the screen adaptation switch). */
    public void initV31DeviceByLocal() {
        Set<String> stored = getKv().decodeStringSet(KEY_V31_DEVICES_LIST);
        v31DevicesList.clear();
        if (stored != null) {
            v31DevicesList.addAll(stored);
        }
    }

    /** The server's question device list; a list that could not be read falls back to the kept one. */
    public void setQuestionDeviceList(ArrayList<DeviceList> deviceLists) {
        if (deviceLists == null) {
            initQuestionDeviceListByLocal();
            return;
        }
        questionDevicesList.clear();
        for (DeviceList deviceList : deviceLists) {
            if (deviceList != null && deviceList.getModel() != null && !deviceList.getModel().isEmpty()) {
                questionDevicesList.add(deviceList.getModel());
            }
        }
        getKv().encode(KEY_QUESTION_DEVICES_LIST, questionDevicesList);
    }

    public void initQuestionDeviceListByLocal() {
        Set<String> stored = getKv().decodeStringSet(KEY_QUESTION_DEVICES_LIST);
        questionDevicesList.clear();
        if (stored != null) {
            questionDevicesList.addAll(stored);
        }
    }

    public static Set<String> getV31DevicesList() {
        return v31DevicesList;
    }

    // ===== app-wide services =====

    public static MyApplication getApplication() {
        return sApplication;
    }

    public static MMKV getKv() {
        if (kv == null) {
            kv = MMKV.mmkvWithID(KV_ID, MMKV.MULTI_PROCESS_MODE);
        }
        return kv;
    }

    public ThreadPoolExecutor getThreadPoolExecutor() {
        return threadPoolExecutor;
    }

    public Handler getHandler() {
        return handler;
    }

    /** The phone screen's rotation, one of Surface.ROTATION_0/90/180/270. */
    public int getRotation() {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay().getRotation();
    }

    public ScreenProjectionBean getScreenProjectionBean() {
        return screenProjectionBean;
    }

    public ArrayList<CommonAdvancedKeyView> getUnusedKeyViewList() {
        return unusedKeyViewList;
    }

    public void setUnusedKeyViewList(ArrayList<CommonAdvancedKeyView> unusedKeyViewList) {
        this.unusedKeyViewList = unusedKeyViewList;
    }

    public boolean isActivationMode() {
        return activationMode;
    }

    public void setActivationMode(boolean activationMode) {
        this.activationMode = activationMode;
    }

    /** Opens pkg in Google Play, or its Play page in a browser when Play is not installed. */
    public void transferToGooglePlay(String pkg) {
        if (!MarketUtil.toMarket(this, pkg, "com.android.vending")) {
            StartMarketUtil.openBrowser(this, "https://play.google.com/store/apps/details?id=" + pkg);
        }
    }

    /** Shows msg briefly, replacing a toast this method showed before; callable from any thread. */
    public static void showToast(final String msg) {
        final MyApplication app = sApplication;
        if (app == null) {
            return;
        }
        app.handler.post(new Runnable() {
            @Override
            public void run() {
                if (app.toast != null) {
                    app.toast.cancel();
                }
                app.toast = Toast.makeText(app, msg, Toast.LENGTH_SHORT);
                app.toast.show();
            }
        });
    }

    /** Shows msg as a plain system toast of its own (used over other apps); callable from any thread. */
    public static void showSystemToast(final String msg) {
        final MyApplication app = sApplication;
        if (app == null) {
            return;
        }
        app.handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(app, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    // ===== device and phone =====

    public static DeviceInfos getmDeviceInfos() {
        return mDeviceInfos;
    }

    public static Phone getmPhone() {
        return mPhone;
    }

    public static Date getInstallTime() {
        return installTime;
    }

    public static Locale getSystemLocale() {
        return systemLocale;
    }

    public static ArrayList<ICInfo> getICInfoList() {
        return icInfoList;
    }

    public static void setICInfoList(ArrayList<ICInfo> list) {
        icInfoList = list;
    }

    public static ArrayList<SpecialDeviceInfo> getSpecialDeviceInfoList() {
        return specialDeviceInfoList;
    }

    public static void setSpecialDeviceInfoList(ArrayList<SpecialDeviceInfo> list) {
        specialDeviceInfoList = list;
    }

    public static ArrayList<String> getSunYesMaxDeviceList() {
        return sunYesMaxDeviceList;
    }

    private static ArrayList<String> builtInSunYesMaxDevices() {
        ArrayList<String> names = new ArrayList<>();
        names.add("SUNYES-MAX");
        names.add("SUNYES-MAX-PRO");
        return names;
    }

    /** Whether the BLE name is one of the SUNYES MAX names (case ignored). */
    public static boolean isSunYesMaxDevice(String bleName) {
        if (bleName == null) {
            return false;
        }
        for (String name : sunYesMaxDeviceList) {
            if (bleName.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    public static List<Integer> getDevSupKeyCodeList() {
        return devSupKeyCodeList;
    }

    public static void setDevSupKeyCodeList(ArrayList<Integer> list) {
        devSupKeyCodeList = list;
    }

    // ===== presets and firmware =====

    public static ArrayList<OfficialGamePreset> getmOfficialGamePresetList() {
        return mOfficialGamePresetList;
    }

    public static ArrayList<FWInfo> getmTestFWInfoList() {
        return mTestFWInfoList;
    }

    public static void setmTestFWInfoList(ArrayList<FWInfo> list) {
        mTestFWInfoList = list;
    }

    public static void setfWInfoList(ArrayList<FWInfo> list) {
        fWInfoList = list;
    }

    public static ArrayList<ActivateModuleFirmWareInfo> getActivateModuleFirmWareInfoList() {
        return activateModuleFirmWareInfoList;
    }

    public static void setActivateModuleFirmWareInfoList(ArrayList<ActivateModuleFirmWareInfo> list) {
        activateModuleFirmWareInfoList = list;
    }

    public static HashMap<String, String> getOtaParams() {
        return otaParams;
    }

    public static void setOtaParams(HashMap<String, String> params) {
        otaParams = params;
    }

    // ===== key-map sizes and buffers =====

    public static int getMacroBitNum() {
        return macroBitNum;
    }

    public static void setMacroBitNum(int num) {
        macroBitNum = num;
    }

    public static int getMotorBitNum() {
        return motorBitNum;
    }

    public static void setMotorBitNum(int num) {
        motorBitNum = num;
    }

    public static int getBaseNum() {
        return baseNum;
    }

    public static void setBaseNum(int num) {
        baseNum = num;
    }

    public static int getDataNum() {
        return dataNum;
    }

    public static void setDataNum(int num) {
        dataNum = num;
    }

    public static void setYushu(int num) {
        yushu = num;
    }

    public static void setPiaNum(int num) {
        piaNum = num;
    }

    /** The MTU the app asks the BLE link for (the server's value, 23 until it answers). */
    public static int getMtuNum() {
        return mtuNum;
    }

    public static void setMtuNum(int num) {
        mtuNum = num;
    }

    /** MTU the map transfer over BLE is cut to (chunks of this minus 6). */
    public static int getMtuNumSize() {
        return mtuNum;
    }

    /** MTU of the CH573 firmware transfer. */
    public static int getUpdateMtu() {
        return mtuNum;
    }

    /** Packet size of the wired (USB) link (chunks of this minus 5). */
    public static int getPackageSize() {
        return USB_PACKAGE_SIZE;
    }

    /** The map last sent to the device. */
    public static void setSaveData(byte[] data) {
        saveData = data;
    }

    public static byte[] getGpDatapro() {
        return gpDatapro;
    }

    public static void setGpDatapro(byte[] data) {
        gpDatapro = data;
    }

    public static byte[] getDatapro() {
        return datapro;
    }

    public static void setDatapro(byte[] data) {
        datapro = data;
    }

    // ===== editor flags =====

    public static boolean isIsPortraitScreen() {
        return isPortraitScreen;
    }

    public static void setIsPortraitScreen(boolean portrait) {
        isPortraitScreen = portrait;
    }

    public static boolean isIsReverseConversionPreset() {
        return isReverseConversionPreset;
    }

    public static void setIsReverseConversionPreset(boolean reverse) {
        isReverseConversionPreset = reverse;
    }

    public static boolean isIsSaveCommonPreset() {
        return isSaveCommonPreset;
    }

    public static void setIsSaveCommonPreset(boolean save) {
        isSaveCommonPreset = save;
    }

    public static boolean isIsPickerLanguage() {
        return isPickerLanguage;
    }

    public static void setIsPickerLanguage(boolean picker) {
        isPickerLanguage = picker;
    }

    public static boolean isIsFirstDesk() {
        return isFirstDesk;
    }

    // ===== helpers =====

    private String getResolution() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            windowManager.getDefaultDisplay().getRealMetrics(dm);
        } else {
            windowManager.getDefaultDisplay().getMetrics(dm);
        }
        return Math.max(dm.widthPixels, dm.heightPixels) + "x" + Math.min(dm.widthPixels, dm.heightPixels);
    }

    private static Locale currentLocale(Configuration configuration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        }
        return configuration.locale;
    }
}
