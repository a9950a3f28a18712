/*
 * Shows a popup with two tabs, save and share, tracked by isSave, each showing its own panel and
 * highlighting its own button. Confirm reads the current screen resolution and serializes the
 * advanced key views to bytes with it. It then passes to the listener set through
 * setOnClickListener the mode, both save-target checkbox states, those bytes and the trimmed
 * password text. Cancel only forwards to that listener, which must be set before either button is
 * tapped.
 */
package com.qx.qgbox.shootingplusdatainit;

import android.content.Context;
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
import com.qx.qgbox.utils.CommonUtils;

import java.util.ArrayList;

public class SaveShootingPlusPresetDialog extends PopupWindow {

    private Context mContext;
    private View view;
    private TextView dialog_btn_cancel,dialog_btn_sure,dialog_message;
    private LinearLayout ll_save;
    private TextView tv_save,tv_share;
    private EditText et_pwd_code;
    private LinearLayout ll_share;
    /**
     * true for the save tab and false for share; initView sets it to true along with the save
     * panel and tab colors.
     */
    private boolean isSave = true;
    private onClickListener clickListener;
    private ArrayList<ShootingPlusAdvancedKeyView> mShootingPlusAdvancedKeyViewList;
    private CheckBox cb_save_to_device;
    private CheckBox cb_save_to_local;

    /**
     * Keeps the caller's list reference, so the key views as they are at confirm time are what
     * gets serialized.
     */
    public SaveShootingPlusPresetDialog(Context mContext, ArrayList<ShootingPlusAdvancedKeyView> mShootingPlusAdvancedKeyViewList) {
        this.mContext = mContext;
        this.mShootingPlusAdvancedKeyViewList = mShootingPlusAdvancedKeyViewList;
        init();
    }

    void init(){
        view = LayoutInflater.from(mContext).inflate(R.layout.savedialog14,null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A fully transparent background, so only the inflated layout's own drawing is visible.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setFocusable(true);

        initView();
        initListener();
    }

    private void initView() {
        dialog_btn_cancel = view.findViewById(R.id.dialog_btn_cancel);
        dialog_btn_sure = view.findViewById(R.id.dialog_btn_sure);
        tv_save = view.findViewById(R.id.tv_save);
        tv_share = view.findViewById(R.id.tv_share);
        et_pwd_code= view.findViewById(R.id.et_pwd_code);
        ll_share = view.findViewById(R.id.ll_share);
        ll_save = view.findViewById(R.id.ll_save);
        dialog_message = view.findViewById(R.id.dialog_message);
        cb_save_to_device = view.findViewById(R.id.cb_save_to_device);
        cb_save_to_local = view.findViewById(R.id.cb_save_to_local);



        // Always opens on the save tab, whatever the layout file sets as default visibility.
        ll_save.setVisibility(View.VISIBLE);
        ll_share.setVisibility(View.GONE);
        isSave = true;
        tv_save.setBackgroundColor(mContext.getResources().getColor(R.color.shape_color));
        tv_share.setBackgroundColor(mContext.getResources().getColor(R.color.gray_line));
    }

    private void initListener() {

        et_pwd_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String result = et_pwd_code.getText().toString().trim();
                // Shows the toast whenever an edit leaves exactly 8 characters after trimming, for
                // example on typing the 8th and again on deleting back from 9.
                if (result.length()==8){
                    MyApplication.showToast(mContext.getResources().getString(R.string.new_setup_dialog_tip27));
                }
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Already on the save tab, so nothing is changed or recolored; the share handler
                // guards the same way.
                if (isSave) {//save
                    return;
                }
                ll_save.setVisibility(View.VISIBLE);
                ll_share.setVisibility(View.GONE);
                isSave = true;
                // The active tab gets shape_color and the other gets gray_line, so exactly one tab
                // looks selected.
                tv_save.setBackgroundColor(mContext.getResources().getColor(R.color.shape_color));
                tv_share.setBackgroundColor(mContext.getResources().getColor(R.color.gray_line));

            }
        });
        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSave) {//share
                    return;
                }
                ll_save.setVisibility(View.GONE);
                ll_share.setVisibility(View.VISIBLE);
                isSave = false;
                tv_save.setBackgroundColor(mContext.getResources().getColor(R.color.gray_line));
                tv_share.setBackgroundColor(mContext.getResources().getColor(R.color.shape_color));

            }
        });
        dialog_btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only notifies; dismissing the popup is left to the listener.
                clickListener.cancel();
            }
        });
        dialog_btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read fresh on each confirm. Element 1 is passed to the serializer before element
                // 0, along with the device map version.
                int[] phoneResolution = CommonUtils.getPhoneResolution(mContext, 1);
                // parsing the advanced key view into byte[]
                byte[] mShootingPlusAdvancedKeyViewByteArray = ShootingPlusAdvancedKeyViewUtils.shootingPlusAdvancedKeyViewListToByteArray(
                        mShootingPlusAdvancedKeyViewList, phoneResolution[1], phoneResolution[0], MyApplication.getmDeviceInfos().getMapVersion());
                // Both checkbox states are sent in either mode, and the password text is sent even
                // on the save tab; the listener decides which values apply.
                clickListener.sure(isSave, cb_save_to_local.isChecked(), cb_save_to_device.isChecked(),
                        mShootingPlusAdvancedKeyViewByteArray, et_pwd_code.getText().toString().trim());
            }
        });

    }

    /**
     * Keeps a single listener, replacing any earlier one.
     */
    public void setOnClickListener(onClickListener clickListener){
        this.clickListener = clickListener;
    }

    public interface onClickListener{
        void sure(boolean isSave,boolean isLocalSave,boolean isDeviceSave ,byte[] data,String pwdMsg);
        void cancel();
    }
}
