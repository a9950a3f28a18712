/*
 * Drop-down popup that lists presets in a ListView and reports the tapped preset through
 * ClickListenerInterface. refreshData copies a given list into the single list shared with the
 * adapter, and getMaxWidth measures the rows so a caller can size the popup. A tap dismisses the
 * popup and then calls the listener with the item at that position, so setOnItemClick must be set
 * before a row is tapped.
 */
package com.qx.qgbox.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.qx.qgbox.R;
import com.qx.qgbox.entitys.OfficialGamePreset;
import com.qx.qgbox.gamepad.AbstractPresetAdapter;

import java.util.ArrayList;

/**
 * 更多预设管理
 */

public class MorePresetPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener{
    private Context mContext;
    private ClickListenerInterface clickListenerInterface;
    private ListView mListView;
    /**
     * The same list instance is given to the adapter and read by onItemClick, so row positions in
     * both agree.
     */
    private ArrayList<OfficialGamePreset> mOfficialGamePresetList=new ArrayList<>();
    private AbstractPresetAdapter mAdapter;
    public MorePresetPopupWindow(Context context) {
        super(context);
        mContext=context;
        init();
    }
    void init() {
        // 构建PopupWindow
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.gpspiner_window_layout, null);
        setContentView(contentView);//设置view
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);

        mListView = (ListView) contentView.findViewById(R.id.listview);
        mAdapter = new AbstractPresetAdapter(mContext, mOfficialGamePresetList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    /**
     * 计算弹窗宽度
     */
    public int getMaxWidth() {
        ListAdapter adapter = mListView.getAdapter();
        // 默认最小宽度
        int maxWidth = 220;
        if (adapter == null) {
            return maxWidth;
        }
        int itemCount = mListView.getAdapter().getCount();
        for (int itemPos = 0; itemPos < itemCount; itemPos++) {

            // A fresh row view is built for each position, since no convertView is passed.
            View itemView = mListView.getAdapter().getView(itemPos, null, mListView);
            // 先测量View大小
            itemView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // 取较大值，作为最终宽度
            if (itemView.getMeasuredWidth() > maxWidth) {
                maxWidth = itemView.getMeasuredWidth();
            }
        }
        if (mContext.getResources().getDisplayMetrics().widthPixels < maxWidth) {//弹窗如果比屏幕大
            return mContext.getResources().getDisplayMetrics().widthPixels - 50;
        } else {
            return maxWidth;
        }
    }

    public void refreshData(ArrayList<OfficialGamePreset> list) {
        if (list != null) {
            mOfficialGamePresetList.clear();
            for(int i=0;i<list.size();i++){
                // Every item except the last of the given list is copied, so a list of 4 shows 3
                // rows and a list of 1 shows none; a null list leaves the rows as they were.
                if(i!=(list.size()-1)){
                    mOfficialGamePresetList.add(list.get(i));
                }
            }
            mAdapter.refresh(mOfficialGamePresetList);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        clickListenerInterface.itemClick(mOfficialGamePresetList.get(position));
    }

    //接口回调
    public interface ClickListenerInterface {
        void itemClick(OfficialGamePreset officialGamePreset);
    }

    public void setOnItemClick(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }
}
