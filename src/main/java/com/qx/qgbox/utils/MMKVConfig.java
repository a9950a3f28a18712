/*
 * String keys for a key-value settings store; several stored key strings differ from their
 * constant names, so persisted values are found by the string, not the field name.
 */
package com.qx.qgbox.utils;

public class MMKVConfig {

    public static final String ProjectName = "ProjectName";
    public static final String isFirstInstall = "isFirstInstall";
    public static final String isShowFBtn = "float_btn_setup_key";
    public static final String isHideAutoSyncPresetTip = "auto_sync_preset_tip_key";
    public static final String IGNORE_VERSION = "ignore_version";
    public static final String isCloseHelp = "is_close_help_flag";
    public static final String isAgreePolicy = "is_agree_policy";
    public static final String isSubmitInfo = "is_submit_info";
    public static final String isPostPhoneInfo = "is_post_phone_info";

}
