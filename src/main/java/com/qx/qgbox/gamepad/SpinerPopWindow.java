/*
 * Shows a dropdown list of NameList entries in a wrap-content popup and reports which row was
 * tapped. refreshData hands the list and selected index to the NormalSpinerAdapter, getMaxWidth
 * measures the rows so a caller can size the popup, and a row tap dismisses the popup and then
 * passes its position to the listener set through setItemListener.
 */
package com.qx.qgbox.gamepad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.qx.qgbox.R;
import com.qx.qgbox.entitys.NameList;

import java.util.List;

public class SpinerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {

    private Context mContext;
    private ListView mListView;
    private NormalSpinerAdapter mAdapter;
    private AbstractSpinerAdapter.IOnItemSelectListener mItemSelectListener;

    public SpinerPopWindow(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public void setItemListener(AbstractSpinerAdapter.IOnItemSelectListener listener) {
        mItemSelectListener = listener;
    }

    private void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.gpspiner_window_layout, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(false);
        // Lets the popup be told of touches outside its window.
        setOutsideTouchable(true);

        mListView = (ListView) view.findViewById(R.id.listview);
        mAdapter = new NormalSpinerAdapter(mContext);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    /**
     * Measures every row unconstrained and keeps the widest, with a floor of 220 px. Example: rows
     * of 180 and 400 px on a 360 px screen give 400, which is wider than the screen, so the result
     * is 310.
     */
    public int getMaxWidth() {
        if (mListView.getAdapter() == null) {
            return 220;
        }

        int totalWidth = 220;
        int count = mListView.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            // A new row view is built for each item with no recycled view, so the cost grows with
            // the number of rows.
            View childView = mListView.getAdapter().getView(i, null, mListView);
            childView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int length = childView.getMeasuredWidth();
            if (length > totalWidth) {
                totalWidth = length;
            }
        }
        // Only a width above the screen width is cut back; a result at or under it is returned
        // unchanged.
        if (mContext.getResources().getDisplayMetrics().widthPixels < totalWidth) {
            totalWidth = mContext.getResources().getDisplayMetrics().widthPixels - 50;
        }

        return totalWidth;
    }

    public void refreshData(List<NameList> list, int selIndex) {
        // A null list or an index of -1 leaves the adapter holding its previous data.
        if (list != null && selIndex != -1) {
            mAdapter.refreshData(list, selIndex);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        // Dismisses first, then notifies; with no listener set, a tap only closes the popup.
        dismiss();
        if (mItemSelectListener != null)
            mItemSelectListener.onItemClick(index);
    }
}
