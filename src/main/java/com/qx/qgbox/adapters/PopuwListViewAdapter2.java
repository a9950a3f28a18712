/*
 * Supplies popup list rows for game entries, showing each entry's name in a single text view from
 * the shared popup item layout. The game list is held by reference and replaced wholesale by
 * refresh, which then redraws. Unlike the string variant, each row reads a field from the entry
 * object. Inflated rows are reused through a holder kept in the view's tag.
 */
package com.qx.qgbox.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.entitys.OfficialGame;

import java.util.ArrayList;

public class PopuwListViewAdapter2 extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * The constructor always replaces this empty default, so a null argument makes getCount throw
     * NullPointerException.
     */
    private ArrayList<OfficialGame> mOfficialGameList = new ArrayList<OfficialGame>();

    public PopuwListViewAdapter2(Context context ,ArrayList<OfficialGame> mOfficialGameList) {
        inflater = LayoutInflater.from(context);
        this.mOfficialGameList=mOfficialGameList;
    }

    public  void refresh(ArrayList<OfficialGame> mOfficialGameList){
        this.mOfficialGameList=mOfficialGameList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mOfficialGameList.size();
    }

    @Override
    public OfficialGame getItem(int position) {
        // Returns the game entry itself, so click handlers can read its fields directly.
        return mOfficialGameList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHoder hoder =null;
        if (convertView == null) {
            // The parent supplies layout params here, but the row is not attached because the list
            // view attaches it.
            convertView = inflater.inflate(R.layout.popuw_listview_item, parent,false);
            hoder = new ViewHoder();
            hoder.name = (TextView) convertView.findViewById(R.id.tv_popuw_list_view_item);

            convertView.setTag(hoder);
        } else {
            hoder = (ViewHoder) convertView.getTag();
        }
        String name=mOfficialGameList.get(position).getName();
        // A null name shows as the text "null", but a null entry in the list throws
        // NullPointerException on the getName call above.
        hoder.name.setText("" + name);
        return convertView;
    }

    class ViewHoder {
        TextView name;
    }
}
