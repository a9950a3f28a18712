/*
 * Renders the settings menu. Each item shows a name and a message, plus a new-version marker that
 * is visible only when the item's isNew flag is set. Item ids come from each item's own id field
 * rather than its position, so a click handler can identify an entry wherever it sits in the list.
 * refresh replaces the list and redraws.
 */
package com.qx.qgbox.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.views.SettingPagePopupWindow;

import java.util.ArrayList;

public class SettingPageListAdapter extends BaseAdapter {
    static class Holder
    {
        TextView tv_item_name;
        TextView tv_item_msg;
        TextView tv_new_version;
    }

    private Context context;
    private LayoutInflater mInflater;
    private ArrayList<SettingPagePopupWindow.Item> mItemList;

    private ViewHolder holder;

    public SettingPageListAdapter(Context c, ArrayList<SettingPagePopupWindow.Item> mItemList) {
        this.context = c;
        this.mInflater = LayoutInflater.from(c);
        this.mItemList = mItemList;
    }

    public void refresh(ArrayList<SettingPagePopupWindow.Item> mItemList)
    {
        this.mItemList = mItemList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItemList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return mItemList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The list view passes this value as the id argument to its item-click callbacks, so
        // handlers can switch on the item's id instead of its row index.
        return mItemList.get(arg0).id;
    }

    @Override
    public View getView(int arg0, View convertView, ViewGroup arg2) {
        Holder holder;
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.setting_list_items, null);
            holder = new Holder();
            // ViewHolder.get stores a SparseArray in the tag, and setTag below swaps in the
            // Holder; later redraws read only the Holder.
            holder.tv_item_name = ViewHolder.get(convertView, R.id.tv_item_name);
            holder.tv_item_msg = ViewHolder.get(convertView, R.id.tv_item_msg);
            holder.tv_new_version = ViewHolder.get(convertView, R.id.tv_new_version);
            convertView.setTag(holder);
        }else{
            holder = (Holder) convertView.getTag();
        }

        holder.tv_item_name.setText(mItemList.get(arg0).name);
        holder.tv_item_msg.setText(mItemList.get(arg0).msg);
        // GONE removes the marker from the layout for items that are not new, so it takes no
        // space.
        holder.tv_new_version.setVisibility(mItemList.get(arg0).isNew ? View.VISIBLE : View.GONE);

        return convertView;
    }

}
