/*
 * Converts between Date values and a tick count of ten thousand ticks per millisecond offset by
 * EPOCH_TICKS, and formats a Date using the device's date and time formats.
 */
package net.renlano.apps.desktopsmslite.util;

import android.content.Context;

import java.text.DateFormat;
import java.util.Date;

public class DateTicks {
    static final long EPOCH_TICKS = 621355968000000000L;
    static final long TICKS_PER_MILLI = 10000;

    public static long toTicks(Date value) {
        // Example: a Date at 0 milliseconds gives exactly EPOCH_TICKS, and 1 millisecond adds
        // 10000.
        return (value.getTime() * TICKS_PER_MILLI) + EPOCH_TICKS;
    }

    public static Date toDate(long value) {
        // Integer division drops any sub-millisecond remainder, so toDate(toTicks(d)) returns d
        // but ticks in between are truncated.
        return new Date((value - EPOCH_TICKS) / TICKS_PER_MILLI);
    }

    public static String formatDateTime(Context context, Date date)
    {
        DateFormat dformat = android.text.format.DateFormat.getDateFormat(context);
        DateFormat tformat = android.text.format.DateFormat.getTimeFormat(context);
        return String.format("%s %s", dformat.format(date), tformat.format(date));
    }
}
