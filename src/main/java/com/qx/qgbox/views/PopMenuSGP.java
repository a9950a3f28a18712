package com.qx.qgbox.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qx.qgbox.R;

import java.util.ArrayList;

/**
 * Drop-down menu of a game or preset cell. Each row carries a flag (PopMenuSPGItemFlag's values)
 * that the click listener reads back with geiItemFlag(position). A click does not close the menu;
 * the listener does.
 */
public class PopMenuSGP extends PopupWindow {

    public static class Item {
        public String text;
        public int resId;
        public String flag;

        public Item(String text, int resId, String flag) {
            this.text = text;
            this.resId = resId;
            this.flag = flag;
        }
    }

    private final Context mContext;
    private final ArrayList<Item> mItems = new ArrayList<>();
    private final ListView lv_menu;
    private final MenuAdapter mAdapter = new MenuAdapter();

    /**
     * @param width the menu's width in pixels; 0 or less gives the default width
     */
    public PopMenuSGP(Context context, int width) {
        super(context);
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.pop_menu_sgp, null);
        lv_menu = view.findViewById(R.id.lv_menu);
        lv_menu.setAdapter(mAdapter);
        setContentView(view);
        setWidth(width > 0 ? width : context.getResources().getDimensionPixelSize(R.dimen.ui_pop_menu_width));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background makes outside touches and back close the menu.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void addItem(Item item) {
        mItems.add(item);
        mAdapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        lv_menu.setOnItemClickListener(listener);
    }

    /** The flag of the row at position. */
    public String geiItemFlag(int position) {
        return mItems.get(position).flag;
    }

    private class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.pop_menu_sgp_item, parent, false);
            }
            Item item = mItems.get(position);
            ((ImageView) convertView.findViewById(R.id.iv_icon)).setImageResource(item.resId);
            ((TextView) convertView.findViewById(R.id.tv_text)).setText(item.text);
            return convertView;
        }
    }
}
