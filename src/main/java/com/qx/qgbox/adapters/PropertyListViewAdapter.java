/*
 * Backs a single-choice list of setup options, each row a radio button plus a name. The selection
 * state lives in the SetupItem objects themselves. setList must be called before the list is
 * shown, because every other method reads the list without a null check. select marks one item and
 * clears the rest, and the two flag lookups let callers find an item, or the selected item, by its
 * flag string.
 */
package com.qx.qgbox.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.entitys.SetupItem;

import java.util.ArrayList;

public class PropertyListViewAdapter extends BaseAdapter {

    /**Un child element per a raddio buttona**/
    class ViewHolder{
        RadioButton radioBtn;
        TextView textView;
    }

    private ArrayList<SetupItem> Msetupitem;
    private LayoutInflater mInflater;
    /**
     * Shared across calls: getView overwrites it on each call, so it only holds the holder of the
     * row drawn last.
     */
    private ViewHolder holder;
    private Context context;
    private SetupItem msetup;

    public PropertyListViewAdapter(Context c){
        this.context = c;
        this.mInflater = LayoutInflater.from(c);
    }

    public void setList(ArrayList<SetupItem> appearanceitem){
        this.Msetupitem = appearanceitem;
    }

    /**
     * Example with three items and item 1 selected: select(2) sets item 2 and clears items 0 and
     * 1, while select(1) leaves every flag as it is. The redraw happens in both cases.
     */
    public void select(int position)
    {
        if(!Msetupitem.get(position).isSelected()){
            Msetupitem.get(position).setSelected(true);
            for(int i=0;i<Msetupitem.size();i++){
                if(i != position)
                    Msetupitem.get(i).setSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return Msetupitem.size();
    }

    @Override
    public SetupItem getItem(int position) {
        return Msetupitem.get(position);
    }

    public SetupItem getItemByFlag(String flag) {
        for(int i=0;i<Msetupitem.size();i++)
        {
            // equals is called on each item's flag, so an item with a null flag throws here. The
            // first match wins, and null is returned when nothing matches.
            if(Msetupitem.get(i).getItemFlag().equals(flag))
                return Msetupitem.get(i);
        }
        return null;
    }

    public String getSelectItemByFlag() {
        for(int i=0;i<Msetupitem.size();i++)
        {
            // Returns the flag of the first selected item, or null when none is selected.
            if(Msetupitem.get(i).isSelected())
                return Msetupitem.get(i).getItemFlag();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.float_setup_property_item, null);
            holder.radioBtn = (RadioButton) convertView.findViewById(R.id.mradioButton);
            // The button is not clickable, so it only mirrors isSelected(); its checked state
            // comes from the data on every redraw.
            holder.radioBtn.setClickable(false);
            holder.textView = (TextView) convertView.findViewById(R.id.textViewname);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        msetup = getItem(position);
        holder.radioBtn.setChecked(msetup.isSelected());
        holder.textView.setText(msetup.getItemName());

        return convertView;
    }
}
