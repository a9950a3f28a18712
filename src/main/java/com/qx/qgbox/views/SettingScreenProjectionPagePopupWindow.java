/*
 * Lets the user pick a screen projection mode from a full-screen list. A row tap marks it in the
 * adapter, stores the mode on the application object and posts an event so subscribers can reload
 * their settings; the back button closes the popup. initData must run before any tap, since the
 * click handler reads the row's flag from the list it stored.
 */
package com.qx.qgbox.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.qx.qgbox.R;
import com.qx.qgbox.activity.MyApplication;
import com.qx.qgbox.adapters.SettingScreenProjectionListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SettingScreenProjectionPagePopupWindow extends PopupWindow {

    private Context mContext;
    private View mView;
    private RelativeLayout iv_back;
    private ListView lv_list;
    private List<SettingPagePopupWindow.Item> mList = new ArrayList<>();
    private SettingScreenProjectionListAdapter mSettingScreenProjectionListAdapter;

    public SettingScreenProjectionPagePopupWindow(Context context) {
        super(context);
        this.mContext = context;
        mView = LayoutInflater.from(context).inflate(R.layout.setting_screen_projection_popupwindows_layout, null);
        setContentView(mView);
        setWidth(LinearLayout.LayoutParams.FILL_PARENT);
        setHeight(LinearLayout.LayoutParams.FILL_PARENT);
        setBackgroundDrawable(new ColorDrawable(0));
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        initView();
    }

    /**
     * The adapter and mList get the same list so a tapped position maps to the same Item in both;
     * if a different list is passed, the previously held list is emptied before the reference is
     * replaced.
     */
    public void initData(List<SettingPagePopupWindow.Item> list) {
        if (mList != list) {
            mList.clear();
        }
        mList = list;
        mSettingScreenProjectionListAdapter.refresh(list);
    }

    private void initView() {
        iv_back = mView.findViewById(R.id.iv_back);
        lv_list = (ListView) mView.findViewById(R.id.lv_list);
        mSettingScreenProjectionListAdapter = new SettingScreenProjectionListAdapter(mContext);
        // 为ListView绑定适配器
        lv_list.setAdapter(mSettingScreenProjectionListAdapter);
        initListener();
    }

    private void initListener() {
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSettingScreenProjectionListAdapter.setSelect(position);
                // Only the flag "smart_mode" gives mode 1; every other flag gives mode 2.
                if (mList.get(position).flag.equals("smart_mode")) {//智能镜像
                    MyApplication.getApplication().currentScreenProjectionSettingMode = 1;
                } else {
                    MyApplication.getApplication().currentScreenProjectionSettingMode = 2;
                }
                // Subscribers are reached through a plain string event, so they must match this
                // exact text.
                EventBus.getDefault().post("refreshSettingData");
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
