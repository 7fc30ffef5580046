/*
 * Hands out process-wide single instances of the Database and the legacy RepositoryProvider, both
 * built on the SQLiteOpenHelper from DbHelper.getInstance. Each getter first reads the field
 * without locking, then checks it again inside a lock on the class before creating. The Context
 * given on the first successful call is the one the instance keeps; contexts passed later are
 * ignored.
 */
package net.renlano.apps.desktopsmslite.database;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import app.data.dao.SqliteRepositoryProvider;
import app.data.repository.RepositoryProvider;

import net.renlano.apps.desktopsmslite.database2.DbHelper;
import net.renlano.apps.desktopsmslite.database.api.Database;
import net.renlano.apps.desktopsmslite.database.impl.SqliteDatabase;

public class DatabaseProvider {
    private static RepositoryProvider legacyDatabase;
    private static Database database;

    private static SQLiteOpenHelper openHelper(Context context) {
        return DbHelper.getInstance(context);
    }

    public static Database getDatabase(Context context) {
        if (database != null) {
            return database;
        }
        synchronized (DatabaseProvider.class) {
            if (database != null) {
                return database;
            }
            // The second null check stops two threads that both passed the first check from
            // building two instances.
            database = new SqliteDatabase(context, openHelper(context));
            return database;
        }
    }

    public static RepositoryProvider getLegacyDatabase(Context context) {
        if (legacyDatabase != null) {
            return legacyDatabase;
        }
        synchronized (DatabaseProvider.class) {
            if (legacyDatabase != null) {
                return legacyDatabase;
            }
            legacyDatabase = new SqliteRepositoryProvider(context, openHelper(context));
            return legacyDatabase;
        }
    }
}
