package com.qx.qgbox.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens this app's page in a given app store, or a download page in a browser.
 */
public class StartMarketUtil {

    /**
     * Opens appPkg's detail page in the store marketPkg, on the store's activityClass. When that
     * activity cannot be started, the store's own handling of the market link is tried
     * (MarketUtil.toMarket), and when no store takes it, nothing happens.
     */
    public static void launchAppDetail(Context context, String appPkg, String marketPkg, String activityClass) {
        if (appPkg == null || appPkg.isEmpty()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPkg));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (marketPkg != null && !marketPkg.isEmpty() && activityClass != null && !activityClass.isEmpty()) {
            intent.setComponent(new ComponentName(marketPkg, activityClass));
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            MarketUtil.toMarket(context, appPkg, marketPkg);
        }
    }

    /**
     * Opens url in a browser; returns false when no app can show it.
     */
    public static boolean openBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
