/*
 * Shows a non-focusable drop-down list of names in a popup that sizes itself to its content. The
 * rows come from a NormalSpinerAdapter that refreshData fills. Picking a row closes the popup and
 * then reports the row position to the listener set by setItemListener. getMaxWidth lets the
 * caller size the popup to its widest row before showing it.
 */
package com.qx.qgbox.gamemouse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.qx.qgbox.R;
import com.qx.qgbox.entitys.NameList;

import java.util.List;

public class SpinerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {
	private ListView mListView;
	private NormalSpinerAdapter mAdapter;
	private AbstractSpinerAdapter.IOnItemSelectListener mItemSelectListener;
	/** 上下文 */
	private Context mContext;

	public SpinerPopWindow(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	/**
	 * 设置点击监听器
	 * @param listener
	 */
	public void setItemListener(AbstractSpinerAdapter.IOnItemSelectListener listener) {
		mItemSelectListener = listener;
	}

	private void init() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.spiner_window_layout, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(false);
		setOutsideTouchable(true);
		mListView = view.findViewById(R.id.listview);
		mAdapter = new NormalSpinerAdapter(mContext);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	/**
	 * Measures every row with no size limit and keeps the widest, but never less than 220 pixels;
	 * if that is wider than the screen it uses the screen width minus 50, so a 1200 px row on a
	 * 1080 px screen gives 1030.
	 */
	public int getMaxWidth() {
		int w = 220;
		ListAdapter adapter = mListView.getAdapter();
		if (adapter == null) {
			return w;
		}
		int count = mListView.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			View temp = mListView.getAdapter().getView(i, null, mListView);
			temp.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			if (temp.getMeasuredWidth() > w) {
				w = temp.getMeasuredWidth();
			}
		}
		if (mContext.getResources().getDisplayMetrics().widthPixels < w) {
			w = mContext.getResources().getDisplayMetrics().widthPixels - 50;
		}
		return w;
	}

	public void refreshData(List<NameList> list, int selIndex) {
		// A null list or a selection of -1 leaves the current rows untouched.
		if (list != null && selIndex != -1) {
			mAdapter.refreshData(list, selIndex);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The popup closes before the listener runs, and with no listener set a tap only closes
		// it.
		dismiss();
		if (mItemSelectListener != null) {
			mItemSelectListener.onItemClick(position);
		}
	}
}
