package com.qx.qgbox.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.qx.qgbox.BuildConfig;
import com.qx.qgbox.R;
import com.qx.qgbox.adapters.SunyesMaxGameItemsAdapter;
import com.qx.qgbox.db.DBManager;
import com.qx.qgbox.entitys.NotifyMsg;
import com.qx.qgbox.entitys.SunyesMaxGamePreset;
import com.qx.qgbox.utils.BlueCmdManager;
import com.qx.qgbox.utils.CheckScreenProjectionManager;
import com.qx.qgbox.utils.CommonUtils;
import com.qx.qgbox.utils.DevelopmentUtils;
import com.qx.qgbox.utils.DeviceUtils;
import com.qx.qgbox.utils.HttpUrlConfig;
import com.qx.qgbox.utils.NativeManagerUtils;
import com.qx.qgbox.utils.OkHttpUtil;
import com.qx.qgbox.utils.ProjectFilterConfig;
import com.qx.qgbox.utils.RomUtils;
import com.qx.qgbox.utils.StartMarketUtil;
import com.qx.qgbox.utils.UMengUtils;
import com.qx.qgbox.views.CustomDialog;
import com.qx.qgbox.views.CustomTipDialog;
import com.qx.qgbox.views.CustomTipDialog3;
import com.qx.qgbox.views.CustomTipDialog4;
import com.qx.qgbox.views.FloatPairView;
import com.qx.qgbox.views.HomeActivationWizardDialog;
import com.qx.qgbox.views.HomeActivationWizardPopup;
import com.qx.qgbox.views.NotifyMsgDialog;
import com.tencent.mmkv.MMKV;
import java.util.ArrayList;
import java.util.HashMap;

public class FirstPageActivity extends BaseActivity{
	private LinearLayout main;
	private ImageView iv_didnot_connect_device;
	private TextView textconnstate;
	private GridView gv_official_game, gv_official_game_sunyes_max;
	private SunyesMaxGameItemsAdapter mSunyesMaxGameItemsAdapter;
	private MMKV kv;
	private NotifyMsg notifyMsg = null;
	private NotifyMsgDialog mNotifyMsgDialog = null;
	private Context mContext;
	private Activity mActivity;
	private DBManager mDBManager;
	private LinearLayout ll_game_list,ll_factory_manager;
	public boolean isUpdateFW = true;
	private ArrayList<SunyesMaxGamePreset> mSunyesMaxGamePresetList = new ArrayList<>();
	public int connectState = -1;


	public static Handler mUiHandler;

	private HomeActivationWizardDialog homeActivationWizardDialog;
	private HomeActivationWizardPopup mActivationWizardPopupWindows;
	public static volatile boolean inActivation = false;//true+发送开启激活电路指令

	private volatile boolean loopCheckPort = false;

	public static void goHome(Context context){
		// A null context is ignored. NEW_TASK lets a non-Activity context start the page.
		if (context != null){
			Intent intent = new Intent(context, FirstPageActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * The dialog is kept for reuse, but the popup is released, so the next guide step builds a
	 * fresh one.
	 */
	private void dismissActivationGuide(){
		if (homeActivationWizardDialog != null && homeActivationWizardDialog.isShowing()){
			homeActivationWizardDialog.dismiss();
		}

		if (mActivationWizardPopupWindows != null && mActivationWizardPopupWindows.isShowing()){
			mActivationWizardPopupWindows.dismiss();
			mActivationWizardPopupWindows = null;
		}
	}

	private void showPopupWindows(int step){
		try {
			// Only one wizard popup exists at a time. Any earlier one is dismissed and released
			// before a new one is built for the requested step.
			if (mActivationWizardPopupWindows != null){
				if (mActivationWizardPopupWindows.isShowing()){
					mActivationWizardPopupWindows.dismiss();
				}
				mActivationWizardPopupWindows = null;
			}

			mActivationWizardPopupWindows = new HomeActivationWizardPopup(mActivity, step);
			mActivationWizardPopupWindows.setClicklistener(new HomeActivationWizardPopup.ClickListenerInterface() {
				@Override
				public void btn_open_developer_options() {
					// If developer options are already on, the wizard skips ahead. Otherwise it
					// opens the device-info settings screen with request code 1002.
					if (DevelopmentUtils.isDevelopmentSettingsEnabled(mActivity)) {
						mActivationWizardPopupWindows.initStep(1);
					} else {
						try {
							Intent mIntent = new Intent(android.provider.Settings.ACTION_DEVICE_INFO_SETTINGS);
							mActivity.startActivityForResult(mIntent, 1002);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void btn_enable_developer_related_permissions() {
					// Each ROM family has its own readiness test. A device that is neither of the
					// two named ROMs only needs USB debugging on. If none of the tests passes,
					// developer settings are opened again instead of advancing.
					boolean isHuaweiReady = RomUtils.isHuaweiRom() &&
							DevelopmentUtils.isUsbDebugEnable(mActivity) &&
							DevelopmentUtils.isEnableChargingAdbForHuawei(mActivity) &&
							DevelopmentUtils.isEnableUsbConnPromptForHuawei(mActivity);
					boolean isMiuiReady = RomUtils.isMiuiRom() &&
							DevelopmentUtils.isUsbSecureEnabled(mActivity) &&
							DevelopmentUtils.isUsbDebugEnable(mActivity);
					boolean isOtherReady = (!RomUtils.isHuaweiRom() && !RomUtils.isMiuiRom())
							&& DevelopmentUtils.isUsbDebugEnable(mActivity);

					if (isHuaweiReady || isMiuiReady || isOtherReady) {
						mActivationWizardPopupWindows.initStep(1);
					} else {
						startDevelopmentActivity();
					}
				}

				@Override
				public void usb_cable_connection_completed() {
					MyApplication.getApplication().getThreadPoolExecutor().execute(new Runnable() {
						@Override
						public void run() {
							if (BlueCmdManager.sendNormalCmd(BlueCmdManager.CMD_OPEN_ACTIVATION_CIRCUIT)){
								// Set only when the send reports success. It runs on a pool
								// thread, so the flag is volatile for readers on other threads.
								inActivation = true;//点击该指令成功，强制设置为激活模式
							}
						}
					});
					// The popup moves to step 2 at once, without waiting for the command sent on
					// the pool thread.
					mActivationWizardPopupWindows.initStep(2);
				}

				@Override
				public void go_pair(boolean show_float_window) {
					startDevelopmentActivity();
					if (show_float_window){
						FloatPairView.getInstance(MyApplication.getApplication()).show();
					}
				}
			});
			// Set on every call that reaches this point, before the popup is shown.
			loopCheckPort = true;
			mActivationWizardPopupWindows.showAtLocation(main, Gravity.BOTTOM, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startActivedGuide(){
		// The guide dialog is built once and reused. Its button forwards the chosen step to the
		// popup.
		if (homeActivationWizardDialog == null){
			homeActivationWizardDialog = new HomeActivationWizardDialog(mActivity);
			homeActivationWizardDialog.setClicklistener(new HomeActivationWizardDialog.ClickListenerInterface() {
				@Override
				public void dialog_btn_click(int step) {
					showPopupWindows(step);
				}
			});
		}
		homeActivationWizardDialog.show();
	}

	private String locale = null;
	private void showUi(){
		if (MyApplication.getmDeviceInfos().getDeviceMode() == 0) {
			iv_didnot_connect_device.setImageDrawable(getResources().getDrawable(R.mipmap.spic_launcher3));
		} else {
			iv_didnot_connect_device.setImageDrawable(getResources().getDrawable(R.mipmap.gpic_launcher));
		}

		textconnstate.setTextColor(Color.GREEN);

		String message = MyApplication.getmDeviceInfos().getmBluetoothName() + " " + getResources().getString(R.string.connected);
		// With the initial value -1, the text shows only the device name and the activation mode
		// is left as it was.
		if (connectState == 1){
			message += "\n " + getResources().getString(R.string.activation_mode);
			MyApplication.getApplication().setActivationMode(true);
		}else if (connectState == 0){
			message += "\n " + getResources().getString(R.string.direct_mode);
			MyApplication.getApplication().setActivationMode(false);
		}

		textconnstate.setText(message);

		// The float-permission prompt appears at most once. The flag is stored after the first
		// prompt, whatever the user chooses.
		int isFirstFloat = kv.decodeInt("isFirstFloat",0);
		if(!CommonUtils.checkFloatPermissionToastDialog(mContext) && isFirstFloat == 0) {
			checkFloatPermission();
			kv.encode("isFirstFloat", 1);
		}

		CheckScreenProjectionManager.getInstance().checkScreenProjection(mActivity);

		NativeManagerUtils.getInstance().initNativeHandlerThread(mUiHandler, "0:"+MyApplication.getmDeviceInfos().getmBluetoothName());

		UMengUtils.getInstance().pullDeviceInfo(MyApplication.getApplication(), "pullDeviceInfo", MyApplication.getmDeviceInfos());

		// The flag is written before the two submissions, so they run once even if they fail.
		if(!kv.decodeBool("is_submit_info",false)){
			kv.encode("is_submit_info", true);
			UMengUtils.getInstance().submitDeviceInfo(MyApplication.getApplication(), "submitDeviceInfo", MyApplication.getmDeviceInfos());
			UMengUtils.getInstance().pullDeviceInfoNew(MyApplication.getApplication(), "pullDeviceInfoNew", MyApplication.getmDeviceInfos());
		}

		if (!kv.decodeBool("is_post_phone_info", false)){
			HashMap<String, String> map = new HashMap<>();
			map.put("platform", "1");
			map.put("brand", DeviceUtils.getDeviceBrand());
			map.put("model", DeviceUtils.getSystemModel());
			map.put("resolution", CommonUtils.getPhoneResolutionToString(mContext, 1));
			map.put("imei", DeviceUtils.getUniqueId(mContext));
			OkHttpUtil.postDataWithParame(HttpUrlConfig.POST_PHONE_INFO_URL, map);
		}

		//显示公告
		if(CommonUtils.isSupV3Plus(MyApplication.getmDeviceInfos()) && MyApplication.getmDeviceInfos().getDeviceMakeup() == 1) {
			// A notice is shown only if it is dated after installation and is new or updated. Its
			// id and date are stored before showing, so it is not shown again.
			if(notifyMsg!=null && notifyMsg.getDate().after(MyApplication.getInstallTime()) && CommonUtils.isNewMsgOrMsgUpdate(notifyMsg, kv)) {
				kv.encode("has_toast_msg_id", notifyMsg.get_id());
				kv.encode("has_toast_msg_id_last_time", notifyMsg.getDate().toString());
				showNotifyMsgDialog(notifyMsg);
			}
		}

		ll_game_list.setVisibility(View.VISIBLE);
		// Both branches load the same list. The device-name check only decides which grid is
		// visible. Mode 0 loads preset set 0, and any other mode loads set 1.
		if(MyApplication.isSunYesMaxDevice(MyApplication.getmDeviceInfos().getmBluetoothName())){
			gv_official_game.setVisibility(View.GONE);
			gv_official_game_sunyes_max.setVisibility(View.VISIBLE);

			if (MyApplication.getmDeviceInfos().getDeviceMode() == 0) {
				mSunyesMaxGamePresetList = mDBManager.queryAll(0);
			} else {
				mSunyesMaxGamePresetList = mDBManager.queryAll(1);
			}

			// The add-app entry is always appended last, after the stored presets.
			mSunyesMaxGamePresetList.add(CommonUtils.getAddAppSunyesMaxGamePreset(mContext));
			mSunyesMaxGameItemsAdapter.refresh(mSunyesMaxGamePresetList);
		}else{
			gv_official_game.setVisibility(View.VISIBLE);
			gv_official_game_sunyes_max.setVisibility(View.GONE);

			if (MyApplication.getmDeviceInfos().getDeviceMode() == 0) {
				mSunyesMaxGamePresetList = mDBManager.queryAll(0);
			} else {
				mSunyesMaxGamePresetList = mDBManager.queryAll(1);
			}
			mSunyesMaxGamePresetList.add(CommonUtils.getAddAppSunyesMaxGamePreset(mContext));
			mSunyesMaxGameItemsAdapter.refresh(mSunyesMaxGamePresetList);
		}
	}

	private void showNotifyMsgDialog(final NotifyMsg msg){
		if(mNotifyMsgDialog==null){
			mNotifyMsgDialog = new NotifyMsgDialog(mContext);
		}
		if(mNotifyMsgDialog.isShowing()){
			mNotifyMsgDialog.dismiss();
		}

		// locale must be set before this runs, since contains() on the initial null throws. Any
		// locale other than zh_CN, zh_HK or zh_TW gets the English title and content.
		mNotifyMsgDialog.initUI(
				!locale.contains("zh_CN") && !locale.contains("zh_HK") && !locale.contains("zh_TW") ? msg.getTitle_en() : msg.getTitle(),
				!locale.contains("zh_CN") && !locale.contains("zh_HK") && !locale.contains("zh_TW") ? msg.getContent_en() : msg.getContent(), Gravity.CENTER);

		mNotifyMsgDialog.setClicklistener(new NotifyMsgDialog.ClickListenerInterface() {
			@Override
			public void doCancel() {
				mNotifyMsgDialog.dismiss();
			}

			@Override
			public void doConfirm() {
				mNotifyMsgDialog.dismiss();
				// If the companion app is installed, it is launched and this process exits.
				// Otherwise Play builds go to Play or a web page, and other builds go to a market
				// when the message allows it, or else to a web page.
				if(CommonUtils.checkAppInstallByPackageName(mContext, "com.qx.shootingplusv5application")) {
					startActivity(getPackageManager().getLaunchIntentForPackage("com.qx.shootingplusv5application"));
					System.exit(0);
				}else if(BuildConfig.isGooglePlayVersion || BuildConfig.isGooglePlayActVersion){
					if (msg.isGooglePlay()){
						MyApplication.getApplication().transferToGooglePlay("com.qx.shootingplusv5application");
					}else{
						CommonUtils.goBrowserInH5(mContext, msg.getUrl());
					}
				}else{
					if (CommonUtils.canGoMarket(msg)){
						CommonUtils.goMarket(mContext, "com.qx.shootingplusv5application", msg.getUrl());
					}else{
						CommonUtils.goBrowserInH5(mContext, msg.getUrl());
					}
				}
			}
		});
		mNotifyMsgDialog.showAtLocation(main, Gravity.CENTER, 0, 0);
	}

	private CustomDialog mCustomDialog = null;
	private CustomTipDialog mCustomTipDialog = null;
	private CustomTipDialog3 mCustomTipDialog3 = null;
	private CustomTipDialog4 mCustomTipDialog4 = null;

	/**
	 * The field is never cleared in this class, so once the dialog has been created, later calls
	 * return without showing anything.
	 */
	private void showMTKChipNotWorkDialog(String mac){
		if(mCustomTipDialog4!=null){
			return;
		}

		String message = getResources().getString(R.string.mtk_chip_phone_tip2) + mac + getResources().getString(R.string.mtk_chip_phone_tip3);
		mCustomTipDialog4 = new CustomTipDialog4(mContext, message);

		mCustomTipDialog4.setCanceledOnTouchOutside(false);
		mCustomTipDialog4.setClicklistener(new CustomTipDialog4.ClickListenerInterface() {
			@Override
			public void doConfirm() {
				// Confirm stores false under this key. Cancel offers switching the device mode
				// instead.
				kv.encode("showMTKChipNotWorkDialog", false);
				mCustomTipDialog4.dismiss();
			}

			@Override
			public void doCancel() {
				showChangeDeviceModeDialog();
				mCustomTipDialog4.dismiss();
			}
		});
		mCustomTipDialog4.show();
	}

	/**
	 * Flag 0 shows the error code, and flags 1 and 2 show the given message. Any other flag leaves
	 * the text empty.
	 */
	private void showErrorCodeDialog(String message, int code, final int flag){
		String errorCodeTip = "";
		if(flag==0)
			errorCodeTip = getResources().getString(R.string.error_code) + code;

		if(flag==1 || flag==2)
			errorCodeTip = message;

		if(mCustomTipDialog!=null){
			if(mCustomTipDialog.isShowing()){
				mCustomTipDialog.dismiss();
			}
			mCustomTipDialog = null;
		}
		mCustomTipDialog = new CustomTipDialog(mActivity, getResources().getString(R.string.op46), errorCodeTip, getResources().getDrawable(R.drawable.ic_launcher));
		mCustomTipDialog.setCanceledOnTouchOutside(false);
		mCustomTipDialog.setClicklistener(new CustomTipDialog.ClickListenerInterface() {
			@Override
			public void doConfirm() {
				// Flags 1 and 2 keep the dialog open after their action. Only other flags dismiss
				// it here.
				if(flag == 1){
					//去应用商店下载
					if(RomUtils.isMiuiRom() && BuildConfig.isApplicationMarketVersion){
						StartMarketUtil.launchAppDetail(mContext, "com.qx.qgbox", "com.xiaomi.market", "com.xiaomi.market.ui.AppDetailActivity");
					}else if(RomUtils.isHuaweiRom() && BuildConfig.isApplicationMarketVersion){
						StartMarketUtil.launchAppDetail(mContext, "com.qx.qgbox", "com.huawei.appmarket", "com.huawei.appmarket.service.externalapi.view.ThirdApiActivity");
					}else if(RomUtils.isVivoRom() && BuildConfig.isApplicationMarketVersion){
						StartMarketUtil.launchAppDetail(mContext, "com.qx.qgbox", "com.bbk.appstore", "com.bbk.appstore.ui.AppStoreTabActivity");
					}else if(RomUtils.isOppoRom() && BuildConfig.isApplicationMarketVersion){
						StartMarketUtil.launchAppDetail(mContext, "com.qx.qgbox", "com.oppo.market", "a.a.a.aoz");
					}else if(RomUtils.isMeizuRom()&& BuildConfig.isApplicationMarketVersion){
						StartMarketUtil.launchAppDetail(mContext, "com.qx.qgbox", "com.meizu.mstore", "com.meizu.flyme.appcenter.activitys.AppMainActivity");
					}else if(BuildConfig.isApplicationMarketVersion){
						StartMarketUtil.openBrowser(mContext, "https://files.example/app/download.html");
					}else if(BuildConfig.isGooglePlayVersion){
						StartMarketUtil.launchAppDetail(mContext, "com.qx.qgbox", "com.android.vending", "com.android.vending.AssetBrowserActivity");
					}else{
						StartMarketUtil.openBrowser(mContext, "https://files.example/app/download.html");
					}

				}else if(flag == 2){
					//去更新设备固件
					if(MyApplication.getmDeviceInfos().getmConnectionState() != 0) {
						updateFirmware(1);
					}else{
						MyApplication.showToast(mContext.getResources().getString(R.string.update_fw_tip8));
					}
				}else{
					mCustomTipDialog.dismiss();
				}
			}
		});
		mCustomTipDialog.show();

		// Whatever the flag, the page is reset to the disconnected state once the dialog is up.
		textconnstate.setTextColor(Color.RED);
		textconnstate.setText(R.string.connerror);
		MyApplication.getApplication().setActivationMode(false);
		iv_didnot_connect_device.setImageDrawable(getResources().getDrawable(R.mipmap.didnot_connect_device));
		ll_game_list.setVisibility(View.GONE);
		ll_factory_manager.setVisibility(View.GONE);
		// Set back to true before initUpdateUI runs.
		isUpdateFW = true;
		initUpdateUI();
	}

	private void showIOSModeDialog(int type){
		if(mCustomTipDialog3!=null){
			if(mCustomTipDialog3.isShowing()){
				mCustomTipDialog3.dismiss();
			}
			mCustomTipDialog3 = null;
		}

		if (MyApplication.getmDeviceInfos().getDeviceMode() == 0) {
			// Type 0 shows the HID mode message. Any other type shows the iOS mode message.
			mCustomTipDialog3 = new CustomTipDialog3(mActivity, (type == 0 ? getResources().getString(R.string.error_mode_hid) : getResources().getString(R.string.error_mode_ios)));
		} else {
			mCustomTipDialog3 = new CustomTipDialog3(mActivity, (type == 0 ? getResources().getString(R.string.error_mode_hid) : getResources().getString(R.string.error_mode_ios)));
		}

		mCustomTipDialog3.setCanceledOnTouchOutside(false);
		mCustomTipDialog3.setClicklistener(new CustomTipDialog3.ClickListenerInterface() {
			@Override
			public void doConfirm() {
				mCustomTipDialog3.dismiss();

				Intent mIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(mIntent);
			}
		});
		// The switch-to-Android command is sent before the dialog appears, and only when both
		// conditions hold.
		if (MyApplication.isIsFirstDesk() && ProjectFilterConfig.isSupportChangeModeByCmd(MyApplication.getmDeviceInfos().getFactoryName())) {
			BlueCmdManager.sendNormalCmd(BlueCmdManager.CMD_CHANGE_DEVICE_MODE_TO_ANDROID);
		}
		mCustomTipDialog3.show();
	}

	private void showWiredModeDialog(final int flag){
		if(mCustomDialog!=null){
			if(mCustomDialog.isShowing()){
				mCustomDialog.dismiss();
			}
			mCustomDialog = null;
		}
		// Flag 0 cannot be dismissed by touching outside. Other flags use the change-mode text and
		// can be dismissed that way.
		if(flag==0) {
			mCustomDialog = new CustomDialog(mActivity, getResources().getString(R.string.op46), getResources().getString(R.string.error_mode_hid), getResources().getDrawable(R.drawable.ic_launcher), false, false);
			mCustomDialog.setCanceledOnTouchOutside(false);
		}else{
			mCustomDialog = new CustomDialog(mActivity, getResources().getString(R.string.op46), getResources().getString(R.string.change_mode_hid), getResources().getDrawable(R.drawable.ic_launcher), true, false);
			mCustomDialog.setCanceledOnTouchOutside(true);
		}

		mCustomDialog.setClicklistener(new CustomDialog.ClickListenerInterface() {
			@Override
			public void doConfirm() {
				mCustomDialog.dismiss();
				if (MyApplication.isIsFirstDesk()) {
					// Wired mode 2 is sent for flag 0 and 1 for any other flag. The activity
					// finishes either way.
					BlueCmdManager.setWiredMode((byte) (flag == 0 ? 2 : 1));
				}
				finish();
			}

			@Override
			public void doCancel() {
				mCustomDialog.dismiss();
			}
		});
		mCustomDialog.show();
	}
}
