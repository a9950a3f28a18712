/*
 * Converts between a device key-map byte block and a list of ShootingPlusAdvancedKeyView markers,
 * and provides list helpers used while that map is edited.
 * byteArrayToShootingPlusAdvancedKeyViewList reads a header that holds the base screen size, then
 * a series of fixed 10-byte key records. It turns each recognized record into views through the
 * init* factories, scaling coordinates with InitDataUtils.
 * shootingPlusAdvancedKeyViewListToByteArray goes the other way: it packs each view into a
 * GPNormalKey record, copies as many records as fit after the header, and ends by storing a CRC16
 * of bytes 2 onward in bytes 0-1. The header is 24 bytes below version 4, where the mouse view key
 * and the eight-direction key are header fields, and 10 bytes from version 4, where they become
 * ordinary records.
 */
package com.qx.qgbox.shootingplusdatainit;

import android.content.Context;

import com.qx.qgbox.activity.MyApplication;
import com.qx.qgbox.entitys.MyKeyMap;
import com.qx.qgbox.entitys.GPNormalKey;
import com.qx.qgbox.utils.ChangeDataUtil;
import com.qx.qgbox.utils.CommonUtils;
import com.qx.qgbox.utils.MyLog;

import java.util.ArrayList;

public class ShootingPlusAdvancedKeyViewUtils {
	
	//可以设置为八向位方向键的键值
	public static int[] dirKeyFlag = {0x1A,0x16,0x04,0x07,0x52,0x51,0x50,0x4F};

	/**
	 * Linear scan of dirKeyFlag that returns true on the first match. The & 0xff leaves these
	 * entries unchanged because all of them are below 0x100, so keyCode must be passed as an
	 * unsigned value to match.
	 */
	public static boolean isCanSetupToDirKey(int keyCode){
		boolean isCan = false;
		for(byte i = 0; i < dirKeyFlag.length; i++){
			if(keyCode == (dirKeyFlag[i] & 0xff)){
				isCan = true;
				break;
			}
		}
		return isCan;
	}
	
	public static ArrayList<ShootingPlusAdvancedKeyView> byteArrayToShootingPlusAdvancedKeyViewList(Context context, byte[] datapro, 
			float mAppScreenX, float mAppScreenY, int version, int maxKeyfromDeviceInfo){
		// Receives the views in build order: header keys first (below version 4), then one or two
		// views per recognized record.
		ArrayList<ShootingPlusAdvancedKeyView> mShootingPlusAdvancedKeyViewList = new ArrayList<ShootingPlusAdvancedKeyView>();
		
		// Base screen size the map was recorded on; InitDataUtils scales the stored coordinates
		// from it to mAppScreenX and mAppScreenY. Bytes 5-8, and below version 4 bytes 9-23, are
		// read without a length check, so datapro must hold at least the header.
		int baseScreenX = ChangeDataUtil.getIntegerByBit(datapro[5], datapro[6]);
		int baseScreenY = ChangeDataUtil.getIntegerByBit(datapro[7], datapro[8]);
		
		ArrayList<GPNormalKey> mNormalKeyList = new ArrayList<GPNormalKey>();
		
		int keyNum;

        // In either version the record count comes from maxKeyfromDeviceInfo, falling back to the
        // device info's maximum when the caller passes 0; the two branches differ only in the
        // header size noted inside them.
        if(version < 4){
			//前面数据占24字节
            keyNum = maxKeyfromDeviceInfo;
            if(keyNum == 0) keyNum = MyApplication.getmDeviceInfos().getMaxKey();
		}
        else{
			//前面数据占10字节
            keyNum = maxKeyfromDeviceInfo;
            if(keyNum == 0) keyNum = MyApplication.getmDeviceInfos().getMaxKey();
		}
		
		MyLog.i("my_tag", "datapro = " + CommonUtils.byteToString(datapro));
		
		
		// Below version 4 the mouse view key and the eight-direction key are header fields, so
		// both are added first, even when those bytes are zero. Mouse: getAppValueY gets bytes
		// 9-10, getAppValueX gets bytes 11-12, speed is byte 13 and type is fixed at 1. Center: Y
		// comes from 14-15, X from 16-17, the radius from 18-19, then the up, down, left and right
		// codes from 20-23.
		if(version < 4){
			mShootingPlusAdvancedKeyViewList.add(initViewKey(context, "mouse", (byte)0x09, 0xFE,  1,
					InitDataUtils.getAppValueX(mAppScreenX, mAppScreenY, baseScreenX, baseScreenY,
							datapro[11],
							datapro[12]), 
					InitDataUtils.getAppValueY(mAppScreenX, mAppScreenY, baseScreenX, baseScreenY,
							datapro[9],
							datapro[10]), 
					datapro[13], 0,0,0
					));
			mShootingPlusAdvancedKeyViewList.add(initDirKey(context, "center", (byte)0x0C, 0xF2,
					InitDataUtils.getAppValueX(mAppScreenX, mAppScreenY, baseScreenX, baseScreenY,
							datapro[16],
							datapro[17]),
					InitDataUtils.getAppValueY(mAppScreenX, mAppScreenY, baseScreenX, baseScreenY,
							datapro[14],
							datapro[15]),
					(datapro[20] & 0xFF),
					(datapro[21] & 0xFF),
					(datapro[22] & 0xFF),
					(datapro[23] & 0xFF),
					ChangeDataUtil.getIntegerByBit(datapro[18], datapro[19]),
					0));
		}

		// Splits the body into 10-byte records laid out as type, code, P1 x low/high, P1 y
		// low/high, then the four P2 bytes. Below version 4 records start at offset 24, otherwise
		// at 10.
		for(int i = 0;i < keyNum; i++){
			if(version < 4){
				// Stops before reading a record whose last byte would fall outside datapro. For
				// example, a 264-byte array below version 4 yields records 0-23: i = 23 checks 263
				// < 264, while i = 24 checks 273 and breaks, even if keyNum is larger.
				if((33+ 10*i) >= datapro.length) break;
				GPNormalKey mNormalKey = new GPNormalKey();
		    	mNormalKey.setType(datapro[24 + 10*i]);
		    	mNormalKey.setCode(datapro[25 + 10*i]);
		    	mNormalKey.setP1xl(datapro[26 + 10*i]);
		    	mNormalKey.setP1xh(datapro[27 + 10*i]);
		    	mNormalKey.setP1yl(datapro[28 + 10*i]);
		    	mNormalKey.setP1yh(datapro[29 + 10*i]);
		    	mNormalKey.setP2xl(datapro[30 + 10*i]);
		    	mNormalKey.setP2xh(datapro[31 + 10*i]);
		    	mNormalKey.setP2yl(datapro[32 + 10*i]);
		    	mNormalKey.setP2yh(datapro[33 + 10*i]);
		    	mNormalKeyList.add(mNormalKey);
			}
			else{
				// Same guard for the 10-byte header: record i ends at 19 + 10*i, so a 50-byte
				// block gives four records (i = 3 ends at byte 49).
				if((19+ 10*i) >= datapro.length) break;
				GPNormalKey mNormalKey = new GPNormalKey();
		    	mNormalKey.setType(datapro[10 + 10*i]);
		    	mNormalKey.setCode(datapro[11 + 10*i]);
		    	mNormalKey.setP1xl(datapro[12 + 10*i]);
		    	mNormalKey.setP1xh(datapro[13 + 10*i]);
		    	mNormalKey.setP1yl(datapro[14 + 10*i]);
		    	mNormalKey.setP1yh(datapro[15 + 10*i]);
		    	mNormalKey.setP2xl(datapro[16 + 10*i]);
		    	mNormalKey.setP2xh(datapro[17 + 10*i]);
		    	mNormalKey.setP2yl(datapro[18 + 10*i]);
		    	mNormalKey.setP2yh(datapro[19 + 10*i]);
		    	mNormalKeyList.add(mNormalKey);
			}
			
		}
		MyLog.i("my_tag", "mapVersion = " + version + "--keyNum = " + keyNum + "   datapro.length = "+datapro.length + "   mNormalKeyList.size() = "  + mNormalKeyList.size());
		//根据mNormalKeyList生成按键视图
		for(int i = 0;i < mNormalKeyList.size(); i++){
			// The key-map lookup gates only the keyboard-bound types inside this branch. Types
			// 0x09, 0x0B and 0x0C are built whether or not the code maps to a key, while 0x10
			// needs a mapping; a record of any other type produces no view.
			MyKeyMap mMyKeyMap = CommonUtils.getKeyPos(mNormalKeyList.get(i).getCode() & 0xFF);
			if(mMyKeyMap != null){
				// Types 1-3 get one view at P1 with index 0. Types 2 and 3 also get a second view
				// at P2 with index 1, which findSecondKey pairs back into a single record during
				// serialization.
				if((mNormalKeyList.get(i).getType() == 0x01)||(mNormalKeyList.get(i).getType() == 0x02)||
						(mNormalKeyList.get(i).getType() == 0x03)){
					mShootingPlusAdvancedKeyViewList.add(initNormalKey(context, mMyKeyMap.name, 
							mNormalKeyList.get(i).getType(), 
							mNormalKeyList.get(i).getCode() & 0xFF, 
							InitDataUtils.getAppValueX(mAppScreenX, mAppScreenY, baseScreenX, baseScreenY,mNormalKeyList.get(i)),
							InitDataUtils.getAppValueY(mAppScreenX, mAppScreenY, baseScreenX, baseScreenY,mNormalKeyList.get(i)),
							0));
					if((mNormalKeyList.get(i).getType() == 0x02)||(mNormalKeyList.get(i).getType() == 0x03)){
						mShootingPlusAdvancedKeyViewList.add(initNormalKey(context, mMyKeyMap.name, 
								mNormalKeyList.get(i).getType(), 
								mNormalKeyList.get(i).getCode() & 0xFF, 
								InitDataUtils.getAppValueX_P2(mAppScreenX, mAppScreenY, baseScreenX, baseScreenY,mNormalKeyList.get(i)),
								InitDataUtils.getAppValueY_P2(mAppScreenX, mAppScreenY, baseScreenX, baseScreenY,mNormalKeyList.get(i)),
								1));
					}
				}
				// Flash keys carry their delay in P2 x low, read unsigned, which matches the byte
				// the serializer writes from getDelayTime.
				if((mNormalKeyList.get(i).getType() == 0x06)||(mNormalKeyList.get(i).getType() == 0x07)){
					//使用闪光参数
					mShootingPlusAdvancedKeyViewList.add(initFlashKey(context, mMyKeyMap.name, 
							 mNormalKeyList.get(i).getType(), 
							 mNormalKeyList.get(i).getCode() & 0xFF, 
							 InitDataUtils.getAppValueX(mAppScreenX, mAppScreenY, baseScreenX, baseScreenY,mNormalKeyList.get(i)),
							 InitDataUtils.getAppValueY(mAppScreenX, mAppScreenY, baseScreenX, baseScreenY,mNormalKeyList.get(i)),
							 mNormalKeyList.get(i).getP2xl() & 0xFF,
							 0));
				}
				//连发和延压，带速度或频率参数
				if((mNormalKeyList.get(i).getType() == 0x04)||(mNormalKeyList.get(i).getType() == 0x08)){
					// For types 0x04 and 0x08, P2 x low is passed through as the value;
					// initTurboAndTrackAblKey stores it as the frequency for 0x08 and as the speed
					// otherwise.
					mShootingPlusAdvancedKeyViewList.add(initTurboAndTrackAblKey(context, mMyKeyMap.name, 
							 mNormalKeyList.get(i).getType(), 
							 mNormalKeyList.get(i).getCode() & 0xFF, 
							 InitDataUtils.getAppValueX(mAppScreenX, mAppScreenY, baseScreenX, baseScreenY,mNormalKeyList.get(i)),
							 InitDataUtils.getAppValueY(mAppScreenX, mAppScreenY, baseScreenX, baseScreenY,mNormalKeyList.get(i)),
							 mNormalKeyList.get(i).getP2xl(),
							 0));
				}
				// Bind-mouse keys: P2 x low is the bond type, and initBindMouseKey decodes the
				// other three P2 bytes according to it.
				if(mNormalKeyList.get(i).getType() == 0x0A){
					mShootingPlusAdvancedKeyViewList.add(initBindMouseKey(context, mMyKeyMap.name, 
							 mNormalKeyList.get(i).getType(), 
							 mNormalKeyList.get(i).getCode() & 0xFF, 
							 mNormalKeyList.get(i).getP2xl() & 0xFF, 
							 mNormalKeyList.get(i).getP2xh() & 0xFF, 
							 mNormalKeyList.get(i).getP2yl() & 0xFF, 
							 mNormalKeyList.get(i).getP2yh() & 0xFF, 
							 InitDataUtils.getAppValueX(mAppScreenX, mAppScreenY, baseScreenX, baseScreenY,mNormalKeyList.get(i)),
							 InitDataUtils.getAppValueY(mAppScreenX, mAppScreenY, baseScreenX, baseScreenY,mNormalKeyList.get(i)),
							 0
							 
							 ));
				}
			}
			// Mouse view record, the inverse of the serializer's property-9 packing. P2 x low is
			// the radius and P2 x high the speed; P2 y low holds the type in bit 0 and the delay
			// in bits 1-7, so 0x0B gives type 1 and delay 5.
			if(mNormalKeyList.get(i).getType() == 0x09){
				mShootingPlusAdvancedKeyViewList.add(initViewKey(context, "mouse",  mNormalKeyList.get(i).getType(), 0xFE,  mNormalKeyList.get(i).getP2yl() & 0x01,
						InitDataUtils.getAppValueX(mAppScreenX, mAppScreenY, baseScreenX, baseScreenY,mNormalKeyList.get(i)),
						InitDataUtils.getAppValueY(mAppScreenX, mAppScreenY, baseScreenX, baseScreenY,mNormalKeyList.get(i)),
						(mNormalKeyList.get(i).getP2xh() & 0xFF),(mNormalKeyList.get(i).getP2xl() & 0xFF),(mNormalKeyList.get(i).getP2yl() & 0xFE)>>1, 0
						));
			}
			// Moba direction record: the record's code becomes the move key code, while the view
			// itself gets keyCode 0xFE and the name "mouse". P2 x low, P2 x high and P2 y low are
			// the radius, speed and delay, as the serializer writes them for property 11.
			if(mNormalKeyList.get(i).getType() == 0x0B){
				mShootingPlusAdvancedKeyViewList.add(initMobaDirKey(context, "mouse", mNormalKeyList.get(i).getType(), 0xFE, mNormalKeyList.get(i).getCode() & 0xFF,
						(mNormalKeyList.get(i).getP2xl() & 0xFF), (mNormalKeyList.get(i).getP2xh() & 0xFF), (mNormalKeyList.get(i).getP2yl() & 0xFF),
						InitDataUtils.getAppValueX(mAppScreenX, mAppScreenY, baseScreenX, baseScreenY,mNormalKeyList.get(i)), 
						InitDataUtils.getAppValueY(mAppScreenX, mAppScreenY, baseScreenX, baseScreenY,mNormalKeyList.get(i)), 
						0));
			}

			// Eight-direction key from version 4 on. The position is converted from the record by
			// getValueBy16BitX/Y, matching the serializer, which stores one byte per axis in P1 x
			// low and P1 x high. The radius is P1 y as a 16-bit value, and the four P2 bytes are
			// the up, down, left and right codes.
			if(mNormalKeyList.get(i).getType() == 0x0C){
				mShootingPlusAdvancedKeyViewList.add(initDirKey(context, "center", (byte)0x0C, 0xF2,
						 InitDataUtils.getValueBy16BitX(mAppScreenX, mAppScreenY, baseScreenX, baseScreenY,mNormalKeyList.get(i)),
						 InitDataUtils.getValueBy16BitY(mAppScreenX, mAppScreenY, baseScreenX, baseScreenY,mNormalKeyList.get(i)),
						 (mNormalKeyList.get(i).getP2xl()),
						 (mNormalKeyList.get(i).getP2xh()),
						 (mNormalKeyList.get(i).getP2yl()),
						 (mNormalKeyList.get(i).getP2yh()),
						 ChangeDataUtil.getIntegerByBit(mNormalKeyList.get(i).getP1yl(),mNormalKeyList.get(i).getP1yh()),
						 0));
			}
			
			// Type 0x10 uses the same one-byte-per-axis position conversion as 0x0C, but needs a
			// key-map entry for its name.
			if(mNormalKeyList.get(i).getType() == 0x10 && mMyKeyMap != null){
				mShootingPlusAdvancedKeyViewList.add(initNormalKey(context, mMyKeyMap.name, 
										mNormalKeyList.get(i).getType(), 
										mNormalKeyList.get(i).getCode() & 0xFF, 
										InitDataUtils.getValueBy16BitX(mAppScreenX, mAppScreenY, baseScreenX, baseScreenY,mNormalKeyList.get(i)),
										InitDataUtils.getValueBy16BitY(mAppScreenX, mAppScreenY, baseScreenX, baseScreenY,mNormalKeyList.get(i)),
										0));
			}
		}
		
		MyLog.i("my_tag","---mShootingPlusAdvancedKeyViewList.size() = "+ mShootingPlusAdvancedKeyViewList.size());
		return mShootingPlusAdvancedKeyViewList;
		
	}
		
	/**
	 * Serializes the view list. The array is sized from the version and from MyApplication's
	 * device info, so that info must be available before this is called.
	 */
	public static byte[] shootingPlusAdvancedKeyViewListToByteArray(ArrayList<ShootingPlusAdvancedKeyView> mShootingPlusAdvancedKeyViewList, 
			int mAppScreenX, int mAppScreenY, int version){
		byte[] dataSave;
		// Version 3 keeps the 24-byte header and any later version uses 10 bytes; each adds
		// getMacroBitNum() plus room for getMaxKey() records of 10 bytes. Versions below 3 get a
		// fixed 264 bytes. For example, version 4 with 20 keys and a macro count of 0 gives 10 + 0
		// + 200 = 210 bytes.
		if(version >= 3){
			switch (version){
	  		case 0x03:
	  			dataSave = new byte[24 + MyApplication.getMacroBitNum()  +  MyApplication.getmDeviceInfos().getMaxKey() * 10];
	  			break;
	  		default:
	  			dataSave = new byte[10 + MyApplication.getMacroBitNum() + MyApplication.getmDeviceInfos().getMaxKey() * 10];
	  			break;
	  		}
		}
		else{
			dataSave = new byte[264];
			
		}
		MyLog.i("my_tag", "mapVersion = " + version+ ";   resolutionX = "+ mAppScreenX + ";  resolutionY = "+ mAppScreenY +
				     ";    dataSave.length = " + dataSave.length);
		
		byte[] dataX,dataY;
		// On V31 devices the screen width and height are written swapped, and byte 4 is set to
		// 0x09; otherwise byte 4 is 0.
		if(ChangeDataUtil.isV31()){//V31设备需要将X、Y互换
			dataX = ChangeDataUtil.intToByteArray(mAppScreenY);
			dataY = ChangeDataUtil.intToByteArray(mAppScreenX);
		}
		else{
			dataX = ChangeDataUtil.intToByteArray(mAppScreenX);
			dataY = ChangeDataUtil.intToByteArray(mAppScreenY);
		}
		
		// Byte 2 starts as 0x01 and may be rewritten by a mouse-named view below (0x03 for a moba
		// key); byte 3 is the map version.
		dataSave[2] = (byte)0x01;
		dataSave[3] = (byte)version;
		dataSave[4] = (byte) (ChangeDataUtil.isV31() ? 0x09 :0x00);
		//屏幕分辨率
		dataSave[5] = dataX[1];
		dataSave[6] = dataX[0];
		dataSave[7] = dataY[1];
		dataSave[8] = dataY[0];
		// Byte 9 is zeroed here; below version 4 a mouse key overwrites it with the low half of
		// its X position.
		dataSave[9] = 0x00;
		
		ArrayList<GPNormalKey> mNormalKeyList = new ArrayList<GPNormalKey>();
		//生成按键数据到mNormalKeyList
		for(int i = 0; i < mShootingPlusAdvancedKeyViewList.size(); i++){
			// Normal keys store only P1 in device coordinates; all four P2 bytes are zero.
			if(mShootingPlusAdvancedKeyViewList.get(i).getProperty() == 0x01){
				dataX = ChangeDataUtil.intToByteArray(InitDataUtils.getDeviceX(mAppScreenX, mAppScreenY, mShootingPlusAdvancedKeyViewList.get(i).getX1(),
						mShootingPlusAdvancedKeyViewList.get(i).getY1()
						));
				dataY = ChangeDataUtil.intToByteArray(InitDataUtils.getDeviceY(mAppScreenX, mAppScreenY, mShootingPlusAdvancedKeyViewList.get(i).getX1(),
						mShootingPlusAdvancedKeyViewList.get(i).getY1()
						));
		        
		        GPNormalKey mNormalKey = new GPNormalKey();
		        mNormalKey.setType(mShootingPlusAdvancedKeyViewList.get(i).getProperty());
		        mNormalKey.setCode((byte)mShootingPlusAdvancedKeyViewList.get(i).getKeyCode());
		        mNormalKey.setP1xl(dataX[1]);
		        mNormalKey.setP1xh(dataX[0]);
		        mNormalKey.setP1yl(dataY[1]);
		        mNormalKey.setP1yh(dataY[0]);
		        mNormalKey.setP2xl((byte) 0);
		        mNormalKey.setP2xh((byte) 0);
		        mNormalKey.setP2yl((byte) 0);
		        mNormalKey.setP2yh((byte) 0);
		        
		        mNormalKeyList.add(mNormalKey);
			}
			// Flash keys add their delay, truncated to one byte, in P2 x low.
			if(mShootingPlusAdvancedKeyViewList.get(i).getProperty() == 0x06 || mShootingPlusAdvancedKeyViewList.get(i).getProperty() == 0x07){
				dataX = ChangeDataUtil.intToByteArray(InitDataUtils.getDeviceX(mAppScreenX, mAppScreenY, mShootingPlusAdvancedKeyViewList.get(i).getX1(),
						mShootingPlusAdvancedKeyViewList.get(i).getY1()
						));
				dataY = ChangeDataUtil.intToByteArray(InitDataUtils.getDeviceY(mAppScreenX, mAppScreenY, mShootingPlusAdvancedKeyViewList.get(i).getX1(),
						mShootingPlusAdvancedKeyViewList.get(i).getY1()
						));

		        GPNormalKey mNormalKey = new GPNormalKey();
		        mNormalKey.setType(mShootingPlusAdvancedKeyViewList.get(i).getProperty());
		        mNormalKey.setCode((byte)mShootingPlusAdvancedKeyViewList.get(i).getKeyCode());
		        mNormalKey.setP1xl(dataX[1]);
		        mNormalKey.setP1xh(dataX[0]);
		        mNormalKey.setP1yl(dataY[1]);
		        mNormalKey.setP1yh(dataY[0]);
		        mNormalKey.setP2xl((byte) mShootingPlusAdvancedKeyViewList.get(i).getDelayTime());
		        mNormalKey.setP2xh((byte) 0);
		        mNormalKey.setP2yl((byte) 0);
		        mNormalKey.setP2yh((byte) 0);
		        
		        mNormalKeyList.add(mNormalKey);
			}
			// Two-point keys are written once, from the index-0 view; the index-1 view only
			// supplies P2. If findSecondKey finds no partner it returns the same view, so P2
			// repeats P1.
			if(mShootingPlusAdvancedKeyViewList.get(i).getProperty() == 0x02 || mShootingPlusAdvancedKeyViewList.get(i).getProperty() == 0x03){
				if(mShootingPlusAdvancedKeyViewList.get(i).getIndex() == 0){
					dataX = ChangeDataUtil.intToByteArray(InitDataUtils.getDeviceX(mAppScreenX, mAppScreenY, mShootingPlusAdvancedKeyViewList.get(i).getX1(),
							mShootingPlusAdvancedKeyViewList.get(i).getY1()
							));
					dataY = ChangeDataUtil.intToByteArray(InitDataUtils.getDeviceY(mAppScreenX, mAppScreenY, mShootingPlusAdvancedKeyViewList.get(i).getX1(),
							mShootingPlusAdvancedKeyViewList.get(i).getY1()
							));
					byte[] dataX2 = ChangeDataUtil.intToByteArray(InitDataUtils.getDeviceX(mAppScreenX, mAppScreenY, 
							    /*第二个点的坐标值*/findSecondKey(mShootingPlusAdvancedKeyViewList, mShootingPlusAdvancedKeyViewList.get(i)).getX1(),
					   findSecondKey(mShootingPlusAdvancedKeyViewList, mShootingPlusAdvancedKeyViewList.get(i)).getY1()
					   ));
				    byte[] dataY2 = ChangeDataUtil.intToByteArray(InitDataUtils.getDeviceY(mAppScreenX, mAppScreenY, 
				    		    //第二个点的坐标值
				    		findSecondKey(mShootingPlusAdvancedKeyViewList, mShootingPlusAdvancedKeyViewList.get(i)).getX1(),
				    		findSecondKey(mShootingPlusAdvancedKeyViewList, mShootingPlusAdvancedKeyViewList.get(i)).getY1()
				    		));
					
			        GPNormalKey mNormalKey = new GPNormalKey();
			        mNormalKey.setType(mShootingPlusAdvancedKeyViewList.get(i).getProperty());
			        mNormalKey.setCode((byte)mShootingPlusAdvancedKeyViewList.get(i).getKeyCode());
			        mNormalKey.setP1xl(dataX[1]);
			        mNormalKey.setP1xh(dataX[0]);
			        mNormalKey.setP1yl(dataY[1]);
			        mNormalKey.setP1yh(dataY[0]);
			        mNormalKey.setP2xl(dataX2[1]);
			        mNormalKey.setP2xh(dataX2[0]);
			        mNormalKey.setP2yl(dataY2[1]);
			        mNormalKey.setP2yh(dataY2[0]);
			        
			        mNormalKeyList.add(mNormalKey);
				}
				
			}
			// Property 0x08 stores its frequency, truncated to one byte, in P2 x low.
			if(mShootingPlusAdvancedKeyViewList.get(i).getProperty() == 0x08){
				dataX = ChangeDataUtil.intToByteArray(InitDataUtils.getDeviceX(mAppScreenX, mAppScreenY, mShootingPlusAdvancedKeyViewList.get(i).getX1(),
						mShootingPlusAdvancedKeyViewList.get(i).getY1()));
				dataY = ChangeDataUtil.intToByteArray(InitDataUtils.getDeviceY(mAppScreenX, mAppScreenY, mShootingPlusAdvancedKeyViewList.get(i).getX1(),
						mShootingPlusAdvancedKeyViewList.get(i).getY1()));
		        
		        GPNormalKey mNormalKey = new GPNormalKey();
		        mNormalKey.setType(mShootingPlusAdvancedKeyViewList.get(i).getProperty());
		        mNormalKey.setCode((byte)mShootingPlusAdvancedKeyViewList.get(i).getKeyCode());
		        mNormalKey.setP1xl(dataX[1]);
		        mNormalKey.setP1xh(dataX[0]);
		        mNormalKey.setP1yl(dataY[1]);
		        mNormalKey.setP1yh(dataY[0]);
		        mNormalKey.setP2xl((byte) mShootingPlusAdvancedKeyViewList.get(i).getFrequency());
		        mNormalKey.setP2xh((byte) 0);
		        mNormalKey.setP2yl((byte) 0);
		        mNormalKey.setP2yh((byte) 0);

		        mNormalKeyList.add(mNormalKey);
			}
			// Property 0x04 stores only P1, with all four P2 bytes zero.
			if(mShootingPlusAdvancedKeyViewList.get(i).getProperty() == 0x04){
				dataX = ChangeDataUtil.intToByteArray(InitDataUtils.getDeviceX(mAppScreenX, mAppScreenY, mShootingPlusAdvancedKeyViewList.get(i).getX1(), 
						mShootingPlusAdvancedKeyViewList.get(i).getY1()));
				dataY = ChangeDataUtil.intToByteArray(InitDataUtils.getDeviceY(mAppScreenX, mAppScreenY, mShootingPlusAdvancedKeyViewList.get(i).getX1(),
						mShootingPlusAdvancedKeyViewList.get(i).getY1()));

		        GPNormalKey mNormalKey = new GPNormalKey();
		        mNormalKey.setType(mShootingPlusAdvancedKeyViewList.get(i).getProperty());
		        mNormalKey.setCode((byte)mShootingPlusAdvancedKeyViewList.get(i).getKeyCode());
		        mNormalKey.setP1xl(dataX[1]);
		        mNormalKey.setP1xh(dataX[0]);
		        mNormalKey.setP1yl(dataY[1]);
		        mNormalKey.setP1yh(dataY[0]);
		        mNormalKey.setP2xl((byte) 0);
		        mNormalKey.setP2xh((byte) 0);
		        mNormalKey.setP2yl((byte) 0);
		        mNormalKey.setP2yh((byte) 0);
		        
		        mNormalKeyList.add(mNormalKey);
			}
			// Mouse-named views are the view key (property 9) and the moba key (property 11). From
			// version 4 on they become records; earlier versions put the mouse into header bytes
			// 9-13 instead.
			if(mShootingPlusAdvancedKeyViewList.get(i).getName().equalsIgnoreCase("mouse")){
				dataX = ChangeDataUtil.intToByteArray(InitDataUtils.getDeviceX(mAppScreenX, mAppScreenY, mShootingPlusAdvancedKeyViewList.get(i).getX1(),
						mShootingPlusAdvancedKeyViewList.get(i).getY1()));
				dataY = ChangeDataUtil.intToByteArray(InitDataUtils.getDeviceY(mAppScreenX, mAppScreenY, mShootingPlusAdvancedKeyViewList.get(i).getX1(),
						mShootingPlusAdvancedKeyViewList.get(i).getY1()));
				
				if(version > 3){
			        GPNormalKey mNormalKey = new GPNormalKey();
			        mNormalKey.setType(mShootingPlusAdvancedKeyViewList.get(i).getProperty());
					// View key: an unset radius (-1) is stored as 0 and an unset speed (-1) as 3.
					// P2 y low packs the delay into bits 1-7 and the type into bit 0, so delay 5
					// with type 1 gives 0x0B.
					if(mShootingPlusAdvancedKeyViewList.get(i).getProperty() == 9){
				        
						dataSave[2] = 0x01;
				        
				        // 0xFE is the fixed code the parser also gives every mouse view key.
				        mNormalKey.setCode((byte)0xFE);
				        
				        mNormalKey.setP1xl(dataX[1]);
				        mNormalKey.setP1xh(dataX[0]);
				        mNormalKey.setP1yl(dataY[1]);
				        mNormalKey.setP1yh(dataY[0]);
				        
				        mNormalKey.setP2xl((byte) (mShootingPlusAdvancedKeyViewList.get(i).getRadius() == -1 ? 0 : mShootingPlusAdvancedKeyViewList.get(i).getRadius()));
				        mNormalKey.setP2xh((byte) (mShootingPlusAdvancedKeyViewList.get(i).getSpeed() == -1 ? 3 : mShootingPlusAdvancedKeyViewList.get(i).getSpeed()));
				        mNormalKey.setP2yl((byte) ((mShootingPlusAdvancedKeyViewList.get(i).getDelayTime() << 1) + mShootingPlusAdvancedKeyViewList.get(i).getType()));
				        MyLog.i("my_tag", "0x09 DelayTime = " + mNormalKey.getP2yl());
				        mNormalKey.setP2yh((byte) 0);
					}
					else if(mShootingPlusAdvancedKeyViewList.get(i).getProperty() == 11){
						dataSave[2] = 0x03;
				        
				        mNormalKey.setCode((byte)mShootingPlusAdvancedKeyViewList.get(i).getMoveKeyCode());
				        
				        mNormalKey.setP1xl(dataX[1]);
				        mNormalKey.setP1xh(dataX[0]);
				        mNormalKey.setP1yl(dataY[1]);
				        mNormalKey.setP1yh(dataY[0]);
				        
				        mNormalKey.setP2xl((byte) mShootingPlusAdvancedKeyViewList.get(i).getRadius());
				        mNormalKey.setP2xh((byte) mShootingPlusAdvancedKeyViewList.get(i).getSpeed());
				        mNormalKey.setP2yl((byte) (mShootingPlusAdvancedKeyViewList.get(i).getDelayTime()));
				        mNormalKey.setP2yh((byte) 0);
				        
					}
					
					mNormalKeyList.add(mNormalKey);
				}
				else{
				
					// Before version 4 the mouse goes into the header instead of a record: X at
					// bytes 9-10, Y at 11-12 and the speed at 13.
					dataSave[2] = 0x01;
					dataSave[9] =  dataX[1];
					dataSave[10] = dataX[0];
					dataSave[11] = dataY[1];
					dataSave[12] = dataY[0];
					
					dataSave[13] = (byte)mShootingPlusAdvancedKeyViewList.get(i).getSpeed();
			        
				}
				
		        
			}
			// Bind-mouse keys: an unset bond type (-1) is written as 2.
			if(mShootingPlusAdvancedKeyViewList.get(i).getProperty() == 10){
				dataX = ChangeDataUtil.intToByteArray(InitDataUtils.getDeviceX(mAppScreenX, mAppScreenY, mShootingPlusAdvancedKeyViewList.get(i).getX1(),
						mShootingPlusAdvancedKeyViewList.get(i).getY1()));
				dataY = ChangeDataUtil.intToByteArray(InitDataUtils.getDeviceY(mAppScreenX, mAppScreenY, mShootingPlusAdvancedKeyViewList.get(i).getX1(),
						mShootingPlusAdvancedKeyViewList.get(i).getY1()));

		        GPNormalKey mNormalKey = new GPNormalKey();
		        mNormalKey.setType(mShootingPlusAdvancedKeyViewList.get(i).getProperty());
		        mNormalKey.setCode((byte)mShootingPlusAdvancedKeyViewList.get(i).getKeyCode());
		        mNormalKey.setP1xl(dataX[1]);
		        mNormalKey.setP1xh(dataX[0]);
		        mNormalKey.setP1yl(dataY[1]);
		        mNormalKey.setP1yh(dataY[0]);
		        mNormalKey.setP2xl((byte) (mShootingPlusAdvancedKeyViewList.get(i).getBondType() == -1 ? 2 : mShootingPlusAdvancedKeyViewList.get(i).getBondType()));
		        // Bond type 1 layout: the radius goes in P2 x high and exclusive as 2 or 0 in P2 y
		        // low. initBindMouseKey reads these back as the radius and as a flag where nonzero
		        // means exclusive.
		        if(mShootingPlusAdvancedKeyViewList.get(i).getBondType() == 1){
			        mNormalKey.setP2xh((byte) (mShootingPlusAdvancedKeyViewList.get(i).getRadius()));
			        mNormalKey.setP2yl((byte) (mShootingPlusAdvancedKeyViewList.get(i).isExclusive() ? 2 : 0));
			        mNormalKey.setP2yh((byte) 0);
		        }
		        else{
			        // Other bond types pack the value delay*2 + type into P2 x high. A radius of 0
			        // or less is stored as 0 and forces P2 y high to 0x02, which initBindMouseKey
			        // reads back as exclusive.
			        mNormalKey.setP2xh((byte) ( (mShootingPlusAdvancedKeyViewList.get(i).getDelayTime() << 1) + mShootingPlusAdvancedKeyViewList.get(i).getType()));
			        mNormalKey.setP2yl((byte) (mShootingPlusAdvancedKeyViewList.get(i).getRadius() <= 0 ? 0 : mShootingPlusAdvancedKeyViewList.get(i).getRadius()));
			        mNormalKey.setP2yh((byte) (mShootingPlusAdvancedKeyViewList.get(i).getRadius() <= 0 ? 0x02 : (mShootingPlusAdvancedKeyViewList.get(i).isExclusive() ? 2 : 0)));
		        }
		        
		        mNormalKeyList.add(mNormalKey);
			}
			// Eight-direction keys are matched by name. The radius is split into two bytes in the
			// same index-1-then-0 order as the coordinates.
			if(mShootingPlusAdvancedKeyViewList.get(i).getName().equalsIgnoreCase("center")){

				byte[] radius = ChangeDataUtil.intToByteArray(mShootingPlusAdvancedKeyViewList.get(i).getRadius());
				if(version > 3){
					MyLog.i("my_tag", "0x14 3333name = "+mShootingPlusAdvancedKeyViewList.get(i).getName());
					GPNormalKey mNormalKey = new GPNormalKey();
			        mNormalKey.setType((byte) 0x0C);
			        mNormalKey.setCode((byte)0xF2);
			        
			        // From version 4 on, the center position is reduced to one byte per axis
			        // through get16BitByValueX/Y and placed in P1 x low and P1 x high. P1 y
			        // carries the radius and the P2 bytes the four direction codes.
			        mNormalKey.setP1xl((byte)InitDataUtils.get16BitByValueX(mAppScreenX, mAppScreenY, mShootingPlusAdvancedKeyViewList.get(i).getX1(),
								mShootingPlusAdvancedKeyViewList.get(i).getY1()));
					mNormalKey.setP1xh((byte)InitDataUtils.get16BitByValueY(mAppScreenX, mAppScreenY, mShootingPlusAdvancedKeyViewList.get(i).getX1(),
							mShootingPlusAdvancedKeyViewList.get(i).getY1()));
			        mNormalKey.setP1yl(radius[1]);
			        mNormalKey.setP1yh(radius[0]);
			        
			        mNormalKey.setP2xl((byte) mShootingPlusAdvancedKeyViewList.get(i).getUp_key_code());
			        mNormalKey.setP2xh((byte) mShootingPlusAdvancedKeyViewList.get(i).getDown_key_code());
			        mNormalKey.setP2yl((byte) mShootingPlusAdvancedKeyViewList.get(i).getLeft_key_code());
			        mNormalKey.setP2yh((byte) mShootingPlusAdvancedKeyViewList.get(i).getRight_key_code());
			        
			        
			        mNormalKeyList.add(mNormalKey);
				}
				else{
			        // Before version 4 the center goes into header bytes 14-23: X, Y, the radius,
			        // then the up, down, left and right codes.
			        byte[] dataX2 = ChangeDataUtil.intToByteArray(InitDataUtils.getDeviceX(mAppScreenX, mAppScreenY, mShootingPlusAdvancedKeyViewList.get(i).getX1(),
							mShootingPlusAdvancedKeyViewList.get(i).getY1()));
					byte[] dataY2 = ChangeDataUtil.intToByteArray(InitDataUtils.getDeviceY(mAppScreenX, mAppScreenY, mShootingPlusAdvancedKeyViewList.get(i).getX1(),
							mShootingPlusAdvancedKeyViewList.get(i).getY1()));
		        

			        dataSave[14] = dataX2[1];
			        dataSave[15] = dataX2[0];
			        dataSave[16] = dataY2[1];
			        dataSave[17] = dataY2[0];
			        dataSave[18] = (byte) (radius[1]);
			        dataSave[19] = (byte) (radius[0]);
			        dataSave[20] = (byte) mShootingPlusAdvancedKeyViewList.get(i).getUp_key_code();
			        dataSave[21] = (byte) mShootingPlusAdvancedKeyViewList.get(i).getDown_key_code();
			        dataSave[22] = (byte) mShootingPlusAdvancedKeyViewList.get(i).getLeft_key_code();
			        dataSave[23] = (byte) mShootingPlusAdvancedKeyViewList.get(i).getRight_key_code();

				}

			}
			// Property 0x10 stores only its one-byte-per-axis position; every other byte of the
			// record is zero.
			if(mShootingPlusAdvancedKeyViewList.get(i).getProperty() == 0x10){
		        GPNormalKey mNormalKey = new GPNormalKey();
		        mNormalKey.setType(mShootingPlusAdvancedKeyViewList.get(i).getProperty());
		        mNormalKey.setCode((byte)mShootingPlusAdvancedKeyViewList.get(i).getKeyCode());
		        mNormalKey.setP1xl((byte)InitDataUtils.get16BitByValueX(mAppScreenX, mAppScreenY, mShootingPlusAdvancedKeyViewList.get(i).getX1(),
		   						mShootingPlusAdvancedKeyViewList.get(i).getY1()));
		   		mNormalKey.setP1xh((byte)InitDataUtils.get16BitByValueY(mAppScreenX, mAppScreenY, mShootingPlusAdvancedKeyViewList.get(i).getX1(),
		   				mShootingPlusAdvancedKeyViewList.get(i).getY1()));
		        mNormalKey.setP1yl((byte) 0);
		        mNormalKey.setP1yh((byte) 0);
		        mNormalKey.setP2xl((byte) 0);
		        mNormalKey.setP2xh((byte) 0);
		        mNormalKey.setP2yl((byte) 0);
		        mNormalKey.setP2yh((byte) 0);
		        
		        mNormalKeyList.add(mNormalKey);
			}
		}
		MyLog.i("my_tag", "mNormalKeyList.size() = " + mNormalKeyList.size());
		//将mNormalKeyList赋值给dataSave，超出长度的部分丢弃
		for(int i = 0; i < mNormalKeyList.size(); i++){
			// Records start after the header (offset 10 above version 3, 24 otherwise) and are
			// copied only if all ten bytes fit; records that would run past the array are dropped.
			// For example, with 264 bytes and a 24-byte header, record 23 occupies bytes 254-263
			// and record 24 is dropped.
			if((version > 3 ? (10 + 10*i) : (24 + 10*i)) + 9 < dataSave.length){
				dataSave[(version > 3 ? (10 + 10*i) : (24 + 10*i)) + 0] = mNormalKeyList.get(i).getType();
				dataSave[(version > 3 ? (10 + 10*i) : (24 + 10*i)) + 1] = mNormalKeyList.get(i).getCode();
				dataSave[(version > 3 ? (10 + 10*i) : (24 + 10*i)) + 2] = mNormalKeyList.get(i).getP1xl();
				dataSave[(version > 3 ? (10 + 10*i) : (24 + 10*i)) + 3] = mNormalKeyList.get(i).getP1xh();
				dataSave[(version > 3 ? (10 + 10*i) : (24 + 10*i)) + 4] = mNormalKeyList.get(i).getP1yl();
				dataSave[(version > 3 ? (10 + 10*i) : (24 + 10*i)) + 5] = mNormalKeyList.get(i).getP1yh();
				dataSave[(version > 3 ? (10 + 10*i) : (24 + 10*i)) + 6] = mNormalKeyList.get(i).getP2xl();
				dataSave[(version > 3 ? (10 + 10*i) : (24 + 10*i)) + 7] = mNormalKeyList.get(i).getP2xh();
				dataSave[(version > 3 ? (10 + 10*i) : (24 + 10*i)) + 8] = mNormalKeyList.get(i).getP2yl();
				dataSave[(version > 3 ? (10 + 10*i) : (24 + 10*i)) + 9] = mNormalKeyList.get(i).getP2yh();
			}
			
		}

        //CRC16校验值
	    byte[] dataCRC2 = new byte[dataSave.length - 2];
	    // The Modbus CRC16 covers bytes 2 to the end, so it must be computed after every other
	    // byte is written. It is stored in bytes 0-1 in the same index-1-then-0 order as the other
	    // 16-bit values.
	    System.arraycopy(dataSave, 2, dataCRC2, 0, dataSave.length - 2);
	    byte[] dataCRC = ChangeDataUtil.intToByteArray(CommonUtils.CRC_GetModbus16(dataCRC2,dataSave.length - 2));
	    dataSave[0] = dataCRC[1];
	    dataSave[1] = dataCRC[0];
	    
		return dataSave;
	}
	
	
	/**
	 * 镭魔
	 */
	public static ShootingPlusAdvancedKeyView initMobaDirKey(Context mContext,
            String name, byte property,int keyCode,int moveKeyCode,
            int radius,
            int speed,
            int delayTime,
            int x1, int y1, int index){
		// Builds a moba direction view. keyCode is the view's own code (0xFE from the parser),
		// while moveKeyCode is the key that isKeyExist and updateMouseKeyValues compare against.
		ShootingPlusAdvancedKeyView mShootingPlusAdvancedKeyView = new ShootingPlusAdvancedKeyView(
				mContext);
		mShootingPlusAdvancedKeyView.setName(name);
		mShootingPlusAdvancedKeyView.setKeyCode(keyCode);
		mShootingPlusAdvancedKeyView.setMoveKeyCode(moveKeyCode);
		mShootingPlusAdvancedKeyView.setProperty(property);
		mShootingPlusAdvancedKeyView.setRadius(radius);
        mShootingPlusAdvancedKeyView.setSpeed(speed);
        mShootingPlusAdvancedKeyView.setDelayTime(delayTime);
		mShootingPlusAdvancedKeyView.setX1(x1);
		mShootingPlusAdvancedKeyView.setY1(y1);
		mShootingPlusAdvancedKeyView.setIndex(index);
		
		mShootingPlusAdvancedKeyView.setText(name, property, index);
		// As in every factory here, x1/y1 is the key's center and the view's top-left is offset by
		// half of getViewWidth on both axes. For example, a 100-wide view at (500, 300) is placed
		// at (450, 250).
		mShootingPlusAdvancedKeyView.setX(x1 - mShootingPlusAdvancedKeyView.getViewWidth() / 2);
		mShootingPlusAdvancedKeyView.setY(y1 - mShootingPlusAdvancedKeyView.getViewWidth() / 2);
		return mShootingPlusAdvancedKeyView;
	}
	
	/**
	 * 初始化鼠标绑定按键
	 */
	public static ShootingPlusAdvancedKeyView initBindMouseKey1(Context mContext,
            String name, byte property,int keyCode,
            int bondType,//捆绑方式
            int radius,
            boolean exclusive,//独占
            int x1, int y1, int index){
		// Builds a bind-mouse view from values that are already decoded: bond type, radius and
		// exclusive flag. The label comes from setBindMouseKeyText rather than setText.
		ShootingPlusAdvancedKeyView mShootingPlusAdvancedKeyView = new ShootingPlusAdvancedKeyView(
				mContext);
		mShootingPlusAdvancedKeyView.setName(name);
		mShootingPlusAdvancedKeyView.setKeyCode(keyCode);
		mShootingPlusAdvancedKeyView.setProperty(property);
		mShootingPlusAdvancedKeyView.setBondType(bondType);
		mShootingPlusAdvancedKeyView.setRadius(radius);
		mShootingPlusAdvancedKeyView.setExclusive(exclusive);
		mShootingPlusAdvancedKeyView.setX1(x1);
		mShootingPlusAdvancedKeyView.setY1(y1);
		mShootingPlusAdvancedKeyView.setIndex(index);
		
		mShootingPlusAdvancedKeyView.setBindMouseKeyText(name, bondType, radius);
		mShootingPlusAdvancedKeyView.setX(x1 - mShootingPlusAdvancedKeyView.getViewWidth() / 2);
		mShootingPlusAdvancedKeyView.setY(y1 - mShootingPlusAdvancedKeyView.getViewWidth() / 2);
		return mShootingPlusAdvancedKeyView;
	}
	/**
	 * 初始化带类型和延时的鼠标绑定按键
	 */
	public static ShootingPlusAdvancedKeyView initBindMouseKey2(Context mContext,
            String name, byte property,int keyCode,
            int bondType,//捆绑方式
            int radius,
            int type,
            int delayTime,//延时
            boolean exclusive,//独占
            int x1, int y1, int index){
		// Like initBindMouseKey1, but also sets the type and delay, the two fields the serializer
		// packs as delay*2 + type for bond types other than 1.
		ShootingPlusAdvancedKeyView mShootingPlusAdvancedKeyView = new ShootingPlusAdvancedKeyView(
				mContext);
		mShootingPlusAdvancedKeyView.setName(name);
		mShootingPlusAdvancedKeyView.setKeyCode(keyCode);
		mShootingPlusAdvancedKeyView.setProperty(property);
		mShootingPlusAdvancedKeyView.setBondType(bondType);
		mShootingPlusAdvancedKeyView.setType(type);
        mShootingPlusAdvancedKeyView.setDelayTime(delayTime);
		mShootingPlusAdvancedKeyView.setRadius(radius);
		mShootingPlusAdvancedKeyView.setExclusive(exclusive);
		mShootingPlusAdvancedKeyView.setX1(x1);
		mShootingPlusAdvancedKeyView.setY1(y1);
		mShootingPlusAdvancedKeyView.setIndex(index);
		
		mShootingPlusAdvancedKeyView.setBindMouseKeyText(name, bondType, radius);
		mShootingPlusAdvancedKeyView.setX(x1 - mShootingPlusAdvancedKeyView.getViewWidth() / 2);
		mShootingPlusAdvancedKeyView.setY(y1 - mShootingPlusAdvancedKeyView.getViewWidth() / 2);
		return mShootingPlusAdvancedKeyView;
	}
	
	/**
	 * 根据设备数据初始化鼠标绑定按键
	 */
	public static ShootingPlusAdvancedKeyView initBindMouseKey(Context mContext,
            String name, byte property,int keyCode,
            int bondType,//捆绑方式
            int data_p2xh,
            int data_p2yl,
            int data_p2yh,
            int x1, int y1, int index){
		ShootingPlusAdvancedKeyView mShootingPlusAdvancedKeyView = new ShootingPlusAdvancedKeyView(
				mContext);
		mShootingPlusAdvancedKeyView.setName(name);
		mShootingPlusAdvancedKeyView.setKeyCode(keyCode);
		mShootingPlusAdvancedKeyView.setProperty(property);
		mShootingPlusAdvancedKeyView.setBondType(bondType);
		// Decodes raw record bytes by bond type. For bond type 1, P2 x high is the radius and a
		// nonzero P2 y low sets exclusive. For bond type 2, P2 x high holds the type in bit 0 and
		// the delay in bits 1-7 (0x0B gives type 1, delay 5), P2 y low is the radius, and a
		// nonzero P2 y high sets exclusive. Other bond types set none of these fields.
		if(bondType == 1){
			mShootingPlusAdvancedKeyView.setRadius(data_p2xh);
			mShootingPlusAdvancedKeyView.setExclusive((data_p2yl == 0 ? false : true));
		}
		else if(bondType == 2){
			mShootingPlusAdvancedKeyView.setType((data_p2xh & 0x01));
			mShootingPlusAdvancedKeyView.setDelayTime((data_p2xh & 0xFE) >> 1);
			mShootingPlusAdvancedKeyView.setRadius(data_p2yl);
			mShootingPlusAdvancedKeyView.setExclusive((data_p2yh == 0 ? false : true));
		}

		mShootingPlusAdvancedKeyView.setX1(x1);
		mShootingPlusAdvancedKeyView.setY1(y1);
		mShootingPlusAdvancedKeyView.setIndex(index);
		
		mShootingPlusAdvancedKeyView.setBindMouseKeyText(name, bondType, data_p2yl);
		mShootingPlusAdvancedKeyView.setX(x1 - mShootingPlusAdvancedKeyView.getViewWidth() / 2);
		mShootingPlusAdvancedKeyView.setY(y1 - mShootingPlusAdvancedKeyView.getViewWidth() / 2);
		return mShootingPlusAdvancedKeyView;
	}
	
	
	/**
	 * 连发和延压按键：0x08使用频率参数，其他使用速度参数
	 */
	public static ShootingPlusAdvancedKeyView initTurboAndTrackAblKey(Context mContext,
            String name, byte property,int keyCode,
             int x1, int y1,
            int value,int index){
		ShootingPlusAdvancedKeyView mShootingPlusAdvancedKeyView = new ShootingPlusAdvancedKeyView(
				mContext);
		mShootingPlusAdvancedKeyView.setName(name);
		mShootingPlusAdvancedKeyView.setKeyCode(keyCode);
		mShootingPlusAdvancedKeyView.setProperty(property);
		// value goes to frequency only for property 0x08 and to speed for every other property;
		// the serializer writes the frequency back for 0x08.
		if(property == 0x08){
			mShootingPlusAdvancedKeyView.setFrequency(value);
		}
		else{
			mShootingPlusAdvancedKeyView.setSpeed(value);
		}
		mShootingPlusAdvancedKeyView.setX1(x1);
		mShootingPlusAdvancedKeyView.setY1(y1);
		mShootingPlusAdvancedKeyView.setIndex(index);
		
		mShootingPlusAdvancedKeyView.setText(name, property, index);
		mShootingPlusAdvancedKeyView.setX(x1 - mShootingPlusAdvancedKeyView.getViewWidth() / 2);
		mShootingPlusAdvancedKeyView.setY(y1 - mShootingPlusAdvancedKeyView.getViewWidth() / 2);
		return mShootingPlusAdvancedKeyView;
	}
	
	/**
	 * 初始化普通按键
	 */
	public static ShootingPlusAdvancedKeyView initNormalKey(Context mContext,
            String name, byte property,int keyCode,
			int x1, int y1, int index){
		// Builds a view with only name, code, property, center and index; index 0 marks the first
		// point and 1 the second point of a two-point key.
		ShootingPlusAdvancedKeyView mShootingPlusAdvancedKeyView = new ShootingPlusAdvancedKeyView(
				mContext);
		mShootingPlusAdvancedKeyView.setName(name);
		mShootingPlusAdvancedKeyView.setKeyCode(keyCode);
		mShootingPlusAdvancedKeyView.setProperty(property);
		mShootingPlusAdvancedKeyView.setX1(x1);
		mShootingPlusAdvancedKeyView.setY1(y1);
		mShootingPlusAdvancedKeyView.setIndex(index);
		
		mShootingPlusAdvancedKeyView.setText(name, property, index);
		mShootingPlusAdvancedKeyView.setX(x1 - mShootingPlusAdvancedKeyView.getViewWidth() / 2);
		mShootingPlusAdvancedKeyView.setY(y1 - mShootingPlusAdvancedKeyView.getViewWidth() / 2);
		return mShootingPlusAdvancedKeyView;
	}
	
	/**
	 * 使用闪光参数
	 */
	public static ShootingPlusAdvancedKeyView initFlashKey(Context mContext,
            String name, byte property,int keyCode,
			int x1, int y1, int delayTime, int index){
		ShootingPlusAdvancedKeyView mShootingPlusAdvancedKeyView = new ShootingPlusAdvancedKeyView(
				mContext);
		mShootingPlusAdvancedKeyView.setName(name);
		mShootingPlusAdvancedKeyView.setKeyCode(keyCode);
		mShootingPlusAdvancedKeyView.setProperty(property);
		mShootingPlusAdvancedKeyView.setX1(x1);
		mShootingPlusAdvancedKeyView.setY1(y1);
		// The delay is what the serializer later writes, truncated to one byte, into P2 x low.
		mShootingPlusAdvancedKeyView.setDelayTime(delayTime);
		mShootingPlusAdvancedKeyView.setIndex(index);
		
		mShootingPlusAdvancedKeyView.setText(name, property, index);
		mShootingPlusAdvancedKeyView.setX(x1 - mShootingPlusAdvancedKeyView.getViewWidth() / 2);
		mShootingPlusAdvancedKeyView.setY(y1 - mShootingPlusAdvancedKeyView.getViewWidth() / 2);
		return mShootingPlusAdvancedKeyView;
	}
	
	/**
	 * 初始化视角
	 */
	public static ShootingPlusAdvancedKeyView initViewKey(Context mContext,
            String name, byte property,int keyCode,
            int type,
            int x1, int y1,
            int speed,
            int radius,
            int delayTime,
            int index){
		ShootingPlusAdvancedKeyView mShootingPlusAdvancedKeyView = new ShootingPlusAdvancedKeyView(
				mContext);
		mShootingPlusAdvancedKeyView.setName(name);
		mShootingPlusAdvancedKeyView.setKeyCode(keyCode);
		mShootingPlusAdvancedKeyView.setProperty(property);
		// Type, speed, radius and delay are stored as given; the serializer later maps a speed or
		// radius of -1 to its defaults.
		mShootingPlusAdvancedKeyView.setType(type);
		mShootingPlusAdvancedKeyView.setX1(x1);
		mShootingPlusAdvancedKeyView.setY1(y1);
		mShootingPlusAdvancedKeyView.setSpeed(speed);
		mShootingPlusAdvancedKeyView.setRadius(radius);
        mShootingPlusAdvancedKeyView.setDelayTime(delayTime);
		mShootingPlusAdvancedKeyView.setIndex(index);

		mShootingPlusAdvancedKeyView.setText(name, property, index);
		mShootingPlusAdvancedKeyView.setX(x1 - mShootingPlusAdvancedKeyView.getViewWidth() / 2);
		mShootingPlusAdvancedKeyView.setY(y1 - mShootingPlusAdvancedKeyView.getViewWidth() / 2);
		return mShootingPlusAdvancedKeyView;
	}
	
	/**
	 * 初始化八向位
	 */
	public static ShootingPlusAdvancedKeyView initDirKey(Context mContext,
            String name, byte property,int keyCode,
			int x1, int y1,
			int upKeyCode,
			int downKeyCode,
			int leftKeyCode,
			int rightKeyCode,
			int radius, int index){
		ShootingPlusAdvancedKeyView mShootingPlusAdvancedKeyView = new ShootingPlusAdvancedKeyView(
				mContext);
		mShootingPlusAdvancedKeyView.setName(name);
		mShootingPlusAdvancedKeyView.setKeyCode(keyCode);
		mShootingPlusAdvancedKeyView.setProperty(property);
		mShootingPlusAdvancedKeyView.setX1(x1);
		mShootingPlusAdvancedKeyView.setY1(y1);
		// These four codes are what isKeyExist checks against when a key from dirKeyFlag is about
		// to be assigned.
		mShootingPlusAdvancedKeyView.setUp_key_code(upKeyCode);
		mShootingPlusAdvancedKeyView.setDown_key_code(downKeyCode);
		mShootingPlusAdvancedKeyView.setLeft_key_code(leftKeyCode);
		mShootingPlusAdvancedKeyView.setRight_key_code(rightKeyCode);
		mShootingPlusAdvancedKeyView.setRadius(radius);
		mShootingPlusAdvancedKeyView.setIndex(index);
		
		mShootingPlusAdvancedKeyView.setText(name, property, index);
		mShootingPlusAdvancedKeyView.setX(x1 - mShootingPlusAdvancedKeyView.getViewWidth() / 2);
		mShootingPlusAdvancedKeyView.setY(y1 - mShootingPlusAdvancedKeyView.getViewWidth() / 2);
		return mShootingPlusAdvancedKeyView;
	}
	
	
	/**
	 * 按键是否已经存在
	 * @param keyCode
	 */
	public static boolean isKeyExist(ArrayList<ShootingPlusAdvancedKeyView> mShootingPlusAdvancedKeyViewList, int keyCode) {
		// True when keyCode is already in use: as any view's own code, as a direction of an
		// eight-direction (property 12) view when the code is listed in dirKeyFlag, or as a moba
		// (property 11) view's move key. The scan stops at the first hit; an empty list gives
		// false.
		boolean isExist = false;
		for(int i = 0; i < mShootingPlusAdvancedKeyViewList.size(); i++){
			//是否与编辑按钮的值相同
			if(mShootingPlusAdvancedKeyViewList.get(i).getKeyCode() == keyCode){
				isExist = true;
				break;
			}
			//是否与八向位切换方向键的值相同
			if((mShootingPlusAdvancedKeyViewList.get(i).getProperty() == 12)&&(isCanSetupToDirKey(keyCode))){
				if((mShootingPlusAdvancedKeyViewList.get(i).getUp_key_code() == keyCode)||
						(mShootingPlusAdvancedKeyViewList.get(i).getDown_key_code() == keyCode)||
							(mShootingPlusAdvancedKeyViewList.get(i).getLeft_key_code() == keyCode)||
								(mShootingPlusAdvancedKeyViewList.get(i).getRight_key_code() == keyCode)){
					isExist = true;
					break;
				}
			}
			//判断镭魔方向键
			if((mShootingPlusAdvancedKeyViewList.get(i).getProperty() == 11)
					&&(mShootingPlusAdvancedKeyViewList.get(i).getMoveKeyCode() == keyCode)){
				isExist = true;
				break;
			}
		}
		return isExist;
	}
	

	/**
	 * 根据键值修改按键坐标
	 * @param keyCode
	 */
	public static ArrayList<ShootingPlusAdvancedKeyView> changeKeyCoordinateByKeyCode(ArrayList<ShootingPlusAdvancedKeyView> mShootingPlusAdvancedKeyViewList, int keyCode, int x, int y) {

		// Moves every view whose code equals keyCode, not just the first, changing the views in
		// place and returning the same list; Y is centered using the view height.
		for(int i = 0; i < mShootingPlusAdvancedKeyViewList.size(); i++){
			if(mShootingPlusAdvancedKeyViewList.get(i).getKeyCode() == keyCode){
				mShootingPlusAdvancedKeyViewList.get(i).setX1(x);
				mShootingPlusAdvancedKeyViewList.get(i).setY1(y);

				mShootingPlusAdvancedKeyViewList.get(i).setX(x - mShootingPlusAdvancedKeyViewList.get(i).getViewWidth() / 2);
				mShootingPlusAdvancedKeyViewList.get(i).setY(y - mShootingPlusAdvancedKeyViewList.get(i).getViewHeight() / 2);
			}
		}
		return mShootingPlusAdvancedKeyViewList;
	}

	/**
	 * 找到重复键值的历史记录，并删除
	 * @param keyCode
	 */
	public static ArrayList<ShootingPlusAdvancedKeyView> clearOldKey(ArrayList<ShootingPlusAdvancedKeyView> mShootingPlusAdvancedKeyViewList, int keyCode) {
		// Returns a new list without the views that carry keyCode and leaves the input unchanged;
		// both points of a two-point key share the code, so both are removed.
		ArrayList<ShootingPlusAdvancedKeyView> mResultShootingPlusAdvancedKeyViewList = new ArrayList<ShootingPlusAdvancedKeyView>();
		for(int i = 0; i < mShootingPlusAdvancedKeyViewList.size(); i++){
			if(mShootingPlusAdvancedKeyViewList.get(i).getKeyCode() != keyCode){
				mResultShootingPlusAdvancedKeyViewList.add(mShootingPlusAdvancedKeyViewList.get(i));
			}
		}
		return mResultShootingPlusAdvancedKeyViewList;
	}
	
	/**
	 * 编辑镭魔或者鼠标设置
	 * property; 视角 == 9;镭魔 == 11;
	 */
	public static ArrayList<ShootingPlusAdvancedKeyView> updateMouseKeyValues(ArrayList<ShootingPlusAdvancedKeyView> mShootingPlusAdvancedKeyViewList, ShootingPlusAdvancedKeyView mShootingPlusAdvancedKeyViewUpdate) {
		// Rebuilds the list around the edited mouse or moba view, dropping views that share its
		// keyCode. For a moba update (0x0B) it also drops every eight-direction view (0x0C) and
		// any view whose code is the update's moveKeyCode. For a view-key update (0x09) all other
		// views are kept; for any other property none are. The update is then appended at the end.
		ArrayList<ShootingPlusAdvancedKeyView> mResultShootingPlusAdvancedKeyViewList = new ArrayList<ShootingPlusAdvancedKeyView>();
		for(int i = 0; i < mShootingPlusAdvancedKeyViewList.size(); i++){
			if(mShootingPlusAdvancedKeyViewList.get(i).getKeyCode() != mShootingPlusAdvancedKeyViewUpdate.getKeyCode()){
				if(mShootingPlusAdvancedKeyViewUpdate.getProperty() == 0x0B){
					if((mShootingPlusAdvancedKeyViewList.get(i).getProperty() != 0x0C)&&
							(mShootingPlusAdvancedKeyViewList.get(i).getKeyCode() != mShootingPlusAdvancedKeyViewUpdate.getMoveKeyCode())){
						mResultShootingPlusAdvancedKeyViewList.add(mShootingPlusAdvancedKeyViewList.get(i));
					}
				}
				else if(mShootingPlusAdvancedKeyViewUpdate.getProperty() == 0x09){
					mResultShootingPlusAdvancedKeyViewList.add(mShootingPlusAdvancedKeyViewList.get(i));
				}

			}
		}
		mResultShootingPlusAdvancedKeyViewList.add(mShootingPlusAdvancedKeyViewUpdate);
		return mResultShootingPlusAdvancedKeyViewList;
	}
	
	/**
	 * 编辑八方向键
	 * property; 12
	 */
	public static ArrayList<ShootingPlusAdvancedKeyView> updateDirKeyValues(ArrayList<ShootingPlusAdvancedKeyView> mShootingPlusAdvancedKeyViewList, ShootingPlusAdvancedKeyView mShootingPlusAdvancedKeyViewUpdate) {
		// Replaces the first view with the same keyCode in place and returns the same list; when
		// none matches, the update is not added.
		for(int i = 0; i < mShootingPlusAdvancedKeyViewList.size(); i++){
			if(mShootingPlusAdvancedKeyViewList.get(i).getKeyCode() == mShootingPlusAdvancedKeyViewUpdate.getKeyCode()){
				mShootingPlusAdvancedKeyViewList.set(i, mShootingPlusAdvancedKeyViewUpdate);
				return mShootingPlusAdvancedKeyViewList;
			}
		}
		return mShootingPlusAdvancedKeyViewList;
	}
	
	/**
	 * 判断是否已经有镭魔
	 */
	public static boolean isHasMobaDirKey(ArrayList<ShootingPlusAdvancedKeyView> mShootingPlusAdvancedKeyViewList) {
		boolean isHasMobaDir = false;
		// True if any view has property 0x0B; the loop has no break, so it always visits the whole
		// list.
		for(int i = 0; i < mShootingPlusAdvancedKeyViewList.size(); i++){
			if(mShootingPlusAdvancedKeyViewList.get(i).getProperty() == 0x0B){
				isHasMobaDir = true;
			}
		}
		return isHasMobaDir;
	}
	

	/**
	 * 找到第二个点的位置数据，找不到时返回传入的按键
	 */
	public static ShootingPlusAdvancedKeyView findSecondKey(ArrayList<ShootingPlusAdvancedKeyView> mShootingPlusAdvancedKeyViewList, ShootingPlusAdvancedKeyView mShootingPlusAdvancedKeyView) {
		// Matches the index-1 view with the same key code and property. Returning the argument
		// when none exists lets the serializer write P1 again as P2 instead of failing.
		for(int i = 0; i < mShootingPlusAdvancedKeyViewList.size(); i++){
			if((mShootingPlusAdvancedKeyViewList.get(i).getKeyCode() == mShootingPlusAdvancedKeyView.getKeyCode())
					&&(mShootingPlusAdvancedKeyViewList.get(i).getProperty() == mShootingPlusAdvancedKeyView.getProperty())
					&&(mShootingPlusAdvancedKeyViewList.get(i).getIndex() == 1)){
				return mShootingPlusAdvancedKeyViewList.get(i);
			}
		}
		return mShootingPlusAdvancedKeyView;
	}
}
