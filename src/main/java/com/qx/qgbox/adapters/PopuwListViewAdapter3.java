/*
 * Feeds a list view with one text row per game preset, showing each preset's app name. The list
 * comes from the constructor and is replaced wholesale by refresh, which also tells the attached
 * view to redraw.
 */
package com.qx.qgbox.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.entitys.SunyesMaxGamePreset;

import java.util.ArrayList;

public class PopuwListViewAdapter3 extends BaseAdapter{

	private LayoutInflater inflater;
	
	/**
	 * The constructor always replaces this with its argument, so the adapter reads the caller's
	 * own list; changes the caller makes show up on the next redraw.
	 */
	private ArrayList<SunyesMaxGamePreset> mSunyesMaxGamePresetList = new ArrayList<SunyesMaxGamePreset>();
	
	public PopuwListViewAdapter3(Context context,ArrayList<SunyesMaxGamePreset> list){
		this.inflater = LayoutInflater.from(context);
		this.mSunyesMaxGamePresetList = list;
	}
	public void refresh(ArrayList<SunyesMaxGamePreset> mSunyesMaxGamePresetList){
		this.mSunyesMaxGamePresetList = mSunyesMaxGamePresetList;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return mSunyesMaxGamePresetList.size();
	}

	@Override
	public SunyesMaxGamePreset getItem(int position) {
		return mSunyesMaxGamePresetList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, so they shift whenever the list is refreshed or reordered.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHoder hoder ;
		// A recycled row already carries its holder in its tag, so the TextView lookup runs once
		// per inflated row.
		if (view == null) {
			view = inflater.inflate(R.layout.popuw_listview_item,parent , false);
			hoder = new ViewHoder();
			hoder.name = (TextView)view.findViewById(R.id.tv_popuw_list_view_item);
			view.setTag(hoder);
		}else{
			hoder = (ViewHoder)view.getTag();
		}
		String name = mSunyesMaxGamePresetList.get(position).getAppName();
		// Concatenating with an empty string turns a null name into the text "null" rather than
		// passing null to setText.
		hoder.name.setText(""+name);
		return view;
	}

	class ViewHoder{
		TextView name;
	}
}
