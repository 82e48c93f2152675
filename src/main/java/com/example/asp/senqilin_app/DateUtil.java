/*
 * Formats a Calendar's moment as text with a SimpleDateFormat pattern in the default locale, for
 * example "yyyy-MM" giving year and month.
 */
package com.example.asp.senqilin_app;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtil {

    /**
     * 将日历时间按格式转为字符串，如 "yyyy-MM"
     */
    public static String clanderTodatetime(Calendar calendar, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(calendar.getTime());
    }
}
