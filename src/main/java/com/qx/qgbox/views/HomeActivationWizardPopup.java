/*
 * Shows a popup guide that walks the user through turning on developer options, then the USB
 * debugging settings each ROM needs, then a connection step, marking each setting's current state
 * with a green or red icon. The constructor inflates the layout, sizes the window from ScreenUtils
 * and binds views and listeners. Each showAtLocation call then reruns initUi, which loads locale-
 * and ROM-specific guide images through Glide and fills texts and button labels, and then
 * initStep(1), which picks which of the four step panels is visible. Button clicks go through
 * clickListener to a ClickListenerInterface that the caller registers with setClicklistener.
 * dismiss restores the activity's background alpha and, when FirstPageActivity.inActivation is
 * set, clears it and sends a close command through BlueCmdManager from a background thread.
 */
package com.qx.qgbox.views;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qx.qgbox.R;
import com.qx.qgbox.activity.FirstPageActivity;
import com.qx.qgbox.activity.MyApplication;
import com.qx.qgbox.screen.ScreenUtils;
import com.qx.qgbox.utils.BlueCmdManager;
import com.qx.qgbox.utils.DevelopmentUtils;
import com.qx.qgbox.utils.MyLog;
import com.qx.qgbox.utils.RomUtils;
import com.qx.qgbox.utils.StatusBarUtils;
import com.qx.qgbox.utils.UMengUtils;

import java.util.Locale;
import java.util.Objects;

/**
 * Extends PopupWindow so that showAtLocation and dismiss can refresh the wizard on each show and
 * undo the dimmed background on close.
 */
public class HomeActivationWizardPopup extends PopupWindow {

    /**
     * Last step value passed to initStep: 1 asks for the third panel and any other value for the
     * fourth, once the earlier settings are on. It is public and is written only by initStep in
     * this class.
     */
    public int currentStep;
    private Activity activity;
    /**
     * Chooses which of the four ll_third_step_N sub-panels initUi shows (1 to 4). When it is 4,
     * the connection button calls go_pair instead of usb_cable_connection_completed. Fixed at
     * construction.
     */
    private final int activeType;
    private View mView;
    /**
     * Screen size array from ScreenUtils.initWidthHeight(false). Index 1 sets the popup width and
     * index 0 sets its height.
     */
    private int[] Resolution;

    // 控件定义
    private ScrollView my_scrollview;
    /**
     * Text link that copies a string resource to the clipboard when tapped; see initLinstner.
     */
    private TextView connection_pc_actived_tool;
    private LinearLayout ll_first_step;
    private LinearLayout ll_second_step;
    private LinearLayout ll_third_step;
    /**
     * ll_third_step_1 to ll_third_step_4 are alternative contents inside the third panel, and
     * initUi shows only the one matching activeType.
     */
    private LinearLayout ll_third_step_1;
    private TextView tv_usb_debugging_permissions;
    private TextView tv_allow_adb_debugging_in_charging_mode_only_permissions;
    private TextView tv_always_pop_up_prompt_when_connecting_usb_permissions;
    private ImageView iv_open_developer_options_permission;
    private TextView tv_adb_debug_enable;
    /**
     * Status rows of the second panel. tv_is_enable_charging_adb shows the charging-mode setting
     * in most branches, but one branch of initUi reuses it for the USB debugging security setting.
     */
    private TextView tv_is_enable_charging_adb;
    private TextView tv_is_usb_conn_prompt;
    private LinearLayout ll_third_step_2;
    private LinearLayout ll_third_step_3;
    private LinearLayout ll_third_step_4;
    private ImageView iv_connection_diagram_windows_1;
    private ImageView iv_connection_diagram_windows_2;
    private TextView tv_developer_options_state;
    private Button btn_open_developer_options;
    private Button btn_enable_developer_related_permissions;
    private ImageView iv_open_developer_options;
    private ImageView iv_connection_diagram;
    private ImageView iv_connection_diagram_windows;
    private ImageView iv_check_adb_mode_windows;
    private ImageView iv_connection_diagram_devices;
    private ImageView iv_check_adb_mode;
    private TextView tv_usb_connect_mode;
    private ImageView iv_allow_debugging;
    private TextView tv_start_success;
    private LinearLayout ll_fourth_step;
    private TextView tv_allow_debugging;
    /**
     * Shared button of the third panel. Its label and click action depend on activeType and, when
     * that is 4, on wireless_adb_enable.
     */
    private Button usb_cable_connection_completed;
    private ImageView iv_connection_diagram_wireless;

    /**
     * Default locale string such as "zh_CN" or "en_US", read once in the constructor. Each image
     * URL picks its Chinese or English variant with locale.contains("zh_CN"), so a locale like
     * "zh_TW" gets the English file.
     */
    private String locale = null;

    /**
     * Wireless debugging state, cached by initUi only when activeType is 4. It chooses the button
     * label and image there and is passed to go_pair on click. It stays false until the popup has
     * been shown once.
     */
    private boolean wireless_adb_enable;
    /**
     * Status icons drawn at the right end of each status TextView: green when a setting is on, red
     * when it is off. Loaded once in initView and shared by all those views.
     */
    private Drawable drawableGreen;
    private Drawable drawableRed;

    /**
     * Builds the popup but fills no step content yet. That content comes from initUi and initStep,
     * which run only from showAtLocation.
     */
    public HomeActivationWizardPopup(final Activity activity, int activeType) {
        super(activity);
        this.activity = activity;
        this.activeType = activeType;
        // Inflated with no parent, so the XML root's layout params are not applied. The window
        // size set below decides the popup's size.
        mView = LayoutInflater.from(activity).inflate(R.layout.home_active_guide_popup, null);
        this.setContentView(mView);
        Resolution = ScreenUtils.initWidthHeight(false);
        // Integer arithmetic truncates. If Resolution[1] is 1080, the width is 1080 * 98 / 100 =
        // 1058 (1058.4 truncated). If Resolution[0] is 2400, the height is 2400 * 55 / 100 = 1320.
        // Multiplying before dividing matters, because 98 / 100 alone would be 0.
        this.setWidth(Resolution[1] * 98 / 100);
        this.setHeight(Resolution[0] * 55 / 100);
        // A background drawable is set so that, together with outside touch being enabled, a tap
        // outside the popup dismisses it. On older Android versions PopupWindow ignores outside
        // touches when it has no background.
        this.setBackgroundDrawable(activity.getDrawable(R.color.transparent));
        this.setAnimationStyle(R.style.popwin_anim_style);
        // Being focusable lets the popup take key events such as Back, which closes it through the
        // overridden dismiss.
        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);

        locale = Locale.getDefault().toString();

        // initView must run before initLinstner, because the listeners are attached to the views
        // it looks up.
        initView();
        initLinstner();
    }

    /**
     * Looks up every widget from the inflated layout once and caches the two status icons. Every
     * later method assumes these fields are non-null.
     */
    private void initView() {
        my_scrollview = mView.findViewById(R.id.my_scrollview);

        connection_pc_actived_tool = mView.findViewById(R.id.connection_pc_actived_tool);
        ll_first_step = mView.findViewById(R.id.ll_first_step);
        iv_open_developer_options = mView.findViewById(R.id.iv_open_developer_options);
        tv_developer_options_state = mView.findViewById(R.id.tv_developer_options_state);
        btn_open_developer_options = mView.findViewById(R.id.btn_open_developer_options);

        ll_second_step = mView.findViewById(R.id.ll_second_step);
        tv_usb_debugging_permissions = mView.findViewById(R.id.tv_usb_debugging_permissions);
        tv_allow_adb_debugging_in_charging_mode_only_permissions = mView.findViewById(R.id.tv_allow_adb_debugging_in_charging_mode_only_permissions);
        tv_always_pop_up_prompt_when_connecting_usb_permissions = mView.findViewById(R.id.tv_always_pop_up_prompt_when_connecting_usb_permissions);
        iv_open_developer_options_permission = mView.findViewById(R.id.iv_open_developer_options_permission);
        tv_adb_debug_enable = mView.findViewById(R.id.tv_adb_debug_enable);
        tv_is_enable_charging_adb = mView.findViewById(R.id.tv_is_enable_charging_adb);
        tv_is_usb_conn_prompt = mView.findViewById(R.id.tv_is_usb_conn_prompt);
        btn_enable_developer_related_permissions = mView.findViewById(R.id.btn_enable_developer_related_permissions);

        ll_third_step = mView.findViewById(R.id.ll_third_step);
        ll_third_step_1 = mView.findViewById(R.id.ll_third_step_1);
        ll_third_step_2 = mView.findViewById(R.id.ll_third_step_2);
        ll_third_step_3 = mView.findViewById(R.id.ll_third_step_3);
        ll_third_step_4 = mView.findViewById(R.id.ll_third_step_4);
        iv_connection_diagram = mView.findViewById(R.id.iv_connection_diagram);
        iv_connection_diagram_windows = mView.findViewById(R.id.iv_connection_diagram_windows);
        iv_connection_diagram_windows_1 = mView.findViewById(R.id.iv_connection_diagram_windows_1);
        iv_connection_diagram_windows_2 = mView.findViewById(R.id.iv_connection_diagram_windows_2);
        iv_check_adb_mode_windows = mView.findViewById(R.id.iv_check_adb_mode_windows);
        iv_connection_diagram_devices = mView.findViewById(R.id.iv_connection_diagram_devices);
        iv_connection_diagram_wireless = mView.findViewById(R.id.iv_connection_diagram_wireless);
        usb_cable_connection_completed = mView.findViewById(R.id.usb_cable_connection_completed);


        ll_fourth_step = mView.findViewById(R.id.ll_fourth_step);
        tv_usb_connect_mode = mView.findViewById(R.id.tv_usb_connect_mode);
        iv_check_adb_mode = mView.findViewById(R.id.iv_check_adb_mode);
        tv_allow_debugging = mView.findViewById(R.id.tv_allow_debugging);
        iv_allow_debugging = mView.findViewById(R.id.iv_allow_debugging);
        tv_start_success = mView.findViewById(R.id.tv_start_success);

        drawableGreen = activity.getDrawable(R.drawable.home_activation_ok_green);
        drawableRed = activity.getDrawable(R.drawable.home_activation_error_red);
    }

    /**
     * Sends the three wizard buttons through clickListener, which forwards them to the registered
     * ClickListenerInterface. The text link is handled right here instead and copies a text
     * resource to the clipboard.
     */
    private void initLinstner() {
        // Each button gets its own clickListener instance. The class holds no state, so the
        // instances behave the same as one shared instance would.
        btn_open_developer_options.setOnClickListener(new clickListener());
        btn_enable_developer_related_permissions.setOnClickListener(new clickListener());
        usb_cable_connection_completed.setOnClickListener(new clickListener());
        connection_pc_actived_tool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // requireNonNull throws NullPointerException if activity is null. If the clipboard
                // service itself comes back null, the copy is skipped, but the toast below still
                // shows.
                ClipboardManager clipboard = (ClipboardManager) Objects.requireNonNull(HomeActivationWizardPopup.this.activity).getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("Label", HomeActivationWizardPopup.this.activity.getString(R.string.windows_activation_info2));
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clipData);
                }
                MyApplication.showSystemToast(HomeActivationWizardPopup.this.activity.getString(R.string.about_contact_us_copy));
            }
        });
    }

    /**
     * Refreshes all images, texts and status icons from the current device state; it runs on every
     * show, so settings the user changed meanwhile are picked up. Its steps run in order: load the
     * guide images, pick the third-step sub-panel for activeType, then fill the step texts in the
     * branch chosen by RomUtils.
     */
    private void initUi(int activeType) {
        // Image names combine RomUtils.getRomNameFlag(), a topic and a language suffix, which is
        // empty for a Chinese locale and "_en" otherwise. Glide shows R.mipmap.net_error as the
        // placeholder while each image loads.
        Glide.with(activity).load("https://assets.example/" + RomUtils.getRomNameFlag() + "_open_developer_options" + (locale.contains("zh_CN") ? "" : "_en") + ".png").placeholder(R.mipmap.net_error).into(iv_open_developer_options);
        Glide.with(activity).load("https://assets.example/" + RomUtils.getRomNameFlag() + "_developer_related_permissions" + (locale.contains("zh_CN") ? "" : "_en") + ".png").placeholder(R.mipmap.net_error).into(iv_open_developer_options_permission);

        // These diagrams use "_cn" or "_en" rather than an empty suffix, so both languages have an
        // explicit file name.
        Glide.with(activity).load("https://assets.example/connection_diagram" + (locale.contains("zh_CN") ? "_cn" : "_en") + ".jpg").placeholder(R.mipmap.net_error).into(iv_connection_diagram);
        Glide.with(activity).load("https://assets.example/connection_diagram_windows" + (locale.contains("zh_CN") ? "_cn" : "_en") + ".png").placeholder(R.mipmap.net_error).into(iv_connection_diagram_windows);
        Glide.with(activity).load("https://assets.example/web" + (locale.contains("zh_CN") ? "" : "_en") + "6.png").placeholder(R.mipmap.net_error).into(iv_connection_diagram_windows_1);
        Glide.with(activity).load("https://assets.example/web" + (locale.contains("zh_CN") ? "" : "_en") + "7.png").placeholder(R.mipmap.net_error).into(iv_connection_diagram_windows_2);
        Glide.with(activity).load("https://assets.example/" + RomUtils.getRomNameFlag() + "_check_cancel" + (locale.contains("zh_CN") ? "" : "_en") + ".png").placeholder(R.mipmap.net_error).into(iv_check_adb_mode_windows);

        Glide.with(activity).load("https://assets.example/connection_diagram_devices" + (locale.contains("zh_CN") ? "_cn" : "_en") + ".jpg").placeholder(R.mipmap.net_error).into(iv_connection_diagram_devices);

        // All four sub-panels are hidden first, so only the one for activeType ends up visible. An
        // activeType outside 1 to 4 matches no case and leaves all four hidden.
        ll_third_step_1.setVisibility(View.GONE);
        ll_third_step_2.setVisibility(View.GONE);
        ll_third_step_3.setVisibility(View.GONE);
        ll_third_step_4.setVisibility(View.GONE);
        switch (activeType) {
            case 1:
                ll_third_step_1.setVisibility(View.VISIBLE);
                break;
            case 2:
                ll_third_step_2.setVisibility(View.VISIBLE);
                break;
            case 3:
                ll_third_step_3.setVisibility(View.VISIBLE);
                break;
            case 4:
                ll_third_step_4.setVisibility(View.VISIBLE);
                // Read here and cached, so the click handler passes on the same state that chose
                // this label and image.
                wireless_adb_enable = DevelopmentUtils.isAdbWifiDebugEnable(activity);
                MyLog.e("adb wifi :" + wireless_adb_enable);
                // When wireless debugging is on, the button leads to pairing. Otherwise it asks
                // the user to enable wireless debugging, and go_pair later receives false.
                if (wireless_adb_enable) {
                    usb_cable_connection_completed.setText(activity.getString(R.string.dialog_adb_pairing_go));
                    Glide.with(activity).load("https://assets.example/float_pair_adb_wireless_guide" + (locale.contains("zh_CN") ? "_cn" : "_en") + ".gif").placeholder(R.mipmap.net_error).into(iv_connection_diagram_wireless);
                } else {
                    usb_cable_connection_completed.setText(activity.getString(R.string.dialog_wireless_adb_enable));
                    Glide.with(activity).load("https://assets.example/float_pair_adb_wifi_not_enable" + (locale.contains("zh_CN") ? "_cn" : "_en") + ".jpg").placeholder(R.mipmap.net_error).into(iv_connection_diagram_wireless);
                }
                break;
        }

        // These two fourth-step images are loaded for every activeType, after the switch.
        Glide.with(activity).load("https://assets.example/" + RomUtils.getRomNameFlag() + "_check_cancel" + (locale.contains("zh_CN") ? "" : "_en") + ".png").placeholder(R.mipmap.net_error).into(iv_check_adb_mode);
        Glide.with(activity).load("https://assets.example/" + RomUtils.getRomNameFlag() + "_allow_debugging" + (locale.contains("zh_CN") ? "" : "_en") + ".png").
                placeholder(R.mipmap.net_error).into(iv_allow_debugging);

        // Every branch calls checkDevelopmentEnabled for the first step, then fills the
        // second-step status rows and the fourth-step hints. This branch checks and shows three
        // settings, and the second-step button reads next_step only when all three are on. For
        // example, USB debugging on but the charging-mode setting off gives one green row, one red
        // row and the label go_to_open.
        if (RomUtils.isHuaweiRom()) {
            checkDevelopmentEnabled();
            tv_usb_debugging_permissions.setText(activity.getString(R.string.usb_debugging_permissions));
            tv_allow_adb_debugging_in_charging_mode_only_permissions.setText(activity.getString(R.string.allow_adb_debugging_in_charging_mode_only_permissions));
            tv_always_pop_up_prompt_when_connecting_usb_permissions.setText(activity.getString(R.string.always_pop_up_prompt_when_connecting_usb_permissions));
            // Each status row shows the setting name followed by activated or unopened, with the
            // matching green or red icon drawn at its end.
            if (DevelopmentUtils.isUsbDebugEnable(activity)) {
                tv_adb_debug_enable.setText(activity.getString(R.string.usb_debugging) + activity.getString(R.string.activated));
                tv_adb_debug_enable.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableGreen, null);
            } else {
                tv_adb_debug_enable.setText(activity.getString(R.string.usb_debugging) + activity.getString(R.string.unopened));
                tv_adb_debug_enable.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRed, null);
            }
            if (DevelopmentUtils.isEnableChargingAdbForHuawei(activity)) {
                tv_is_enable_charging_adb.setText(activity.getString(R.string.allow_adb_debugging_in_charging_mode_only) + activity.getString(R.string.activated));
                tv_is_enable_charging_adb.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableGreen, null);
            } else {
                tv_is_enable_charging_adb.setText(activity.getString(R.string.allow_adb_debugging_in_charging_mode_only) + activity.getString(R.string.unopened));
                tv_is_enable_charging_adb.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRed, null);
            }
            if (DevelopmentUtils.isEnableUsbConnPromptForHuawei(activity)) {
                tv_is_usb_conn_prompt.setText(activity.getString(R.string.always_pop_up_prompt_when_connecting_usb) + activity.getString(R.string.activated));
                tv_is_usb_conn_prompt.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableGreen, null);
            } else {
                tv_is_usb_conn_prompt.setText(activity.getString(R.string.always_pop_up_prompt_when_connecting_usb) + activity.getString(R.string.unopened));
                tv_is_usb_conn_prompt.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRed, null);
            }
            // These are the same three checks that initStep uses for this branch to decide whether
            // the second step is done. The button label and the visible panel therefore agree, as
            // long as the settings do not change between the two calls.
            if (DevelopmentUtils.isUsbDebugEnable(activity) && DevelopmentUtils.isEnableChargingAdbForHuawei(activity) && DevelopmentUtils.isEnableUsbConnPromptForHuawei(activity)) {
                btn_enable_developer_related_permissions.setText(R.string.next_step);
            } else {
                btn_enable_developer_related_permissions.setText(R.string.go_to_open);
            }
            // The fourth-panel hints tell the user which USB mode to pick, how to answer the
            // debugging authorization prompt, and when to unplug the cable.
            tv_usb_connect_mode.setText(activity.getString(R.string.usb_connection_mode_select_only_charge));
            tv_allow_debugging.setText(activity.getString(R.string.usb_debugging_authorization_selection_ok));
            tv_start_success.setText(activity.getString(R.string.unplug_the_data_cable_after_activation));
        } else if (RomUtils.isOppoRom()) {
            checkDevelopmentEnabled();
            tv_usb_debugging_permissions.setText(activity.getString(R.string.usb_debugging_permissions));
            tv_allow_adb_debugging_in_charging_mode_only_permissions.setText(activity.getString(R.string.allow_adb_debugging_in_charging_mode_only_permissions));
            tv_always_pop_up_prompt_when_connecting_usb_permissions.setText(activity.getString(R.string.always_pop_up_prompt_when_connecting_usb_permissions));
            tv_allow_adb_debugging_in_charging_mode_only_permissions.setVisibility(View.GONE);
            tv_always_pop_up_prompt_when_connecting_usb_permissions.setVisibility(View.GONE);
            tv_is_enable_charging_adb.setVisibility(View.GONE);
            tv_is_usb_conn_prompt.setVisibility(View.GONE);
            if (DevelopmentUtils.isUsbDebugEnable(activity)) {
                btn_enable_developer_related_permissions.setText(R.string.next_step);

                tv_adb_debug_enable.setText(activity.getString(R.string.usb_debugging) + activity.getString(R.string.activated));
                tv_adb_debug_enable.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableGreen, null);
            } else {
                btn_enable_developer_related_permissions.setText(R.string.go_to_open);
                tv_adb_debug_enable.setText(activity.getString(R.string.usb_debugging) + activity.getString(R.string.unopened));
                tv_adb_debug_enable.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRed, null);
            }
            // This branch and the next one tell the user to choose file transfer as the USB mode,
            // while the other branches say to select charging only.
            tv_usb_connect_mode.setText(activity.getString(R.string.usb_connection_method_click_to_transfer_files));
            tv_allow_debugging.setText(activity.getString(R.string.usb_debugging_authorization_selection_ok));
            tv_start_success.setText(activity.getString(R.string.unplug_the_data_cable_after_activation));
        } else if (RomUtils.isVivoX21()) {
            checkDevelopmentEnabled();
            tv_usb_debugging_permissions.setText(activity.getString(R.string.usb_debugging_permissions));
            tv_allow_adb_debugging_in_charging_mode_only_permissions.setText(activity.getString(R.string.allow_adb_debugging_in_charging_mode_only_permissions));
            tv_always_pop_up_prompt_when_connecting_usb_permissions.setText(activity.getString(R.string.always_pop_up_prompt_when_connecting_usb_permissions));

            tv_allow_adb_debugging_in_charging_mode_only_permissions.setVisibility(View.GONE);
            tv_always_pop_up_prompt_when_connecting_usb_permissions.setVisibility(View.GONE);
            tv_is_enable_charging_adb.setVisibility(View.GONE);
            tv_is_usb_conn_prompt.setVisibility(View.GONE);
            if (DevelopmentUtils.isUsbDebugEnable(activity)) {
                btn_enable_developer_related_permissions.setText(R.string.next_step);

                tv_adb_debug_enable.setText(activity.getString(R.string.usb_debugging) + activity.getString(R.string.activated));
                tv_adb_debug_enable.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableGreen, null);
            } else {
                btn_enable_developer_related_permissions.setText(R.string.go_to_open);
                tv_adb_debug_enable.setText(activity.getString(R.string.usb_debugging) + activity.getString(R.string.unopened));
                tv_adb_debug_enable.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRed, null);
            }
            tv_usb_connect_mode.setText(activity.getString(R.string.usb_connection_method_click_to_transfer_files));
            tv_allow_debugging.setText(activity.getString(R.string.usb_debugging_authorization_selection_ok));
            tv_start_success.setText(activity.getString(R.string.unplug_the_data_cable_after_activation));
        } else if (RomUtils.isVivoRom()) {
            checkDevelopmentEnabled();
            tv_usb_debugging_permissions.setText(activity.getString(R.string.usb_debugging_permissions));
            tv_allow_adb_debugging_in_charging_mode_only_permissions.setText(activity.getString(R.string.allow_adb_debugging_in_charging_mode_only_permissions));
            tv_always_pop_up_prompt_when_connecting_usb_permissions.setText(activity.getString(R.string.always_pop_up_prompt_when_connecting_usb_permissions));

            tv_allow_adb_debugging_in_charging_mode_only_permissions.setVisibility(View.GONE);
            tv_always_pop_up_prompt_when_connecting_usb_permissions.setVisibility(View.GONE);
            tv_is_enable_charging_adb.setVisibility(View.GONE);
            tv_is_usb_conn_prompt.setVisibility(View.GONE);
            if (DevelopmentUtils.isUsbDebugEnable(activity)) {
                btn_enable_developer_related_permissions.setText(R.string.next_step);
                tv_adb_debug_enable.setText(activity.getString(R.string.usb_debugging) + activity.getString(R.string.activated));
                tv_adb_debug_enable.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableGreen, null);
            } else {
                btn_enable_developer_related_permissions.setText(R.string.go_to_open);
                tv_adb_debug_enable.setText(activity.getString(R.string.usb_debugging) + activity.getString(R.string.unopened));
                tv_adb_debug_enable.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRed, null);
            }
            tv_usb_connect_mode.setText(activity.getString(R.string.usb_connection_mode_select_only_charge));
            tv_allow_debugging.setText(activity.getString(R.string.usb_debugging_authorization_selection_ok));
            tv_start_success.setText(activity.getString(R.string.unplug_the_data_cable_after_activation));
        } else if (RomUtils.isMiuiRom()) {
            checkDevelopmentEnabled();
            tv_usb_debugging_permissions.setText(activity.getString(R.string.usb_debugging_permissions));
            tv_allow_adb_debugging_in_charging_mode_only_permissions.setText(activity.getString(R.string.enable_usb_debugging_security_settings));
            tv_always_pop_up_prompt_when_connecting_usb_permissions.setText(activity.getString(R.string.always_pop_up_prompt_when_connecting_usb_permissions));
            tv_always_pop_up_prompt_when_connecting_usb_permissions.setVisibility(View.GONE);
            tv_is_usb_conn_prompt.setVisibility(View.GONE);
            if (DevelopmentUtils.isUsbDebugEnable(activity)) {
                btn_enable_developer_related_permissions.setText(R.string.next_step);

                tv_adb_debug_enable.setText(activity.getString(R.string.usb_debugging) + activity.getString(R.string.activated));
                tv_adb_debug_enable.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableGreen, null);
            } else {
                btn_enable_developer_related_permissions.setText(R.string.go_to_open);
                tv_adb_debug_enable.setText(activity.getString(R.string.usb_debugging) + activity.getString(R.string.unopened));
                tv_adb_debug_enable.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRed, null);
            }
            if (DevelopmentUtils.isUsbSecureEnabled(activity)) {
                tv_is_enable_charging_adb.setText(activity.getString(R.string.usb_debugging_security_settings) + activity.getString(R.string.activated));
                tv_is_enable_charging_adb.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableGreen, null);
            } else {
                btn_enable_developer_related_permissions.setText(R.string.go_to_open);
                tv_is_enable_charging_adb.setText(activity.getString(R.string.usb_debugging_security_settings) + activity.getString(R.string.unopened));
                tv_is_enable_charging_adb.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRed, null);
            }
            tv_usb_connect_mode.setText(activity.getString(R.string.usb_connection_mode_select_only_charge));
            tv_allow_debugging.setText(activity.getString(R.string.usb_debugging_authorization_selection_ok));
            tv_start_success.setText(activity.getString(R.string.unplug_the_data_cable_after_activation));
        } else {
            checkDevelopmentEnabled();
            tv_usb_debugging_permissions.setText(activity.getString(R.string.usb_debugging_permissions));
            tv_allow_adb_debugging_in_charging_mode_only_permissions.setText(activity.getString(R.string.allow_adb_debugging_in_charging_mode_only_permissions));
            tv_always_pop_up_prompt_when_connecting_usb_permissions.setText(activity.getString(R.string.always_pop_up_prompt_when_connecting_usb_permissions));

            tv_allow_adb_debugging_in_charging_mode_only_permissions.setVisibility(View.GONE);
            tv_always_pop_up_prompt_when_connecting_usb_permissions.setVisibility(View.GONE);
            tv_is_enable_charging_adb.setVisibility(View.GONE);
            tv_is_usb_conn_prompt.setVisibility(View.GONE);
            if (DevelopmentUtils.isUsbDebugEnable(activity)) {
                btn_enable_developer_related_permissions.setText(R.string.next_step);

                tv_adb_debug_enable.setText(activity.getString(R.string.usb_debugging) + activity.getString(R.string.activated));
                tv_adb_debug_enable.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableGreen, null);
            } else {
                btn_enable_developer_related_permissions.setText(R.string.go_to_open);
                tv_adb_debug_enable.setText(activity.getString(R.string.usb_debugging) + activity.getString(R.string.unopened));
                tv_adb_debug_enable.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRed, null);
            }
            tv_usb_connect_mode.setText(activity.getString(R.string.usb_connection_mode_select_only_charge));
            tv_allow_debugging.setText(activity.getString(R.string.usb_debugging_authorization_selection_ok));
            tv_start_success.setText(activity.getString(R.string.unplug_the_data_cable_after_activation));
        }
    }

    /**
     * Sets the first-step button and status line from whether developer settings are enabled:
     * next_step with a green icon when on, go_to_open with a red icon when off. It is public, and
     * it changes only this text and icon; initStep decides which panel is visible.
     */
    public void checkDevelopmentEnabled() {
        boolean isDevelopmentEnabled = DevelopmentUtils.isDevelopmentSettingsEnabled(activity);
        if (isDevelopmentEnabled) {
            btn_open_developer_options.setText(R.string.next_step);

            tv_developer_options_state.setText(activity.getString(R.string.developer_mode_status) + activity.getString(R.string.activated));
            tv_developer_options_state.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableGreen, null);
        } else {
            btn_open_developer_options.setText(R.string.go_to_open);

            tv_developer_options_state.setText(activity.getString(R.string.developer_mode_status) + activity.getString(R.string.unopened));
            tv_developer_options_state.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRed, null);
        }
    }

    /**
     * Shows exactly one of the four step panels, chosen from live settings and not from step
     * alone. Developer settings off gives the first panel. Developer settings on but the required
     * debugging settings incomplete gives the second. All on gives the third panel when step is 1
     * and the fourth for any other value. For example, with everything on, initStep(2) shows the
     * fourth panel, but with USB debugging off it still shows the second.
     */
    public void initStep(int step) {
        currentStep = step;
        // Scrolls back to the top so the newly shown panel starts at its beginning, not at the
        // previous panel's scroll offset.
        my_scrollview.scrollTo(0, 0);
        // The branch order here differs from initUi, but each branch here requires the same
        // settings as the matching branch there: three in this first branch, two in the fifth, one
        // elsewhere.
        if (RomUtils.isHuaweiRom()) {
            if (DevelopmentUtils.isDevelopmentSettingsEnabled(activity)) {
                ll_first_step.setVisibility(View.GONE);
                // All three settings must be on to skip the second panel.
                if (DevelopmentUtils.isUsbDebugEnable(activity) && DevelopmentUtils.isEnableChargingAdbForHuawei(activity) && DevelopmentUtils.isEnableUsbConnPromptForHuawei(activity)) {
                    ll_second_step.setVisibility(View.GONE);
                    // Only step 1 selects the third panel; 0, 2 or any other value goes straight
                    // to the fourth.
                    if (step == 1) {
                        ll_third_step.setVisibility(View.VISIBLE);
                        ll_fourth_step.setVisibility(View.GONE);
                    } else {
                        ll_third_step.setVisibility(View.GONE);
                        ll_fourth_step.setVisibility(View.VISIBLE);
                    }
                } else {
                    ll_second_step.setVisibility(View.VISIBLE);
                    ll_third_step.setVisibility(View.GONE);
                    ll_fourth_step.setVisibility(View.GONE);
                }
            } else {
                ll_first_step.setVisibility(View.VISIBLE);
                ll_second_step.setVisibility(View.GONE);
                ll_third_step.setVisibility(View.GONE);
                ll_fourth_step.setVisibility(View.GONE);
            }
        } else if (RomUtils.isVivoX21()) {
            if (DevelopmentUtils.isDevelopmentSettingsEnabled(activity)) {
                ll_first_step.setVisibility(View.GONE);
                if (DevelopmentUtils.isUsbDebugEnable(activity)) {
                    ll_second_step.setVisibility(View.GONE);
                    if (step == 1) {
                        ll_third_step.setVisibility(View.VISIBLE);
                        ll_fourth_step.setVisibility(View.GONE);
                    } else {
                        ll_third_step.setVisibility(View.GONE);
                        ll_fourth_step.setVisibility(View.VISIBLE);
                    }
                } else {
                    ll_second_step.setVisibility(View.VISIBLE);
                    ll_third_step.setVisibility(View.GONE);
                    ll_fourth_step.setVisibility(View.GONE);
                }
            } else {
                ll_first_step.setVisibility(View.VISIBLE);
                ll_second_step.setVisibility(View.GONE);
                ll_third_step.setVisibility(View.GONE);
                ll_fourth_step.setVisibility(View.GONE);
            }
        } else if (RomUtils.isVivoRom()) {
            if (DevelopmentUtils.isDevelopmentSettingsEnabled(activity)) {
                ll_first_step.setVisibility(View.GONE);
                if (DevelopmentUtils.isUsbDebugEnable(activity)) {
                    ll_second_step.setVisibility(View.GONE);
                    if (step == 1) {
                        ll_third_step.setVisibility(View.VISIBLE);
                        ll_fourth_step.setVisibility(View.GONE);
                    } else {
                        ll_third_step.setVisibility(View.GONE);
                        ll_fourth_step.setVisibility(View.VISIBLE);
                    }
                } else {
                    ll_second_step.setVisibility(View.VISIBLE);
                    ll_third_step.setVisibility(View.GONE);
                    ll_fourth_step.setVisibility(View.GONE);
                }
            } else {
                ll_first_step.setVisibility(View.VISIBLE);
                ll_second_step.setVisibility(View.GONE);
                ll_third_step.setVisibility(View.GONE);
                ll_fourth_step.setVisibility(View.GONE);
            }
        } else if (RomUtils.isOppoRom()) {
            if (DevelopmentUtils.isDevelopmentSettingsEnabled(activity)) {
                ll_first_step.setVisibility(View.GONE);
                if (DevelopmentUtils.isUsbDebugEnable(activity)) {
                    ll_second_step.setVisibility(View.GONE);
                    if (step == 1) {
                        ll_third_step.setVisibility(View.VISIBLE);
                        ll_fourth_step.setVisibility(View.GONE);
                    } else {
                        ll_third_step.setVisibility(View.GONE);
                        ll_fourth_step.setVisibility(View.VISIBLE);
                    }
                } else {
                    ll_second_step.setVisibility(View.VISIBLE);
                    ll_third_step.setVisibility(View.GONE);
                    ll_fourth_step.setVisibility(View.GONE);
                }
            } else {
                ll_first_step.setVisibility(View.VISIBLE);
                ll_second_step.setVisibility(View.GONE);
                ll_third_step.setVisibility(View.GONE);
                ll_fourth_step.setVisibility(View.GONE);
            }
        } else if (RomUtils.isMiuiRom()) {
            if (DevelopmentUtils.isDevelopmentSettingsEnabled(activity)) {
                ll_first_step.setVisibility(View.GONE);
                // This branch requires both USB debugging and the USB debugging security setting
                // before the second panel is skipped.
                if (DevelopmentUtils.isUsbDebugEnable(activity) && DevelopmentUtils.isUsbSecureEnabled(activity)) {
                    ll_second_step.setVisibility(View.GONE);
                    if (step == 1) {
                        ll_third_step.setVisibility(View.VISIBLE);
                        ll_fourth_step.setVisibility(View.GONE);
                    } else {
                        ll_third_step.setVisibility(View.GONE);
                        ll_fourth_step.setVisibility(View.VISIBLE);
                    }
                } else {
                    ll_second_step.setVisibility(View.VISIBLE);
                    ll_third_step.setVisibility(View.GONE);
                    ll_fourth_step.setVisibility(View.GONE);
                }
            } else {
                ll_first_step.setVisibility(View.VISIBLE);
                ll_second_step.setVisibility(View.GONE);
                ll_third_step.setVisibility(View.GONE);
                ll_fourth_step.setVisibility(View.GONE);
            }
        } else {
            // Any ROM not matched above needs only USB debugging, after developer settings, to
            // reach the third or fourth panel.
            if (DevelopmentUtils.isDevelopmentSettingsEnabled(activity)) {
                ll_first_step.setVisibility(View.GONE);
                if (DevelopmentUtils.isUsbDebugEnable(activity)) {
                    ll_second_step.setVisibility(View.GONE);
                    if (step == 1) {
                        ll_third_step.setVisibility(View.VISIBLE);
                        ll_fourth_step.setVisibility(View.GONE);
                    } else {
                        ll_third_step.setVisibility(View.GONE);
                        ll_fourth_step.setVisibility(View.VISIBLE);
                    }
                } else {
                    ll_second_step.setVisibility(View.VISIBLE);
                    ll_third_step.setVisibility(View.GONE);
                    ll_fourth_step.setVisibility(View.GONE);
                }
            } else {
                ll_first_step.setVisibility(View.VISIBLE);
                ll_second_step.setVisibility(View.GONE);
                ll_third_step.setVisibility(View.GONE);
                ll_fourth_step.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Dispatches clicks by view id to the registered callback. setClicklistener must have been
     * called before any of these buttons is clicked, because clickListenerInterface is used
     * without a null check.
     */
    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_open_developer_options:
                    clickListenerInterface.btn_open_developer_options();
                    break;
                case R.id.btn_enable_developer_related_permissions:
                    clickListenerInterface.btn_enable_developer_related_permissions();
                    break;
                case R.id.usb_cable_connection_completed:
                    // With activeType 4, the same button starts pairing and passes the wireless
                    // state that initUi cached at the last show.
                    if (activeType == 4) {
                        clickListenerInterface.go_pair(wireless_adb_enable);
                    } else {
                        clickListenerInterface.usb_cable_connection_completed();
                    }
                    break;
            }
        }
    }

    /**
     * Callback target set by setClicklistener; it is null until then.
     */
    private ClickListenerInterface clickListenerInterface;

    /**
     * Implemented by the caller to act on the wizard buttons. The popup only reports clicks, and
     * no method in this class changes the visible panel in response to a click.
     */
    public interface ClickListenerInterface {
        void btn_open_developer_options();

        void btn_enable_developer_related_permissions();

        void usb_cable_connection_completed();

        /**
         * Receives true when the button was offering pairing, and false when it was asking the
         * user to enable wireless debugging.
         */
        void go_pair(boolean wireless_adb_enable);
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    /**
     * Each show reruns initUi and initStep(1), so the content reflects the current settings and
     * opens at the earliest incomplete step, or at the third step. The background is dimmed to
     * half alpha through StatusBarUtils, and dismiss restores it to 1. The page-start call is
     * paired with the page-end call in dismiss.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {

        UMengUtils.getInstance().onPageStart(HomeActivationWizardPopup.this.getClass().getSimpleName());

        super.showAtLocation(parent, gravity, x, y);
        MyLog.e("showAtLocation");
        StatusBarUtils.getInstance().backgroundAlpha(activity, 0.5f);

        // These run after super.showAtLocation, so the views are already attached to the shown
        // window when their contents are set.
        initUi(activeType);
        initStep(1);
    }

    @Override
    public void dismiss() {
        UMengUtils.getInstance().onPageEnd(HomeActivationWizardPopup.this.getClass().getSimpleName());
        super.dismiss();
        StatusBarUtils.getInstance().backgroundAlpha(activity, 1f);

        // The flag is cleared before the thread starts, so a second dismiss does not send the
        // command again.
        if (FirstPageActivity.inActivation) {
            FirstPageActivity.inActivation = false;
            // Send the close command a few times in the background
            new Thread(() -> {
                // Each of the three sends is followed by a 50 ms sleep, so the loop takes at least
                // 150 ms. It runs on its own thread to keep those sleeps off the thread that
                // called dismiss. An interrupt only cuts short that pass's sleep, and the loop
                // goes on.
                for (int i = 0; i < 3; i++) {
                    try {
                        BlueCmdManager.sendNormalCmd(BlueCmdManager.CMD_CLOSE_ACTIVATION_CIRCUIT);
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }
}
