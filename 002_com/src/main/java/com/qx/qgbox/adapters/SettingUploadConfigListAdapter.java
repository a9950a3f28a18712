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
import com.qx.qgbox.entitys.SunyesMaxGamePreset;

import java.io.File;
import java.util.ArrayList;

/**
 * Local presets offered for upload, several selectable: a row shows the app's icon and name and
 * a check mark from the preset's own isSelect flag.
 */
public class SettingUploadConfigListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<SunyesMaxGamePreset> mList = new ArrayList<>();

    public SettingUploadConfigListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /** The list is kept by reference, so selections are written onto the caller's presets. */
    public void refresh(ArrayList<SunyesMaxGamePreset> list) {
        mList = list;
        notifyDataSetChanged();
    }

    /** Toggles the row at position; the other rows keep their state. */
    public void setSelect(int position) {
        SunyesMaxGamePreset preset = mList.get(position);
        preset.setSelect(!preset.isSelect());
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
        SunyesMaxGamePreset preset = mList.get(position);
        ImageView iv_icon = ViewHolder.get(convertView, R.id.iv_icon);
        Object icon = preset.getIcon() != null ? preset.getIcon()
                : preset.getIconPath() == null ? null : new File(preset.getIconPath());
        Glide.with(mContext).load(icon).placeholder(R.mipmap.ic_launcher).into(iv_icon);
        ((TextView) ViewHolder.get(convertView, R.id.tv_name)).setText(preset.getAppName());
        ((ImageView) ViewHolder.get(convertView, R.id.iv_checked))
                .setImageResource(preset.isSelect() ? R.mipmap.checked : R.mipmap.unchecked);
        return convertView;
    }
}
