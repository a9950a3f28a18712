package com.qx.qgbox.entitys;

import android.graphics.drawable.Drawable;

/**
 * One launchable app picked from the installed-app list, to be bound to a local preset.
 */
public class InstalledApp {
    private String appName;
    private String packageName;
    private Drawable icon;

    public InstalledApp(String appName, String packageName, Drawable icon) {
        this.appName = appName;
        this.packageName = packageName;
        this.icon = icon;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public Drawable getIcon() {
        return icon;
    }
}
