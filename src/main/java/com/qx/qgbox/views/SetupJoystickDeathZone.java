/*
 * Shows a popup where the user edits dead-zone values for up to two joysticks and the L2 and R2
 * triggers, then packs them into a 20-byte command. The constructor inflates the layout, sizes the
 * window and wires every button and slider to shared int fields. initUi then takes the device's
 * current dead-zone array, keeps it, clamps each value against the limits from
 * MyApplication.getmDeviceInfos() and shows only the sections the device supports. Sliders and
 * plus and minus buttons all write the same fields. The confirm button reads them back into a
 * command for the registered ClickListenerInterface, so setOnClickListener and initUi must both
 * run before confirm or cancel is pressed.
 */
package com.qx.qgbox.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.activity.MyApplication;
import com.qx.qgbox.utils.CommonUtils;
import com.qx.qgbox.utils.MyLog;

import java.util.Locale;

//自定义PopupWindow
public class SetupJoystickDeathZone extends PopupWindow {
    /**
     * Receives the confirm and cancel results; onClick calls it without a null check, so it has to
     * be registered through setOnClickListener before any of those buttons is pressed.
     */
    private  ClickListenerInterface clickListenerInterface;
    private View mView;
    private Context context;
    private LinearLayout ll_joystick_death_zone_setup,ll_left_joystick_death_zone_setup,ll_right_joystick_death_zone_setup,ll_r2_l2_death_zone_setup,ll_r2_death_zone_setup,ll_l2_death_zone_setup;
    private TextView tv_right_joystick_mid_dz,tv_right_joystick_mid_dz_up,tv_right_joystick_mid_dz_down,tv_right_joystick_lr_dz,tv_right_joystick_lr_dz_up,tv_right_joystick_lr_dz_down;
    private TextView tv_left_joystick_mid_dz,tv_left_joystick_mid_dz_up,tv_left_joystick_mid_dz_down,tv_left_joystick_lr_dz,tv_left_joystick_lr_dz_up,tv_left_joystick_lr_dz_down;
    private TextView tv_r2_key_dz,tv_r2_key_dz_up,tv_r2_key_dz_down,tv_r2_key_dz_min,tv_r2_key_dz_min_up,tv_r2_key_dz_min_down;
    private TextView tv_l2_key_dz,tv_l2_key_dz_up,tv_l2_key_dz_down,tv_l2_key_dz_min,tv_l2_key_dz_min_up,tv_l2_key_dz_min_down;
    private TextView tv_setup_death_zone_cancel,tv_setup_death_zone_sure;
    private SeekBar sp_right_joystick_mid_dz,sp_right_joystick_lr_dz,sp_left_joystick_mid_dz,sp_left_joystick_lr_dz;
    private SeekBar sp_r2_key_dz,sp_r2_key_dz_min,sp_l2_key_dz,sp_l2_key_dz_min;

    private String locale = null;
    /**
     * Array given to initUi, held by reference; index 19 is read again on confirm to choose which
     * trigger bytes to fill, so a confirm before initUi has nothing to read.
     */
    private int[] deathZoneCmdData;

    /**
     * Working values in the same units as the device array; a slider stores progress times ten, so
     * a slider at 7 leaves 70 here.
     */
    private int rightJoystickMidDeathZone = 0,rightJoystickLRDeathZone = 0,leftJoystickMidDeathZone = 0,leftJoystickLRDeathZone = 0;
    private int R2RTDeathZone = 0,R2RTDeathZoneMin = 0,L2LTDeathZone = 0,L2LTDeathZoneMin = 0;

    /**
     * Filled in the constructor; only its second element is used, as the width the popup is sized
     * from.
     */
    int[] resolution = new int[2];

    /**
     * Builds the popup; every value field starts at zero and the sections keep their layout
     * defaults until initUi loads real data.
     */
    public SetupJoystickDeathZone(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        mView = inflater.inflate(R.layout.setup_joystick_death_zone_layout, null);
        this.setContentView(mView);
        resolution = CommonUtils.getPhoneResolution(context, 1);
        // Width is 98 percent of the second returned value, in integer math: 1080 gives 105840 /
        // 100 = 1058 pixels.
        int mScreenWidth = resolution[1];
        int popSelectWidth = (mScreenWidth * 98) / 100;
        this.setWidth(popSelectWidth);
        // Height follows the content, so it changes with how many sections initUi makes visible.
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Alpha is zero in this ARGB colour, so the window itself paints nothing behind the
        // layout.
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        this.setAnimationStyle(R.style.popwin_anim_style);
        // Not focusable, and touches outside do not close it here, while touches inside still
        // reach its buttons and sliders.
        this.setFocusable(false);
        this.setTouchable(true);
        this.setOutsideTouchable(false);
        locale  = Locale.getDefault().toString();//zh_CN  en_US
        // initView must come first, because initListener attaches listeners to the views it looks
        // up.
        initView();
        initListener();
    }
    /**
     * onClick reads this field on every click, so replacing the receiver affects the next click.
     */
    public void setOnClickListener(ClickListenerInterface clickListener) {
        this.clickListenerInterface = clickListener;
    }

    //初始化控件
    private void initView() {
        // Each setting has a value label, a plus button, a slider and a minus button; the ids
        // looked up here must match the ids switched on in onClick, for example
        // tv_right_joystick_mid_up for the right centre plus button.
        tv_right_joystick_mid_dz = (TextView) mView.findViewById(R.id.tv_right_joystick_mid_dz);
        tv_right_joystick_mid_dz_up = (TextView) mView.findViewById(R.id.tv_right_joystick_mid_up);
        sp_right_joystick_mid_dz = (SeekBar) mView.findViewById(R.id.sp_right_joystick_mid_dz);
        tv_right_joystick_mid_dz_down = (TextView) mView.findViewById(R.id.tv_right_joystick_mid_down);

        tv_right_joystick_lr_dz = (TextView) mView.findViewById(R.id.tv_right_joystick_lr_dz);
        tv_right_joystick_lr_dz_up = (TextView) mView.findViewById(R.id.tv_right_joystick_lr_dz_up);
        sp_right_joystick_lr_dz = (SeekBar) mView.findViewById(R.id.sp_right_joystick_lr_dz);
        tv_right_joystick_lr_dz_down = (TextView) mView.findViewById(R.id.tv_right_joystick_lr_dz_down);

        tv_left_joystick_mid_dz = (TextView) mView.findViewById(R.id.tv_left_joystick_mid_dz);
        tv_left_joystick_mid_dz_up = (TextView) mView.findViewById(R.id.tv_left_joystick_mid_dz_up);
        sp_left_joystick_mid_dz = (SeekBar) mView.findViewById(R.id.sp_left_joystick_mid_dz);
        tv_left_joystick_mid_dz_down = (TextView) mView.findViewById(R.id.tv_left_joystick_mid_dz_down);

        tv_left_joystick_lr_dz = (TextView) mView.findViewById(R.id.tv_left_joystick_lr_dz);
        tv_left_joystick_lr_dz_up = (TextView) mView.findViewById(R.id.tv_left_joystick_lr_dz_up);
        sp_left_joystick_lr_dz = (SeekBar) mView.findViewById(R.id.sp_left_joystick_lr_dz);
        tv_left_joystick_lr_dz_down = (TextView) mView.findViewById(R.id.tv_left_joystick_lr_dz_down);

        tv_r2_key_dz = (TextView) mView.findViewById(R.id.tv_r2_key_dz);
        tv_r2_key_dz_up = (TextView) mView.findViewById(R.id.tv_r2_key_dz_up);
        sp_r2_key_dz = (SeekBar) mView.findViewById(R.id.sp_r2_key_dz);
        tv_r2_key_dz_down = (TextView) mView.findViewById(R.id.tv_r2_key_dz_down);

        tv_r2_key_dz_min = (TextView) mView.findViewById(R.id.tv_r2_key_dz_min);
        tv_r2_key_dz_min_up = (TextView) mView.findViewById(R.id.tv_r2_key_dz_min_up);
        sp_r2_key_dz_min = (SeekBar) mView.findViewById(R.id.sp_r2_key_dz_min);
        tv_r2_key_dz_min_down = (TextView) mView.findViewById(R.id.tv_r2_key_dz_min_down);

        tv_l2_key_dz = (TextView) mView.findViewById(R.id.tv_l2_key_dz);
        tv_l2_key_dz_up = (TextView) mView.findViewById(R.id.tv_l2_key_dz_up);
        sp_l2_key_dz = (SeekBar) mView.findViewById(R.id.sp_l2_key_dz);
        tv_l2_key_dz_down = (TextView) mView.findViewById(R.id.tv_l2_key_dz_down);

        tv_l2_key_dz_min = (TextView) mView.findViewById(R.id.tv_l2_key_dz_min);
        tv_l2_key_dz_min_up = (TextView) mView.findViewById(R.id.tv_l2_key_dz_min_up);
        sp_l2_key_dz_min = (SeekBar) mView.findViewById(R.id.sp_l2_key_dz_min);
        tv_l2_key_dz_min_down = (TextView) mView.findViewById(R.id.tv_l2_key_dz_min_down);

        // Section containers; initUi hides all six and then shows those the device supports.
        ll_joystick_death_zone_setup = (LinearLayout) mView.findViewById(R.id.ll_joystick_death_zone_setup);
        ll_left_joystick_death_zone_setup = (LinearLayout) mView.findViewById(R.id.ll_left_joystick_death_zone_setup);
        ll_right_joystick_death_zone_setup = (LinearLayout) mView.findViewById(R.id.ll_right_joystick_death_zone_setup);
        ll_r2_l2_death_zone_setup = (LinearLayout) mView.findViewById(R.id.ll_r2_l2_death_zone_setup);
        ll_r2_death_zone_setup = (LinearLayout) mView.findViewById(R.id.ll_r2_death_zone_setup);
        ll_l2_death_zone_setup = (LinearLayout) mView.findViewById(R.id.ll_l2_death_zone_setup);

        // Cancel and confirm go through the same clickListener dispatch as the plus and minus
        // buttons.
        tv_setup_death_zone_cancel = (TextView) mView.findViewById(R.id.tv_setup_death_zone_cancel);
        tv_setup_death_zone_sure = (TextView) mView.findViewById(R.id.tv_setup_death_zone_sure);
    }

    //初始化监听事件
    private void initListener() {
        // Every button gets its own clickListener instance, but all of them dispatch on the
        // clicked view's id in a single switch.
        tv_right_joystick_mid_dz_up.setOnClickListener(new clickListener());
        tv_right_joystick_mid_dz_down.setOnClickListener(new clickListener());
        sp_right_joystick_mid_dz.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This fires for user drags and for any setProgress call that moves the slider, so
                // plus, minus and initUi also pass through here; progress 4 shows "40" and stores
                // 40.
                tv_right_joystick_mid_dz.setText(progress*10 + "");
                rightJoystickMidDeathZone = progress*10;
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        tv_right_joystick_lr_dz_up.setOnClickListener(new clickListener());
        tv_right_joystick_lr_dz_down.setOnClickListener(new clickListener());
        sp_right_joystick_lr_dz.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same times-ten mapping for the right stick's left-right value; initUi sets this
                // slider's maximum to range[6] / 10.
                tv_right_joystick_lr_dz.setText(progress*10 + "");
                rightJoystickLRDeathZone = progress*10;
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        tv_left_joystick_mid_dz_up.setOnClickListener(new clickListener());
        tv_left_joystick_mid_dz_down.setOnClickListener(new clickListener());
        sp_left_joystick_mid_dz.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Left stick centre value; its slider's maximum is range[4] / 10, matching the
                // limit its plus button checks.
                tv_left_joystick_mid_dz.setText(progress*10 + "");
                leftJoystickMidDeathZone = progress*10;
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        tv_left_joystick_lr_dz_up.setOnClickListener(new clickListener());
        tv_left_joystick_lr_dz_down.setOnClickListener(new clickListener());
        sp_left_joystick_lr_dz.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Left stick left-right value, bounded through its slider maximum by range[6].
                tv_left_joystick_lr_dz.setText(progress*10 + "");
                leftJoystickLRDeathZone = progress*10;
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        tv_r2_key_dz_up.setOnClickListener(new clickListener());
        tv_r2_key_dz_down.setOnClickListener(new clickListener());
        sp_r2_key_dz.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // R2 dead zone; its slider's maximum comes from range[10], the same limit its plus
                // button uses.
                tv_r2_key_dz.setText(progress*10 + "");
                R2RTDeathZone = progress*10;
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        tv_r2_key_dz_min_up.setOnClickListener(new clickListener());
        tv_r2_key_dz_min_down.setOnClickListener(new clickListener());
        sp_r2_key_dz_min.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // R2 minimum value, bounded by range[8] through its slider maximum.
                tv_r2_key_dz_min.setText(progress*10 + "");
                R2RTDeathZoneMin = progress*10;
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        tv_l2_key_dz_up.setOnClickListener(new clickListener());
        tv_l2_key_dz_down.setOnClickListener(new clickListener());
        sp_l2_key_dz.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // L2 dead zone, sharing the range[10] limit with R2.
                tv_l2_key_dz.setText(progress*10 + "");
                L2LTDeathZone = progress*10;
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        tv_l2_key_dz_min_up.setOnClickListener(new clickListener());
        tv_l2_key_dz_min_down.setOnClickListener(new clickListener());
        sp_l2_key_dz_min.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // L2 minimum value, sharing the range[8] limit with the R2 minimum.
                tv_l2_key_dz_min.setText(progress*10 + "");
                L2LTDeathZoneMin = progress*10;
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        tv_setup_death_zone_cancel.setOnClickListener(new clickListener());
        tv_setup_death_zone_sure.setOnClickListener(new clickListener());

    }

    /**
     * Loads the device's current dead zones and picks which sections appear; hiding all six
     * containers first means a repeated call shows only what the current device supports.
     */
    public void initUi(int[] deathZoneCmd){
        deathZoneCmdData = deathZoneCmd;
        // Logs the whole incoming array before any value is read from it.
        MyLog.i("my_tag","deathZoneCmdData:"+ CommonUtils.intToString(deathZoneCmdData));
        ll_joystick_death_zone_setup.setVisibility(View.GONE);
        ll_left_joystick_death_zone_setup.setVisibility(View.GONE);
        ll_right_joystick_death_zone_setup.setVisibility(View.GONE);
        ll_r2_l2_death_zone_setup.setVisibility(View.GONE);
        ll_r2_death_zone_setup.setVisibility(View.GONE);
        ll_l2_death_zone_setup.setVisibility(View.GONE);

        // One joystick or more shows the left stick section; two or more also shows the right one.
        if(MyApplication.getmDeviceInfos().getMaxJoystick()>0){
            sp_left_joystick_mid_dz.setMin(0);
            // The slider works in tens: with range[4] at 100 it runs 0 to 10. setMax comes before
            // setProgress so the position set later is not clamped by an older maximum.
            sp_left_joystick_mid_dz.setMax(MyApplication.getmDeviceInfos().getJoystickRangeDeathZone()[4]/10);
            sp_left_joystick_lr_dz.setMin(0);
            sp_left_joystick_lr_dz.setMax(MyApplication.getmDeviceInfos().getJoystickRangeDeathZone()[6]/10);

            // Clamps the incoming centre value into 0..range[4]: with range[4] = 100, -5 becomes
            // 0, 130 becomes 100 and 45 stays 45.
            if(deathZoneCmdData[4] <= 0){
                leftJoystickMidDeathZone = 0;
            }else{
                if(deathZoneCmdData[4] >= MyApplication.getmDeviceInfos().getJoystickRangeDeathZone()[4]){
                    leftJoystickMidDeathZone = MyApplication.getmDeviceInfos().getJoystickRangeDeathZone()[4];
                }else{
                    leftJoystickMidDeathZone = deathZoneCmdData[4];
                }
            }

            // Only index 3 is read for the left-right value, though confirm writes that value to
            // both 3 and 5.
            if(deathZoneCmdData[3] <= 0){
                leftJoystickLRDeathZone = 0;
            }else{
                if(deathZoneCmdData[3] >= MyApplication.getmDeviceInfos().getJoystickRangeDeathZone()[6]){
                    leftJoystickLRDeathZone = MyApplication.getmDeviceInfos().getJoystickRangeDeathZone()[6];
                }else{
                    leftJoystickLRDeathZone = deathZoneCmdData[3];
                }
            }
            ll_joystick_death_zone_setup.setVisibility(View.VISIBLE);
            ll_left_joystick_death_zone_setup.setVisibility(View.VISIBLE);
            // The text is set before the slider. If setProgress moves the slider,
            // onProgressChanged rewrites text and field as progress times ten, so 45 becomes 40.
            // If the slider already sat at 4, no callback fires and 45 stays.
            tv_left_joystick_mid_dz.setText(leftJoystickMidDeathZone+"");
            sp_left_joystick_mid_dz.setProgress(leftJoystickMidDeathZone/10);
            tv_left_joystick_lr_dz.setText(leftJoystickLRDeathZone+"");
            sp_left_joystick_lr_dz.setProgress(leftJoystickLRDeathZone/10);
        }


        // Right stick values come from index 7 for the centre and index 6 for left-right, with the
        // same limits as the left stick.
        if(MyApplication.getmDeviceInfos().getMaxJoystick()>1){
            sp_right_joystick_mid_dz.setMin(0);
            sp_right_joystick_mid_dz.setMax(MyApplication.getmDeviceInfos().getJoystickRangeDeathZone()[4]/10);
            sp_right_joystick_lr_dz.setMin(0);
            sp_right_joystick_lr_dz.setMax(MyApplication.getmDeviceInfos().getJoystickRangeDeathZone()[6]/10);

            // Same clamp as for the left stick: at most 0 gives 0, at or above range[4] gives
            // range[4].
            if(deathZoneCmdData[7] <= 0){
                rightJoystickMidDeathZone = 0;
            }else{
                if(deathZoneCmdData[7] >= MyApplication.getmDeviceInfos().getJoystickRangeDeathZone()[4]){
                    rightJoystickMidDeathZone = MyApplication.getmDeviceInfos().getJoystickRangeDeathZone()[4];
                }else{
                    rightJoystickMidDeathZone = deathZoneCmdData[7];
                }
            }

            // Index 6 only; confirm writes this value to both 6 and 8.
            if(deathZoneCmdData[6] <= 0){
                rightJoystickLRDeathZone = 0;
            }else{
                if(deathZoneCmdData[6] >= MyApplication.getmDeviceInfos().getJoystickRangeDeathZone()[6]){
                    rightJoystickLRDeathZone = MyApplication.getmDeviceInfos().getJoystickRangeDeathZone()[6];
                }else{
                    rightJoystickLRDeathZone = deathZoneCmdData[6];
                }
            }
            ll_joystick_death_zone_setup.setVisibility(View.VISIBLE);
            ll_right_joystick_death_zone_setup.setVisibility(View.VISIBLE);
            // As with the left stick, a value that is not a multiple of ten may be rounded down by
            // the slider callback.
            tv_right_joystick_mid_dz.setText(rightJoystickMidDeathZone+"");
            sp_right_joystick_mid_dz.setProgress(rightJoystickMidDeathZone/10);
            tv_right_joystick_lr_dz.setText(rightJoystickLRDeathZone+"");
            sp_right_joystick_lr_dz.setProgress(rightJoystickLRDeathZone/10);

        }

        // Bit 0 of index 19 marks L2 as adjustable; confirm checks the same bit before writing
        // bytes 15 and 16.
        if((deathZoneCmdData[19] & 0x01)==0x01){//L2/LT
            sp_l2_key_dz.setMin(0);
            // The trigger dead zone is bounded by range[10] and its minimum by range[8].
            sp_l2_key_dz.setMax(MyApplication.getmDeviceInfos().getJoystickRangeDeathZone()[10]/10);
            sp_l2_key_dz_min.setMin(0);
            sp_l2_key_dz_min.setMax(MyApplication.getmDeviceInfos().getJoystickRangeDeathZone()[8]/10);

            // Clamps index 16 into 0..range[10]: with range[10] = 200, 250 becomes 200 and 0 stays
            // 0.
            if(deathZoneCmdData[16] <= 0){
                L2LTDeathZone = 0;
            }else{
                if(deathZoneCmdData[16] >= MyApplication.getmDeviceInfos().getJoystickRangeDeathZone()[10]){
                    L2LTDeathZone = MyApplication.getmDeviceInfos().getJoystickRangeDeathZone()[10];
                }else{
                    L2LTDeathZone = deathZoneCmdData[16];
                }
            }
            tv_l2_key_dz.setText(L2LTDeathZone+"");
            sp_l2_key_dz.setProgress(L2LTDeathZone/10);

            // Index 15 holds the L2 minimum, clamped into 0..range[8] the same way.
            if(deathZoneCmdData[15] <= 0){
                L2LTDeathZoneMin = 0;
            }else{
                if(deathZoneCmdData[15] >= MyApplication.getmDeviceInfos().getJoystickRangeDeathZone()[8]){
                    L2LTDeathZoneMin = MyApplication.getmDeviceInfos().getJoystickRangeDeathZone()[8];
                }else{
                    L2LTDeathZoneMin = deathZoneCmdData[15];
                }
            }
            tv_l2_key_dz_min.setText(L2LTDeathZoneMin+"");
            sp_l2_key_dz_min.setProgress(L2LTDeathZoneMin/10);

            // The shared trigger container appears if either trigger bit is set, and each
            // trigger's own row only under its own bit.
            ll_r2_l2_death_zone_setup.setVisibility(View.VISIBLE);
            ll_l2_death_zone_setup.setVisibility(View.VISIBLE);
        }

        // Bit 1 of index 19 marks R2, whose values sit at 18 for the dead zone and 17 for the
        // minimum.
        if((deathZoneCmdData[19] & 0x02)==0x02){//R2/RT
            sp_r2_key_dz.setMin(0);
            sp_r2_key_dz.setMax(MyApplication.getmDeviceInfos().getJoystickRangeDeathZone()[10]/10);
            sp_r2_key_dz_min.setMin(0);
            sp_r2_key_dz_min.setMax(MyApplication.getmDeviceInfos().getJoystickRangeDeathZone()[8]/10);

            if(deathZoneCmdData[18] <= 0){
                R2RTDeathZone = 0;
            }else{
                if(deathZoneCmdData[18] >= MyApplication.getmDeviceInfos().getJoystickRangeDeathZone()[10]){
                    R2RTDeathZone = MyApplication.getmDeviceInfos().getJoystickRangeDeathZone()[10];
                }else{
                    R2RTDeathZone = deathZoneCmdData[18];
                }
            }
            tv_r2_key_dz.setText(R2RTDeathZone+"");
            sp_r2_key_dz.setProgress(R2RTDeathZone/10);

            if(deathZoneCmdData[17] <= 0){
                R2RTDeathZoneMin = 0;
            }else{
                if(deathZoneCmdData[17] >= MyApplication.getmDeviceInfos().getJoystickRangeDeathZone()[8]){
                    R2RTDeathZoneMin = MyApplication.getmDeviceInfos().getJoystickRangeDeathZone()[8];
                }else{
                    R2RTDeathZoneMin = deathZoneCmdData[17];
                }
            }
            // Label then slider, in the same order as for L2, so the slider callback can round an
            // odd value down to a multiple of ten.
            tv_r2_key_dz_min.setText(R2RTDeathZoneMin+"");
            sp_r2_key_dz_min.setProgress(R2RTDeathZoneMin/10);

            ll_r2_l2_death_zone_setup.setVisibility(View.VISIBLE);
            ll_r2_death_zone_setup.setVisibility(View.VISIBLE);
        }
    }

    //接口
    public interface  ClickListenerInterface {
        /**
         * Called on cancel with no data; nothing in this popup changes its fields here.
         */
        public void tv_setup_death_zone_cancel();
        /**
         * Receives a newly built 20-byte command on each confirm.
         */
        public void tv_setup_death_zone_sure(byte deathZoneCmd[]);
    }

    /**
     * Handles every button in the popup; it holds no state of its own and works only on the outer
     * object's fields and views.
     */
    private class clickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Ids not listed fall through the switch with no effect.
            switch(v.getId()){
                case R.id.tv_setup_death_zone_sure:
                    // Three fixed leading bytes, then zeros; any group the device lacks stays zero
                    // in the command.
                    byte deathZoneCmd[] ={0x10, 0x14, 0x26, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

                    if(MyApplication.getmDeviceInfos().getMaxJoystick()>0){
                        // The cast keeps the low 8 bits: 100 stays 100, while 200 becomes the byte
                        // -56, the same bit pattern 0xC8. One left-right value fills both bytes 3
                        // and 5.
                        deathZoneCmd[3] = (byte)leftJoystickLRDeathZone; //左摇杆 左右方向
                        deathZoneCmd[4] = (byte)leftJoystickMidDeathZone; //左摇杆 中心方向
                        deathZoneCmd[5] = (byte)leftJoystickLRDeathZone; //左摇杆 上下方向
                    }

                    if(MyApplication.getmDeviceInfos().getMaxJoystick()>1){
                        // The right stick writes its left-right value to bytes 6 and 8 and its
                        // centre value to byte 7.
                        deathZoneCmd[6] = (byte)rightJoystickLRDeathZone;//右摇杆 左右方向
                        deathZoneCmd[7] = (byte)rightJoystickMidDeathZone;//右摇杆 中心方向
                        deathZoneCmd[8] = (byte)rightJoystickLRDeathZone;//右摇杆 上下方向
                    }

                    // Trigger bytes follow the bits of the array kept from initUi, the same test
                    // that decided which rows initUi showed.
                    if((deathZoneCmdData[19] & 0x01)==0x01){//L2/LT
                        deathZoneCmd[15] = (byte)L2LTDeathZoneMin;//L2/LT
                        deathZoneCmd[16] = (byte)L2LTDeathZone;//L2/LT
                    }
                    if((deathZoneCmdData[19] & 0x02)==0x02){//R2/RT
                        deathZoneCmd[17] = (byte)R2RTDeathZoneMin;//R2/RT
                        deathZoneCmd[18] = (byte)R2RTDeathZone;//R2/RT
                    }

                    // The listener gets this array directly; since a new one is built on every
                    // confirm, keeping it does not affect later presses.
                    clickListenerInterface.tv_setup_death_zone_sure(deathZoneCmd);
                    break;
                case R.id.tv_setup_death_zone_cancel:
                    // Only reports the cancel; the edited fields keep their values until initUi
                    // runs again.
                    clickListenerInterface.tv_setup_death_zone_cancel();
                    break;
                case R.id.tv_right_joystick_mid_up:
                    // Plus adds 10 only while the result stays within the limit: with range[4] =
                    // 100, 90 goes to 100, but 95 stays 95 because 95 is above 90. Label and
                    // slider are refreshed either way.
                    if(rightJoystickMidDeathZone <= MyApplication.getmDeviceInfos().getJoystickRangeDeathZone()[4] - 10){
                        rightJoystickMidDeathZone = rightJoystickMidDeathZone + 10;
                    }
                    tv_right_joystick_mid_dz.setText(rightJoystickMidDeathZone+"");
                    // Dividing by ten moves the slider; if that changes its progress, the callback
                    // stores progress times ten, which matches the value for multiples of ten.
                    sp_right_joystick_mid_dz.setProgress(rightJoystickMidDeathZone/10);
                    break;
                case R.id.tv_right_joystick_mid_down:
                    // Minus never goes below zero: 10 goes to 0, while 5 stays 5 because it is
                    // under 10.
                    if(rightJoystickMidDeathZone >= 10){
                        rightJoystickMidDeathZone = rightJoystickMidDeathZone - 10;
                    }
                    tv_right_joystick_mid_dz.setText(rightJoystickMidDeathZone+"");
                    sp_right_joystick_mid_dz.setProgress(rightJoystickMidDeathZone/10);
                    break;
                case R.id.tv_right_joystick_lr_dz_up:
                    // The left-right plus button is bounded by range[6] instead of range[4].
                    if(rightJoystickLRDeathZone <= MyApplication.getmDeviceInfos().getJoystickRangeDeathZone()[6] - 10){
                        rightJoystickLRDeathZone = rightJoystickLRDeathZone + 10;
                    }
                    tv_right_joystick_lr_dz.setText(rightJoystickLRDeathZone+"");
                    sp_right_joystick_lr_dz.setProgress(rightJoystickLRDeathZone/10);
                    break;
                case R.id.tv_right_joystick_lr_dz_down:
                    // Same floor at zero as the centre minus button.
                    if(rightJoystickLRDeathZone >= 10){
                        rightJoystickLRDeathZone = rightJoystickLRDeathZone - 10;
                    }
                    tv_right_joystick_lr_dz.setText(rightJoystickLRDeathZone+"");
                    sp_right_joystick_lr_dz.setProgress(rightJoystickLRDeathZone/10);
                    break;
                case R.id.tv_left_joystick_mid_dz_up:
                    // The left stick uses the same limits as the right: range[4] for the centre
                    // value here.
                    if(leftJoystickMidDeathZone <= MyApplication.getmDeviceInfos().getJoystickRangeDeathZone()[4] - 10){
                        leftJoystickMidDeathZone = leftJoystickMidDeathZone + 10;
                    }
                    tv_left_joystick_mid_dz.setText(leftJoystickMidDeathZone+"");
                    sp_left_joystick_mid_dz.setProgress(leftJoystickMidDeathZone/10);
                    break;
                case R.id.tv_left_joystick_mid_dz_down:
                    // Stops at zero; a value from 1 to 9 is left as it is.
                    if(leftJoystickMidDeathZone >= 10){
                        leftJoystickMidDeathZone = leftJoystickMidDeathZone - 10;
                    }
                    tv_left_joystick_mid_dz.setText(leftJoystickMidDeathZone+"");
                    sp_left_joystick_mid_dz.setProgress(leftJoystickMidDeathZone/10);
                    break;
                case R.id.tv_left_joystick_lr_dz_up:
                    // Left-right value bounded by range[6]: with range[6] = 50, 40 goes to 50 and
                    // 45 stays 45.
                    if(leftJoystickLRDeathZone <= MyApplication.getmDeviceInfos().getJoystickRangeDeathZone()[6] - 10){
                        leftJoystickLRDeathZone = leftJoystickLRDeathZone + 10;
                    }
                    tv_left_joystick_lr_dz.setText(leftJoystickLRDeathZone+"");
                    sp_left_joystick_lr_dz.setProgress(leftJoystickLRDeathZone/10);
                    break;
                case R.id.tv_left_joystick_lr_dz_down:
                    // Same floor at zero as the other minus buttons.
                    if(leftJoystickLRDeathZone >= 10){
                        leftJoystickLRDeathZone = leftJoystickLRDeathZone - 10;
                    }
                    tv_left_joystick_lr_dz.setText(leftJoystickLRDeathZone+"");
                    sp_left_joystick_lr_dz.setProgress(leftJoystickLRDeathZone/10);
                    break;
                case R.id.tv_r2_key_dz_up:
                    // R2 uses the trigger limit range[10]; its minimum uses range[8] below.
                    if(R2RTDeathZone <= MyApplication.getmDeviceInfos().getJoystickRangeDeathZone()[10] - 10){
                        R2RTDeathZone = R2RTDeathZone + 10;
                    }
                    tv_r2_key_dz.setText(R2RTDeathZone+"");
                    sp_r2_key_dz.setProgress(R2RTDeathZone/10);
                    break;
                case R.id.tv_r2_key_dz_down:
                    // Floor at zero, as for the sticks.
                    if(R2RTDeathZone >= 10){
                        R2RTDeathZone = R2RTDeathZone - 10;
                    }
                    tv_r2_key_dz.setText(R2RTDeathZone+"");
                    sp_r2_key_dz.setProgress(R2RTDeathZone/10);
                    break;
                case R.id.tv_r2_key_dz_min_up:
                    // The minimum value's plus button checks range[8], the same limit as its
                    // slider maximum.
                    if(R2RTDeathZoneMin <= MyApplication.getmDeviceInfos().getJoystickRangeDeathZone()[8] - 10){
                        R2RTDeathZoneMin = R2RTDeathZoneMin + 10;
                    }
                    tv_r2_key_dz_min.setText(R2RTDeathZoneMin+"");
                    sp_r2_key_dz_min.setProgress(R2RTDeathZoneMin/10);
                    break;
                case R.id.tv_r2_key_dz_min_down:
                    // Lowers the R2 minimum by 10 down to zero; it is not compared with the R2
                    // dead zone value.
                    if(R2RTDeathZoneMin >= 10){
                        R2RTDeathZoneMin = R2RTDeathZoneMin - 10;
                    }
                    tv_r2_key_dz_min.setText(R2RTDeathZoneMin+"");
                    sp_r2_key_dz_min.setProgress(R2RTDeathZoneMin/10);
                    break;
                case R.id.tv_l2_key_dz_up:
                    // L2 mirrors R2, bounded by range[10].
                    if(L2LTDeathZone <= MyApplication.getmDeviceInfos().getJoystickRangeDeathZone()[10] - 10){
                        L2LTDeathZone = L2LTDeathZone + 10;
                    }
                    tv_l2_key_dz.setText(L2LTDeathZone+"");
                    sp_l2_key_dz.setProgress(L2LTDeathZone/10);
                    break;
                case R.id.tv_l2_key_dz_down:
                    // Floor at zero; the label is rewritten even when the value did not change.
                    if(L2LTDeathZone >= 10){
                        L2LTDeathZone = L2LTDeathZone - 10;
                    }
                    tv_l2_key_dz.setText(L2LTDeathZone+"");
                    sp_l2_key_dz.setProgress(L2LTDeathZone/10);
                    break;
                case R.id.tv_l2_key_dz_min_up:
                    // L2 minimum bounded by range[8], as for R2.
                    if(L2LTDeathZoneMin <= MyApplication.getmDeviceInfos().getJoystickRangeDeathZone()[8] - 10){
                        L2LTDeathZoneMin = L2LTDeathZoneMin + 10;
                    }
                    tv_l2_key_dz_min.setText(L2LTDeathZoneMin+"");
                    sp_l2_key_dz_min.setProgress(L2LTDeathZoneMin/10);
                    break;
                case R.id.tv_l2_key_dz_min_down:
                    // The last minus button, with the same rule: subtract 10 only from 10 or more.
                    if(L2LTDeathZoneMin >= 10){
                        L2LTDeathZoneMin = L2LTDeathZoneMin - 10;
                    }
                    tv_l2_key_dz_min.setText(L2LTDeathZoneMin+"");
                    sp_l2_key_dz_min.setProgress(L2LTDeathZoneMin/10);
                    break;
            }
        }
    };
}
