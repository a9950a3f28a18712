/*
 * Shows a full-screen popup for picking one of three fixed server addresses, reusing the language
 * popup's layout and its list view. As in the language popup, the constructor builds and wires the
 * views, and initData appends the entries to the list the adapter was built with. A row tap
 * updates the adapter's selection, and the confirm button sends the adapter's current value to the
 * listener. The listener must be set through setClickListener before either button is tapped.
 */
package com.qx.qgbox.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.adapters.SettingNetworkPageListAdapter;
import com.qx.qgbox.entitys.NetworkLine;

import java.util.ArrayList;

public class SettingNetworkPagePopupWindow extends PopupWindow {
    private View mView;
    private Context mContext;
    private SettingNetworkPageListAdapter mSettingNetworkPageListAdapter;
    private ListView lv_network_line;
    private TextView tv_setting_title;
    private TextView tv_cancel;
    private TextView tv_sure;
    private LinearLayout ll_tip;
    /**
     * Shared with the adapter from initView onward; initData adds to it in place.
     */
    private ArrayList<NetworkLine> mNetworkLineList = new ArrayList<NetworkLine>();

    public SettingNetworkPagePopupWindow(Context context) {
        super(context);
        mContext = context;
        mView = LayoutInflater.from(mContext).inflate(R.layout.setting_language_page_popupwindows_layout, null);
        this.setContentView(mView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(new ColorDrawable(0));
        this.setFocusable(true);//设置pop可获得焦点
        this.setTouchable(true);//设置pop可点击
        this.setOutsideTouchable(true);//可以被点击
        initView();
        initListener();
    }

    private void initView() {
        tv_cancel = (TextView) mView.findViewById(R.id.tv_cancel);
        tv_setting_title = (TextView) mView.findViewById(R.id.tv_setting_title);
        tv_sure = (TextView) mView.findViewById(R.id.tv_sure);
        // The list id comes from the reused language layout.
        lv_network_line = (ListView) mView.findViewById(R.id.lv_language);

        tv_setting_title.setText(mContext.getResources().getString(R.string.change_network));
        mSettingNetworkPageListAdapter = new SettingNetworkPageListAdapter(mContext, mNetworkLineList);
        lv_network_line.setAdapter(mSettingNetworkPageListAdapter);

        ll_tip = (LinearLayout) mView.findViewById(R.id.ll_tip);
        // Unlike the language popup, this one shows the tip area.
        ll_tip.setVisibility(View.VISIBLE);
    }

    private void initListener() {
        lv_network_line.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                mSettingNetworkPageListAdapter.setSelect(i);
            }
        });


        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListenerInterface.cancel();
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the selected line's value to the listener; neither button handler
                // dismisses the popup itself.
                clickListenerInterface.sure(mSettingNetworkPageListAdapter.getCurrent());
            }
        });
    }

    /**
     * 初始化数据，选中的默认也在传过来数据里
     */
    public void initData(String current_network) {
        mNetworkLineList.add(new NetworkLine(
                mContext.getResources().getString(R.string.line1_network),
                "https://line1.example/",
                current_network.equalsIgnoreCase("https://line1.example/")));

        mNetworkLineList.add(new NetworkLine(
                mContext.getResources().getString(R.string.line2_network),
                "https://line2.example/",
                current_network.equalsIgnoreCase("https://line2.example/")));

        mNetworkLineList.add(new NetworkLine(
                mContext.getResources().getString(R.string.line3_network),
                "http://203.0.113.10/",
                current_network.equalsIgnoreCase("http://203.0.113.10/")));

    }

    public interface ClickListenerInterface {
        void cancel();

        void sure(String icon_data);
    }

    public void setClickListener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    private ClickListenerInterface clickListenerInterface;

}
