/*
 * Re-encodes a key-mapping byte array for the current phone screen by decoding it into view
 * objects and encoding them again. The connected device's mode picks the path. Mode 0 uses the
 * ShootingPlus advanced-key utilities. Any other mode uses the common advanced-key utilities, adds
 * portrait detection, and can convert once more to the projected screen size. Static flags on
 * MyApplication are set just before each decode and cleared right after it, so they bracket only
 * the decode step.
 */
package com.qx.qgbox.utils;

import android.content.Context;

import com.qx.qgbox.activity.MyApplication;
import com.qx.qgbox.entitys.ScreenProjectionBean;
import com.qx.qgbox.shootingplusdatainit.ShootingPlusAdvancedKeyView;
import com.qx.qgbox.shootingplusdatainit.ShootingPlusAdvancedKeyViewUtils;
import com.qx.qgbox.views.CommonAdvancedKeyView;

import java.util.ArrayList;

public class rearrangeDataUtil
{

    /**
     * Returns null when copy is null or has fewer than five bytes; otherwise it returns the bytes
     * produced by whichever branch ran.
     */
    public static byte[] rearrangeData(byte[] copy, Context context, int transfromScreenType, int mPhoneWidth, int mPhoneHeight)
    {
        // the header bytes at index 3 (version) and 4 (screen type) are read below
        if (copy != null && copy.length > 4)
        {
            // dataPro is the same array as copy, not a copy of it, so the write to byte 4 below
            // changes the caller's data.
            byte[] dataPro = copy;
            byte mVer = dataPro[3];

            byte[] mData;
            if (MyApplication.getmDeviceInfos().getDeviceMode() == 0)
            {
                int[] phoneWidthHeight = CommonUtils.getPhoneResolution(context, 1);
                MyLog.i("my_tag", "rearrangeData--datapro[3] = " + dataPro[3] + "   mVer = " + mVer);

                MyApplication.setIsSaveCommonPreset(true);
                ArrayList<ShootingPlusAdvancedKeyView> shootingPlusAdvancedKeyViews = ShootingPlusAdvancedKeyViewUtils.byteArrayToShootingPlusAdvancedKeyViewList(context, dataPro, phoneWidthHeight[0], phoneWidthHeight[1],
                        (byte) mVer, transfromScreenType);
                MyApplication.setIsSaveCommonPreset(false);

                // Width and height go in the reverse order from the decode call: index 1 comes
                // before index 0.
                mData = ShootingPlusAdvancedKeyViewUtils.shootingPlusAdvancedKeyViewListToByteArray(shootingPlusAdvancedKeyViews, phoneWidthHeight[1], phoneWidthHeight[0],
                        MyApplication.getmDeviceInfos().getMapVersion());
            }
            else
            {
                if (ChangeDataUtil.isTablePc())
                {
                    // On a tablet the screen-type byte is forced to 9, which is neither 1 nor 3,
                    // so the portrait test below always fails.
                    dataPro[4] = (byte) 9;
                }

                MyApplication.setIsPortraitScreen(false);
                // Portrait applies for screen type 1. It applies for type 3 only when byte 3 is at
                // least 7 and the factory name passes both checks. For example, type 3 with byte 3
                // equal to 6 stays landscape.
                if (dataPro[4] == 1 ||
                        (dataPro[4] == 3
                                && mVer >= 7
                                && CommonUtils.isStringValid(MyApplication.getmDeviceInfos().getFactoryName())
                                && ProjectFilterConfig.isSupportPortrait(MyApplication.getmDeviceInfos().getFactoryName())))
                {
                    MyApplication.setIsPortraitScreen(true);
                }

                MyApplication.setIsSaveCommonPreset(true);
                MyApplication.setIsReverseConversionPreset(true);
                // In portrait the resolution pair is swapped for the first two size arguments, so
                // element 1 goes first; mPhoneWidth and mPhoneHeight pass through unchanged.
                ArrayList<CommonAdvancedKeyView> commonAdvancedKeyViews = CommonAdvancedKeyViewUtils.byteArrayToCommonAdvancedKeyViewList(context, 1001, dataPro,
                        MyApplication.isIsPortraitScreen() ? CommonUtils.getPhoneResolution(context, 1)[1] : CommonUtils.getPhoneResolution(context, 1)[0],
                        MyApplication.isIsPortraitScreen() ? CommonUtils.getPhoneResolution(context, 1)[0] : CommonUtils.getPhoneResolution(context, 1)[1],
                        mPhoneWidth, mPhoneHeight, (byte) mVer, transfromScreenType, 0);
                MyApplication.setIsSaveCommonPreset(false);
                MyApplication.setIsReverseConversionPreset(false);

                int[] phoneWidthHeight;
                if (MyApplication.isIsPortraitScreen())
                {
                    phoneWidthHeight = CommonUtils.getPhoneResolution(context, 1);
                }
                else
                {
                    phoneWidthHeight = CommonUtils.getPhoneResolution(context, 2);
                }

                mData = CommonAdvancedKeyViewUtils.changeCommonAdvancedKeyViewListToByteArray(commonAdvancedKeyViews, phoneWidthHeight[0], phoneWidthHeight[1],
                        MyApplication.getmDeviceInfos().getMapVersion(), MyApplication.getmDeviceInfos().getMaxKey(),
                        MyApplication.getmDeviceInfos().getMaxMacro(), MyApplication.getmDeviceInfos().getMaxMacroPoint());
                if (ChangeDataUtil.isChangeData())
                {
                    ScreenProjectionBean screenProjectionBean = MyApplication.getApplication().getScreenProjectionBean();
                    int tvRealScreenWidth = screenProjectionBean.getScreenProjectionWidth();
                    int tvRealScreenHeight = screenProjectionBean.getScreenProjectionHeight();
                    // The larger projected side becomes the width, so a 1080 by 1920 projection
                    // gives tvWidth 1920 and tvHeight 1080.
                    int tvWidth = Math.max(tvRealScreenHeight, tvRealScreenWidth);
                    int tvHeight = Math.min(tvRealScreenHeight, tvRealScreenWidth);
                    MyApplication.setIsSaveCommonPreset(false);
                    mData = ChangeDataUtil.changeToTVData(context, mData, phoneWidthHeight[0], phoneWidthHeight[1],
                            tvWidth, tvHeight);
                }
            }
            return mData;
        }
        return null;
    }
}
