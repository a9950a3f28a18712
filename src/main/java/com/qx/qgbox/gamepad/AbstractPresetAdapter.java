/*
 * Supplies list rows for game presets, each showing a name and an icon. A row's views are looked
 * up once when it is inflated and kept in a Holder tag so recycled rows can reuse them. Each
 * preset's data origin decides where its name and icon come from. refresh swaps in a new list and
 * redraws.
 */
package com.qx.qgbox.gamepad;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qx.qgbox.R;
import com.qx.qgbox.adapters.ViewHolder;
import com.qx.qgbox.entitys.OfficialGamePreset;

import java.io.File;
import java.util.ArrayList;

public class AbstractPresetAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<OfficialGamePreset> mOfficialGamePresetList;


    public AbstractPresetAdapter(Context context, ArrayList<OfficialGamePreset> gameList) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        mOfficialGamePresetList = gameList;
    }

    /**
     * Stores the given list itself rather than a copy, so later changes to that list show up on
     * the next redraw.
     */
    public  void  refresh(ArrayList<OfficialGamePreset> list){
        mOfficialGamePresetList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mOfficialGamePresetList.size();
    }

    @Override
    public OfficialGamePreset getItem(int i) {
        return mOfficialGamePresetList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, so the same preset can get a different id after the list is
        // replaced.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Holder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.gpspiner_preset_item_layout, null);
            holder = new Holder();
            holder.item_app_icon = ViewHolder.get(convertView, R.id.item_app_icon);
            holder.presetName = ViewHolder.get(convertView, R.id.textView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Origin 0 loads the remote logo URL with Glide and shows the launcher icon until it
        // arrives; origin 1 reads the icon from a local file path; any other origin sets nothing,
        // so a recycled row keeps the previous preset's text and icon.
        if(mOfficialGamePresetList.get(position).getDataOrg()== 0){
            //规则1:官方数据显示 gameLogoUrl   gameName
            holder.presetName.setText(mOfficialGamePresetList.get(position).getGameName());
            Glide.with(mContext).load(Uri.parse(mOfficialGamePresetList.get(position).getGameLogoUrl())).placeholder(R.mipmap.ic_launcher).into(holder.item_app_icon);
        }else if(mOfficialGamePresetList.get(position).getDataOrg()== 1){
            //规则2:使用本地的 iconPath  appName
            holder.presetName.setText(mOfficialGamePresetList.get(position).getAppName());
            holder.item_app_icon.setImageURI(Uri.fromFile(new File(mOfficialGamePresetList.get(position).getIconPath())));
        }

        return convertView;
    }

    static  class Holder {
        ImageView item_app_icon;
        TextView presetName;
    }
}
