/*
 * Converts between a list of CommonAdvancedKeyView objects and the byte buffer of a device key
 * map, and edits that list. changeCommonAdvancedKeyViewListToByteArray turns each view's property
 * into a 10-byte GPNormalKey slot, appends macro blocks and motor bytes, and writes a CRC into the
 * first two bytes. byteArrayToCommonAdvancedKeyViewList reads the same layout back, and the slot
 * type picks an init* factory for each view. The other helpers find, count, move, relabel and
 * remove views by key code, property, point index and usage group, or build default views for
 * supported keys. Device limits and orientation are read from MyApplication and ChangeDataUtil
 * statics.
 */
package com.qx.qgbox.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.qx.qgbox.activity.MyApplication;
import com.qx.qgbox.entitys.ComKey;
import com.qx.qgbox.entitys.GPKey;
import com.qx.qgbox.entitys.GPNormalKey;
import com.qx.qgbox.entitys.MacroKeyData;
import com.qx.qgbox.entitys.NewMacroKey;
import com.qx.qgbox.entitys.UsageMacroKeyData;
import com.qx.qgbox.service.bluetoothdevmanager;
import com.qx.qgbox.views.CommonAdvancedKeyView;

import java.util.ArrayList;

public class CommonAdvancedKeyViewUtils {

	/**
	 * Key names offered by the finAllUnusedKey method. Each name becomes a default view only if
	 * isSupKey accepts its code.
	 */
	public static String[] finAllUnusedKey = new String[] { "L1", "R1", "L2", "R2", "M1", "M2", "M3", "M4" };
	/**
	 * Name table used below map version 5. Its two joystick entries use the short names jl and jr,
	 * which createDefaultKey and the old joystick records of the serializer both recognise.
	 */
	public static String[] keyNameV3 = new String[] { "A", "B", "X", "Y", "L1", "R1", "UP", "DOWN", "LEFT", "RIGHT",
			"L3", "R3", "L2", "R2", "jl", "jr", "M1", "M2", "M3", "M4" };// 通用键名

	/**
	 * Same table for map version 5 and later, with JOYSTICK1 and JOYSTICK2 in place of jl and jr.
	 * createDefaultKey gives these codes 240 and 239.
	 */
	public static String[] keyNameV5 = new String[] { "A", "B", "X", "Y", "L1", "R1", "UP", "DOWN", "LEFT", "RIGHT",
			"L3", "R3", "L2", "R2", "JOYSTICK1", "JOYSTICK2", "M1", "M2", "M3", "M4" };// 通用键名
	/**
	 * Names usable as com-key views (property 8). It has no joystick entry, so finUnusedKey and
	 * getAllKeyList never offer a joystick when asked for property 8.
	 */
	public static String[] comKeyName = new String[] { "A", "B", "X", "Y", "L1", "R1", "UP", "DOWN", "LEFT", "RIGHT",
			"L3", "R3", "L2", "R2", "M1", "M2", "M3", "M4" };// 通用键名

	/**
	 * Adds getNum() over all usage-group entries. For example, groups holding 2 and 3 blocks give
	 * 5, and an empty list gives 0.
	 */
	private static int getAllUsageMacroKeyNum(ArrayList<UsageMacroKeyData> mUsageMacroKeyDataList) {
		int num = 0;
		for (int j = 0; j < mUsageMacroKeyDataList.size(); j++) {
			num = num + mUsageMacroKeyDataList.get(j).getNum();
		}
		return num;
	}

	/**
	 * Reports whether the key code of any first com key (property 7) appears among the bytes of
	 * datapro from glIndex to the end. Bytes before glIndex are never compared.
	 */
	public static boolean isComKeyFirstDown(ArrayList<CommonAdvancedKeyView> mCommonAdvancedKeyViewList, byte[] datapro) {
		int glIndex = 7;
		// glIndex stays 7 below map version 5. From version 5 it is getMaxJoystick() * 2 + 3, so a
		// device with 2 joysticks starts at 7 and one with 4 starts at 11.
		if (MyApplication.getmDeviceInfos().getMapVersion() >= 5) {
			glIndex = MyApplication.getmDeviceInfos().getMaxJoystick() * 2 + 3;
		}
		for (int i = 0; i < mCommonAdvancedKeyViewList.size(); i++) {
			if (mCommonAdvancedKeyViewList.get(i).getProperty() == 7) {
				for (int j = glIndex; j < datapro.length; j++) {
					// The byte is masked to 0..255 before comparing, so key codes above 127 can
					// still match.
					if ((datapro[j] & 0xff) == mCommonAdvancedKeyViewList.get(i).getKeyCode()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 根据按键硬件键值改变他的位置，如：A键
	 * 
	 * @param mCommonAdvancedKeyViewList
	 * @param keyCode
	 * @param x1
	 * @param y1
	 * @return
	 */
	public static ArrayList<CommonAdvancedKeyView> changeKeyCoordinateByKeyCode(
			ArrayList<CommonAdvancedKeyView> mCommonAdvancedKeyViewList, int keyCode, int x1, int y1) {
		// Every view with this key code is moved, so both points of a two-point key that share the
		// code land on the same spot. The list is changed in place and the same object is
		// returned.
		for (int i = 0; i < mCommonAdvancedKeyViewList.size(); i++) {
			if (mCommonAdvancedKeyViewList.get(i).getKeyCode() == keyCode) {
				mCommonAdvancedKeyViewList.get(i).setX1(x1);
				mCommonAdvancedKeyViewList.get(i).setY1(y1);
				// X1/Y1 hold the centre and X/Y the top-left corner. A view 100 pixels wide
				// centred at 500 gets X = 450.
				mCommonAdvancedKeyViewList.get(i).setX(x1 - mCommonAdvancedKeyViewList.get(i).getViewWidth() / 2);
				mCommonAdvancedKeyViewList.get(i).setY(y1 - mCommonAdvancedKeyViewList.get(i).getViewHeight() / 2);
			}
		}
		return mCommonAdvancedKeyViewList;
	}

	/**
	 * Checks the code against MyApplication.getDevSupKeyCodeList(). While that list is null every
	 * code counts as supported; once it is set, only listed codes do.
	 */
	public static boolean isSupKey(int gPKeyCodeByName) {
		int keyCode = gPKeyCodeByName;
		if (MyApplication.getDevSupKeyCodeList() != null) {
			for (int i = 0; i < MyApplication.getDevSupKeyCodeList().size(); i++) {
				// Elements are cast to Integer, so the supported-code list must hold Integer
				// values.
				if (keyCode == ((Integer) MyApplication.getDevSupKeyCodeList().get(i)).intValue()) {
					return true;
				}
			}
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns a new list without the macro points (property 13) of one key in one usage group.
	 * Views of other groups, other keys or other properties keep their order, and the input list
	 * is not changed.
	 */
	public static ArrayList<CommonAdvancedKeyView> removeMacroKeys(
			ArrayList<CommonAdvancedKeyView> mCommonAdvancedKeyViewList, int keyCode, int usageIndex) {
		ArrayList<CommonAdvancedKeyView> tempList = new ArrayList<CommonAdvancedKeyView>();
		for (int i = 0; i < mCommonAdvancedKeyViewList.size(); i++) {
			if (!(mCommonAdvancedKeyViewList.get(i).getProperty() == 13
					&& mCommonAdvancedKeyViewList.get(i).getKeyCode() == keyCode
					&& mCommonAdvancedKeyViewList.get(i).getUsageIndex() == usageIndex)) {
				tempList.add(mCommonAdvancedKeyViewList.get(i));
			}
		}
		return tempList;
	}

	/**
	 * A key counts as multi-usage only when some macro point of it sits in a usage group other
	 * than 0. A key whose points are all in group 0 returns false.
	 */
	public static boolean isUsageMacroKey(ArrayList<CommonAdvancedKeyView> mCommonAdvancedKeyViewList, int keyCode) {
		for (int i = 0; i < mCommonAdvancedKeyViewList.size(); i++) {
			if (mCommonAdvancedKeyViewList.get(i).getProperty() == 13
					&& mCommonAdvancedKeyViewList.get(i).getKeyCode() == keyCode
					&& mCommonAdvancedKeyViewList.get(i).getUsageIndex() != 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Finds the first multi-usage header view (property 15) for keyCode, or null.
	 * byteArrayToCommonAdvancedKeyViewList uses it to attach decoded macro blocks to their header.
	 */
	public static CommonAdvancedKeyView getMultiUsageMacroKey(
			ArrayList<CommonAdvancedKeyView> mCommonAdvancedKeyViewList, int keyCode) {
		MyLog.i("my_tag", "getMultiUsageMacroKey keyCode = " + keyCode);

		for (int i = 0; i < mCommonAdvancedKeyViewList.size(); i++) {

			MyLog.i("my_tag", "getMultiUsageMacroKey Property = " + mCommonAdvancedKeyViewList.get(i).getProperty()
					+ "   keyCode = " + mCommonAdvancedKeyViewList.get(i).getKeyCode());
			if (mCommonAdvancedKeyViewList.get(i).getProperty() == 15
					&& mCommonAdvancedKeyViewList.get(i).getKeyCode() == keyCode) {
				return mCommonAdvancedKeyViewList.get(i);
			}
		}
		return null;
	}

	/**
	 * Counts a key's macro groups as the number of its first points (property 13, index 0), one
	 * per group. Results below 2 are raised to 1, so 0 and 1 both give 1 and three groups give 3.
	 */
	public static int getMacroKeyNumByKeyKode(ArrayList<CommonAdvancedKeyView> mCommonAdvancedKeyViewList, int keyCode) {
		int num = 0;
		for (int i = 0; i < mCommonAdvancedKeyViewList.size(); i++) {
			if (mCommonAdvancedKeyViewList.get(i).getProperty() == 13
					&& mCommonAdvancedKeyViewList.get(i).getKeyCode() == keyCode
					&& mCommonAdvancedKeyViewList.get(i).getIndex() == 0) {
				num++;
			}
		}
		MyLog.i("my_tag", " getMacroKeyNumByKeyKode num = " + num);

		if (num < 2) {
			return 1;
		}
		return num;
	}

	/**
	 * Counts macro first points (property 13, index 0) over all keys and returns true as soon as
	 * the running count equals the device's getMaxMacro(). An empty list returns false.
	 */
	public static boolean isMostMacroKey(ArrayList<CommonAdvancedKeyView> mCommonAdvancedKeyViewList) {
		int num = 0;
		for (int i = 0; i < mCommonAdvancedKeyViewList.size(); i++) {
			if (mCommonAdvancedKeyViewList.get(i).getProperty() == 13
					&& mCommonAdvancedKeyViewList.get(i).getIndex() == 0) {
				num++;
			}
			// The test runs after every element, not only after a point is counted. With a limit
			// of 0, any non-empty list therefore returns true at its first element.
			if (num == MyApplication.getmDeviceInfos().getMaxMacro()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 计算宏按键加载的按键数量
	 * 
	 * @param mCommonAdvancedKeyViewList
	 * @param e
	 * @return
	 */
	public static int getMacroKeyNum(ArrayList<CommonAdvancedKeyView> mCommonAdvancedKeyViewList,
			CommonAdvancedKeyView e) {
		int num = 0;
		// Counts the first points (index 0) of macros on keys other than e's, which is how many
		// macros remain taken if e's own macro is left out.
		for (int i = 0; i < mCommonAdvancedKeyViewList.size(); i++) {
			if (mCommonAdvancedKeyViewList.get(i).getProperty() == 13
					&& mCommonAdvancedKeyViewList.get(i).getIndex() == 0
					&& mCommonAdvancedKeyViewList.get(i).getKeyCode() != e.getKeyCode()) {
				num++;
			}
		}
		MyLog.i("my_tag", "getMacroKeyNum num = " + num);

		return num;
	}

	public static ArrayList<CommonAdvancedKeyView> finAllUnusedKey(Context mContext,
			ArrayList<CommonAdvancedKeyView> mCommonAdvancedKeyViewList, String keyName) {
		ArrayList<CommonAdvancedKeyView> list = new ArrayList<CommonAdvancedKeyView>();
		// Builds a fresh default view through createDefaultKey for each table name whose code the
		// device supports, in table order.
		for (int j = 0; j < finAllUnusedKey.length; j++) {
			if (isSupKey(CommonUtils.getGPKeyCodeByName(finAllUnusedKey[j]))) {
				list.add(createDefaultKey(mContext, finAllUnusedKey[j]));
			}
		}

		return list;
	}

	/**
	 * 遍历所有键名，返回未使用的按键
	 * 
	 * @param mCommonAdvancedKeyViewList
	 * @return
	 */
	public static ArrayList<CommonAdvancedKeyView> finUnusedKey(Context mContext,
			ArrayList<CommonAdvancedKeyView> mCommonAdvancedKeyViewList, int propertyKeyType) {
		// The name table follows the device map version, but propertyKeyType 8 replaces it with
		// comKeyName and switches the lookup to findComKeyByName. Names that come back null are
		// skipped, so the result keeps table order with used or unsupported names removed.
		ArrayList<CommonAdvancedKeyView> list = new ArrayList<CommonAdvancedKeyView>();
		String[] glKeyName;
		if (MyApplication.getmDeviceInfos().getMapVersion() >= 5) {
			glKeyName = keyNameV5;
		} else {
			glKeyName = keyNameV3;
		}

		if (propertyKeyType == 8) {
			glKeyName = comKeyName;
		}

		for (int j = 0; j < glKeyName.length; j++) {
			CommonAdvancedKeyView mCommonAdvancedKeyView;
			if (propertyKeyType == 8) {
				mCommonAdvancedKeyView = findComKeyByName(mContext, mCommonAdvancedKeyViewList, glKeyName[j]);

			} else {
				mCommonAdvancedKeyView = findKeyByName(mContext, mCommonAdvancedKeyViewList, glKeyName[j]);

			}
			if (mCommonAdvancedKeyView != null) {
				list.add(mCommonAdvancedKeyView);
			}
		}
		return list;
	}

	/**
	 * Returns null when any view in the list already has this name (ignoring case) with a property
	 * other than 8, so a key used only as a com-key view (property 8) still counts as free.
	 * Otherwise it returns a new default view if the device supports the key's code.
	 */
	public static CommonAdvancedKeyView findKeyByName(Context mContext,
			ArrayList<CommonAdvancedKeyView> mCommonAdvancedKeyViewList, String keyName) {
		for (int i = 0; i < mCommonAdvancedKeyViewList.size(); i++) {
			if (mCommonAdvancedKeyViewList.get(i).getName().equalsIgnoreCase(keyName)
					&& mCommonAdvancedKeyViewList.get(i).getProperty() != 8) {
				return null;
			}
		}
		if (!isSupKey(CommonUtils.getGPKeyCodeByName(keyName))) {
			return null;
		}
		return createDefaultKey(mContext, keyName);
	}

	/**
	 * Joystick names become a property-12 joystick view with code 240 for jl or JOYSTICK1 and 239
	 * for the other two, radius 280 and delay 10. Every other name becomes a property-0 key whose
	 * code comes from CommonUtils.getGPKeyCodeByName. Both are centred at half of what
	 * CommonUtils.getPhoneResolution returns.
	 */
	public static CommonAdvancedKeyView createDefaultKey(Context mContext, String keyName) {
		CommonAdvancedKeyView mCommonAdvancedKeyView = null;
		if (keyName.equalsIgnoreCase("jl") || keyName.equalsIgnoreCase("jr") || keyName.equalsIgnoreCase("JOYSTICK1")
				|| keyName.equalsIgnoreCase("JOYSTICK2")) {
			// 左摇杆 240，右摇杆 239
			mCommonAdvancedKeyView = initJoystickView(mContext,
					keyName.equalsIgnoreCase("jl") || keyName.equalsIgnoreCase("JOYSTICK1") ? 240 : 239, keyName,
					12, CommonUtils.getPhoneResolution(mContext,
							bluetoothdevmanager.isScreenOriatationPortrait(mContext) ? Configuration.ORIENTATION_LANDSCAPE
									: Configuration.ORIENTATION_PORTRAIT)[0] / 2,
					CommonUtils.getPhoneResolution(mContext,
							bluetoothdevmanager.isScreenOriatationPortrait(mContext) ? Configuration.ORIENTATION_LANDSCAPE
									: Configuration.ORIENTATION_PORTRAIT)[1] / 2,
					280, 0, 10, 70, "", 0, (byte) 0);
		} else {// 普通按键
			// This branch passes ORIENTATION_PORTRAIT when the screen is portrait, while the
			// joystick branch above passes ORIENTATION_LANDSCAPE in that case. Both take element 0
			// of the result as x and element 1 as y.
			mCommonAdvancedKeyView = initNormalKeyView(mContext, CommonUtils.getGPKeyCodeByName(keyName), keyName,
					0, CommonUtils.getPhoneResolution(mContext,
							bluetoothdevmanager.isScreenOriatationPortrait(mContext)
									? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE)[0] / 2,
					CommonUtils.getPhoneResolution(mContext,
							bluetoothdevmanager.isScreenOriatationPortrait(mContext)
									? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE)[1] / 2,
					"", 0, (byte) 0);

		}

		return mCommonAdvancedKeyView;
	}

	/**
	 * Returns null when the name already belongs to a property-8 view or to the first com key
	 * (property 7). Both tests sit inside the loop, so an empty list blocks no name. Otherwise it
	 * builds a property-8 view whose code comes from getGPKeyCodeByName1.
	 */
	public static CommonAdvancedKeyView findComKeyByName(Context mContext,
			ArrayList<CommonAdvancedKeyView> mCommonAdvancedKeyViewList, String keyName) {
		for (int i = 0; i < mCommonAdvancedKeyViewList.size(); i++) {
			if ((mCommonAdvancedKeyViewList.get(i).getName().equalsIgnoreCase(keyName)
					&& mCommonAdvancedKeyViewList.get(i).getProperty() == 8)
					|| findFirstComKey(mCommonAdvancedKeyViewList) != null
							&& findFirstComKey(mCommonAdvancedKeyViewList).getName().equalsIgnoreCase(keyName)) {
				return null;
			}
		}
		if (!isSupKey(CommonUtils.getGPKeyCodeByName1(keyName))) {
			return null;
		}
		// Unlike createDefaultKey, the position is the full resolution width and height rather
		// than half of it. The first com key's name is passed as the view's first text, or an
		// empty string when no property-7 view exists.
		return initNormalKeyView(mContext, CommonUtils.getGPKeyCodeByName1(keyName), keyName, 8,
				CommonUtils.getPhoneResolution(mContext,
						bluetoothdevmanager.isScreenOriatationPortrait(mContext) ? Configuration.ORIENTATION_PORTRAIT
								: Configuration.ORIENTATION_LANDSCAPE)[0],
				CommonUtils.getPhoneResolution(mContext,
						bluetoothdevmanager.isScreenOriatationPortrait(mContext) ? Configuration.ORIENTATION_PORTRAIT
								: Configuration.ORIENTATION_LANDSCAPE)[1],
				findFirstComKey(mCommonAdvancedKeyViewList) != null
						? findFirstComKey(mCommonAdvancedKeyViewList).getName() : "", 0, (byte) 0);
	}

	/**
	 * Returns the first view with property 7, or null when there is none. Any later property-7
	 * views are ignored.
	 */
	public static CommonAdvancedKeyView findFirstComKey(
			ArrayList<CommonAdvancedKeyView> mCommonAdvancedKeyViewList) {
		CommonAdvancedKeyView mCommonAdvancedKeyView = null;
		for (int i = 0; i < mCommonAdvancedKeyViewList.size(); i++) {
			if (mCommonAdvancedKeyViewList.get(i).getProperty() == 7) {
				return mCommonAdvancedKeyViewList.get(i);
			}
		}
		return mCommonAdvancedKeyView;
	}

	/**
	 * Looks for the point with index 1 of the same key code and property. When none exists it
	 * returns the given view itself, so a two-point key without its second point is saved with
	 * both points at the same spot.
	 */
	public static CommonAdvancedKeyView findSecondKey(ArrayList<CommonAdvancedKeyView> mCommonAdvancedKeyViewList,
			CommonAdvancedKeyView mCommonAdvancedKeyView) {
		for (int i = 0; i < mCommonAdvancedKeyViewList.size(); i++) {
			if (mCommonAdvancedKeyViewList.get(i).getKeyCode() == mCommonAdvancedKeyView.getKeyCode()
					&& mCommonAdvancedKeyViewList.get(i).getProperty() == mCommonAdvancedKeyView.getProperty()
					&& mCommonAdvancedKeyViewList.get(i).getIndex() == 1) {
				return mCommonAdvancedKeyViewList.get(i);
			}
		}
		return mCommonAdvancedKeyView;
	}

	/**
	 * 将ArrayList<CommonAdvancedKeyView>转换为硬件能使用的byte[]
	 * 
	 * @param mCommonAdvancedKeyViewList
	 * @return byte[]
	 */
	public static byte[] changeCommonAdvancedKeyViewListToByteArray(
			ArrayList<CommonAdvancedKeyView> mCommonAdvancedKeyViewList,
			int mScreenJoyResloutionX, int mScreenJoyResloutionY, int mapVersion, int maxJoystick, int maxKey,
			int maxMacroPoint) {
		MyLog.i("my_tag", "resolutionX = " + mScreenJoyResloutionX + ";  resolutionY = "
				+ mScreenJoyResloutionY + "   isIsPortraitScreen = " + MyApplication.isIsPortraitScreen());
		byte[] datapro = null;
		byte[] glMotor = null;
		// Header width and height are swapped by orientation. Without isV31, portrait sends
		// resolution Y as width and X as height; isV31 flips that rule. For example, X = 1080 and
		// Y = 2340 in portrait without isV31 send width 2340 and height 1080.
		int mDeviceWith = ChangeDataUtil.isV31() //
				? (!MyApplication.isIsPortraitScreen() ? mScreenJoyResloutionY : mScreenJoyResloutionX)//
				: (MyApplication.isIsPortraitScreen() ? mScreenJoyResloutionY : mScreenJoyResloutionX);
		int mDeviceHigh = ChangeDataUtil.isV31() //
				? (!MyApplication.isIsPortraitScreen() ? mScreenJoyResloutionX : mScreenJoyResloutionY)//
				: (MyApplication.isIsPortraitScreen() ? mScreenJoyResloutionX : mScreenJoyResloutionY);
		// Each 16-bit value is written as element 1 of intToByteArray's result followed by element
		// 0. The same pairing is used for every coordinate and radius below, and the reader joins
		// such pairs with getIntegerByBit.
		byte[] bytesWith = ChangeDataUtil.intToByteArray(mDeviceWith);
		byte[] bytesHigh = ChangeDataUtil.intToByteArray(mDeviceHigh);
		// From map version 5 the buffer holds 10 header bytes, maxJoystick slots of 10 bytes,
		// maxKey macro blocks of maxMacroPoint * 4 + 2 bytes, then the motor bytes. For example,
		// 40 slots, 6 macros of 15 points and 46 motor bytes give 10 + 400 + 6 * 62 + 46 = 828.
		if (mapVersion >= 5) {

			datapro = new byte[10 + maxJoystick * 10 + (maxMacroPoint * 4 + 2) * maxKey
					+ MyApplication.getMotorBitNum()];
			// Motor types are collected only when getMotorBitNum() equals one per slot plus one
			// per macro (40 + 6 = 46 in the example above). Otherwise the tail is still reserved
			// but left zero.
			if (MyApplication.getMotorBitNum() == maxJoystick + maxKey) {
				glMotor = new byte[MyApplication.getMotorBitNum()];
			}
			// Bytes 0 and 1 stay free for the checksum, which is written last.
			datapro[2] = 2;// 按键配置

			datapro[3] = (byte) mapVersion;// 映射版本
			// pic is 8 when charging on the left. Otherwise a tablet gives 1; otherwise isV31
			// gives 9 for landscape and 8 for portrait, and the rest give 0 for landscape and 1
			// for portrait. The reader passes this byte to every ChangeDataUtil coordinate
			// conversion.
			int pic = 0;
			if (!ChangeDataUtil.isLeftCharging()) {
				if (!ChangeDataUtil.isTablePc()) {
					if (ChangeDataUtil.isV31()) {
						if (!MyApplication.isIsPortraitScreen()) {
							pic = 9;
						} else {
							pic = 8;
						}
					} else {
						if (!MyApplication.isIsPortraitScreen()) {
							pic = 0;
						} else {
							pic = 1;
						}
					}
				} else {
					pic = 1;
				}
			} else {
				pic = 8;
			}
			datapro[4] = (byte) pic;// 横屏还是竖屏
			datapro[5] = bytesWith[1];// 分辨率 宽
			datapro[6] = bytesWith[0];
			datapro[7] = bytesHigh[1];
			datapro[8] = bytesHigh[0];
		} else {
			// Below version 5 the fixed part is 264 bytes: 24 header bytes plus 24 slots of 10.
			// This matches the 24 slots the reader walks. Macro blocks follow, and no motor bytes
			// are kept.
			datapro = new byte[(maxMacroPoint * 4 + 2) * maxKey + 264];

			datapro[2] = 2;// 按键配置

			datapro[3] = (byte) mapVersion;// 映射版本

			// Old layouts always record orientation code 0 here.
			datapro[4] = 0;// 横屏还是竖屏
			datapro[5] = bytesWith[1];// 分辨率 宽
			datapro[6] = bytesWith[0];
			datapro[7] = bytesHigh[1];
			datapro[8] = bytesHigh[0];

			// Joysticks are not slots in this layout. Property 11 views fill a fixed record with
			// marker 1 and a speed byte; property 12 views fill one with marker 0 and a 16-bit
			// radius. jl, JOYSTICK1, JOYSTICK3 and JOYSTICK5 use bytes 9 to 15, and jr, JOYSTICK2
			// and JOYSTICK4 use bytes 16 to 22. A later view for the same side overwrites an
			// earlier one.
			for (int i = 0; i < mCommonAdvancedKeyViewList.size(); i++) {
				if (mCommonAdvancedKeyViewList.get(i).getProperty() == 11) {
					MyLog.i("my_tag", "RELA_JOY name = " + mCommonAdvancedKeyViewList.get(i).getName());
					if (mCommonAdvancedKeyViewList.get(i).getName().equalsIgnoreCase("jl")
							|| mCommonAdvancedKeyViewList.get(i).getName().equalsIgnoreCase("JOYSTICK1")
							|| mCommonAdvancedKeyViewList.get(i).getName().equalsIgnoreCase("JOYSTICK3")
							|| mCommonAdvancedKeyViewList.get(i).getName().equalsIgnoreCase("JOYSTICK5")) {
						// The stored x is resolution X minus the view's Y1, and the stored y is
						// its X1. The reader reverses this swap when it rebuilds jl and jr.
						byte[] tempJlX = ChangeDataUtil.intToByteArray(
								mScreenJoyResloutionX - mCommonAdvancedKeyViewList.get(i).getY1());
						byte[] tempJlY = ChangeDataUtil
								.intToByteArray(mCommonAdvancedKeyViewList.get(i).getX1());
						datapro[9] = 1;
						datapro[10] = tempJlX[1];
						datapro[11] = tempJlX[0];
						datapro[12] = tempJlY[1];
						datapro[13] = tempJlY[0];
						datapro[14] = (byte) mCommonAdvancedKeyViewList.get(i).getSpeed();// 速度
						datapro[15] = 0;// 保留未用
					}
					if (mCommonAdvancedKeyViewList.get(i).getName().equalsIgnoreCase("jr")
							|| mCommonAdvancedKeyViewList.get(i).getName().equalsIgnoreCase("JOYSTICK2")
							|| mCommonAdvancedKeyViewList.get(i).getName().equalsIgnoreCase("JOYSTICK4")) {
						byte[] tempJlX = ChangeDataUtil.intToByteArray(
								mScreenJoyResloutionX - mCommonAdvancedKeyViewList.get(i).getY1());
						byte[] tempJlY = ChangeDataUtil
								.intToByteArray(mCommonAdvancedKeyViewList.get(i).getX1());
						datapro[16] = 1;
						datapro[17] = tempJlX[1];
						datapro[18] = tempJlX[0];
						datapro[19] = tempJlY[1];
						datapro[20] = tempJlY[0];
						datapro[21] = (byte) mCommonAdvancedKeyViewList.get(i).getSpeed();// 速度
						datapro[22] = 0;// 保留未用
					}
				}
				if (mCommonAdvancedKeyViewList.get(i).getProperty() == 12) {
					MyLog.i("my_tag", "ABS_JOY name = " + mCommonAdvancedKeyViewList.get(i).getName());
					if (mCommonAdvancedKeyViewList.get(i).getName().equalsIgnoreCase("jl")
							|| mCommonAdvancedKeyViewList.get(i).getName().equalsIgnoreCase("JOYSTICK1")
							|| mCommonAdvancedKeyViewList.get(i).getName().equalsIgnoreCase("JOYSTICK3")
							|| mCommonAdvancedKeyViewList.get(i).getName().equalsIgnoreCase("JOYSTICK5")) {
						byte[] tempJlX = ChangeDataUtil.intToByteArray(
								mScreenJoyResloutionX - mCommonAdvancedKeyViewList.get(i).getY1());
						byte[] tempJlY = ChangeDataUtil
								.intToByteArray(mCommonAdvancedKeyViewList.get(i).getX1());
						byte[] tempJlRadius = ChangeDataUtil
								.intToByteArray(mCommonAdvancedKeyViewList.get(i).getRadius());
						datapro[9] = 0;
						datapro[10] = tempJlX[1];
						datapro[11] = tempJlX[0];
						datapro[12] = tempJlY[1];
						datapro[13] = tempJlY[0];
						datapro[14] = tempJlRadius[1];// 范围
						datapro[15] = tempJlRadius[0];
					}
					if (mCommonAdvancedKeyViewList.get(i).getName().equalsIgnoreCase("jr")
							|| mCommonAdvancedKeyViewList.get(i).getName().equalsIgnoreCase("JOYSTICK2")
							|| mCommonAdvancedKeyViewList.get(i).getName().equalsIgnoreCase("JOYSTICK4")) {
						byte[] tempJlX = ChangeDataUtil.intToByteArray(
								mScreenJoyResloutionX - mCommonAdvancedKeyViewList.get(i).getY1());
						byte[] tempJlY = ChangeDataUtil
								.intToByteArray(mCommonAdvancedKeyViewList.get(i).getX1());
						byte[] tempJlRadius = ChangeDataUtil
								.intToByteArray(mCommonAdvancedKeyViewList.get(i).getRadius());
						datapro[16] = 0;
						datapro[17] = tempJlX[1];
						datapro[18] = tempJlX[0];
						datapro[19] = tempJlY[1];
						datapro[20] = tempJlY[0];
						datapro[21] = tempJlRadius[1];// 范围
						datapro[22] = tempJlRadius[0];
					}
				}
			}
		}

		// 特殊按键
		ArrayList<GPNormalKey> mGPNormalKeyList = new ArrayList<>();
		// Slot records, plain macro blocks and usage-group macros are gathered separately and
		// copied into datapro only after the loop, slots first.
		ArrayList<MacroKeyData> dataList = new ArrayList<MacroKeyData>();
		ArrayList<UsageMacroKeyData> usageMacroKeyDataList = new ArrayList<UsageMacroKeyData>();
		// Last byte index of slot 0: 10 + 9 = 19 from version 5, or 24 + 9 = 33 otherwise. It
		// serves as the fit check for each slot below.
		int mapMacroStart = mapVersion >= 5 ? 19 : 33;

		// Byte that holds the first com key's code: 9 from version 5 and 23 before, just ahead of
		// the first slot.
		int startPointId = mapVersion >= 5 ? 9 : 23;

		// Each view is tested against every property case below in turn. The cases use distinct
		// property values, so a view adds at most one slot. Properties 7, 8, 13 and 15 add none,
		// and neither do 11 and 12 below version 5.
		for (int i = 0; i < mCommonAdvancedKeyViewList.size(); i++) {
			if (mCommonAdvancedKeyViewList.get(i).getProperty() == 7) {
				// Only the code is stored. If several property-7 views exist, the last one in the
				// list wins.
				datapro[startPointId] = (byte) CommonUtils.getGPKeyCodeByName(mCommonAdvancedKeyViewList.get(i).getName());
			}

			// 普通按键
			if (mCommonAdvancedKeyViewList.get(i).getProperty() == 0) {
				byte[] tempbytesWith;
				byte[] tempbytesHigh;
				// When charging on the left, both axes are mirrored: resolution X or Y minus the
				// value from getDeviceX or getDeviceY. The same mirroring is repeated for
				// properties 1 to 6 and 10. The cases that use get16BitByValueX/Y are not
				// mirrored.
				if (ChangeDataUtil.isLeftCharging()) {
					tempbytesWith = ChangeDataUtil.intToByteArray(//
							mScreenJoyResloutionX - ChangeDataUtil.getDeviceX(mScreenJoyResloutionX,
									mScreenJoyResloutionY, mCommonAdvancedKeyViewList.get(i).getX1(),
									mCommonAdvancedKeyViewList.get(i).getY1()));
					tempbytesHigh = ChangeDataUtil.intToByteArray(//
							mScreenJoyResloutionY - ChangeDataUtil.getDeviceY(mScreenJoyResloutionX,
									mScreenJoyResloutionY, mCommonAdvancedKeyViewList.get(i).getX1(),
									mCommonAdvancedKeyViewList.get(i).getY1()));
				} else {
					tempbytesWith = ChangeDataUtil.intToByteArray(//
							ChangeDataUtil.getDeviceX(mScreenJoyResloutionX, mScreenJoyResloutionY,
									mCommonAdvancedKeyViewList.get(i).getX1(), mCommonAdvancedKeyViewList.get(i).getY1()));
					tempbytesHigh = ChangeDataUtil.intToByteArray(//
							ChangeDataUtil.getDeviceY(mScreenJoyResloutionX, mScreenJoyResloutionY,
									mCommonAdvancedKeyViewList.get(i).getX1(), mCommonAdvancedKeyViewList.get(i).getY1()));
				}
				GPNormalKey mGPNormalKey = new GPNormalKey();
				// Type 1 slots carry only P1; all four P2 bytes are zero.
				mGPNormalKey.setType((byte) 1);
				mGPNormalKey.setCode((byte) CommonUtils
						.getGPKeyCodeByName(mCommonAdvancedKeyViewList.get(i).getName()));
				mGPNormalKey.setP1xl(tempbytesWith[1]);
				mGPNormalKey.setP1xh(tempbytesWith[0]);
				mGPNormalKey.setP1yl(tempbytesHigh[1]);
				mGPNormalKey.setP1yh(tempbytesHigh[0]);
				mGPNormalKey.setP2xl((byte) 0);
				mGPNormalKey.setP2xh((byte) 0);
				mGPNormalKey.setP2yl((byte) 0);
				mGPNormalKey.setP2yh((byte) 0);
				mGPNormalKey.setMotorType(mCommonAdvancedKeyViewList.get(i).getMotorType());
				mGPNormalKeyList.add(mGPNormalKey);

			}
			// 属性1、2、3，按键类型 0x06
			if (mCommonAdvancedKeyViewList.get(i).getProperty() == 1
					|| mCommonAdvancedKeyViewList.get(i).getProperty() == 2
					|| mCommonAdvancedKeyViewList.get(i).getProperty() == 3) {
				byte[] tempbytesWith;
				byte[] tempbytesHigh;
				if (ChangeDataUtil.isLeftCharging()) {
					tempbytesWith = ChangeDataUtil.intToByteArray(//
							mScreenJoyResloutionX - ChangeDataUtil.getDeviceX(mScreenJoyResloutionX,
									mScreenJoyResloutionY, mCommonAdvancedKeyViewList.get(i).getX1(),
									mCommonAdvancedKeyViewList.get(i).getY1()));
					tempbytesHigh = ChangeDataUtil.intToByteArray(//
							mScreenJoyResloutionY - ChangeDataUtil.getDeviceY(mScreenJoyResloutionX,
									mScreenJoyResloutionY, mCommonAdvancedKeyViewList.get(i).getX1(),
									mCommonAdvancedKeyViewList.get(i).getY1()));
				} else {
					tempbytesWith = ChangeDataUtil.intToByteArray(//
							ChangeDataUtil.getDeviceX(mScreenJoyResloutionX, mScreenJoyResloutionY,
									mCommonAdvancedKeyViewList.get(i).getX1(), mCommonAdvancedKeyViewList.get(i).getY1()));
					tempbytesHigh = ChangeDataUtil.intToByteArray(//
							ChangeDataUtil.getDeviceY(mScreenJoyResloutionX, mScreenJoyResloutionY,
									mCommonAdvancedKeyViewList.get(i).getX1(), mCommonAdvancedKeyViewList.get(i).getY1()));
				}
				GPNormalKey mGPNormalKey = new GPNormalKey();
				// Properties 1, 2 and 3 share type 6 and are told apart by P2xl. With a radius,
				// P2xl is 1, 2 or 3 and P2xh/P2yl hold the 16-bit radius; without one, P2xl is 4,
				// 5 or 6 and P2xh holds the speed. P2yh always packs the exclusive and reverse
				// flags.
				mGPNormalKey.setType((byte) 6);
				mGPNormalKey.setCode((byte) CommonUtils
						.getGPKeyCodeByName(mCommonAdvancedKeyViewList.get(i).getName()));
				mGPNormalKey.setP1xl(tempbytesWith[1]);
				mGPNormalKey.setP1xh(tempbytesWith[0]);
				mGPNormalKey.setP1yl(tempbytesHigh[1]);
				mGPNormalKey.setP1yh(tempbytesHigh[0]);
				if (mCommonAdvancedKeyViewList.get(i).getRadius() != 0) {
					byte[] tempRadius = ChangeDataUtil
							.intToByteArray(mCommonAdvancedKeyViewList.get(i).getRadius());
					int key_two__txl_key = 1;
					if (mCommonAdvancedKeyViewList.get(i).getProperty() == 1) {
						key_two__txl_key = 1;
					} else if (mCommonAdvancedKeyViewList.get(i).getProperty() == 2) {
						key_two__txl_key = 2;
					} else if (mCommonAdvancedKeyViewList.get(i).getProperty() == 3) {
						key_two__txl_key = 3;
					}
					// The reader turns P2xl 1, 2 and 3 back into properties 1, 2 and 3, joining
					// the radius from P2xh and P2yl.
					mGPNormalKey.setP2xl((byte) key_two__txl_key);
					mGPNormalKey.setP2xh(tempRadius[1]);
					mGPNormalKey.setP2yl(tempRadius[0]);
					mGPNormalKey.setP2yh((byte) isExclusiveOrIsReverseToInt(
							mCommonAdvancedKeyViewList.get(i).isExclusive(),
							mCommonAdvancedKeyViewList.get(i).isReverse()));
				} else {
					mGPNormalKey.setP2xl((byte) (mCommonAdvancedKeyViewList.get(i).getProperty() //
							== 1 ? 4
									: (mCommonAdvancedKeyViewList.get(i).getProperty() == 2 //
											? 5 //
													: (mCommonAdvancedKeyViewList.get(i).getProperty() == 3
															? 6//
															: 4))));
					mGPNormalKey.setP2xh((byte) mCommonAdvancedKeyViewList.get(i).getSpeed());
					mGPNormalKey.setP2yl((byte) 0);
					mGPNormalKey.setP2yh((byte) isExclusiveOrIsReverseToInt(
							mCommonAdvancedKeyViewList.get(i).isExclusive(),
							mCommonAdvancedKeyViewList.get(i).isReverse()));
				}

				mGPNormalKey.setMotorType(mCommonAdvancedKeyViewList.get(i).getMotorType());
				mGPNormalKeyList.add(mGPNormalKey);
			}

			// 属性4、5，两个点
			if ((mCommonAdvancedKeyViewList.get(i).getProperty() == 4
					|| mCommonAdvancedKeyViewList.get(i).getProperty() == 5)
					&& mCommonAdvancedKeyViewList.get(i).getIndex() == 0) {
				// Only the first point (index 0) makes a slot. Its index-1 partner, found by
				// findSecondKey, is written as P2, so the index-1 view adds nothing by itself.
				byte[] tempbytesWith;
				byte[] tempbytesHigh;
				byte[] tempSecondKeyWith;
				byte[] tempSecondKeyHigh;
				if (ChangeDataUtil.isLeftCharging()) {
					tempbytesWith = ChangeDataUtil.intToByteArray(//
							mScreenJoyResloutionX - ChangeDataUtil.getDeviceX(mScreenJoyResloutionX,
									mScreenJoyResloutionY, mCommonAdvancedKeyViewList.get(i).getX1(),
									mCommonAdvancedKeyViewList.get(i).getY1()));
					tempbytesHigh = ChangeDataUtil.intToByteArray(//
							mScreenJoyResloutionY - ChangeDataUtil.getDeviceY(mScreenJoyResloutionX,
									mScreenJoyResloutionY, mCommonAdvancedKeyViewList.get(i).getX1(),
									mCommonAdvancedKeyViewList.get(i).getY1()));
					tempSecondKeyWith = ChangeDataUtil.intToByteArray(//
							mScreenJoyResloutionX - ChangeDataUtil.getDeviceX(mScreenJoyResloutionX,
									mScreenJoyResloutionY,
									findSecondKey(mCommonAdvancedKeyViewList, mCommonAdvancedKeyViewList.get(i))
											.getX1(),
									findSecondKey(mCommonAdvancedKeyViewList, mCommonAdvancedKeyViewList.get(i))
											.getY1()));
					tempSecondKeyHigh = ChangeDataUtil.intToByteArray(//
							mScreenJoyResloutionY - ChangeDataUtil.getDeviceY(mScreenJoyResloutionX,
									mScreenJoyResloutionY,
									findSecondKey(mCommonAdvancedKeyViewList, mCommonAdvancedKeyViewList.get(i))
											.getX1(),
									findSecondKey(mCommonAdvancedKeyViewList, mCommonAdvancedKeyViewList.get(i))
											.getY1()));
				} else {
					tempbytesWith = ChangeDataUtil.intToByteArray(//
							ChangeDataUtil.getDeviceX(mScreenJoyResloutionX, mScreenJoyResloutionY,
									mCommonAdvancedKeyViewList.get(i).getX1(), mCommonAdvancedKeyViewList.get(i).getY1()));
					tempbytesHigh = ChangeDataUtil.intToByteArray(//
							ChangeDataUtil.getDeviceY(mScreenJoyResloutionX, mScreenJoyResloutionY,
									mCommonAdvancedKeyViewList.get(i).getX1(), mCommonAdvancedKeyViewList.get(i).getY1()));
					tempSecondKeyWith = ChangeDataUtil.intToByteArray(//
							ChangeDataUtil.getDeviceX(mScreenJoyResloutionX, mScreenJoyResloutionY,
									findSecondKey(mCommonAdvancedKeyViewList, mCommonAdvancedKeyViewList.get(i))
											.getX1(),
									findSecondKey(mCommonAdvancedKeyViewList, mCommonAdvancedKeyViewList.get(i))
											.getY1()));
					tempSecondKeyHigh = ChangeDataUtil.intToByteArray(//
							ChangeDataUtil.getDeviceY(mScreenJoyResloutionX, mScreenJoyResloutionY,
									findSecondKey(mCommonAdvancedKeyViewList, mCommonAdvancedKeyViewList.get(i))
											.getX1(),
									findSecondKey(mCommonAdvancedKeyViewList, mCommonAdvancedKeyViewList.get(i))
											.getY1()));
				}
				GPNormalKey mGPNormalKey = new GPNormalKey();
				// Property 4 becomes type 2 and property 5 becomes type 3. The reader turns either
				// type back into two views with index 0 and 1.
				int key_two_txl = 0;
				if (mCommonAdvancedKeyViewList.get(i).getProperty() == 4) {
					key_two_txl = 2;
				} else if (mCommonAdvancedKeyViewList.get(i).getProperty() == 5) {
					key_two_txl = 3;
				} else {
					key_two_txl = 1;
				}
				mGPNormalKey.setType((byte) key_two_txl);
				mGPNormalKey.setCode((byte) CommonUtils
						.getGPKeyCodeByName(mCommonAdvancedKeyViewList.get(i).getName()));
				mGPNormalKey.setP1xl(tempbytesWith[1]);
				mGPNormalKey.setP1xh(tempbytesWith[0]);
				mGPNormalKey.setP1yl(tempbytesHigh[1]);
				mGPNormalKey.setP1yh(tempbytesHigh[0]);
				mGPNormalKey.setP2xl(tempSecondKeyWith[1]);
				mGPNormalKey.setP2xh(tempSecondKeyWith[0]);
				mGPNormalKey.setP2yl(tempSecondKeyHigh[1]);
				mGPNormalKey.setP2yh(tempSecondKeyHigh[0]);
				mGPNormalKey.setMotorType(mCommonAdvancedKeyViewList.get(i).getMotorType());
				mGPNormalKeyList.add(mGPNormalKey);
			}

			// 属性6，按键类型 0x06
			if (mCommonAdvancedKeyViewList.get(i).getProperty() == 6) {
				// Property 6 also uses type 6, with P2xl fixed at 5 and the speed in P2xh. The
				// reader maps P2xl 5 back to an initEyeKeyView view with property 6.
				byte[] tempbytesWith;
				byte[] tempbytesHigh;

				if (ChangeDataUtil.isLeftCharging()) {
					tempbytesWith = ChangeDataUtil.intToByteArray(//
							mScreenJoyResloutionX - ChangeDataUtil.getDeviceX(mScreenJoyResloutionX,
									mScreenJoyResloutionY, mCommonAdvancedKeyViewList.get(i).getX1(),
									mCommonAdvancedKeyViewList.get(i).getY1()));
					tempbytesHigh = ChangeDataUtil.intToByteArray(//
							mScreenJoyResloutionY - ChangeDataUtil.getDeviceY(mScreenJoyResloutionX,
									mScreenJoyResloutionY, mCommonAdvancedKeyViewList.get(i).getX1(),
									mCommonAdvancedKeyViewList.get(i).getY1()));
				} else {
					tempbytesWith = ChangeDataUtil.intToByteArray(//
							ChangeDataUtil.getDeviceX(mScreenJoyResloutionX, mScreenJoyResloutionY,
									mCommonAdvancedKeyViewList.get(i).getX1(), mCommonAdvancedKeyViewList.get(i).getY1()));
					tempbytesHigh = ChangeDataUtil.intToByteArray(//
							ChangeDataUtil.getDeviceY(mScreenJoyResloutionX, mScreenJoyResloutionY,
									mCommonAdvancedKeyViewList.get(i).getX1(), mCommonAdvancedKeyViewList.get(i).getY1()));
				}
				GPNormalKey mGPNormalKey = new GPNormalKey();
				mGPNormalKey.setType((byte) 6);
				mGPNormalKey.setCode((byte) CommonUtils
						.getGPKeyCodeByName(mCommonAdvancedKeyViewList.get(i).getName()));
				mGPNormalKey.setP1xl(tempbytesWith[1]);
				mGPNormalKey.setP1xh(tempbytesWith[0]);
				mGPNormalKey.setP1yl(tempbytesHigh[1]);
				mGPNormalKey.setP1yh(tempbytesHigh[0]);
				mGPNormalKey.setP2xl((byte) 5);
				mGPNormalKey.setP2xh((byte) mCommonAdvancedKeyViewList.get(i).getSpeed());
				mGPNormalKey.setP2yl((byte) 0);
				mGPNormalKey.setP2yh((byte) isExclusiveOrIsReverseToInt(
						mCommonAdvancedKeyViewList.get(i).isExclusive(),
						mCommonAdvancedKeyViewList.get(i).isReverse()));
				mGPNormalKey.setMotorType(mCommonAdvancedKeyViewList.get(i).getMotorType());
				mGPNormalKeyList.add(mGPNormalKey);
			}

			// hp 键
			if (mCommonAdvancedKeyViewList.get(i).getProperty() == 9
					&& mCommonAdvancedKeyViewList.get(i).getIndex() == 0) {
				// Type 8 packs both points into the P1 bytes, one byte per axis from
				// get16BitByValueX/Y: point 1 in P1xl/P1xh and point 2 in P1yl/P1yh. P2xl carries
				// the speed field and P2xh the type field, both set by changeHpKeyValue.
				GPNormalKey mGPNormalKey = new GPNormalKey();
				mGPNormalKey.setType((byte) 8);
				mGPNormalKey.setCode((byte) CommonUtils
						.getGPKeyCodeByName(mCommonAdvancedKeyViewList.get(i).getName()));
				mGPNormalKey.setP1xl((byte) ChangeDataUtil.get16BitByValueX(mScreenJoyResloutionX,
						mScreenJoyResloutionY, mCommonAdvancedKeyViewList.get(i).getX1(),
						mCommonAdvancedKeyViewList.get(i).getY1()));
				mGPNormalKey.setP1xh((byte) ChangeDataUtil.get16BitByValueY(mScreenJoyResloutionX,
						mScreenJoyResloutionY, mCommonAdvancedKeyViewList.get(i).getX1(),
						mCommonAdvancedKeyViewList.get(i).getY1()));
				mGPNormalKey.setP1yl((byte) ChangeDataUtil.get16BitByValueX(mScreenJoyResloutionX,
						mScreenJoyResloutionY,
						findSecondKey(mCommonAdvancedKeyViewList, mCommonAdvancedKeyViewList.get(i)).getX1(),
						findSecondKey(mCommonAdvancedKeyViewList, mCommonAdvancedKeyViewList.get(i)).getY1()));
				mGPNormalKey.setP1yh((byte) ChangeDataUtil.get16BitByValueY(mScreenJoyResloutionX,
						mScreenJoyResloutionY,
						findSecondKey(mCommonAdvancedKeyViewList, mCommonAdvancedKeyViewList.get(i)).getX1(),
						findSecondKey(mCommonAdvancedKeyViewList, mCommonAdvancedKeyViewList.get(i)).getY1()));
				mGPNormalKey.setP2xl((byte) mCommonAdvancedKeyViewList.get(i).getSpeed());
				MyLog.i("my_tag", "hp key type = " + mCommonAdvancedKeyViewList.get(i).getType());
				mGPNormalKey.setP2xh((byte) mCommonAdvancedKeyViewList.get(i).getType());
				mGPNormalKey.setP2yl((byte) 0);
				mGPNormalKey.setP2yh((byte) 0);
				// 两点重合时，将第二点错开
				if (mGPNormalKey.getP1xl() == mGPNormalKey.getP1yl()
						&& mGPNormalKey.getP1xh() == mGPNormalKey.getP1yh()) {
					// The +10 shift is byte arithmetic and wraps, so a value of 250 in unsigned
					// terms moves to 4.
					mGPNormalKey.setP1yl((byte) (mGPNormalKey.getP1xl() + 10));
					mGPNormalKey.setP1yh((byte) (mGPNormalKey.getP1xh() + 10));
				}
				mGPNormalKey.setMotorType(mCommonAdvancedKeyViewList.get(i).getMotorType());
				mGPNormalKeyList.add(mGPNormalKey);
			}
			// turbo 键，按键类型 0x09
			if (mCommonAdvancedKeyViewList.get(i).getProperty() == 10) {
				byte[] tempbytesWith;
				byte[] tempbytesHigh;

				if (ChangeDataUtil.isLeftCharging()) {
					tempbytesWith = ChangeDataUtil.intToByteArray(//
							mScreenJoyResloutionX - ChangeDataUtil.getDeviceX(mScreenJoyResloutionX,
									mScreenJoyResloutionY, mCommonAdvancedKeyViewList.get(i).getX1(),
									mCommonAdvancedKeyViewList.get(i).getY1()));
					tempbytesHigh = ChangeDataUtil.intToByteArray(//
							mScreenJoyResloutionY - ChangeDataUtil.getDeviceY(mScreenJoyResloutionX,
									mScreenJoyResloutionY, mCommonAdvancedKeyViewList.get(i).getX1(),
									mCommonAdvancedKeyViewList.get(i).getY1()));
				} else {
					tempbytesWith = ChangeDataUtil.intToByteArray(//
							ChangeDataUtil.getDeviceX(mScreenJoyResloutionX, mScreenJoyResloutionY,
									mCommonAdvancedKeyViewList.get(i).getX1(), mCommonAdvancedKeyViewList.get(i).getY1()));
					tempbytesHigh = ChangeDataUtil.intToByteArray(//
							ChangeDataUtil.getDeviceY(mScreenJoyResloutionX, mScreenJoyResloutionY,
									mCommonAdvancedKeyViewList.get(i).getX1(), mCommonAdvancedKeyViewList.get(i).getY1()));
				}

				GPNormalKey mGPNormalKey = new GPNormalKey();
				// Turbo views (property 10) become type 9, with the frequency in P2xl and the
				// other P2 bytes zero.
				mGPNormalKey.setType((byte) 9);
				mGPNormalKey.setCode((byte) CommonUtils
						.getGPKeyCodeByName(mCommonAdvancedKeyViewList.get(i).getName()));
				mGPNormalKey.setP1xl(tempbytesWith[1]);
				mGPNormalKey.setP1xh(tempbytesWith[0]);
				mGPNormalKey.setP1yl(tempbytesHigh[1]);
				mGPNormalKey.setP1yh(tempbytesHigh[0]);
				mGPNormalKey.setP2xl((byte) mCommonAdvancedKeyViewList.get(i).getFrequency());
				mGPNormalKey.setP2xh((byte) 0);
				mGPNormalKey.setP2yl((byte) 0);
				mGPNormalKey.setP2yh((byte) 0);
				mGPNormalKey.setMotorType(mCommonAdvancedKeyViewList.get(i).getMotorType());
				mGPNormalKeyList.add(mGPNormalKey);
			}

			// 属性11，按键类型 0x0A
			if (mCommonAdvancedKeyViewList.get(i).getProperty() == 11 &&//
					mapVersion >= 5) {
				// The type 10 layout depends on MyApplication's map version, not on the mapVersion
				// parameter. Above 11, P1yl packs slow-mode speed and speed through getMyByte, and
				// P1yh holds the slow-mode key code. Above 13, P2xl adds 4 to the slow-mode type
				// when sensor mode is on. For example, type 2 with sensor on gives 6, which the
				// reader splits into 6 & 3 = 2 and 6 & 4 = 4.
				GPNormalKey mGPNormalKey = new GPNormalKey();
				mGPNormalKey.setType((byte) 10);
				mGPNormalKey.setCode((byte) CommonUtils
						.getGPKeyCodeByName(mCommonAdvancedKeyViewList.get(i).getName()));
				mGPNormalKey.setP1xl(
						(byte) ChangeDataUtil.get16BitByValueX(mScreenJoyResloutionX, mScreenJoyResloutionY,
								mCommonAdvancedKeyViewList.get(i).getX1(), mCommonAdvancedKeyViewList.get(i).getY1()));
				mGPNormalKey.setP1xh(
						(byte) ChangeDataUtil.get16BitByValueY(mScreenJoyResloutionX, mScreenJoyResloutionY,
								mCommonAdvancedKeyViewList.get(i).getX1(), mCommonAdvancedKeyViewList.get(i).getY1()));
				mGPNormalKey.setP1yl((byte) (MyApplication.getmDeviceInfos().getMapVersion() > 11
						? (int) ChangeDataUtil.getMyByte(mCommonAdvancedKeyViewList.get(i).getSlowModeSpeed(),
								mCommonAdvancedKeyViewList.get(i).getSpeed())
						: mCommonAdvancedKeyViewList.get(i).getSpeed()));
				mGPNormalKey.setP1yh((byte) (MyApplication.getmDeviceInfos().getMapVersion() > 11
						? mCommonAdvancedKeyViewList.get(i).getSlowModeKeyCode() : 0));
				mGPNormalKey.setP2xl((byte) (MyApplication.getmDeviceInfos().getMapVersion() > 11
						? (MyApplication.getmDeviceInfos().getMapVersion() > 13
								? (mCommonAdvancedKeyViewList.get(i).isOpenSensorMode()
										? mCommonAdvancedKeyViewList.get(i).getSlowModeType() + 4
										: mCommonAdvancedKeyViewList.get(i).getSlowModeType())
								: mCommonAdvancedKeyViewList.get(i).getSlowModeType())
						: 0));
				mGPNormalKey.setP2xh((byte) 0);
				mGPNormalKey.setP2yl((byte) 0);
				mGPNormalKey.setP2yh((byte) 0);
				mGPNormalKey.setMotorType(mCommonAdvancedKeyViewList.get(i).getMotorType());
				mGPNormalKeyList.add(mGPNormalKey);
			}

			// 瞄准键
			if (mCommonAdvancedKeyViewList.get(i).getProperty() == 14) {

				// Aim views (property 14) become type 15. P1yl holds cycle and P1yh strength. P2xl
				// holds the code of the bound joystick name, or 0 when view_joystick is invalid or
				// "-1", and P2xh holds the type. The reader turns 0 back into "-1".
				GPNormalKey mGPNormalKey = new GPNormalKey();
				mGPNormalKey.setType((byte) 15);
				mGPNormalKey.setCode((byte) CommonUtils
						.getGPKeyCodeByName(mCommonAdvancedKeyViewList.get(i).getName()));
				mGPNormalKey.setP1xl((byte) ChangeDataUtil.get16BitByValueX(mScreenJoyResloutionX,
						mScreenJoyResloutionY, mCommonAdvancedKeyViewList.get(i).getX1(),
						mCommonAdvancedKeyViewList.get(i).getY1()));
				mGPNormalKey.setP1xh((byte) ChangeDataUtil.get16BitByValueY(mScreenJoyResloutionX,
						mScreenJoyResloutionY, mCommonAdvancedKeyViewList.get(i).getX1(),
						mCommonAdvancedKeyViewList.get(i).getY1()));
				mGPNormalKey.setP1yl((byte) mCommonAdvancedKeyViewList.get(i).getCycle());
				mGPNormalKey.setP1yh((byte) mCommonAdvancedKeyViewList.get(i).getStrength());
				if (!CommonUtils.isStringValid(mCommonAdvancedKeyViewList.get(i).getView_joystick())
						|| mCommonAdvancedKeyViewList.get(i).getView_joystick().equalsIgnoreCase("-1")) {
					mGPNormalKey.setP2xl((byte) 0);
				} else {
					mGPNormalKey.setP2xl((byte) CommonUtils
							.getGPKeyCodeByName(mCommonAdvancedKeyViewList.get(i).getView_joystick()));
				}
				mGPNormalKey.setP2xh((byte) mCommonAdvancedKeyViewList.get(i).getType());
				mGPNormalKey.setP2yl((byte) 0);
				mGPNormalKey.setP2yh((byte) 0);
				mGPNormalKey.setMotorType(mCommonAdvancedKeyViewList.get(i).getMotorType());

				mGPNormalKeyList.add(mGPNormalKey);
			}

			// 摇杆按键
			if (mCommonAdvancedKeyViewList.get(i).getProperty() == 12 && mapVersion >= 5) {

				// Type 11 keeps the 16-bit radius in P1yl/P1yh. P2xl is 0 unless type is 1, in
				// which case it is 128 plus the delay. For example, delay 20 gives 148; the reader
				// sees a value of at least 128, sets type 1 and recovers 148 - 128 = 20. P2xh
				// holds the slow key code.
				GPNormalKey mGPNormalKey = new GPNormalKey();
				byte[] tempbytesSlowSpeed = ChangeDataUtil
						.intToByteArray(mCommonAdvancedKeyViewList.get(i).getRadius());
				mGPNormalKey.setType((byte) 11);
				mGPNormalKey.setCode((byte) CommonUtils
						.getGPKeyCodeByName(mCommonAdvancedKeyViewList.get(i).getName()));
				mGPNormalKey.setP1xl(
						(byte) ChangeDataUtil.get16BitByValueX(mScreenJoyResloutionX, mScreenJoyResloutionY,
								mCommonAdvancedKeyViewList.get(i).getX1(), mCommonAdvancedKeyViewList.get(i).getY1()));
				mGPNormalKey.setP1xh(
						(byte) ChangeDataUtil.get16BitByValueY(mScreenJoyResloutionX, mScreenJoyResloutionY,
								mCommonAdvancedKeyViewList.get(i).getX1(), mCommonAdvancedKeyViewList.get(i).getY1()));
				mGPNormalKey.setP1yl((byte) tempbytesSlowSpeed[1]);
				mGPNormalKey.setP1yh((byte) tempbytesSlowSpeed[0]);
				int slowKey = 0;
				if (mCommonAdvancedKeyViewList.get(i).getType() == 1) {
					slowKey = 128 + mCommonAdvancedKeyViewList.get(i).getDelayTime();
				}
				mGPNormalKey.setP2xl((byte) slowKey);
				mGPNormalKey.setP2xh((byte) mCommonAdvancedKeyViewList.get(i).getSlowKeycode());
				mGPNormalKey.setP2yl((byte) 0);
				mGPNormalKey.setP2yh((byte) 0);
				mGPNormalKey.setMotorType(mCommonAdvancedKeyViewList.get(i).getMotorType());
				mGPNormalKeyList.add(mGPNormalKey);
			}

			// 陀螺仪按键
			if (mCommonAdvancedKeyViewList.get(i).getProperty() == 19) {

				// Gyro views (property 19) become type 19, with speed in P1yl and gyro type in
				// P1yh. No motor type is set on this slot.
				GPNormalKey mGPNormalKey = new GPNormalKey();
				mGPNormalKey.setType((byte) 19);
				mGPNormalKey.setCode((byte) CommonUtils
						.getGPKeyCodeByName(mCommonAdvancedKeyViewList.get(i).getName()));
				mGPNormalKey.setP1xl((byte) ChangeDataUtil.get16BitByValueX(mScreenJoyResloutionX,
						mScreenJoyResloutionY, mCommonAdvancedKeyViewList.get(i).getX1(),
						mCommonAdvancedKeyViewList.get(i).getY1()));
				mGPNormalKey.setP1xh((byte) ChangeDataUtil.get16BitByValueY(mScreenJoyResloutionX,
						mScreenJoyResloutionY, mCommonAdvancedKeyViewList.get(i).getX1(),
						mCommonAdvancedKeyViewList.get(i).getY1()));
				mGPNormalKey.setP1yl((byte) mCommonAdvancedKeyViewList.get(i).getSpeed());
				mGPNormalKey.setP1yh((byte) mCommonAdvancedKeyViewList.get(i).getGyroType());
				mGPNormalKeyList.add(mGPNormalKey);
			}

			// 宏按键 0x0D
			if (mCommonAdvancedKeyViewList.get(i).getProperty() == 13
					&& mCommonAdvancedKeyViewList.get(i).getIndex() == 0 && maxMacroPoint > 0) {

				// Macros are read from their first point only. A multi-usage key adds a single
				// UsageMacroKeyData for all its groups, and any other key adds one MacroKeyData.
				// maxMacroPoint 0 turns macro output off.
				if (isUsageMacroKey(mCommonAdvancedKeyViewList, mCommonAdvancedKeyViewList.get(i).getKeyCode())) {
					if (mCommonAdvancedKeyViewList.get(i).getUsageIndex() == 0) {// 多用途宏只从第一组开始添加
						usageMacroKeyDataList.add(NewMacroKeyUtils.initUsageMacroKeyByteData(
								mScreenJoyResloutionX, mScreenJoyResloutionY, mCommonAdvancedKeyViewList,
								mCommonAdvancedKeyViewList.get(i), maxMacroPoint, mapVersion));
					}
				} else {
					dataList.add(NewMacroKeyUtils.initNewMacroKeyByteData(mScreenJoyResloutionX, mScreenJoyResloutionY,
							mCommonAdvancedKeyViewList, mCommonAdvancedKeyViewList.get(i), maxMacroPoint));
				}
			}
		}

		MyLog.i("my_tag", "------usageMacroKeyDataList.size() = " + usageMacroKeyDataList.size());

		// Type-18 group header slots are added after all other slots, and only for map versions
		// above 9. Below that, the groups' blocks are still copied, but no header slot refers to
		// them.
		if (usageMacroKeyDataList.size() > 0 && mapVersion > 9) {

			mGPNormalKeyList.addAll(initUsageMacroKey(usageMacroKeyDataList));
		}
		// Slot order follows list order, so reordering views reorders the slots in the buffer.
		// glMotor[j] keeps the motor type for the same slot index.
		for (int j = 0; j < mGPNormalKeyList.size(); j++) {
			if (mapMacroStart + 10 * j < datapro.length) {
				datapro[(mapVersion >= 5 ? 10 : 24) + 10 * j] = mGPNormalKeyList.get(j).getType();// 按键类型
				datapro[(mapVersion >= 5 ? 11 : 25) + 10 * j] = mGPNormalKeyList.get(j).getCode();// 按键code
				datapro[(mapVersion >= 5 ? 12 : 26) + 10 * j] = mGPNormalKeyList.get(j).getP1xl();
				datapro[(mapVersion >= 5 ? 13 : 27) + 10 * j] = mGPNormalKeyList.get(j).getP1xh();
				datapro[(mapVersion >= 5 ? 14 : 28) + 10 * j] = mGPNormalKeyList.get(j).getP1yl();
				datapro[(mapVersion >= 5 ? 15 : 29) + 10 * j] = mGPNormalKeyList.get(j).getP1yh();
				datapro[(mapVersion >= 5 ? 16 : 30) + 10 * j] = mGPNormalKeyList.get(j).getP2xl();
				datapro[(mapVersion >= 5 ? 17 : 31) + 10 * j] = mGPNormalKeyList.get(j).getP2xh();
				datapro[(mapVersion >= 5 ? 18 : 32) + 10 * j] = mGPNormalKeyList.get(j).getP2yl();
				datapro[(mapVersion >= 5 ? 19 : 33) + 10 * j] = mGPNormalKeyList.get(j).getP2yh();
				if (glMotor != null) {
					glMotor[j] = mGPNormalKeyList.get(j).getMotorType();
				}

			}

		}

		// num counts the blocks already copied and is shared by both loops, so usage-group blocks
		// come first in group order and plain macros follow. Block n starts at the slot base +
		// maxJoystick * 10 + n * block length. initUsageMacroKey counts block indexes in the same
		// order from getNum().
		int num = 0;
		for (int j = 0; j < usageMacroKeyDataList.size(); j++) {
			for (int k = 0; k < usageMacroKeyDataList.get(j).getMacroKeyDataList().size(); k++) {
				MyLog.i("my_tag", "------usageMacroKeyDataList.size() = "
						+ CommonUtils.byteToString(usageMacroKeyDataList.get(j).getMacroKeyDataList().get(k).getByteData()));
				if ((mapVersion >= 5 ? 9 : 23) + (maxJoystick * 10)//
						+ usageMacroKeyDataList.get(j).getMacroKeyDataList().get(k).getByteData().length < datapro.length) {
					System.arraycopy(usageMacroKeyDataList.get(j).getMacroKeyDataList().get(k).getByteData(), 0,
							datapro, (mapVersion >= 5 ? 10 : 24) + maxJoystick * 10
									+ usageMacroKeyDataList.get(j).getMacroKeyDataList().get(k).getByteData().length
											* num,
							usageMacroKeyDataList.get(j).getMacroKeyDataList().get(k).getByteData().length);
					// A block's motor type goes to glMotor[maxJoystick + n], after the slot
					// entries. The reader looks for it at motor[maxKey + i].
					if (glMotor != null) {
						glMotor[maxJoystick + num] = usageMacroKeyDataList.get(j).getMacroKeyDataList().get(k)
								.getMotorType();
					}
					num++;
				}

			}

		}
		MyLog.i("my_tag", "------ dataList = " + dataList.size());

		for (int i = 0; i < dataList.size(); i++) {
			if ((mapVersion >= 5 ? 9 : 23) + (maxJoystick * 10) + dataList.get(i).getByteData().length < datapro.length) {
				System.arraycopy(dataList.get(i).getByteData(), 0, datapro,
						(mapVersion >= 5 ? 10 : 24) + maxJoystick * 10 + dataList.get(i).getByteData().length * num,
						dataList.get(i).getByteData().length);
				if (glMotor != null) {
					glMotor[maxJoystick + num] = dataList.get(i).getMotorType();
				}

				num++;
			}
		}
		if (glMotor != null) {

			// The motor bytes fill the very end of the buffer: one per slot, then one per macro
			// block.
			System.arraycopy(glMotor, 0, datapro, datapro.length - glMotor.length, glMotor.length);
		}
		// The checksum covers every byte from index 2 on, header included, so an 828-byte buffer
		// hashes 826 bytes.
		byte[] temp = new byte[datapro.length - 2];
		System.arraycopy(datapro, 2, temp, 0, datapro.length - 2);
		int checkCode = CommonUtils.CRC_GetModbus16(temp, datapro.length - 2);

		MyLog.i("crc_tag", "------save checkCode = " + checkCode);

		byte[] tempbytes = ChangeDataUtil.intToByteArray(checkCode);
		// The CRC goes into bytes 0 and 1 with the same element-1-then-element-0 order used for
		// every 16-bit value.
		datapro[0] = tempbytes[1];
		datapro[1] = tempbytes[0];
		return datapro;
	}

	/**
	 * Makes one type-18 slot per multi-usage key. P1xl is its block count, and P1xh through P2yl
	 * are the indexes of its blocks in the shared macro area, counted from 0 across keys in list
	 * order; unused positions are 0. For example, counts 2 then 3 give indexes 0,1 and 2,3,4.
	 */
	private static ArrayList<GPNormalKey> initUsageMacroKey(ArrayList<UsageMacroKeyData> usageMacroKeyDataList) {
		ArrayList<GPNormalKey> mGPNormalKeyList = new ArrayList<GPNormalKey>();
		int num = 0;
		for (int j = 0; j < usageMacroKeyDataList.size(); j++) {
			GPNormalKey mGPNormalKey = new GPNormalKey();
			num = num + usageMacroKeyDataList.get(j).getNum();
			{
				mGPNormalKey.setType((byte) 18);
				mGPNormalKey.setCode((byte) usageMacroKeyDataList.get(j).getKeyCode());
				mGPNormalKey.setP1xl((byte) usageMacroKeyDataList.get(j).getNum());
				// P1xh is the running total before this key, which is the index of its first
				// block. For the first key that index is 0, so the count in P1xl is what tells a
				// real index from an unused 0.
				mGPNormalKey.setP1xh((byte) (num - usageMacroKeyDataList.get(j).getNum()));
				mGPNormalKey.setP1yl((byte) (num - (usageMacroKeyDataList.get(j).getNum() - 1)));
				// Each further index is written only while the block count exceeds its position. A
				// key with 6 or more blocks fills up to P2yl, and a seventh block gets no index.
				mGPNormalKey.setP1yh((byte) (usageMacroKeyDataList.get(j).getNum() > 2
						? (num - (usageMacroKeyDataList.get(j).getNum() - 2)) : 0));
				mGPNormalKey.setP2xl((byte) (usageMacroKeyDataList.get(j).getNum() > 3
						? (num - (usageMacroKeyDataList.get(j).getNum() - 3)) : 0));
				mGPNormalKey.setP2xh((byte) (usageMacroKeyDataList.get(j).getNum() > 4
						? (num - (usageMacroKeyDataList.get(j).getNum() - 4)) : 0));
				mGPNormalKey.setP2yl((byte) (usageMacroKeyDataList.get(j).getNum() > 5
						? (num - (usageMacroKeyDataList.get(j).getNum() - 5)) : 0));
				mGPNormalKey.setP2yh((byte) 0);
			}

			mGPNormalKeyList.add(mGPNormalKey);
		}

		MyLog.i("my_tag", "------initUsageMacroKey mGPNormalKeyList.size() = " + mGPNormalKeyList.size());
		for (int j = 0; j < mGPNormalKeyList.size(); j++) {

			MyLog.i("my_tag",
					"------initUsageMacroKey mGPNormalKeyList.size() = " + mGPNormalKeyList.get(j).toString());

		}

		return mGPNormalKeyList;

	}

	/**
	 * True when a view with this key code is the first com key (property 7).
	 */
	public static boolean isFirstComKey(ArrayList<CommonAdvancedKeyView> mCommonAdvancedKeyViewList, int keyCode) {
		for (int i = 0; i < mCommonAdvancedKeyViewList.size(); i++) {
			if (mCommonAdvancedKeyViewList.get(i).getKeyCode() == keyCode
					&& mCommonAdvancedKeyViewList.get(i).getProperty() == 7) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True for a key code held by a macro point (property 13) or a multi-usage header (property
	 * 15).
	 */
	public static boolean isMacroKey(ArrayList<CommonAdvancedKeyView> mCommonAdvancedKeyViewList, int keyCode) {
		for (int i = 0; i < mCommonAdvancedKeyViewList.size(); i++) {
			if (mCommonAdvancedKeyViewList.get(i).getKeyCode() == keyCode
					&& (mCommonAdvancedKeyViewList.get(i).getProperty() == 13
							|| mCommonAdvancedKeyViewList.get(i).getProperty() == 15)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether keyCode is the slow-mode key of any view in the list (0 is no key).
	 */
	public static boolean isSlowModeKey(ArrayList<CommonAdvancedKeyView> mCommonAdvancedKeyViewList, int keyCode) {
		for (int i = 0; i < mCommonAdvancedKeyViewList.size(); i++) {
			if (keyCode != 0 && mCommonAdvancedKeyViewList.get(i).getSlowModeKeyCode() == keyCode) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断按键是否已存在
	 * 
	 * @param mCommonAdvancedKeyViewList
	 * @param keyCode
	 * @return
	 */
	public static boolean isKeyExist(ArrayList<CommonAdvancedKeyView> mCommonAdvancedKeyViewList, int keyCode) {
		// Any property and any point index count, so a property-8 view or the second point of a
		// two-point key also makes the code exist.
		for (int i = 0; i < mCommonAdvancedKeyViewList.size(); i++) {
			if (mCommonAdvancedKeyViewList.get(i).getKeyCode() == keyCode) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sets the time values on the first macro point that matches e's key code and point index. The
	 * usage group is not compared, so for a multi-usage key the earliest matching point in list
	 * order is changed.
	 */
	public static ArrayList<CommonAdvancedKeyView> changeMacroKeyTimeValues(
			ArrayList<CommonAdvancedKeyView> mCommonAdvancedKeyViewList, CommonAdvancedKeyView e, int macroTime,
			int macroPauseTime) {

		for (int i = 0; i < mCommonAdvancedKeyViewList.size(); i++) {
			if (mCommonAdvancedKeyViewList.get(i).getProperty() == 13
					&& mCommonAdvancedKeyViewList.get(i).getKeyCode() == e.getKeyCode()
					&& mCommonAdvancedKeyViewList.get(i).getIndex() == e.getIndex()) {
				mCommonAdvancedKeyViewList.get(i).setMacroTime(macroTime);
				mCommonAdvancedKeyViewList.get(i).setMacroPauseTime(macroPauseTime);
				return mCommonAdvancedKeyViewList;
			}
		}

		return mCommonAdvancedKeyViewList;
	}

	/**
	 * Compares the view's point index with the highest index that findLastMacroKey finds for its
	 * key. For multi-usage keys only selected points take part, so the answer is about the
	 * selected group.
	 */
	public static boolean isLastMacroKeyPoint(ArrayList<CommonAdvancedKeyView> mCommonAdvancedKeyViewList,
			CommonAdvancedKeyView mCommonAdvancedKeyView) {
		CommonAdvancedKeyView lastKeyPoint = findLastMacroKey(mCommonAdvancedKeyViewList,
				mCommonAdvancedKeyView.getKeyCode());
		if (lastKeyPoint.getIndex() == mCommonAdvancedKeyView.getIndex()) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Removes, in place, the first view with property 13 and the same key code, point index and
	 * usage group. If nothing matches, the list comes back unchanged.
	 */
	public static ArrayList<CommonAdvancedKeyView> removeLastMacroKeyPoint(
			ArrayList<CommonAdvancedKeyView> mCommonAdvancedKeyViewList,
			CommonAdvancedKeyView mCommonAdvancedKeyView) {
		for (int i = 0; i < mCommonAdvancedKeyViewList.size(); i++) {
			if (mCommonAdvancedKeyViewList.get(i).getProperty() == 13
					&& mCommonAdvancedKeyViewList.get(i).getKeyCode() == mCommonAdvancedKeyView.getKeyCode()
					&& mCommonAdvancedKeyViewList.get(i).getIndex() == mCommonAdvancedKeyView.getIndex()
					&& mCommonAdvancedKeyViewList.get(i).getUsageIndex() == mCommonAdvancedKeyView.getUsageIndex()) {
				mCommonAdvancedKeyViewList.remove(i);
				return mCommonAdvancedKeyViewList;
			}
		}

		return mCommonAdvancedKeyViewList;
	}

	/**
	 * For a multi-usage key only points whose isSelect() is true are considered; otherwise all of
	 * the key's macro points are. The highest index wins, ties keep the earliest, and null is
	 * returned when none qualify. For example, indexes 0, 2, 1 give the point with 2.
	 */
	public static CommonAdvancedKeyView findLastMacroKey(
			ArrayList<CommonAdvancedKeyView> mCommonAdvancedKeyViewList, int keyCode) {

		CommonAdvancedKeyView mKeyPoint = null;
		if (isUsageMacroKey(mCommonAdvancedKeyViewList, keyCode)) {
			for (int i = 0; i < mCommonAdvancedKeyViewList.size(); i++) {
				if (mCommonAdvancedKeyViewList.get(i).getProperty() == 13
						&& mCommonAdvancedKeyViewList.get(i).getKeyCode() == keyCode
						&& mCommonAdvancedKeyViewList.get(i).isSelect()) {
					if (mKeyPoint == null) {
						mKeyPoint = mCommonAdvancedKeyViewList.get(i);
					}
					if (mCommonAdvancedKeyViewList.get(i).getIndex() > mKeyPoint.getIndex()) {
						mKeyPoint = mCommonAdvancedKeyViewList.get(i);
					}
				}
			}

		} else {

			for (int i = 0; i < mCommonAdvancedKeyViewList.size(); i++) {
				if (mCommonAdvancedKeyViewList.get(i).getProperty() == 13
						&& mCommonAdvancedKeyViewList.get(i).getKeyCode() == keyCode) {
					if (mKeyPoint == null) {
						mKeyPoint = mCommonAdvancedKeyViewList.get(i);
					}
					if (mCommonAdvancedKeyViewList.get(i).getIndex() > mKeyPoint.getIndex()) {
						mKeyPoint = mCommonAdvancedKeyViewList.get(i);
					}
				}
			}
		}

		return mKeyPoint;
	}

	/**
	 * Sets the pause time on the first view with this key code and point index, also matching the
	 * given view's usage group when the key is multi-usage. Property is not checked in either
	 * branch.
	 */
	public static ArrayList<CommonAdvancedKeyView> changeLastMacroKeyPauseTime(
			ArrayList<CommonAdvancedKeyView> mCommonAdvancedKeyViewList, CommonAdvancedKeyView mCommonAdvancedKeyView,
			int keyCode, int index, int macroPauseTime) {

		if (isUsageMacroKey(mCommonAdvancedKeyViewList, keyCode)) {
			for (int i = 0; i < mCommonAdvancedKeyViewList.size(); i++) {
				if (mCommonAdvancedKeyViewList.get(i).getKeyCode() == keyCode
						&& mCommonAdvancedKeyViewList.get(i).getIndex() == index && mCommonAdvancedKeyViewList.get(i)
								.getUsageIndex() == mCommonAdvancedKeyView.getUsageIndex()) {
					mCommonAdvancedKeyViewList.get(i).setMacroPauseTime(macroPauseTime);
					return mCommonAdvancedKeyViewList;
				}
			}
		} else {
			for (int i = 0; i < mCommonAdvancedKeyViewList.size(); i++) {
				if (mCommonAdvancedKeyViewList.get(i).getKeyCode() == keyCode
						&& mCommonAdvancedKeyViewList.get(i).getIndex() == index) {
					mCommonAdvancedKeyViewList.get(i).setMacroPauseTime(macroPauseTime);
					return mCommonAdvancedKeyViewList;
				}
			}
		}

		return mCommonAdvancedKeyViewList;

	}

	public static ArrayList<CommonAdvancedKeyView> changeMacroKeyType(
			ArrayList<CommonAdvancedKeyView> mCommonAdvancedKeyViewList, int keyCode, byte type, byte motorType) {
		// Applies the macro type and motor type to every view with the key code, whatever its
		// property or usage group.
		for (int i = 0; i < mCommonAdvancedKeyViewList.size(); i++) {
			if (mCommonAdvancedKeyViewList.get(i).getKeyCode() == keyCode) {
				mCommonAdvancedKeyViewList.get(i).setMacroKeyType(type);
				mCommonAdvancedKeyViewList.get(i).setMotorType(motorType);
			}
		}
		return mCommonAdvancedKeyViewList;
	}

	/**
	 * 改变HP 键数值
	 * 
	 * @param mCommonAdvancedKeyViewList
	 * @param keyCode
	 * @param frequency
	 * @param type
	 * @param motor
	 * @return
	 */
	public static ArrayList<CommonAdvancedKeyView> changeHpKeyValue(
			ArrayList<CommonAdvancedKeyView> mCommonAdvancedKeyViewList, int keyCode, int frequency, int type,
			byte motor) {
		// Both hp points share the key code and property 9, so both receive the values. The
		// frequency is stored as speed, which the serializer writes to P2xl, and type goes to
		// P2xh.
		for (int i = 0; i < mCommonAdvancedKeyViewList.size(); i++) {
			if (mCommonAdvancedKeyViewList.get(i).getKeyCode() == keyCode
					&& mCommonAdvancedKeyViewList.get(i).getProperty() == 9) {
				mCommonAdvancedKeyViewList.get(i).setSpeed(frequency);
				mCommonAdvancedKeyViewList.get(i).setType(type);
				mCommonAdvancedKeyViewList.get(i).setMotorType(motor);
			}
		}
		return mCommonAdvancedKeyViewList;
	}

	/**
	 * 改变 双键 键数值
	 * 
	 * @param mCommonAdvancedKeyViewList
	 * @param keyCode
	 * @param key_type
	 * @param motor
	 * @return
	 */
	public static ArrayList<CommonAdvancedKeyView> changeDoubleKeyAndUDKeyValue(
			ArrayList<CommonAdvancedKeyView> mCommonAdvancedKeyViewList, int keyCode, int key_type, byte motor) {
		// Only the motor type changes, on every view whose key code and property both match. For
		// example, key_type 4 updates both points of a two-point key.
		for (int i = 0; i < mCommonAdvancedKeyViewList.size(); i++) {
			if (mCommonAdvancedKeyViewList.get(i).getKeyCode() == keyCode
					&& mCommonAdvancedKeyViewList.get(i).getProperty() == key_type) {
				mCommonAdvancedKeyViewList.get(i).setMotorType(motor);
			}
		}
		return mCommonAdvancedKeyViewList;
	}

	/**
	 * Returns a new list without the first com key (property 7); property-8 views stay.
	 */
	public static ArrayList<CommonAdvancedKeyView> removeFirstComKey(
			ArrayList<CommonAdvancedKeyView> mCommonAdvancedKeyViewList) {
		ArrayList<CommonAdvancedKeyView> tempCommonAdvancedKeyViewList = new ArrayList<CommonAdvancedKeyView>();
		for (int i = 0; i < mCommonAdvancedKeyViewList.size(); i++) {
			if (mCommonAdvancedKeyViewList.get(i).getProperty() != 7) {
				tempCommonAdvancedKeyViewList.add(mCommonAdvancedKeyViewList.get(i));
			}
		}
		return tempCommonAdvancedKeyViewList;
	}

	/**
	 * Returns a new list without any property-8 view; the property-7 view stays.
	 */
	public static ArrayList<CommonAdvancedKeyView> clearAllComKey(
			ArrayList<CommonAdvancedKeyView> mCommonAdvancedKeyViewList) {
		ArrayList<CommonAdvancedKeyView> tempCommonAdvancedKeyViewList = new ArrayList<CommonAdvancedKeyView>();
		for (int i = 0; i < mCommonAdvancedKeyViewList.size(); i++) {
			if (mCommonAdvancedKeyViewList.get(i).getProperty() != 8) {
				tempCommonAdvancedKeyViewList.add(mCommonAdvancedKeyViewList.get(i));
			}
		}
		return tempCommonAdvancedKeyViewList;
	}

	/**
	 * Builds a new list without any view that has e's key code. When e is the property-7 view, all
	 * property-8 views are removed as well.
	 */
	public static ArrayList<CommonAdvancedKeyView> clearOldKey(
			ArrayList<CommonAdvancedKeyView> mCommonAdvancedKeyViewList, CommonAdvancedKeyView e) {
		ArrayList<CommonAdvancedKeyView> tempCommonAdvancedKeyViewList = new ArrayList<CommonAdvancedKeyView>();
		for (int i = 0; i < mCommonAdvancedKeyViewList.size(); i++) {
			if (mCommonAdvancedKeyViewList.get(i).getKeyCode() != e.getKeyCode()) {
				tempCommonAdvancedKeyViewList.add(mCommonAdvancedKeyViewList.get(i));
			}
		}
		if (e.getProperty() == 7) {
			return clearAllComKey(tempCommonAdvancedKeyViewList);
		} else {
			return tempCommonAdvancedKeyViewList;
		}

	}

	/**
	 * 删除掉之前的宏按键
	 * 
	 * @param mCommonAdvancedKeyViewList
	 * @param mCommonAdvancedKeyView
	 * @return
	 */
	public static ArrayList<CommonAdvancedKeyView> removeOldMacroKey(
			ArrayList<CommonAdvancedKeyView> mCommonAdvancedKeyViewList, CommonAdvancedKeyView mCommonAdvancedKeyView) {
		ArrayList<CommonAdvancedKeyView> tempCommonAdvancedKeyViewList = new ArrayList<CommonAdvancedKeyView>();
		int usageIndex = mCommonAdvancedKeyView.getUsageIndex();// 当前索引

		// Any view with the same key code and usage group is dropped, whatever its property.
		for (int i = 0; i < mCommonAdvancedKeyViewList.size(); i++) {// 删除之前存在的宏按键
			if (mCommonAdvancedKeyViewList.get(i).getKeyCode() != mCommonAdvancedKeyView.getKeyCode()//
					|| mCommonAdvancedKeyViewList.get(i).getUsageIndex() != mCommonAdvancedKeyView.getUsageIndex()) {
				tempCommonAdvancedKeyViewList.add(mCommonAdvancedKeyViewList.get(i));
			}
		}
		MyLog.i("my_tag", "tempList.size() = " + tempCommonAdvancedKeyViewList.size());
		// Removing group 0 moves group 1 to 0 and group 2 to 1; removing group 1 moves group 2 to
		// 1. setImageDrawable receives the new number. Only groups 1 and 2 are ever renumbered.
		// The renumbered views are the same objects held by the input list, so that list sees the
		// new numbers too.
		if (usageIndex == 0) {// 删除后将其余组的索引前移
			for (int i = 0; i < tempCommonAdvancedKeyViewList.size(); i++) {
				if (tempCommonAdvancedKeyViewList.get(i).getKeyCode() == mCommonAdvancedKeyView.getKeyCode()
						&& tempCommonAdvancedKeyViewList.get(i).getUsageIndex() == 1) {
					tempCommonAdvancedKeyViewList.get(i).setUsageIndex(0);
					tempCommonAdvancedKeyViewList.get(i).setImageDrawable(0);
				}
				if (tempCommonAdvancedKeyViewList.get(i).getKeyCode() == mCommonAdvancedKeyView.getKeyCode()
						&& tempCommonAdvancedKeyViewList.get(i).getUsageIndex() == 2) {
					tempCommonAdvancedKeyViewList.get(i).setUsageIndex(1);
					tempCommonAdvancedKeyViewList.get(i).setImageDrawable(1);
				}
			}
		} else if (usageIndex == 1) {
			for (int i = 0; i < tempCommonAdvancedKeyViewList.size(); i++) {

				if (tempCommonAdvancedKeyViewList.get(i).getKeyCode() == mCommonAdvancedKeyView.getKeyCode()
						&& tempCommonAdvancedKeyViewList.get(i).getUsageIndex() == 2) {
					tempCommonAdvancedKeyViewList.get(i).setUsageIndex(1);
					tempCommonAdvancedKeyViewList.get(i).setImageDrawable(1);
				}
			}
		}

		return tempCommonAdvancedKeyViewList;
	}

	/**
	 * 更新单个按键摇杆属性值
	 * 
	 * @param mCommonAdvancedKeyViewList
	 * @param mCommonAdvancedKeyView
	 * @return
	 */
	public static ArrayList<CommonAdvancedKeyView> updateSetupJoystickCommonAdvancedKeyViewValue(
			ArrayList<CommonAdvancedKeyView> mCommonAdvancedKeyViewList,
			CommonAdvancedKeyView mCommonAdvancedKeyView) {
		// Replaces the first view with the same key code by the given object. Later views with
		// that code, such as a second point, stay as they were.
		for (int i = 0; i < mCommonAdvancedKeyViewList.size(); i++) {
			if (mCommonAdvancedKeyViewList.get(i).getKeyCode() == mCommonAdvancedKeyView.getKeyCode()) {
				mCommonAdvancedKeyViewList.set(i, mCommonAdvancedKeyView);
				return mCommonAdvancedKeyViewList;
			}
		}
		return mCommonAdvancedKeyViewList;

	}

	/**
	 * 将硬件的byte[]转换为按键列表
	 * 
	 * @param mContext
	 * @param keyNum
	 * @param datapro
	 * @param mJoyReslationX
	 * @param mJoyReslationY
	 * @return
	 */
	public static ArrayList<CommonAdvancedKeyView> byteArrayToCommonAdvancedKeyViewList(Context mContext, int keyNum,
			byte[] datapro, float mJoyReslationX, float mJoyReslationY, int maxMacro, int maxMacroPoint, int mapVersion,
			int maxKey, int isLeftorRight) {
		ArrayList<CommonAdvancedKeyView> mCommonAdvancedKeyViewList = new ArrayList<CommonAdvancedKeyView>();
		// 特殊按键
		ArrayList<GPNormalKey> mGPNormalKeyList = new ArrayList<GPNormalKey>();
		ArrayList<NewMacroKey> mNewMacroKeyList = new ArrayList<NewMacroKey>();
		MyLog.i("my_tag", "mapVersion = " + mapVersion + ";  maxKey = " + maxKey + ";  maxMacro = " + maxMacro
				+ ";  maxMacroPoint = " + maxMacroPoint + ";  datapro.length = " + datapro.length);

		// With keyNum 1001, a missing limit and a version-5 map, the limits come from the buffer
		// length. 40 slots take 410 bytes, so 596 = 410 + 3 * 62 means 3 macros of 15 points, 782
		// = 410 + 6 * 62 means 6 of 15, and 1142 = 410 + 6 * 122 means 6 of 30. Any other length
		// gives 0 macros.
		if (keyNum == 1001 && (maxMacro == 0 || maxMacroPoint == 0 || maxKey == 0) && mapVersion >= 5) {// 按数据长度推算宏数量
			maxMacro = datapro.length == 596 ? 3 : (datapro.length == 782 || datapro.length == 1142) ? 6 : 0;
			maxMacroPoint = datapro.length == 1142 ? 30 : 15;
			maxKey = 40;
		}
		// Resolution X and Y come from bytes 5 to 8, as the serializer wrote them. All later
		// coordinate conversions scale between these and mJoyReslationX/Y.
		int mScreenJoyResloutionX = ChangeDataUtil.getIntegerByBit(datapro[5], datapro[6]);
		int mScreenJoyResloutionY = ChangeDataUtil.getIntegerByBit(datapro[7], datapro[8]);

		// The first com key's byte sits at 9 or 23 depending on layout. When checkComKey finds a
		// key (_id not -1), a property-7 view is placed at two thirds of the app resolution. Its
		// name is passed as the first text to every view built below.
		ComKey comKey = CommonUtils.checkComKey(datapro[mapVersion >= 5 ? 9 : 23] & 0xff);
		if (comKey._id != -1) {
			mCommonAdvancedKeyViewList.add(initComKey(mContext, CommonUtils.getGPKeyCodeByName(comKey.name),
					comKey.name, 7, (int) (2 * mJoyReslationX / 3),
					(int) (2 * mJoyReslationY / 3)));

		}
		byte[] motor = null;
		int motorLength = 0;
		int startPos = mapVersion >= 5 ? 10 : 24;
		// Motor bytes are taken only when the length matches exactly: (maxKey + 1) * 10 for header
		// and slots, plus the macro blocks, plus one byte per slot and per macro. For example, 410
		// + 372 + 46 = 828 for 40 slots and 6 macros of 15 points. Otherwise every view gets motor
		// type 0.
		if (datapro.length == (maxKey + 1) * 10 + (maxMacroPoint * 4 + 2) * maxMacro + maxKey + maxMacro) {
			motor = new byte[maxKey + maxMacro];
			motorLength = motor.length;
			System.arraycopy(datapro, datapro.length - motor.length, motor, 0, motor.length);

		}
		if (mapVersion >= 5) {
			MyLog.i("my_tag", "datapro.length = " + datapro.length);
			for (int j = 0; j < maxKey; j++) {
				// Stops before a slot whose last byte would reach the macro and motor tail. With
				// 828 bytes the limit is 828 - 418 = 410, and slot 39 ends at 10 + 390 + 9 = 409,
				// so all 40 slots are read.
				if (startPos + 10 * j + 9 > datapro.length - ((maxMacroPoint * 4 + 2) * maxMacro + motorLength)) {// 防止下标越界
					break;
				}

				GPNormalKey mGPNormalKey = new GPNormalKey();
				mGPNormalKey.setType(datapro[startPos + 10 * j]);
				mGPNormalKey.setCode(datapro[startPos + 10 * j + 1]);
				mGPNormalKey.setP1xl(datapro[startPos + 10 * j + 2]);
				mGPNormalKey.setP1xh(datapro[startPos + 10 * j + 3]);
				mGPNormalKey.setP1yl(datapro[startPos + 10 * j + 4]);
				mGPNormalKey.setP1yh(datapro[startPos + 10 * j + 5]);
				mGPNormalKey.setP2xl(datapro[startPos + 10 * j + 6]);
				mGPNormalKey.setP2xh(datapro[startPos + 10 * j + 7]);
				mGPNormalKey.setP2yl(datapro[startPos + 10 * j + 8]);
				mGPNormalKey.setP2yh(datapro[startPos + 10 * j + 9]);
				mGPNormalKey.setMotorType(motor != null ? motor[j] : (byte) 0);
				mGPNormalKeyList.add(mGPNormalKey);
			}

		} else {
			// Old layouts keep both joysticks in fixed records. Marker 0 gives property 12 with a
			// 16-bit radius scaled by app height over resolution X; marker 1 gives property 11
			// with a raw speed byte. Any other marker means that joystick is absent.
			if (datapro[9] == 0 || datapro[9] == 1) {// 左摇杆
				int keyName = datapro[9] == 0 ? 12 : 11;
				// x and y reverse the serializer's swap. Stored y becomes x, scaled by app width
				// over resolution Y; resolution X minus stored x becomes y, scaled by app height
				// over resolution X. For example, stored y 540 with resolution Y 2340 and app
				// width 2340 gives x 540.
				int jlX = (int) ((ChangeDataUtil.getIntegerByBit(datapro[12], datapro[13]) * mJoyReslationX) //
						/ mScreenJoyResloutionY);
				int jlY = (int) (((mScreenJoyResloutionX - ChangeDataUtil.getIntegerByBit(datapro[10], datapro[11]))
						* mJoyReslationY) / mScreenJoyResloutionX);
				int speed = datapro[9] == 0 ?
						(int) (ChangeDataUtil.getIntegerByBit(datapro[14], datapro[15])
								* (mJoyReslationY / mScreenJoyResloutionX))
						: (int) (datapro[14]);
				mCommonAdvancedKeyViewList.add(
						initJoystickView_MapVersion3(mContext, 240, "jl",
								keyName, jlX, jlY, speed, comKey.name, 0));
			}
			if (datapro[16] == 0 || datapro[16] == 1) {// 右摇杆
				int keyName = datapro[16] == 0 ? 12 : 11;
				int jrX = (int) ((ChangeDataUtil.getIntegerByBit(datapro[19], datapro[20]) * mJoyReslationX) //
						/ mScreenJoyResloutionY);
				int jrY = (int) (((mScreenJoyResloutionX - ChangeDataUtil.getIntegerByBit(datapro[17], datapro[18]))//
						* mJoyReslationY) / mScreenJoyResloutionX);
				int speed = datapro[16] == 0 ? (int) (ChangeDataUtil.getIntegerByBit(datapro[21], datapro[22])
						* (mJoyReslationY / mScreenJoyResloutionX))
						: (int) (datapro[21]);
				mCommonAdvancedKeyViewList.add(
						initJoystickView_MapVersion3(mContext, 239, "jr",
								keyName, jrX, jrY, speed, comKey.name, 0));
			}
			// All 24 fixed slots are read into GPNormalKey objects, and the loop below decides
			// which of them become views.
			for (int j = 0; j < 24; j++) {
				GPNormalKey mGPNormalKey = new GPNormalKey();
				mGPNormalKey.setType(datapro[startPos + 10 * j]);
				mGPNormalKey.setCode(datapro[startPos + 10 * j + 1]);
				mGPNormalKey.setP1xl(datapro[startPos + 10 * j + 2]);
				mGPNormalKey.setP1xh(datapro[startPos + 10 * j + 3]);
				mGPNormalKey.setP1yl(datapro[startPos + 10 * j + 4]);
				mGPNormalKey.setP1yh(datapro[startPos + 10 * j + 5]);
				mGPNormalKey.setP2xl(datapro[startPos + 10 * j + 6]);
				mGPNormalKey.setP2xh(datapro[startPos + 10 * j + 7]);
				mGPNormalKey.setP2yl(datapro[startPos + 10 * j + 8]);
				mGPNormalKey.setP2yh(datapro[startPos + 10 * j + 9]);
				mGPNormalKey.setMotorType((byte) 0);
				mGPNormalKeyList.add(mGPNormalKey);
			}

		}
		MyLog.i("my_tag", "mGPNormalKeyList.size() = " + mGPNormalKeyList.size());

		// A slot becomes views only if its code maps to a GPKey whose scenes value equals
		// isLeftorRight. The slot type then picks the factory and the property, reversing the
		// serializer's mapping.
		for (int i = 0; i < mGPNormalKeyList.size(); i++) {
			GPKey mGPKey = CommonUtils.getGPKey(mGPNormalKeyList.get(i).getCode() & 0xFF);
			if (mGPKey == null) {
				continue;
			}
			if (mGPKey.scenes != isLeftorRight) {
				continue;
			}

			if (mGPNormalKeyList.get(i).getType() == 1
					|| mGPNormalKeyList.get(i).getType() == 7) {// 按键类型 0x01 普通按键，0x07 系统键

				// Type 1 comes back as property 0 and type 7 as property 8, each as a single
				// point.
				mCommonAdvancedKeyViewList.add(initNormalKeyView(mContext,
						mGPNormalKeyList.get(i).getCode() & 0xFF, mGPKey.name,
						mGPNormalKeyList.get(i).getType() == 1 ? 0 : 8,
						ChangeDataUtil.getAppValueX(datapro[4], mJoyReslationX, mJoyReslationY, mScreenJoyResloutionX,
								mScreenJoyResloutionY, mGPNormalKeyList.get(i)),
						ChangeDataUtil.getAppValueY(datapro[4], mJoyReslationX, mJoyReslationY, mScreenJoyResloutionX,
								mScreenJoyResloutionY, mGPNormalKeyList.get(i)),
						comKey.name, 0, mGPNormalKeyList.get(i).getMotorType()));
			}
			if (mGPNormalKeyList.get(i).getType() == 2 || //
					mGPNormalKeyList.get(i).getType() == 3) {// 按键类型 0x02/0x03，P1与P2两个点
				// One slot gives two views with the same code: index 0 from P1 and index 1 from
				// P2. findSecondKey pairs them again when saving.
				mCommonAdvancedKeyViewList.add(initNormalKeyView(mContext,
						mGPNormalKeyList.get(i).getCode() & 0xFF, mGPKey.name,
						mGPNormalKeyList.get(i).getType() == 2 ? 4 : 5,
						ChangeDataUtil.getAppValueX(datapro[4], mJoyReslationX, mJoyReslationY, mScreenJoyResloutionX,
								mScreenJoyResloutionY, mGPNormalKeyList.get(i)),
						ChangeDataUtil.getAppValueY(datapro[4], mJoyReslationX, mJoyReslationY, mScreenJoyResloutionX,
								mScreenJoyResloutionY, mGPNormalKeyList.get(i)),
						comKey.name, 0, mGPNormalKeyList.get(i).getMotorType()));
				mCommonAdvancedKeyViewList.add(initNormalKeyView(mContext,
						mGPNormalKeyList.get(i).getCode() & 0xFF, mGPKey.name,
						mGPNormalKeyList.get(i).getType() == 2 ? 4 : 5,
						ChangeDataUtil.getAppValueX_P2(datapro[4], mJoyReslationX, mJoyReslationY, mScreenJoyResloutionX,
								mScreenJoyResloutionY, mGPNormalKeyList.get(i)),
						ChangeDataUtil.getAppValueY_P2(datapro[4], mJoyReslationX, mJoyReslationY, mScreenJoyResloutionX,
								mScreenJoyResloutionY, mGPNormalKeyList.get(i)),
						comKey.name, 1, mGPNormalKeyList.get(i).getMotorType()));
			}
			// Type 4 comes back as property 6 and type 5 as property 2, each with one point.
			if (mGPNormalKeyList.get(i).getType() == 4) {// 按键类型 0x04

				mCommonAdvancedKeyViewList.add(initNormalKeyView(mContext,
						mGPNormalKeyList.get(i).getCode() & 0xFF, mGPKey.name, 6,
						ChangeDataUtil.getAppValueX(datapro[4], mJoyReslationX, mJoyReslationY, mScreenJoyResloutionX,
								mScreenJoyResloutionY, mGPNormalKeyList.get(i)),
						ChangeDataUtil.getAppValueY(datapro[4], mJoyReslationX, mJoyReslationY, mScreenJoyResloutionX,
								mScreenJoyResloutionY, mGPNormalKeyList.get(i)),
						comKey.name, 0, mGPNormalKeyList.get(i).getMotorType()));
			}

			if (mGPNormalKeyList.get(i).getType() == 5) {// 按键类型 0x05

				mCommonAdvancedKeyViewList.add(initNormalKeyView(mContext,
						mGPNormalKeyList.get(i).getCode() & 0xFF, mGPKey.name, 2,
						ChangeDataUtil.getAppValueX(datapro[4], mJoyReslationX, mJoyReslationY, mScreenJoyResloutionX,
								mScreenJoyResloutionY, mGPNormalKeyList.get(i)),
						ChangeDataUtil.getAppValueY(datapro[4], mJoyReslationX, mJoyReslationY, mScreenJoyResloutionX,
								mScreenJoyResloutionY, mGPNormalKeyList.get(i)),
						comKey.name, 0, mGPNormalKeyList.get(i).getMotorType()));
			}

			if (mGPNormalKeyList.get(i).getType() == 6) {
				// 按键类型 0x06
				if (mGPNormalKeyList.get(i).getP2xl() == 1//
						|| mGPNormalKeyList.get(i).getP2xl() == 2//
						|| mGPNormalKeyList.get(i).getP2xl() == 3) {
					// P2xl 1 to 3 restore properties 1 to 3, with exclusive and reverse decoded
					// from P2yh and the radius joined from P2xh and P2yl. Any other P2xl value
					// except 5 gives no view for a type 6 slot.
					mCommonAdvancedKeyViewList
							.add(initBinJoystickKeyView(mContext, mGPNormalKeyList.get(i).getCode() & 0xFF,
									mGPKey.name,
									mGPNormalKeyList.get(i).getP2xl() == 1//
											? 1
											: (mGPNormalKeyList.get(i).getP2xl() == 2
													? 2 : 3),
									ChangeDataUtil.getAppValueX(datapro[4], mJoyReslationX, mJoyReslationY,
											mScreenJoyResloutionX, mScreenJoyResloutionY, mGPNormalKeyList.get(i)),
									ChangeDataUtil.getAppValueY(datapro[4], mJoyReslationX, mJoyReslationY,
											mScreenJoyResloutionX, mScreenJoyResloutionY, mGPNormalKeyList.get(i)),
									isExclusiveOrIsReverse(mGPNormalKeyList.get(i).getP2yh(), 0),
									isExclusiveOrIsReverse(mGPNormalKeyList.get(i).getP2yh(), 1),
									ChangeDataUtil.getIntegerByBit(mGPNormalKeyList.get(i).getP2xh(),
											mGPNormalKeyList.get(i).getP2yl()),
									comKey.name, 0, mGPNormalKeyList.get(i).getMotorType()));
				}
				if (mGPNormalKeyList.get(i).getP2xl() == 5) {
					// P2xl 5 restores property 6 with P2xh as speed. Exclusive is true only when
					// P2yh is exactly 2.
					mCommonAdvancedKeyViewList.add(initEyeKeyView(mContext, mGPNormalKeyList.get(i).getCode() & 0xFF,
							mGPKey.name, 6,
							ChangeDataUtil.getAppValueX(datapro[4], mJoyReslationX, mJoyReslationY, mScreenJoyResloutionX,
									mScreenJoyResloutionY, mGPNormalKeyList.get(i)),
							ChangeDataUtil.getAppValueY(datapro[4], mJoyReslationX, mJoyReslationY, mScreenJoyResloutionX,
									mScreenJoyResloutionY, mGPNormalKeyList.get(i)),
							0, mGPNormalKeyList.get(i).getP2xh(),
							mGPNormalKeyList.get(i).getP2yh() == 2, comKey.name,
							0, mGPNormalKeyList.get(i).getMotorType()));
				}

			}

			// An hp slot gives two property-9 views, index 0 and 1, from the packed points. Both
			// carry speed from P2xl and type from P2xh.
			if (mGPNormalKeyList.get(i).getType() == 8) {
				// HP键 0x08，P1与P2两个点
				mCommonAdvancedKeyViewList.add(initHPKeyView(mContext,
						mGPNormalKeyList.get(i).getCode() & 0xFF, mGPKey.name, 9,
						ChangeDataUtil.getValueBy16BitX(datapro[4], mJoyReslationX, mJoyReslationY, mScreenJoyResloutionX,
								mScreenJoyResloutionY, mGPNormalKeyList.get(i)),
						ChangeDataUtil.getValueBy16BitY(datapro[4], mJoyReslationX, mJoyReslationY, mScreenJoyResloutionX,
								mScreenJoyResloutionY, mGPNormalKeyList.get(i)),
						mGPNormalKeyList.get(i).getP2xl(), mGPNormalKeyList.get(i).getP2xh(), comKey.name, 0,
						mGPNormalKeyList.get(i).getMotorType()));
				mCommonAdvancedKeyViewList.add(initHPKeyView(mContext,
						mGPNormalKeyList.get(i).getCode() & 0xFF, mGPKey.name, 9,
						ChangeDataUtil.getValueBy16BitX_P2(datapro[4], mJoyReslationX, mJoyReslationY, mScreenJoyResloutionX,
								mScreenJoyResloutionY, mGPNormalKeyList.get(i)),
						ChangeDataUtil.getValueBy16BitY_P2(datapro[4], mJoyReslationX, mJoyReslationY, mScreenJoyResloutionX,
								mScreenJoyResloutionY, mGPNormalKeyList.get(i)),
						mGPNormalKeyList.get(i).getP2xl(), mGPNormalKeyList.get(i).getP2xh(), comKey.name, 1,
						mGPNormalKeyList.get(i).getMotorType()));
			}

			if (mGPNormalKeyList.get(i).getType() == 9) {
				// turbo 键 0x09

				mCommonAdvancedKeyViewList.add(initTurboKeyView(mContext,
						mGPNormalKeyList.get(i).getCode() & 0xFF, mGPKey.name, 10,
						ChangeDataUtil.getAppValueX(datapro[4], mJoyReslationX, mJoyReslationY, mScreenJoyResloutionX,
								mScreenJoyResloutionY, mGPNormalKeyList.get(i)),
						ChangeDataUtil.getAppValueY(datapro[4], mJoyReslationX, mJoyReslationY, mScreenJoyResloutionX,
								mScreenJoyResloutionY, mGPNormalKeyList.get(i)),
						mGPNormalKeyList.get(i).getP2xl(), comKey.name, 0, mGPNormalKeyList.get(i).getMotorType()));
			}

			// Above map version 11, getLow4 of P1yl gives speed, getHeight4 gives slow-mode speed,
			// P1yh gives the slow-mode key code, and P2xl bits 0 and 1 give the slow-mode type.
			// Bit 2 counts as sensor mode only above version 13 on devices that support it. Older
			// versions read P1yl as speed alone.
			if (mGPNormalKeyList.get(i).getType() == 10) {
				// 按键类型 0x0A
				mCommonAdvancedKeyViewList.add(initBinEyeJoystickView(mContext, mGPNormalKeyList.get(i).getCode() & 0xFF,
						mGPKey.name, 11,
						ChangeDataUtil.getValueBy16BitX(datapro[4], mJoyReslationX, mJoyReslationY, mScreenJoyResloutionX,
								mScreenJoyResloutionY, mGPNormalKeyList.get(i)),
						ChangeDataUtil.getValueBy16BitY(datapro[4], mJoyReslationX, mJoyReslationY, mScreenJoyResloutionX,
								mScreenJoyResloutionY, mGPNormalKeyList.get(i)),
						MyApplication.getmDeviceInfos().getMapVersion() > 11
								? ChangeDataUtil.getLow4(mGPNormalKeyList.get(i).getP1yl())
								: (int) mGPNormalKeyList.get(i).getP1yl(),
						(MyApplication.getmDeviceInfos().getMapVersion() > 11 ? mGPNormalKeyList.get(i).getP1yh() & 0xff
								: 0),

						(MyApplication.getmDeviceInfos().getMapVersion() > 11
								? ChangeDataUtil.getHeight4(mGPNormalKeyList.get(i).getP1yl()) : 0),
						(MyApplication.getmDeviceInfos().getMapVersion() > 11
								? ((mGPNormalKeyList.get(i).getP2xl() & 0x01) + (mGPNormalKeyList.get(i).getP2xl() & 0x02))
								: 0),
						(MyApplication.getmDeviceInfos().getMapVersion() > 13
								&& MyApplication.getmDeviceInfos().isSupportSensorMode()
										? mGPNormalKeyList.get(i).getP2xl() & 0x04
										: 0),
						comKey.name, 0, mGPNormalKeyList.get(i).getMotorType()));
			}
			if (mGPNormalKeyList.get(i).getType() == 11) {// 摇杆按键 0x0B

				// Radius comes from getRadiusValueBy16Bit on P1yl/P1yh. A P2xl of 0x80 or more
				// means type 1, with the remainder as delay. P2xh is the slow key code.
				mCommonAdvancedKeyViewList.add(initJoystickView(mContext,
						mGPNormalKeyList.get(i).getCode() & 0xFF, mGPKey.name, 12,
						ChangeDataUtil.getValueBy16BitX(datapro[4], mJoyReslationX, mJoyReslationY, mScreenJoyResloutionX,
								mScreenJoyResloutionY, mGPNormalKeyList.get(i)),
						ChangeDataUtil.getValueBy16BitY(datapro[4], mJoyReslationX, mJoyReslationY, mScreenJoyResloutionX,
								mScreenJoyResloutionY, mGPNormalKeyList.get(i)),
						ChangeDataUtil.getRadiusValueBy16Bit(datapro[4], mJoyReslationX, mJoyReslationY,
								mScreenJoyResloutionX, mScreenJoyResloutionY, mGPNormalKeyList.get(i).getP1yl(),
								mGPNormalKeyList.get(i).getP1yh()),
						(mGPNormalKeyList.get(i).getP2xl() & 0xff) >= 0x80 ? 1 : 0,
						(mGPNormalKeyList.get(i).getP2xl() & 0xff) >= 0x80 ? (mGPNormalKeyList.get(i).getP2xl() & 0xff)
								- 0x80 : 0,
						mGPNormalKeyList.get(i).getP2xh() & 0xff, comKey.name, 0,
						mGPNormalKeyList.get(i).getMotorType()));
			}

			// P2xl 0 means no bound joystick and becomes "-1"; any other value is looked up with
			// getGPKey and its name is used.
			if (mGPNormalKeyList.get(i).getType() == 15) {
				// 瞄准键 0x0F
				mCommonAdvancedKeyViewList.add(
						initAimKeyView(mContext, mGPNormalKeyList.get(i).getCode() & 0xFF, mGPKey.name,
								14, ChangeDataUtil.getValueBy16BitX(datapro[4], mJoyReslationX,
										mJoyReslationY, mScreenJoyResloutionX, mScreenJoyResloutionY,
										mGPNormalKeyList.get(i)),
								ChangeDataUtil.getValueBy16BitY(datapro[4], mJoyReslationX, mJoyReslationY,
										mScreenJoyResloutionX, mScreenJoyResloutionY, mGPNormalKeyList.get(i)),
								mGPNormalKeyList.get(i).getP1yl() & 0xff, mGPNormalKeyList.get(i).getP1yh() & 0xff,
								(mGPNormalKeyList.get(i).getP2xl() & 0xff) == 0 ? "-1"
										: CommonUtils.getGPKey(mGPNormalKeyList.get(i).getP2xl() & 0xff).name,
								mGPNormalKeyList.get(i).getP2xh() & 0xff, comKey.name, 0,
								mGPNormalKeyList.get(i).getMotorType()));
			}

			// Type-18 headers become property-15 views at one third of the app resolution, keeping
			// P1xl as the block count and the next six bytes as block indexes. They must be in the
			// list before the macro blocks below are decoded, because those blocks look them up by
			// code.
			if (mGPNormalKeyList.get(i).getType() == 18) {// 多用途宏按键 0x12

				MyLog.i("my_tag", "mGPNormalKeyList.get(i).getType() = " + mGPNormalKeyList.get(i).toString());
				mCommonAdvancedKeyViewList.add(
						initMultiUsageMacroKeyView(mContext, mGPNormalKeyList.get(i).getCode() & 0xFF, mGPKey.name,
								15, (int) (mJoyReslationX / 3), (int) (mJoyReslationY / 3),
								mGPNormalKeyList.get(i).getP1xl() & 0xff, mGPNormalKeyList.get(i).getP1xh() & 0xff,
								mGPNormalKeyList.get(i).getP1yl() & 0xff, mGPNormalKeyList.get(i).getP1yh() & 0xff,
								mGPNormalKeyList.get(i).getP2xl() & 0xff, mGPNormalKeyList.get(i).getP2xh() & 0xff,
								mGPNormalKeyList.get(i).getP2yl() & 0xff, mGPNormalKeyList.get(i).getP2yh() & 0xff,
								comKey.name, 0));
			}
			// Speed comes from P1yl and gyro type from P1yh. No motor type is passed for gyro
			// slots, which matches the serializer.
			if (mGPNormalKeyList.get(i).getType() == 19) {
				// 陀螺仪，按键类型 0x13
				mCommonAdvancedKeyViewList.add(initBindGyroKeyView(mContext,
						mGPNormalKeyList.get(i).getCode() & 0xFF, mGPKey.name, 19,
						ChangeDataUtil.getValueBy16BitX(datapro[4], mJoyReslationX, mJoyReslationY, mScreenJoyResloutionX,
								mScreenJoyResloutionY, mGPNormalKeyList.get(i)),
						ChangeDataUtil.getValueBy16BitY(datapro[4], mJoyReslationX, mJoyReslationY, mScreenJoyResloutionX,
								mScreenJoyResloutionY, mGPNormalKeyList.get(i)),
						mGPNormalKeyList.get(i).getP1yl() & 0xff, mGPNormalKeyList.get(i).getP1yh() & 0xff, comKey.name,
						0));
			}

		}

		// Without a macro count or a point count, only the slot views are returned.
		if (maxMacro == 0 || maxMacroPoint == 0) {
			return mCommonAdvancedKeyViewList;
		}

		// Each block is maxMacroPoint * 4 + 2 bytes. The macro area sits just before the motor
		// bytes, or at the very end when no motor bytes were found. If the buffer is not longer
		// than the area, dataMacro stays zero and no block is decoded.
		byte[] tempMacro = new byte[maxMacroPoint * 4 + 2];
		byte[] dataMacro = new byte[tempMacro.length * maxMacro];
		if (datapro.length > dataMacro.length) {
			// 宏
			System.arraycopy(datapro, datapro.length - (dataMacro.length + (motor != null ? motor.length : 0)),
					dataMacro, 0, dataMacro.length);
		}

		for (int i = 0; i < maxMacro; i++) {
			byte[] mData = new byte[tempMacro.length];
			System.arraycopy(dataMacro, i * tempMacro.length, mData, 0, mData.length);
			// Only blocks whose first byte is 14, 16 or 17 are decoded, and the second byte is the
			// key code. A block whose code has a property-15 header is decoded as part of that
			// group with block number i; otherwise it is a plain macro. Its motor type is
			// motor[maxKey + i].
			if (mData[0] == 14
					|| mData[0] == 16
					|| mData[0] == 17) {
				if (getMultiUsageMacroKey(mCommonAdvancedKeyViewList, mData[1] & 0xFF) != null) {
					CommonAdvancedKeyView mCommonAdvancedKeyView = getMultiUsageMacroKey(mCommonAdvancedKeyViewList,
							mData[1] & 0xFF);

					mNewMacroKeyList.addAll(NewMacroKeyUtils.byteArrayToNewMacroKeyListByMultiUsageMacroKey(
							mCommonAdvancedKeyView, i, mData, maxMacroPoint, motor != null ? motor[maxKey + i] : 0));
				} else {
					mNewMacroKeyList.addAll(NewMacroKeyUtils.byteArrayToNewMacroKeyList(mData,
					maxMacroPoint, motor != null ? motor[maxKey + i] : 0));
				}

			}

		}
		if (mNewMacroKeyList.size() > 0) {

			// Each decoded point becomes a property-13 view; points whose code has no GPKey are
			// skipped.
			for (int i = 0; i < mNewMacroKeyList.size(); i++) {
				GPKey mGPKey = CommonUtils.getGPKey(mNewMacroKeyList.get(i).getKeyCode() & 0xFF);
				if (mGPKey == null) {
					continue;
				}
				mCommonAdvancedKeyViewList.add(initMacroKeyView(mContext,
						mNewMacroKeyList.get(i).getKeyCode() & 0xFF, mGPKey.name, 13,
						ChangeDataUtil.getValueBy16BitX(datapro[4], mJoyReslationX, mJoyReslationY, mScreenJoyResloutionX,
								mScreenJoyResloutionY, mNewMacroKeyList.get(i)),
						ChangeDataUtil.getValueBy16BitY(datapro[4], mJoyReslationX, mJoyReslationY, mScreenJoyResloutionX,
								mScreenJoyResloutionY, mNewMacroKeyList.get(i)),
						mNewMacroKeyList.get(i).getType(), mNewMacroKeyList.get(i).getPointMacroTime() & 0xff,
						mNewMacroKeyList.get(i).getPointPauseTime() & 0xff, mNewMacroKeyList.get(i).getIndex(),
						mNewMacroKeyList.get(i).isUsageMacroKey(), mNewMacroKeyList.get(i).getUsageIndex(),
						mNewMacroKeyList.get(i).getMotorType()));
			}

		}

		return mCommonAdvancedKeyViewList;

	}

	/**
	 * Builds one macro point. Its label is the key name, or an arrow for the four direction names,
	 * followed by a dash and the 1-based point index: UP at index 0 gives ▲-1 and A at index 2
	 * gives A-3. Name matching here is case-sensitive, unlike changeNameURDL.
	 */
	public static CommonAdvancedKeyView initMacroKeyView(Context mContext, int keyCode, String name, int property,
			int x1, int y1, byte macroKeyType, int macroTime, int macroPauseTime, int Index, boolean isUsageMacroKey,
			int usageIndex, byte motor) {
		CommonAdvancedKeyView e = new CommonAdvancedKeyView(mContext);
		e.setKeyCode(keyCode);
		e.setName(name);
		e.setProperty(property);
		e.setX1(x1);
		e.setY1(y1);
		e.setMacroKeyType(macroKeyType);

		e.setMacroTime(macroTime);
		e.setMacroPauseTime(macroPauseTime);
		e.setUsageMacroKey(isUsageMacroKey);
		e.setUsageIndex(usageIndex);
		e.setIndex(Index);
		String macroKeyText = name;
		if (name.equals("UP")) {
			macroKeyText = "▲" + "-" + (Index + 1);
		} else if (name.equals("DOWN")) {
			macroKeyText = "▼" + "-" + (Index + 1);
		} else if (name.equals("RIGHT")) {
			macroKeyText = "▶" + "-" + (Index + 1);
		} else if (name.equals("LEFT")) {
			macroKeyText = "◀" + "-" + (Index + 1);
		} else {
			macroKeyText = name + "-" + (Index + 1);
		}
		e.setMacroKeyText(usageIndex, isUsageMacroKey, macroKeyText);
		e.setMotorType(motor);
		// X/Y become the top-left corner, half the view size left of and above the centre X1/Y1.
		// Every init* factory below ends the same way.
		e.setX(x1 - e.getViewWidth() / 2);
		e.setY(y1 - e.getViewHeight() / 2);
		return e;
	}

	/**
	 * Used for the old fixed joystick records. With property 12 the speed argument is stored as
	 * radius; otherwise it is stored as speed.
	 */
	public static CommonAdvancedKeyView initJoystickView_MapVersion3(Context mContext, int keyCode, String name,
			int property, int x1, int y1, int speed, String first, int index) {
		CommonAdvancedKeyView e = new CommonAdvancedKeyView(mContext);
		e.setKeyCode(keyCode);
		e.setName(name);
		e.setProperty(property);
		e.setX1(x1);
		e.setY1(y1);
		if (property == 12) {
			e.setRadius(speed);
		} else {
			e.setSpeed(speed);
		}
		e.setText(changeNameURDL(name), property, first, index);
		e.setIndex(index);
		e.setX(x1 - e.getViewWidth() / 2);
		e.setY(y1 - e.getViewHeight() / 2);
		return e;
	}

	/**
	 * Stores the block count, the six block indexes and the spare byte from a type-18 slot, so the
	 * block numbering can be matched again. The label is the plain or arrow name with no group
	 * suffix.
	 */
	public static CommonAdvancedKeyView initMultiUsageMacroKeyView(Context mContext, int keyCode, String name,
			int property, int x1, int y1, int usageNum, int multiUsageMacro1, int multiUsageMacro2,
			int multiUsageMacro3, int multiUsageMacro4, int multiUsageMacro5, int multiUsageMacro6,
			int multiUsageMacroSpareByte, String first, int index) {
		CommonAdvancedKeyView e = new CommonAdvancedKeyView(mContext);
		e.setKeyCode(keyCode);
		e.setName(name);
		e.setProperty(property);
		e.setX1(x1);
		e.setY1(y1);
		e.setUsageNum(usageNum);
		e.setMultiUsageMacro1(multiUsageMacro1);
		e.setMultiUsageMacro2(multiUsageMacro2);
		e.setMultiUsageMacro3(multiUsageMacro3);
		e.setMultiUsageMacro4(multiUsageMacro4);
		e.setMultiUsageMacro5(multiUsageMacro5);
		e.setMultiUsageMacro6(multiUsageMacro6);
		e.setMultiUsageMacroSpareByte(multiUsageMacroSpareByte);
		e.setMacroKeyText(0, false, changeNameURDL(name));

		e.setIndex(index);
		e.setX(x1 - e.getViewWidth() / 2);
		e.setY(y1 - e.getViewHeight() / 2);
		return e;
	}

	/**
	 * view_joystick holds the bound joystick name, or "-1" for none, which is the form both the
	 * serializer and the reader use.
	 */
	public static CommonAdvancedKeyView initAimKeyView(Context mContext, int keyCode, String name, int property,
			int x1, int y1, int cycle, int strength, String view_joystick, int type, String first, int index,
			byte motor) {
		CommonAdvancedKeyView e = new CommonAdvancedKeyView(mContext);
		e.setKeyCode(keyCode);
		e.setName(name);
		e.setProperty(property);
		e.setX1(x1);
		e.setY1(y1);
		e.setCycle(cycle);
		e.setStrength(strength);
		e.setView_joystick(view_joystick);
		e.setType(type);
		e.setText(changeNameURDL(name), property, first, index);
		e.setMotorType(motor);
		e.setIndex(index);
		e.setX(x1 - e.getViewWidth() / 2);
		e.setY(y1 - e.getViewHeight() / 2);
		return e;
	}

	/**
	 * Joystick view for property 12. Radius, type, delay and keyCode2 are the values the
	 * serializer packs into a type-11 slot.
	 */
	public static CommonAdvancedKeyView initJoystickView(Context mContext, int keyCode, String name, int property,
			int x1, int y1, int radius, int type, int delay, int keyCode2, String first, int index, byte motor) {
		CommonAdvancedKeyView e = new CommonAdvancedKeyView(mContext);
		e.setKeyCode(keyCode);
		e.setName(name);
		e.setProperty(property);
		e.setX1(x1);
		e.setY1(y1);
		e.setRadius(radius);
		e.setType(type);
		e.setDelayTime(delay);
		e.setSlowKeycode(keyCode2);
		e.setText(changeNameURDL(name), property, first, index);
		e.setMotorType(motor);

		e.setIndex(index);
		e.setX(x1 - e.getViewWidth() / 2);
		e.setY(y1 - e.getViewHeight() / 2);
		return e;
	}

	/**
	 * type is stored as the slow-mode key code and delay as the slow-mode speed. Sensor mode is on
	 * only for the value 4 that the reader takes from P2xl & 0x04.
	 */
	public static CommonAdvancedKeyView initBinEyeJoystickView(Context mContext, int keyCode, String name,
			int property, int x1, int y1, int speed, int type, int delay, int yuzhiType, int sensorMode, String first,
			int index, byte motor) {
		CommonAdvancedKeyView e = new CommonAdvancedKeyView(mContext);
		e.setKeyCode(keyCode);
		e.setName(name);
		e.setProperty(property);
		e.setX1(x1);
		e.setY1(y1);
		e.setSpeed(speed);
		e.setSlowModeKeyCode(type);
		e.setSlowModeSpeed(delay);
		MyLog.i("my_tag", "slowModeType = " + yuzhiType + "   sensorMode = " + sensorMode);
		e.setSlowModeType(yuzhiType);
		e.setOpenSensorMode(sensorMode == 4);
		e.setText(changeNameURDL(name), property, first, index);
		e.setMotorType(motor);

		e.setIndex(index);
		e.setX(x1 - e.getViewWidth() / 2);
		e.setY(y1 - e.getViewHeight() / 2);
		return e;
	}

	/**
	 * hp is stored as speed, which the serializer writes to P2xl of the type-8 slot.
	 */
	public static CommonAdvancedKeyView initHPKeyView(Context mContext, int keyCode, String name, int property, int x1,
			int y1, int hp, int type, String first, int index, byte motor) {
		CommonAdvancedKeyView e = new CommonAdvancedKeyView(mContext);
		e.setKeyCode(keyCode);
		e.setName(name);
		e.setProperty(property);
		e.setX1(x1);
		e.setY1(y1);
		e.setSpeed(hp);
		e.setType(type);

		e.setText(changeNameURDL(name), property, first, index);
		e.setMotorType(motor);

		e.setIndex(index);
		e.setX(x1 - e.getViewWidth() / 2);
		e.setY(y1 - e.getViewHeight() / 2);
		return e;
	}

	/**
	 * hp is stored as the frequency, which is written back to P2xl of a type-9 slot.
	 */
	public static CommonAdvancedKeyView initTurboKeyView(Context mContext, int keyCode, String name, int property,
			int x1, int y1, int hp, String first, int index, byte motor) {
		CommonAdvancedKeyView e = new CommonAdvancedKeyView(mContext);
		e.setKeyCode(keyCode);
		e.setName(name);
		e.setProperty(property);
		e.setX1(x1);
		e.setY1(y1);
		e.setFrequency(hp);
		e.setText(changeNameURDL(name), property, first, index);
		e.setMotorType(motor);

		e.setIndex(index);
		e.setX(x1 - e.getViewWidth() / 2);
		e.setY(y1 - e.getViewHeight() / 2);
		return e;
	}

	/**
	 * type is stored as speed, matching P2xh of a type-6 slot with P2xl 5. The reader passes 0 as
	 * radius.
	 */
	public static CommonAdvancedKeyView initEyeKeyView(Context mContext, int keyCode, String name, int property, int x1,
			int y1, int radius, int type, boolean exclusive, String first, int index, byte motor) {
		CommonAdvancedKeyView e = new CommonAdvancedKeyView(mContext);
		e.setKeyCode(keyCode);
		e.setName(name);
		e.setProperty(property);
		e.setX1(x1);
		e.setY1(y1);
		e.setRadius(radius);
		e.setSpeed(type);// 速度

		e.setExclusive(exclusive);

		e.setText(changeNameURDL(name), property, first, index);
		e.setMotorType(motor);
		e.setIndex(index);
		e.setX(x1 - e.getViewWidth() / 2);
		e.setY(y1 - e.getViewHeight() / 2);
		return e;
	}

	/**
	 * Exclusive and reverse come from isExclusiveOrIsReverse and are packed again by
	 * isExclusiveOrIsReverseToInt when the list is saved.
	 */
	public static CommonAdvancedKeyView initBinJoystickKeyView(Context mContext, int keyCode, String name,
			int property, int x1, int y1, boolean exclusive, boolean reverse, int radius, String first, int index,
			byte motor) {
		CommonAdvancedKeyView e = new CommonAdvancedKeyView(mContext);
		e.setKeyCode(keyCode);
		e.setName(name);
		e.setProperty(property);
		e.setX1(x1);
		e.setY1(y1);
		e.setExclusive(exclusive);

		e.setReverse(reverse);
		e.setRadius(radius);

		e.setText(changeNameURDL(name), property, first, index);
		e.setMotorType(motor);

		e.setIndex(index);
		e.setX(x1 - e.getViewWidth() / 2);
		e.setY(y1 - e.getViewHeight() / 2);
		return e;
	}

	/**
	 * 陀螺仪
	 * 
	 * @param mContext
	 * @param keyCode
	 * @param name
	 * @param property
	 * @param x1
	 * @param y1
	 * @param speed
	 * @param type
	 * @param first
	 * @param index
	 * @return
	 */
	public static CommonAdvancedKeyView initBindGyroKeyView(Context mContext, int keyCode, String name, int property,
			int x1, int y1, int speed, int type, String first, int index) {
		// Unlike the other slot factories, no motor type is set here.
		CommonAdvancedKeyView e = new CommonAdvancedKeyView(mContext);
		e.setKeyCode(keyCode);
		e.setName(name);
		e.setProperty(property);
		e.setX1(x1);
		e.setY1(y1);

		e.setSpeed(speed);// 用来表示P1
		e.setGyroType(type);// 用来表示模式

		e.setText(changeNameURDL(name), property, first, index);
		e.setIndex(index);
		e.setX(x1 - e.getViewWidth() / 2);
		e.setY(y1 - e.getViewHeight() / 2);
		return e;
	}

	// 创建普通按键View
	public static CommonAdvancedKeyView initNormalKeyView(Context mContext, int keyCode, String name, int property,
			int x1, int y1, String first, int index, byte motor) {
		// Used for plain keys, property-8 views and the points of two-point keys. The property
		// argument decides which slot type the view is saved as.
		CommonAdvancedKeyView mCommonAdvancedKeyView = new CommonAdvancedKeyView(mContext);
		mCommonAdvancedKeyView.setKeyCode(keyCode);
		mCommonAdvancedKeyView.setName(name);
		mCommonAdvancedKeyView.setProperty(property);
		mCommonAdvancedKeyView.setX1(x1);
		mCommonAdvancedKeyView.setY1(y1);
		mCommonAdvancedKeyView.setText(changeNameURDL(name), property, first, index);
		mCommonAdvancedKeyView.setMotorType(motor);

		mCommonAdvancedKeyView.setIndex(index);
		mCommonAdvancedKeyView.setX(x1 - mCommonAdvancedKeyView.getViewWidth() / 2);
		mCommonAdvancedKeyView.setY(y1 - mCommonAdvancedKeyView.getViewHeight() / 2);
		return mCommonAdvancedKeyView;
	}

	/**
	 * Maps UP, DOWN, RIGHT and LEFT, in any case, to arrow glyphs; other names are returned
	 * unchanged.
	 */
	public static String changeNameURDL(String name) {
		if (name.equalsIgnoreCase("UP")) {
			name = "▲";
		} else if (name.equalsIgnoreCase("DOWN")) {
			name = "▼";
		} else if (name.equalsIgnoreCase("RIGHT")) {
			name = "▶";
		} else if (name.equalsIgnoreCase("LEFT")) {
			name = "◀";
		}
		return name;
	}

	public static CommonAdvancedKeyView initComKey(Context mContext, int keyCode, String name, int property, int x1,
			int y1) {
		// View for the first com key. Its label goes through setFirstComKeyText, and its point
		// index is always 0.
		CommonAdvancedKeyView e = new CommonAdvancedKeyView(mContext);
		e.setKeyCode(keyCode);
		e.setName(name);
		e.setProperty(property);
		e.setX1(x1);
		e.setY1(y1);
		e.setFirstComKeyText(changeNameURDL(name));
		e.setIndex(0);
		e.setX(x1 - e.getViewWidth() / 2);
		e.setY(y1 - e.getViewHeight() / 2);
		return e;
	}

	/**
	 * Packs the two flags as exclusive = 2 and reverse = 1: both give 3, reverse alone 1,
	 * exclusive alone 2, neither 0. isExclusiveOrIsReverse reads them back.
	 */
	public static int isExclusiveOrIsReverseToInt(boolean exlusive, boolean isReverse) {

		if (exlusive && isReverse) {
			return 3;
		} else if (!exlusive && isReverse) {
			return 1;
		} else if (exlusive && !isReverse) {
			return 2;
		} else {
			return 0;
		}

	}

	/**
	 * type 0 asks for the exclusive flag and any other type for the reverse flag. Value 0 gives
	 * false for both, 1 only reverse, 2 only exclusive, and any other value, such as 3, gives true
	 * for both.
	 */
	public static boolean isExclusiveOrIsReverse(byte value, int type) {
		if (value == 0x00) {
			return false;
		} else if (value == 0x01) {
			return type != 0 ? true : false;

		} else if (value == 0x02) {
			return type == 0 ? true : false;
		}
		return true;
	}

	// 获取所有键值，用于选择
	public static ArrayList<CommonAdvancedKeyView> getAllKeyList(Context mContext, int propertyKeyType) {
		// Uses the same name-table choice as finUnusedKey, but checks each name against an empty
		// list. No name is treated as used, so only device support filters the result.
		ArrayList<CommonAdvancedKeyView> list = new ArrayList<CommonAdvancedKeyView>();
		String[] glKeyName;
		if (MyApplication.getmDeviceInfos().getMapVersion() >= 5) {
			glKeyName = keyNameV5;
		} else {
			glKeyName = keyNameV3;
		}

		if (propertyKeyType == 8) {
			glKeyName = comKeyName;
		}
		// 遍历所有键名
		for (int j = 0; j < glKeyName.length; j++) {
			CommonAdvancedKeyView e;
			if (propertyKeyType == 8) {
				e = findComKeyByName(mContext, new ArrayList<CommonAdvancedKeyView>(), glKeyName[j]);
			} else {
				e = findKeyByName(mContext, new ArrayList<CommonAdvancedKeyView>(), glKeyName[j]);
			}
			if (e != null) {
				list.add(e);
			}
		}
		return list;
	}

	public static CommonAdvancedKeyView createRightKeyView(Context mContext) {
		// Right joystick with code 239, named JOYSTICK2 above map version 5 and jr otherwise. It
		// uses the same defaults and centring as the joystick branch of createDefaultKey.
		return initJoystickView(mContext, 239, //
				MyApplication.getmDeviceInfos().getMapVersion() > 5 ? "JOYSTICK2" : "jr", 12,
				CommonUtils.getPhoneResolution(mContext,
						bluetoothdevmanager.isScreenOriatationPortrait(mContext) ? Configuration.ORIENTATION_LANDSCAPE
								: Configuration.ORIENTATION_PORTRAIT)[0]
						/ 2,
				CommonUtils.getPhoneResolution(mContext,
						bluetoothdevmanager.isScreenOriatationPortrait(mContext) ? Configuration.ORIENTATION_LANDSCAPE
								: Configuration.ORIENTATION_PORTRAIT)[1]
						/ 2,
				280, 0, 10, 70, "", 0, (byte) 0);

	}
}
