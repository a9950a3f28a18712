/*
 * Shows a popup for saving a key layout. It switches between a save panel and a share panel. On
 * confirm it encodes the key views into bytes, using the phone's current resolution and the
 * connected device's limits, and rescales them for a projected screen when needed. Everything is
 * then handed to a listener. The active tab lives in isSave, which the confirm handler reads, and
 * setClickListener must be called before either button is tapped, since both handlers call the
 * listener directly.
 */
package com.qx.qgbox.gamepad;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.activity.MyApplication;
import com.qx.qgbox.entitys.ScreenProjectionBean;
import com.qx.qgbox.service.bluetoothdevmanager;
import com.qx.qgbox.utils.ChangeDataUtil;
import com.qx.qgbox.utils.CommonAdvancedKeyViewUtils;
import com.qx.qgbox.utils.CommonUtils;
import com.qx.qgbox.views.CommonAdvancedKeyView;

import java.util.ArrayList;

public class SavePresetDialog extends PopupWindow {

    /**
     * Held by reference and read only when confirm is tapped, so the encoded bytes reflect the
     * views' state at that moment, not at construction.
     */
    ArrayList<CommonAdvancedKeyView> mCommonAdvancedKeyViewList;
    private LinearLayout ll_save, ll_share;
    private TextView dialog_message;
    private TextView tv_save, tv_share;
    private TextView dialog_btn_cancel;
    private TextView dialog_btn_sure;
    private EditText et_pwd_code;
    /**
     * True while the save panel is visible and false while the share panel is; passed as the first
     * argument of sure().
     */
    private boolean isSave = true;
    private CheckBox cb_save_to_device, cb_save_to_local;
    /**
     * Rebuilt on every confirm tap; only the latest encoding is kept.
     */
    private byte[] myDataSave;

    private Context mContext;

    public SavePresetDialog(Context context, ArrayList<CommonAdvancedKeyView> mCommonAdvancedKeyViewList) {
        super(context);
        this.mContext = context;

        this.mCommonAdvancedKeyViewList = mCommonAdvancedKeyViewList;

        init();


    }

    /**
     * Runs once from the constructor. It inflates the layout, wires all listeners, and starts on
     * the save tab so that isSave matches the visible panel and tab colours.
     */
    void init() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.savedialog14, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);

        dialog_btn_cancel = (TextView) view.findViewById(R.id.dialog_btn_cancel);
        dialog_btn_sure = (TextView) view.findViewById(R.id.dialog_btn_sure);
        tv_save = (TextView) view.findViewById(R.id.tv_save);
        tv_share = (TextView) view.findViewById(R.id.tv_share);
        et_pwd_code = (EditText) view.findViewById(R.id.et_pwd_code);
        ll_share = (LinearLayout) view.findViewById(R.id.ll_share);
        ll_save = (LinearLayout) view.findViewById(R.id.ll_save);
        dialog_message = (TextView) view.findViewById(R.id.dialog_message);
        cb_save_to_device = (CheckBox) view.findViewById(R.id.cb_save_to_device);
        cb_save_to_local = (CheckBox) view.findViewById(R.id.cb_save_to_local);

        ll_save.setVisibility(View.VISIBLE);
        ll_share.setVisibility(View.GONE);
        isSave = true;
        tv_save.setBackgroundColor(mContext.getResources().getColor(R.color.shape_color));
        tv_share.setBackgroundColor(mContext.getResources().getColor(R.color.gray_line));

        et_pwd_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checked after each edit, so the toast appears each time the trimmed text reaches
                // exactly 8 characters, e.g. when typing the eighth character or when deleting
                // from 9 back to 8.
                if (et_pwd_code.getText().toString().trim().length() == 8) {
                    MyApplication.showToast(mContext.getResources().getString(R.string.new_setup_dialog_tip27));
                }
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard makes a tap on the already active tab do nothing.
                if (!isSave) {
                    ll_save.setVisibility(View.VISIBLE);
                    ll_share.setVisibility(View.GONE);
                    isSave = true;
                    tv_save.setBackgroundColor(mContext.getResources().getColor(R.color.shape_color));
                    tv_share.setBackgroundColor(mContext.getResources().getColor(R.color.gray_line));

                }
            }
        });
        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSave) {
                    ll_save.setVisibility(View.GONE);
                    ll_share.setVisibility(View.VISIBLE);
                    isSave = false;
                    tv_save.setBackgroundColor(mContext.getResources().getColor(R.color.gray_line));
                    tv_share.setBackgroundColor(mContext.getResources().getColor(R.color.shape_color));

                }
            }
        });
        dialog_btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1 = portrait, 2 = landscape
                int screenOriatation = bluetoothdevmanager.isScreenOriatationPortrait(mContext) ? 1 : 2;
                // Index 0 is used as the width and index 1 as the height, as the rescaling step
                // below shows.
                int[] resolutionData = CommonUtils.getPhoneResolution(mContext, screenOriatation);
                MyApplication.setIsPortraitScreen(bluetoothdevmanager.isScreenOriatationPortrait(mContext));
                // The encoding takes the resolution for the current orientation plus the stored
                // device's map version and its key, macro and macro-point limits.
                myDataSave = CommonAdvancedKeyViewUtils.changeCommonAdvancedKeyViewListToByteArray(mCommonAdvancedKeyViewList, resolutionData[0], resolutionData[1], MyApplication.getmDeviceInfos().getMapVersion(), MyApplication.getmDeviceInfos().getMaxKey(),
                        MyApplication.getmDeviceInfos().getMaxMacro(), MyApplication.getmDeviceInfos().getMaxMacroPoint());
                // Rescale the data to the projected screen when needed
                if (ChangeDataUtil.isChangeData()) {
                    ScreenProjectionBean screenProjectionBean = MyApplication.getApplication().getScreenProjectionBean();
                    int screenProjectionWidth = screenProjectionBean.getScreenProjectionWidth();
                    int screenProjectionHeight = screenProjectionBean.getScreenProjectionHeight();
                    // The projection size is reduced to a long and a short side whatever its
                    // order. For example, 1080x1920 and 1920x1080 both give maxLength 1920 and
                    // minLength 1080, while the source keeps the phone's width and height as
                    // measured.
                    int maxLength = Math.max(screenProjectionWidth, screenProjectionHeight);
                    int minLength = Math.min(screenProjectionWidth, screenProjectionHeight);
                    int srcWidth = resolutionData[0];
                    int srcHeight = resolutionData[1];
                    myDataSave = ChangeDataUtil.changeToTVData(mContext, myDataSave, srcWidth, srcHeight, maxLength, minLength);
                }
                // The password is trimmed before it is passed. Both checkbox states are sent even
                // when the share tab is active, leaving the listener to decide which of them
                // apply.
                clickListenerInterface.sure(isSave, cb_save_to_local.isChecked(), cb_save_to_device.isChecked(), et_pwd_code.getText().toString().trim(), myDataSave);


            }
        });
        dialog_btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel does not dismiss the popup here; that is left to the listener.
                clickListenerInterface.cancel();

            }
        });

    }

    public void setClickListener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    /**
     * Null until setClickListener is called.
     */
    private SavePresetDialog.ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {

        /**
         * isSave says which tab was active; data is the encoded layout, rescaled when projection
         * data applies.
         */
        void sure(boolean isSave, boolean cb_save_to_local, boolean cb_save_to_device, String pwdCode, byte[] data);

        void cancel();
    }
}
