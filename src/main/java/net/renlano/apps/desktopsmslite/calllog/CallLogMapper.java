/*
 * Reads rows of the Android call log through the content resolver and turns them into CallLogEntry
 * objects. fromCursor maps the row the cursor is on. getCallLogItemsWithIdGreaterThan collects
 * every row past a known id, together with the newest id it saw. getLatestCallLogId gives the id
 * to start from. Runtime failures from the query or the cursor are rethrown as the checked
 * CallLogException.
 */
package net.renlano.apps.desktopsmslite.calllog;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import net.renlano.apps.desktopsmslite.database.sms.CallLogEntry;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reads call log rows into CallLogEntry, the entry that CallLogData carries.
 */
public class CallLogMapper {
    /**
     * Each column is looked up by name, so a cursor that lacks any of the eight columns throws
     * IllegalArgumentException. The caller must already have moved the cursor onto a row.
     */
    public static CallLogEntry fromCursor(Cursor cursor) {
        return new CallLogEntry(
                cursor.getLong(cursor.getColumnIndexOrThrow(CallLog.Calls._ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.NUMBER)),
                new Date(cursor.getLong(cursor.getColumnIndexOrThrow(CallLog.Calls.DATE))),
                cursor.getLong(cursor.getColumnIndexOrThrow(CallLog.Calls.DURATION)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CallLog.Calls.TYPE)),
                cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CallLog.Calls.CACHED_NUMBER_TYPE)),
                cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.CACHED_NUMBER_LABEL)));
    }

    /**
     * Oldest first, so the last item carries the newest id.
     */
    public static CallLogUpdate getCallLogItemsWithIdGreaterThan(Context context, long lastId) throws CallLogException {
        List<CallLogEntry> items = new ArrayList<>();
        // Stays -1 when no row matches, which CallLogUpdate reports as none. For example, rows 6,
        // 7 and 8 past lastId 5 leave it at 8, because the rows come in ascending id order.
        long newestId = -1;
        // The null projection asks for all columns, which fromCursor needs. try-with-resources
        // closes the cursor, and a null cursor is allowed because the loop checks for it.
        try (Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
                CallLog.Calls._ID + " > ?", new String[] {String.valueOf(lastId)}, CallLog.Calls._ID + " ASC")) {
            while (cursor != null && cursor.moveToNext()) {
                CallLogEntry item = fromCursor(cursor);
                items.add(item);
                newestId = item.getId();
            }
        } catch (RuntimeException e) {
            // This also covers a SecurityException when call log access is not granted, and the
            // missing-column error from fromCursor.
            throw new CallLogException("Failed to read the call log: " + e.getMessage(), e);
        }
        return new CallLogUpdate(items, newestId);
    }

    /**
     * The newest call log id, or -1 for an empty call log.
     */
    public static long getLatestCallLogId(Context context) throws CallLogException {
        try (Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[] {CallLog.Calls._ID}, null, null, CallLog.Calls._ID + " DESC")) {
            // Sorting in descending order and reading only the first row gives the largest id.
            // Column 0 is _ID because the projection holds only that column.
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } catch (RuntimeException e) {
            throw new CallLogException("Failed to read the call log: " + e.getMessage(), e);
        }
    }
}
