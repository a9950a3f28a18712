/*
 * Shows a full-screen popup where the user enters a name and then confirms or cancels, reporting
 * the choice through a listener. The constructor inflates the layout and calls init(), which looks
 * up the views and attaches a click handler to the confirm and cancel texts. initTitle sets the
 * heading text. Neither handler dismisses the popup, so closing it is left to the listener set
 * with setClickListener, which must be set before the user taps.
 */
package com.qx.qgbox.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.activity.MyApplication;
import com.qx.qgbox.utils.CommonUtils;

public class InputDialog extends PopupWindow {
    private View mView;
    private Context mContext;
    private TextView tv_sync;
    private TextView tv_cancel;
    private TextView tv_sure;
    private EditText et_preset_name;
    private ClickListenerInterface clickListenerInterface;


    public interface ClickListenerInterface {
        void tv_cancel();
        void tv_sure(String name);
    }


    public InputDialog(Context context) {
        super(context);
        this.mContext = context;
        mView = LayoutInflater.from(mContext).inflate(
                R.layout.input_title_dialog, null);
        this.setContentView(mView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Focusable lets the EditText receive keyboard input, and with outside touch disabled,
        // taps outside do not close the popup.
        this.setFocusable(true);
        this.setOutsideTouchable(false);
        init();

    }

    public void init() {
        tv_cancel = (TextView) mView.findViewById(R.id.tv_cancel);
        tv_sure = (TextView) mView.findViewById(R.id.tv_sure);
        tv_sync = (TextView) mView.findViewById(R.id.tv_sync);
        et_preset_name = mView.findViewById(R.id.et_preset_name);
        tv_sure.setOnClickListener(new clickListener());
        tv_cancel.setOnClickListener(new clickListener());
    }

    @SuppressLint("SetTextI18n")
    public void initTitle(String name) {
        // Concatenating with an empty string turns a null name into the text "null" instead of
        // throwing.
        tv_sync.setText(name + "");
    }

    public void setClickListener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    private class clickListener implements View.OnClickListener {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancel:
                    clickListenerInterface.tv_cancel();
                    break;
                case R.id.tv_sure:
                    // The entry is trimmed before both the check and the callback, so "  abc " is
                    // delivered as "abc". Text that fails CommonUtils.isStringValid only brings up
                    // a toast, and the popup stays open.
                    if(CommonUtils.isStringValid(et_preset_name.getText().toString().trim())){
                        clickListenerInterface.tv_sure(et_preset_name.getText().toString().trim());
                    }else{
                        MyApplication.showToast(mContext.getResources().getString(R.string.new_setup_dialog_tip15));
                    }
                    break;
            }
        }

    }
}
