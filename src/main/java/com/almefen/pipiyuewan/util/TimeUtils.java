/*
 * Time texts: "mm:ss" (or "h:mm:ss") for seconds, dates by pattern, "... ago" texts, and a format
 * with the words year/mon/day/hour/min/sec standing for the fields.
 */
package com.almefen.pipiyuewan.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /** 75 -> "01:15", 3675 -> "1:01:15"; a negative value counts as 0. */
    public static String secToTime(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    public static String dateToString(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** A text for minutes gone by: under a minute, minutes, hours, then days. */
    public static String beforeDuration(int minutes) {
        if (minutes < 1) {
            return "剛剛";
        } else if (minutes < 60) {
            return minutes + "分鐘前";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + "小時前";
        }
        return minutes / (24 * 60) + "天前";
    }

    /** When something was posted (ms since the epoch): recent ones relative, older as a date. */
    public static String getPostTimeString(long time) {
        long minutes = (System.currentTimeMillis() - time) / 60000L;
        if (minutes < 24 * 60) {
            return beforeDuration((int) Math.max(minutes, 0));
        }
        return dateToString(new Date(time), "yyyy-MM-dd HH:mm");
    }

    /**
     * Fills a format whose words year, mon, day, hour, min and sec stand for fields. With a date
     * word (year/mon/day) the value is a moment in ms since the epoch ("year-mon-day hour:min");
     * without one it is a duration in ms, and its largest named unit takes the whole rest
     * ("min分:sec秒" for 90000 gives "01分:30秒").
     */
    public static String getFormatTimeString(long ms, String format) {
        boolean isDate = format.contains("year") || format.contains("mon") || format.contains("day");
        long year = 0, mon = 0, day = 0, hour, min, sec;
        if (isDate) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(ms);
            year = c.get(Calendar.YEAR);
            mon = c.get(Calendar.MONTH) + 1;
            day = c.get(Calendar.DAY_OF_MONTH);
            hour = c.get(Calendar.HOUR_OF_DAY);
            min = c.get(Calendar.MINUTE);
            sec = c.get(Calendar.SECOND);
        } else {
            long total = Math.max(ms, 0) / 1000;
            boolean hasHour = format.contains("hour");
            boolean hasMin = format.contains("min");
            hour = hasHour ? total / 3600 : 0;
            min = hasMin ? (total - hour * 3600) / 60 : 0;
            sec = total - hour * 3600 - min * 60;
        }
        return format.replace("year", String.valueOf(year))
                .replace("mon", two(mon))
                .replace("day", two(day))
                .replace("hour", two(hour))
                .replace("min", two(min))
                .replace("sec", two(sec));
    }

    private static String two(long v) {
        return String.format(Locale.US, "%02d", v);
    }
}
