/*
 * Renders unused keys as tiles. Joystick entries show only a left or right joystick image, while
 * other keys show a blank key image with their display name. Non-joystick keys are drawn only for
 * property 0, a plain key, or property 8, where the text is prefixed in red by firstName and a
 * plus sign; no branch runs for any other property. refresh replaces both the list and firstName,
 * then redraws.
 */
package com.qx.qgbox.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.views.CommonAdvancedKeyView;

import java.util.ArrayList;

public class UnusedKeyViewListAdapter extends BaseAdapter {
    static class Holder
    {
        TextView tv_name;
        ImageView iv_bg;
    }

    /**
     * Starts empty and the constructor leaves it so, meaning getCount returns zero until the first
     * refresh.
     */
    private ArrayList<CommonAdvancedKeyView> unusedKeyViewList = new ArrayList<CommonAdvancedKeyView>();

    /**
     * Used only when a property-8 key is drawn. changeName calls equalsIgnoreCase on it, so it
     * must be non-null whenever such a key is in the list.
     */
    private String firstName;

    private Context mContext;
    private LayoutInflater mInflater;

    public UnusedKeyViewListAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);

    }

    public void refresh(ArrayList<CommonAdvancedKeyView> unusedKeyViewList, String firstName)
    {
        this.unusedKeyViewList = unusedKeyViewList;
        this.firstName = firstName;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return unusedKeyViewList.size();
    }

    @Override
    public CommonAdvancedKeyView getItem(int arg0) {
        return unusedKeyViewList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int arg0, View convertView, ViewGroup arg2) {
        Holder holder;
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.unused_key_view_list_items, null);
            holder = new Holder();
            holder.iv_bg = ViewHolder.get(convertView, R.id.iv_bg);
            holder.tv_name = ViewHolder.get(convertView, R.id.tv_name);
            convertView.setTag(holder);
        }else{
            holder = (Holder) convertView.getTag();
        }

        // Matching ignores case, so "joystick3" also takes this branch. The name must be non-null,
        // because equalsIgnoreCase is called on it.
        if(unusedKeyViewList.get(arg0).getName().equalsIgnoreCase("JOYSTICK1") || unusedKeyViewList.get(arg0).getName().equalsIgnoreCase("JOYSTICK3") || unusedKeyViewList.get(arg0).getName().equalsIgnoreCase("JOYSTICK5"))
        {
            // The text is cleared because the image alone identifies the joystick, and a recycled
            // row may still hold an earlier key name.
            holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.tv_name.setText("");
            holder.iv_bg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.float_key_joystick_l));
        }
        else if(unusedKeyViewList.get(arg0).getName().equalsIgnoreCase("JOYSTICK2") || unusedKeyViewList.get(arg0).getName().equalsIgnoreCase("JOYSTICK4"))
        {
            holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.tv_name.setText("");
            holder.iv_bg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.float_key_joystick_r));
        }
        else
        {
            if(unusedKeyViewList.get(arg0).getProperty() == 0)
            {
                holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.white));
                // setTextSize with one argument uses scaled pixels, so the label follows the
                // user's font-size setting.
                holder.tv_name.setTextSize(10);
                holder.tv_name.setText(changeName(unusedKeyViewList.get(arg0).getName())+"");
                holder.iv_bg.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.float_key_null_key));
            }
            else if(unusedKeyViewList.get(arg0).getProperty() == 8)
            {
                // combination key: first key in red, this key in white
                holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.white));
                holder.tv_name.setTextSize(10);
                // Example: firstName "L1" and name "UP" give a red "LB+" followed by a white "▲".
                String str = "<font color='#FF0000'>"  + changeName(firstName) + "+"+    "</font>" + "<font color='#FFFFFF'>" + changeName(unusedKeyViewList.get(arg0).getName())+   "</font>";
                holder.tv_name.setText(Html.fromHtml(str));
                holder.iv_bg.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.float_key_null_key));
            }
        }

        return convertView;
    }

    /**
     * Maps shoulder and d-pad names to display labels, ignoring case: R1 becomes RB, R2 becomes
     * RT, L1 becomes LB, L2 becomes LT, and the four directions become arrow glyphs. Any other
     * name, for example "A", is returned unchanged. A null str throws on the first comparison.
     */
    private String changeName(String str)
    {
        String name = str;
        if(str.equalsIgnoreCase("R1"))
            name = "RB";
        else if(str.equalsIgnoreCase("R2"))
            name = "RT";
        else if(str.equalsIgnoreCase("L1"))
            name = "LB";
        else if(str.equalsIgnoreCase("L2"))
            name = "LT";
        else if(str.equalsIgnoreCase("UP"))
            name = "▲";
        else if(str.equalsIgnoreCase("DOWN"))
            name = "▼";
        else if(str.equalsIgnoreCase("RIGHT"))
            name = "▶";
        else if(str.equalsIgnoreCase("LEFT"))
            name = "◀";

        return name;
    }
}
