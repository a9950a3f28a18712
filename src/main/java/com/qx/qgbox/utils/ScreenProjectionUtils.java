/*
 * Decides whether the current screen projection needs special handling by reading the
 * application's ScreenProjectionBean and matching the projected screen name or the phone model
 * against fixed strings. Each check first requires isOpenScreenProjection() to return 2 and gives
 * false otherwise. isMate30AndScreenHw combines a phone-model match with the private name-list
 * check, while isXiaomiSpecialTv takes the screen name from its caller.
 */
package com.qx.qgbox.utils;

import android.text.TextUtils;

import com.qx.qgbox.activity.MyApplication;
import com.qx.qgbox.entitys.ScreenProjectionBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 投屏工具类
 */
public class ScreenProjectionUtils {

    /**
     * Lazy singleton with no constructor arguments; the lists below are refilled on every check.
     */
    private static ScreenProjectionUtils mInstance;
    /**
     * Full screen names, compared ignoring case against the bean's projection name.
     */
    private List<String> hwHonorSpecialTvList = new ArrayList<>();
    /**
     * Name fragments, matched either in full ignoring case or as case-sensitive substrings of the
     * screen name.
     */
    private List<String> xiaomiSpecialTvList = new ArrayList<>();
    /**
     * Compared ignoring case with the phone model in isMate30AndScreenHw.
     */
    private String mate30PhoneStr = "TAS-AL00";

    private ScreenProjectionUtils() {
    }

    /**
     * The list is cleared first so that refilling it on every call never adds duplicate entries.
     */
    private void initHwList() {
        hwHonorSpecialTvList.clear();
        hwHonorSpecialTvList.add("华为智慧屏 V65");
        hwHonorSpecialTvList.add("华为智慧屏 V65Pro");
        hwHonorSpecialTvList.add("华为智慧屏V75");
        hwHonorSpecialTvList.add("华为智慧屏V75Pro");
        hwHonorSpecialTvList.add("华为智慧屏SE55畅连版");
        hwHonorSpecialTvList.add("荣耀智慧屏5");
        hwHonorSpecialTvList.add("荣耀智慧屏X3");
    }

    private void initXiaomiSpecialList(){
        xiaomiSpecialTvList.clear();
        xiaomiSpecialTvList.add("screen-mirror");
        xiaomiSpecialTvList.add("ES55_eef3");
    }

    public static ScreenProjectionUtils getInstance() {
        // The outer test skips locking once the instance exists; the inner test keeps a thread
        // that waited on the lock from creating a second instance.
        if (mInstance == null) {
            synchronized (ScreenProjectionUtils.class) {
                if (mInstance == null) {
                    mInstance = new ScreenProjectionUtils();
                }
            }
        }
        return mInstance;
    }

    /**
     * 判断是不是华为或荣耀的特殊电视
     */
    private boolean isHuaWeiOrHonorSpecialTv() {
        initHwList();
        ScreenProjectionBean screenProjectionBean = MyApplication.getApplication().getScreenProjectionBean();
        if (screenProjectionBean.isOpenScreenProjection() != 2) {
            return false;
        }
        String cureentTvName = screenProjectionBean.getScreenProjectionName();
        if (hwHonorSpecialTvList != null) {
            for (String s : hwHonorSpecialTvList) {
                // A null or empty name returns false on the first pass, since the list is never
                // empty after initHwList.
                if (TextUtils.isEmpty(cureentTvName)) {
                    return false;
                }
                if (s.equalsIgnoreCase(cureentTvName)) {
                    // The state is read again from the bean, so a match returns true only if it is
                    // still 2.
                    if (screenProjectionBean.isOpenScreenProjection() == 2) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 判断是否是小米的特殊机型
     */
    public boolean isXiaomiSpecialTv(String currentScreenName){
        initXiaomiSpecialList();
        ScreenProjectionBean screenProjectionBean = MyApplication.getApplication().getScreenProjectionBean();
        if (screenProjectionBean.isOpenScreenProjection() != 2) {
            return false;
        }
        if (xiaomiSpecialTvList != null) {
            for (String s : xiaomiSpecialTvList) {
                if (TextUtils.isEmpty(currentScreenName)) {
                    return false;
                }
                //完全相等，或者是包含
                if (s.equalsIgnoreCase(currentScreenName) || currentScreenName.contains(s)) {
                    if (screenProjectionBean.isOpenScreenProjection() == 2) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 判断mate30是否投屏到鸿蒙智慧屏
     * 1.mate30投屏
     * 2.投屏的是鸿蒙智慧屏
     *
     * @return 是投屏到鸿蒙智慧屏
     */
    public boolean isMate30AndScreenHw() {
        if (MyApplication.getApplication().getScreenProjectionBean().isOpenScreenProjection() != 2) {
            return false;
        }
        boolean isMate30Phone = false;
        String modelStr = MyApplication.getmPhone().getModel();
        if (!TextUtils.isEmpty(modelStr) && modelStr.equalsIgnoreCase(mate30PhoneStr)) {
            isMate30Phone = true;
        }

        // This model returns true with no screen-name check; any other model must equal
        // mate30PhoneStr and also project to a listed screen.
        if(!TextUtils.isEmpty(modelStr) && modelStr.equalsIgnoreCase("NX729J")){
            return true;
        }

        // The screen-name lookup runs only for the matching model, so other phones skip reading
        // the name list.
        if (isMate30Phone) {
            if (isHuaWeiOrHonorSpecialTv()) {
                return true;
            }
        }
        return false;
    }
}
