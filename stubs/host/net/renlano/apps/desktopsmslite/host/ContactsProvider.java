// Part of the app's host here (Robolectric has no contacts provider): a small working stand-in
// for Android's contacts store. It keeps contacts, their data rows (phone numbers and group
// memberships) and groups in SQLite, and answers the URIs and columns that the app queries:
// contacts (and a contact's lookup URI), data/phones, data, groups_summary and phone_lookup.
package net.renlano.apps.desktopsmslite.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;

public class ContactsProvider extends ContentProvider {
    public static final String AUTHORITY = "com.android.contacts";
    public static final String PHONE = "vnd.android.cursor.item/phone_v2";
    public static final String GROUP_MEMBERSHIP = "vnd.android.cursor.item/group_membership";

    private static final String[] SCHEMA = {
            "CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, lookup TEXT, display_name TEXT,"
                    + " last_time_contacted INTEGER DEFAULT 0)",
            "CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, raw_contact_id INTEGER,"
                    + " mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, is_primary INTEGER DEFAULT 0)",
            "CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT,"
                    + " title TEXT, group_visible INTEGER DEFAULT 1)",
    };

    private static final String DATA = "(SELECT d.*, c.lookup AS lookup, c.display_name AS display_name"
            + " FROM data d JOIN contacts c ON c._id = d.contact_id)";
    private static final String PHONES = "(SELECT * FROM " + DATA + " WHERE mimetype = '" + PHONE + "')";
    private static final String CONTACTS = "(SELECT c.*, CAST(EXISTS (SELECT 1 FROM data p WHERE p.contact_id = c._id"
            + " AND p.mimetype = '" + PHONE + "') AS INTEGER) AS has_phone_number FROM contacts c)";
    private static final String MEMBERS = "SELECT COUNT(DISTINCT m.contact_id) FROM data m WHERE m.mimetype = '"
            + GROUP_MEMBERSHIP + "' AND m.data1 = g._id";
    private static final String GROUPS_SUMMARY = "(SELECT g.*, (" + MEMBERS + ") AS summ_count, (" + MEMBERS
            + " AND EXISTS (SELECT 1 FROM data p WHERE p.contact_id = m.contact_id AND p.mimetype = '" + PHONE
            + "')) AS summ_phones FROM groups g)";

    private SqliteStore database;

    @Override
    public boolean onCreate() {
        database = new SqliteStore(getContext(), "contacts-standin.db", SCHEMA);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        String source;
        switch (path.get(0)) {
            case "contacts":
                source = CONTACTS;
                if (path.size() == 4 && path.get(1).equals("lookup")) {
                    // The caller's own selection is dropped, and a row is found only if both the
                    // id and the lookup key match; Android falls back to the lookup key when the
                    // id is stale.
                    selection = "_id = ? AND lookup = ?";
                    selectionArgs = new String[] {path.get(3), path.get(2)};
                }
                break;
            case "data":
                source = path.size() > 1 && path.get(1).equals("phones") ? PHONES : DATA;
                break;
            case "groups_summary":
                source = GROUPS_SUMMARY;
                break;
            case "phone_lookup":
                source = "(SELECT contact_id AS _id, display_name, data1 AS number FROM " + PHONES + ")";
                // Numbers match only as exact strings here, whereas Android's phone_lookup
                // compares phone numbers loosely, so the same number written another way finds
                // nothing.
                selection = "number = ?";
                selectionArgs = new String[] {path.get(1)};
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        Cursor cursor = database.getReadableDatabase().query(source, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /** content://com.android.contacts/contacts, /data or /groups: a row of that table. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = uri.getPathSegments().get(0);
        long id = database.getWritableDatabase().insertOrThrow(table, null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // No observers are told of updates or deletes here, unlike Android's contacts provider.
        return database.getWritableDatabase().update(uri.getPathSegments().get(0), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return database.getWritableDatabase().delete(uri.getPathSegments().get(0), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
