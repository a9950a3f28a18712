/*
 * Runs a firmware update over USB: shortly after creation it sends the device's pid, vid and IC
 * parameter to the server, lists the returned firmware entry, and downloads its image to usb.bin
 * in the app's files directory. Network and download results come back as messages to myHandler.
 * The handler fills mFWInfoList and stateChecked, picks the version to use, and either starts the
 * download or switches to the "no update" view. Pressing update, after an optional warning dialog,
 * hands the file to USBOtaTool, whose listener drives the progress dialog and posts
 * MSG_ON_UPDATE_FINISHED. EventBus connection messages pick the target device mode and, while an
 * OTA is running, tell the tool that the OTA device has connected.
 */
package com.qx.qgbox.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.adapters.Fw763ListItemsAdapter;
import com.qx.qgbox.entitys.FWInfo;
import com.qx.qgbox.usb.USBOtaTool;
import com.qx.qgbox.usb.entitys.EventMessage;
import com.qx.qgbox.usb.entitys.ImgHdr;
import com.qx.qgbox.usb.usbinterface.USBOtaToolListener;
import com.qx.qgbox.utils.BlueCmdManager;
import com.qx.qgbox.utils.CommonUtils;
import com.qx.qgbox.utils.HttpUrlConfig;
import com.qx.qgbox.utils.MyLog;
import com.qx.qgbox.utils.OkHttpUtil;
import com.qx.qgbox.views.CheckingDialog;
import com.qx.qgbox.views.CustomDialog1;
import com.qx.qgbox.views.LoadingAPPDialog;
import com.qx.qgbox.views.WarningDialog;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class UpdateOtaFirmwareActivityUSB extends BaseActivity {
	public static final String TAG = "UpdateOtaFirmwareActivityUSB";

	private Context mContext;
	public static final int MSG_ON_UPDATE_FINISHED = 202101;
	public static final int DOWN_LOAD_FILES_SUCCESS = 202102;
	public static final int DOWN_LOAD_FILES_FAIL = 202103;
	public static final int MSG_ON_REQUEST_FW_SUCCESS = 202104;
	public static final int MSG_ON_REQUEST_FW_FAIL = 202105;
	public static final int MSG_ON_CHECKING_FW_ON_SERVER = 202106;
	private TextView location_disabled;
	private LinearLayout ll_update_info;
	private RelativeLayout iv_back;
	private Button btn_ignore_version;
	private TextView tv_new;
	private Button tv_update_fw;
	private ListView fw_list;
	/**
	 * mFWInfoList and stateChecked are parallel lists shared with the list adapter, where
	 * stateChecked index i marks whether entry i is shown as selected.
	 */
	private ArrayList<FWInfo> mFWInfoList = new ArrayList<>();
	/**
	 * The entry used for downloading and flashing; checkFirstFW sets it after a server reply, and
	 * list clicks change it.
	 */
	private FWInfo mFWInfo;
	private ArrayList<Boolean> stateChecked = new ArrayList<>();
	private Fw763ListItemsAdapter mFw763ListItemsAdapter;
	private CheckingDialog mCheckingDialog;
	private boolean isIgnoreVersion = false;
	private String ignoreVersion = "1.01";
	private MMKV kv;
	private ProgressDialog pdLoading;
	private CustomDialog1 customDialog1;
	private LoadingAPPDialog customDialog2;
	/**
	 * Every download writes to this one path, so flashing always uses the image downloaded last.
	 */
	private String downLoadFilePath = "";
	private String downLoadUpdateFileUrl = "";
	private WarningDialog mWarningDialog;
	private String locale;

	/**
	 * Static handle to the live activity; onDestroy clears it only while it still points to this
	 * instance, so a newer instance keeps its reference.
	 */
	public static UpdateOtaFirmwareActivityUSB instance;
	private USBOtaTool usbOtaTool = null;
	/**
	 * Passed to startOta: it becomes 1 after a normal USB device connects and 2 when an OTA device
	 * connects while no OTA is running.
	 */
	private int currentDevice = 1;
	/**
	 * True from the start of flashing until onSuccess or onError; it decides whether an OTA-device
	 * connection goes to the tool.
	 */
	private boolean isStartOta = false;
	/**
	 * Holds the last reported percent, or -1 before any report; onError uses it to choose the
	 * result text and passes it on in arg1.
	 */
	private int updateProgress = -1;
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_ON_UPDATE_FINISHED:
					// The message is recycled once handled, so its result is kept for the dialog button.
					final int updateResult = msg.arg1;
					if (customDialog2 != null && customDialog2.isShowing()) {
						customDialog2.dismiss();
					}
					// The update flag on the first page is set whatever the outcome was.
					FirstPageActivity.getInstance().setIsUpdateFW(true);
					customDialog1 = new CustomDialog1.Builder(mContext)
							.setMessage(msg.obj.toString())
							.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									customDialog1.dismiss();
									// The first page's handler gets message 22 only when the last
									// progress was 100, whether it ended in success or error.
									if (FirstPageActivity.getInstance().mUiHandler != null && updateResult == 100) {
										FirstPageActivity.getInstance().mUiHandler.sendEmptyMessage(22);
									}
									finish();
								}
							}).create();
					customDialog1.setCanceledOnTouchOutside(false);
					customDialog1.show();
					break;
				case DOWN_LOAD_FILES_SUCCESS:
					// A finished download only notifies and closes the checking dialog; the update
					// button later checks that the file exists.
					MyApplication.showToast(mContext.getResources().getString(R.string.update_fw_tip2));
					if (mCheckingDialog != null && mCheckingDialog.isShowing()) {
						mCheckingDialog.dismiss();
					}
					break;
				case DOWN_LOAD_FILES_FAIL:
					MyApplication.showToast(mContext.getResources().getString(R.string.location_list12));
					needNotUpdate();
					break;
				case MSG_ON_REQUEST_FW_SUCCESS:
					try {
						JSONObject result = new JSONObject((String) msg.obj);
						if (result.getInt("code") == 1000) {
							// The "data" field holds a JSON string, so it is parsed a second time.
							JSONObject object = new JSONObject(result.getString("data"));
							mFWInfo = new FWInfo(object);
							// mFWInfo and the list entry are separate objects built from the same
							// JSON until checkFirstFW reassigns mFWInfo to a list element.
							mFWInfoList.add(new FWInfo(object));

							checkFirstFW();
							// A reply without a valid version or URL is treated as having no
							// update.
							if (CommonUtils.isStringValid(mFWInfo.getVersionCode()) && CommonUtils.isStringValid(mFWInfo.getUrl())) {
								downLoadFile();
							} else {
								needNotUpdate();
							}
						} else {
							needNotUpdate();
						}

					} catch (Exception e) {
						e.printStackTrace();
						needNotUpdate();
					}
					break;
				case MSG_ON_REQUEST_FW_FAIL:
					MyLog.i("my_tag", "加载服务器分位列表失败！");
					needNotUpdate();
					break;
				case MSG_ON_CHECKING_FW_ON_SERVER:
					checkFWVersionOnServer();
					break;
			}
		}
	};

	/**
	 * Both end callbacks clear isStartOta and report through MSG_ON_UPDATE_FINISHED, with
	 * updateProgress in arg1.
	 */
	private USBOtaToolListener usbOtaToolListener = new USBOtaToolListener() {
		@Override
		public void onFileInfo(ImgHdr imgHdr) {
			String info = "开始升级...PID:" + imgHdr.getPid() + "---VID:" + imgHdr.getVid();
			MyLog.i(TAG, "onFileInfo:" + info);
		}

		@Override
		public void onSuccess(String tip) {
			isStartOta = false;
			MyLog.i(TAG, "onSuccess:" + tip);
			if (customDialog2 != null && customDialog2.isShowing()) {
				customDialog2.dismiss();
			}
			Message message = new Message();
			message.what = MSG_ON_UPDATE_FINISHED;
			message.obj = getResources().getString(R.string.upgrade_success);
			message.arg1 = updateProgress;
			myHandler.sendMessage(message);
		}

		@Override
		public void onError(String errCode) {
			isStartOta = false;
			MyLog.i(TAG, "onError:" + errCode);
			if (customDialog2 != null && customDialog2.isShowing()) {
				customDialog2.dismiss();
			}
			Message message = new Message();
			message.what = MSG_ON_UPDATE_FINISHED;
			// An error after progress reached 100 is still shown as success; for example, progress
			// 100 followed by a device drop gives upgrade_success and arg1 100.
			message.obj = updateProgress == 100 ? getResources().getString(R.string.upgrade_success) : getResources().getString(R.string.upgrade_fail);
			message.arg1 = updateProgress;
			myHandler.sendMessage(message);
		}

		@Override
		public void onProgressChange(int progress) {
			updateProgress = progress;
			MyLog.i(TAG, "onProgressChange updateProgress = :" + progress);
			if (customDialog2 != null) {
				customDialog2.setProgress(updateProgress);
			}
			// A progress report reopens the dialog if it was hidden, so a later phase becomes
			// visible again.
			if (customDialog2 != null && !customDialog2.isShowing()) {
				customDialog2.show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on so it does not turn off during a long flash.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_update_firmware_769);
		mContext = this;
		instance = this;
		locale = Locale.getDefault().toString();

		downLoadFilePath = mContext.getApplicationContext().getFilesDir() + File.separator + "usb.bin";

		// A multi-process store; when no ignore version is saved, it falls back to "1.01".
		kv = MMKV.mmkvWithID("MyID", MMKV.MULTI_PROCESS_MODE);
		ignoreVersion = kv.decodeString("ignore_version");
		if (ignoreVersion == null) {
			ignoreVersion = "1.01";
		}

		mCheckingDialog = new CheckingDialog(mContext);
		mCheckingDialog.setCancelable(false);
		mCheckingDialog.setCanceledOnTouchOutside(false);

		initView();
		initListener();
		// The server check is posted 500 ms later through the handler, so onDestroy can cancel it
		// if the activity closes first.
		myHandler.sendEmptyMessageDelayed(MSG_ON_CHECKING_FW_ON_SERVER, 500);
	}

	private void initDialog() {
		customDialog2 = new LoadingAPPDialog.Builder(mContext).create();
		customDialog2.setCanceledOnTouchOutside(false);
		pdLoading = new ProgressDialog(mContext);
		pdLoading.setMessage(getResources().getString(R.string.loading));
		pdLoading.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onDestroy() {
		// Drops pending messages so no dialog or request starts after the activity is gone.
		myHandler.removeCallbacksAndMessages(null);
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	private void initView() {
		// initDialog must run first, because clicks and events call customDialog2 without creating
		// it.
		initDialog();
		location_disabled = findViewById(R.id.location_disabled);
		location_disabled.setVisibility(View.GONE);
		tv_update_fw = findViewById(R.id.tv_update_fw);
		tv_new = findViewById(R.id.tv_new);
		iv_back = findViewById(R.id.iv_back);
		ll_update_info = findViewById(R.id.ll_update_info);
		btn_ignore_version = findViewById(R.id.btn_ignore_version);
		ll_update_info = findViewById(R.id.ll_update_info);

		fw_list = findViewById(R.id.fw_list);
		mFw763ListItemsAdapter = new Fw763ListItemsAdapter(mContext, mFWInfoList, stateChecked);
		fw_list.setAdapter(mFw763ListItemsAdapter);
		fw_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mFw763ListItemsAdapter.setItemsChecked(position);
				// A click on an entry with a different version downloads that image over usb.bin;
				// a click on the same version only moves the checkmark.
				if (!mFWInfo.getVersionCode().equalsIgnoreCase(mFWInfoList.get(position).getVersionCode())) {
					mFWInfo = mFWInfoList.get(position);
					downLoadUpdateFileUrl = mFWInfo.getUrl();
					MyLog.i("my_tag", "---downLoadUpdateFileUrl = " + downLoadUpdateFileUrl);
					OkHttpUtil.downLoadFile(myHandler, DOWN_LOAD_FILES_SUCCESS, DOWN_LOAD_FILES_FAIL, downLoadUpdateFileUrl, downLoadFilePath);
				}
			}
		});
	}

	private void initListener() {
		btn_ignore_version.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Toggles ignoring: turning it off restores "1.01"; turning it on stores the
				// highest listed version. Both branches save the same project and device keys.
				if (isIgnoreVersion) {
					isIgnoreVersion = false;
					ignoreVersion = "1.01";

					MyLog.i("my_tag", "---ignoreVersion = " + ignoreVersion);
					kv.encode("ProjectName", MyApplication.getmDeviceInfos().getProjectName());
					kv.encode(MyApplication.getmDeviceInfos().getProjectName(), MyApplication.getmDeviceInfos().getmDeviceAddress());
					kv.encode(MyApplication.getmDeviceInfos().getmDeviceAddress(), true);
					kv.encode("ignore_version", ignoreVersion);
					FirstPageActivity.getInstance().setIsUpdateFW(false);
				} else {
					isIgnoreVersion = true;
					for (int i = 0; i < mFWInfoList.size(); i++) {
						if (i == 0) {
							ignoreVersion = mFWInfoList.get(i).getVersionCode();
						} else {
							// Keeps the first entry and replaces it whenever
							// checkFWVersion(candidate, current) returns true, the same selection
							// that checkFirstFW uses.
							if (CommonUtils.checkFWVersion(mFWInfoList.get(i).getVersionCode(), ignoreVersion)) {
								ignoreVersion = mFWInfoList.get(i).getVersionCode();
							}
						}
					}
					MyLog.i("my_tag", "---ignoreVersion = " + ignoreVersion);
					kv.encode("ProjectName", MyApplication.getmDeviceInfos().getProjectName());
					kv.encode(MyApplication.getmDeviceInfos().getProjectName(), MyApplication.getmDeviceInfos().getmDeviceAddress());
					kv.encode(MyApplication.getmDeviceInfos().getmDeviceAddress(), true);
					kv.encode("ignore_version", ignoreVersion);
					FirstPageActivity.getInstance().setIsUpdateFW(true);
				}
				if (isIgnoreVersion) {
					btn_ignore_version.setText(getString(R.string.fw_list_ignore_version));
				} else {
					btn_ignore_version.setText(getResources().getString(R.string.fw_list_ignore_version_open));
				}
			}
		});
		tv_update_fw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The update goes ahead only when the path is valid and the file exists; otherwise
				// a different toast is shown for each case.
				if (CommonUtils.isStringValid(downLoadFilePath)) {
					if (CommonUtils.isFilesExists(downLoadFilePath)) {
						if (mFWInfo != null && mFWInfo.getIsPopTip() == 1) {
							// The zh_CN, zh_HK and zh_TW locales get the Chinese special tip and
							// all other locales get the English one.
							showWarning(locale.contains("zh_CN") || locale.contains("zh_HK") || locale.contains("zh_TW") ? mFWInfo.getSpecialTip() : mFWInfo.getSpecialTipEn());
						} else {
							customDialog2.setProgress(0);
							tv_update_fw.setEnabled(false);
							if (customDialog2 != null && !customDialog2.isShowing()) {
								customDialog2.show();
							}
							isStartOta = true;
							// The tool is created once and reused for later attempts.
							if (usbOtaTool == null) {
								usbOtaTool = new USBOtaTool(mContext, usbOtaToolListener);
							}
							usbOtaTool.startOta(downLoadFilePath, currentDevice);
						}
					} else {
						MyApplication.showToast(mContext.getResources().getString(R.string.update_fw_tip5));
					}
				} else {
					MyApplication.showToast(mContext.getResources().getString(R.string.update_fw_tip6));
				}
			}
		});
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	private void showWarning(String msg) {
		if (mWarningDialog == null) {
			mWarningDialog = new WarningDialog(mContext);
		}
		// The listener is replaced on every call; confirming runs the same start sequence as the
		// direct path.
		mWarningDialog.setClickListener(() -> {
				customDialog2.setProgress(0);
				tv_update_fw.setEnabled(false);
				if (customDialog2 != null && !customDialog2.isShowing()) {
					customDialog2.show();
				}
				isStartOta = true;
				if (usbOtaTool == null) {
					usbOtaTool = new USBOtaTool(mContext, usbOtaToolListener);
				}
				usbOtaTool.startOta(downLoadFilePath, currentDevice);
		});
		// Clearing the field on dismiss means the next warning builds a new dialog.
		mWarningDialog.setOnDismissListener(dialog -> mWarningDialog = null);
		if (!mWarningDialog.isShowing()) {
			mWarningDialog.show();
		}
		// The message is applied after show(), so the dialog is already displayed when its text is
		// set.
		mWarningDialog.initUI(msg);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReceiveEventBusMes(EventMessage mes) {
		// Flags are compared without regard to case.
		if (mes.getFlag().equalsIgnoreCase("msg_on_usn_device_connected")) {
			BlueCmdManager.sendNormalCmd(BlueCmdManager.CMD_GET_DEVICE_PRODUCT_INFO);
			currentDevice = 1;
			customDialog2.setProgress(0);
		} else if (mes.getFlag().equalsIgnoreCase("msg_on_ota_device_connected")) {
			if (isStartOta) {
				// While flashing, the connection goes to the running tool; otherwise device 2 is
				// remembered so the next startOta targets it.
				usbOtaTool.otaDeviceConnect();
			} else {
				currentDevice = 2;
			}
			customDialog2.setProgress(0);
		}
	}

	/**
	 * Picks the highest version, then appends one flag per entry, setting true where the version
	 * matches the chosen one, ignoring case, so all entries that share that version are checked.
	 */
	private void checkFirstFW() {
		for (int i = 0; i < mFWInfoList.size(); i++) {
			if (i == 0) {
				mFWInfo = mFWInfoList.get(i);
			} else {
				if (CommonUtils.checkFWVersion(mFWInfoList.get(i).getVersionCode(), mFWInfo.getVersionCode())) {
					mFWInfo = mFWInfoList.get(i);
				}
			}
		}
		for (int i = 0; i < mFWInfoList.size(); i++) {
			if (mFWInfo.getVersionCode().equalsIgnoreCase(mFWInfoList.get(i).getVersionCode())) {
				stateChecked.add(true);
			} else {
				stateChecked.add(false);
			}
		}
		mFw763ListItemsAdapter.refresh(mFWInfoList, stateChecked);
	}

	/**
	 * Closes the checking dialog, hides the update panel and shows the "no new version" text.
	 */
	private void needNotUpdate() {
		if (mCheckingDialog != null && mCheckingDialog.isShowing()) {
			mCheckingDialog.dismiss();
		}
		ll_update_info.setVisibility(View.GONE);
		tv_new.setVisibility(View.VISIBLE);
	}

	/**
	 * Timestamps in milliseconds that throttle downLoadFile.
	 */
	long lastClickTime = 0;
	long currentClickTime = 0;

	private void downLoadFile() {
		currentClickTime = new Date(System.currentTimeMillis()).getTime();
		// A call less than 3000 ms after the last accepted one is ignored: with last at 10000, a
		// call at 12500 returns, while one at 13000 proceeds. Because lastClickTime starts at 0,
		// the first call always passes.
		if (currentClickTime - lastClickTime < 3000) {
			return;
		}
		lastClickTime = currentClickTime;
		tv_new.setVisibility(View.GONE);
		ll_update_info.setVisibility(View.VISIBLE);
		downLoadUpdateFileUrl = mFWInfo.getUrl();
		OkHttpUtil.downLoadFile(myHandler, DOWN_LOAD_FILES_SUCCESS, DOWN_LOAD_FILES_FAIL, downLoadUpdateFileUrl, downLoadFilePath);
	}

	private void checkFWVersionOnServer() {
		// The checking dialog stays open until a download succeeds or needNotUpdate closes it.
		mCheckingDialog.show();
		HashMap<String, String> requestData = new HashMap<String, String>();
		requestData.put("pid", MyApplication.getmDeviceInfos().getDevicePid());
		requestData.put("vid", MyApplication.getmDeviceInfos().getDeviceVid());
		// The type and rows values are fixed, while the other fields come from the connected
		// device's info.
		requestData.put("type", "1");
		requestData.put("rows", "0");
		requestData.put("icname", MyApplication.getmDeviceInfos().getDeviceParam());
		OkHttpUtil.postRequest(myHandler, MSG_ON_REQUEST_FW_SUCCESS, MSG_ON_REQUEST_FW_FAIL, HttpUrlConfig.POST_GET_FW_INFO, requestData);
	}
}
