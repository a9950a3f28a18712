/*
 * Static time helpers built on SimpleDateFormat in the default locale and time zone: formatting a
 * millisecond time as a time of day, formatting the current time with its date, and writing the
 * gap between two "yyyy-MM-dd HH:mm:ss" strings as Chinese unit labels. getCurTimeWithYear
 * produces the same pattern longTimeToDay parses.
 */
package yc.bluetooth.ycbleotaservice.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
    public static String timeToFormatNoYear(long time) {
        // HH is 24-hour, and the date part is dropped.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        Date date = new Date(time);
        return format.format(date);
    }

    /**
     * 结束时间- 起始时间的时间差
     */
    public static String longTimeToDay(String startTime, String endTime) {

        String format = "yyyy-MM-dd HH:mm:ss";
        Date dt1 = null;
        Date dt2 = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        try {
            dt1 = simpleDateFormat.parse(startTime);
            dt2 = simpleDateFormat.parse(endTime);

        } catch (ParseException e) {
            // A parse error is only printed; the Date that failed stays null and the subtraction
            // below then throws NullPointerException.
            e.printStackTrace();
        }
        Long diff;
        {
            diff = dt2.getTime() - dt1.getTime();
        }
        Integer s = 1000;
        Integer m = s * 60;
        Integer h = m * 60;
        Integer d = h * 24;
        // Splits diff by successive remainders; 90061001 ms gives 1 day, 1 hour, 1 minute, 1
        // second and 1 ms.
        Long days = diff / d;
        Long hours = diff % d / h;
        Long minutes = diff % d % h / m;
        Long seconds = diff % d % h % m / s;
        Long millis = diff % d % h % m % s;

        StringBuffer differStr = new StringBuffer();

        //y是否大于一天
        if (days > 0) {
            differStr.append(days + "天");
        }
        if (hours > 0) {
            differStr.append(hours + "小时");
        }
        if (minutes > 0) {
            differStr.append(minutes + "分");
        }
        if (seconds > 0) {
            differStr.append(seconds + "秒");
        }
        if (millis > 0) {
            differStr.append(millis + "毫秒");
        }
        return differStr.toString();
    }

    /**
     * 获取当前时间
     *
     * @return yyyy-MM-dd HH:mm:ss
     */
    public static String getCurTimeWithYear() {
        long time = System.currentTimeMillis();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(time);
        return simpleDateFormat.format(date);
    }
}
