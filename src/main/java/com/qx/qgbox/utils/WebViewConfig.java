/*
 * Groups string constants for web views: the key WEB_VIEW_CONFIG_KEY and identifiers that name
 * configuration entries, such as FAQ and activation failure.
 */
package com.qx.qgbox.utils;

public class WebViewConfig
{

    public static final String WEB_VIEW_CONFIG_KEY = "web_view_config_key";
    public static final String FAQ = "faq";
    public static final String CONFIG_ACTIVATION_FAIL = "config_activation_fail";
    public static final String CONFIG_UNPLUGGING_FAILURE = "config_unplugging_failure";

    public static final String CONFIG_FLING_MSG = "CONFIG_FLING_MSG";

    public static final String CONFIG_NO_USB_PP = "config_no_usb_pp";

    public static final String CONFIG_YHFW = "config_yhfw";
    public static final String CONFIG_YSZC = "config_yszc";

}
