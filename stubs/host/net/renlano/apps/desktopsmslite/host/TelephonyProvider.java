// Part of the app's host here (Robolectric has no telephony provider): a small working stand-in
// for Android's SMS/MMS store. It keeps its rows in SQLite and answers the URIs and columns that
// the app queries: content://sms, content://mms, content://mms/part (and a part's data),
// content://mms-sms/conversations (?simple=true, and per thread) and
// content://mms-sms/canonical-addresses. A stored message joins the thread of its address.
package net.renlano.apps.desktopsmslite.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class TelephonyProvider extends ContentProvider {
    public static final String[] AUTHORITIES = {"sms", "mms", "mms-sms"};

    private static final String[] SCHEMA = {
            "CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT UNIQUE)",
            "CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER DEFAULT 0,"
                    + " message_count INTEGER DEFAULT 0, recipient_ids TEXT, snippet TEXT, snippet_cs INTEGER DEFAULT 0,"
                    + " read INTEGER DEFAULT 1, type INTEGER DEFAULT 0)",
            "CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
                    + " date INTEGER, read INTEGER DEFAULT 0, type INTEGER DEFAULT 1, body TEXT, subscription_id INTEGER DEFAULT -1)",
            "CREATE TABLE pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
                    + " date INTEGER, read INTEGER DEFAULT 0, msg_box INTEGER DEFAULT 1, ct_t TEXT, subscription_id INTEGER DEFAULT -1)",
            "CREATE TABLE part (_id INTEGER PRIMARY KEY AUTOINCREMENT, mid INTEGER, ct TEXT, name TEXT,"
                    + " text TEXT, _data TEXT, bytes BLOB)",
    };

    /** SMS and MMS rows of a thread side by side, as the combined conversation view has them. */
    private static final String THREAD_MESSAGES = "(SELECT _id, thread_id, read, date, body, NULL AS ct_t, type,"
            + " NULL AS msg_box, subscription_id FROM sms UNION ALL SELECT _id, thread_id, read, date, NULL AS body,"
            + " ct_t, NULL AS type, msg_box, subscription_id FROM pdu)";

    private SqliteStore database;

    @Override
    public boolean onCreate() {
        database = new SqliteStore(getContext(), "telephony-standin.db", SCHEMA);
        return true;
    }

    private static String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        switch (uri.getAuthority()) {
            case "sms":
                return "sms";
            case "mms":
                return path.isEmpty() ? "pdu" : "part";
            default:
                if (!path.isEmpty() && path.get(0).equals("canonical-addresses")) {
                    return "canonical_addresses";
                }
                return path.size() > 1 ? THREAD_MESSAGES : "threads";
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (uri.getAuthority().equals("mms-sms") && path.size() > 1 && path.get(0).equals("conversations")) {
            String thread = "thread_id = " + Long.parseLong(path.get(1));
            selection = selection == null ? thread : "(" + selection + ") AND " + thread;
        }
        Cursor cursor = database.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /** A message with an address and no thread joins (or opens) the thread of that address. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = database.getWritableDatabase();
        String table = table(uri);
        values = new ContentValues(values);
        if ((table.equals("sms") || table.equals("pdu")) && !values.containsKey("thread_id")) {
            values.put("thread_id", threadOf(db, values.getAsString("address")));
        }
        if (table.equals("sms") && !values.containsKey("date")) {
            values.put("date", System.currentTimeMillis());
        }
        long id = db.insertOrThrow(table, null, values);
        if (values.containsKey("thread_id")) {
            updateThread(db, values.getAsLong("thread_id"));
        }
        Context context = getContext();
        context.getContentResolver().notifyChange(uri, null);
        context.getContentResolver().notifyChange(Uri.parse("content://mms-sms/conversations"), null);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    private static long threadOf(SQLiteDatabase db, String address) {
        ContentValues canonical = new ContentValues();
        canonical.put("address", address);
        db.insertWithOnConflict("canonical_addresses", null, canonical, SQLiteDatabase.CONFLICT_IGNORE);
        String addressId = firstValue(db, "SELECT _id FROM canonical_addresses WHERE address = ?", address);
        String threadId = firstValue(db, "SELECT _id FROM threads WHERE recipient_ids = ?", addressId);
        if (threadId != null) {
            return Long.parseLong(threadId);
        }
        ContentValues thread = new ContentValues();
        thread.put("recipient_ids", addressId);
        return db.insertOrThrow("threads", null, thread);
    }

    /** The thread's count, date, read state and snippet follow its messages. */
    private static void updateThread(SQLiteDatabase db, long threadId) {
        String thread = String.valueOf(threadId);
        db.execSQL("UPDATE threads SET"
                + " message_count = (SELECT COUNT(*) FROM sms WHERE thread_id = ?) + (SELECT COUNT(*) FROM pdu WHERE thread_id = ?),"
                + " date = MAX(IFNULL((SELECT MAX(date) FROM sms WHERE thread_id = ?), 0), IFNULL((SELECT MAX(date) * 1000 FROM pdu WHERE thread_id = ?), 0)),"
                + " read = (SELECT COUNT(*) FROM sms WHERE thread_id = ? AND read = 0) = 0,"
                + " snippet = (SELECT body FROM sms WHERE thread_id = ? ORDER BY date DESC LIMIT 1)"
                + " WHERE _id = ?", new Object[] {thread, thread, thread, thread, thread, thread, thread});
    }

    private static String firstValue(SQLiteDatabase db, String sql, String argument) {
        try (Cursor cursor = db.rawQuery(sql, new String[] {argument})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** content://mms/part/ID: the part's bytes. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = database.getReadableDatabase().query("part", new String[] {"bytes"}, "_id = ?",
                new String[] {uri.getLastPathSegment()}, null, null, null)) {
            if (!cursor.moveToFirst() || cursor.isNull(0)) {
                throw new FileNotFoundException(uri.toString());
            }
            File file = new File(getContext().getCacheDir(), "part-" + uri.getLastPathSegment());
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(cursor.getBlob(0));
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changing a message's read flag here leaves the thread's read state as it was; Android's
        // store updates it.
        int count = database.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deleting leaves the thread's count, date, read state and snippet unchanged, unlike
        // Android, whose store updates the thread after a delete; an emptied thread row also
        // stays.
        int count = database.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
