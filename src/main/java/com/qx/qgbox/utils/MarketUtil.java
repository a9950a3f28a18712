/*
 * Opens an app's store page by sending a VIEW intent for a market details URI, optionally pinned
 * with setPackage to one store package. The static to* helpers each pin one PACKAGE_NAME entry and
 * share toMarket, while goToSamsungMarket builds its own http URI. startMarket is an instance
 * method reached through getTools. It picks a store from Build.BRAND, otherwise the first
 * installed store in a fixed order, otherwise an unpinned intent. The launchers return false when
 * no activity can take the intent, but startMarket ignores those results.
 */
package com.qx.qgbox.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

public class MarketUtil {
    /**
     * Shared instance created on the first getTools call; only the instance methods, such as
     * startMarket, need it.
     */
    private static MarketUtil tools;
    //单利模式
    public static MarketUtil getTools() {
        if (tools == null) {
            tools = new MarketUtil();
        }
        return tools;
    }

    /**
     * Returns true once startActivity accepts the intent, and false when it throws any Exception,
     * such as ActivityNotFoundException when the pinned store is not installed.
     */
    public static boolean toMarket(Context context,String appPkg, String marketPkg) {
        Uri uri = Uri.parse("market://details?id="+appPkg);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Needed when context is not an Activity, for example the application context, where
        // startActivity without this flag throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With a null marketPkg the system may resolve the intent to any app that handles market
        // URIs; startMarket uses this as its last fallback.
        if(null != marketPkg) {
            intent.setPackage(marketPkg);
        }
        try {
            context.startActivity(intent);
            return true ;
        }catch ( Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Each to* wrapper below only pins one PACKAGE_NAME store and returns toMarket's result.
     */
    public static boolean toVIVO(Context context,String appPkg){
        return toMarket(context,appPkg,PACKAGE_NAME.VIVO_PACKAGE_NAME);
    }

    public static boolean toOPPO(Context context,String appPkg){
        return toMarket(context,appPkg,PACKAGE_NAME.OPPO_PACKAGE_NAME);
    }

    public static  boolean toHuaWei(Context context,String appPkg){
        return toMarket(context,appPkg,PACKAGE_NAME.HUAWEI_PACKAGE_NAME);
    }

    public static boolean toXiaoMi(Context context,String appPkg){
        return toMarket(context,appPkg,PACKAGE_NAME.XIAOMI_PACKAGE_NAME);
    }

    /**
     * PACKAGE_NAME.BLACK_SHARK_BRAND holds a store package id, like the other PACKAGE_NAME
     * entries, not a value from BRAND.
     */
    public static  boolean toBlackShark(Context context,String appPkg){
        return toMarket(context,appPkg,PACKAGE_NAME.BLACK_SHARK_BRAND);
    }

    public static boolean toMeizu(Context context,String appPkg){
        return toMarket(context,appPkg,PACKAGE_NAME.MEIZU_PACKAGE_NAME);
    }

    public static boolean toZte(Context context,String appPkg){
        return toMarket(context,appPkg,PACKAGE_NAME.ZTE_PACKAGE_NAME);
    }

    public static boolean toQQDownloader(Context context,String appPkg){
        return toMarket(context,appPkg,PACKAGE_NAME.TENCENT_PACKAGE_NAME);
    }

    /**
     * Pins the same package string as PACKAGE_NAME.SAMSUNG_PACKAGE_NAME, but catches only
     * ActivityNotFoundException, so any other exception from startActivity reaches the caller.
     */
    public static boolean goToSamsungMarket(Context context, String packageName) {
        Uri uri = Uri.parse("http://apps.samsung.com/appquery/appDetail.as?appId=" + packageName); Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.setPackage("com.sec.android.app.samsungapps");
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(goToMarket);
            return true;
        } catch (ActivityNotFoundException e)
        {
            e.printStackTrace();
        }
        return false; }

    // Opens the app page in the store of the device brand, otherwise in the first installed known store
    public void startMarket(Context context, String packageName) {
        // All comparisons below ignore case; for example, a brand of "OnePlus" matches
        // BRAND.ONE_PLUS_BRAND and opens the store pinned by toOPPO.
        String brand = getDeviceBrand();
        brand = brand.toUpperCase();
        // A brand match commits to that store: the helper's result is not checked, so when that
        // store cannot open the page the method returns without trying the installed-store checks
        // below.
        if (brand.equalsIgnoreCase(BRAND.HUAWEI_BRAND)) {
            toHuaWei(context, packageName);
        } else if (brand.equalsIgnoreCase(BRAND.OPPO_BRAND) || brand.equalsIgnoreCase(BRAND.ONE_PLUS_BRAND)) {
            toOPPO(context, packageName);
        } else if (brand.equalsIgnoreCase(BRAND.VIVO_BRAND)) {
            toVIVO(context, packageName);
        } else if (brand.equalsIgnoreCase(BRAND.XIAOMI_BRAND)) {
            toXiaoMi(context, packageName);
        } else if (brand.equalsIgnoreCase(BRAND.MEIZU_BRAND)) {
            toMeizu(context, packageName);
        } else if (brand.equalsIgnoreCase(BRAND.ZTE_BRAND)) {
            toZte(context, packageName);
        } else if (brand.equalsIgnoreCase(BRAND.SAMSUNG_BRAND)) {
            goToSamsungMarket(context, packageName);
        } else if (brand.equalsIgnoreCase(BRAND.BLACK_SHARK_BRAND)) {
            toBlackShark(context, packageName);
        } else if (isInstall(context, PACKAGE_NAME.HUAWEI_PACKAGE_NAME)) {
            toHuaWei(context, packageName);
        } else if (isInstall(context, PACKAGE_NAME.OPPO_PACKAGE_NAME)) {
            toOPPO(context, packageName);
        } else if (isInstall(context, PACKAGE_NAME.VIVO_PACKAGE_NAME)) {
            toVIVO(context, packageName);
        } else if (isInstall(context, PACKAGE_NAME.XIAOMI_PACKAGE_NAME)) {
            toXiaoMi(context, packageName);
        } else if (isInstall(context, PACKAGE_NAME.BLACK_SHARK_BRAND)) {
            toBlackShark(context, packageName);
        } else if (isInstall(context, PACKAGE_NAME.MEIZU_PACKAGE_NAME)) {
            toMeizu(context, packageName);
        } else if (isInstall(context, PACKAGE_NAME.ZTE_PACKAGE_NAME)) {
            toZte(context, packageName);
        } else if (isInstall(context, PACKAGE_NAME.SAMSUNG_PACKAGE_NAME)) {
            goToSamsungMarket(context, packageName);
        } else if (isInstall(context, PACKAGE_NAME.TENCENT_PACKAGE_NAME)) {
            toQQDownloader(context, packageName);
        } else {
            // No listed store is installed, so the intent goes out unpinned; if nothing handles
            // it, toMarket returns false.
            toMarket(context,packageName,null);
        }
    }

    private boolean isInstall(Context context, String pkgName) {
        return isInstalled(pkgName,context);
    }

    private boolean isInstalled(String packageName,Context context){
        // Both conditions catch an empty name, which returns false without asking PackageManager.
        if("".equals(packageName)||!(packageName.length()>0)){
            return false;
        }else {
            PackageInfo info = null;
            try {
                // Flags 0 ask for basic info only; a missing package throws NameNotFoundException,
                // which leaves info null so the result is false.
                info = context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
            }
            return info == null ? false: true;
        }
    }

    private String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * Brand names matched against Build.BRAND in startMarket; ONE_PLUS_BRAND is routed to the same
     * store as OPPO_BRAND.
     */
    public static class BRAND {
        public static final String VIVO_BRAND = "VIVO";
        public static final String OPPO_BRAND = "OPPO";
        public static final String ONE_PLUS_BRAND = "ONEPLUS";
        public static final String HUAWEI_BRAND = "HUAWEI";
        public static final String XIAOMI_BRAND = "XIAOMI";
        public static final String MEIZU_BRAND = "MEIZU";
        public static final String ZTE_BRAND = "ZTE";
        public static final String SAMSUNG_BRAND = "SAMSUNG";
        public static final String BLACK_SHARK_BRAND = "BLACKSHARK";
    }

    /**
     * Store package ids used both for setPackage and for the installed-store checks in
     * startMarket.
     */
    public static class PACKAGE_NAME {
        public static final String VIVO_PACKAGE_NAME = "com.bbk.appstore";
        public static final String OPPO_PACKAGE_NAME = "com.oppo.market";
        public static final String HUAWEI_PACKAGE_NAME = "com.huawei.appmarket";
        public static final String XIAOMI_PACKAGE_NAME = "com.xiaomi.market";
        public static final String BLACK_SHARK_BRAND = "com.blackshark.market";
        public static final String MEIZU_PACKAGE_NAME = "com.meizu.mstore";
        public static final String ZTE_PACKAGE_NAME = "zte.com.market";
        public static final String TENCENT_PACKAGE_NAME = "com.tencent.android.qqdownloader";
        public static final String SAMSUNG_PACKAGE_NAME = "com.sec.android.app.samsungapps";
    }
}
