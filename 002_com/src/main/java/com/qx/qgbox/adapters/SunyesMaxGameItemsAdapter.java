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
 * The home screen's grid of local presets for SunyesMax devices, by app name and icon. The list's
 * last entry is the "add" cell that opens the installed-app list, so it is drawn as such.
 */
public class SunyesMaxGameItemsAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<SunyesMaxGamePreset> mList;

    public SunyesMaxGameItemsAdapter(Context context, ArrayList<SunyesMaxGamePreset> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    /** The list is kept by reference. */
    public void refresh(ArrayList<SunyesMaxGamePreset> list) {
        mList = list;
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
            convertView = mInflater.inflate(R.layout.game_grid_item, parent, false);
        }
        ImageView iv_game_icon = ViewHolder.get(convertView, R.id.iv_game_icon);
        TextView tv_game_name = ViewHolder.get(convertView, R.id.tv_game_name);
        if (position == getCount() - 1) {
            Glide.with(mContext).clear(iv_game_icon);
            iv_game_icon.setImageResource(R.drawable.add_app_icon);
            tv_game_name.setText(R.string.add_app_item);
        } else {
            SunyesMaxGamePreset preset = mList.get(position);
            tv_game_name.setText(preset.getAppName());
            // The app's icon when it was read from the system, else the icon file saved with it.
            Object icon = preset.getIcon() != null ? preset.getIcon()
                    : preset.getIconPath() == null ? null : new File(preset.getIconPath());
            Glide.with(mContext).load(icon).placeholder(R.mipmap.ic_launcher).into(iv_game_icon);
        }
        return convertView;
    }
}
