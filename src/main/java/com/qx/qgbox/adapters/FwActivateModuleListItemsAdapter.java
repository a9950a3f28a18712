/*
 * Backs a list view of firmware entries where each row shows a version code, a change description
 * picked by device locale, and a checked or unchecked image. The adapter keeps the caller's
 * firmware list and a parallel Boolean list by reference, and getView reads both at the same
 * position. The Boolean list must therefore have an entry for every firmware index. The refresh
 * method swaps both lists and redraws. The setItemsChecked method rewrites the Boolean list in
 * place so that at most one row is checked.
 */
package com.qx.qgbox.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.entitys.ActivateModuleFirmWareInfo;

import java.util.ArrayList;
import java.util.Locale;

public class FwActivateModuleListItemsAdapter extends BaseAdapter {

    private Context mContext;
    private String locale = null;
    private ArrayList<ActivateModuleFirmWareInfo> mActivateModuleFirmWareInfoList;
    private ArrayList<Boolean> stateChecked;
    private LayoutInflater mInflater;

    public FwActivateModuleListItemsAdapter(Context context,
                                            ArrayList<ActivateModuleFirmWareInfo> mActivityModuleFwList, ArrayList<Boolean> stateCheckedList) {
        this.mContext = context;
        // The locale is read once here, so a language change after construction does not switch
        // the description text.
        locale = Locale.getDefault().toString();
        mInflater = LayoutInflater.from(mContext);
        this.mActivateModuleFirmWareInfoList = mActivityModuleFwList;
        this.stateChecked = stateCheckedList;
    }

    public void refresh(ArrayList<ActivateModuleFirmWareInfo> mActivityModuleFwList,
                        ArrayList<Boolean> stateCheckedList) {

        this.mActivateModuleFirmWareInfoList = mActivityModuleFwList;
        this.stateChecked = stateCheckedList;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        // The row count comes from the firmware list only, so a shorter stateChecked list throws
        // IndexOutOfBoundsException in getView.
        return mActivateModuleFirmWareInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the firmware entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.fw_list_items, null);
            holder = new Holder();

            // Views are found once per inflated row and cached in the tag, so recycled rows skip
            // these lookups.
            holder.tv_version_list_items = (TextView) ViewHolder.get(convertView, R.id.tv_version_list_items);
            holder.tv_content_list_items = (TextView) ViewHolder.get(convertView, R.id.tv_content_list_items);
            holder.cb_fw = (ImageView) ViewHolder.get(convertView, R.id.cb_fw);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.tv_version_list_items.setText(mContext.getResources().getString(R.string.fw_list_version) + ":" + mActivateModuleFirmWareInfoList.get(position).getVersionCode());
        // This is a substring match, so "zh_TW" or "zh_CN_#Hans" selects the Chinese content,
        // while "en_US" or plain "zh" falls through to the English content.
        if (locale.contains("zh_CN") || locale.contains("zh_HK") || locale.contains("zh_TW")) {
            holder.tv_content_list_items.setText(mContext.getResources().getString(R.string.update_fw_tip4) + ":\n" + mActivateModuleFirmWareInfoList.get(position).getContent());
        } else {
            holder.tv_content_list_items.setText(mContext.getResources().getString(R.string.update_fw_tip4) + ":\n" + mActivateModuleFirmWareInfoList.get(position).getEnglish_content());

        }
        // Auto-unboxing means a null entry in stateChecked throws NullPointerException here.
        if (stateChecked.get(position)) {
            holder.cb_fw.setImageResource(R.mipmap.checked);
        } else {
            holder.cb_fw.setImageResource(R.mipmap.unchecked);
        }
        return convertView;
    }

    /**
     * Gives single selection. With three rows and a click on 1 the list becomes [false, true,
     * false]. An out-of-range position leaves every row false.
     */
    public void setItemsChecked(int clickItemPosition) {
        for (int i = 0; i < stateChecked.size(); i++) {
            if (i != clickItemPosition) {
                stateChecked.set(i, false);
            } else {
                stateChecked.set(i, true);
            }
        }
        notifyDataSetChanged();
    }

    static class Holder {

        TextView tv_version_list_items;
        TextView tv_content_list_items;
        ImageView cb_fw;
    }

}
