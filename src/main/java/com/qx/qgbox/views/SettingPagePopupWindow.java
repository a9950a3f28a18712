/*
 * A full-screen settings popup that shows a list on two levels. The top page is built by
 * CommonUtils from the values given to initData, or is handed in whole through initUi. Tapping the
 * advanced-settings row or the mutual-transmission row replaces mItemList with that subpage's
 * items and posts a delayed refresh. Every other row, and the privacy and agreement links, is
 * reported to ClickListenerInterface by its flag. The back button rebuilds the top page while a
 * subpage is open, and calls onBack otherwise. The fling link opens WebViewActivity directly.
 */
package com.qx.qgbox.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.activity.WebViewActivity;
import com.qx.qgbox.adapters.SettingPageListAdapter;
import com.qx.qgbox.entitys.ActivateModuleFirmWareInfo;
import com.qx.qgbox.entitys.FWInfo;
import com.qx.qgbox.entitys.MyAppInfo;
import com.qx.qgbox.entitys.Phone;
import com.qx.qgbox.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Locale;

public class SettingPagePopupWindow extends PopupWindow {
    private View mView;
    private ListView lv_setting_list;
    private TextView tv_setting_title, tv_phone_msg;
    private RelativeLayout iv_back;
    private ClickListenerInterface clickListenerInterface;

    private SettingPageListAdapter mSettingPageListAdapter;
    private Context context;
    private String locale = null;
    private ArrayList<Item> mItemList = new ArrayList<>();
    private String msg = null;

    private boolean isUpdateAPP = true;
    private boolean isUpdateFW = true;
    private String fwVerCode = null;
    private ArrayList<FWInfo> mTestFWInfoList = new ArrayList<>();

    public static final int MSG_ON_REFRESH_LIST = 202101;
    /**
     * Tells the back button whether to rebuild the top page or call onBack.
     */
    private boolean isFirstPageFlag = true;
    private FWInfo mFWInfo;
    private MyAppInfo mMyAppInfo;
    private ActivateModuleFirmWareInfo mActivateModuleFirmWareInfo = null;
    private Handler myHandler = null;
    /**
     * The refresh delay, in milliseconds.
     */
    private int REFRESH_LIST_DELAYED_TIME = 220;
    /**
     * The flag of the last tapped row, read later by refreshAdvancedSettings. It stays empty until
     * the first tap.
     */
    private String flag = "";

    public SettingPagePopupWindow(Context context) {
        super(context);
        this.context = context;
        mView = LayoutInflater.from(context).inflate(R.layout.setting_page_popupwindows_layout, null);
        setContentView(mView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        locale = Locale.getDefault().toString();
        initView();
        initListener();
    }

    private void initView() {
        tv_phone_msg = mView.findViewById(R.id.tv_phone_msg);
        lv_setting_list = mView.findViewById(R.id.lv_setting_list);
        mSettingPageListAdapter = new SettingPageListAdapter(context, mItemList);
        lv_setting_list.setAdapter(mSettingPageListAdapter);
        iv_back = mView.findViewById(R.id.iv_back);
        tv_setting_title = mView.findViewById(R.id.tv_setting_title);
        // A Handler with no arguments binds to the Looper of the thread that builds it, so the
        // popup must be constructed on a thread with a Looper, normally the UI thread.
        myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == SettingPagePopupWindow.MSG_ON_REFRESH_LIST) {
                    // Reads mItemList when the message arrives, so the list swapped in most
                    // recently is the one shown.
                    mSettingPageListAdapter.refresh(mItemList);
                }
            }
        };
        initBottomView();

    }

    private void initBottomView() {
        View bottomView = mView.findViewById(R.id.privacy_policy_layout);
        TextView privacyPolicy = bottomView.findViewById(R.id.tv_privacy_policy);
        TextView userAgreement = bottomView.findViewById(R.id.tv_user_services_agreement);
        TextView fling = bottomView.findViewById(R.id.tv_fling);
        TextView copyright = bottomView.findViewById(R.id.tv_copyright);
        initCopyright(copyright);
        privacyPolicy.setOnClickListener(v -> {
            // These footer links do nothing until a listener is set.
            if (clickListenerInterface != null) {
                clickListenerInterface.onItemClickListener("privacy_policy");
            }
        });

        userAgreement.setOnClickListener(v -> {
            if (clickListenerInterface != null) {
                clickListenerInterface.onItemClickListener("user_services_agreement");
            }
        });

        fling.setOnClickListener(v -> {
            Intent intent = new Intent(context, WebViewActivity.class);
            // The extra tells WebViewActivity which content to load.
            intent.putExtra("web_view_config_key", "CONFIG_FLING_MSG");
            context.startActivity(intent);
        });
    }

    private void initCopyright(TextView copyright) {
        // The text is a fixed prefix, the year string from CommonUtils, and a fixed suffix.
        String currentYear = CommonUtils.getCurrentYear();
        copyright.setText(new StringBuffer()
                .append("Copyright © 2023-")
                .append(currentYear)
                .append(" ExampleCorp.All Rights Reserved."));
    }

    private void initListener() {
        lv_setting_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row position refers to the rows currently on screen. Bailing out here keeps it
                // from being used to index a list that has already been swapped.
                if (myHandler.hasMessages(SettingPagePopupWindow.MSG_ON_REFRESH_LIST)) {
                    return;
                }
                // Recorded for every handled tap, including rows passed on to the listener, such
                // as screen_projection_setting.
                flag = mItemList.get(position).flag;
                if (mItemList.get(position).flag.equalsIgnoreCase("advanced_settings")) {
                    tv_setting_title.setText(mItemList.get(position).name);
                    // The list reference is swapped at once, but the adapter keeps showing the old
                    // list for 220 ms until the message arrives. Taps in that gap are ignored.
                    mItemList = CommonUtils.initAdvancedSettingsItemList(context);
                    isFirstPageFlag = false;
                    myHandler.sendEmptyMessageDelayed(SettingPagePopupWindow.MSG_ON_REFRESH_LIST, REFRESH_LIST_DELAYED_TIME);
                } else if (mItemList.get(position).flag.equalsIgnoreCase("configure_mutual_transmission")) {
                    tv_setting_title.setText(mItemList.get(position).name);
                    mItemList = CommonUtils.initConfigureMutualTransmissionItemList(context);
                    isFirstPageFlag = false;
                    myHandler.sendEmptyMessageDelayed(SettingPagePopupWindow.MSG_ON_REFRESH_LIST, REFRESH_LIST_DELAYED_TIME);
                } else {
                    // Unlike the footer links there is no null check here, so setClicklistener
                    // must come before any ordinary row tap.
                    clickListenerInterface.onItemClickListener(mItemList.get(position).flag);
                }

            }
        });

        lv_setting_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Only firmware_upgrade reacts, and it is reported through onItemClickListener,
                // the same callback a tap uses, and consumed so that no tap follows. Other rows
                // return false and leave the long press unconsumed.
                if (mItemList.get(position).flag.equalsIgnoreCase("firmware_upgrade")) {
                    clickListenerInterface.onItemClickListener(mItemList.get(position).flag);
                    return true;
                }
                return false;
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rebuilds the top page from the fields initData stored. If initData was never
                // called, the defaults are used: both update flags true, a null version and an
                // empty firmware list.
                if (!isFirstPageFlag) {
                    mItemList = CommonUtils.initManagerItemList(context, fwVerCode, mTestFWInfoList, isUpdateAPP, isUpdateFW, mFWInfo, mMyAppInfo, mActivateModuleFirmWareInfo);
                    isFirstPageFlag = true;
                    tv_setting_title.setText(context.getResources().getString(R.string.setup));
                    myHandler.sendEmptyMessageDelayed(SettingPagePopupWindow.MSG_ON_REFRESH_LIST, REFRESH_LIST_DELAYED_TIME);
                } else {
                    clickListenerInterface.onBack();
                }
            }
        });
    }

    /**
     * Stores only references and refreshes nothing. The values take effect the next time the back
     * button rebuilds the top page.
     */
    public void initData(boolean isUpdateAPP, boolean isUpdateFW, String fwVerCode, ArrayList<FWInfo> mTestFWInfoList, FWInfo mFWInfo, MyAppInfo mMyAppInfo, ActivateModuleFirmWareInfo mActivateModuleFirmWareInfo) {
        this.isUpdateAPP = isUpdateAPP;
        this.isUpdateFW = isUpdateFW;
        this.fwVerCode = fwVerCode;
        this.mTestFWInfoList = mTestFWInfoList;
        this.mFWInfo = mFWInfo;
        this.mMyAppInfo = mMyAppInfo;
        this.mActivateModuleFirmWareInfo = mActivateModuleFirmWareInfo;
    }

    /**
     * Empties the previous list object, unless the caller passes it again, before adopting the
     * caller's list, then refreshes without delay. It does not reset the page flag or the title. A
     * null phone leaves the device line unchanged.
     */
    public void initUi(ArrayList<Item> mItemList, Phone phone) {
        if (this.mItemList != mItemList) {
            this.mItemList.clear();
        }
        this.mItemList = mItemList;
        mSettingPageListAdapter.refresh(mItemList);
        // while the popup is closed the list hears no refresh: it lays its rows out again when shown
        lv_setting_list.requestLayout();
        if (phone != null) {
            // Builds one line: the model label and model, a tab pair, "HarmonyOS:" or "Android:"
            // with the matching version, another tab pair, then the resolution label and
            // resolution.
            msg = context.getResources().getString(R.string.model)
                    + phone.getModel() + "\t\t"
                    + (phone.isHarmonyOs() ? "HarmonyOS:" : "Android:")
                    + (phone.isHarmonyOs() ? phone.getHarmonyVersion() : phone.getAndroidVersion()) + "\t\t"
                    + context.getResources().getString(R.string.resolution)
                    + phone.getResolution();
            tv_phone_msg.setText(msg);
        }

    }

    public void refreshAdvancedSettings() {
        // Acts only when the last tapped row was screen_projection_setting. It then shows the
        // advanced-settings page again, through the same delayed refresh, and does nothing
        // otherwise.
        if (flag.equalsIgnoreCase("screen_projection_setting")) {
            mItemList = CommonUtils.initAdvancedSettingsItemList(context);
            isFirstPageFlag = false;
            myHandler.sendEmptyMessageDelayed(SettingPagePopupWindow.MSG_ON_REFRESH_LIST, REFRESH_LIST_DELAYED_TIME);
        }
    }

    public interface ClickListenerInterface {
        void onItemClickListener(String flag);

        void onBack();

        void OnItemLongClickListener(String flag);
    }


    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    /**
     * One list row. name becomes the popup title when the row opens a subpage, and flag routes
     * taps and long presses. The constructor does not set id, so it stays 0 unless assigned.
     */
    public static class Item {
        public int id;
        public String name;
        public String flag;
        public String msg;
        public boolean isNew;

        public Item(String name, String flag, String msg, boolean isNew) {
            this.name = name;
            this.flag = flag;
            this.msg = msg;
            this.isNew = isNew;
        }
    }
}
