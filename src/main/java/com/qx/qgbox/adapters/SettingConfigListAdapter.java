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
 * A list of presets to upload or download, several selectable (SettingUploadConfigListAdapter,
 * SettingReceiveConfigListAdapter): a row shows an icon, a name and a check mark from the entry's
 * own isSelect flag. Subclasses say where an entry keeps them.
 */
public abstract class SettingConfigListAdapter<T> extends ListItemsAdapter<T> {

    private Context mContext;

    public SettingConfigListAdapter(Context context) {
        super(context, new ArrayList<T>());
        mContext = context;
    }

    /** The list is kept by reference, so selections are written onto the caller's entries. */
    public void refresh(ArrayList<T> list) {
        mList = list;
        notifyDataSetChanged();
    }

    /** Toggles the row at position; the other rows keep their state. */
    public void setSelect(int position) {
        T item = mList.get(position);
        setSelect(item, !isSelect(item));
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.setting_config_list_items, parent, false);
        }
        T item = mList.get(position);
        ImageView iv_icon = ViewHolder.get(convertView, R.id.iv_icon);
        Glide.with(mContext).load(iconOf(item)).placeholder(R.mipmap.ic_launcher).into(iv_icon);
        ((TextView) ViewHolder.get(convertView, R.id.tv_name)).setText(nameOf(item));
        ((ImageView) ViewHolder.get(convertView, R.id.iv_checked))
                .setImageResource(isSelect(item) ? R.mipmap.checked : R.mipmap.unchecked);
        return convertView;
    }

    /** What Glide loads as the row's icon. */
    protected abstract Object iconOf(T item);

    protected abstract String nameOf(T item);

    protected abstract boolean isSelect(T item);

    protected abstract void setSelect(T item, boolean select);
}
