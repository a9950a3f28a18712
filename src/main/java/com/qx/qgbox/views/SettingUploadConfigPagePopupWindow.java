/*
 * Lets the user choose locally stored game presets and passes the chosen ones to a listener for
 * upload. refresh reads presets from the database, keeps those with a valid preset path and shows
 * them. Selection lives in each preset's select flag, with isCheckedAll tracking whether all are
 * selected. Row taps, the select-all toggle and the upload button all read or write that shared
 * state, and dismiss clears it. Listener calls are skipped when no listener has been set.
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
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.activity.MyApplication;
import com.qx.qgbox.adapters.SettingUploadConfigListAdapter;
import com.qx.qgbox.db.DBManager;
import com.qx.qgbox.entitys.SunyesMaxGamePreset;
import com.qx.qgbox.utils.CommonUtils;
import com.qx.qgbox.utils.MyLog;

import java.util.ArrayList;

public class SettingUploadConfigPagePopupWindow extends PopupWindow {

    private Context mContext;
    private View mView;

    private RelativeLayout iv_back;
    private TextView tv_check;
    private TextView tv_setting_title;
    private ListView lv_config;
    private TextView tv_upload;

    private DBManager mDBManager;
    private SettingUploadConfigListAdapter mSettingUploadConfigListAdapter;
    private ArrayList<SunyesMaxGamePreset> mSunyesMaxGamePresetList = new ArrayList<>();
    //上传的列表
    private ArrayList<SunyesMaxGamePreset> mUploadPresetList = new ArrayList<>();
    //是否全选
    private boolean isCheckedAll = false;

    public SettingUploadConfigPagePopupWindow(Context context) {
        super(context);
        this.mContext = context;
        mView = LayoutInflater.from(context).inflate(R.layout.setting_upload_config_popupwindows_layout, null);
        setContentView(mView);
        setWidth(LinearLayout.LayoutParams.FILL_PARENT);
        setHeight(LinearLayout.LayoutParams.FILL_PARENT);
        setBackgroundDrawable(new ColorDrawable(0));
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);

        // A failure to open the database is only printed, so the popup is still built.
        try {
            mDBManager = new DBManager(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initView();
    }

    /**
     * Must be called to fill the list before use; the popup's own list object is cleared and
     * refilled, so the adapter always gets the same instance. Example: three stored presets with
     * one lacking a valid path show two rows.
     */
    public void refresh() {
        mSunyesMaxGamePresetList.clear();
        for (SunyesMaxGamePreset sunyesMaxGamePreset : mDBManager.queryAll(1)) {
            if (CommonUtils.isStringValid(sunyesMaxGamePreset.getPresetPath())) {
                mSunyesMaxGamePresetList.add(sunyesMaxGamePreset);
            }
        }
        mSettingUploadConfigListAdapter.refresh(mSunyesMaxGamePresetList);

    }

    private void initView() {
        iv_back = mView.findViewById(R.id.iv_back);
        tv_check = mView.findViewById(R.id.tv_check);
        tv_setting_title = mView.findViewById(R.id.tv_setting_title);
        lv_config = mView.findViewById(R.id.lv_config);
        tv_upload = mView.findViewById(R.id.tv_upload);

        mSettingUploadConfigListAdapter = new SettingUploadConfigListAdapter(mContext);
        // 为ListView绑定适配器
        lv_config.setAdapter(mSettingUploadConfigListAdapter);
        initListener();
    }

    private void initListener() {
        lv_config.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the tapped row through the adapter, then recomputes isCheckedAll so the
                // select-all state matches the rows.
                mSettingUploadConfigListAdapter.setSelect(position);
                listIsAllChecked();
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListenerInterface != null) {
                    clickListenerInterface.cancel();
                }
            }
        });
        tv_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the select-all flag and pushes it into every item; on an empty list only
                // the flag changes.
                isCheckedAll = !isCheckedAll;
                updateAllCheckStatus();
            }
        });
        tv_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upload list is reused: it is cleared and refilled per tap, so the object
                // handed to the listener changes on the next tap.
                mUploadPresetList.clear();
                // With select-all on, every shown preset is sent regardless of its own flag;
                // otherwise only flagged ones, e.g. four presets with two flagged send two.
                if (isCheckedAll) {
                    mUploadPresetList.addAll(mSunyesMaxGamePresetList);
                } else {
                    if (mSunyesMaxGamePresetList != null && mSunyesMaxGamePresetList.size() > 0) {
                        for (SunyesMaxGamePreset item : mSunyesMaxGamePresetList) {
                            if (item.isSelect()) {
                                mUploadPresetList.add(item);
                            }
                        }
                    }
                }
                MyLog.d("上传配置--uploadPreset--" + mUploadPresetList.toString());
                // An empty selection never reaches the listener; a toast asks the user to choose a
                // preset instead.
                if (mUploadPresetList.size() > 0) {
                    if (clickListenerInterface != null) {
                        clickListenerInterface.upload(mUploadPresetList);
                    }
                } else {
                    MyApplication.showToast(mContext.getString(R.string.select_upload_configuration));
                }
            }
        });
    }

    /**
     * Copies isCheckedAll into every preset's flag and redraws; a null or empty list is not
     * redrawn.
     */
    private void updateAllCheckStatus() {
        if (mSunyesMaxGamePresetList != null && mSunyesMaxGamePresetList.size() > 0) {
            for (SunyesMaxGamePreset item : mSunyesMaxGamePresetList) {
                item.setSelect(isCheckedAll);
            }
            mSettingUploadConfigListAdapter.refresh(mSunyesMaxGamePresetList);
        }
    }

    /**
     * isCheckedAll ends true only when no preset is unselected; with two of three selected it
     * becomes false, and an empty list leaves it unchanged.
     */
    private void listIsAllChecked() {
        if (mSunyesMaxGamePresetList != null && mSunyesMaxGamePresetList.size() > 0) {
            boolean allChecked = true;
            for (SunyesMaxGamePreset info : mSunyesMaxGamePresetList) {
                if (!info.isSelect()) {
                    allChecked = false;
                }
            }
            isCheckedAll = allChecked;
        }
    }

    public void initCheckData() {
        isCheckedAll = false;
        updateAllCheckStatus();
    }

    public interface ClickListenerInterface {
        void upload(ArrayList<SunyesMaxGamePreset> uploadPreset);

        void cancel();
    }

    public void setClickListener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    private ClickListenerInterface clickListenerInterface;

    /**
     * Resetting after super.dismiss means every close through dismiss leaves all presets
     * unselected for the next showing.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        initCheckData();
    }
}
