package com.qx.qgbox.adapters;

import android.content.Context;

import com.qx.qgbox.entitys.SyncPresetInfo;

/**
 * Presets synced from another phone, offered for download, several selectable: a row shows the
 * game's icon, the preset's name and a check mark from the entry's own isSelect flag.
 */
public class SettingReceiveConfigListAdapter extends SettingConfigListAdapter<SyncPresetInfo> {

    public SettingReceiveConfigListAdapter(Context context) {
        super(context);
    }

    @Override
    protected Object iconOf(SyncPresetInfo info) {
        return info.getGame_icon();
    }

    @Override
    protected String nameOf(SyncPresetInfo info) {
        return info.getPreset_name();
    }

    @Override
    protected boolean isSelect(SyncPresetInfo info) {
        return info.isSelect();
    }

    @Override
    protected void setSelect(SyncPresetInfo info, boolean select) {
        info.setSelect(select);
    }
}
