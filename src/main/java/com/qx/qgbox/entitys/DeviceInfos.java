/*
 * Holds what the app tracks for one device. This covers firmware identity (vendor and product ids,
 * serial, version) and capacity limits such as key, joystick, macro and saved-config counts. It
 * also holds feature flags that start false, joystick dead-zone arrays, LED and motor status, and
 * a separate set of activation-module parameters. Fields are filled through setters after
 * construction. The only coupling between them is in setmConnectionState, which also rewrites
 * isBleDisConnect. Arrays and lists are stored and returned by reference, so any holder of one
 * shares the same data with this object.
 */
package com.qx.qgbox.entitys;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import java.io.Serializable;
import java.util.ArrayList;

public class DeviceInfos implements Serializable
{

	/**
	 * A fixed serial id keeps the stream id stable when fields are added or removed.
	 */
	private static final long serialVersionUID = 6726147932558147084L;
	/**
	 * Int codes with values 0, 1 and 2. deviceMode is a plain int, and this class never checks it
	 * against them.
	 */
	public static final int ANDROID_V3 = 0 ;
    public static final int IOS_V3 = 1 ;
    public static final int ANDROID_HID = 2;

	private int deviceMode;// 设备支持的模式
	private String mBluetoothName;
	private String devicePid,deviceVid,deviceSnCode,fwVerCode;//固件相关
	private String factoryName;//厂商名称
	private int mapVersion;//按键配置版本
	private int maxJoystick;//摇杆个数
	private int maxKey;//按键个数
	private int mapMaxNum;//保存配置最大个数
	private int maxMacro;//宏个数
	private int maxMacroPoint;//宏每段点
	private int resolutionX,resolutionY;//设备显示器分辨率
	/**
	 * Starts at -1 rather than Java's default 0, so an unset direction differs from a reported 0.
	 */
	private int chargingDirection=-1;//充电方向
	/**
	 * Named values for isBLEConnection: true means Bluetooth and false means wired. A new instance
	 * assumes Bluetooth.
	 */
	public static final boolean BLE = true;
	public static final boolean WIRED = false;
	private boolean isBLEConnection = BLE;//是否是蓝牙连接

	private String projectName;//项目名称
	private int deviceMakeup;

	private AppInfo mAppInfo;//APP信息
	private Phone mPhone;//phone信息

	/**
	 * The platform Bluetooth device handle for the current connection, stored exactly as given.
	 */
	private BluetoothDevice currDevice;

	private ArrayList<Integer> defaultGameId;
	private ArrayList<String> uuidStrList;//设备支持的GUID列表
	private boolean isSupportSensorMode = false;//是否支持设置传感器模式
	private boolean doesItSupport = false;//是否支持连接器械
	private boolean isSupportLedSetup = false;//是否支持LED设置
	private boolean isSupportMotorSetup = false;//是否支持电机设置
	private boolean isSupportInitJoystick = false;//摇杆过分区设置
	private boolean isSupportLargeSaveMap = false;//是否支持大数据保存
	private boolean isShowScreenAdaptation = false;//是否显示 "屏幕适配" 按钮
	private boolean isSupportActivation = false;//是否显示激活按钮
	/**
	 * Starts true, which agrees with mConnectionState starting at 0, the value of
	 * BluetoothProfile.STATE_DISCONNECTED. A fresh object therefore reads as disconnected on both
	 * fields.
	 */
	private boolean isBleDisConnect = true;//连接器械时用到
	private boolean isSupportIdentifyModeByMacAddress = false;//是否支持 根据mac地址 识别模式
	private boolean isSupportHostSettings = false;//是否支持主机设置

	/**
	 * Holds a BluetoothProfile state code. Only setmConnectionState keeps isBleDisConnect in step
	 * with it.
	 */
	private int mConnectionState;
	private String mDeviceAddress;


	/**
	 * No length is enforced here; callers decide the layout and setters store whatever array is
	 * passed.
	 */
	private int[] joystickRangeDeathZone;//摇杆 range 和 deathzone
	private int[] joystickDeathZone;//摇杆统一 deathzone
	private String deviceParam;//通过deviceId进行设置的 婴儿摇杆兼容主机
	private int gamePadMode;
	private int gpWorkModeCode;
	/**
	 * The setter stores the array without checking that it really has nine entries.
	 */
	private int[] ledAndMotorStatus; //存储开关灯及电机9字节内容

	/**
	 * Activation-module identity is kept apart from devicePid, deviceVid and fwVerCode, so both
	 * sets can be held at once.
	 */
	private String activateModuleDeviceParam,activateModuleDevicePid,activateModuleDeviceVid,activateModuleBleName,activateModuleFwVerCode;//激活模块参数


	public int getChargingDirection() {
		return chargingDirection;
	}

	public void setChargingDirection(int chargingDirection) {
		this.chargingDirection = chargingDirection;
	}

	public boolean isBLEConnection() {
		return isBLEConnection;
	}

	public void setBLEConnection(boolean BLEConnection) {
		isBLEConnection = BLEConnection;
	}

	public boolean isSupportSensorMode() {
		return isSupportSensorMode;
	}

	public void setSupportSensorMode(boolean supportSensorMode) {
		isSupportSensorMode = supportSensorMode;
	}

	public boolean isShowScreenAdaptation() {
		return isShowScreenAdaptation;
	}

	public void setShowScreenAdaptation(boolean showScreenAdaptation) {
		isShowScreenAdaptation = showScreenAdaptation;
	}

	public boolean isSupportHostSettings() {
		return isSupportHostSettings;
	}

	public void setSupportHostSettings(boolean supportHostSettings) {
		isSupportHostSettings = supportHostSettings;
	}

	public String getActivateModuleBleName() {
		return activateModuleBleName;
	}

	public void setActivateModuleBleName(String activateModuleBleName) {
		this.activateModuleBleName = activateModuleBleName;
	}

	public String getActivateModuleDeviceParam() {
		return activateModuleDeviceParam;
	}

	public void setActivateModuleDeviceParam(String activateModuleDeviceParam) {
		this.activateModuleDeviceParam = activateModuleDeviceParam;
	}

	public String getActivateModuleDevicePid() {
		return activateModuleDevicePid;
	}

	public void setActivateModuleDevicePid(String activateModuleDevicePid) {
		this.activateModuleDevicePid = activateModuleDevicePid;
	}

	public String getActivateModuleDeviceVid() {
		return activateModuleDeviceVid;
	}

	public void setActivateModuleDeviceVid(String activateModuleDeviceVid) {
		this.activateModuleDeviceVid = activateModuleDeviceVid;
	}

	public String getActivateModuleFwVerCode() {
		return activateModuleFwVerCode;
	}

	public void setActivateModuleFwVerCode(String activateModuleFwVerCode) {
		this.activateModuleFwVerCode = activateModuleFwVerCode;
	}

	public boolean isBleDisConnect() {
		return isBleDisConnect;
	}

	/**
	 * Setting this directly can leave it disagreeing with mConnectionState until the next
	 * setmConnectionState call.
	 */
	public void setBleDisConnect(boolean bleDisConnect) {
		isBleDisConnect = bleDisConnect;
	}

	public BluetoothDevice getCurrDevice() {
		return currDevice;
	}

	public void setCurrDevice(BluetoothDevice currDevice) {
		this.currDevice = currDevice;
	}

	public boolean isSupportLargeSaveMap() {
		return isSupportLargeSaveMap;
	}

	public void setSupportLargeSaveMap(boolean supportLargeSaveMap) {
		isSupportLargeSaveMap = supportLargeSaveMap;
	}

	public boolean isSupportActivation() {
		return isSupportActivation;
	}

	public void setSupportActivation(boolean supportActivation) {
		isSupportActivation = supportActivation;
	}

	public String getDeviceParam() {
		return deviceParam;
	}

	public void setDeviceParam(String deviceParam) {
		this.deviceParam = deviceParam;
	}

	public int getGamePadMode() {
		return gamePadMode;
	}

	public void setGamePadMode(int gamePadMode) {
		this.gamePadMode = gamePadMode;
	}

	public boolean isSupportIdentifyModeByMacAddress() {
		return isSupportIdentifyModeByMacAddress;
	}

	public void setSupportIdentifyModeByMacAddress(boolean supportIdentifyModeByMacAddress) {
		isSupportIdentifyModeByMacAddress = supportIdentifyModeByMacAddress;
	}

	public DeviceInfos()
	{
	}
	/**
	 * Only the vendor id and the default game list are set. Every other field keeps its
	 * initializer: chargingDirection stays -1, the Bluetooth and disconnect flags stay true, and
	 * all support flags stay false.
	 */
	public DeviceInfos(String devicevid, ArrayList<Integer> defaultGameId) {
		this.deviceVid = devicevid;
		this.defaultGameId = defaultGameId;
		
	}

	/**
	 * Returns the stored array itself, so the caller's edits change this object's state.
	 */
	public int[] getJoystickRangeDeathZone() {
		return joystickRangeDeathZone;
	}

	/**
	 * Keeps a reference, not a copy, so later writes to the passed array show up here.
	 */
	public void setJoystickRangeDeathZone(int[] joystickRangeDeathZone) {
		this.joystickRangeDeathZone = joystickRangeDeathZone;
	}
	public int[] getJoystickDeathZone() {
		return joystickDeathZone;
	}

	public void setJoystickDeathZone(int[] joystickDeathZone) {
		this.joystickDeathZone = joystickDeathZone;
	}
	public int[] getLedAndMotorStatus() {
		return ledAndMotorStatus;
	}

	/**
	 * The parameter name differs from the field, but the whole LED and motor array is stored.
	 */
	public void setLedAndMotorStatus(int[] ledStatus) {
		this.ledAndMotorStatus = ledStatus;
	}
	public boolean isSupportLedSetup() {
		return isSupportLedSetup;
	}

	public void setSupportLedSetup(boolean supportLedSetup) {
		isSupportLedSetup = supportLedSetup;
	}

	public boolean isSupportMotorSetup() {
		return isSupportMotorSetup;
	}

	public void setSupportMotorSetup(boolean supportMotorSetup) {
		isSupportMotorSetup = supportMotorSetup;
	}

	public boolean isSupportInitJoystick() {
		return isSupportInitJoystick;
	}

	public void setSupportInitJoystick(boolean supportInitJoystick) {
		isSupportInitJoystick = supportInitJoystick;
	}

	public AppInfo getmAppInfo() {
		return mAppInfo;
	}
	public void setmAppInfo(AppInfo mAppInfo) {
		this.mAppInfo = mAppInfo;
	}
	public Phone getmPhone() {
		return mPhone;
	}
	public void setmPhone(Phone mPhone) {
		this.mPhone = mPhone;
	}
	/**
	 * The list is returned by reference, so adding or removing entries changes this object's list.
	 */
	public ArrayList<String> getUuidStrList() {
		return uuidStrList;
	}
	public void setUuidStrList(ArrayList<String> uuidStrList) {
		this.uuidStrList = uuidStrList;
	}
	public boolean isDoesItSupport() {
		return doesItSupport;
	}
	public void setDoesItSupport(boolean doesItSupport) {
		this.doesItSupport = doesItSupport;
	}
	public int getmConnectionState() {
		return mConnectionState;
	}
	/**
	 * Stores the state code and then derives the disconnect flag from it. Only STATE_DISCONNECTED
	 * yields true; STATE_CONNECTING, STATE_CONNECTED and STATE_DISCONNECTING all yield false.
	 * Example: passing STATE_CONNECTED (2) stores 2 and sets isBleDisConnect to false, and passing
	 * 0 sets it back to true.
	 */
	public void setmConnectionState(int mConnected) {
		this.mConnectionState = mConnected;
		setBleDisConnect(mConnected==BluetoothProfile.STATE_DISCONNECTED);
	}
	public int getGpWorkModeCode() {
		return gpWorkModeCode;
	}
	public void setGpWorkModeCode(int gpWorkModeCode) {
		this.gpWorkModeCode = gpWorkModeCode;
	}
	/**
	 * Returns the shared list, which is null when built with the no-argument constructor and never
	 * set.
	 */
	public ArrayList<Integer> getDefaultGameId() {
		return defaultGameId;
	}
	public void setDefaultGameId(ArrayList<Integer> defaultGameId) {
		this.defaultGameId = defaultGameId;
	}
	public String getmDeviceAddress() {
		return mDeviceAddress;
	}
	public void setmDeviceAddress(String mDeviceAddress) {
		this.mDeviceAddress = mDeviceAddress;
	}
	public String getFactoryName() {
		return factoryName;
	}
	public void setFactoryName(String factoryName) {
		this.factoryName = factoryName;
	}
	public int getMapVersion() {
		return mapVersion;
	}
	public void setMapVersion(int mapVersion) {
		this.mapVersion = mapVersion;
	}
	public int getMaxJoystick() {
		return maxJoystick;
	}
	public void setMaxJoystick(int maxJoystick) {
		this.maxJoystick = maxJoystick;
	}

	public int getMaxKey() {
		return maxKey;
	}
	public void setMaxKey(int maxKey) {
		this.maxKey = maxKey;
	}
	public int getMapMaxNum() {
		return mapMaxNum;
	}
	public void setMapMaxNum(int mapMaxNum) {
		this.mapMaxNum = mapMaxNum;
	}
	public int getMaxMacro() {
		return maxMacro;
	}
	public void setMaxMacro(int maxMacro) {
		this.maxMacro = maxMacro;
	}
	public int getMaxMacroPoint() {
		return maxMacroPoint;
	}
	public void setMaxMacroPoint(int maxMacroPoint) {
		this.maxMacroPoint = maxMacroPoint;
	}

	public int getResolutionX() {
		return resolutionX;
	}
	public void setResolutionX(int resolutionX) {
		this.resolutionX = resolutionX;
	}
	public int getResolutionY() {
		return resolutionY;
	}
	public void setResolutionY(int resolutionY) {
		this.resolutionY = resolutionY;
	}
	/**
	 * Returns the raw int, which may or may not match ANDROID_V3, IOS_V3 or ANDROID_HID.
	 */
	public int getDeviceMode() {
		return deviceMode;
	}
	public void setDeviceMode(int deviceMode) {
		this.deviceMode = deviceMode;
	}
	public String getmBluetoothName() {
		return mBluetoothName;
	}

	public void setmBluetoothName(String mBluetoothName) {
		this.mBluetoothName = mBluetoothName;
	}

	public String getDevicePid() {
		return devicePid;
	}
	public void setDevicePid(String devicePid) {
		this.devicePid = devicePid;
	}
	public String getDeviceVid() {
		return deviceVid;
	}
	public void setDeviceVid(String deviceVid) {
		this.deviceVid = deviceVid;
	}
	public String getDeviceSnCode() {
		return deviceSnCode;
	}
	public void setDeviceSnCode(String deviceSnCode) {
		this.deviceSnCode = deviceSnCode;
	}
	public String getFwVerCode() {
		return fwVerCode;
	}
	public void setFwVerCode(String fwVerCode) {
		this.fwVerCode = fwVerCode;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public int getDeviceMakeup() {
		return deviceMakeup;
	}

	public void setDeviceMakeup(int deviceMakeup) {
		this.deviceMakeup = deviceMakeup;
	}
}
