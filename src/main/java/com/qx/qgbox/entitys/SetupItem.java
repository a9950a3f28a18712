/*
 * Models one selectable entry in a settings list as a display name, a selected flag and an
 * identifying flag string. The entry is mutable, and its state changes only through the paired
 * getters and setters. The class also declares public string constants naming key, button and
 * joystick kinds as fixed identifiers. Nothing inside the class compares itemFlag against them.
 */
package com.qx.qgbox.entitys;

/**
 * 设置里面的item选择
 */
public class SetupItem {
    private String itemName;
    /**
     * Every item starts unselected, whichever constructor built it.
     */
    private boolean isSelected = false;
    /**
     * The constructor's javadoc calls this a unique identifier, but the class does not check
     * uniqueness, so two items may share a flag.
     */
    private String itemFlag;

    /**
     * Each constant's value is its lowercase snake-case identifier. Compare with equals on the
     * constant, not with ==, since a flag read from elsewhere is a different String object.
     */
    public static final String BIND_EYE_KEY = "bind_eye_key";
    public static final String AIM_KEY = "aim_key";
    public static final String UD_KEY = "ud_key";
    public static final String TURBO_KEY = "turbo_key";
    public static final String SKELL_DEL_KEY = "skell_del_key";
    public static final String BOND_MOUSE_KEY = "bond_mouse_key";
    public static final String HP_KEY = "hp_key";
    public static final String GYRO_VIEWING_ANGLE_KEY = "gyro_viewing_angle_key";
    public static final String EYE_KEY = "eye_key";
    public static final String DOUBLE_USED_KEY = "double_used_key";
    public static final String NORMAL_TOUCH_KEY = "normal_touch_key";
    public static final String GYRO_ALWAYS_ON_KEY = "guro_always_on_key";
    public static final String DIRECTION_KEY = "direction_key";
    public static final String PRIMARY_KEY = "primary_key";

    /**
     * Its value differs from TURBO_KEY's, so the two never match each other in a string
     * comparison.
     */
    public static final String TURBO_FUNCTION = "turbo_function";

    public static final String MACRO_KEY = "macro_key";
    public static final String VIEW_JOYSTICK = "view_joystick";
    public static final String BIND_LEFT_JOY_KEY = "bind_left_joy_key";
    public static final String BIND_RIGHT_JOY_KEY = "bind_right_joy_key";
    public static final String BIND_TWO_JOY_KEY = "bind_two_joy_key";
    public static final String SMART_CASTING_KEY = "smart_casting_key";

    public static final String MULTI_USAGE_MACRO_KEY = "multi_usage_macro_key";
    public static final String FLASH_BUTTON = "flash_button";
    public static final String SMART_BUTTON = "smart_button";
    public static final String DRIVER_BUTTON = "driver_button";
    public static final String POPUP_WINDOW = "popup_window";

    public static final String ORDINARY_JOYSTICK = "ordinary_joystick";
    public static final String ORDINARY_TOUCH_SCREEN = "ordinary_touch_screen";

    /**
     * Leaves itemName and itemFlag null. A caller that compares flags must set one first or handle
     * null.
     */
    public SetupItem() {

    }

    /**
     * @param itemFlag 唯一识别
     */
    public SetupItem(String itemName, String itemFlag) {
        // Selection is not a parameter, so an item built here is always unselected until
        // setSelected(true).
        this.itemName = itemName;
        this.itemFlag = itemFlag;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * This overwrites only this item's flag. No other item is cleared, so keeping a single
     * selection across a list is outside this class.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getItemFlag() {
        return itemFlag;
    }

    public void setItemFlag(String itemFlag) {
        this.itemFlag = itemFlag;
    }
}
