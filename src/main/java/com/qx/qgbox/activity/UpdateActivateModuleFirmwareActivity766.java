package com.qx.qgbox.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.adapters.FwActivateModuleListItemsAdapter;
import com.qx.qgbox.entitys.ActivateModuleFirmWareInfo;
import com.qx.qgbox.utils.CommonUtils;
import com.qx.qgbox.utils.MyLog;
import com.qx.qgbox.utils.OkHttpUtil;
import com.qx.qgbox.views.CheckingDialog;
import com.qx.qgbox.views.CustomDialog1;
import com.qx.qgbox.views.LoadingAPPDialog;

import java.io.File;
import java.util.ArrayList;

import cn.wch.blelib.ch573.CH573BluetoothManager;
import cn.wch.blelib.ch573.callback.ConnectStatus;
import cn.wch.blelib.ch573.callback.ScanResult;
import cn.wch.blelib.ch573.ota.CH573OTAManager;
import cn.wch.blelib.ch573.ota.entry.CurrentImageInfo;
import cn.wch.blelib.ch573.ota.exception.CH573OTAException;
import cn.wch.blelib.ch573.ota.util.FileParseUtil;
import cn.wch.blelib.exception.BLELibException;

/**
 * 升级激活（套件）模块固件。模块是一颗自带蓝牙的 CH573（766），手柄的 0x40 回复给出它的 pid、vid、
 * 版本和蓝牙名。列表是首页查到并交给 MyApplication 的激活模块固件；选中的版本下载后按模块的
 * pid/vid 校验，升级时按蓝牙名扫描到模块，用 WCH 库连接，读取当前运行分区，把新固件擦写进备用分区
 * 并校验，模块随后运行新固件。成功后首页重新读取模块信息（setIsUpdateActivateModuleFW）。
 */
public class UpdateActivateModuleFirmwareActivity766 extends BaseActivity {

	public static final int MSG_ON_UPDATE_FINISHED = 202101;
	public static final int DOWN_LOAD_FILES_SUCCESS = 202102;
	public static final int DOWN_LOAD_FILES_FAIL = 202103;
	public static final int MSG_ON_START_CONNECT = 202107;
	public static final int MSG_ON_SCAN_TIMEOUT = 202109;
	public static final int MSG_ON_PROGRESS = 202110;

	/** Where the module's new image starts in its backup bank (bin files; hex files say it). */
	private static final int ERASE_ADDRESS = 0x1000;
	private static final int SCAN_TIME = 10000;
	private static final int CONNECT_TIME = 15000;

	private static UpdateActivateModuleFirmwareActivity766 instance;
	private Context mContext;
	private LinearLayout ll_main;
	private RelativeLayout iv_back;
	private Button tv_update_fw;
	private TextView tv_new;
	private LinearLayout ll_update_info;
	private ListView fw_list;

	private CheckingDialog mCheckingDialog;
	private LoadingAPPDialog customDialog2;
	private CustomDialog1 customDialog1;

	private final ArrayList<ActivateModuleFirmWareInfo> mFwList = new ArrayList<>();
	private final ArrayList<Boolean> stateChecked = new ArrayList<>();
	private FwActivateModuleListItemsAdapter mAdapter;
	private ActivateModuleFirmWareInfo mFwInfo;
	private String updateFilePath = "";
	private boolean isScanning = false;
	private boolean isUpdating = false;
	private String moduleAddress;

	public static UpdateActivateModuleFirmwareActivity766 getInstance() {
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_update_firmware_766);
		mContext = this;
		instance = this;
		updateFilePath = getFilesDir() + File.separator + "activate_module766.bin";

		mCheckingDialog = new CheckingDialog(mContext);
		mCheckingDialog.setCancelable(false);
		mCheckingDialog.setCanceledOnTouchOutside(false);
		customDialog2 = new LoadingAPPDialog.Builder(mContext).create();
		customDialog2.setCanceledOnTouchOutside(false);

		ll_main = findViewById(R.id.ll_main);
		tv_update_fw = findViewById(R.id.tv_update_fw);
		tv_new = findViewById(R.id.tv_new);
		iv_back = findViewById(R.id.iv_back);
		ll_update_info = findViewById(R.id.ll_update_info);
		fw_list = findViewById(R.id.fw_list);
		findViewById(R.id.location_disabled).setVisibility(View.GONE);

		mAdapter = new FwActivateModuleListItemsAdapter(mContext, mFwList, stateChecked);
		fw_list.setAdapter(mAdapter);
		fw_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (isUpdating) {
					return;
				}
				mAdapter.setItemsChecked(position);
				if (mFwInfo != mFwList.get(position)) {
					mFwInfo = mFwList.get(position);
					downLoadFile();
				}
			}
		});
		tv_update_fw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startUpdate();
			}
		});
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loadList();
	}

	/** The home screen's list; the newest version is checked and fetched. */
	private void loadList() {
		mFwList.clear();
		stateChecked.clear();
		ArrayList<ActivateModuleFirmWareInfo> list = MyApplication.getActivateModuleFirmWareInfoList();
		if (list != null) {
			mFwList.addAll(list);
		}
		mFwInfo = null;
		for (ActivateModuleFirmWareInfo info : mFwList) {
			if (mFwInfo == null || CommonUtils.checkFWVersion(info.getVersionCode(), mFwInfo.getVersionCode())) {
				mFwInfo = info;
			}
		}
		for (ActivateModuleFirmWareInfo info : mFwList) {
			stateChecked.add(info == mFwInfo);
		}
		mAdapter.refresh(mFwList, stateChecked);
		if (mFwInfo != null && CommonUtils.isStringValid(mFwInfo.getUrl())) {
			downLoadFile();
		} else {
			needNotUpdate();
		}
	}

	private void downLoadFile() {
		mCheckingDialog.show();
		tv_new.setVisibility(View.GONE);
		ll_update_info.setVisibility(View.VISIBLE);
		delUpdateFile();
		OkHttpUtil.downLoadFile(myHandler, DOWN_LOAD_FILES_SUCCESS, DOWN_LOAD_FILES_FAIL, mFwInfo.getUrl(), updateFilePath);
	}

	private void delUpdateFile() {
		File f = new File(updateFilePath);
		if (f.exists()) {
			f.delete();
		}
	}

	private void needNotUpdate() {
		if (mCheckingDialog != null && mCheckingDialog.isShowing()) {
			mCheckingDialog.dismiss();
		}
		ll_update_info.setVisibility(View.GONE);
		tv_new.setVisibility(View.VISIBLE);
	}

	private void startUpdate() {
		if (MyApplication.getmDeviceInfos().getmConnectionState() == 0) {
			MyApplication.showToast(getString(R.string.update_fw_tip8));
			return;
		}
		if (!CommonUtils.isFilesExists(updateFilePath)) {
			MyApplication.showToast(getString(R.string.update_fw_tip5));
			return;
		}
		if (isUpdating || isScanning) {
			return;
		}
		if (!CommonUtils.isBluetoothAdapterOpened()) {
			MyApplication.showToast(getString(R.string.fw766_bluetooth_off));
			return;
		}
		try {
			isScanning = true;
			CH573BluetoothManager.getInstance().startScan(mScanResult);
			myHandler.sendEmptyMessageDelayed(MSG_ON_SCAN_TIMEOUT, SCAN_TIME);
			mCheckingDialog.show();
		} catch (BLELibException e) {
			isScanning = false;
			MyApplication.showToast(e.getMessage());
		}
	}

	private void stopScan() {
		isScanning = false;
		myHandler.removeMessages(MSG_ON_SCAN_TIMEOUT);
		try {
			CH573BluetoothManager.getInstance().stopScan();
		} catch (BLELibException e) {
			e.printStackTrace();
		}
	}

	/** The module advertises under the name the gamepad reported for it. */
	private final ScanResult mScanResult = new ScanResult() {
		@Override
		public void onResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
			String name = device.getName();
			if (isScanning && CommonUtils.isStringValid(name)
					&& name.equalsIgnoreCase(MyApplication.getmDeviceInfos().getActivateModuleBleName())) {
				isScanning = false;
				Message.obtain(myHandler, MSG_ON_START_CONNECT, device).sendToTarget();
			}
		}
	};

	private void connect(BluetoothDevice device) {
		moduleAddress = device.getAddress();
		try {
			CH573OTAManager.getInstance().connect(moduleAddress, CONNECT_TIME, new ConnectStatus() {
				@Override
				public void OnError(Throwable throwable) {
					updateFinished(false, throwable.getMessage());
				}

				@Override
				public void OnConnecting() {
				}

				@Override
				public void OnConnectSuccess(String macAddress) {
					flash();
				}

				@Override
				public void onInvalidDevice(String macAddress) {
					updateFinished(false, getString(R.string.fw766_not_module));
				}

				@Override
				public void OnConnectTimeout(String macAddress) {
					updateFinished(false, getString(R.string.fw766_connect_timeout));
				}

				@Override
				public void OnDisconnect(String macAddress, int status) {
					if (isUpdating) {
						updateFinished(false, getString(R.string.fw766_link_lost));
					}
				}
			});
		} catch (BLELibException e) {
			updateFinished(false, e.getMessage());
		}
	}

	/** Reads the running image, then erases, programs and verifies the new one (WCH library thread). */
	private void flash() {
		isUpdating = true;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mCheckingDialog.isShowing()) {
					mCheckingDialog.dismiss();
				}
				customDialog2.setProgress(0);
				customDialog2.show();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				CurrentImageInfo info = CH573OTAManager.getInstance().getCurrentImageInfo();
				if (info == null) {
					updateFinished(false, getString(R.string.fw766_no_image_info));
					return;
				}
				File file = new File(updateFilePath);
				int eraseAddr = ERASE_ADDRESS;
				if (FileParseUtil.isHexFile(file)) {
					try {
						eraseAddr = CH573OTAManager.getInstance().getHexFileEraseAddr(file);
					} catch (CH573OTAException e) {
						updateFinished(false, e.getMessage());
						return;
					}
				}
				MyLog.i("my_tag", String.format("activate module: image %s at 0x%x, erase from 0x%x", info.getType(), info.getOffset(), eraseAddr));
				CH573OTAManager.getInstance().start(eraseAddr, file, info, new cn.wch.blelib.ch573.ota.callback.IProgress() {
					@Override
					public void onEraseStart() {
					}

					@Override
					public void onEraseFinish() {
					}

					@Override
					public void onProgramStart() {
					}

					@Override
					public void onProgramProgress(int curPos, int totalSize) {
						progress(curPos * 100 / totalSize / 2);
					}

					@Override
					public void onProgramFinish() {
					}

					@Override
					public void onVerifyStart() {
					}

					@Override
					public void onVerifyProgress(int curPos, int totalSize) {
						progress(curPos * 100 / totalSize / 2 + 50);
					}

					@Override
					public void onVerifyFinish() {
					}

					@Override
					public void onEnd() {
						updateFinished(true, getString(R.string.upgrade_success));
					}

					@Override
					public void onCancel() {
						updateFinished(false, getString(R.string.upgrade_fail));
					}

					@Override
					public void onError(String errStr) {
						updateFinished(false, getString(R.string.upgrade_fail) + "\n" + errStr);
					}
				});
			}
		}).start();
	}

	private void progress(int percent) {
		Message.obtain(myHandler, MSG_ON_PROGRESS, percent, 0).sendToTarget();
	}

	/** Ends the session with the module and shows the result (arg1 100 = success). */
	private void updateFinished(boolean success, String text) {
		boolean wasUpdating = isUpdating;
		isUpdating = false;
		if (moduleAddress != null) {
			String mac = moduleAddress;
			moduleAddress = null;
			try {
				CH573OTAManager.getInstance().disconnect(mac, false);
			} catch (BLELibException e) {
				MyLog.i("my_tag", "activate module: " + e.getMessage());
			}
		}
		MyLog.i("my_tag", "activate module update " + (success ? "done" : "failed") + (wasUpdating ? "" : " before flashing") + ": " + text);
		Message.obtain(myHandler, MSG_ON_UPDATE_FINISHED, success ? 100 : 0, 0, text).sendToTarget();
	}

	private final Handler myHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case DOWN_LOAD_FILES_SUCCESS:
					if (CommonUtils.isBinFilePidVidEqualDevice(1, mContext, 7, updateFilePath,
							MyApplication.getmDeviceInfos().getActivateModuleDeviceVid(),
							MyApplication.getmDeviceInfos().getActivateModuleDevicePid())) {
						MyApplication.showToast(getString(R.string.update_fw_tip2));
						if (mCheckingDialog.isShowing()) {
							mCheckingDialog.dismiss();
						}
					} else {
						delUpdateFile();
						sendEmptyMessage(DOWN_LOAD_FILES_FAIL);
					}
					break;
				case DOWN_LOAD_FILES_FAIL:
					MyApplication.showToast(getString(R.string.location_list12));
					needNotUpdate();
					break;
				case MSG_ON_START_CONNECT:
					stopScan();
					connect((BluetoothDevice) msg.obj);
					break;
				case MSG_ON_SCAN_TIMEOUT:
					stopScan();
					if (mCheckingDialog.isShowing()) {
						mCheckingDialog.dismiss();
					}
					MyApplication.showToast(getString(R.string.fw766_module_not_found));
					break;
				case MSG_ON_PROGRESS:
					customDialog2.setProgress(msg.arg1);
					break;
				case MSG_ON_UPDATE_FINISHED:
					// the message is recycled once handled: the dialog keeps its own copy
					final boolean success = msg.arg1 == 100;
					if (customDialog2.isShowing()) {
						customDialog2.dismiss();
					}
					if (mCheckingDialog.isShowing()) {
						mCheckingDialog.dismiss();
					}
					if (isFinishing()) {
						break;
					}
					customDialog1 = new CustomDialog1.Builder(mContext).setMessage(msg.obj.toString())
							.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									customDialog1.dismiss();
									if (success && FirstPageActivity.getInstance() != null) {
										FirstPageActivity.getInstance().setIsUpdateActivateModuleFW(true);
									}
									finish();
								}
							}).create();
					customDialog1.setCanceledOnTouchOutside(false);
					customDialog1.show();
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		if (isScanning) {
			stopScan();
		}
		myHandler.removeCallbacksAndMessages(null);
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// no way back while the module is being written
		if (keyCode == KeyEvent.KEYCODE_BACK && isUpdating) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
