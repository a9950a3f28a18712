/*
 * Lists advanced key views in a popup, each row showing the key's name and an icon chosen from
 * that name. Odd-numbered joystick names get one icon, even-numbered ones another, and every other
 * name gets a default icon. The list is held by reference and replaced by refresh, which triggers
 * a redraw. getView relies on a recycled row's tag holding its ViewHoder.
 */
package com.qx.qgbox.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.utils.CommonUtils;
import com.qx.qgbox.views.CommonAdvancedKeyView;

import java.util.ArrayList;

public class PopuwListViewAdapter4 extends BaseAdapter{

	private LayoutInflater inflater;
	
	private ArrayList<CommonAdvancedKeyView> mCommonAdvancedKeyViewList = new ArrayList<CommonAdvancedKeyView>();
	
	public PopuwListViewAdapter4(Context context,ArrayList<CommonAdvancedKeyView> list){
		this.inflater = LayoutInflater.from(context);
		this.mCommonAdvancedKeyViewList = list;
	}
	public void refresh(ArrayList<CommonAdvancedKeyView> mCommonAdvancedKeyViewList){
		this.mCommonAdvancedKeyViewList = mCommonAdvancedKeyViewList;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return mCommonAdvancedKeyViewList.size();
	}

	@Override
	public CommonAdvancedKeyView getItem(int position) {
		return mCommonAdvancedKeyViewList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHoder hoder;
		if (view == null) {
			// Passing the parent with attachToRoot false lets the layout's own params apply, while
			// the list view attaches the row itself.
			view = inflater.inflate(R.layout.popuw_listview_item2,parent , false);
			hoder = new ViewHoder();
			hoder.name = (TextView)view.findViewById(R.id.tv_popuw_list_view_item);
			hoder.imageview = (ImageView)view.findViewById(R.id.imageview);
			view.setTag(hoder);
		}else{
			hoder = (ViewHoder)view.getTag();
		}
		hoder.name.setText(""+mCommonAdvancedKeyViewList.get(position).getName());
		// Names that fail this check get the same default icon as unmatched names; a switch on a
		// null String throws, so the switch runs only after the check.
		if(CommonUtils.isStringValid(mCommonAdvancedKeyViewList.get(position).getName())){
			switch (mCommonAdvancedKeyViewList.get(position).getName()) {
			// Matching is case-sensitive. Example: "JOYSTICK3" gets center1, "JOYSTICK4" gets
			// gpbpr2, and "A" or "joystick1" gets gpbpr1.
			case "JOYSTICK1":
			case "JOYSTICK3":
			case "JOYSTICK5":
				hoder.imageview.setImageResource(R.drawable.center1);
				break;
			case "JOYSTICK2":
			case "JOYSTICK4":
				hoder.imageview.setImageResource(R.drawable.gpbpr2);
				break;
			default:
				hoder.imageview.setImageResource(R.drawable.gpbpr1);
				break;
			}
		}else{
			hoder.imageview.setImageResource(R.drawable.gpbpr1);
		}
		return view;
	}

	class ViewHoder{
		TextView name;
		ImageView imageview;
	}
}
