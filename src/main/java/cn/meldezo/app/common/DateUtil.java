/*
 * Converts between Date and String with SimpleDateFormat patterns, parsing with DATE_TIME_FMT_1
 * and formatting with DATE_FMT_1 when no pattern is given.
 */
package cn.meldezo.app.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil
{
    public static final String DATE_FMT_1 = "yyyy-MM-dd";

    public static final String DATE_FMT_2 = "yyyy-MM";

    public static final String DATE_FMT_3 = "MM-dd";

    public static final String DATE_FMT_4 = "yyyy.MM.dd";

    public static final String DATE_FMT_5 = "yyyy.MM";

    public static final String DATE_FMT_6 = "MM.dd";

    public static final String DATE_FMT_7 = "yyyy年MM月dd日";

    public static final String DATE_TIME_FMT_1 = "yyyy-MM-dd HH:mm:ss";

    /**
     * A new SimpleDateFormat is built on each call because that class is not thread-safe, and it
     * uses the default locale and time zone. The result is null when sDate does not match sFmt, so
     * callers must check for it.
     */
    public static Date toDate(String sDate, String sFmt)
    {
        SimpleDateFormat sm = new SimpleDateFormat(sFmt);
        Date dt = null;
        try
        {
            dt = sm.parse(sDate);
        }
        catch (ParseException e)
        {
        }
        return dt;
    }

    public static Date toDate(String sDate)
    {
        return toDate(sDate, DATE_TIME_FMT_1);
    }

    /**
     * A null date gives an empty string rather than throwing.
     */
    public static String toString(Date date, String sFmt)
    {
        if (date == null)
        {
            return "";
        }
        SimpleDateFormat sm = new SimpleDateFormat(sFmt);
        return sm.format(date);
    }

    public static String toString(Date date)
    {
        return toString(date, DATE_FMT_1);
    }
}
