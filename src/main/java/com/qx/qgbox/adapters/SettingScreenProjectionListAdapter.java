package com.qx.qgbox.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.activity.MyApplication;
import com.qx.qgbox.views.SettingPagePopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen projection modes, one selectable: the "smart_mode" row stands for mode 1, every
 * other row for mode 2 (as SettingScreenProjectionPagePopupWindow stores them). refresh marks the
 * row of the stored mode; a click marks the clicked row.
 */
public class SettingScreenProjectionListAdapter extends ListItemsAdapter<SettingPagePopupWindow.Item> {

    private int selectPosition = -1;

    public SettingScreenProjectionListAdapter(Context context) {
        super(context, new ArrayList<SettingPagePopupWindow.Item>());
    }

    public void refresh(List<SettingPagePopupWindow.Item> list) {
        mList = list;
        boolean smartMode = MyApplication.getApplication().currentScreenProjectionSettingMode == 1;
        selectPosition = -1;
        for (int i = 0; i < list.size(); i++) {
            if ("smart_mode".equals(list.get(i).flag) == smartMode) {
                selectPosition = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    /** Marks only the row at position. */
    public void setSelect(int position) {
        selectPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.setting_screen_projection_list_items, parent, false);
        }
        SettingPagePopupWindow.Item item = mList.get(position);
        ((TextView) ViewHolder.get(convertView, R.id.tv_item_name)).setText(item.name);
        TextView tv_item_msg = ViewHolder.get(convertView, R.id.tv_item_msg);
        tv_item_msg.setText(item.msg);
        tv_item_msg.setVisibility(item.msg == null || item.msg.isEmpty() ? View.GONE : View.VISIBLE);
        ((ImageView) ViewHolder.get(convertView, R.id.iv_checked))
                .setVisibility(position == selectPosition ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
