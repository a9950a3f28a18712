package com.qx.qgbox.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.screen.ScreenHelper;
import com.qx.qgbox.screen.ScreenUtils;
import com.qx.qgbox.utils.PressureGunUtils;

import java.util.ArrayList;

/**
 * The recoil-detection setup over the game, opened from the floating window. It shows the detect
 * areas of PressureGunUtils (weapon slots, crouch / prone, sight; two frames each) where they lie
 * on the game screen; a frame is moved by dragging it and kept where it is dropped. Automatic
 * mode starts the screen capture the detection works on (ScreenHelper.start), which first asks
 * for the user's consent (ScreenActivity).
 */
public class FloatPressureGunSetupPopup extends PopupWindow {

    /** The detect areas the setup shows, in this order. */
    private static final int[] AREA_INDEXES = {0, 2, 4};

    /**
     * Automatic mode is on. ScreenHelper clears it while the capture consent is asked and sets it
     * once the answer came.
     */
    public boolean auto_checked = false;

    private final Context mContext;
    private final FrameLayout fl_areas;
    private final CheckBox cb_auto;
    private final ArrayList<PressureGunUtils.DetectArea> mDetectAreas = new ArrayList<>();

    public FloatPressureGunSetupPopup(Context context) {
        super(context);
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.float_pressure_gun_setup_popup, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0x33000000));
        setFocusable(false);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        fl_areas = view.findViewById(R.id.float_pg_fl_areas);
        cb_auto = view.findViewById(R.id.float_pg_cb_auto);
        view.findViewById(R.id.float_pg_tv_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDetectAreas(true);
            }
        });
        view.findViewById(R.id.float_pg_tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        cb_auto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked != auto_checked) {
                    setAutoMode(isChecked);
                }
            }
        });
        // the areas are laid out on the landscape screen: its short side picks the size tier
        int[] wh = ScreenUtils.initWidthHeight(false);
        PressureGunUtils.getInstance().initWH(wh[1], wh[0]);
        loadDetectAreas(false);
    }

    /**
     * Shows the setup over the whole screen, the check box as the automatic mode stands now.
     */
    public void show(View parent) {
        cb_auto.setChecked(auto_checked);
        showAtLocation(parent, Gravity.START | Gravity.TOP, 0, 0);
    }

    /**
     * The stored areas, or with isInit the defaults for this screen, which are then stored. Only
     * areas with both frames on this screen are shown and detected.
     */
    private void loadDetectAreas(boolean isInit) {
        mDetectAreas.clear();
        fl_areas.removeAllViews();
        for (int index : AREA_INDEXES) {
            PressureGunUtils.DetectArea area = PressureGunUtils.getInstance().initPressureGunDetectArea(mContext, index, isInit);
            if (!area.isSupportArea()) {
                continue;
            }
            if (isInit) {
                PressureGunUtils.getInstance().saveDetectArea(index, area);
            }
            mDetectAreas.add(area);
            addFrame(area, false);
            addFrame(area, true);
        }
    }

    /**
     * One frame of an area at its place on screen: the first (x0..x1) or the second (x2..x3). The
     * area's y values count from the bottom of the screen.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void addFrame(final PressureGunUtils.DetectArea area, final boolean second) {
        TextView frame = new TextView(mContext);
        frame.setText(second ? area.text2 : area.text);
        frame.setBackgroundResource(second ? area.resId2 : area.resId);
        frame.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(second ? area.getWidth2() : area.getWidth0(),
                second ? area.getHeigth2() : area.getHeigth0());
        lp.leftMargin = second ? area.getX2() : area.getX0();
        lp.topMargin = second ? area.getY2() : area.getY0();
        fl_areas.addView(frame, lp);
        frame.setOnTouchListener(new View.OnTouchListener() {
            private float downRawX, downRawY;
            private int downLeft, downTop;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downRawX = event.getRawX();
                        downRawY = event.getRawY();
                        downLeft = params.leftMargin;
                        downTop = params.topMargin;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        params.leftMargin = downLeft + (int) (event.getRawX() - downRawX);
                        params.topMargin = downTop + (int) (event.getRawY() - downRawY);
                        v.setLayoutParams(params);
                        return true;
                    case MotionEvent.ACTION_UP:
                        int dx = params.leftMargin - downLeft;
                        int dy = params.topMargin - downTop;
                        if (second) {
                            area.x2 += dx;
                            area.x3 += dx;
                            area.y2 -= dy;
                            area.y3 -= dy;
                        } else {
                            area.x0 += dx;
                            area.x1 += dx;
                            area.y0 -= dy;
                            area.y1 -= dy;
                        }
                        PressureGunUtils.getInstance().saveDetectArea(area.index, area);
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    /**
     * On: the detection starts on the areas shown (the capture consent is asked first) and the
     * setup closes so the game is seen. Off: the detection stops.
     */
    private void setAutoMode(boolean on) {
        auto_checked = on;
        MyFloatManager.isPressureGunAI = on && !mDetectAreas.isEmpty();
        if (on) {
            ScreenHelper.getScreenHelper().start(new ArrayList<>(mDetectAreas));
            dismiss();
        }
    }
}
