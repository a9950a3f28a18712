package com.qx.qgbox.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import com.qx.qgbox.entitys.OfficialGamePreset;
import com.qx.qgbox.entitys.SunyesMaxGamePreset;
import com.qx.qgbox.gamemouse.IniFile;
import com.qx.qgbox.service.bluetoothdevmanager;
import com.qx.qgbox.utils.ChangeDataUtil;
import com.qx.qgbox.utils.CommonUtils;
import com.qx.qgbox.utils.HttpUtil;
import com.qx.qgbox.utils.ListIniFileToData;
import com.qx.qgbox.utils.MyLog;
import com.qx.qgbox.utils.rearrangeDataUtil;

import java.io.File;

public class FirstPageActivity extends BaseActivity {
	private static EditText et_x;
	private static EditText et_y;
	public static Handler mUiHandler;
	private Context mContext;
	public String locationPath = "";// 本地现在配置文件的路径(.ini 或 .txt文件)
	public String syncCurrentLocation = ""; // 配置文件的名字

	private int maxKey = 0;
	private int maxMacro = 0;
	private int maxMacroPoint = 0;
	// 官方玩家从网上下载的键位
	public String officialGamePresetDownlocaPath = "";// 官方的游戏键位下载到本地的路径
	public boolean isSaveOfficialGamePresetNow = false;
	/** 是否正在下载本地的键位文件（mk 或者sunyes的键位文件） */
	public boolean issaveLocaltionPresetFileToDevice = false;

	public String appName = "";// 游戏的名字

	/** 当前本地键位名字 */
	private String currentDownLoadGameName = null;

	private void downloadPresetTo(String syncCurrentLocation, OfficialGamePreset preset, String downloadUrl) {
		this.syncCurrentLocation = syncCurrentLocation;
		maxKey = preset.getMaxKey();
		maxMacro = preset.getMaxMacro();
		maxMacroPoint = preset.getMaxMacroPoint();
		officialGamePresetDownlocaPath = null;
		MyLog.i("my_tag", "getPresetTxtFileUrl = " + preset.getPresetTxtFileUrl());
		// Without a txt URL, the caller's URL is kept and saved as .ini. Otherwise the txt URL
		// replaces it and is saved as .txt.
		if (!CommonUtils.isStringValid(preset.getPresetTxtFileUrl())) {
			// The path is files dir + "/" + project name + location. For example, project "P" and
			// location "2" give ".../P2.ini".
			officialGamePresetDownlocaPath = mContext.getApplicationContext().getFilesDir().getPath() + "/"
					+ MyApplication.getmDeviceInfos().getProjectName() + this.syncCurrentLocation + ".ini";
		} else {
			downloadUrl = preset.getPresetTxtFileUrl();
			officialGamePresetDownlocaPath = mContext.getApplicationContext().getFilesDir().getPath() + "/"
					+ MyApplication.getmDeviceInfos().getProjectName() + this.syncCurrentLocation + ".txt";
		}
		// Removes any earlier file at this path before downloading into it.
		File f = new File(officialGamePresetDownlocaPath);
		if (f.exists())
			f.delete();

		HttpUtil.downloadFile(FirstPageActivity.mUiHandler, 201876,
				201877, downloadUrl, officialGamePresetDownlocaPath);// 下载键位文件
	}

	private void saveLocaltionPresetFileToDevice(SunyesMaxGamePreset preset, String appName) {
		this.mUiHandler.sendEmptyMessageDelayed(201903, 3000L);
		issaveLocaltionPresetFileToDevice = true;
		this.appName = appName;
		byte[] data = ChangeDataUtil.getBytes(preset.getPresetPath());
		MyLog.i("my_tag", "------location Preset File data length = " + (data != null ? data.length : 0));
		if (data != null) {
			if (MyApplication.getmDeviceInfos().getDeviceMode() == 1) {
				// Assumes the preset data is at least five bytes long. A value of 1 or 3 at index
				// 4 is refused when the map version is below 7.
				int temp = data[4];
				if ((temp == 1 || temp == 3) && MyApplication.getmDeviceInfos().getMapVersion() < 7) {
					// Cancels the 3 s timeout posted above so that only the 201907 result is
					// reported.
					mUiHandler.removeMessages(201903);
					mUiHandler.sendEmptyMessage(201907);
					return;
				}
			}
			// If there is no service handler, nothing is sent and the pending 201903 timeout still
			// fires.
			if (bluetoothdevmanager.servicehandle != null) {
				Message message = new Message();
				message.what = 20013;
				message.obj = rearrangeDataUtil.rearrangeData(data, mContext, preset.getMaxKey(), preset.getMaxMacro(),
						preset.getMaxMacroPoint());
				bluetoothdevmanager.servicehandle.sendMessage(message);
				// The saved copy is built from the same inputs as the message sent to the device.
				MyApplication.setSaveData(rearrangeDataUtil.rearrangeData(data, mContext, preset.getMaxKey(),
						preset.getMaxMacro(), preset.getMaxMacroPoint())// 保存刚发的数据
				);
			}
		} else {
			// When no data could be read, 201903 is reported at once instead of waiting for the
			// timeout.
			this.mUiHandler.sendEmptyMessage(201903);
		}
	}

	/**
	 * 把current sunyes max模式键位 发送到指定的位置上去显示
	 */
	private void saveLocaltionSunYesMaxPresetFileToDeviceDesignatedLocation(final int LOCATION_ERROR, int location) {
		// The error message is posted first. The request for the given location follows 1 s later
		// in arg1.
		mUiHandler.sendEmptyMessage(LOCATION_ERROR);
		Message msg = new Message();
		msg.what = 202014;
		msg.arg1 = location;
		mUiHandler.sendMessageDelayed(msg, 1000L);
	}

	private void saveLocaltionPresetFileToDeviceDesignatedLocation(final int LOCATION_ERROR, int location) {
		mUiHandler.sendEmptyMessage(LOCATION_ERROR);
		Message msg = new Message();
		msg.what = 202013;
		msg.arg1 = location;
		mUiHandler.sendMessageDelayed(msg, 1000L);
	}

	private void sendOfficialPresetToDevice(String syncCurrentLocation, int maxKey, int maxMacro, int maxMacroPoint) {
		isSaveOfficialGamePresetNow = true;
		locationPath = null;
		locationPath = mContext.getApplicationContext().getFilesDir().getPath() + "/"
				+ MyApplication.getmDeviceInfos().getProjectName() + syncCurrentLocation + ".txt";
		// An existing .txt file selects the official path. Otherwise only device mode 0 reads the
		// .ini, and other modes send nothing.
		if (new File(locationPath).exists()) {// 一般是官方的
			MyLog.i("my_tag", "locationPath = " + locationPath);
			byte[] data = ChangeDataUtil.getBytes(locationPath);
			if (data != null) {
				int temp = data[4];
				if ((temp == 1 || temp == 3) && MyApplication.getmDeviceInfos().getMapVersion() < 7) {
					mUiHandler.removeMessages(201880);
					mUiHandler.sendEmptyMessage(201907);
				} else if (bluetoothdevmanager.servicehandle != null) {
					Message message = new Message();
					message.what = 20013;
					message.obj = rearrangeDataUtil.rearrangeData(data, mContext, maxKey, maxMacro, maxMacroPoint);
					bluetoothdevmanager.servicehandle.sendMessage(message);
					MyApplication.setSaveData(rearrangeDataUtil.rearrangeData(data, mContext, maxKey, maxMacro, maxMacroPoint));
				}
				// The file is deleted whether it was sent or refused. It is kept only when it
				// could not be read.
				File f = new File(locationPath);
				f.delete();
			} else {
				this.mUiHandler.sendEmptyMessage(201880);
			}
		} else {// 一般是mk
			if (MyApplication.getmDeviceInfos().getDeviceMode() == 0) {
				MyLog.i("my_tag", "locationPath = " + locationPath);
				locationPath = mContext.getApplicationContext().getFilesDir().getPath() + "/"
						+ MyApplication.getmDeviceInfos().getProjectName() + syncCurrentLocation + ".ini";
				IniFile i = new IniFile(new File(locationPath));// 一般是mk用的
				if (bluetoothdevmanager.servicehandle != null) {
					Message message = new Message();
					message.what = 20013;
					message.obj = rearrangeDataUtil
							.rearrangeData(
									ListIniFileToData.listIniFileToDataMK(mContext, i, currentDownLoadGameName),
									mContext, maxKey, maxMacro, maxMacroPoint);
					bluetoothdevmanager.servicehandle.sendMessage(message);
					MyApplication.setSaveData(
							rearrangeDataUtil.rearrangeData(
									ListIniFileToData.listIniFileToDataMK(mContext, i, currentDownLoadGameName),
									mContext, maxKey, maxMacro, maxMacroPoint));
				}
				File f = new File(locationPath);
				f.delete();
			}
		}
	}
	
	/**
	 * Requires et_x and et_y to be set. Values 1920 and 1080 give "1920x1080".
	 */
	public static String getPhoneResolution(){
		return  et_x.getText().toString()+"x"+et_y.getText().toString();
	}
	
}
