/*
 * Checks a server for firmware that fits the connected device, downloads the chosen image to one
 * private file, and flashes it over BLE by one of two paths. On the double-bank path, the app's
 * own link service enables notifications and writes an image-info command. The reply arrives in
 * myHandler, which sends an erase command with timed resends and then streams the buffered file
 * through CH573OTAUtils. On the other path, the device is switched to DFU mode and scanned for by
 * name. It is then connected through CH573OTAManager, its current image info is read, and a hex or
 * bin upgrade runs on an RxJava worker thread while progress is posted to a dialog on the main
 * thread. myHandler orders these steps on the main thread, and they share updateFilePath,
 * mFWInfo763, currentImageInfo and OTA_766_ERASE_ADDRESS.
 */
package com.qx.qgbox.activity;

import android.Manifest;
import android.Manifest.permission;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.wch.blelib.ch573.CH573BluetoothManager;
import cn.wch.blelib.ch573.callback.ConnectStatus;
import cn.wch.blelib.ch573.callback.ScanResult;
import cn.wch.blelib.ch573.ota.CH573OTAManager;
import cn.wch.blelib.ch573.ota.entry.CurrentImageInfo;
import cn.wch.blelib.ch573.ota.entry.ImageType;
import cn.wch.blelib.ch573.ota.exception.CH573OTAException;
import cn.wch.blelib.ch573.ota.util.FileParseUtil;
import cn.wch.blelib.exception.BLELibException;

import com.qx.qgbox.R;
import com.qx.qgbox.adapters.Fw763ListItemsAdapter;
import com.qx.qgbox.entitys.FWInfo;
import com.qx.qgbox.inative.IProgress;
import com.qx.qgbox.service.bluetoothdevmanager;
import com.qx.qgbox.utils.BlueCmdManager;
import com.qx.qgbox.utils.CH573OTAUtils;
import com.qx.qgbox.utils.CommonUtils;
import com.qx.qgbox.utils.DialogUtil;
import com.qx.qgbox.utils.HttpUrlConfig;
import com.qx.qgbox.utils.MyLog;
import com.qx.qgbox.utils.OkHttpUtil;
import com.qx.qgbox.views.CheckingDialog;
import com.qx.qgbox.views.CustomDialog1;
import com.qx.qgbox.views.LoadingAPPDialog;
import com.qx.qgbox.views.MyCustomDialog;
import com.qx.qgbox.views.WarningDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateFirmwareActivity766 extends BaseActivity {

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at the activity being
	 * destroyed, so an older instance's teardown cannot erase a newer one.
	 */
	private static UpdateFirmwareActivity766 instance;
	private Context mContext;
	private Fw763ListItemsAdapter mFw763ListItemsAdapter;
	private Activity mActivity;
	private LinearLayout ll_main;
	private RelativeLayout iv_back;
	private TextView location_disabled;
	private Button tv_update_fw;
	private TextView tv_new;
	private LinearLayout ll_update_info;

	/**
	 * Timestamps for the 3000 ms guard in downLoadFile; lastClickTime starts at 0, so the first
	 * call always passes.
	 */
	long lastClickTime = 0, currentClickTime = 0;

	/**
	 * updateFilePath is the single download target that both flashing paths read; every download
	 * deletes it first and then writes it again.
	 */
	private String updateFilePath = "", downLoadUpdateFileUrl = "";
	/**
	 * The adapter shares this list and stateChecked, and they are read together by index:
	 * stateChecked.get(i) marks whether entry i has the selected version.
	 */
	protected ArrayList<FWInfo> mFWInfo763List = new ArrayList<FWInfo>();
	/**
	 * Null until a server response is parsed; checkFirstFW and list clicks replace it, and the
	 * download, the id check and the warning tip all read it.
	 */
	protected FWInfo mFWInfo763;
	private ListView fw_list;
	private MyCustomDialog mMyCustomDialog;
	private CheckingDialog mCheckingDialog;
	private CustomDialog1 customDialog1;
	private LoadingAPPDialog customDialog2;
	private ArrayList<Boolean> stateChecked = new ArrayList<Boolean>();
	private String locale;
	public static final String TAG = "UFW766";
	private bluetoothdevmanager mBluetoothLeService;

	public static UpdateFirmwareActivity766 getInstance() {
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
		mActivity = this;
		locale = Locale.getDefault().toString();

		// Fixed file under the app's private files directory, so the path itself is always a
		// non-empty string.
		updateFilePath = mContext.getApplicationContext().getFilesDir() + File.separator + "ota766" + ".bin";

		mCheckingDialog = new CheckingDialog(mContext);
		mCheckingDialog.setCancelable(false);
		mCheckingDialog.setCanceledOnTouchOutside(false);
		initView();

		// 2、使用这个属性，来判断设备是否支持BLE。
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
			finish();
		}
		// 3、通过BluetoothManager 得到 BluetoothAdapter
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();

		// 4、BluetoothAdapter为null说明当前设备不支持BLE蓝牙。
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		initListener();
		checkSelfPermission();
		// The server check starts 500 ms later through MSG_ON_CHECKING_FW_ON_SERVER, so it runs as
		// a handler message rather than inside onCreate.
		myHandler.sendEmptyMessageDelayed(MSG_ON_CHECKING_FW_ON_SERVER, 500);

		// Only double-bank devices take the link service here, and notification setup runs on a
		// plain thread because pollThread sleeps around the call.
		if(CommonUtils.isDoubleBankOta766(MyApplication.getmDeviceInfos().getDevicePid(), MyApplication.getmDeviceInfos().getDeviceVid())) {
			mBluetoothLeService = bluetoothdevmanager.getService();
			pollThread run = new pollThread();
			new Thread(run).start();
		}
	}

	/**
	 * Holds the whole image loaded in the MSG_ON_GET_CURRENT_IMAGE_INFO_SUCCESS case; startOTA766
	 * streams it and has nothing to send before that case succeeds.
	 */
	private ByteBuffer byteBuffer = null;

	private void startOTA766() {

		// Streams byteBuffer from OTA_766_ERASE_ADDRESS with the app's update MTU; the IProgress
		// callbacks report through update and updateFinished, and both of those post to myHandler,
		// so the callbacks may come from any thread.
		CH573OTAUtils.startOTA(mBluetoothLeService, byteBuffer, OTA_766_ERASE_ADDRESS, new IProgress() {
			@Override
			public void onProgramStart () {
			}

			@Override
			public void onProgramProgress ( int done, int total){
				// The percentage comes from integer division, for example done 2048 of total 8192
				// gives 204800 / 8192 = 25.
				update((done * 100) / total);
			}
			@Override
			public void onError (String s){
				// Clearing the image info makes the hex and bin paths refuse to start until
				// getTargetImageInfo reads it again.
				currentImageInfo = null;
				updateFinished(mContext.getResources().getString(R.string.upgrade_fail) + "\n" + s);
			}

			@Override
			public void onEnd () {
				updateFinished(mContext.getResources().getString(R.string.upgrade_success));

				MyLog.i("my_tag", "update success!\r\n");
				MyLog.i("my_tag", "Complete!");
			}
		}, MyApplication.getUpdateMtu());
	}

	/**
	 * 申请系统定位权限
	 */
	private void checkSelfPermission() {
		// While system location is off, only the banner is shown and no permission is requested;
		// tapping the banner opens settings, and onActivityResult runs this check again.
		if (!CommonUtils.isLocServiceEnable(mContext)) {
			location_disabled.setVisibility(View.VISIBLE);
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				location_disabled.setVisibility(View.GONE);
				// 检查权限顺序，ACCESS_COARSE_LOCATION->ACCESS_FINE_LOCATION->WRITE_EXTERNAL_STORAGE
				int permissionACCESS_COARSE_LOCATION = ContextCompat.checkSelfPermission(mContext,
						permission.ACCESS_COARSE_LOCATION);
				int lacationFineLocation = ContextCompat.checkSelfPermission(mContext,
						permission.ACCESS_FINE_LOCATION);
				int lacationWRITE_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(mContext,
						permission.WRITE_EXTERNAL_STORAGE);
				if (permissionACCESS_COARSE_LOCATION != PackageManager.PERMISSION_GRANTED
						|| lacationFineLocation != PackageManager.PERMISSION_GRANTED
						|| lacationWRITE_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED) {
					// The request uses REQUEST_ACTION_LOCATION, but onRequestPermissionsResult
					// only delegates to super, so the grant result changes nothing in this class.
					ActivityCompat.requestPermissions(mActivity,
							new String[] { permission.ACCESS_COARSE_LOCATION, permission.ACCESS_FINE_LOCATION,
									permission.WRITE_EXTERNAL_STORAGE },
							REQUEST_ACTION_LOCATION);
				}
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * The dialog shown here is closed by needNotUpdate or by a successful id check after download.
	 * Mode 0 sends type "0" and rows "1", and any other mode sends type "1" and rows "0".
	 */
	protected void checkFWVersionOnServer() {
		mCheckingDialog.show();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("blename", MyApplication.getmDeviceInfos().getmBluetoothName());
		map.put("model", MyApplication.getmDeviceInfos().getProjectName());
		map.put("pid", MyApplication.getmDeviceInfos().getDevicePid());
		map.put("vid", MyApplication.getmDeviceInfos().getDeviceVid());
		map.put("type", (MyApplication.getmDeviceInfos().getDeviceMode() == 0) ? "0" : "1");
		map.put("rows", (MyApplication.getmDeviceInfos().getDeviceMode() == 0) ? "1" : "0");
		map.put("icname", MyApplication.getmDeviceInfos().getDeviceParam());
		if (MyApplication.getmDeviceInfos().getmConnectionState() == 0
				|| !CommonUtils.isStringValid(MyApplication.getmDeviceInfos().getProjectName())) {
			// With no connection or no project name, no request is made; the failure message
			// arrives after 1500 ms, so the checking dialog shows briefly before needNotUpdate
			// hides it.
			myHandler.sendEmptyMessageDelayed(MSG_ON_REQUEST_FW_FAIL, 1500);
		} else {
			// The response body reaches the MSG_ON_REQUEST_FW_SUCCESS case as a String in msg.obj,
			// where it is parsed as JSON.
			OkHttpUtil.postRequest(myHandler, MSG_ON_REQUEST_FW_SUCCESS, MSG_ON_REQUEST_FW_FAIL,
					HttpUrlConfig.POST_GET_FW_INFO, map);
		}
	}

	private void initDialog() {
		mMyCustomDialog = new MyCustomDialog(mContext);
		customDialog2 = new LoadingAPPDialog.Builder(mContext).create();
		customDialog2.setCanceledOnTouchOutside(false);
	}

	private void initView() {
		initDialog();
		ll_main = findViewById(R.id.ll_main);
		location_disabled = findViewById(R.id.location_disabled);
		tv_update_fw = findViewById(R.id.tv_update_fw);
		tv_new = findViewById(R.id.tv_new);
		iv_back = findViewById(R.id.iv_back);
		ll_update_info = findViewById(R.id.ll_update_info);
		ll_update_info = findViewById(R.id.ll_update_info);
		fw_list = findViewById(R.id.fw_list);

		// The adapter gets the same list objects that checkFirstFW later fills, and refresh is
		// called after they change.
		mFw763ListItemsAdapter = new Fw763ListItemsAdapter(mContext, mFWInfo763List, stateChecked);
		fw_list.setAdapter(mFw763ListItemsAdapter);
		fw_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The check mark always moves, but a new download starts only when the tapped
				// version differs from the current selection; mFWInfo763 is set whenever the list
				// has entries, so it is non-null here.
				mFw763ListItemsAdapter.setItemsChecked(position);
				if (!mFWInfo763.getVersionCode().equalsIgnoreCase(mFWInfo763List.get(position).getVersionCode())) {
					mFWInfo763 = mFWInfo763List.get(position);

					downLoadUpdateFileUrl = mFWInfo763.getUrl();
					MyLog.i("my_tag", "---downLoadUpdateFileUrl = " + downLoadUpdateFileUrl);
					// Deleting before downloading means a failed download leaves no file, so the
					// update button's file check refuses to start.
					delUpdateFile(updateFilePath);
					OkHttpUtil.downLoadFile(myHandler, DOWN_LOAD_FILES_SUCCESS, DOWN_LOAD_FILES_FAIL,
							downLoadUpdateFileUrl, updateFilePath);
				}
			}
		});
	}

	/**
	 * Connect timeout in milliseconds passed to CH573OTAManager.connect; when it runs out,
	 * OnConnectTimeout is called.
	 */
	private final static int CONNECT_TIME = 15000;
	private boolean isScanning = false;

	private void initListener() {
		tv_update_fw.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MyLog.i("my_tag", "----mConnectionState = " + MyApplication.getmDeviceInfos().getmConnectionState());
				// Connection state 0 blocks the update with a tip; any other value goes on to the
				// file checks.
				if (MyApplication.getmDeviceInfos().getmConnectionState() == 0) {
					MyApplication.showToast(mContext.getResources().getString(R.string.update_fw_tip8));
				} else {
					if (CommonUtils.isStringValid(updateFilePath)) {
						if (CommonUtils.isFilesExists(updateFilePath)) {
							// Entries flagged with isPopTip 1 first show a warning whose confirm
							// button calls startUpdateFW; the tip is Chinese for zh_CN, zh_HK and
							// zh_TW locales and English otherwise.
							if (mFWInfo763 != null && mFWInfo763.getIsPopTip() == 1) {
								showWarning((locale.contains("zh_CN") || locale.contains("zh_HK")
										|| locale.contains("zh_TW")) ? mFWInfo763.getSpecialTip()
										: mFWInfo763.getSpecialTipEn());
							} else {
								startUpdateFW();
							}
						} else {
							MyApplication.showToast(mContext.getResources().getString(R.string.update_fw_tip5));
						}
					} else {
						MyApplication.showToast(mContext.getResources().getString(R.string.update_fw_tip6));
					}
				}

			}
		});
		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		location_disabled.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivityForResult(intent, REQUEST_ACTION_LOCATION_SOURCE_SETTINGS);
			}
		});
	}

	private WarningDialog mWarningDialog;

	/** Starts flashing the downloaded file: in place over the app's link, or in DFU mode. */
	protected void startUpdateFW() {
		// The double-bank path only writes the image-info request here; it goes on when
		// MSG_ON_GET_CURRENT_IMAGE_INFO_SUCCESS reaches myHandler with the response bytes.
		if(CommonUtils.isDoubleBankOta766(MyApplication.getmDeviceInfos().getDevicePid(), MyApplication.getmDeviceInfos().getDeviceVid())) {
			mBluetoothLeService.write766OTABleData(CH573OTAUtils.getImageInfoCommand());
		}else{
			// The DFU path moves the erase address from its default 0x1000 to 0x30000 for the rest
			// of the activity's life, then scans 500 ms after the mode change.
			OTA_766_ERASE_ADDRESS = 0x30000;
			BlueCmdManager.changeDeviceToDfuMode();
			myHandler.sendEmptyMessageDelayed(MSG_ON_START_SCAN, 500);
		}
	}

	private void showWarning(String str) {
		if (mWarningDialog == null) {
			mWarningDialog = new WarningDialog(mActivity);
		}
		// The confirm action is bound again on each show, and dismissing clears the field, so the
		// next warning builds a new dialog.
		mWarningDialog.setClickListener(() -> startUpdateFW());
		mWarningDialog.setOnDismissListener(dialog -> mWarningDialog = null);
		if (!mWarningDialog.isShowing())
			mWarningDialog.show();
		// The text is set after show, so a dialog that is already showing gets its text replaced.
		mWarningDialog.initUI(str);
	}

	private static final int REQUEST_ACTION_LOCATION = 202109;
	private static final int REQUEST_ACTION_LOCATION_SOURCE_SETTINGS = 202111;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ACTION_LOCATION_SOURCE_SETTINGS) {
			checkSelfPermission();
		}
	}

	/**
	 * Results go to mScanResult; isScanning is set before the call and cleared again if the
	 * library throws, so onDestroy stops only a scan that started.
	 */
	private void startScan() {
		if (!CommonUtils.isBluetoothAdapterOpened()) {
			MyApplication.showToast("请先打开蓝牙");
			return;
		}
		MyLog.i("my_tag", "开始扫描");
		isScanning = true;
		try {
			CH573BluetoothManager.getInstance().startScan(mScanResult);
		} catch (BLELibException e) {
			e.printStackTrace();
			isScanning = false;
			MyApplication.showToast(e.getMessage());
		}
	}

	void stopScan() {
		isScanning = false;
		MyLog.i("my_tag", "停止扫描");
		try {
			CH573BluetoothManager.getInstance().stopScan();
		} catch (BLELibException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Pending delayed messages such as erase resends and scan starts are dropped first, so
		// none of them runs against a destroyed activity.
		myHandler.removeCallbacksAndMessages(null);
		if (isScanning) {
			stopScan();
		}
		// mConnectMac is set as soon as a connect is attempted, so the device is disconnected here
		// even if the connection never completed.
		if (mConnectMac != null) {
			try {
				CH573OTAManager.getInstance().disconnect(mConnectMac, false);
			} catch (BLELibException e) {
				e.printStackTrace();
			}
		}
		if (mCheckingDialog != null && mCheckingDialog.isShowing()) {
			mCheckingDialog.dismiss();
		}
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	private String mConnectMac;

	private void connect(BluetoothDevice mBleDevice) {
		mConnectMac = mBleDevice.getAddress();
		try {
			// The callbacks may come off the main thread, so dialog work goes through
			// runOnUiThread; a successful connect goes on to getTargetImageInfo, which reads the
			// image info before flashing.
			CH573OTAManager.getInstance().connect(mBleDevice.getAddress(), CONNECT_TIME, new ConnectStatus() {
				@Override
				public void OnError(Throwable throwable) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogUtil.getInstance().hideLoadingDialog();
						}
					});
					MyApplication.showToast(throwable.getMessage());
				}

				@Override
				public void OnConnecting() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogUtil.getInstance().showLoadingDialog(mActivity, "正在连接");
						}
					});
				}

				@Override
				public void OnConnectSuccess(String macAddress) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogUtil.getInstance().hideLoadingDialog();
							MyLog.i("my_tag","OnConnectSuccess");
							getTargetImageInfo();
						}
					});
				}

				@Override
				public void onInvalidDevice(String macAddress) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogUtil.getInstance().hideLoadingDialog();
							MyApplication.showToast("该设备不是目标设备CH573");
							try {
								// A device that connects but is rejected as a target is
								// disconnected at once, and no upgrade starts for it.
								CH573OTAManager.getInstance().disconnect(mBleDevice.getAddress(), false);
							} catch (BLELibException e) {
								e.printStackTrace();
							}
						}
					});
				}

				@Override
				public void OnConnectTimeout(String macAddress) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogUtil.getInstance().hideLoadingDialog();
						}
					});
					MyApplication.showToast("连接超时");
				}

				@Override
				public void OnDisconnect(String macAddress, int status) {

					MyApplication.showToast("蓝牙已断开连接");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}
					});
				}

			});
		} catch (BLELibException e) {
			e.printStackTrace();
		}
	}

	private CurrentImageInfo currentImageInfo;

	private ScanResult mScanResult = new ScanResult() {
		@Override
		public void onResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
			// Devices with no name are skipped; each result named OTA_BM766 (case ignored) posts a
			// connect message, and that handler case stops the scan before connecting.
			if (CommonUtils.isStringValid(device.getName())){
				if (device.getName().equalsIgnoreCase("OTA_BM766")) {
					Message msg = new Message();
					msg.what = MSG_ON_START_CONNECT;
					msg.obj = device;
					myHandler.sendMessage(msg);
				}
			}
		}

	};

	/**
	 * Hex files take their erase address from the file itself, and bin files use
	 * OTA_766_ERASE_ADDRESS; a file that is neither starts no upgrade.
	 */
	public void startUpgrade(File targetFile) {
		if (FileParseUtil.isHexFile(targetFile)) {
			startHexFileUpgrade(targetFile);
		} else if (FileParseUtil.isBinFile(targetFile)) {
			startBinFileUpgrade(targetFile, OTA_766_ERASE_ADDRESS);
		}
		MyLog.i("my_tag","other type file");
	}
	private void startHexFileUpgrade(File targetFile) {
		MyLog.i("my_tag","startHexFileUpgrade");
		// The checks and the blocking CH573OTAManager.start run on a new thread, and the observer
		// runs on the main thread; progress goes through update and not through the emitter.
		Observable.create(new ObservableOnSubscribe<String>() {
			@Override
			public void subscribe(ObservableEmitter<String> emitter) throws Exception {
				if(currentImageInfo == null){
					emitter.onError(new Throwable("image 信息为空"));
					return;
				}
				if (targetFile == null) {
					emitter.onError(new Throwable("未选择升级固件"));
					return;
				}
				// The permission check fails only when both read and write are denied; if either
				// one is granted, the upgrade goes on.
				if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
						ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					emitter.onError(new Throwable("没有读写文件的权限"));
					return;
				}

				int eraseStartAddr;
				try {
					// An erase address that cannot be parsed ends the stream with an error before
					// any erase starts.
					eraseStartAddr = CH573OTAManager.getInstance().getHexFileEraseAddr(targetFile);
				} catch (CH573OTAException e) {
					emitter.onError(new Throwable("解析擦除起始地址失败"));
					return;
				}
				MyLog.i("my_tag",String.format("hex文件擦除起始地址：0x%x", eraseStartAddr));
				CH573OTAManager.getInstance().start(eraseStartAddr, targetFile, currentImageInfo, new cn.wch.blelib.ch573.ota.callback.IProgress() {
					@Override
					public void onEraseStart() {
						emitter.onNext("erase start!\r\n");
					}

					@Override
					public void onEraseFinish() {
						emitter.onNext("erase finish!\r\n");
					}

					@Override
					public void onProgramStart() {
						emitter.onNext("program start!\r\n");
					}

					@Override
					public void onProgramProgress(int curPos, int totalSize) {
						// Programming fills the first half of the bar, for example curPos 500 of
						// 1000 gives 500*100/1000/2 = 25.
						update((curPos * 100) / totalSize / 2);
					}

					@Override
					public void onProgramFinish() {
						emitter.onNext("program finish!\r\n");
					}

					@Override
					public void onVerifyStart() {
						emitter.onNext("verify start!\r\n");
					}

					@Override
					public void onVerifyProgress(int curPos, int totalSize) {
						// Verification fills the second half, for example curPos 500 of 1000 gives
						// 25 + 50 = 75, and a finished verify gives 100.
						update((curPos * 100) / totalSize / 2 + 50);
					}

					@Override
					public void onVerifyFinish() {
						emitter.onNext("verify finish!\r\n");
					}

					@Override
					public void onEnd() {
						emitter.onNext("end!\r\n");
						emitter.onComplete();
					}

					@Override
					public void onCancel() {
						emitter.onNext("cancel!\r\n");
						// A cancel is turned into an error, so the observer shows it as an upgrade
						// failure with that message.
						emitter.onError(new Throwable("取消升级"));
					}

					@Override
					public void onError(String errStr) {
						MyLog.i("my_tag","onError :" + errStr);
						emitter.onNext(errStr + "\r\n");
						emitter.onError(new Throwable(errStr));
					}
				});
			}
		})
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<String>() {
					@Override
					public void onSubscribe(Disposable d) {
						// onSubscribe runs on the thread that calls subscribe, which is the
						// handler's main thread, so the progress dialog is reset to 0 and shown
						// before the worker thread starts.
						if (mMyCustomDialog != null && mMyCustomDialog.isShowing()) {
							mMyCustomDialog.dismiss();
						}
						if (customDialog2 == null) {
							customDialog2 = new LoadingAPPDialog(mContext);
						}
						if (customDialog2.isShowing()) {
							customDialog2.dismiss();
						}

						customDialog2.setProgress(0);
						customDialog2.show();
					}

					@Override
					public void onNext(String s) {
						MyLog.i("my_tag","onNext :" + s);
					}

					@Override
					public void onError(Throwable e) {
						// Any failure clears the image info, so a retry must read it again from
						// the device first.
						currentImageInfo = null;
						MyLog.i("my_tag",e.getMessage());
						updateFinished(mContext.getResources().getString(R.string.upgrade_fail) + "\n" + e.getMessage());
						MyApplication.showToast(e.getMessage());
					}

					@Override
					public void onComplete() {
						updateFinished(mContext.getResources().getString(R.string.upgrade_success));
						MyLog.i("my_tag", "update success!\r\n");
						MyLog.i("my_tag","Complete!");

					}
				});
	}

	/**
	 * The default erase start for the double-bank erase command, startOTA766 and bin upgrades;
	 * startUpdateFW's DFU branch raises it to 0x30000 and nothing sets it back.
	 */
	private int OTA_766_ERASE_ADDRESS = 0x1000;

	/**
	 * Same flow as startHexFileUpgrade, except the erase address is given by the caller and not
	 * parsed from the file.
	 */
	private void startBinFileUpgrade(File targetFile,int eraseAddr) {
		MyLog.i("my_tag","startBinFileUpgrade");
		MyLog.i("my_tag",String.format(Locale.getDefault(),"bin文件擦除地址：0x%x", eraseAddr));
		Observable.create(new ObservableOnSubscribe<String>() {
			@Override
			public void subscribe(ObservableEmitter<String> emitter) throws Exception {
				if(currentImageInfo == null){
					emitter.onError(new Throwable("image 信息为空"));
					return;
				}
				if (targetFile == null) {
					emitter.onError(new Throwable("未选择升级固件"));
					return;
				}
				if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
						ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					emitter.onError(new Throwable("没有读写文件的权限"));
					return;
				}

				CH573OTAManager.getInstance().start(eraseAddr, targetFile,currentImageInfo, new cn.wch.blelib.ch573.ota.callback.IProgress() {
					@Override
					public void onEraseStart() {
						emitter.onNext("erase start!\r\n");
					}

					@Override
					public void onEraseFinish() {
						emitter.onNext("erase finish!\r\n");
					}

					@Override
					public void onProgramStart() {
						emitter.onNext("program start!\r\n");
					}

					@Override
					public void onProgramProgress(int curPos, int totalSize) {
						update((curPos * 100) / totalSize / 2);
					}

					@Override
					public void onProgramFinish() {
						emitter.onNext("program finish!\r\n");
					}

					@Override
					public void onVerifyStart() {
						emitter.onNext("verify start!\r\n");
					}

					@Override
					public void onVerifyProgress(int curPos, int totalSize) {
						update((curPos * 100) / totalSize / 2 + 50);
					}

					@Override
					public void onVerifyFinish() {
						emitter.onNext("verify finish!\r\n");
					}

					@Override
					public void onEnd() {
						emitter.onNext("end!\r\n");
						emitter.onComplete();
					}

					@Override
					public void onCancel() {
						emitter.onNext("cancel!\r\n");
						emitter.onError(new Throwable("取消升级"));
					}

					@Override
					public void onError(String errStr) {
						MyLog.i("my_tag","onError :" + errStr);
						emitter.onNext(errStr + "\r\n");
						emitter.onError(new Throwable(errStr));
					}
				});
			}
		})
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<String>() {
					@Override
					public void onSubscribe(Disposable d) {
						if (mMyCustomDialog != null && mMyCustomDialog.isShowing()) {
							mMyCustomDialog.dismiss();
						}
						if (customDialog2 == null) {
							customDialog2 = new LoadingAPPDialog(mContext);
						}
						if (customDialog2.isShowing()) {
							customDialog2.dismiss();
						}

						customDialog2.setProgress(0);
						customDialog2.show();
					}

					@Override
					public void onNext(String s) {
						MyLog.i("my_tag","onNext :" + s);
					}

					@Override
					public void onError(Throwable e) {
						currentImageInfo = null;
						MyLog.i("my_tag",e.getMessage());
						updateFinished(mContext.getResources().getString(R.string.upgrade_fail) + "\n" + e.getMessage());
						MyApplication.showToast(e.getMessage());
					}

					@Override
					public void onComplete() {
						updateFinished(mContext.getResources().getString(R.string.upgrade_success));
						MyLog.i("my_tag", "update success!\r\n");
						MyLog.i("my_tag","Complete!");
					}
				});
	}

	/**
	 * Posting to myHandler lets the flashing callbacks call this from any thread; the dialog
	 * replaces the progress dialog and shows the result text.
	 */
	private void updateFinished(final String str) {
		myHandler.post(new Runnable() {
			@Override
			public void run() {
				if (customDialog2 != null && customDialog2.isShowing()) {
					customDialog2.dismiss();
				}
				if (mMyCustomDialog == null)
					mMyCustomDialog = new MyCustomDialog(mContext);
				mMyCustomDialog.initUI(mContext.getResources().getDrawable(R.mipmap.ic_launcher),
						getString(R.string.op46), str, getString(R.string.cancel), getString(R.string.sure), true,
						Gravity.CENTER);
				mMyCustomDialog.setClicklistener(new MyCustomDialog.ClickListenerInterface() {
					@Override
					public void doConfirm() {
						// the home screen takes code 22 as "firmware updated"
						if (str.equals(getString(R.string.upgrade_success)) && FirstPageActivity.mUiHandler != null) {
							FirstPageActivity.mUiHandler.sendEmptyMessage(22);
						}
						finish();
					}

					@Override
					public void doCancel() {
					}
				});
				mMyCustomDialog.showAtLocation(ll_main, Gravity.CENTER, 0, 0);
			}
		});
	}


	/**
	 * Progress is posted to the main thread; customDialog2 is built in initDialog, so it is not
	 * null after onCreate.
	 */
	private void update(final int progress) {
		myHandler.post(new Runnable() {
			@Override
			public void run() {
				customDialog2.setProgress(progress);
			}
		});
	}

	/**
	 * getCurrentImageInfo is a blocking call, so it runs on a new thread; a null result is
	 * reported as an error, and success posts MSG_ON_START_UPDATE, which leads to startUpgrade.
	 */
	private void getTargetImageInfo() {
		Observable.create(new ObservableOnSubscribe<String>() {
			@Override
			public void subscribe(ObservableEmitter<String> emitter) throws Exception {
				currentImageInfo = CH573OTAManager.getInstance().getCurrentImageInfo();
				if (currentImageInfo == null) {
					emitter.onError(new Throwable("获取Image信息失败"));
					return;
				}
				emitter.onComplete();
			}
		})
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<String>() {
					@Override
					public void onSubscribe(Disposable d) {
						DialogUtil.getInstance().showLoadingDialog(mActivity, "获取Image信息...");
					}

					@Override
					public void onError(Throwable e) {
						DialogUtil.getInstance().hideLoadingDialog();
						MyLog.i("my_tag", e.getMessage());
						MyApplication.showToast(e.getMessage());
					}

					@Override
					public void onComplete() {
						DialogUtil.getInstance().hideLoadingDialog();
						myHandler.sendEmptyMessage(MSG_ON_START_UPDATE);
					}

					@Override
					public void onNext(String s) {
					}
				});
	}

	/****************************************
	 ** 消息事件 ************
	 ****************************************/
	public static final int MSG_ON_UPDATE_FINISHED = 202101;
	public static final int DOWN_LOAD_FILES_SUCCESS = 202102;
	public static final int DOWN_LOAD_FILES_FAIL = 202103;
	public static final int MSG_ON_REQUEST_FW_SUCCESS = 202104;
	public static final int MSG_ON_REQUEST_FW_FAIL = 202105;
	public static final int MSG_ON_CHECKING_FW_ON_SERVER = 202106;
	public static final int MSG_ON_START_CONNECT = 202107;
	public static final int MSG_ON_START_UPDATE = 202108;
	public static final int MSG_ON_START_SCAN = 202110;
	public static final int MSG_ON_GET_CURRENT_IMAGE_INFO_SUCCESS = 202112;
	public static final int MSG_ON_SEND_CMD_DATA_SUCCESS = 202113;
	public static final int MSG_ON_LOST_DATA = 202114;
	public static final int MSG_ON_SEND_AGAIN = 202115;
	/**
	 * Counts erase resends for the current erase command and is reset to 0 each time a new erase
	 * is sent.
	 */
	private int reSendNum = 0;
	private Lock lock = new ReentrantLock();

	/**
	 * Built with no Looper argument during activity construction, so it handles every step on the
	 * main thread; MSG_ON_GET_CURRENT_IMAGE_INFO_SUCCESS, MSG_ON_SEND_CMD_DATA_SUCCESS and
	 * MSG_ON_LOST_DATA are not sent anywhere in this class and arrive through getMyHandler.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int i = 0;
			switch (msg.what) {
			case MSG_ON_REQUEST_FW_SUCCESS: {
				try {
					JSONObject json = new JSONObject((String) msg.obj);
					// Only code 1000 counts as success; mode 0 expects an array of entries in
					// data, and other modes expect one object.
					if (json.getInt("code") == 1000) {
						if (MyApplication.getmDeviceInfos().getDeviceMode() == 0) {
							JSONArray jsonArray = json.getJSONArray("data");
							if (jsonArray.length() > 0) {
								for (i = 0; i < jsonArray.length(); i++) {
									mFWInfo763List.add(new FWInfo((JSONObject) jsonArray.get(i)));
								}
							}
							checkFirstFW();
							if (mFWInfo763List.size() > 0) {
								downLoadFile();
							} else {
								needNotUpdate();
							}
						} else {
							// Two FWInfo objects are built from the same JSON, so checkFirstFW
							// then selects the list's copy, which has the same version as the
							// first.
							JSONObject dataJs = new JSONObject(json.getString("data"));
							mFWInfo763 = new FWInfo(dataJs);
							mFWInfo763List.add(new FWInfo(dataJs));
							checkFirstFW();
							// A missing version or URL means no update is offered, even though the
							// entry is already in the list.
							if (!CommonUtils.isStringValid(mFWInfo763.getVersionCode())
									|| !CommonUtils.isStringValid(mFWInfo763.getUrl())) {
								needNotUpdate();
							} else {
								downLoadFile();
							}
						}
					} else {
						needNotUpdate();
					}
				} catch (Exception e) {
					e.printStackTrace();
					needNotUpdate();
				}
			}
				break;
			case MSG_ON_REQUEST_FW_FAIL: {
				MyLog.i("my_tag", "加载服务器分位列表失败！");
				needNotUpdate();
			}
			break;
			case MSG_ON_UPDATE_FINISHED: {
				// The message is recycled once handled, so its result is kept for the dialog button.
				final int updateResult = msg.arg1;
				// The result text travels in msg.obj, and arg1 equal to 100 is the only value that
				// signals success to the home screen.
				if (customDialog2 != null && customDialog2.isShowing()) {
					customDialog2.dismiss();
				}
				FirstPageActivity.getInstance().setIsUpdateFW(true);
				customDialog1 = new CustomDialog1.Builder(mContext).setMessage(msg.obj.toString())
						.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								customDialog1.dismiss();
								if (FirstPageActivity.getInstance().mUiHandler != null) {
									if (updateResult == 100) {
										FirstPageActivity.getInstance().mUiHandler
												.sendEmptyMessage(22);
									}
								}
								finish();
							}
						}).create();
				customDialog1.setCanceledOnTouchOutside(false);
				customDialog1.show();
			}
				break;
			case DOWN_LOAD_FILES_FAIL: {
				MyApplication.showToast(mContext.getResources().getString(R.string.location_list12));
				needNotUpdate();
			}
			break;
			case DOWN_LOAD_FILES_SUCCESS: {
				// The downloaded file's ids are compared with the device's vid and pid using the
				// entry's idCheck; on a mismatch the file is deleted, so the update button later
				// reports it as missing.
				if (CommonUtils.isBinFilePidVidEqualDevice(mFWInfo763.getIdCheck(), mContext, 7, updateFilePath,
						MyApplication.getmDeviceInfos().getDeviceVid(),
						MyApplication.getmDeviceInfos().getDevicePid())) {
					MyApplication.showToast(mContext.getResources().getString(R.string.update_fw_tip2));
					if (mCheckingDialog != null && mCheckingDialog.isShowing()) {
						mCheckingDialog.dismiss();
					}
				} else {
					delUpdateFile(updateFilePath);
					myHandler.sendEmptyMessage(DOWN_LOAD_FILES_FAIL);
				}
			}
			break;
			case MSG_ON_CHECKING_FW_ON_SERVER: {
				checkFWVersionOnServer();
				break;
			}
			// The scan is stopped before connecting, so results still arriving do not keep
			// connecting.
			case MSG_ON_START_CONNECT: {
				stopScan();
				BluetoothDevice device = (BluetoothDevice) msg.obj;
				connect(device);
				break;
			}
			case MSG_ON_START_UPDATE: {
				startUpgrade(new File(updateFilePath));
				break;
			}
			case MSG_ON_START_SCAN: {
				startScan();
				break;
			}

			case MSG_ON_GET_CURRENT_IMAGE_INFO_SUCCESS: {
				// Parses the raw response bytes from msg.obj; an image type other than A or B is
				// only logged and does not stop the flow.
				currentImageInfo = CH573OTAUtils.parseImageFromResponse((byte[]) msg.obj);
				if(currentImageInfo.getType() != ImageType.A && currentImageInfo.getType() != ImageType.B){
					MyLog.i("my_tag","CurrentImageInfo illegal");
				}
				// A null buffer ends the flow with only a log line, before any erase command is
				// sent.
				byteBuffer = CH573OTAUtils.loadFile(new File(updateFilePath));

				if (byteBuffer != null) {
					MyLog.i("my_tag","byteBuffer  capacity:" + byteBuffer.capacity());
				} else {
					MyLog.i("my_tag","parse file fail");
					break;
				}

				int totalSize = byteBuffer.capacity();
				MyLog.i("my_tag","total size: " + totalSize);

				MyLog.i("my_tag","解析文件");

				// The flow stops with a failure toast when checkImageIllegal returns false for
				// this image and buffer.
				if (!CH573OTAUtils.checkImageIllegal(currentImageInfo, byteBuffer)) {
					MyLog.i("my_tag","image file is illegal!");
					MyApplication.showToast(mContext.getResources().getString(R.string.upgrade_fail));
					break;
				}


				// Rounds up to whole blocks, for example block size 4096 and 10000 bytes gives
				// (4095 + 10000) / 4096 = 3.
				int nBlocks = (currentImageInfo.getBlockSize() - 1 + totalSize) / currentImageInfo.getBlockSize();
				MyLog.i("my_tag", "erase nBlocks: " + (nBlocks&0xFFFF));

				// The end address is passed in 16-byte units, for example 10000 + 0x1000 = 14096,
				// which gives 881.
				int address = totalSize + OTA_766_ERASE_ADDRESS;

			   	if (mBluetoothLeService.write766OTABleData(CH573OTAUtils.getEraseCommand(OTA_766_ERASE_ADDRESS, nBlocks, address  / 16))) {
					// Each new erase gets a fresh retry budget; the progress dialog is reset and
					// shown because streaming starts only after the device acknowledges the erase.
					reSendNum = 0;
					// resend the erase command if the device does not acknowledge it in time
					Message reSendMsg = new Message();
					reSendMsg.what = MSG_ON_SEND_AGAIN;
					reSendMsg.obj = CH573OTAUtils.getEraseCommand(OTA_766_ERASE_ADDRESS, nBlocks, address  / 16);
					myHandler.sendMessageDelayed(reSendMsg, 5000);
					if (mMyCustomDialog != null && mMyCustomDialog.isShowing()) {
						mMyCustomDialog.dismiss();
					}

					if (customDialog2 == null) {
						customDialog2 = new LoadingAPPDialog(mContext);
					}
					if (customDialog2.isShowing()) {
						customDialog2.dismiss();
					}

					customDialog2.setProgress(0);
					customDialog2.show();
				} else {
					MyApplication.showToast("init UUID fail try again");
					MyLog.i("my_tag","init UUID fail try again");
				}

				break;
			}

			case MSG_ON_SEND_CMD_DATA_SUCCESS: {
				// The acknowledgement cancels any pending resend of the erase command before the
				// image is streamed.
				removeMessages(MSG_ON_SEND_AGAIN);
				startOTA766();


				break;
			}

			case MSG_ON_LOST_DATA: {
				// Only logged; for example arg1 261 gives (4176 - 4096) / 80 = 1.
				MyLog.i("my_tag","device lost offset = " + ((msg.arg1 * 16) - 0x1000) / 80);

				break;
			}

			case MSG_ON_SEND_AGAIN: {
				reSendNum++;
				// With the first send and a 5 s timer, the command is resent while reSendNum is 1
				// to 5, and the sixth timeout gives up with a toast; a failed write also ends the
				// chain, with no message.
				if(reSendNum > 5){
					MyApplication.showToast("init UUID fail try again");
					MyLog.i("my_tag","init UUID fail try again");
				}else {
					if (mBluetoothLeService.write766OTABleData((byte[]) msg.obj)) {
						Message reSendMsg = new Message();
						reSendMsg.what = MSG_ON_SEND_AGAIN;
						reSendMsg.obj = (byte[]) msg.obj;
						myHandler.sendMessageDelayed(reSendMsg, 5000);
					}
				}

				break;
			}

			}
		}
	};

	private BluetoothAdapter mBluetoothAdapter;

	/**
	 * The first entry is selected, and any later entry replaces it whenever
	 * CommonUtils.checkFWVersion(candidate, current) returns true. Every entry with the same
	 * version as the selection, ignoring case, is then marked checked.
	 */
	protected void checkFirstFW() {
		for (int i = 0; i < mFWInfo763List.size(); i++) {
			if (i == 0) {
				mFWInfo763 = mFWInfo763List.get(i);
			} else {
				if (CommonUtils.checkFWVersion(mFWInfo763List.get(i).getVersionCode(), mFWInfo763.getVersionCode())) {
					mFWInfo763 = mFWInfo763List.get(i);
				}
			}
		}
		for (int i = 0; i < mFWInfo763List.size(); i++) {
			if (mFWInfo763.getVersionCode().equalsIgnoreCase(mFWInfo763List.get(i).getVersionCode())) {
				stateChecked.add(true);
			} else {
				stateChecked.add(false);
			}
		}
		// Flags are appended to stateChecked and not cleared first, so the adapter gets the list
		// and flags only after both loops finish.
		mFw763ListItemsAdapter.refresh(mFWInfo763List, stateChecked);
	}

	protected void downLoadFile() {
		currentClickTime = new Date(System.currentTimeMillis()).getTime();
		// A second call within 3000 ms of the last one that passed returns with no download and no
		// change to the view.
		if (currentClickTime - lastClickTime < 3000) {
			return;
		} else {
			lastClickTime = currentClickTime;
		}
		tv_new.setVisibility(View.GONE);
		ll_update_info.setVisibility(View.VISIBLE);
		downLoadUpdateFileUrl = mFWInfo763.getUrl();
		delUpdateFile(updateFilePath);
		OkHttpUtil.downLoadFile(myHandler, DOWN_LOAD_FILES_SUCCESS, DOWN_LOAD_FILES_FAIL, downLoadUpdateFileUrl,
				updateFilePath);
	}

	/**
	 * A missing file is ignored, and the result of delete is not checked.
	 */
	public void delUpdateFile(String path) {
		File f = new File(path);
		if (f.exists())
			f.delete();
	}

	/**
	 * Hides the download info and shows the no-update text; the download failure and the
	 * no-firmware cases both end here.
	 */
	protected void needNotUpdate() {
		if (mCheckingDialog != null && mCheckingDialog.isShowing()) {
			mCheckingDialog.dismiss();
		}
		ll_update_info.setVisibility(View.GONE);
		tv_new.setVisibility(View.VISIBLE);
	}

	public Handler getMyHandler() {
		return myHandler;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// A back press with repeat count 0 is consumed, so a single tap does not leave; the
			// header back button is what calls finish.
			if (event.getRepeatCount() == 0) {
				return true;
			}
		}
		break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs once: it waits 200 ms, enables notifications on the 766 OTA block characteristic
	 * through the link service, logs the result and waits 200 ms more.
	 */
	public class pollThread implements Runnable {
		@Override
		public void run() {
			SystemClock.sleep(200);

			boolean status = mBluetoothLeService.setCharacteristicNotification(bluetoothdevmanager.UUID_766_OTA_SERVICE,
					bluetoothdevmanager.UUID_766_OTA_BLOCK, true);
			MyLog.i("my_tag","------setCharacteristicNotification status = " + status);
			SystemClock.sleep(200);
		}
	}
}
