package com.quavodor.application.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers on the device time zone. Server dates come as "yyyy-MM-dd HH:mm:ss" (or just the
 * date part); text that does not parse is returned unchanged.
 */
public class DateTimeUtils {

    private static final String SERVER_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String SERVER_DATE = "yyyy-MM-dd";

    public static String getDate(long timeInMillis, String format) {
        return new SimpleDateFormat(format, Locale.ENGLISH).format(new Date(timeInMillis));
    }

    /**
     * Like getDate, with the AM/PM marker in capitals, e.g. "04:30 PM".
     */
    public static String formatTimeInAmPm(long timeInMillis, String format) {
        return getDate(timeInMillis, format).replace("am", "AM").replace("pm", "PM");
    }

    /**
     * "2024-03-05 16:30:00" becomes "05 Mar 2024, 04:30 PM".
     */
    public static String getLtsFormattedDate(String dateTime) {
        Date date = parse(dateTime, SERVER_DATE_TIME);
        return date == null ? dateTime : formatTimeInAmPm(date.getTime(), "dd MMM yyyy, hh:mm aa");
    }

    /**
     * "2024-03-05" or "2024-03-05 16:30:00" becomes "05 Mar 2024".
     */
    public static String getFormattedDate(String date) {
        Date parsed = parse(date, SERVER_DATE);
        return parsed == null ? date : getDate(parsed.getTime(), "dd MMM yyyy");
    }

    /**
     * Midnight at the start of the first day of the current month.
     */
    public static long getStartMonthMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * The last millisecond (23:59:59.999) of the last day of the current month.
     */
    public static long getLastMilliOfMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getStartMonthMillis());
        calendar.add(Calendar.MONTH, 1);
        return calendar.getTimeInMillis() - 1;
    }

    /**
     * Two-digit year, e.g. "24".
     */
    public static String getCurrentYear() {
        return getDate(System.currentTimeMillis(), "yy");
    }

    /**
     * Short month name, e.g. "Mar".
     */
    public static String getCurrentMonth() {
        return getDate(System.currentTimeMillis(), "MMM");
    }

    private static Date parse(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }
}
