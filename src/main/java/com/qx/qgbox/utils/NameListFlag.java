/*
 * Holds only string constants; each value is its field name in lowercase, and all are distinct, so
 * any one can serve as a unique key.
 */
package com.qx.qgbox.utils;

public class NameListFlag {

    //切换预设
    public static final String CHANGE_TO_PRESET_F1 = "change_to_preset_f1";
    public static final String CHANGE_TO_PRESET_F2 = "change_to_preset_f2";
    public static final String CHANGE_TO_PRESET_F3 = "change_to_preset_f3";
    public static final String CHANGE_TO_PRESET_F4 = "change_to_preset_f4";
    public static final String CHANGE_TO_PRESET_F5 = "change_to_preset_f5";
    /**
     * The four direction keys follow F1 to F5, making nine preset-switch keys in all.
     */
    public static final String CHANGE_TO_PRESET_UP = "change_to_preset_up";
    public static final String CHANGE_TO_PRESET_DOWN = "change_to_preset_down";
    public static final String CHANGE_TO_PRESET_LEFT = "change_to_preset_left";
    public static final String CHANGE_TO_PRESET_RIGHT = "change_to_preset_right";
    //切换场景
    public static final String CHANGE_TO_SCENES_1 = "change_to_scenes_1";
    /**
     * Only two scene keys are defined, numbered from 1.
     */
    public static final String CHANGE_TO_SCENES_2 = "change_to_scenes_2";

    // 同步/分享 预设
    public static final String SYNC_PRESET = "sync_preset";

    public static final String SHARE_PRESET = "share_preset";

    /**
     * This key shares the preset prefix but switches to no particular preset.
     */
    public static final String MORE_PRESET = "more_preset";
}
