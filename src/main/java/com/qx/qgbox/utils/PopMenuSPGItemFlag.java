/*
 * Holds string keys, each naming one popup-menu action: downloading a preset (as is, into slots F1
 * to F5, or into a left, up, right or down slot), previewing, starting or downloading a game,
 * showing related games, and editing, renaming or deleting a preset.
 */
package com.qx.qgbox.utils;

public class PopMenuSPGItemFlag {
    public static final String DOWNLOAD_PRESET = "download_preset";
    /**
     * Every slot key begins with the DOWNLOAD_PRESET value, so a prefix match on it catches all
     * ten download keys.
     */
    public static final String DOWNLOAD_PRESET_TO_F1 = "download_preset_to_f1";
    public static final String DOWNLOAD_PRESET_TO_F2 = "download_preset_to_f2";
    public static final String DOWNLOAD_PRESET_TO_F3 = "download_preset_to_f3";
    public static final String DOWNLOAD_PRESET_TO_F4 = "download_preset_to_f4";
    public static final String DOWNLOAD_PRESET_TO_F5 = "download_preset_to_f5";
    public static final String DOWNLOAD_PRESET_TO_LEFT = "download_preset_to_left";
    public static final String DOWNLOAD_PRESET_TO_UP = "download_preset_to_up";
    public static final String DOWNLOAD_PRESET_TO_RIGHT = "download_preset_to_right";
    public static final String DOWNLOAD_PRESET_TO_DOWN = "download_preset_to_down";

    public static final String PREVIEW = "preview";
    public static final String START_THE_GAME = "start_the_game";
    public static final String DOWNLOAD_GAME = "download_game";
    public static final String RELATED_GAMES = "related_games";

    public static final String EDIT_PRESET = "edit_preset";
    public static final String EDIT_NAME = "edit_name";
    public static final String DELETE_PRESET = "delete_preset";


}
