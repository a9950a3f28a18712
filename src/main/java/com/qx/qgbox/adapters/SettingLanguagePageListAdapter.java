/*
 * Shows selectable languages, one row per Language with its name and a check icon that is visible
 * only for selected entries. setSelect marks exactly the given position and clears every other
 * one. getCurrent returns the description of the first selected language, or an empty string. Rows
 * look up their child views through ViewHolder.get, then store a Holder in their tag for reuse.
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
import com.qx.qgbox.entitys.Language;

import java.util.ArrayList;

public class SettingLanguagePageListAdapter extends BaseAdapter {
    static class Holder
    {
        TextView tv_name;
        ImageView iv_checked;
    }

    private Context context;
    private LayoutInflater mInflater;
    private ArrayList<Language> mLanguageList;

    private ViewHolder holder;

    public SettingLanguagePageListAdapter(Context c, ArrayList<Language> mLanguageList) {
        this.context = c;
        this.mInflater = LayoutInflater.from(c);
        this.mLanguageList = mLanguageList;
    }

    public void refresh(ArrayList<Language> mLanguageList)
    {
        this.mLanguageList = mLanguageList;
        notifyDataSetChanged();
    }

    /**
     * Example: with three languages, setSelect(1) selects only index 1. An out-of-range position
     * clears all of them, after which getCurrent returns "".
     */
    public void setSelect(int positon)
    {
        for(int i = 0; i < mLanguageList.size(); i++)
        {
            if(i == positon)
                mLanguageList.get(i).setSelect(true);
            else
                mLanguageList.get(i).setSelect(false);
        }

        notifyDataSetChanged();
    }

    public String getCurrent()
    {
        for(int i = 0; i < mLanguageList.size(); i++)
        {
            if(mLanguageList.get(i).isSelect())
                return mLanguageList.get(i).getDes();
        }

        return "";
    }

    @Override
    public int getCount() {
        return mLanguageList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return mLanguageList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int arg0, View convertView, ViewGroup arg2) {
        Holder holder;
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.language_list_items, null);
            holder = new Holder();
            // ViewHolder.get keeps its SparseArray in the row's tag, and setTag below replaces it
            // with the Holder. ViewHolder.get must not be called on this row again, because its
            // cast of the tag would then throw.
            holder.tv_name = ViewHolder.get(convertView, R.id.tv_name);
            holder.iv_checked = ViewHolder.get(convertView, R.id.iv_checked);
            convertView.setTag(holder);
        }else{
            holder = (Holder) convertView.getTag();
        }

        holder.tv_name.setText(mLanguageList.get(arg0).getName());
        // GONE rather than INVISIBLE also takes the icon out of the layout, so the row's width
        // does not reserve space for it.
        holder.iv_checked.setVisibility(mLanguageList.get(arg0).isSelect() ? View.VISIBLE : View.GONE);

        return convertView;
    }

}
