// Part of the app's host here: the SQLite file behind each stand-in store, made with its schema.
package net.renlano.apps.desktopsmslite.host;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class SqliteStore extends SQLiteOpenHelper {
    private final String[] schema;

    SqliteStore(Context context, String name, String... schema) {
        super(context, name, null, 1);
        this.schema = schema;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String statement : schema) {
            db.execSQL(statement);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
