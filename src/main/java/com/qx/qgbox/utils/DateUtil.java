package com.qx.qgbox.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date strings.
 */
public class DateUtil {

    /**
     * The day offset days from today (negative = earlier) as "yyyy-MM-dd", the form the crash log
     * names start with after their "crash-" prefix.
     */
    public static String getOtherDay(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }
}
