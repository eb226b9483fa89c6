// Stand-in for the Applozic chat SDK (mobicommons), which no registry serves: date helpers for chat rows.
package com.applozic.mobicommons.commons.core.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /** True when the time (epoch ms) falls on today's date in the device time zone. */
    public static boolean isSameDay(Long timeInMillis) {
        if (timeInMillis == null) {
            return false;
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeInMillis);
        Calendar now = Calendar.getInstance();
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    /** "hh:mm a" for a time today, otherwise "dd MMM hh:mm a". */
    public static String getFormattedDate(Long timeInMillis) {
        if (timeInMillis == null) {
            return "";
        }
        String pattern = isSameDay(timeInMillis) ? "hh:mm a" : "dd MMM hh:mm a";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeInMillis));
    }
}
