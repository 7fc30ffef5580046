/*
 * Conversions between Date and millisecond timestamps, and between boolean and 0/1 integers, for
 * database columns.
 */
package app.util;

import java.util.Date;

public class Converters {
    public static Long toTimestamp(Date value) {
        if (value == null) {
            return null;
        }

        return value.getTime();
    }

    public static Date toDate(long value) {
        return new Date(value);
    }

    public static boolean toBoolean(int value) {
        // Only 1 is true; 2 or -1 read as false.
        return value == 1;
    }

    public static int boolToInt(boolean value) {
        return value ? 1 : 0;
    }
}
