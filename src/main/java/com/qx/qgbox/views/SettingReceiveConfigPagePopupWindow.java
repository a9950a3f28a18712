/*
 * Shows received sync presets in a full-screen popup where the user picks entries one by one or
 * toggles all, then hands the picked entries to a listener for download. initData supplies the
 * list and the adapter draws it. Each item's own select flag is the shared selection state, and
 * isCheckedAll mirrors whether every item is selected. A listener must be set with
 * setClickListener before the back or download button is tapped, since both call it directly.
 * Closing through dismiss clears every selection so the next showing starts unchecked.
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
import com.qx.qgbox.adapters.SettingReceiveConfigListAdapter;
import com.qx.qgbox.entitys.SyncPresetInfo;
import com.qx.qgbox.utils.MyLog;

import java.util.ArrayList;

public class SettingReceiveConfigPagePopupWindow extends PopupWindow {

    private Context mContext;
    private View mView;

    private RelativeLayout iv_back;
    private TextView tv_check;
    private TextView tv_setting_title;
    private ListView lv_config;
    private TextView tv_upload;

    private SettingReceiveConfigListAdapter mSettingReceiveConfigListAdapter;
    private ArrayList<SyncPresetInfo> mSyncPresetList = new ArrayList<>();
    //下载的列表
    private ArrayList<SyncPresetInfo> mDownloadPresetList = new ArrayList<>();
    //是否全选
    private boolean isCheckedAll = false;

    /**
     * Builds a full-screen, focusable popup on a transparent background; views and listeners are
     * wired at once, but the list stays empty until initData is called.
     */
    public SettingReceiveConfigPagePopupWindow(Context context) {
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
        initView();
    }

    /**
     * Keeps the caller's list by reference, so selection changes made here set flags on the
     * caller's SyncPresetInfo objects.
     */
    public void initData(ArrayList<SyncPresetInfo> list) {
        mSyncPresetList = list;
        mSettingReceiveConfigListAdapter.refresh(list);
    }

    private void initView() {
        iv_back = mView.findViewById(R.id.iv_back);
        tv_check = mView.findViewById(R.id.tv_check);
        tv_setting_title = mView.findViewById(R.id.tv_setting_title);
        lv_config = mView.findViewById(R.id.lv_config);
        tv_upload = mView.findViewById(R.id.tv_upload);
        // The layout is shared with the upload popup, so the action button is relabelled for
        // download here.
        tv_upload.setText(R.string.download_configuration);

        mSettingReceiveConfigListAdapter = new SettingReceiveConfigListAdapter(mContext);
        // 为ListView绑定适配器
        lv_config.setAdapter(mSettingReceiveConfigListAdapter);
        initListener();
    }

    private void initListener() {
        lv_config.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter toggles that row, then the all-selected flag is recomputed so the
                // select-all toggle and the download step agree with the rows.
                mSettingReceiveConfigListAdapter.setSelect(position);
                listIsAllChecked();
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListenerInterface.cancel();
            }
        });
        tv_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag even on an empty list; then no item changes and a later download
                // shows the toast.
                isCheckedAll = !isCheckedAll;
                updateAllCheckStatus(isCheckedAll);
            }
        });
        tv_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same list instance is cleared and refilled on each tap, so the object given
                // to the listener changes on the next tap.
                mDownloadPresetList.clear();
                // With select-all on, every preset is taken without reading per-item flags;
                // otherwise only flagged items, e.g. three presets with only the second selected
                // give a one-element list.
                if (isCheckedAll) {
                    mDownloadPresetList.addAll(mSyncPresetList);
                } else {
                    if (mSyncPresetList != null && mSyncPresetList.size() > 0) {
                        for (SyncPresetInfo item : mSyncPresetList) {
                            if (item.isSelect()) {
                                mDownloadPresetList.add(item);
                            }
                        }
                    }
                }
                MyLog.d("下载配置--DownloadPreset--" + mDownloadPresetList.toString());
                if (mDownloadPresetList.size() > 0) {
                    clickListenerInterface.download(mDownloadPresetList);
                } else {
                    MyApplication.showToast(mContext.getString(R.string.select_download_configuration));
                }
            }
        });
    }

    /**
     * Writes one flag into every preset and redraws; a null or empty list is left alone and the
     * adapter is not refreshed.
     */
    public void updateAllCheckStatus(boolean select) {
        if (mSyncPresetList != null && mSyncPresetList.size() > 0) {
            for (SyncPresetInfo info : mSyncPresetList) {
                info.setSelect(select);
            }
            mSettingReceiveConfigListAdapter.refresh(mSyncPresetList);
        }
    }

    /**
     * Sets isCheckedAll true only if every preset is selected, e.g. two of three selected yields
     * false; an empty or null list leaves the flag as it was.
     */
    private void listIsAllChecked() {
        if (mSyncPresetList != null && mSyncPresetList.size() > 0) {
            boolean allChecked = true;
            for (SyncPresetInfo info : mSyncPresetList) {
                if (!info.isSelect()) {
                    allChecked = false;
                }
            }
            isCheckedAll = allChecked;
        }
    }

    public void initCheckData() {
        isCheckedAll = false;
        updateAllCheckStatus(isCheckedAll);
    }

    public interface ClickListenerInterface {
        void download(ArrayList<SyncPresetInfo> downloadPreset);

        void cancel();
    }

    public void setClickListener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    private ClickListenerInterface clickListenerInterface;

    /**
     * Runs after the window closes by any route that calls dismiss, resetting select-all and every
     * item flag.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        initCheckData();
    }
}
