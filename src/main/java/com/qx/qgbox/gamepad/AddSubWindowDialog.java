/*
 * Popup that lets the user pick an unused key view from a grid that holds one of two lists: plain
 * keys or combination keys. initData loads both lists and shows the right one. When both lists
 * have items, a next button switches the grid between them. A tapped item goes to the
 * ClickListenerInterface, which has to be set before the grid can be tapped.
 */
package com.qx.qgbox.gamepad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.adapters.UnusedKeyViewListAdapter;
import com.qx.qgbox.views.CommonAdvancedKeyView;

import java.util.ArrayList;

public class AddSubWindowDialog extends PopupWindow {

    private RelativeLayout rl_btn_next;
    private TextView tv_next;
    private GridView gv_view_list;
    private UnusedKeyViewListAdapter mUnusedKeyViewListAdapter;
    /**
     * Both lists start empty and are replaced by reference in initData.
     */
    private ArrayList<CommonAdvancedKeyView> unusedKeyViewList = new ArrayList<>();
    private ArrayList<CommonAdvancedKeyView> unusedComKeyViewList = new ArrayList<>();
    CommonAdvancedKeyView mFirstComKeyView = null;
    /**
     * Passed along with every grid refresh; stays "-1" until initData supplies a value.
     */
    private String firstComKeyName = "-1";
    private Context mContext;
    private ClickListenerInterface clickListenerInterface;
    //0：初始；1：显示组合按键；2：显示其他按键，之后回到0
    private int nextFlag = 0;

    public AddSubWindowDialog(Context context) {
        super(context);
        mContext = context;
        init();
    }

    void init() {

        //填充布局
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.add_sub_window_dialog_layout,
                null);
        this.setBackgroundDrawable(mContext.getResources().getDrawable(
                android.R.color.transparent));
        this.setContentView(view);
        //设置弹出窗体可获取焦点
        this.setFocusable(true);

        rl_btn_next = view.findViewById(R.id.rl_btn_next);
        tv_next = view.findViewById(R.id.tv_next);
        gv_view_list = view.findViewById(R.id.gv_view_list);

        mUnusedKeyViewListAdapter = new UnusedKeyViewListAdapter(mContext);
        gv_view_list.setAdapter(mUnusedKeyViewListAdapter);
        gv_view_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Requires setClickListener to have been called first; the listener gets the
                // adapter item at the tapped position.
                clickListenerInterface.onItemClick(mUnusedKeyViewListAdapter.getItem(position));
            }
        });

        rl_btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starting from 0, the first tap shows the combination keys and labels the button
                // op43. The second tap shows the plain keys, labels it op42 and resets the flag to
                // 0, so taps alternate between the two lists.
                nextFlag ++;
                if(nextFlag == 1){
                    mUnusedKeyViewListAdapter.refresh(unusedComKeyViewList, firstComKeyName);
                    tv_next.setText(mContext.getResources().getString(R.string.op43));
                }
                if(nextFlag == 2){
                    mUnusedKeyViewListAdapter.refresh(unusedKeyViewList,firstComKeyName);
                    tv_next.setText(mContext.getResources().getString(R.string.op42));
                }
                nextFlag = nextFlag==2? 0 : nextFlag;
            }
        });
    }

    public void initData(ArrayList<CommonAdvancedKeyView> unusedKeyViewList, ArrayList<CommonAdvancedKeyView> unusedComKeyViewList, String firstComKeyName) {
        this.unusedKeyViewList = unusedKeyViewList;
        this.unusedComKeyViewList = unusedComKeyViewList;
        this.firstComKeyName = firstComKeyName;
        // Resetting the flag keeps the next tap in step with the plain list shown first below.
        nextFlag = 0;

        // The button is shown only when both lists have items; its label starts at op42 to match
        // the plain list shown first.
        if(this.unusedKeyViewList.size()>0 && this.unusedComKeyViewList.size()>0){
            rl_btn_next.setVisibility(View.VISIBLE);
            tv_next.setText(mContext.getResources().getString(R.string.op42));
        }else{
            rl_btn_next.setVisibility(View.GONE);
        }
        // Plain keys are shown first when there are any; otherwise the combination keys are shown,
        // even if that list is empty too.
        if(this.unusedKeyViewList.size()>0){
            mUnusedKeyViewListAdapter.refresh(this.unusedKeyViewList, this.firstComKeyName);
        }else{
            mUnusedKeyViewListAdapter.refresh(this.unusedComKeyViewList, this.firstComKeyName);
        }
    }

    public void setClickListener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    // 刷新列表
    public void showAsDropDown() {
        // Takes no anchor and does not show the popup; it only makes the adapter redraw its
        // current list.
        mUnusedKeyViewListAdapter.notifyDataSetChanged();
    }

    public interface ClickListenerInterface {
        public void onItemClick(CommonAdvancedKeyView onView);
    }
}
