/*
 * Defines a fixed set of string identifiers as public static final constants, each holding its own
 * constant name in lower case, so other code can pass or compare these identifiers by a shared
 * value instead of repeating the literal.
 */
package com.qx.qgbox.utils;

/**
 * The class has no state and no methods. Because every field is a compile-time constant String,
 * Java copies each value into any class that uses it, so changing a value here only takes effect
 * in those classes after they are recompiled.
 */
public class PopMenuItemFlag {
    /**
     * Every value in this class is distinct, so an equals check or a string switch matches exactly
     * one constant. A new constant that reused an existing value would make the two
     * indistinguishable.
     */
    public static final String DIRECT_INVESTMENT_MODE = "direct_investment_mode";
    public static final String SMART_MODE = "smart_mode";
    public static final String SCREEN_ADAPTATION = "screen_adaptation";
    public static final String DATA_CLEAR = "data_clear";
    public static final String SCREEN_PROJECTION_SETTING = "screen_projection_setting";
    public static final String ADVANCED_SETTINGS = "advanced_settings";
    public static final String CHANGE_DEVICE_MODE = "change_device_mode";
    public static final String SOFTWARE_UPGRADE = "software_upgrade";
    public static final String UPGRADE_BETA = "upgrade_beta";
    public static final String UPLOAD_CONFIGURATION = "upload_configuration";
    public static final String RECEIVE_CONFIGURATION = "receive_configuration";
    public static final String CONFIGURE_MUTUAL_TRANSMISSION = "configure_mutual_transmission";
    public static final String CHANGE_NETWORK = "change_network";
    public static final String UPDATE_ACTIVATE_MODULE_FIRMWARE = "update_activate_module_firmware";
    public static final String HELP = "help";
    public static final String HOST_SETTINGS = "host_settings";
    public static final String LANGUAGE_SELECTION = "language_selection";
    public static final String BATTERY_OPTIMIZATION = "battery_optimization";
    public static final String SOFTWARE_INFORMATION = "software_information";
    public static final String PHONE_INFORMATION = "phone_information";
    public static final String HARDWARE_INFORMATION = "hardware_information";
    public static final String DATA_BACKUP = "data_backup";
    public static final String DATA_RESTORE = "data_restore";
    public static final String RESTORE_FACTORY = "restore_factory";
    public static final String FIRMWARE_UPGRADE = "firmware_upgrade";
    public static final String LOCATION_DISABLED = "location_disabled";
    public static final String MANAGE_EXTERNAL_STORAGE = "manage_external_storage";
    public static final String EXTERNAL_STORAGE = "external_storage";
    public static final String FEEDBACK = "feedback";
    public static final String FAQ = "faq";
    public static final String USER_SERVICES_AGREEMENT = "user_services_agreement";
    public static final String PRIVACY_POLICY = "privacy_policy";
    public static final String ABOUT = "about";
    public static final String EXIT = "exit";
    public static final String TEST_INTERFACE = "test_interface";
    public static final String YIN_SI_ZHENG_CE = "yin_si_zheng_ce";
    public static final String FLOATING_WINDOW="floating_window";
    public static final String FLOATING_BUTTON_SWITCH="floating_button_switch";
    /**
     * These three values differ only in their final digit. For example, "network_line_" + 2 equals
     * NETWORK_LINE_2, while any number outside 1 to 3 gives a string that matches none of these
     * constants.
     */
    public static final String NETWORK_LINE_1="network_line_1";
    public static final String NETWORK_LINE_2="network_line_2";
    public static final String NETWORK_LINE_3="network_line_3";

}
