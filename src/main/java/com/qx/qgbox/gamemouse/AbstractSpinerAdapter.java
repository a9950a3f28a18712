/*
 * Supplies the rows for a dropdown list backed by NameList entries. Each row is a text view,
 * inflated from spiner_item_layout, that shows the entry's name. refreshData swaps in a new list
 * and records a selection index clamped into range. The BaseAdapter methods all read from the
 * current list.
 */
package com.qx.qgbox.gamemouse;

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
    /**
     * Stored in each row view's tag, so a recycled row reuses its TextView instead of searching
     * the layout again.
     */
    public static class ViewHolder {
        public TextView mTextView;
    }

    ;

    public interface IOnItemSelectListener {
        public void onItemClick(int pos);
    }


    ;

    private Context mContext;
    private List<NameList> mNameList = new ArrayList<NameList>();
    private LayoutInflater mInflater;
    private int mSelectItem = 0;

    public AbstractSpinerAdapter(Context context) {
        init(context);
    }

    /**
     * Keeps the given list by reference and clamps selIndex into 0..size-1. With three entries, 5
     * becomes 2 and -1 becomes 0. With an empty list, the second check turns the 0 into -1.
     */
    public void refreshData(List<NameList> nameList, int selIndex) {

        mNameList = nameList;
        if (selIndex < 0) {
            selIndex = 0;
        }
        if (selIndex >= nameList.size()) {
            selIndex = mNameList.size() - 1;
        }
        mSelectItem = selIndex;
    }

    private void init(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mNameList.size();
    }

    @Override
    public NameList getItem(int pos) {
        return mNameList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The position doubles as the id, so an entry's id changes whenever it moves in the list.
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so a new row is inflated and
        // tagged with a fresh holder. Otherwise the holder already stored in its tag is reused.
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.spiner_item_layout, null);
            holder = new ViewHolder();
            holder.mTextView = (TextView) convertView
                    .findViewById(R.id.textView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        NameList tempValues = getItem(pos);
        String text = tempValues.getName();

        holder.mTextView.setText(text);
        return convertView;
    }

}
