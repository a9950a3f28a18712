package com.qx.qgbox.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qx.qgbox.R;
import com.qx.qgbox.entitys.SyncPresetInfo;

import java.util.ArrayList;

/**
 * Presets synced from another phone, offered for download, several selectable: a row shows the
 * game's icon, the preset's name and a check mark from the entry's own isSelect flag.
 */
public class SettingReceiveConfigListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<SyncPresetInfo> mList = new ArrayList<>();

    public SettingReceiveConfigListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /** The list is kept by reference, so selections are written onto the caller's entries. */
    public void refresh(ArrayList<SyncPresetInfo> list) {
        mList = list;
        notifyDataSetChanged();
    }

    /** Toggles the row at position; the other rows keep their state. */
    public void setSelect(int position) {
        SyncPresetInfo info = mList.get(position);
        info.setSelect(!info.isSelect());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.setting_config_list_items, parent, false);
        }
        SyncPresetInfo info = mList.get(position);
        ImageView iv_icon = ViewHolder.get(convertView, R.id.iv_icon);
        Glide.with(mContext).load(info.getGame_icon()).placeholder(R.mipmap.ic_launcher).into(iv_icon);
        ((TextView) ViewHolder.get(convertView, R.id.tv_name)).setText(info.getPreset_name());
        ((ImageView) ViewHolder.get(convertView, R.id.iv_checked))
                .setImageResource(info.isSelect() ? R.mipmap.checked : R.mipmap.unchecked);
        return convertView;
    }
}
