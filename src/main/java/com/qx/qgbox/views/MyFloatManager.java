package com.qx.qgbox.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.qx.qgbox.R;
import com.qx.qgbox.activity.FirstPageActivity;
import com.qx.qgbox.activity.MyApplication;
import com.qx.qgbox.gamepad.gpsetupdialog;
import com.qx.qgbox.service.bluetoothdevmanager;

/**
 * The floating button over other apps (an overlay window), shown while the "floating button"
 * setting is on. A tap opens its menu: the key-map editor for the connected gamepad (the only
 * way the editor opens from a game), the recoil settings (the home screen's code 202107) and the
 * recoil-detection setup (FloatPressureGunSetupPopup). A drag moves the button. One instance for
 * the whole app; the editor hides it while it is open.
 */
public class MyFloatManager extends LinearLayout {

    /**
     * True while the automatic recoil detection runs (set when its capture starts, cleared when
     * the capture is refused or fails, or mapping stops).
     */
    public static boolean isPressureGunAI = false;

    private static MyFloatManager sInstance;

    private final WindowManager mWindowManager;
    private final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
    private boolean isAdded = false;
    private View ll_menu;
    private FloatPressureGunSetupPopup mPressureGunSetupPopup;

    // drag of the button
    private final int touchSlop;
    private float downRawX, downRawY;
    private int downX, downY;
    private boolean isMoved;

    public static synchronized MyFloatManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MyFloatManager(context.getApplicationContext());
        }
        return sInstance;
    }

    @SuppressLint("ClickableViewAccessibility")
    private MyFloatManager(Context context) {
        super(context);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        LayoutInflater.from(context).inflate(R.layout.float_window_small, this);
        ll_menu = findViewById(R.id.float_ll_menu);
        final View button = findViewById(R.id.float_iv_btn);
        button.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onButtonTouch(event);
            }
        });
        // a tap (a touch that did not drag, or an accessibility click) opens or closes the menu
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_menu.setVisibility(ll_menu.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
        findViewById(R.id.float_tv_key_map).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_menu.setVisibility(GONE);
                openKeyMapEditor();
            }
        });
        findViewById(R.id.float_tv_gun_setup).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_menu.setVisibility(GONE);
                if (FirstPageActivity.mUiHandler != null) {
                    FirstPageActivity.mUiHandler.sendEmptyMessage(FirstPageActivity.MSG_ON_CLICK_PRESSURE_GUN);
                }
            }
        });
        findViewById(R.id.float_tv_pressure_gun).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_menu.setVisibility(GONE);
                showPressureGunSetup();
            }
        });

        // same window types as the editor: TYPE_TOAST below 23, TYPE_SYSTEM_ALERT for 23 to 25,
        // TYPE_APPLICATION_OVERLAY from 26
        if (Build.VERSION.SDK_INT >= 26) {
            mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT >= 23) {
            mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else {
            mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        mParams.format = PixelFormat.RGBA_8888;
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mParams.gravity = Gravity.START | Gravity.TOP;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.x = 0;
        mParams.y = context.getResources().getDisplayMetrics().heightPixels / 3;
    }

    /**
     * Shows the button over other apps. Needs the overlay permission from API 23; without it, or
     * when already shown, nothing happens.
     */
    public void createSmallWindow() {
        if (isAdded) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(getContext())) {
            return;
        }
        ll_menu.setVisibility(GONE);
        mWindowManager.addView(this, mParams);
        isAdded = true;
    }

    /**
     * Takes the button, its menu and the recoil-detection setup off the screen.
     */
    public void removeSmallWindow() {
        if (mPressureGunSetupPopup != null && mPressureGunSetupPopup.isShowing()) {
            mPressureGunSetupPopup.dismiss();
        }
        if (!isAdded) {
            return;
        }
        mWindowManager.removeView(this);
        isAdded = false;
    }

    /**
     * A touch that moves less than the touch slop is a tap (the button's click: it opens or closes
     * the menu); a longer one drags the button.
     */
    private boolean onButtonTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = mParams.x;
                downY = mParams.y;
                isMoved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                if (!isMoved && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    isMoved = true;
                }
                if (isMoved && isAdded) {
                    mParams.x = downX + (int) dx;
                    mParams.y = downY + (int) dy;
                    mWindowManager.updateViewLayout(this, mParams);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!isMoved) {
                    findViewById(R.id.float_iv_btn).performClick();
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * The editor for the gamepad connected now: it reads the map from the device. It is kept in
     * bluetoothdevmanager.mGpsetupdialog, where the link reports the map read and the write to it.
     */
    private void openKeyMapEditor() {
        if (MyApplication.getmDeviceInfos().getmConnectionState() != 1) {
            MyApplication.showToast(getContext().getString(R.string.hw_info_not_connected));
            return;
        }
        // device mode 0 (the keyboard-and-mouse converter) keeps another map the editor cannot show
        if (MyApplication.getmDeviceInfos().getDeviceMode() == 0) {
            MyApplication.showToast(getContext().getString(R.string.float_menu_key_map_unsupported));
            return;
        }
        if (bluetoothdevmanager.mGpsetupdialog != null) {
            if (bluetoothdevmanager.mGpsetupdialog.isShowing()) {
                return;
            }
            bluetoothdevmanager.mGpsetupdialog.cancel();
        }
        bluetoothdevmanager.isFormPresetList = false;
        // the editor's work-mode loop runs while isTest holds; its save and exit clear it
        gpsetupdialog.isTest = true;
        bluetoothdevmanager.mGpsetupdialog = new gpsetupdialog(getContext());
        bluetoothdevmanager.mGpsetupdialog.show();
    }

    /**
     * Opens the recoil-detection setup, or closes it when open. The home screen holds it, where
     * the screen capture reports its automatic mode.
     */
    private void showPressureGunSetup() {
        if (mPressureGunSetupPopup == null) {
            mPressureGunSetupPopup = new FloatPressureGunSetupPopup(getContext());
        }
        if (FirstPageActivity.getInstance() != null) {
            FirstPageActivity.getInstance().floatPressureGunSetupPopup = mPressureGunSetupPopup;
        }
        if (mPressureGunSetupPopup.isShowing()) {
            mPressureGunSetupPopup.dismiss();
        } else {
            mPressureGunSetupPopup.show(this);
        }
    }
}
