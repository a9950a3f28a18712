package com.qx.qgbox.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.qx.qgbox.R;
import com.qx.qgbox.adapters.OfficialGameItemsAdapter;
import com.qx.qgbox.db.DBManager;
import com.qx.qgbox.entitys.OfficialGamePreset;
import com.qx.qgbox.pulltorefreshgridview.BaseRefreshLayout;
import com.qx.qgbox.pulltorefreshgridview.DaisyRefreshLayout;
import com.qx.qgbox.service.bluetoothdevmanager;
import com.qx.qgbox.utils.CommonUtils;
import com.qx.qgbox.utils.MyLog;
import com.qx.qgbox.utils.OkHttpUtil;
import com.qx.qgbox.views.CustomTipDialog;
import com.qx.qgbox.views.DownLoadDialog;
import com.qx.qgbox.views.InputTitleDialog;
import com.qx.qgbox.views.PopMenuSGP;
import java.util.Locale;

/**
 * Home screen listing official and locally created game key presets in a grid. It has pull-down
 * refresh and a per-item popup menu for previewing, downloading, editing and writing presets to
 * the device.
 */
public class FirstPageActivity extends BaseActivity {
    private Context mContext;
    private Activity mActivity;
    private LinearLayout main;
    private DBManager mDBManager;// 数据库
    private TextView tv_game_list;
    private ImageView iv_game_list_ask;
    private CustomTipDialog mCustomTipDialog = null;
    private GridView gv_official_game;
    private OfficialGameItemsAdapter mOfficialGameItemsAdapter;
    private LinearLayout ll_game_list;
    private DownLoadDialog downLoadDialog = null;
    private PopMenuSGP popMenuSGP = null;
    /**
     * Counts taps on the title text toward the screen adaptation switch.
     */
    private int clickNum = 0;
    // 当前下载官方键位预设或配置某键位游戏的名字
    private String currentDownLoadGameName = null;
    // 是否已启动游戏
    private boolean isOpenGame = false;
    // 是否下拉刷新
    private boolean isPullDownRefresh = false;
    // 分页
    private int getGameListNum;
    private DaisyRefreshLayout mRefreshLayout;
    /**
     * Static, so every instance of this activity reads and writes the same handler.
     */
    public static Handler mUiHandler = null;
    private InputTitleDialog mInputTitleDialog = null;

    /**
     * 初始化官方预设
     */
    private void initViewOfficialGame() {
        mRefreshLayout = (DaisyRefreshLayout) findViewById(R.id.refresh_layout);

        // Load-more is off, so only a pull-down starts a request from this layout.
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setOnRefreshListener(new BaseRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 下拉刷新：清除原有数据并请求第一页数据
                MyApplication.getmOfficialGamePresetList().clear();
                // Both are reset before the request goes out, so the reply to this request is
                // handled as a fresh first page rather than appended to old data.
                isPullDownRefresh = true;
                getGameListNum = 0;
                // 请求游戏库
                OkHttpUtil.postGetGamePresetList(mUiHandler, 201874, 201875,
                        mContext);
                MyLog.i("my_tag", "mRefreshLayout");
                // The spinner stops after a fixed 3500 ms, and 201904 is sent whether or not the
                // preset request has answered by then. new Handler() binds to the looper of the
                // thread running onRefresh.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.setRefreshing(false);
                        mUiHandler.sendEmptyMessage(201904);
                    }
                }, 3500);
            }
        });

        gv_official_game = (GridView) findViewById(R.id.gv_official_game);
        iv_game_list_ask = (ImageView) findViewById(R.id.iv_game_list_ask);
        tv_game_list = (TextView) findViewById(R.id.tv_game_list);
        ll_game_list = (LinearLayout) findViewById(R.id.ll_game_list);
        // The header and grid both start hidden, and nothing in this method makes them visible.
        ll_game_list.setVisibility(View.GONE);
        gv_official_game.setVisibility(View.GONE);
        // The adapter is built over the application-wide preset list. This is the same list the
        // refresh, rename and delete paths clear or shrink, and after a delete the adapter is
        // refreshed explicitly.
        mOfficialGameItemsAdapter = new OfficialGameItemsAdapter(mContext,
                MyApplication.getmOfficialGamePresetList());
        gv_official_game.setAdapter(mOfficialGameItemsAdapter);
        // Screen adaptation is switched off and the tap count cleared every time the grid is set
        // up. The hidden ten-tap switch must be used again after each setup.
        MyApplication.getmDeviceInfos().setShowScreenAdaptation(false);
        clickNum = 0;

        tv_game_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tenth tap on the title turns screen adaptation on and restarts the count.
                // Taps 1 to 9 do nothing visible, and tap 10 shows "ok".
                clickNum++;
                if (clickNum >= 10) {
                    clickNum = 0;
                    MyApplication.getmDeviceInfos().setShowScreenAdaptation(true);
                    // 显示适配
                    CommonUtils.showMsg(mContext, "ok");
                }
            }
        });

        iv_game_list_ask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A previous tip dialog is dismissed and released before a new one is built, so
                // only one exists.
                if (mCustomTipDialog != null) {
                    if (mCustomTipDialog.isShowing()) {
                        mCustomTipDialog.dismiss();
                    }
                    mCustomTipDialog = null;
                }
                // The tip text depends on whether the connected Bluetooth name passes
                // isSunYesMaxDevice. Matching names get location_list6 and all others get
                // location_list7.
                if (MyApplication.isSunYesMaxDevice(MyApplication.getmDeviceInfos().getmBluetoothName())) {
                    mCustomTipDialog = new CustomTipDialog(mActivity, getResources().getString(R.string.op46),
                            getResources().getString(R.string.location_list6),
                            getResources().getDrawable(R.mipmap.ic_launcher));
                } else {
                    mCustomTipDialog = new CustomTipDialog(mActivity, getResources().getString(R.string.op46),
                            getResources().getString(R.string.location_list7),
                            getResources().getDrawable(R.mipmap.ic_launcher));
                }

                mCustomTipDialog.setClicklistener(new CustomTipDialog.ClickListenerInterface() {
                    @Override
                    public void doConfirm() {
                        mCustomTipDialog.dismiss();
                    }
                });
                mCustomTipDialog.show();
            }
        });

        gv_official_game.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Each grid click builds a new menu, and this only drops the reference to the
                // earlier one.
                if (popMenuSGP != null) {
                    popMenuSGP = null;
                }
                // The last cell of the grid is always the "choose other" entry, whatever its
                // dataOrg. It opens the installed-app list with -1 instead of a preset id.
                if (position == MyApplication.getmOfficialGamePresetList().size() - 1) {
                    //选择等其余
                    startInstalledAppListActivityForResult(-1);
                } else if (MyApplication.getmOfficialGamePresetList().get(position).getDataOrg() == 0) {
                    popMenuSGP = new PopMenuSGP(mContext, 0);
                    // 预览
                    popMenuSGP.addItem(new PopMenuSGP.Item(mContext.getString(R.string.first_page_tip17),
                            R.mipmap.pointb1, "preview"));
                    // 下载应用
                    if (!Locale.getDefault().toString().contains("zh_CN")) {
                        popMenuSGP.addItem(new PopMenuSGP.Item(mContext.getString(R.string.analyse_crc_text3),
                                R.mipmap.pointb1, "download_game"));
                    }

                    // Device mode 0 offers the five slots f1 to f5. Other modes offer four
                    // directions when getMapMaxNum() is at least 4, and otherwise a single
                    // "download_preset" entry.
                    if (MyApplication.getmDeviceInfos().getDeviceMode() == 0) {
                        popMenuSGP.addItem(new PopMenuSGP.Item(mContext.getString(R.string.first_page_tip18),
                                R.mipmap.pointb1, "download_preset_to_f1"));
                        popMenuSGP.addItem(new PopMenuSGP.Item(mContext.getString(R.string.first_page_tip19),
                                R.mipmap.pointb1, "download_preset_to_f2"));
                        popMenuSGP.addItem(new PopMenuSGP.Item(mContext.getString(R.string.first_page_tip20),
                                R.mipmap.pointb1, "download_preset_to_f3"));
                        popMenuSGP.addItem(new PopMenuSGP.Item(mContext.getString(R.string.first_page_tip21),
                                R.mipmap.pointb1, "download_preset_to_f4"));
                        popMenuSGP.addItem(new PopMenuSGP.Item(mContext.getString(R.string.first_page_tip22),
                                R.mipmap.pointb1, "download_preset_to_f5"));
                    } else {
                        if (MyApplication.getmDeviceInfos().getMapMaxNum() >= 4) {
                            popMenuSGP.addItem(new PopMenuSGP.Item(mContext.getString(R.string.first_page_tip23),
                                    R.mipmap.pointb1, "download_preset_to_up"));
                            popMenuSGP.addItem(new PopMenuSGP.Item(mContext.getString(R.string.first_page_tip24),
                                    R.mipmap.pointb1, "download_preset_to_right"));
                            popMenuSGP.addItem(new PopMenuSGP.Item(mContext.getString(R.string.first_page_tip25),
                                    R.mipmap.pointb1, "download_preset_to_down"));
                            popMenuSGP.addItem(new PopMenuSGP.Item(mContext.getString(R.string.first_page_tip26),
                                    R.mipmap.pointb1, "download_preset_to_left"));
                        } else {
                            popMenuSGP.addItem(new PopMenuSGP.Item(mContext.getString(R.string.first_page_tip23_1),
                                    R.mipmap.pointb1, "download_preset"));
                        }
                    }


                    // Despite its name, requestCode is the index of the tapped menu row.
                    // geiItemFlag turns it into the string flag given to addItem, so every case
                    // label below must match one of those flags exactly.
                    popMenuSGP.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int requestCode,
                                                long arg3) {
                            // The menu captures the grid position when it is built. A pull-down
                            // refresh or a delete can clear or shrink the shared list while the
                            // menu is open, so a position that is now out of range just closes the
                            // menu.
                            if (MyApplication.getmOfficialGamePresetList().size() <= position) {
                                popMenuSGP.dismiss();
                                return;
                            }
                            // This is recorded for every menu action, including preview and store
                            // download, not only preset downloads.
                            currentDownLoadGameName = MyApplication.getmOfficialGamePresetList().get(position)
                                    .getGameName();
                            MyLog.i("ItemFlag", "---" + popMenuSGP.geiItemFlag(requestCode));
                            String flag = popMenuSGP.geiItemFlag(requestCode);
                            switch (flag) {
                                case "preview":// 查看预览图
                                    String presetPic;

                                    // The preview image depends on the device. Mode 0 uses the
                                    // throne picture, and any other mode with makeup 2 uses the
                                    // single picture. Every other case uses the handle picture.
                                    if (MyApplication.getmDeviceInfos().getDeviceMode() == 0) {
                                        presetPic = MyApplication.getmOfficialGamePresetList().get(position)
                                                .getThronePicUrl();
                                    } else {
                                        if (MyApplication.getmDeviceInfos().getDeviceMakeup() == 2) {
                                            presetPic = MyApplication.getmOfficialGamePresetList().get(position)
                                                    .getAndroid_singlePic();
                                        } else {
                                            presetPic = MyApplication.getmOfficialGamePresetList().get(position)
                                                    .getHandlePicUrl();
                                        }
                                    }
                                    String android_pulgPic = MyApplication.getmOfficialGamePresetList().get(position)
                                            .getExclusivePic();

                                    // The exclusive picture wins whenever it is a picture URL. The
                                    // device-specific picture is used only as the fallback, and if
                                    // neither is a picture URL a toast is shown instead.
                                    if (CommonUtils.isPicUrl(presetPic) || CommonUtils.isPicUrl(android_pulgPic)) {
                                        Intent tempIntent = new Intent(FirstPageActivity.this,
                                                PreviewPresetActivity.class);
                                        tempIntent.putExtra("effect_preview_url",
                                                CommonUtils.isPicUrl(android_pulgPic) ? android_pulgPic : presetPic);
                                        startActivity(tempIntent);
                                    } else {
                                        MyApplication.showToast(mContext.getResources()
                                                .getString(R.string.first_page_tip29));
                                    }
                                    break;
                                case "download_game":
                                    if (CommonUtils.isStringValid(MyApplication.getmOfficialGamePresetList()
                                            .get(position).getAndroid_url())) {
                                        try {
                                            // The Play Store package is tried first. If no
                                            // activity resolves, the same URL is offered to any
                                            // app that can view it, and if that also fails to
                                            // resolve, nothing happens and no message is shown.
                                            Intent intent_download = new Intent(Intent.ACTION_VIEW);
                                            intent_download.setData(Uri.parse(MyApplication
                                                    .getmOfficialGamePresetList().get(position).getAndroid_url()));
                                            intent_download.setPackage("com.android.vending");
                                            if (intent_download.resolveActivity(mContext.getPackageManager()) != null) {
                                                mContext.startActivity(intent_download);
                                            } else {
                                                Intent intent_download_two = new Intent(
                                                        Intent.ACTION_VIEW);
                                                intent_download_two.setData(Uri.parse(MyApplication
                                                        .getmOfficialGamePresetList().get(position)
                                                        .getAndroid_url()));
                                                if (intent_download_two.resolveActivity(mContext
                                                        .getPackageManager()) != null) {
                                                    mContext.startActivity(intent_download_two);
                                                }
                                            }
                                        } catch (ActivityNotFoundException e) {
                                            MyLog.i("my_tag", "GoogleMarket Intent not found");
                                        }

                                    } else {
                                        MyApplication.showToast(mContext.getResources()
                                                .getString(R.string.analyse_crc_text4));
                                    }

                                    break;
                                // The single-slot option writes to the same "up" target as the
                                // first direction. For example, a device with getMapMaxNum() of 3
                                // only gets this entry, and its preset goes to "up".
                                case "download_preset":
                                    downloadPresetTo("up", MyApplication.getmOfficialGamePresetList().get(position)
                                            , MyApplication.getmOfficialGamePresetList().get(position).getPresetUrl());

                                    // Any earlier download dialog is dismissed and dropped first,
                                    // so at most one is alive at a time.
                                    if (downLoadDialog != null) {
                                        if (downLoadDialog.isShowing()) {
                                            downLoadDialog.dismiss();
                                        }
                                        downLoadDialog = null;
                                    }
                                    downLoadDialog = new DownLoadDialog(mContext);
                                    // Back and outside touches are ignored, so this dialog closes
                                    // only through a dismiss() call.
                                    downLoadDialog.setCancelable(false);
                                    downLoadDialog.setCanceledOnTouchOutside(false);
                                    downLoadDialog.show();
                                    break;
                                case "download_preset_to_f1":
                                    // The f1 to f5 and direction cases below repeat this block and
                                    // differ only in the slot name given to downloadPresetTo.
                                    downloadPresetTo("f1", MyApplication.getmOfficialGamePresetList().get(position)
                                            , MyApplication.getmOfficialGamePresetList().get(position).getPresetUrl());

                                    if (downLoadDialog != null) {
                                        if (downLoadDialog.isShowing()) {
                                            downLoadDialog.dismiss();
                                        }
                                        downLoadDialog = null;
                                    }
                                    downLoadDialog = new DownLoadDialog(mContext);
                                    downLoadDialog.setCancelable(false);
                                    downLoadDialog.setCanceledOnTouchOutside(false);
                                    downLoadDialog.show();
                                    break;
                                case "download_preset_to_f2":
                                    downloadPresetTo("f2", MyApplication.getmOfficialGamePresetList().get(position)
                                            , MyApplication.getmOfficialGamePresetList().get(position).getPresetUrl());

                                    if (downLoadDialog != null) {
                                        if (downLoadDialog.isShowing()) {
                                            downLoadDialog.dismiss();
                                        }
                                        downLoadDialog = null;
                                    }
                                    downLoadDialog = new DownLoadDialog(mContext);
                                    downLoadDialog.setCancelable(false);
                                    downLoadDialog.setCanceledOnTouchOutside(false);
                                    downLoadDialog.show();
                                    break;
                                case "download_preset_to_f3":
                                    downloadPresetTo("f3", MyApplication.getmOfficialGamePresetList().get(position)
                                            , MyApplication.getmOfficialGamePresetList().get(position).getPresetUrl());

                                    if (downLoadDialog != null) {
                                        if (downLoadDialog.isShowing()) {
                                            downLoadDialog.dismiss();
                                        }
                                        downLoadDialog = null;
                                    }
                                    downLoadDialog = new DownLoadDialog(mContext);
                                    downLoadDialog.setCancelable(false);
                                    downLoadDialog.setCanceledOnTouchOutside(false);
                                    downLoadDialog.show();
                                    break;
                                case "download_preset_to_f4":
                                    downloadPresetTo("f4", MyApplication.getmOfficialGamePresetList().get(position)
                                            , MyApplication.getmOfficialGamePresetList().get(position).getPresetUrl());

                                    if (downLoadDialog != null) {
                                        if (downLoadDialog.isShowing()) {
                                            downLoadDialog.dismiss();
                                        }
                                        downLoadDialog = null;
                                    }
                                    downLoadDialog = new DownLoadDialog(mContext);
                                    downLoadDialog.setCancelable(false);
                                    downLoadDialog.setCanceledOnTouchOutside(false);
                                    downLoadDialog.show();
                                    break;
                                case "download_preset_to_f5":
                                    downloadPresetTo("f5", MyApplication.getmOfficialGamePresetList().get(position)
                                            , MyApplication.getmOfficialGamePresetList().get(position).getPresetUrl());

                                    if (downLoadDialog != null) {
                                        if (downLoadDialog.isShowing()) {
                                            downLoadDialog.dismiss();
                                        }
                                        downLoadDialog = null;
                                    }
                                    downLoadDialog = new DownLoadDialog(mContext);
                                    downLoadDialog.setCancelable(false);
                                    downLoadDialog.setCanceledOnTouchOutside(false);
                                    downLoadDialog.show();
                                    break;
                                case "download_preset_to_up":
                                    downloadPresetTo("up", MyApplication.getmOfficialGamePresetList().get(position)
                                            , MyApplication.getmOfficialGamePresetList().get(position).getPresetUrl());

                                    if (downLoadDialog != null) {
                                        if (downLoadDialog.isShowing()) {
                                            downLoadDialog.dismiss();
                                        }
                                        downLoadDialog = null;
                                    }
                                    downLoadDialog = new DownLoadDialog(mContext);
                                    downLoadDialog.setCancelable(false);
                                    downLoadDialog.setCanceledOnTouchOutside(false);
                                    downLoadDialog.show();
                                    break;
                                case "download_preset_to_right":
                                    downloadPresetTo("right", MyApplication.getmOfficialGamePresetList().get(position)
                                            , MyApplication.getmOfficialGamePresetList().get(position).getPresetUrl());

                                    if (downLoadDialog != null) {
                                        if (downLoadDialog.isShowing()) {
                                            downLoadDialog.dismiss();
                                        }
                                        downLoadDialog = null;
                                    }
                                    downLoadDialog = new DownLoadDialog(mContext);
                                    downLoadDialog.setCancelable(false);
                                    downLoadDialog.setCanceledOnTouchOutside(false);
                                    downLoadDialog.show();
                                    break;
                                case "download_preset_to_down":
                                    downloadPresetTo("down", MyApplication.getmOfficialGamePresetList().get(position)
                                            , MyApplication.getmOfficialGamePresetList().get(position).getPresetUrl());

                                    if (downLoadDialog != null) {
                                        if (downLoadDialog.isShowing()) {
                                            downLoadDialog.dismiss();
                                        }
                                        downLoadDialog = null;
                                    }
                                    downLoadDialog = new DownLoadDialog(mContext);
                                    downLoadDialog.setCancelable(false);
                                    downLoadDialog.setCanceledOnTouchOutside(false);
                                    downLoadDialog.show();
                                    break;
                                case "download_preset_to_left":
                                    downloadPresetTo("left", MyApplication.getmOfficialGamePresetList().get(position)
                                            , MyApplication.getmOfficialGamePresetList().get(position).getPresetUrl());

                                    if (downLoadDialog != null) {
                                        if (downLoadDialog.isShowing()) {
                                            downLoadDialog.dismiss();
                                        }
                                        downLoadDialog = null;
                                    }
                                    downLoadDialog = new DownLoadDialog(mContext);
                                    downLoadDialog.setCancelable(false);
                                    downLoadDialog.setCanceledOnTouchOutside(false);
                                    downLoadDialog.show();
                                    break;


                                default:
                                    break;
                            }
                            popMenuSGP.dismiss();
                        }
                    });
                    // The menu drops down beneath the grid cell that was tapped.
                    popMenuSGP.showAsDropDown(arg1, 0, 0);
                } else if (MyApplication.getmOfficialGamePresetList().get(position).getDataOrg() == 1) {
                    // 本地创建
                    popMenuSGP = new PopMenuSGP(mContext, 0);
                    // 关联游戏
                    popMenuSGP.addItem(new PopMenuSGP.Item(mContext.getString(R.string.location_list13),
                            R.mipmap.pointb1, "related_games"));
                    // 修改名称
                    popMenuSGP.addItem(new PopMenuSGP.Item(mContext.getString(R.string.location_list14),
                            R.mipmap.pointb1, "edit_name"));
                    // Editing is offered only when the preset has a package name and that app is
                    // installed.
                    if (CommonUtils.isStringValid(MyApplication.getmOfficialGamePresetList()
                            .get(position).getAppPackageName()) && CommonUtils.isAvilible(mContext, MyApplication.getmOfficialGamePresetList()
                            .get(position).getAppPackageName())) {
                        //编辑预设
                        popMenuSGP.addItem(new PopMenuSGP.Item(mContext.getString(R.string.location_list4),
                                R.mipmap.pointb1, "edit_preset"));
                    }
                    if (MyApplication.getmDeviceInfos().getDeviceMode() == 0) {
                        popMenuSGP.addItem(new PopMenuSGP.Item(mContext.getString(R.string.first_page_tip18),
                                R.mipmap.pointb1, "download_preset_to_f1"));
                        popMenuSGP.addItem(new PopMenuSGP.Item(mContext.getString(R.string.first_page_tip19),
                                R.mipmap.pointb1, "download_preset_to_f2"));
                        popMenuSGP.addItem(new PopMenuSGP.Item(mContext.getString(R.string.first_page_tip20),
                                R.mipmap.pointb1, "download_preset_to_f3"));
                        popMenuSGP.addItem(new PopMenuSGP.Item(mContext.getString(R.string.first_page_tip21),
                                R.mipmap.pointb1, "download_preset_to_f4"));
                        popMenuSGP.addItem(new PopMenuSGP.Item(mContext.getString(R.string.first_page_tip22),
                                R.mipmap.pointb1, "download_preset_to_f5"));
                    } else {
                        if (MyApplication.getmDeviceInfos().getMapMaxNum() >= 4) {
                            popMenuSGP.addItem(new PopMenuSGP.Item(mContext.getString(R.string.first_page_tip23),
                                    R.mipmap.pointb1, "download_preset_to_up"));
                            popMenuSGP.addItem(new PopMenuSGP.Item(mContext.getString(R.string.first_page_tip24),
                                    R.mipmap.pointb1, "download_preset_to_right"));
                            popMenuSGP.addItem(new PopMenuSGP.Item(mContext.getString(R.string.first_page_tip25),
                                    R.mipmap.pointb1, "download_preset_to_down"));
                            popMenuSGP.addItem(new PopMenuSGP.Item(mContext.getString(R.string.first_page_tip26),
                                    R.mipmap.pointb1, "download_preset_to_left"));
                        } else {
                            // Local presets label the single-slot option with location_list2,
                            // unlike the official menu's first_page_tip23_1. Both share the
                            // "download_preset" flag.
                            popMenuSGP.addItem(new PopMenuSGP.Item(mContext.getString(R.string.location_list2),
                                    R.mipmap.pointb1, "download_preset"));
                        }
                    }
                    //删除预设
                    popMenuSGP.addItem(new PopMenuSGP.Item(mContext.getString(R.string.location_list5),
                            R.mipmap.pointb1, "delete_preset"));

                    popMenuSGP.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int requestCode,
                                                long arg3) {
                            if (MyApplication.getmOfficialGamePresetList().size() <= position) {
                                popMenuSGP.dismiss();
                                return;
                            }
                            MyLog.i("ItemFlag", "---" + popMenuSGP.geiItemFlag(requestCode));
                            String flag = popMenuSGP.geiItemFlag(requestCode);
                            switch (flag) {
                                case "edit_name":
                                    // 编辑名称
                                    if (mInputTitleDialog == null) {
                                        mInputTitleDialog = new InputTitleDialog(mContext);
                                    }
                                    mInputTitleDialog.initData(MyApplication.getmOfficialGamePresetList()
                                                    .get(position).getSmgpId(),
                                            MyApplication.getmOfficialGamePresetList().get(position).getAppName());
                                    mInputTitleDialog.setClicklistener(new InputTitleDialog.ClickListenerInterface() {
                                        @Override
                                        public void tv_sure(String content, int id) {
                                            // When mDBManager is null the name is not saved, but
                                            // the list is still cleared and requested again.
                                            if (mDBManager != null) {
                                                mDBManager.updatePresetNameById(content, id);
                                            }
                                            // 更新列表
                                            MyApplication.getmOfficialGamePresetList().clear();
                                            isPullDownRefresh = true;
                                            getGameListNum = 0;
                                            // 请求游戏库
                                            OkHttpUtil.postGetGamePresetList(mUiHandler, 201874, 201875,
                                                    mContext);
                                            mInputTitleDialog.dismiss();
                                        }

                                        @Override
                                        public void tv_cancel() {
                                            mInputTitleDialog.dismiss();
                                        }
                                    });
                                    // The rename dialog is centred over the root layout.
                                    mInputTitleDialog.showAtLocation(main, Gravity.CENTER, 0, 0);
                                    break;
                                case "start_the_game":

                                    if (CommonUtils.isAvilible(mContext, MyApplication.getmOfficialGamePresetList().
                                            get(position).getAppPackageName())) {
                                        // 运行游戏
                                        CommonUtils.startInstallApp(mContext,
                                                MyApplication.getmOfficialGamePresetList().
                                                        get(position).getAppPackageName());
                                        // 检查当前手柄中是否有对应配置
                                        int mopearId = 0;
                                        if (MyApplication.getmDeviceInfos().getDeviceMode() == 0) {
                                            mopearId = 0;
                                        } else {
                                            mopearId = 1;
                                        }
                                        if (CommonUtils
                                                .isStringValid(mDBManager
                                                        .queryByGame(
                                                                MyApplication.getmOfficialGamePresetList()
                                                                        .get(position).getAppName(), mopearId)
                                                        .getPresetPath())) {
                                            isOpenGame = true;
                                            // 当前已连接蓝牙
                                            if (bluetoothdevmanager.servicehandle != null
                                                    && !MyApplication.isTestKeyMode
                                                    && MyApplication.getmDeviceInfos().getmConnectionState() == 1) {
                                                saveLocaltionPresetFileToDevice(
                                                        mDBManager.queryByGame(MyApplication.getmOfficialGamePresetList()
                                                                .get(position).getAppName(), mopearId),
                                                        MyApplication.getmOfficialGamePresetList().get(position).getAppName());
                                            }
                                        } else {
                                            // 当前游戏无对应预设
                                            Message msg = new Message();
                                            msg.what = 20037;
                                            msg.obj = MyApplication.getmOfficialGamePresetList().get(position).getAppName();
                                            bluetoothdevmanager.servicehandle.sendMessageDelayed(msg, 800);
                                        }
                                    } else {
                                        MyApplication.showToast(mContext.getResources()
                                                .getString(R.string.app_not_install));
                                        return;
                                    }
                                    break;
                                case "related_games":
                                    // 关联游戏
                                    startInstalledAppListActivityForResult(MyApplication.getmOfficialGamePresetList().get(position).getSmgpId());
                                    break;
                                case "edit_preset":
                                    // 编辑预设
                                    //已关联游戏或者已安装游戏
                                    if (CommonUtils.isAvilible(mContext, MyApplication.getmOfficialGamePresetList()
                                            .get(position).getAppPackageName())) {
                                        showEditPresetDialog(MyApplication.getmOfficialGamePresetList().get(position));
                                    } else {
                                        MyApplication.showToast(mContext.getResources()
                                                .getString(R.string.please_associate_the_game_first));
                                        return;
                                    }

                                    break;
                                case "download_preset":
                                    // 存入手柄

                                    if (MyApplication.getmDeviceInfos().getDeviceMode() == 0) {
                                        // This assigns the mopearId declared in the
                                        // "start_the_game" case above. Java scopes that local to
                                        // the whole switch block, so it can be assigned here
                                        // before use even though that case did not run.
                                        mopearId = 0;
                                    } else {
                                        mopearId = 1;
                                    }
                                    // The preset is looked up by app name and mopearId (0 in
                                    // device mode 0, otherwise 1). It is written only when a
                                    // preset path exists and the Bluetooth service handle is
                                    // present, test key mode is off and the connection state is 1.
                                    // If a preset exists but any of those checks fails, nothing is
                                    // shown.
                                    if (CommonUtils
                                            .isStringValid(mDBManager
                                                    .queryByGame(
                                                            MyApplication.getmOfficialGamePresetList().get(position).getAppName(), mopearId)
                                                    .getPresetPath())) {
                                        if (bluetoothdevmanager.servicehandle != null
                                                && !MyApplication.isTestKeyMode
                                                && MyApplication.getmDeviceInfos().getmConnectionState() == 1) {
                                            // 当前已连接蓝牙，直接保存
                                            saveLocaltionPresetFileToDevice(
                                                    mDBManager
                                                            .queryByGame(
                                                                    MyApplication.getmOfficialGamePresetList().get(position).getAppName(), mopearId),
                                                    MyApplication.getmOfficialGamePresetList().get(position).getAppName());
                                        }

                                    } else {
                                        // 当前游戏无对应预设
                                        MyApplication.showToast(mContext.getResources()
                                                .getString(R.string.location_list9));
                                    }
                                    break;
                                case "delete_preset":
                                    // 删除
                                    mDBManager.delete(MyApplication.getmOfficialGamePresetList().get(position).getSmgpId());

                                    CommonUtils.delDrawable(mContext, MyApplication.getmOfficialGamePresetList().get(position).getAppName());

                                    // The shared list is changed first and the adapter refreshed
                                    // afterwards, so the grid shows the shortened list.
                                    MyApplication.getmOfficialGamePresetList().remove(position);
                                    mOfficialGameItemsAdapter.refresh(MyApplication.getmOfficialGamePresetList());
                                    break;
                                case "download_preset_to_f1":
                                    // Slot codes passed to the device: f1 and up share 201811, f2
                                    // and right 201812, f3 and down 201813, f4 and left 201814,
                                    // and f5 alone uses 201815.
                                    saveLocaltionPresetFileToDeviceDesignatedLocation(201811, position);
                                    break;
                                case "download_preset_to_f2":
                                    saveLocaltionPresetFileToDeviceDesignatedLocation(201812, position);
                                    break;
                                case "download_preset_to_f3":
                                    saveLocaltionPresetFileToDeviceDesignatedLocation(201813, position);
                                    break;
                                case "download_preset_to_f4":
                                    saveLocaltionPresetFileToDeviceDesignatedLocation(201814, position);
                                    break;
                                case "download_preset_to_f5":
                                    saveLocaltionPresetFileToDeviceDesignatedLocation(201815, position);
                                    break;
                                case "download_preset_to_up":
                                    saveLocaltionPresetFileToDeviceDesignatedLocation(201811, position);
                                    break;
                                case "download_preset_to_right":
                                    saveLocaltionPresetFileToDeviceDesignatedLocation(201812, position);
                                    break;
                                case "download_preset_to_down":
                                    saveLocaltionPresetFileToDeviceDesignatedLocation(201813, position);
                                    break;
                                case "download_preset_to_left":
                                    saveLocaltionPresetFileToDeviceDesignatedLocation(201814, position);
                                    break;

                                default:
                                    break;
                            }
                            popMenuSGP.dismiss();
                        }
                    });

                    popMenuSGP.showAsDropDown(arg1, 0, 0);
                }
            }
        });

    }

}
