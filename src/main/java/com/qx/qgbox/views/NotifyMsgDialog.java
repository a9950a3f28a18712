/*
 * Shows a full-screen, transparent popup that holds a title, a message and cancel and confirm
 * buttons. The constructor inflates the layout, finds the views and wires both buttons, so a
 * caller only needs initUI for the text and setClicklistener for the callbacks. Either button
 * calls its matching callback and then dismisses the popup.
 */
package com.qx.qgbox.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.utils.CommonUtils;

public class NotifyMsgDialog extends PopupWindow {
    private View mView;
    private ClickListenerInterface clickListenerInterface;
    private Context mContext;
    private ImageView icon;
    private TextView tv_title, tv_message, tv_mid_line;
    private Button btn_cancel, btn_sure;
    private RelativeLayout rl_main, rl_main2;
    private LinearLayout ll_main;
    /**
     * Stays -1 until setLevel is called. This class only stores it and hands it back.
     */
    private int level = -1;

    public NotifyMsgDialog(Context context) {
        super(context);
        mContext = context;
        mView = LayoutInflater.from(context).inflate(R.layout.notify_msg_dialog, null);
        setContentView(mView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);
        setAnimationStyle(R.style.popwin_anim_style);
        // Because the popup is not focusable, key events such as Back go to the window beneath it
        // rather than to this popup.
        setFocusable(false);
        setTouchable(true);
        setOutsideTouchable(false);
        initView();
        initListener();
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public interface ClickListenerInterface {
        void doCancel();

        void doConfirm();
    }


    public void initUI(String title, String msg, int gravity) {
        // The string concatenation turns a null title or message into the text "null" instead of
        // throwing.
        tv_title.setText("" + title);
        tv_message.setText("" + msg);
        // The popup fills the screen, so this gravity decides where the dialog box sits inside it.
        rl_main.setGravity(gravity);
    }

    private void initView() {
        icon = mView.findViewById(R.id.icon);
        tv_title = mView.findViewById(R.id.tv_title);
        tv_message = mView.findViewById(R.id.tv_message);
        btn_cancel = mView.findViewById(R.id.btn_cancel);
        btn_sure = mView.findViewById(R.id.btn_sure);
        tv_mid_line = mView.findViewById(R.id.tv_mid_line);
        ll_main = mView.findViewById(R.id.ll_main);
        rl_main = mView.findViewById(R.id.rl_main);
        rl_main2 = mView.findViewById(R.id.rl_main2);
        ViewGroup.LayoutParams layoutParams = rl_main2.getLayoutParams();
        // Takes the second entry of the array that getPhoneResolution returns for argument 1 as
        // the screen width in pixels.
        int screenWidth = CommonUtils.getPhoneResolution(mContext, 1)[1];
        // The box is 160 px narrower than that width; on a 1080 px wide screen it is 920 px wide.
        layoutParams.width = screenWidth - 160;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        rl_main2.setLayoutParams(layoutParams);
    }

    private void initListener() {
        // 取消
        btn_cancel.setOnClickListener(new clickListener());
        // 确定
        btn_sure.setOnClickListener(new clickListener());
    }

    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // setClicklistener must be called before either button is tapped. The callback runs
            // before dismiss, so it still sees the popup as showing.
            switch (v.getId()) {
                case R.id.btn_cancel:
                    clickListenerInterface.doCancel();
                    dismiss();
                    break;
                case R.id.btn_sure:
                    clickListenerInterface.doConfirm();
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }
}
