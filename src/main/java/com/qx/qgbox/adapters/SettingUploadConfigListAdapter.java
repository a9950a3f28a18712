package com.qx.qgbox.adapters;

import android.content.Context;

import com.qx.qgbox.entitys.SunyesMaxGamePreset;

import java.io.File;

/**
 * Local presets offered for upload, several selectable: a row shows the app's icon and name and
 * a check mark from the preset's own isSelect flag.
 */
public class SettingUploadConfigListAdapter extends SettingConfigListAdapter<SunyesMaxGamePreset> {

    public SettingUploadConfigListAdapter(Context context) {
        super(context);
    }

    @Override
    protected Object iconOf(SunyesMaxGamePreset preset) {
        return preset.getIcon() != null ? preset.getIcon()
                : preset.getIconPath() == null ? null : new File(preset.getIconPath());
    }

    @Override
    protected String nameOf(SunyesMaxGamePreset preset) {
        return preset.getAppName();
    }

    @Override
    protected boolean isSelect(SunyesMaxGamePreset preset) {
        return preset.isSelect();
    }

    @Override
    protected void setSelect(SunyesMaxGamePreset preset, boolean select) {
        preset.setSelect(select);
    }
}
