package com.qx.qgbox.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The language the user picked on the language page. The tag ("zh_CN", "zh_HK", "zh_TW", "en",
 * "ja"...) is kept in the app's own preferences; "" means follow the system language.
 */
public class LocaleUtils {

    private static final String PREFS_NAME = "locale_config";
    private static final String KEY_LANGUAGE = "language_local";

    /**
     * The stored tag, or "" when none was chosen (never null: the language page compares it).
     */
    public static String getLanguageLocal(Context context) {
        return prefs(context).getString(KEY_LANGUAGE, "");
    }

    /**
     * Stores the tag; a null tag is stored as "" (follow the system).
     */
    public static void setLanguageLocal(Context context, String language) {
        prefs(context).edit().putString(KEY_LANGUAGE, language == null ? "" : language).commit();
    }

    /**
     * Applies the locale to the context's resources, so strings loaded from it afterwards come in
     * that language.
     */
    public static void updateLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Locale for a stored tag: "zh_CN", "zh_HK" and "zh_TW" give language plus country, any other
     * tag is a language only (as gpsetupdialog.refreshLanguage reads them).
     */
    public static Locale toLocale(String code) {
        if (code.equalsIgnoreCase("zh_CN")) {
            return new Locale("zh", "CN");
        } else if (code.equalsIgnoreCase("zh_HK")) {
            return new Locale("zh", "HK");
        } else if (code.equalsIgnoreCase("zh_TW")) {
            return new Locale("zh", "TW");
        }
        return new Locale(code);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext() != null
                ? context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
