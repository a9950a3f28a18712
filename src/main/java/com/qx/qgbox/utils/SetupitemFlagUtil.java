/*
 * Defines string identifier constants, each equal to its own constant name in lowercase, for the
 * kinds of setup item listed below.
 */
package com.qx.qgbox.utils;

public class SetupitemFlagUtil {
    public static final String POPUP_WINDOW ="popup_window";//提示窗口
    public static final String DRIVER_BUTTON="driver_button";
    public static final String SMART_BUTTON = "smart_button";//智能键
    public static final String FLASH_BUTTON="flash_button";//按键
    public static final String ORDINARY_TOUCH_SCREEN="ordinary_touch_screen";//普通触屏
    public static final String TURBO_FUNCTION="turbo_function";//连发

}
