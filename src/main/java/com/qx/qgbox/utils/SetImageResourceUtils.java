/*
 * Maps a locale string to a localized drawable id by substring checks in a fixed order, where the
 * first match wins and English is the fallback. The second overload returns the menusub image when
 * type is 1 and the menuadd image otherwise. The two overloads use different tokens, so the same
 * input can resolve to different languages: "ja" alone gives menu_sp_en from the first and a rjp
 * image from the second.
 */
package com.qx.qgbox.utils;

import com.qx.qgbox.R;

public class SetImageResourceUtils {

    /**
     * language must be non-null, since contains is called on it. Because "en" is tested third, any
     * string containing those two letters resolves to English before the later checks.
     */
    public static int getImageResource(String language) {
        int imageResource;
        // 获取图片
        if (language.contains("zh_CN")) {
            imageResource = R.drawable.menu_sp_cn;
        } else if (language.contains("zh_HK") || language.contains("zh_TW")) {
            imageResource = R.drawable.menu_sp_hk;
        } else if (language.contains("en")) {
            imageResource = R.drawable.menu_sp_en;
        } else if (language.contains("ar_")) {
            imageResource = R.drawable.menu_sp_reg;
        } else if (language.contains("ja_")) {
            imageResource = R.drawable.menu_sp_rjp;
        } else if (language.contains("ko_")) {
            imageResource = R.drawable.menu_sp_rkr;
        } else if (language.contains("ms_")) {
            imageResource = R.drawable.menu_sp_rmy;
        } else if (language.contains("pt_")) {
            imageResource = R.drawable.menu_sp_rpt;
        } else if (language.contains("th_")) {
            imageResource = R.drawable.menu_sp_rth;
        } else if (language.contains("fil_")) {
            // "fil_" is tested after "th_" and the others, so a string holding an earlier token
            // resolves to that token first.
            imageResource = R.drawable.menu_sp_rph;
        } else if (language.contains("ru")) {
            imageResource = R.drawable.menu_sp_ru;
        } else if (language.contains("de")) {
            imageResource = R.drawable.menu_sp_de;
        } else if (language.contains("fr")) {
            imageResource = R.drawable.menu_sp_fr;
        } else if (language.contains("es")) {
            imageResource = R.drawable.menu_sp_es;
        } else {
            // Reached when no token matches.
            imageResource = R.drawable.menu_sp_en;
        }
        return imageResource;
    }

    /**
     * Unlike the first overload, the tokens here have no trailing underscore, so bare codes such
     * as "ko" or "pt" match.
     */
    public static int getImageResource(int type, String language) {
        int imageResource;
        // 获取图片
        if (language.contains("zh_CN")) {
            imageResource = type == 1 ? R.drawable.menusub_cn : R.drawable.menuadd_cn;
        } else if (language.contains("zh_HK") || language.contains("zh_TW")) {
            imageResource = type == 1 ? R.drawable.menusub_hk : R.drawable.menuadd_hk;
        } else if (language.contains("en")) {
            imageResource = type == 1 ? R.drawable.menusub_en : R.drawable.menuadd_en;
        } else if (language.contains("ar")) {
            imageResource = type == 1 ? R.drawable.menusub_reg : R.drawable.menuadd_reg;
        } else if (language.contains("ja")) {
            imageResource = type == 1 ? R.drawable.menusub_rjp : R.drawable.menuadd_rjp;
        } else if (language.contains("ko")) {
            imageResource = type == 1 ? R.drawable.menusub_rkr : R.drawable.menuadd_rkr;
        } else if (language.contains("ms")) {
            imageResource = type == 1 ? R.drawable.menusub_rmy : R.drawable.menuadd_rmy;
        } else if (language.contains("pt")) {
            imageResource = type == 1 ? R.drawable.menusub_rpt : R.drawable.menuadd_rpt;
        } else if (language.contains("th")) {
            imageResource = type == 1 ? R.drawable.menusub_rth : R.drawable.menuadd_rth;
        } else if (language.contains("fil")) {
            imageResource = type == 1 ? R.drawable.menusub_rph : R.drawable.menuadd_rph;
        } else if (language.contains("ru")) {
            imageResource = type == 1 ? R.drawable.menusub_ru : R.drawable.menuadd_ru;
        } else if (language.contains("de")) {
            imageResource = type == 1 ? R.drawable.menusub_de : R.drawable.menuadd_de;
        } else if (language.contains("fr")) {
            imageResource = type == 1 ? R.drawable.menusub_fr : R.drawable.menuadd_fr;
        } else if (language.contains("es")) {
            imageResource = type == 1 ? R.drawable.menusub_es : R.drawable.menuadd_es;
        } else {
            // Fallback uses the English pair, chosen by type as in every branch.
            imageResource = type == 1 ? R.drawable.menusub_en : R.drawable.menuadd_en;
        }
        return imageResource;
    }
}
