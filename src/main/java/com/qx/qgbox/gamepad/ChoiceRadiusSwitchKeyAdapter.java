/*
 * Supplies a GridView with one cell per key view in the list given to the constructor, reusing
 * cell views through a Holder stored in each view's tag. getView picks each cell's look from the
 * key name first and then from its property value, and turns pad names into short labels through
 * changeName. The list is held by reference, so the caller's later edits to it change what
 * getCount and getView return.
 */
package com.qx.qgbox.gamepad;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.adapters.ViewHolder;
import com.qx.qgbox.views.CommonAdvancedKeyView;

import java.util.ArrayList;

/**
 * Grid adapter for picking a key; rows show a stick image or the key's display label.
 */
public class ChoiceRadiusSwitchKeyAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final Context mContext;
    private ArrayList<CommonAdvancedKeyView> unusedKeyViewList = new ArrayList<>();
    /**
     * The list is not copied; passing null makes getCount throw a NullPointerException.
     */
    public ChoiceRadiusSwitchKeyAdapter(Context context,  ArrayList<CommonAdvancedKeyView> list) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        unusedKeyViewList = list;
    }
    @Override
    public int getCount() {
        return unusedKeyViewList.size();
    }
    @Override
    public CommonAdvancedKeyView getItem(int i) {
        return unusedKeyViewList.get(i);
    }
    @Override
    public long getItemId(int i) {
        // The id is just the position, so it identifies a key only while the list order stays the
        // same.
        return i;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Holder holder;
        // A new cell is inflated once and its two child views cached in a Holder set as its tag;
        // recycled cells read the Holder back and skip the findViewById lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.unused_key_view_list_items, null);
            holder = new Holder();
            holder.iv_bg = ViewHolder.get(convertView, R.id.iv_bg);
            holder.tv_name = ViewHolder.get(convertView, R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        CommonAdvancedKeyView item = unusedKeyViewList.get(position);
        // Stick names match case-insensitively; 1, 3 and 5 use the left stick image, 2 and 4 the
        // right, and the label is blanked.
        if (item.getName().equalsIgnoreCase("JOYSTICK1") || item.getName().equalsIgnoreCase("JOYSTICK3") || item.getName().equalsIgnoreCase("JOYSTICK5")) {
            // Clearing the text keeps a recycled cell from showing the label of the key it held
            // before.
            holder.tv_name.setText("");
            // This two-argument getColor/getDrawable form needs API 23 or later.
            holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.white,null));
            holder.iv_bg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.float_key_joystick_l,null));
        } else if (item.getName().equalsIgnoreCase("JOYSTICK2") || item.getName().equalsIgnoreCase("JOYSTICK4")) {
            holder.tv_name.setText("");
            holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.white,null));
            holder.iv_bg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.float_key_joystick_r,null));
        } else {
            // Only these property values get a label and the empty-key background.
            if (item.getProperty() == 0 || item.getProperty() == 13 || item.getProperty() == 7
                    || item.getProperty() == 5 || item.getProperty() == 3
                    || item.getProperty() == 9 || item.getProperty() == 14
                    || item.getProperty() == 6 || item.getProperty() == 1
                    || item.getProperty() == 2 || item.getProperty() == 10 || item.getProperty() == 4)  {
                // This branch uses the one-argument getColor and getDrawable, unlike the stick
                // branches above.
                holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.white));
                // For example, a property-2 key named "l2" shows "LT", and one named "A" shows
                // "A".
                holder.tv_name.setText("" + changeName(unusedKeyViewList.get(position).getName()));
                holder.iv_bg.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.float_key_null_key));
            } else {
                // Any other property value gives an empty cell; clearing the image also removes a
                // drawable left over from a recycled cell.
                holder.tv_name.setText("");
                holder.iv_bg.setImageDrawable(null);
            }
        }
        return convertView;
    }

    /**
     * Maps pad names to display labels, ignoring case ("r1" gives "RB", "up" gives "▲"). Null or
     * empty gives "", and unknown names come back unchanged.
     */
    private String changeName(String key) {
        // isEmpty also catches null, so the equalsIgnoreCase calls below never run on a null key.
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        if (key.equalsIgnoreCase("R1")) {
            key = "RB";
        } else if (key.equalsIgnoreCase("R2")) {
            key = "RT";
        } else if (key.equalsIgnoreCase("L1")) {
            key = "LB";
        } else if (key.equalsIgnoreCase("L2")) {
            key = "LT";
        } else if (key.equalsIgnoreCase("UP")) {
            key = "▲";
        } else if (key.equalsIgnoreCase("DOWN")) {
            key = "▼";
        } else if (key.equalsIgnoreCase("RIGHT")) {
            key = "▶";
        } else if (key.equalsIgnoreCase("LEFT")) {
            key = "◀";
        }
        return key;
    }
    static class Holder {
        ImageView iv_bg;
        TextView tv_name;
    }
}
