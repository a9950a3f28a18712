/*
 * Shows a full-screen popup with the connected device name that lets the user choose between a
 * direct mode and an activation mode. The constructor inflates the layout, looks up the views,
 * attaches click routing and paints the starting mode, in that order, because the later steps read
 * the view fields that initView fills. Clicks go to a ClickListenerInterface supplied through
 * setClicklistener. changeState can be called again to move the highlight.
 */
package com.qx.qgbox.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.utils.DevelopmentUtils;
import com.qx.qgbox.utils.MyLog;
import com.qx.qgbox.utils.RomUtils;

public class ChangeDeviceModePopupWindows extends PopupWindow {
    private Activity mActivity;
    private View mView;
    private ClickListenerInterface clickListenerInterface;
    private TextView tv_connect_state,tv_device_name,tv_mode_state;
    private TextView tv_direct_mode_Introduction,tv_activation_mode_Introduction,tv_direct_mode,tv_activation_mode;
    private RelativeLayout iv_back;
    private ImageView iv_activation_mode,iv_direct_mode;
    private LinearLayout ll_activation_mode,ll_direct_mode,ll_how_to_activate;
    private String bleName;
    private int actState;
    private TextView tv_log;
    private Context mContext;
    int[] resolution = new int[2];

    public static final int MSG_ACTIVE = 202001;
    public static final int MSG_ACTIVE_TIMEOUT = 202002;
    public static final int MSG_FIRST_ACTIVE = 202003;
                                            
    public Handler mHandler;

    public interface ClickListenerInterface {

        public void iv_back();
        public void ll_direct_mode();
        public void ll_activation_mode();
        public void tv_how_to_activate();

    }

    /**
     * actState chooses the mode highlighted at the start, 0 for direct and 1 for activation.
     */
    public ChangeDeviceModePopupWindows(Context context, Activity activity, String bleName, int actState) {
        super(context);

        mContext = context;
        mActivity = activity;
        this.bleName = bleName;
        this.actState = actState;
        
        mView = LayoutInflater.from(context).inflate(R.layout.change_device_mode_dialog, null);
        setContentView(mView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // The popup background is fully transparent, so only the inflated layout shows over the
        // activity.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);

        // Because the popup is focusable, it receives key input, including Back, instead of the
        // activity beneath it.
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        initView();
        initLinstner();
        initUI();
    }

    private void initView() {
        iv_back = (RelativeLayout) mView.findViewById(R.id.iv_back);
        ll_activation_mode = (LinearLayout) mView.findViewById(R.id.ll_activation_mode);
        iv_activation_mode = (ImageView) mView.findViewById(R.id.iv_activation_mode);
        tv_activation_mode_Introduction = (TextView) mView.findViewById(R.id.tv_activation_mode_Introduction);
        ll_direct_mode = (LinearLayout) mView.findViewById(R.id.ll_direct_mode);
        iv_direct_mode = (ImageView) mView.findViewById(R.id.iv_direct_mode);
        tv_direct_mode_Introduction = (TextView) mView.findViewById(R.id.tv_direct_mode_Introduction);
        tv_device_name =  (TextView) mView.findViewById(R.id.tv_device_name);
        tv_connect_state = (TextView) mView.findViewById(R.id.tv_connect_state);
        tv_mode_state = (TextView) mView.findViewById(R.id.tv_mode_state);
        tv_direct_mode = (TextView) mView.findViewById(R.id.tv_direct_mode);
        tv_activation_mode = (TextView) mView.findViewById(R.id.tv_activation_mode);
        ll_how_to_activate =  (LinearLayout) mView.findViewById(R.id.ll_how_to_activate);
    }


    private void initLinstner() {

        iv_back.setOnClickListener(new clickListener());
        ll_how_to_activate.setOnClickListener(new clickListener());
        ll_activation_mode.setOnClickListener(new clickListener());
        ll_direct_mode.setOnClickListener(new clickListener());

    }

    private class clickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Routes each click by view id to the matching callback, and the how-to-activate row
            // maps to tv_how_to_activate. setClicklistener must be called before the first click,
            // or the call throws a NullPointerException.
            switch (v.getId()) {
                case R.id.iv_back:
                    clickListenerInterface.iv_back();
                    break;
                case R.id.ll_activation_mode:
                    clickListenerInterface.ll_activation_mode();
                    break;
                case R.id.ll_direct_mode:
                    clickListenerInterface.ll_direct_mode();
                    break;
                case R.id.ll_how_to_activate:
                    clickListenerInterface.tv_how_to_activate();
                    break;

            }
        }

    }

    public void initUI(){
        tv_connect_state.setText(mContext.getResources().getString(R.string.connected));
        // Concatenating with an empty string turns a null bleName into the text "null" instead of
        // failing.
        tv_device_name.setText("" + bleName);

        changeState(actState);

    }

    /**
     * State 0 shows the direct-mode dot and texts in green and the activation ones in grey and
     * white; state 1 does the reverse. Any other value leaves every view as it was.
     */
    public void changeState(int state){
        if (state == 0){
            tv_mode_state.setText(mContext.getResources().getString(R.string.direct_mode));
            iv_direct_mode.setImageResource(R.drawable.round_bg_green);
            iv_activation_mode.setImageResource(R.drawable.round_bg_gray);
            // Text colours are read through mActivity while strings come from mContext, so both
            // must stay valid while the popup is shown.
            tv_direct_mode_Introduction.setTextColor(mActivity.getResources().getColor(R.color.green));
            tv_activation_mode_Introduction.setTextColor(mActivity.getResources().getColor(R.color.white));

            tv_direct_mode.setTextColor(mActivity.getResources().getColor(R.color.green));
            tv_activation_mode.setTextColor(mActivity.getResources().getColor(R.color.white));

        }else if (state == 1){
            tv_mode_state.setText(mContext.getResources().getString(R.string.activation_mode));
            iv_direct_mode.setImageResource(R.drawable.round_bg_gray);
            iv_activation_mode.setImageResource(R.drawable.round_bg_green);
            tv_direct_mode_Introduction.setTextColor(mActivity.getResources().getColor(R.color.white));
            tv_activation_mode_Introduction.setTextColor(mActivity.getResources().getColor(R.color.green));

            tv_direct_mode.setTextColor(mActivity.getResources().getColor(R.color.white));
            tv_activation_mode.setTextColor(mActivity.getResources().getColor(R.color.green));


            // Only in activation mode, logs whether the ROM is MIUI and whether USB security is
            // enabled; nothing on screen depends on this.
            MyLog.i("my_tag", "isMiuiRom = " + RomUtils.isMiuiRom()+  "    isUsbSecureEnabled = " + (DevelopmentUtils.isUsbSecureEnabled(mContext)));

        }
    }


    /**
     * Replaces any earlier listener, since only one receiver is held.
     */
    public void setClicklistener(ClickListenerInterface clickListenerInterface){
        this.clickListenerInterface = clickListenerInterface;
    }

}
