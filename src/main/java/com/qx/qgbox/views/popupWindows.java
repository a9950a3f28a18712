/*
 * Runs a three-step guide popup: first turn on developer options, then USB debugging and the extra
 * settings the detected ROM needs, and finally connect a USB cable. The constructor sizes the
 * window from the screen resolution, binds the views and wires the buttons. It then calls initUi,
 * which sets images and green or red status rows for the ROM, and initStep(1), which shows the
 * first unmet step. Both methods read the current system settings on every call, so the host can
 * call them again after the user comes back from the settings screens. Button clicks only forward
 * to the ClickListenerInterface given to setClicklistener.
 */
package com.qx.qgbox.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.activity.MyApplication;
import com.qx.qgbox.utils.CommonUtils;
import com.qx.qgbox.utils.DevelopmentUtils;
import com.qx.qgbox.utils.MyLog;
import com.qx.qgbox.utils.RomUtils;

import java.util.Locale;

/**
 * A PopupWindow whose content is inflated once in the constructor and kept in mView. Every other
 * view field is looked up from that content, so they all stay null until initView has run.
 */
public class popupWindows extends PopupWindow {
    /**
     * Host callback that receives the three button clicks. It stays null until setClicklistener is
     * called, and onClick uses it without a null check, so it must be set before any button can be
     * pressed.
     */
    private ClickListenerInterface clickListenerInterface;
    /**
     * Context from the constructor. It is used for inflation, resources and every DevelopmentUtils
     * settings query.
     */
    private Context context;
    /**
     * Root of the inflated popupwindows_layout. Each findViewById in initView searches inside it.
     */
    private View mView;
    /**
     * The three buttons whose clicks go to the listener. initUi only changes the labels of the
     * first two, switching between next_step and the step-two text.
     */
    private Button btn_open_developer_options, btn_open_developer_options_1, usb_cable_connection_completed;
    /**
     * Status and instruction texts. Status texts get a label plus an on or off suffix and a
     * coloured icon from initUi, and the permission texts are shown or hidden per ROM branch.
     */
    private TextView tv_developer_options_state, tv_adb_debug_enable, tv_isEnableChargingAdb, tv_isUsbConnPrompt, tv_permission_1, tv_permission_2, tv_permission_3,
            tv_usb_connect_mode, tv_check_adb_mode, tv_start_success;
    /**
     * The three step panels, the permission rows and the sub-step blocks of step three. initStep
     * toggles which panels are visible, and initUi toggles the permission rows.
     */
    private LinearLayout ll_first_step, ll_second_step, ll_third_step, ll_permission_1_state, ll_permission_2_state, ll_permission_3_state,
                        ll_third_1_step_mini, ll_third_1_step_windows, ll_third_1_step_devices, ll_third_1_step, ll_third_2_step;
    /**
     * Guide images whose drawables are chosen by ROM branch and locale. The connection diagrams
     * are set only when step three is shown.
     */
    private ImageView iv_open_developer_options, iv_open_developer_options_permission, iv_check_adb_mode, iv_allow_debugging, iv_connection_diagram,
            iv_connection_diagram_windows, iv_connection_diagram_devices;
    /**
     * Scroll container of the popup content. initStep scrolls it back to the top each time it
     * changes the visible step.
     */
    private ScrollView my_scrollview;
    /**
     * Default locale as a string such as "zh_CN", read once in the constructor. Every image choice
     * tests it with contains("zh_CN"), so "zh_CN" and longer forms containing it pick Chinese
     * images, while "zh_TW" or "en_US" pick English ones. A locale change after construction is
     * not picked up.
     */
    private String locale = null;
    /**
     * Status icons loaded once in initView and shared by every status row: green when a setting is
     * on, red when it is off.
     */
    private Drawable drawableGreen, drawableRed;

    //int[]，存放分辨率的像素值
    int[] resolution = new int[2];

    /**
     * The order of calls matters. The content must be inflated and set before initView looks up
     * its children. initView must run before initLinstner, initUi and initStep, because all three
     * use the bound fields. initStep(1) shows the first unmet step and, if that is step three, its
     * first sub-step.
     */
    public popupWindows(Context mContext) {
        super(mContext);
        context = mContext;
        // Inflating with a null root means the root element's layout size attributes are not
        // applied. The popup's size comes only from the setWidth and setHeight calls below.
        mView = LayoutInflater.from(context).inflate(R.layout.popupwindows_layout, null);
        setContentView(mView);
        //获取分辨率
        resolution = CommonUtils.getPhoneResolution(context, 1);
        // Integer arithmetic with the multiply done first. For a result of {2340, 1080}, the width
        // is 1080*98/100 = 1058 and the height is 2340*60/100 = 1404.
        setWidth(resolution[1] * 98 / 100);
        setHeight(resolution[0] * 60 / 100);
        // A fully transparent background, so nothing is drawn behind the inflated layout's own
        // visuals.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setAnimationStyle(R.style.popwin_anim_style);
        // A focusable popup takes key input such as the back key. Together with outside-touchable,
        // a touch outside the window can dismiss it.
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        //获取语言
        locale = Locale.getDefault().toString();

        // Binding must come first. The listener wiring, the UI fill and the step choice all use
        // the fields set here.
        initView();
        initLinstner();
        initUi();
        initStep(1);
    }

    /**
     * Binds every view field from mView and loads the two status icons. A missing id in
     * popupwindows_layout leaves its field null, and the later use in initUi or initStep then
     * throws.
     */
    private void initView() {
        btn_open_developer_options = (Button) mView.findViewById(R.id.btn_open_developer_options);
        tv_developer_options_state = (TextView) mView.findViewById(R.id.tv_developer_options_state);

        btn_open_developer_options_1 = mView.findViewById(R.id.btn_open_developer_options_1);
        tv_adb_debug_enable = (TextView) mView.findViewById(R.id.tv_adb_debug_enable);
        tv_isEnableChargingAdb = mView.findViewById(R.id.tv_isEnableChargingAdb);
        tv_isUsbConnPrompt = mView.findViewById(R.id.tv_isUsbConnPrompt);

        iv_open_developer_options = (ImageView) mView.findViewById(R.id.iv_open_developer_options);
        iv_open_developer_options_permission = (ImageView) mView.findViewById(R.id.iv_open_developer_options_permission);

        tv_permission_1 = (TextView) mView.findViewById(R.id.tv_permission_1);
        tv_permission_2 = (TextView) mView.findViewById(R.id.tv_permission_2);
        tv_permission_3 = (TextView) mView.findViewById(R.id.tv_permission_3);

        ll_permission_1_state = (LinearLayout) mView.findViewById(R.id.ll_permission_1_state);
        ll_permission_2_state = (LinearLayout) mView.findViewById(R.id.ll_permission_2_state);
        ll_permission_3_state = (LinearLayout) mView.findViewById(R.id.ll_permission_3_state);

        tv_usb_connect_mode = (TextView) mView.findViewById(R.id.tv_usb_connect_mode);

        ll_first_step = (LinearLayout) mView.findViewById(R.id.ll_first_step);
        ll_second_step = (LinearLayout) mView.findViewById(R.id.ll_second_step);
        ll_third_step = (LinearLayout) mView.findViewById(R.id.ll_third_step);
        my_scrollview = (ScrollView) mView.findViewById(R.id.my_scrollview);

        iv_check_adb_mode = (ImageView) mView.findViewById(R.id.iv_check_adb_mode);
        iv_allow_debugging = (ImageView) mView.findViewById(R.id.iv_allow_debugging);
        tv_check_adb_mode = (TextView) mView.findViewById(R.id.tv_check_adb_mode);
        tv_start_success = (TextView) mView.findViewById(R.id.tv_start_success);
        iv_connection_diagram = (ImageView) mView.findViewById(R.id.iv_connection_diagram);
        iv_connection_diagram_windows = (ImageView) mView.findViewById(R.id.iv_connection_diagram_windows);
        iv_connection_diagram_devices = (ImageView) mView.findViewById(R.id.iv_connection_diagram_devices);

        ll_third_1_step_mini = (LinearLayout) mView.findViewById(R.id.ll_third_1_step_mini);
        ll_third_1_step_windows = (LinearLayout) mView.findViewById(R.id.ll_third_1_step_windows);
        ll_third_1_step_devices = (LinearLayout) mView.findViewById(R.id.ll_third_1_step_devices);

        usb_cable_connection_completed = (Button) mView.findViewById(R.id.usb_cable_connection_completed);

        ll_third_1_step = (LinearLayout) mView.findViewById(R.id.ll_third_1_step);
        ll_third_2_step = (LinearLayout) mView.findViewById(R.id.ll_third_2_step);
        // Loaded once and reused for every status row, instead of loading a drawable per row on
        // each initUi call.
        drawableGreen = context.getResources().getDrawable(R.mipmap.ok_green);
        drawableRed = context.getResources().getDrawable(R.mipmap.error_red);
    }

    /**
     * Gives each of the three buttons its own clickListener instance. They all share one switch on
     * the view id, so a new button needs both a listener here and a case in onClick.
     */
    private void initLinstner() {
        btn_open_developer_options.setOnClickListener(new clickListener());
        btn_open_developer_options_1.setOnClickListener(new clickListener());
        usb_cable_connection_completed.setOnClickListener(new clickListener());
    }

    //更新UI
    public void initUi() {
        // Picks one of six setups by testing the ROM checks in order. Only the first match runs,
        // so a device passing several checks gets the earliest branch. Each branch picks guide
        // images by locale, sets which permission rows show, and re-queries DevelopmentUtils for
        // the status rows. Because the checks repeat on every call, calling initUi again refreshes
        // the rows after the user changes settings. The same check order is used in initStep.
        if (RomUtils.isHuaweiRom()) {
            MyLog.i("my_tag", "----isHuaweiRom");
            // Locale picks between the Chinese and English image sets. The four guide images are
            // always set together, so both steps show the same language.
            if (locale.contains("zh_CN")) {
                iv_open_developer_options.setImageResource(R.mipmap.open_developer_options);
                iv_open_developer_options_permission.setImageResource(R.mipmap.open_developer_options_1);
                iv_check_adb_mode.setImageResource(R.mipmap.huawei_check_cancel);
                iv_allow_debugging.setImageResource(R.mipmap.oppor15_ok);
            } else {
                iv_open_developer_options.setImageResource(R.mipmap.open_developer_options_en);
                iv_open_developer_options_permission.setImageResource(R.mipmap.open_developer_options_1_en);
                iv_check_adb_mode.setImageResource(R.mipmap.huawei_check_cancel_en);
                iv_allow_debugging.setImageResource(R.mipmap.oppor15_ok_en);
            }
            // The first branch is the only one that shows all three permission texts and all three
            // permission rows.
            tv_permission_1.setText(R.string.turned_on_map_step4_1);
            tv_permission_2.setText(R.string.turned_on_map_step4_2);
            tv_permission_3.setText(R.string.turned_on_map_step4_3);

            tv_permission_1.setVisibility(View.VISIBLE);
            tv_permission_2.setVisibility(View.VISIBLE);
            tv_permission_3.setVisibility(View.VISIBLE);

            ll_permission_1_state.setVisibility(View.VISIBLE);
            ll_permission_2_state.setVisibility(View.VISIBLE);
            ll_permission_3_state.setVisibility(View.VISIBLE);

            // In this branch the connect-mode text is only set, so its visibility stays as the
            // layout defines it.
            tv_usb_connect_mode.setText(R.string.turned_on_map_step11_2);

            // Each status row joins a label with turned_on_map_step3_2 when the setting is on or
            // turned_on_map_step3_3 when it is off. The icon goes at the right end. The first
            // button reads next_step only when developer options are already on.
            if (DevelopmentUtils.isDevelopmentSettingsEnabled(context)) {
                btn_open_developer_options.setText(R.string.next_step);
                tv_developer_options_state.setText(context.getResources().getString(R.string.turned_on_map_step3_1) +
                        context.getResources().getString(R.string.turned_on_map_step3_2));
                //开发者模式  状态正确
                tv_developer_options_state.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableGreen, null);
            } else {
                btn_open_developer_options.setText(R.string.turned_on_map_step2);
                tv_developer_options_state.setText(context.getResources().getString(R.string.turned_on_map_step3_1) +
                        context.getResources().getString(R.string.turned_on_map_step3_3));
                //开发者模式  状态未开启
                tv_developer_options_state.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRed, null);
            }

            // This only updates the USB-debugging row. The second button's label is decided
            // further down, from all three checks together.
            if (DevelopmentUtils.isUsbDebugEnable(context)) {
                tv_adb_debug_enable.setText(context.getResources().getString(R.string.turned_on_map_step5) +
                        context.getResources().getString(R.string.turned_on_map_step3_2));
                //usb调试模式  状态正确
                tv_adb_debug_enable.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableGreen, null);
            } else {
                tv_adb_debug_enable.setText(context.getResources().getString(R.string.turned_on_map_step5) +
                        context.getResources().getString(R.string.turned_on_map_step3_3));
                //usb调试模式  状态未开启
                tv_adb_debug_enable.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRed, null);
            }

            // Only this branch fills tv_isEnableChargingAdb. The later branches leave it
            // untouched, and the fifth branch reuses tv_isUsbConnPrompt for a different setting.
            if (DevelopmentUtils.isEnableChargingAdbForHuawei(context)) {
                tv_isEnableChargingAdb.setText(context.getResources().getString(R.string.turned_on_map_step4) +
                        context.getResources().getString(R.string.turned_on_map_step3_2));
                //允许充电时调试  状态正确
                tv_isEnableChargingAdb.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableGreen, null);
            } else {
                tv_isEnableChargingAdb.setText(context.getResources().getString(R.string.turned_on_map_step4) +
                        context.getResources().getString(R.string.turned_on_map_step3_3));
                //允许充电时调试  状态未开启
                tv_isEnableChargingAdb.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRed, null);
            }

            if (DevelopmentUtils.isEnableUsbConnPromptForHuawei(context)) {
                tv_isUsbConnPrompt.setText(context.getResources().getString(R.string.turned_on_map_step6) +
                        context.getResources().getString(R.string.turned_on_map_step3_2));
                //usb模式下，总是提醒连接是否加载 状态正确
                tv_isUsbConnPrompt.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableGreen, null);
            } else {
                tv_isUsbConnPrompt.setText(context.getResources().getString(R.string.turned_on_map_step6) +
                        context.getResources().getString(R.string.turned_on_map_step3_3));
                //usb模式下，总是提醒连接是否加载 状态未开启
                tv_isUsbConnPrompt.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRed, null);
            }

            // The second button advances only when all three settings are on. That is the same
            // condition initStep uses to show step three for this branch, so the label says next
            // step exactly when the next initStep call would move on.
            if (DevelopmentUtils.isUsbDebugEnable(context) && DevelopmentUtils.isEnableChargingAdbForHuawei(context) && DevelopmentUtils.isEnableUsbConnPromptForHuawei(context)) {
                btn_open_developer_options_1.setText(R.string.next_step);
            } else {
                btn_open_developer_options_1.setText(R.string.turned_on_map_step2);
            }

        } else if (RomUtils.isVivoX21()) {
            // This branch and the next one set the same images, texts and visibility and differ
            // only in the log tag. Which of the two checks matches therefore changes only the log
            // output.
            MyLog.i("my_tag", "----isVivoX21");
            if (locale.contains("zh_CN")) {
                iv_open_developer_options.setImageResource(R.mipmap.open_developer_options_vivo);
                iv_open_developer_options_permission.setImageResource(R.mipmap.open_developer_options_vivo_1);
                iv_check_adb_mode.setImageResource(R.mipmap.huawei_check_cancel);
                iv_allow_debugging.setImageResource(R.mipmap.vivox21_ok);
            } else {
                iv_open_developer_options.setImageResource(R.mipmap.open_developer_options_vivo_en);
                iv_open_developer_options_permission.setImageResource(R.mipmap.open_developer_options_vivo_1_en);
                iv_check_adb_mode.setImageResource(R.mipmap.huawei_check_cancel_en);
                iv_allow_debugging.setImageResource(R.mipmap.vivox21_ok_en);
            }
            // The check image is made visible only in this branch and the next one. Other branches
            // set its drawable but keep the visibility the layout gives it.
            iv_check_adb_mode.setVisibility(View.VISIBLE);
            // Only the second permission text and row are shown, with the step4_4 text. Rows one
            // and three are hidden.
            tv_permission_2.setText(R.string.turned_on_map_step4_4);

            tv_permission_1.setVisibility(View.GONE);
            tv_permission_2.setVisibility(View.VISIBLE);
            tv_permission_3.setVisibility(View.GONE);

            ll_permission_1_state.setVisibility(View.GONE);
            ll_permission_2_state.setVisibility(View.VISIBLE);
            ll_permission_3_state.setVisibility(View.GONE);

            // The connect-mode text is made visible but its text is not set here, so it keeps the
            // layout's text. The check and success texts get this branch's strings.
            tv_usb_connect_mode.setVisibility(View.VISIBLE);
            tv_check_adb_mode.setText(R.string.turned_on_map_step12_1);
            tv_start_success.setText(R.string.turned_on_map_step13_1);

            if (DevelopmentUtils.isDevelopmentSettingsEnabled(context)) {
                btn_open_developer_options.setText(R.string.next_step);
                tv_developer_options_state.setText(context.getResources().getString(R.string.turned_on_map_step3_1) +
                        context.getResources().getString(R.string.turned_on_map_step3_2));
                //开发者模式  状态正确
                tv_developer_options_state.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableGreen, null);
            } else {
                btn_open_developer_options.setText(R.string.turned_on_map_step2);
                tv_developer_options_state.setText(context.getResources().getString(R.string.turned_on_map_step3_1) +
                        context.getResources().getString(R.string.turned_on_map_step3_3));
                //开发者模式  状态未开启
                tv_developer_options_state.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRed, null);
            }

            if (DevelopmentUtils.isUsbDebugEnable(context)) {
                tv_adb_debug_enable.setText(context.getResources().getString(R.string.turned_on_map_step5) +
                        context.getResources().getString(R.string.turned_on_map_step3_2));
                //usb调试模式  状态正确
                tv_adb_debug_enable.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableGreen, null);
                // Here USB debugging alone decides the second button's label, which matches
                // initStep's test for this branch.
                btn_open_developer_options_1.setText(R.string.next_step);
            } else {
                tv_adb_debug_enable.setText(context.getResources().getString(R.string.turned_on_map_step5) +
                        context.getResources().getString(R.string.turned_on_map_step3_3));
                //usb调试模式  状态未开启
                tv_adb_debug_enable.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRed, null);
                btn_open_developer_options_1.setText(R.string.turned_on_map_step2);
            }
        } else if (RomUtils.isVivoRom()) {
            MyLog.i("my_tag", "----isVivoRom");
            if (locale.contains("zh_CN")) {
                iv_open_developer_options.setImageResource(R.mipmap.open_developer_options_vivo);
                iv_open_developer_options_permission.setImageResource(R.mipmap.open_developer_options_vivo_1);
                iv_check_adb_mode.setImageResource(R.mipmap.huawei_check_cancel);
                iv_allow_debugging.setImageResource(R.mipmap.vivox21_ok);
            } else {
                iv_open_developer_options.setImageResource(R.mipmap.open_developer_options_vivo_en);
                iv_open_developer_options_permission.setImageResource(R.mipmap.open_developer_options_vivo_1_en);
                iv_check_adb_mode.setImageResource(R.mipmap.huawei_check_cancel_en);
                iv_allow_debugging.setImageResource(R.mipmap.vivox21_ok_en);
            }
            iv_check_adb_mode.setVisibility(View.VISIBLE);
            tv_permission_2.setText(R.string.turned_on_map_step4_4);

            tv_permission_1.setVisibility(View.GONE);
            tv_permission_2.setVisibility(View.VISIBLE);
            tv_permission_3.setVisibility(View.GONE);

            ll_permission_1_state.setVisibility(View.GONE);
            ll_permission_2_state.setVisibility(View.VISIBLE);
            ll_permission_3_state.setVisibility(View.GONE);

            tv_usb_connect_mode.setVisibility(View.VISIBLE);
            tv_check_adb_mode.setText(R.string.turned_on_map_step12_1);
            tv_start_success.setText(R.string.turned_on_map_step13_1);

            if (DevelopmentUtils.isDevelopmentSettingsEnabled(context)) {
                btn_open_developer_options.setText(R.string.next_step);
                tv_developer_options_state.setText(context.getResources().getString(R.string.turned_on_map_step3_1) +
                        context.getResources().getString(R.string.turned_on_map_step3_2));
                //开发者模式  状态正确
                tv_developer_options_state.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableGreen, null);
            } else {
                btn_open_developer_options.setText(R.string.turned_on_map_step2);
                tv_developer_options_state.setText(context.getResources().getString(R.string.turned_on_map_step3_1) +
                        context.getResources().getString(R.string.turned_on_map_step3_3));
                //开发者模式  状态未开启
                tv_developer_options_state.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRed, null);
            }

            // Same gating as the branch above: the USB-debugging state sets both the status row
            // and the second button's label.
            if (DevelopmentUtils.isUsbDebugEnable(context)) {
                tv_adb_debug_enable.setText(context.getResources().getString(R.string.turned_on_map_step5) +
                        context.getResources().getString(R.string.turned_on_map_step3_2));
                //usb调试模式  状态正确
                tv_adb_debug_enable.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableGreen, null);
                btn_open_developer_options_1.setText(R.string.next_step);
            } else {
                tv_adb_debug_enable.setText(context.getResources().getString(R.string.turned_on_map_step5) +
                        context.getResources().getString(R.string.turned_on_map_step3_3));
                //usb调试模式  状态未开启
                tv_adb_debug_enable.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRed, null);
                btn_open_developer_options_1.setText(R.string.turned_on_map_step2);
            }
        } else if (RomUtils.isOppoRom()) {
            MyLog.i("my_tag", "----isOppoRom");
            if (locale.contains("zh_CN")) {
                iv_open_developer_options.setImageResource(R.mipmap.open_developer_options_oppo);
                iv_open_developer_options_permission.setImageResource(R.mipmap.open_developer_options_oppo_1);
                iv_check_adb_mode.setImageResource(R.mipmap.oppor15_check_file);
                iv_allow_debugging.setImageResource(R.mipmap.oppor15_ok);
            } else {
                iv_open_developer_options.setImageResource(R.mipmap.open_developer_options_oppo_en);
                iv_open_developer_options_permission.setImageResource(R.mipmap.open_developer_options_oppo_1_en);
                iv_check_adb_mode.setImageResource(R.mipmap.oppor15_check_file_en);
                iv_allow_debugging.setImageResource(R.mipmap.oppor15_ok_en);
            }
            // Like the two branches above, only the second permission row is shown. This branch
            // leaves tv_start_success at its layout text.
            tv_permission_2.setText(R.string.turned_on_map_step4_4);

            tv_permission_1.setVisibility(View.GONE);
            tv_permission_2.setVisibility(View.VISIBLE);
            tv_permission_3.setVisibility(View.GONE);

            ll_permission_1_state.setVisibility(View.GONE);
            ll_permission_2_state.setVisibility(View.VISIBLE);
            ll_permission_3_state.setVisibility(View.GONE);

            // Unlike the branches above, both the visibility and the text of the connect-mode line
            // are set here.
            tv_usb_connect_mode.setVisibility(View.VISIBLE);
            tv_usb_connect_mode.setText(R.string.turned_on_map_step11_1);
            tv_check_adb_mode.setText(R.string.turned_on_map_step12_1);

            if (DevelopmentUtils.isDevelopmentSettingsEnabled(context)) {
                btn_open_developer_options.setText(R.string.next_step);
                tv_developer_options_state.setText(context.getResources().getString(R.string.turned_on_map_step3_1) +
                        context.getResources().getString(R.string.turned_on_map_step3_2));
                //开发者模式  状态正确
                tv_developer_options_state.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableGreen, null);
            } else {
                btn_open_developer_options.setText(R.string.turned_on_map_step2);
                tv_developer_options_state.setText(context.getResources().getString(R.string.turned_on_map_step3_1) +
                        context.getResources().getString(R.string.turned_on_map_step3_3));
                //开发者模式  状态未开启
                tv_developer_options_state.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRed, null);
            }

            // USB debugging alone gates the second button in this branch, matching initStep.
            if (DevelopmentUtils.isUsbDebugEnable(context)) {
                tv_adb_debug_enable.setText(context.getResources().getString(R.string.turned_on_map_step5) +
                        context.getResources().getString(R.string.turned_on_map_step3_2));
                //usb调试模式  状态正确
                tv_adb_debug_enable.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableGreen, null);
                btn_open_developer_options_1.setText(R.string.next_step);
            } else {
                tv_adb_debug_enable.setText(context.getResources().getString(R.string.turned_on_map_step5) +
                        context.getResources().getString(R.string.turned_on_map_step3_3));
                //usb调试模式  状态未开启
                tv_adb_debug_enable.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRed, null);
                btn_open_developer_options_1.setText(R.string.turned_on_map_step2);
            }
        } else if (RomUtils.isMiuiRom()) {
            // The fifth branch shows the second and third permission rows. The third row gets its
            // own step4_5 text.
            MyLog.i("my_tag", "----isMiuiRom");
            if (locale.contains("zh_CN")) {
                //中文
                iv_open_developer_options.setImageResource(R.mipmap.open_developer_options_xiaomi);
                iv_open_developer_options_permission.setImageResource(R.mipmap.open_developer_options_xiaomi_1);
                iv_check_adb_mode.setImageResource(R.mipmap.xiaomi_jinchongdian);
                iv_allow_debugging.setImageResource(R.mipmap.xiaomi8_ok);
            } else {
                //英文
                iv_open_developer_options.setImageResource(R.mipmap.open_developer_options_xiaomi_en);
                iv_open_developer_options_permission.setImageResource(R.mipmap.open_developer_options_xiaomi_1_en);
                iv_check_adb_mode.setImageResource(R.mipmap.xiaomi_jinchongdian_en);
                iv_allow_debugging.setImageResource(R.mipmap.xiaomi8_ok_en);
            }
            tv_permission_2.setText(R.string.turned_on_map_step4_4);
            tv_permission_3.setText(R.string.turned_on_map_step4_5);

            tv_permission_1.setVisibility(View.GONE);
            tv_permission_2.setVisibility(View.VISIBLE);
            tv_permission_3.setVisibility(View.VISIBLE);

            ll_permission_1_state.setVisibility(View.GONE);
            ll_permission_2_state.setVisibility(View.VISIBLE);
            ll_permission_3_state.setVisibility(View.VISIBLE);

            // Only the text is set, so visibility stays at the layout default.
            tv_usb_connect_mode.setText(R.string.turned_on_map_step11_2);

            if (DevelopmentUtils.isDevelopmentSettingsEnabled(context)) {
                btn_open_developer_options.setText(R.string.next_step);
                tv_developer_options_state.setText(context.getResources().getString(R.string.turned_on_map_step3_1) +
                        context.getResources().getString(R.string.turned_on_map_step3_2));
                //开发者模式  状态正确
                tv_developer_options_state.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableGreen, null);
            } else {
                btn_open_developer_options.setText(R.string.turned_on_map_step2);
                tv_developer_options_state.setText(context.getResources().getString(R.string.turned_on_map_step3_1) +
                        context.getResources().getString(R.string.turned_on_map_step3_3));
                //开发者模式  状态未开启
                tv_developer_options_state.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRed, null);
            }

            // The label set here can still be replaced by the secure-setting check that follows.
            if (DevelopmentUtils.isUsbDebugEnable(context)) {
                tv_adb_debug_enable.setText(context.getResources().getString(R.string.turned_on_map_step5) +
                        context.getResources().getString(R.string.turned_on_map_step3_2));
                //usb调试模式  状态正确
                tv_adb_debug_enable.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableGreen, null);
                btn_open_developer_options_1.setText(R.string.next_step);
            } else {
                tv_adb_debug_enable.setText(context.getResources().getString(R.string.turned_on_map_step5) +
                        context.getResources().getString(R.string.turned_on_map_step3_3));
                //usb调试模式  状态未开启
                tv_adb_debug_enable.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRed, null);
                btn_open_developer_options_1.setText(R.string.turned_on_map_step2);
            }

            // tv_isUsbConnPrompt is reused here to show a different setting, using the step15
            // label with the same on/off suffix and icon scheme.
            if (DevelopmentUtils.isUsbSecureEnabled(context)) {
                tv_isUsbConnPrompt.setText(context.getResources().getString(R.string.turned_on_map_step15) +
                        context.getResources().getString(R.string.turned_on_map_step3_2));
                //USB安装/USB调试（安全设置） 状态正确
                tv_isUsbConnPrompt.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableGreen, null);
            } else {
                tv_isUsbConnPrompt.setText(context.getResources().getString(R.string.turned_on_map_step15) +
                        context.getResources().getString(R.string.turned_on_map_step3_3));
                //USB安装/USB调试（安全设置） 状态未开启
                tv_isUsbConnPrompt.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRed, null);
                // This runs after the USB-debugging check, so it overrides the label set there.
                // With USB debugging on but this setting off, the button first gets next_step and
                // is then set back to the step-two text. This matches initStep, which in this
                // branch needs both settings before showing step three.
                btn_open_developer_options_1.setText(R.string.turned_on_map_step2);
            }
        } else {
            // Catch-all for any ROM that matches none of the checks. It reuses the fifth branch's
            // check images, shows only the second permission row, and gates only on developer
            // options and USB debugging.
            MyLog.i("my_tag", "----else rom");
            if (locale.contains("zh_CN")) {
                iv_open_developer_options.setImageResource(R.mipmap.open_developer_options_sansung);
                iv_open_developer_options_permission.setImageResource(R.mipmap.open_developer_options_sansung_1);
                iv_check_adb_mode.setImageResource(R.mipmap.xiaomi_jinchongdian);
                iv_allow_debugging.setImageResource(R.mipmap.xiaomi8_ok);
            } else {
                iv_open_developer_options.setImageResource(R.mipmap.open_developer_options_sansung_en);
                iv_open_developer_options_permission.setImageResource(R.mipmap.open_developer_options_sansung_1_en);
                iv_check_adb_mode.setImageResource(R.mipmap.xiaomi_jinchongdian_en);
                iv_allow_debugging.setImageResource(R.mipmap.xiaomi8_ok_en);
            }
            tv_permission_2.setText(R.string.turned_on_map_step4_4);

            tv_permission_1.setVisibility(View.GONE);
            tv_permission_2.setVisibility(View.VISIBLE);
            tv_permission_3.setVisibility(View.GONE);

            ll_permission_1_state.setVisibility(View.GONE);
            ll_permission_2_state.setVisibility(View.VISIBLE);
            ll_permission_3_state.setVisibility(View.GONE);

            tv_usb_connect_mode.setText(R.string.turned_on_map_step11_2);

            // Same developer-options test as every branch, so the first button's label follows the
            // same rule on every ROM.
            if (DevelopmentUtils.isDevelopmentSettingsEnabled(context)) {
                btn_open_developer_options.setText(R.string.next_step);
                tv_developer_options_state.setText(context.getResources().getString(R.string.turned_on_map_step3_1) +
                        context.getResources().getString(R.string.turned_on_map_step3_2));
                //开发者模式  状态正确
                tv_developer_options_state.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableGreen, null);
            } else {
                btn_open_developer_options.setText(R.string.turned_on_map_step2);
                tv_developer_options_state.setText(context.getResources().getString(R.string.turned_on_map_step3_1) +
                        context.getResources().getString(R.string.turned_on_map_step3_3));
                //开发者模式  状态未开启
                tv_developer_options_state.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRed, null);
            }

            // The second button's label follows only USB debugging, matching this branch of
            // initStep.
            if (DevelopmentUtils.isUsbDebugEnable(context)) {
                tv_adb_debug_enable.setText(context.getResources().getString(R.string.turned_on_map_step5) +
                        context.getResources().getString(R.string.turned_on_map_step3_2));
                //usb调试模式  状态正确
                tv_adb_debug_enable.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableGreen, null);
                btn_open_developer_options_1.setText(R.string.next_step);
            } else {
                tv_adb_debug_enable.setText(context.getResources().getString(R.string.turned_on_map_step5) +
                        context.getResources().getString(R.string.turned_on_map_step3_3));
                //usb调试模式  状态未开启
                tv_adb_debug_enable.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRed, null);
                btn_open_developer_options_1.setText(R.string.turned_on_map_step2);
            }
        }
    }

    //更新step
    public void initStep(int i) {
        // Shows exactly one of the three step panels, based on the current settings. Step one
        // shows while developer options are off, step two while the branch's debugging needs are
        // unmet, and step three otherwise. Scrolling to the top first makes a newly shown panel
        // start at its beginning instead of at the old scroll offset.
        my_scrollview.scrollTo(0, 0);
        // Uses the same ROM check order as initUi, so each device falls into matching branches in
        // both methods.
        if (RomUtils.isHuaweiRom()) {
            if (DevelopmentUtils.isDevelopmentSettingsEnabled(context)) {
                ll_first_step.setVisibility(View.GONE);
                // This branch needs USB debugging and both extra settings before step three. The
                // condition matches the second button's label test in initUi.
                if (DevelopmentUtils.isUsbDebugEnable(context) && DevelopmentUtils.isEnableChargingAdbForHuawei(context) && DevelopmentUtils.isEnableUsbConnPromptForHuawei(context)) {
                    ll_second_step.setVisibility(View.GONE);
                    ll_third_step.setVisibility(View.VISIBLE);
                } else {
                    ll_second_step.setVisibility(View.VISIBLE);
                    ll_third_step.setVisibility(View.GONE);
                }
            } else {
                // With developer options off, only step one shows, whatever the other settings
                // are.
                ll_first_step.setVisibility(View.VISIBLE);
                ll_second_step.setVisibility(View.GONE);
                ll_third_step.setVisibility(View.GONE);
            }
        } else if (RomUtils.isVivoX21()) {
            if (DevelopmentUtils.isDevelopmentSettingsEnabled(context)) {
                ll_first_step.setVisibility(View.GONE);
                if (DevelopmentUtils.isUsbDebugEnable(context)) {
                    ll_second_step.setVisibility(View.GONE);
                    ll_third_step.setVisibility(View.VISIBLE);
                } else {
                    ll_second_step.setVisibility(View.VISIBLE);
                    ll_third_step.setVisibility(View.GONE);
                }
            } else {
                ll_first_step.setVisibility(View.VISIBLE);
                ll_second_step.setVisibility(View.GONE);
                ll_third_step.setVisibility(View.GONE);
            }
        } else if (RomUtils.isVivoRom()) {
            if (DevelopmentUtils.isDevelopmentSettingsEnabled(context)) {
                ll_first_step.setVisibility(View.GONE);
                if (DevelopmentUtils.isUsbDebugEnable(context)) {
                    ll_second_step.setVisibility(View.GONE);
                    ll_third_step.setVisibility(View.VISIBLE);
                } else {
                    ll_second_step.setVisibility(View.VISIBLE);
                    ll_third_step.setVisibility(View.GONE);
                }
            } else {
                ll_first_step.setVisibility(View.VISIBLE);
                ll_second_step.setVisibility(View.GONE);
                ll_third_step.setVisibility(View.GONE);
            }
        } else if (RomUtils.isOppoRom()) {
            if (DevelopmentUtils.isDevelopmentSettingsEnabled(context)) {
                ll_first_step.setVisibility(View.GONE);
                if (DevelopmentUtils.isUsbDebugEnable(context)) {
                    ll_second_step.setVisibility(View.GONE);
                    ll_third_step.setVisibility(View.VISIBLE);
                } else {
                    ll_second_step.setVisibility(View.VISIBLE);
                    ll_third_step.setVisibility(View.GONE);
                }
            } else {
                ll_first_step.setVisibility(View.VISIBLE);
                ll_second_step.setVisibility(View.GONE);
                ll_third_step.setVisibility(View.GONE);
            }
        } else if (RomUtils.isMiuiRom()) {
            if (DevelopmentUtils.isDevelopmentSettingsEnabled(context)) {
                ll_first_step.setVisibility(View.GONE);
                // The fifth branch needs both USB debugging and the secure setting, matching the
                // override of the second button's label in initUi.
                if (DevelopmentUtils.isUsbDebugEnable(context) && DevelopmentUtils.isUsbSecureEnabled(context)) {
                    ll_second_step.setVisibility(View.GONE);
                    ll_third_step.setVisibility(View.VISIBLE);
                } else {
                    ll_second_step.setVisibility(View.VISIBLE);
                    ll_third_step.setVisibility(View.GONE);
                }
            } else {
                ll_first_step.setVisibility(View.VISIBLE);
                ll_second_step.setVisibility(View.GONE);
                ll_third_step.setVisibility(View.GONE);
            }
        } else {
            // For any other ROM, developer options plus USB debugging is enough to reach step
            // three.
            if (DevelopmentUtils.isDevelopmentSettingsEnabled(context)) {
                ll_first_step.setVisibility(View.GONE);
                if (DevelopmentUtils.isUsbDebugEnable(context)) {
                    ll_second_step.setVisibility(View.GONE);
                    ll_third_step.setVisibility(View.VISIBLE);
                } else {
                    ll_second_step.setVisibility(View.VISIBLE);
                    ll_third_step.setVisibility(View.GONE);
                }
            } else {
                ll_first_step.setVisibility(View.VISIBLE);
                ll_second_step.setVisibility(View.GONE);
                ll_third_step.setVisibility(View.GONE);
            }
        }

        // Reads back the visibility just set to detect step three. When step one or two is shown,
        // the diagrams and sub-steps are left as they are and the argument has no effect.
        if (ll_third_step.getVisibility() == View.VISIBLE) {
            // The diagrams follow the same locale test as the guide images, and they are only set
            // when step three is about to be seen.
            if (locale.contains("zh_CN")) {
                //中文
                iv_connection_diagram.setImageResource(R.mipmap.connection_diagram_cn);
                iv_connection_diagram_windows.setImageResource(R.mipmap.connection_diagram_cn_windows);
                iv_connection_diagram_devices.setImageResource(R.mipmap.connection_diagram_devices_cn);
            } else {
                //英文
                iv_connection_diagram.setImageResource(R.mipmap.connection_diagram_en);
                iv_connection_diagram_windows.setImageResource(R.mipmap.connection_diagram_en_windows);
                iv_connection_diagram_devices.setImageResource(R.mipmap.connection_diagram_devices_en);
            }

            // When the device info reports activation support, only the devices block is shown.
            // Otherwise only that block is hidden, and the mini and windows blocks keep whatever
            // visibility they already have.
            if (MyApplication.getmDeviceInfos().isSupportActivation()) {
                ll_third_1_step_mini.setVisibility(View.GONE);
                ll_third_1_step_windows.setVisibility(View.GONE);
                ll_third_1_step_devices.setVisibility(View.VISIBLE);
            } else {
                ll_third_1_step_devices.setVisibility(View.GONE);
            }

            // The argument picks the sub-step. Exactly 1 shows the first sub-step and any other
            // value, such as 2, shows the second, so the constructor's initStep(1) always starts
            // at the first sub-step.
            if (i == 1) {
                ll_third_1_step.setVisibility(View.VISIBLE);
                ll_third_2_step.setVisibility(View.GONE);
            } else {
                ll_third_1_step.setVisibility(View.GONE);
                ll_third_2_step.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Replaces any earlier listener. It must be called before the popup can be clicked, because
     * onClick uses the listener without a null check.
     */
    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    /**
     * One callback per button. The popup changes nothing itself on a click, so a step change
     * happens only when the implementation calls initUi or initStep.
     */
    public interface ClickListenerInterface {
        public void btn_open_developer_options();

        public void btn_open_developer_options_1();

        public void usb_cable_connection_completed();
    }

    /**
     * Routes a click to the interface method named after the clicked button's id. The popup's
     * three buttons each hold their own instance of it.
     */
    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // There is no default case, so a click from a view with any other id does nothing.
            switch (v.getId()) {
                case R.id.btn_open_developer_options:
                    clickListenerInterface.btn_open_developer_options();
                    break;
                case R.id.btn_open_developer_options_1:
                    clickListenerInterface.btn_open_developer_options_1();
                    break;
                case R.id.usb_cable_connection_completed:
                    clickListenerInterface.usb_cable_connection_completed();
                    break;
            }
        }
    }

}
