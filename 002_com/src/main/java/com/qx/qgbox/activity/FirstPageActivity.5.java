package com.qx.qgbox.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qx.qgbox.R;
import com.qx.qgbox.adapters.SunyesMaxGameItemsAdapter;
import com.qx.qgbox.db.DBManager;
import com.qx.qgbox.entitys.FactoryInfo;
import com.qx.qgbox.entitys.OfficialGamePreset;
import com.qx.qgbox.entitys.SunyesMaxGamePreset;
import com.qx.qgbox.service.bluetoothdevmanager;
import com.qx.qgbox.utils.CommonUtils;
import com.qx.qgbox.utils.MyLog;
import com.qx.qgbox.views.CustomDialog;
import com.qx.qgbox.views.InputTitleDialog;
import com.qx.qgbox.views.PagerDialog;
import com.qx.qgbox.views.PopMenuSGP;
import java.util.ArrayList;

public class FirstPageActivity extends BaseActivity {

    /**
     * 首页layout里的线性布局
     */
    private LinearLayout main;
    /**
     * 宿空Max手柄的游戏列表
     */
    private GridView gv_official_game_sunyes_max;
    private SunyesMaxGameItemsAdapter mSunyesMaxGameItemsAdapter;

    /**
     * Recreated on every permission prompt; see checkFloatPermission.
     */
    private CustomDialog mCustomDialog = null;// 悬浮窗权限询问

    private Context mContext;

    private PopMenuSGP popMenuSGP = null;

    /**
     * Reused between taps and cleared at the start of each one.
     */
    private ArrayList<String> imageUrlList = new ArrayList<String>();

    /**
     * Replaced on every icon tap; see showFactoryContent.
     */
    private PagerDialog pagerDialog = null;// 图片展示控件

    /**
     * Always ends with the add-app entry; the grid click handler relies on this.
     */
    private ArrayList<SunyesMaxGamePreset> mSunyesMaxGamePresetList = new ArrayList<SunyesMaxGamePreset>();

    private Activity mActivity;

    // 设备管理
    private LinearLayout ll_factory_manager;
    private ImageView current_device_icon; // 设备图标
    private TextView tv_device_content;//设备内容点击查看
    private TextView tv_factory_name;//设备名称
    private TextView tv_factory_name1;//厂家内容
    private TextView tv_factory_contact;//联系方式
    private FactoryInfo mFactoryInfo;
    /**
     * 是否是跳转启动游戏
     * */
    private boolean isOpenGame = false;
    private DBManager mDBManager;

    private InputTitleDialog mInputTitleDialog = null;
    /**
     * The rename path resets this to 0 each time it reloads the preset list.
     */
    private int getGameListNum;


    /**
     * 初始化控件
     */
    private void initViewOfSunyesMaxGame() {
        gv_official_game_sunyes_max = findViewById(R.id.gv_official_game_sunyes_max);
        // The adapter is built over the same list field that the menu actions later replace, which
        // is why every reload ends with adapter.refresh(list).
        mSunyesMaxGameItemsAdapter = new SunyesMaxGameItemsAdapter(mContext, mSunyesMaxGamePresetList);
        // The add-app entry goes in as the first and only item before any presets are loaded, so
        // the grid shows at least the add button.
        mSunyesMaxGamePresetList.add(CommonUtils.getAddAppSunyesMaxGamePreset(mContext));
        gv_official_game_sunyes_max.setAdapter(mSunyesMaxGameItemsAdapter);
        gv_official_game_sunyes_max.setVisibility(View.VISIBLE);
        // item监听
        gv_official_game_sunyes_max.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                               @Override
                                                               public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                                                                   // The grid always ends with the add-app entry,
                                                                   // appended after every reload, so the last position
                                                                   // is the add button and every earlier position is a
                                                                   // stored preset.
                                                                   if (position == mSunyesMaxGamePresetList.size() - 1) {
                                                                       // 点击最后一个添加APP按钮，跳转到已装APP列表界面
                                                                       startInstalledAppListActivityForResult(-1);
                                                                   } else {
                                                                       // A new popup menu is built on every tap, so its
                                                                       // entries always reflect the current device mode and
                                                                       // mapping capacity.
                                                                       popMenuSGP = new PopMenuSGP(mContext, 0);
                                                                       popMenuSGP.addItem(new PopMenuSGP.Item(mContext
                                                                               .getString(R.string.location_list13), R.mipmap.pointb1, "related_games"));
                                                                       popMenuSGP.addItem(new PopMenuSGP.Item(mContext
                                                                               .getString(R.string.location_list14), R.mipmap.pointb1, "edit_name"));
                                                                       popMenuSGP.addItem(new PopMenuSGP.Item(mContext
                                                                               .getString(R.string.location_list3), R.mipmap.pointb1, "start_the_game"));
                                                                       popMenuSGP.addItem(new PopMenuSGP.Item(mContext
                                                                               .getString(R.string.location_list4), R.mipmap.pointb1, "edit_preset"));
                                                                       if (MyApplication.getmDeviceInfos().getDeviceMode() == 0) {
                                                                           // 0 为普通模式
                                                                           popMenuSGP.addItem(new PopMenuSGP.Item(mContext
                                                                                   .getString(R.string.first_page_tip18), R.mipmap.pointb1, "download_preset_to_f1"));
                                                                           popMenuSGP.addItem(new PopMenuSGP.Item(mContext
                                                                                   .getString(R.string.first_page_tip19), R.mipmap.pointb1, "download_preset_to_f2"));
                                                                           popMenuSGP.addItem(new PopMenuSGP.Item(mContext
                                                                                   .getString(R.string.first_page_tip20), R.mipmap.pointb1, "download_preset_to_f3"));
                                                                           popMenuSGP.addItem(new PopMenuSGP.Item(mContext
                                                                                   .getString(R.string.first_page_tip21), R.mipmap.pointb1, "download_preset_to_f4"));
                                                                           popMenuSGP.addItem(new PopMenuSGP.Item(mContext
                                                                                   .getString(R.string.first_page_tip22), R.mipmap.pointb1, "download_preset_to_f5"));
                                                                       } else {// 其他模式：映射容量不小于4时可下载到上下左右方向
                                                                           // In modes other than 0, the four direction targets
                                                                           // are offered only when getMapMaxNum() is at least
                                                                           // 4. With 3 or fewer, a single generic download
                                                                           // entry is offered instead.
                                                                           if (MyApplication.getmDeviceInfos().getMapMaxNum() >= 4) {
                                                                               popMenuSGP.addItem(new PopMenuSGP.Item(mContext
                                                                                       .getString(R.string.first_page_tip23), R.mipmap.pointb1, "download_preset_to_up"));
                                                                               popMenuSGP.addItem(new PopMenuSGP.Item(mContext
                                                                                       .getString(R.string.first_page_tip24), R.mipmap.pointb1, "download_preset_to_right"));
                                                                               popMenuSGP.addItem(new PopMenuSGP.Item(mContext
                                                                                       .getString(R.string.first_page_tip25), R.mipmap.pointb1, "download_preset_to_down"));
                                                                               popMenuSGP.addItem(new PopMenuSGP.Item(mContext
                                                                                       .getString(R.string.first_page_tip26), R.mipmap.pointb1, "download_preset_to_left"));
                                                                           } else {
                                                                               popMenuSGP.addItem(new PopMenuSGP.Item(mContext
                                                                                       .getString(R.string.location_list2), R.mipmap.pointb1, "download_preset"));
                                                                           }
                                                                       }
                                                                       popMenuSGP.addItem(new PopMenuSGP.Item(mContext
                                                                               .getString(R.string.location_list5), R.mipmap.pointb1, "delete_preset"));

                                                                       popMenuSGP.setOnItemClickListener(new
                                                                                                                 AdapterView.OnItemClickListener() {
                                                                                                                     @Override
                                                                                                                     public void onItemClick(AdapterView<?>
                                                                                                                                                     menuParent, View menuView, int i, long menuId) {
                                                                                                                         MyLog.i("ItemFlag", "---" + popMenuSGP
                                                                                                                                 .geiItemFlag(i));

                                                                                                                         // These flag strings must match the third argument
                                                                                                                         // of the PopMenuSGP.Item entries added above. A flag
                                                                                                                         // with no case here falls to default and only closes
                                                                                                                         // the menu.
                                                                                                                         switch (popMenuSGP.geiItemFlag(i)) {
                                                                                                                             case "start_the_game":
                                                                                                                                 // 启动游戏
                                                                                                                                 if (!CommonUtils.isAvilible(mContext,
                                                                                                                                         mSunyesMaxGamePresetList.get(position)
                                                                                                                                                 .getAppPackageName())) {
                                                                                                                                     MyApplication.showToast(mContext
                                                                                                                                             .getResources().getString(R.string.app_not_install));
                                                                                                                                     // This return leaves the menu listener before
                                                                                                                                     // popMenuSGP.dismiss() at the end, so the menu stays
                                                                                                                                     // open when the game is not installed. The same
                                                                                                                                     // applies to the return in edit_preset.
                                                                                                                                     return;
                                                                                                                                 }
                                                                                                                                 // The game is launched first. The preset upload that
                                                                                                                                 // follows only happens when the service handler
                                                                                                                                 // exists, test-key mode is off and the connection
                                                                                                                                 // state is 1; otherwise the game simply starts.
                                                                                                                                 CommonUtils.startInstallApp(mContext,
                                                                                                                                         mSunyesMaxGamePresetList.get(position).getAppPackageName());
                                                                                                                                 // sgpId and mSunyesMaxGamePreset are declared in
                                                                                                                                 // this case, and Java scopes them to the whole
                                                                                                                                 // switch block, so the download_preset case below
                                                                                                                                 // assigns them without declaring them again. Moving
                                                                                                                                 // or bracing this case would break that later case.
                                                                                                                                 int sgpId = 0;
                                                                                                                                 // Device mode 0 uses preset set 0 and every other
                                                                                                                                 // mode uses set 1. The queryAll calls below use the
                                                                                                                                 // same split, so the lookup and the list stay on the
                                                                                                                                 // same set.
                                                                                                                                 if (MyApplication.getmDeviceInfos().getDeviceMode() == 0)
                                                                                                                                     sgpId = 0;
                                                                                                                                 else
                                                                                                                                     sgpId = 1;
                                                                                                                                 SunyesMaxGamePreset mSunyesMaxGamePreset = mDBManager.queryByGame(mSunyesMaxGamePresetList.get(position).getAppName(), sgpId);
                                                                                                                                 if (CommonUtils.isStringValid(mSunyesMaxGamePreset.getPresetPath())) {
                                                                                                                                     if (bluetoothdevmanager.servicehandle != null && !MyApplication.isTestKeyMode
                                                                                                                                             && MyApplication.getmDeviceInfos().getmConnectionState() == 1) {
                                                                                                                                         // isOpenGame is set only on this launch path, and
                                                                                                                                         // only just before a preset upload, so it separates
                                                                                                                                         // launch-time uploads from the plain download_preset
                                                                                                                                         // menu action.
                                                                                                                                         isOpenGame = true;
                                                                                                                                         saveLocaltionPresetFileToDevice(mSunyesMaxGamePreset, mSunyesMaxGamePresetList.get(position).getAppName());
                                                                                                                                     }
                                                                                                                                 } else if (bluetoothdevmanager.servicehandle != null) {
                                                                                                                                     Message msg2 = new
                                                                                                                                             Message();
                                                                                                                                     msg2.what = 20037;
                                                                                                                                     msg2.obj = mSunyesMaxGamePresetList.get(position).getAppName();
                                                                                                                                     bluetoothdevmanager.servicehandle.sendMessageDelayed
                                                                                                                                             (msg2, 800);
                                                                                                                                 }
                                                                                                                                 break;
                                                                                                                             case "related_games":
                                                                                                                                 // An existing entry passes its own smgpId, while the
                                                                                                                                 // add button passes -1. The same screen is used both
                                                                                                                                 // to relate a game to an existing preset and to add
                                                                                                                                 // a new one.
                                                                                                                                 startInstalledAppListActivityForResult(mSunyesMaxGamePresetList.get(position).getSmgpId());
                                                                                                                                 break;
                                                                                                                             case "edit_name":
                                                                                                                                 // One rename dialog is reused across edits. initData
                                                                                                                                 // and the listener are set again on each use, so
                                                                                                                                 // tv_sure always acts on the entry tapped most
                                                                                                                                 // recently.
                                                                                                                                 if (mInputTitleDialog == null) {
                                                                                                                                     mInputTitleDialog = new InputTitleDialog(mContext);
                                                                                                                                 }
                                                                                                                                 mInputTitleDialog.initData(mSunyesMaxGamePresetList.get(position).getSmgpId(), mSunyesMaxGamePresetList.get(position).getAppName());
                                                                                                                                 mInputTitleDialog.setClicklistener(new InputTitleDialog.ClickListenerInterface() {
                                                                                                                                     @Override
                                                                                                                                     public void tv_sure(String appName, int id) {
                                                                                                                                         if (mDBManager != null) {
                                                                                                                                             // The rename is skipped when mDBManager is null, but
                                                                                                                                             // the list is still reloaded through mDBManager on
                                                                                                                                             // the lines below.
                                                                                                                                             mDBManager.updatePresetNameById(appName, id);
                                                                                                                                         }
                                                                                                                                         // The list is rebuilt from the database for the
                                                                                                                                         // current mode after the rename, so the grid shows
                                                                                                                                         // the stored name. The add-app entry is then
                                                                                                                                         // appended again to keep it last.
                                                                                                                                         mSunyesMaxGamePresetList.clear();
                                                                                                                                         getGameListNum = 0;
                                                                                                                                         if (MyApplication.getmDeviceInfos().getDeviceMode() == 0)
                                                                                                                                             mSunyesMaxGamePresetList = mDBManager.queryAll(0);
                                                                                                                                         else
                                                                                                                                             mSunyesMaxGamePresetList = mDBManager.queryAll(1);
                                                                                                                                         // Appending the add-app entry after every reload
                                                                                                                                         // keeps the last-position check in the grid click
                                                                                                                                         // handler correct.
                                                                                                                                         mSunyesMaxGamePresetList.add(CommonUtils.getAddAppSunyesMaxGamePreset(mContext));
                                                                                                                                         mSunyesMaxGameItemsAdapter.refresh(mSunyesMaxGamePresetList);
                                                                                                                                         mInputTitleDialog.dismiss();
                                                                                                                                     }

                                                                                                                                     @Override
                                                                                                                                     public void tv_cancel() {
                                                                                                                                         mInputTitleDialog.dismiss();
                                                                                                                                     }
                                                                                                                                 });
                                                                                                                                 mInputTitleDialog.showAtLocation
                                                                                                                                         (main, Gravity.CENTER, 0, 0);
                                                                                                                                 break;
                                                                                                                             case "edit_preset":
                                                                                                                                 if (!CommonUtils.isAvilible(mContext,
                                                                                                                                         mSunyesMaxGamePresetList.get(position).getAppPackageName())) {
                                                                                                                                     MyApplication.showToast(mContext
                                                                                                                                             .getResources().getString(R.string.app_not_install));
                                                                                                                                     return;
                                                                                                                                 }
                                                                                                                                 // Editing wraps the grid entry in an
                                                                                                                                 // OfficialGamePreset so the shared edit dialog can
                                                                                                                                 // be reused. It is only offered once the target app
                                                                                                                                 // is confirmed installed.
                                                                                                                                 OfficialGamePreset mOfficialGamePreset = new
                                                                                                                                         OfficialGamePreset(mSunyesMaxGamePresetList.get
                                                                                                                                         (position), 1);
                                                                                                                                 showEditPresetDialog
                                                                                                                                         (mOfficialGamePreset);
                                                                                                                                 break;
                                                                                                                             case "download_preset":
                                                                                                                                 if (MyApplication.getmDeviceInfos().getDeviceMode() == 0)
                                                                                                                                     sgpId = 0;
                                                                                                                                 else
                                                                                                                                     sgpId = 1;
                                                                                                                                 mSunyesMaxGamePreset = mDBManager.queryByGame(mSunyesMaxGamePresetList.get(position).getAppName(), sgpId);
                                                                                                                                 // Unlike the launch path, a missing preset file
                                                                                                                                 // shows a toast here instead of posting a message to
                                                                                                                                 // the service. A valid file is still uploaded only
                                                                                                                                 // when connected and not in test-key mode.
                                                                                                                                 if (CommonUtils.isStringValid(mSunyesMaxGamePreset.getPresetPath())) {
                                                                                                                                     if (bluetoothdevmanager.servicehandle != null && !MyApplication.isTestKeyMode
                                                                                                                                             && MyApplication.getmDeviceInfos().getmConnectionState() == 1) {
                                                                                                                                         saveLocaltionPresetFileToDevice(mSunyesMaxGamePreset, mSunyesMaxGamePresetList.get(position).getAppName());
                                                                                                                                     }
                                                                                                                                 } else {
                                                                                                                                     MyApplication.showToast(mContext
                                                                                                                                             .getResources().getString(R.string.location_list9));
                                                                                                                                 }
                                                                                                                                 break;
                                                                                                                             case "delete_preset":
                                                                                                                                 // The database row is removed by smgpId and the
                                                                                                                                 // stored drawable by app name. The list is then
                                                                                                                                 // reloaded for the current mode and the add entry
                                                                                                                                 // appended again before refreshing the grid.
                                                                                                                                 mDBManager.delete(mSunyesMaxGamePresetList.get(position).getSmgpId());
                                                                                                                                 CommonUtils.delDrawable(mContext, mSunyesMaxGamePresetList.get(position).getAppName());
                                                                                                                                 if (MyApplication.getmDeviceInfos().getDeviceMode() == 0)
                                                                                                                                     mSunyesMaxGamePresetList = mDBManager.queryAll(0);
                                                                                                                                 else
                                                                                                                                     mSunyesMaxGamePresetList = mDBManager.queryAll(1);
                                                                                                                                 mSunyesMaxGamePresetList.add(CommonUtils.getAddAppSunyesMaxGamePreset(mContext));
                                                                                                                                 mSunyesMaxGameItemsAdapter.refresh(mSunyesMaxGamePresetList);
                                                                                                                                 break;
                                                                                                                             // F1 to F5 map to the consecutive codes 201811 to
                                                                                                                             // 201815, together with the tapped grid position.
                                                                                                                             case "download_preset_to_f1":
                                                                                                                                 saveLocaltionSunYesMaxPresetFileToDeviceDesignatedLocation(201811, position);
                                                                                                                                 break;
                                                                                                                             case "download_preset_to_f2":
                                                                                                                                 saveLocaltionSunYesMaxPresetFileToDeviceDesignatedLocation(201812, position);
                                                                                                                                 break;
                                                                                                                             case "download_preset_to_f3":
                                                                                                                                 saveLocaltionSunYesMaxPresetFileToDeviceDesignatedLocation(201813, position);
                                                                                                                                 break;
                                                                                                                             case "download_preset_to_f4":
                                                                                                                                 saveLocaltionSunYesMaxPresetFileToDeviceDesignatedLocation(201814, position);
                                                                                                                                 break;
                                                                                                                             case "download_preset_to_f5":
                                                                                                                                 saveLocaltionSunYesMaxPresetFileToDeviceDesignatedLocation(201815, position);
                                                                                                                                 break;
                                                                                                                             // The direction entries reuse the first four slot
                                                                                                                             // codes of the F1–F4 entries: up 201811, right
                                                                                                                             // 201812, down 201813, left 201814. Only one of the
                                                                                                                             // two groups is ever added to the menu, depending on
                                                                                                                             // device mode.
                                                                                                                             case "download_preset_to_up":
                                                                                                                                 saveLocaltionSunYesMaxPresetFileToDeviceDesignatedLocation(201811, position);
                                                                                                                                 break;
                                                                                                                             case "download_preset_to_right":
                                                                                                                                 saveLocaltionSunYesMaxPresetFileToDeviceDesignatedLocation(201812, position);
                                                                                                                                 break;
                                                                                                                             case "download_preset_to_down":
                                                                                                                                 saveLocaltionSunYesMaxPresetFileToDeviceDesignatedLocation(201813, position);
                                                                                                                                 break;
                                                                                                                             case "download_preset_to_left":
                                                                                                                                 saveLocaltionSunYesMaxPresetFileToDeviceDesignatedLocation(201814, position);
                                                                                                                                 break;
                                                                                                                             default:
                                                                                                                                 break;
                                                                                                                         }
                                                                                                                         popMenuSGP.dismiss();
                                                                                                                     }
                                                                                                                 });
                                                                       // The menu drops down anchored to the tapped grid
                                                                       // cell.
                                                                       popMenuSGP.showAsDropDown(view, 0, 0);
                                                                   }
                                                               }
                                                           }
        );
    }

    /**
     * 显示悬浮窗权限的询问对话框
     */
    private void checkFloatPermission() {
        // Any earlier permission dialog is dismissed and dropped first, so at most one is on
        // screen at a time.
        if (mCustomDialog != null) {
            if (mCustomDialog.isShowing())
                mCustomDialog.dismiss();

            mCustomDialog = null;
        }
        mCustomDialog = new CustomDialog(mContext, getResources().getString(R.string.ask_for_permission), getResources().
                getString(R.string.permission_info), getResources().getDrawable(R.mipmap.ic_launcher), false, false);
        // Touching outside does not close the dialog, so the user has to choose confirm or cancel.
        mCustomDialog.setCanceledOnTouchOutside(false);

        mCustomDialog.setClicklistener(new CustomDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                // The settings screen is opened only when the API level is strictly above M. On M
                // itself, and below, confirming just closes the dialog.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    if (mActivity != null) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse
                                ("package:" + getPackageName()));
                        // The result arrives through mActivity's onActivityResult under request
                        // code 1234. When mActivity is null, confirming only closes the dialog.
                        mActivity.startActivityForResult(intent, 1234);
                    }
                }

                // The dialog is closed in both branches, whether or not the settings screen was
                // opened.
                mCustomDialog.dismiss();
            }

            @Override
            public void doCancel() {
                mCustomDialog.dismiss();
            }
        });

        mCustomDialog.show();
    }


    private void initViewFactoryManager() {
        ll_factory_manager = (LinearLayout) findViewById(R.id.ll_factory_manager);
        current_device_icon = (ImageView) findViewById(R.id.current_device_icon);//图标
        tv_device_content = (TextView) findViewById(R.id.tv_device_content);//详情内容
        tv_factory_name = (TextView) findViewById(R.id.tv_factory_name);//设备名称
        tv_factory_name1 = (TextView) findViewById(R.id.tv_factory_name1);//厂家内容
        tv_factory_contact = (TextView) findViewById(R.id.tv_factory_contact);//联系方式
        // The factory panel starts hidden and is only shown once factory data is available.
        ll_factory_manager.setVisibility(View.GONE);
    }


    /**
     * 显示厂家内容
     */
    private void showFactoryContent(FactoryInfo factoryInfo) {
        // Glide shows the launcher icon until the small picture loads, and keeps showing it if the
        // load does not complete.
        Glide.with(mContext).load(Uri.parse(mFactoryInfo.getSmallPic())).
                placeholder(R.mipmap.ic_launcher).into(current_device_icon);
        tv_factory_name.setText(mFactoryInfo.getName());
        tv_factory_contact.setText(mFactoryInfo.getPhone());
        tv_factory_name1.setText(mFactoryInfo.getContent());
        // The click handlers read mFactoryInfo at click time, so they use whatever factory info
        // the field holds when tapped, not when the listener was set.
        tv_device_content.setOnClickListener(new View.OnClickListener() {//设备内容点击查看
            @Override
            public void onClick(View view) {
                // An empty or invalid detail shows a toast instead of opening a blank detail
                // screen.
                if (CommonUtils.isStringValid(mFactoryInfo.getDetail())) {
                    Intent stdIntent = new Intent(FirstPageActivity.this, DeviceContentActivity.class);
                    // REORDER_TO_FRONT brings an existing DeviceContentActivity to the front
                    // instead of stacking a new one. In that case the new detail text arrives
                    // through onNewIntent, not onCreate.
                    stdIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    stdIntent.putExtra("device_content", mFactoryInfo.getDetail());
                    startActivity(stdIntent);
                } else {
                    MyApplication.showToast(mContext.getResources().getString(R.string.first_page_tip30));
                }
            }
        });

        current_device_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picture gallery only opens when the connected Bluetooth name is a SunYes Max
                // device; for other devices the tap does nothing.
                if (!MyApplication.isSunYesMaxDevice(MyApplication.getmDeviceInfos().getmBluetoothName()))//判断是否是宿空手柄
                    return;
                // The list is cleared and rebuilt on every tap, so it never carries pictures from
                // an earlier tap.
                imageUrlList.clear();
                // Up to five pictures are kept in field order, each only if it is a valid string
                // and a picture URL. For example, if only the second and fourth are valid, the
                // gallery gets two pages in that order.
                if (CommonUtils.isStringValid(mFactoryInfo.getPic()) && CommonUtils.isPicUrl(mFactoryInfo.getPic()))
                    imageUrlList.add(mFactoryInfo.getPic());
                if (CommonUtils.isStringValid(mFactoryInfo.getPic_second()) && CommonUtils.isPicUrl(mFactoryInfo.getPic_second()))
                    imageUrlList.add(mFactoryInfo.getPic_second());
                if (CommonUtils.isStringValid(mFactoryInfo.getPic_third()) && CommonUtils.isPicUrl(mFactoryInfo.getPic_third()))
                    imageUrlList.add(mFactoryInfo.getPic_third());
                if (CommonUtils.isStringValid(mFactoryInfo.getPic_fourth()) && CommonUtils.isPicUrl(mFactoryInfo.getPic_fourth()))
                    imageUrlList.add(mFactoryInfo.getPic_fourth());
                if (CommonUtils.isStringValid(mFactoryInfo.getPic_fifth()) && CommonUtils.isPicUrl(mFactoryInfo.getPic_fifth()))
                    imageUrlList.add(mFactoryInfo.getPic_fifth());


                // With no usable picture, a toast is shown and no dialog is created.
                if (imageUrlList.size() == 0) {
                    MyApplication.showToast("大图不存在！");
                    return;
                }

                // The old gallery dialog is dismissed and replaced, so the new one is built from
                // the list just collected.
                if (pagerDialog != null) {
                    if (pagerDialog.isShowing())
                        pagerDialog.dismiss();

                    pagerDialog = null;
                }
                pagerDialog = new PagerDialog(mContext, imageUrlList);
                pagerDialog.show();
            }
        });
    }
}
