/*
 * Supplies list rows for plain strings, each inflated from the popup list item layout with one
 * text view showing the string. The refresh method replaces the held list by reference and
 * redraws. Recycled rows reuse the holder stored in the view's tag.
 */
package com.qx.qgbox.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qx.qgbox.R;

import java.util.ArrayList;

public class PopuwListViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * The empty default is always overwritten by the constructor, so passing null makes getCount
     * throw NullPointerException.
     */
    private ArrayList<String> mName = new ArrayList<String>();

    public PopuwListViewAdapter(Context context, ArrayList<String> mName) {
        inflater = LayoutInflater.from(context);
        this.mName = mName;
    }

    public void refresh(ArrayList<String> mName) {
        this.mName = mName;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mName.size();
    }

    @Override
    public String getItem(int position) {
        return mName.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHoder hoder = null;
        if (convertView == null) {
            // Passing the parent with false applies its layout params without attaching the row,
            // since the list view attaches it itself.
            convertView = inflater.inflate(R.layout.popuw_listview_item, parent,
                    false);
            hoder = new ViewHoder();
            hoder.name = (TextView) convertView
                    .findViewById(R.id.tv_popuw_list_view_item);

            convertView.setTag(hoder);
        } else {
            hoder = (ViewHoder) convertView.getTag();
        }
        String name = mName.get(position);
        // Concatenating with an empty string turns a null entry into the visible text "null"
        // instead of throwing.
        hoder.name.setText("" + name);
        return convertView;
    }

    class ViewHoder {
        TextView name;
    }
}
