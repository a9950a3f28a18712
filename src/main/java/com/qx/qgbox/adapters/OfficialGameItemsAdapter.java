package com.qx.qgbox.adapters;

import android.content.Context;
import android.widget.TextView;

import com.qx.qgbox.entitys.OfficialGamePreset;

import java.io.File;
import java.util.ArrayList;

/**
 * The home screen's game grid: official presets (dataOrg 0) by game name and logo URL, local
 * presets (dataOrg 1) by app name and icon file. The list's last entry is the "add" cell that
 * opens the installed-app list, so it is drawn as such whatever it holds.
 */
public class OfficialGameItemsAdapter extends GameItemsAdapter<OfficialGamePreset> {

    public OfficialGameItemsAdapter(Context context, ArrayList<OfficialGamePreset> list) {
        super(context, list);
    }

    @Override
    protected Object bindGame(OfficialGamePreset preset, TextView tv_game_name) {
        if (preset.getDataOrg() == 0) {
            tv_game_name.setText(preset.getGameName());
            return preset.getGameLogoUrl();
        }
        tv_game_name.setText(preset.getAppName());
        return preset.getIconPath() == null ? null : new File(preset.getIconPath());
    }
}
