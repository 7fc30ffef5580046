// Part of the app's host here (Robolectric has no call log provider): a small working stand-in
// for Android's call log. It keeps calls in SQLite, answers content://call_log/calls with the
// CallLog.Calls columns, accepts inserts and tells observers.
package net.renlano.apps.desktopsmslite.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class CallLogProvider extends ContentProvider {
    public static final String AUTHORITY = "call_log";

    private SqliteStore database;

    @Override
    public boolean onCreate() {
        database = new SqliteStore(getContext(), "calllog-standin.db", "CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " number TEXT, date INTEGER, duration INTEGER DEFAULT 0, type INTEGER, name TEXT, numbertype INTEGER DEFAULT 0,"
                + " numberlabel TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = database.getReadableDatabase().query("calls", projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = database.getWritableDatabase().insertOrThrow("calls", null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // No observers are told here, unlike Android's call log.
        return database.getWritableDatabase().update("calls", values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return database.getWritableDatabase().delete("calls", selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
