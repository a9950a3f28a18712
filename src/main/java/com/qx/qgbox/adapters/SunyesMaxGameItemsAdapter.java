package com.qx.qgbox.adapters;

import android.content.Context;
import android.widget.TextView;

import com.qx.qgbox.entitys.SunyesMaxGamePreset;

import java.io.File;
import java.util.ArrayList;

/**
 * The home screen's grid of local presets for SunyesMax devices, by app name and icon. The list's
 * last entry is the "add" cell that opens the installed-app list, so it is drawn as such.
 */
public class SunyesMaxGameItemsAdapter extends GameItemsAdapter<SunyesMaxGamePreset> {

    public SunyesMaxGameItemsAdapter(Context context, ArrayList<SunyesMaxGamePreset> list) {
        super(context, list);
    }

    @Override
    protected Object bindGame(SunyesMaxGamePreset preset, TextView tv_game_name) {
        tv_game_name.setText(preset.getAppName());
        // The app's icon when it was read from the system, else the icon file saved with it.
        return preset.getIcon() != null ? preset.getIcon()
                : preset.getIconPath() == null ? null : new File(preset.getIconPath());
    }
}
