package com.qx.qgbox.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qx.qgbox.R;

import java.util.ArrayList;

/**
 * A home-screen game grid (OfficialGameItemsAdapter, SunyesMaxGameItemsAdapter): a cell shows a
 * game's icon and name. The list's last entry is the "add" cell that opens the installed-app list,
 * so it is drawn as such whatever it holds. Subclasses pick an entry's name and icon.
 */
public abstract class GameItemsAdapter<T> extends ListItemsAdapter<T> {

    private Context mContext;

    public GameItemsAdapter(Context context, ArrayList<T> list) {
        super(context, list);
        mContext = context;
    }

    /** The list is kept by reference. */
    public void refresh(ArrayList<T> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.game_grid_item, parent, false);
        }
        ImageView iv_game_icon = ViewHolder.get(convertView, R.id.iv_game_icon);
        TextView tv_game_name = ViewHolder.get(convertView, R.id.tv_game_name);
        if (position == getCount() - 1) {
            Glide.with(mContext).clear(iv_game_icon);
            iv_game_icon.setImageResource(R.drawable.add_app_icon);
            tv_game_name.setText(R.string.add_app_item);
        } else {
            Object icon = bindGame(mList.get(position), tv_game_name);
            Glide.with(mContext).load(icon).placeholder(R.mipmap.ic_launcher).into(iv_game_icon);
        }
        return convertView;
    }

    /** Shows the entry's name in tv_game_name and returns what Glide loads as its icon. */
    protected abstract Object bindGame(T preset, TextView tv_game_name);
}
