/*
 * Shows a popup with an editable name field and confirm and cancel buttons, and reports the user's
 * choice through ClickListenerInterface. The caller builds it, calls initData to set the id and
 * starting text, and registers a listener with setClicklistener before any button is pressed. The
 * id set in initData is handed back unchanged with the confirmed name. Neither button dismisses
 * the popup here, so the listener decides when to close it.
 */
package com.qx.qgbox.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.activity.MyApplication;
import com.qx.qgbox.utils.CommonUtils;

//输入标题的对话框
public class InputTitleDialog extends PopupWindow {
    private Context mContext;
    private View mView;
    private ClickListenerInterface clickListenerInterface;//回调监听器

    private TextView tv_sure, tv_cancel;//确定，取消
    /**
     * Id passed in through initData and returned with the confirmed text; it stays 0 if initData
     * is never called.
     */
    private int _id;
    private EditText et_preset_name;//预设名称

    public InputTitleDialog(Context context) {
        super(context);

        mContext = context;
        mView = LayoutInflater.from(mContext).inflate(
                R.layout.input_title_dialog, null);

        setContentView(mView);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setOutsideTouchable(false);
        init();
    }

    public void init() {
        tv_cancel = (TextView) mView.findViewById(R.id.tv_cancel);
        tv_sure = (TextView) mView.findViewById(R.id.tv_sure);
        et_preset_name = (EditText) mView.findViewById(R.id.et_preset_name);
        tv_sure.setOnClickListener(new clickListener());
        tv_cancel.setOnClickListener(new clickListener());
    }

    public void initData(int id, String title) {
        _id = id;
        // Concatenating with an empty string turns a null title into the text "null".
        et_preset_name.setText(title + "");
    }

    //接口回调
    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancel:
                    clickListenerInterface.tv_cancel();
                    break;
                case R.id.tv_sure:
                    // Confirm reaches the listener only when the trimmed text passes
                    // CommonUtils.isStringValid; otherwise a toast is shown and the popup stays
                    // open with the text as typed.
                    if (CommonUtils.isStringValid(et_preset_name.getText().toString().trim())) {
                        clickListenerInterface.tv_sure(et_preset_name.getText().toString().trim(), _id);
                    } else {
                        MyApplication.showToast(mContext.getResources().getString(R.string.location_list16));
                    }
                    break;
            }
        }

    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    public interface ClickListenerInterface {
        void tv_cancel();

        void tv_sure(String title, int _id);

    }
}
