package com.qx.qgbox.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.entitys.FWInfo;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The firmware screens' list: one row per firmware version with its release notes and a check
 * icon. stateChecked runs parallel to the firmware list, one flag per row.
 */
public class Fw763ListItemsAdapter extends ListItemsAdapter<FWInfo> {

    private Context mContext;
    private String locale;
    private ArrayList<Boolean> stateChecked;

    public Fw763ListItemsAdapter(Context context, ArrayList<FWInfo> fwInfoList, ArrayList<Boolean> stateCheckedList) {
        super(context, fwInfoList);
        this.mContext = context;
        locale = Locale.getDefault().toString();
        this.stateChecked = stateCheckedList;
    }

    /**
     * Both lists are kept by reference, not copied.
     */
    public void refresh(ArrayList<FWInfo> fwInfoList, ArrayList<Boolean> stateCheckedList) {
        this.mList = fwInfoList;
        this.stateChecked = stateCheckedList;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.fw_list_items, null);
            holder = new Holder();
            holder.tv_version_list_items = (TextView) ViewHolder.get(convertView, R.id.tv_version_list_items);
            holder.tv_content_list_items = (TextView) ViewHolder.get(convertView, R.id.tv_content_list_items);
            holder.cb_fw = (ImageView) ViewHolder.get(convertView, R.id.cb_fw);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        FWInfo fwInfo = mList.get(position);
        holder.tv_version_list_items.setText(mContext.getResources().getString(R.string.fw_list_version) + ":" + fwInfo.getVersionCode());
        // Chinese locales show the Chinese notes, every other locale the English ones.
        if (locale.contains("zh_CN") || locale.contains("zh_HK") || locale.contains("zh_TW")) {
            holder.tv_content_list_items.setText(mContext.getResources().getString(R.string.update_fw_tip4) + ":\n" + fwInfo.getContent());
        } else {
            holder.tv_content_list_items.setText(mContext.getResources().getString(R.string.update_fw_tip4) + ":\n" + fwInfo.getEnglish_content());
        }
        holder.cb_fw.setImageResource(stateChecked.get(position) ? R.mipmap.checked : R.mipmap.unchecked);
        return convertView;
    }

    /**
     * Single selection: only the clicked row ends up checked.
     */
    public void setItemsChecked(int clickItemPosition) {
        for (int i = 0; i < stateChecked.size(); i++) {
            stateChecked.set(i, i == clickItemPosition);
        }
        notifyDataSetChanged();
    }

    static class Holder {
        TextView tv_version_list_items;
        TextView tv_content_list_items;
        ImageView cb_fw;
    }
}
