/*
 * Caches a row's child views in a SparseArray stored as the row's tag, so each id is found with
 * findViewById once and then served from the map. The tag must be empty or already hold that
 * SparseArray; any other tag makes the cast throw.
 */
package com.qx.qgbox.adapters;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {
	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			view.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = view.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
