package com.qx.qgbox.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list or grid adapter over the caller's list, kept by reference: one row per entry, the row's
 * id its position. Subclasses draw the rows.
 */
public abstract class ListItemsAdapter<T> extends BaseAdapter {

    protected final LayoutInflater mInflater;
    protected List<T> mList;

    public ListItemsAdapter(Context context, List<T> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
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
}
