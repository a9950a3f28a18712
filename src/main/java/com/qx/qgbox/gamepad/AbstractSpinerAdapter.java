/*
 * Base adapter that lists NameList entries as single text rows and remembers a selected index.
 * refreshData replaces the rows and clamps the selection into range. getView inflates a row only
 * once and keeps its TextView in a ViewHolder tag so recycled rows can reuse it.
 */
package com.qx.qgbox.gamepad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.entitys.NameList;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {
    private List<NameList> mNameList = new ArrayList<NameList>();
    /** 上下文对象 */
    private Context mContext;
    private LayoutInflater mInflater;

    public static class ViewHolder {
        public TextView mTextView;

    }

    /**
     * 刷新显示的数据
     * @param list
     * @param selIndex
     */
    public void refreshData(List<NameList> list, int selIndex) {
        // The list is kept by reference, and this method sends no change notification.
        mNameList = list;
        if (selIndex < 0) {
            selIndex = 0;
        }
        // Out-of-range indexes are clamped: with 3 items, -4 becomes 0 and 5 becomes 2; an empty
        // list gives -1.
        mSelectItem = selIndex>=list.size()?mNameList.size()-1:selIndex;
    }

    public interface IOnItemSelectListener {
        public void onItemClick(int pos);
    }

    public AbstractSpinerAdapter(Context context) {
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Selected row index written by refreshData; it is 0 until the first refresh.
     */
    private int mSelectItem = 0;

    @Override
    public int getCount() {
        return mNameList.size();
    }

    @Override
    public NameList getItem(int i) {
        return mNameList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.gpspiner_item_layout, null);
            holder = new ViewHolder();
            holder.mTextView = (TextView) convertView.findViewById(R.id.textView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String name = getItem(position).getName();
        holder.mTextView.setText(name);
        return convertView;
    }
}
