/*
 * The Western zodiac sign (星座) of a birthday.
 */
package com.almefen.pipiyuewan.util;

import java.util.Calendar;
import java.util.Date;

public class UserUtil {
    // The sign that starts on each month's cut-off day; before it the previous sign holds.
    private static final int[] START_DAY = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    private static final String[] SIGNS = {"摩羯座", "水瓶座", "雙魚座", "白羊座", "金牛座", "雙子座",
            "巨蟹座", "獅子座", "處女座", "天秤座", "天蠍座", "射手座", "摩羯座"};

    public static String getConstellation(Date birthday) {
        Calendar c = Calendar.getInstance();
        c.setTime(birthday);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        return day < START_DAY[month] ? SIGNS[month] : SIGNS[month + 1];
    }
}
