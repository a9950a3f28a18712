/*
 * Singleton that watches the system's displays for a presentation (screen-projection) display and
 * asks the user whether to use it. checkScreenProjection stores the context, registers a
 * DisplayManager listener once and scans the displays already present. When a display is found,
 * parseDisplay works out its size and rotation, and setScreenProjectionData caches them and,
 * through initCheckStatus, shows a status dialog. The user's answer in that dialog goes to
 * setScreenProjectionConnectedData, which copies the cached values into the application's
 * ScreenProjectionBean. checkScreenProjection must run first, because the dialog code reads the
 * context it stores.
 */
package com.qx.qgbox.utils;

import android.content.Context;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.Surface;

import com.qx.qgbox.R;
import com.qx.qgbox.activity.FirstPageActivity;
import com.qx.qgbox.activity.MyApplication;
import com.qx.qgbox.entitys.PresentationBean;
import com.qx.qgbox.entitys.ScreenProjectionBean;
import com.qx.qgbox.service.bluetoothdevmanager;
import com.qx.qgbox.utils.notchlib.RomUtils;
import com.qx.qgbox.views.CheckScreenProjectionStatusDialog;
import com.qx.qgbox.views.CustomDialog;

import java.util.ArrayList;

public class CheckScreenProjectionManager {
    /**
     * Rotation of the last display passed to parseDisplay, read from Display.getRotation.
     */
    public int displayRotation;
    /**
     * Values cached by setScreenProjectionData and held until the user answers the dialog;
     * setScreenProjectionConnectedData then copies them into the ScreenProjectionBean.
     */
    private int screenWidth, screenHeight, screenRotation;
    private String TVName;
    /**
     * One-shot flags: each is set just before setScreenProjectionData and cleared by
     * initCheckStatus when it shows the matching dialog. The connect flag wins if both are set.
     */
    private boolean isShowConnectDialogTip,isShowCloseDialogTip;
    /**
     * Projection state: 0 before any detection, 1 after a display is lost or is missing, 2 while a
     * presentation display is in use. Only states 0 and 1 let parseDisplay raise a new connect
     * dialog.
     */
    private int isScreenProjection;
    private DisplayManager.DisplayListener displayListener;
    private static volatile CheckScreenProjectionManager manager;
    CheckScreenProjectionStatusDialog mStatusDialog;
    private Display presentationDisplay;
    private Context mContent;
    private CustomDialog foldScreenDialog;
    private PresentationBean presentationDataBean;

    private CheckScreenProjectionManager() {
    }

    /**
     * Double-checked locking on the volatile field, so every caller shares one instance and with
     * it the cached display and dialog state.
     */
    public static CheckScreenProjectionManager getInstance() {
        if (null == manager) {
            synchronized (CheckScreenProjectionManager.class) {
                if (null == manager) {
                    manager = new CheckScreenProjectionManager();
                }
            }
        }
        return manager;
    }


    /**
     * Only the first bean is used. If its type has bit 0x100 and its display name is empty or
     * equals the current presentation display's name, an open status dialog is closed through the
     * "not connected" path with isInApp 0.
     */
    public void matchBrandModel(ArrayList<PresentationBean> dataBeanList,Context context){
        try {
            if (dataBeanList!=null&&!dataBeanList.isEmpty()){
                presentationDataBean=dataBeanList.get(0);
                MyLog.d("presentationDataBean:"+presentationDataBean.toString());
                if ((presentationDataBean.getType()&0x100)==0x100&&presentationDisplay!=null&&
                        (TextUtils.isEmpty(presentationDataBean.getDisplayPresentName()) ||
                                presentationDisplay.getName().equals(presentationDataBean.getDisplayPresentName()))){
                    if(mStatusDialog!=null&&mStatusDialog.isShowing()){
                            // isInApp is 0 here, so the bluetooth dialogs are not dismissed and
                            // the app does not go home.
                            setScreenProjectionConnectedData(false,0);
                    }
                }

            }


        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Safe to call repeatedly: the listener is created and registered only on the first call, but
     * the context is replaced on every call.
     */
    public void checkScreenProjection(Context mContent) {
        this.mContent = mContent;
        DisplayManager displayManager = (DisplayManager) mContent.getSystemService(Context.DISPLAY_SERVICE);
        if (null == displayListener) {
            displayListener = new DisplayManager.DisplayListener() {
                @Override
                public void onDisplayAdded(int displayId) {

                    Display tempDisplay = displayManager.getDisplay(displayId);


                    MyLog.d("onDisplayAdded:" + displayId+tempDisplay);

                    // Id 0 is Display.DEFAULT_DISPLAY and -1 is Display.INVALID_DISPLAY, so only
                    // other, valid displays are considered.
                    if (tempDisplay != null && tempDisplay.getDisplayId() != 0
                            && tempDisplay.getDisplayId() != -1 && tempDisplay.isValid()) {
                        // A new display counts only if it is a powered-on presentation display and
                        // the device connection state is 1.
                        if ((tempDisplay.getFlags() & Display.FLAG_PRESENTATION) == Display.FLAG_PRESENTATION
                                && tempDisplay.getState() == Display.STATE_ON
                                && MyApplication.getmDeviceInfos().getmConnectionState() == 1) {
                            parseDisplay(tempDisplay);
                        }
                    }
                }


                @Override
                public void onDisplayRemoved(int displayId) {


                    MyLog.d("onDisplayRemoved:" + displayId);
                    // A removal only matters while projecting. Any display's removal in state 2
                    // clears the cached size, sets state 1 and queues the close dialog.
                    if (isScreenProjection == 2) {
                        isShowCloseDialogTip = true;
                        setScreenProjectionData(0, 0, 0, "", 1);
                    }
                }

                @Override
                public void onDisplayChanged(int displayId) {
                }
            };
            // A null handler makes callbacks arrive on the calling thread's looper.
            displayManager.registerDisplayListener(displayListener, null);
        }
        boolean find = false;
        Display[] displays = displayManager.getDisplays();
        if (null != displays) {
            // Stops at the first matching display, so with several presentation displays only the
            // earliest in the returned array is used.
            for (Display display : displays) {
                if (display.getDisplayId() != 0 && display.getDisplayId() != -1
                        && display.getState() == Display.STATE_ON && display.isValid()) {
                    if ((display.getFlags() & Display.FLAG_PRESENTATION) == Display.FLAG_PRESENTATION) {
                        find = true;
                        parseDisplay(display);
                        break;
                    }
                }
            }
        }


        // Nothing found while in state 2 is handled like a removal.
        if (!find) {
            MyLog.d("投屏测试-000-不是或没有投屏设备");
            if (isScreenProjection == 2) {
                isShowCloseDialogTip = true;
                setScreenProjectionData(0, 0, 0, "", 1);
            }
        }
    }

    private void parseDisplay(Display display) {
        //连接投屏
        MyLog.d("投屏测试-External display detected: " + display.toString());

        TVName = display.getName();
        Point outSize = new Point();
        display.getSize(outSize);
        presentationDisplay = display;
        displayRotation = display.getRotation();
        int androidSdkRotation = MyApplication.getApplication().getRotation();
        MyLog.d("投屏测试-当前设备的名称-" + TVName + ";display.getRotation--" + displayRotation + ";rotation-" + androidSdkRotation);
        MyLog.d("投屏测试-当前设备的名称-" + outSize.x + ";display.getRotation--" + outSize.y);

        /**
         * 特殊屏幕
         */
        int tempHeight, tempWidth;
        // Example with display rotation 0, no special TV, and outSize 2400x1080: if the app
        // rotation is 0 the result is 1080 wide and 2400 high, otherwise 2400 by 1080.
        if (displayRotation == Surface.ROTATION_0) {
            if (ScreenProjectionUtils.getInstance().isXiaomiSpecialTv(TVName)) {
                tempWidth = 1920;
                tempHeight = 1080;
            } else if (androidSdkRotation == Surface.ROTATION_0) {
                tempWidth = Math.min(outSize.x, outSize.y);
                tempHeight = Math.max(outSize.x, outSize.y);
            } else {
                tempWidth = Math.max(outSize.x, outSize.y);
                tempHeight = Math.min(outSize.x, outSize.y);
            }

        } else {

            // With a non-zero display rotation the height is always the reported y. The width is
            // forced to 1920 on vivo ROMs or the special Xiaomi TVs, and is the reported x
            // otherwise.
            if (RomUtils.isVivo()||ScreenProjectionUtils.getInstance().isXiaomiSpecialTv(TVName)) {
                tempWidth = 1920;
            } else {
                tempWidth = outSize.x;
            }
            tempHeight = outSize.y;
        }

        // The stored rotation is the application's rotation, not the display's.
        int finalRotation = androidSdkRotation;
        int realWidth = tempWidth;
        int realHeight = tempHeight;


        // A zero size aborts before any state changes, although TVName, presentationDisplay and
        // displayRotation were already updated above.
        if (tempWidth == 0 || tempHeight == 0) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MyLog.d("getPhysicalWidth-" + display.getMode().getPhysicalWidth() + ";getPhysicalHeight-" + display.getMode().getPhysicalHeight());
        }
        MyLog.d("" + realWidth + ";height-" + realHeight + "" + finalRotation);


        MyLog.d("isScreenProjection:" + isScreenProjection);
        // In state 2 a repeated detection changes no cached size and shows no new dialog.
        if (isScreenProjection == 1 || isScreenProjection == 0) {
            isShowConnectDialogTip=true;
            setScreenProjectionData(realWidth, realHeight, finalRotation,TVName, 2);
        }
    }

    private void setScreenProjectionData(int screenWidth, int screenHeight, int screenRotation,String tvName, int isScreenProjection) {

        this.screenWidth=screenWidth;
        this.screenHeight=screenHeight;
        this.screenRotation=screenRotation;
        this.isScreenProjection=isScreenProjection;
        TVName=tvName;
        // A matching PresentationBean (bit 0x100 and a matching or empty name) suppresses the
        // dialog. The cached values and state are still updated first, so matchBrandModel can
        // apply them later.
        if (presentationDisplay!=null&&presentationDataBean!=null&&(TextUtils.isEmpty(presentationDataBean.getDisplayPresentName()) ||
                presentationDisplay.getName().equals(presentationDataBean.getDisplayPresentName()))&&
                (presentationDataBean.getType()&0x100)==0x100){
            return;
        }
        getInstance().initCheckStatus(mContent);
    }

    public void initCheckStatus(Context mContent) {
        // Value 1 selects the in-app tip and dialog mode. Any other value selects the in-game
        // variant.
        int isInAppOrGame = MyApplication.getApplication().isInAppOrGame;

        // Dialogs appear only while the device connection state is 1. Otherwise the pending flags
        // stay set until a later call.
        if (MyApplication.getmDeviceInfos().getmConnectionState() == 1) {
            if (isShowConnectDialogTip) {
                isShowConnectDialogTip = false;
                createCheckScreenProjectionDialog(false, R.string.check_screen_projection_start_in_app,
                        R.string.check_screen_projection_start_in_game, isInAppOrGame);
            } else if (isShowCloseDialogTip) {
                isShowCloseDialogTip = false;
                createCheckScreenProjectionDialog(true, R.string.check_screen_projection_close_in_app,
                        R.string.check_screen_projection_close_in_game, isInAppOrGame);
            }
        }
    }

    public void createCheckScreenProjectionDialog(boolean isCancelGone, int inAppTips, int inGameTips, int isInApp) {
        Context mContent=this.mContent;
        String tip = isInApp == 1 ? mContent.getString(inAppTips) : mContent.getString(inGameTips);
        // An existing dialog is reused, and its text and mode come only from the first
        // construction.
        if (mStatusDialog == null) {
            mStatusDialog = new CheckScreenProjectionStatusDialog(mContent, mContent.getString(R.string.op46),
                    tip, mContent.getResources().getDrawable(R.drawable.ic_launcher), isInApp);
        }

        // The listener is attached again on each call, so the callbacks capture this call's
        // isInApp.
        mStatusDialog.setClicklistener(new CheckScreenProjectionStatusDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                // Confirm connects only in state 2. Confirming the close dialog (state 1) takes
                // the disconnect path.
                setScreenProjectionConnectedData(isScreenProjection == 2, isInApp);
            }

            @Override
            public void doCancel() {
                setScreenProjectionConnectedData(false, isInApp);
            }
        });

        mStatusDialog.show();
        if (isCancelGone) {
            // Applied after show(), and only for the close dialog, which offers just a confirm
            // action.
            mStatusDialog.setCancelGone();
        }

    }


    /**
     * Always dismisses and clears mStatusDialog at the end, so callers must make sure a dialog
     * exists. The next dialog will be built fresh.
     */
    private void setScreenProjectionConnectedData(boolean isConnect, int isInApp) {
        ScreenProjectionBean screenProjectionBean = MyApplication.getApplication().getScreenProjectionBean();
        screenProjectionBean.setScreenProjectionRotation(screenRotation);
        screenProjectionBean.setScreenProjectionHeight(screenHeight);
        screenProjectionBean.setScreenProjectionWidth(screenWidth);
        screenProjectionBean.setScreenProjectionName(TVName);
        if (MyApplication.getApplication().isActivationMode()) {
            screenProjectionBean.setActivationModeShow(true);
        }
        if (isConnect) {
            // On connect, the stored open state is 2. The device model is removed from the V31
            // list for a Mate 30 with a Huawei screen or in activation mode, and added otherwise.
            screenProjectionBean.setOpenScreenProjection(isScreenProjection);
            MyApplication.getApplication().currentScreenProjectionSettingMode = 1;
            if (ScreenProjectionUtils.getInstance().isMate30AndScreenHw()
                    || MyApplication.getApplication().isActivationMode()) {
                MyApplication.getV31DevicesList().remove(DeviceUtils.getSystemModel());
            } else {
                MyApplication.getV31DevicesList().add(DeviceUtils.getSystemModel());
            }

        } else {
            screenProjectionBean.setOpenScreenProjection(isScreenProjection);
            // The second call overrides the first, so a declined or lost projection always stores
            // 1.
            screenProjectionBean.setOpenScreenProjection(1);
            MyApplication.getApplication().currentScreenProjectionSettingMode = 2;
            MyApplication.getV31DevicesList().remove(DeviceUtils.getSystemModel());
        }

        // In game mode (2), the bluetooth manager's indicator and setup dialogs are closed before
        // returning to the first page.
        if (isInApp == 2) {
            if (null != bluetoothdevmanager.mGpindicatordialog && bluetoothdevmanager.mGpindicatordialog.isShowing()) {
                bluetoothdevmanager.mGpindicatordialog.dismiss();
            }
            if (null != bluetoothdevmanager.mGpsetupdialog && bluetoothdevmanager.mGpsetupdialog.isShowing()) {
                bluetoothdevmanager.mGpsetupdialog.dismiss();
            }
            FirstPageActivity.goHome(MyApplication.getApplication());
        }

        mStatusDialog.dismiss();
        mStatusDialog = null;

    }


    /**
     * Returns 0, 1 or 2 as described on the field.
     */
    public int getIsScreenProjection() {
        return isScreenProjection;
    }
}
