/*
 * Shows selectable network lines, one row per NetworkLine with its name and a check icon that is
 * visible only on selected lines. setSelect marks exactly the given position and clears every
 * other one. getCurrent returns the IP address of the first selected line, or an empty string.
 * Rows look up their child views through ViewHolder.get, then keep a Holder in their tag for
 * reuse.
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
import com.qx.qgbox.entitys.NetworkLine;

import java.util.ArrayList;

public class SettingNetworkPageListAdapter extends BaseAdapter {
    static class Holder
    {
        TextView tv_name;
        ImageView iv_checked;
    }

    private Context context;
    private LayoutInflater mInflater;
    private ArrayList<NetworkLine> mNetworkLineList;

    private ViewHolder holder;

    public SettingNetworkPageListAdapter(Context c, ArrayList<NetworkLine> mNetworkLineList) {
        this.context = c;
        this.mInflater = LayoutInflater.from(c);
        this.mNetworkLineList = mNetworkLineList;
    }

    public void refresh(ArrayList<NetworkLine> mNetworkLineList)
    {
        this.mNetworkLineList = mNetworkLineList;
        notifyDataSetChanged();
    }

    /**
     * Example: with three lines, setSelect(2) selects only the last one. A position outside the
     * list clears every line, so getCurrent then returns "".
     */
    public void setSelect(int postion)
    {
        for(int i = 0; i < mNetworkLineList.size(); i++)
        {
            if(i == postion)
                mNetworkLineList.get(i).setSelect(true);
            else
                mNetworkLineList.get(i).setSelect(false);
        }

        notifyDataSetChanged();
    }

    public String getCurrent()
    {
        for(int i = 0; i < mNetworkLineList.size(); i++)
        {
            // Only the first selected line counts if several are marked; its address is returned,
            // not its display name.
            if(mNetworkLineList.get(i).isSelect())
                return mNetworkLineList.get(i).getIpAddress();
        }

        return "";
    }

    @Override
    public int getCount() {
        return mNetworkLineList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return mNetworkLineList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int arg0, View convertView, ViewGroup arg2) {
        Holder holder;
        if(convertView == null){
            // Uses the same row layout as the language list: a name and a check icon.
            convertView = mInflater.inflate(R.layout.language_list_items, null);
            holder = new Holder();
            // The SparseArray that ViewHolder.get keeps in the tag is replaced by the Holder
            // below, so ViewHolder.get must not be called on this row afterwards.
            holder.tv_name = ViewHolder.get(convertView, R.id.tv_name);
            holder.iv_checked = ViewHolder.get(convertView, R.id.iv_checked);
            convertView.setTag(holder);
        }else{
            holder = (Holder) convertView.getTag();
        }

        holder.tv_name.setText(mNetworkLineList.get(arg0).getName());
        holder.iv_checked.setVisibility(mNetworkLineList.get(arg0).isSelect() ? View.VISIBLE : View.GONE);

        return convertView;
    }

}
