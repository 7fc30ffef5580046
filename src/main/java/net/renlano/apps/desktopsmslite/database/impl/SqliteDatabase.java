/*
 * Database implementation over SQLite that builds a ReflectiveRepositoryFactory with the context
 * and open helper as constructor arguments. The two arrays are positional: the Class array gives
 * parameter types and the Object array the matching values, so both must stay in the same order.
 */
package net.renlano.apps.desktopsmslite.database.impl;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import app.data.ReflectiveRepositoryFactory;
import app.data.repository.RepositoryFactory;

import net.renlano.apps.desktopsmslite.database.api.Database;

public class SqliteDatabase implements Database {
    private final RepositoryFactory delegate;
    private final SQLiteOpenHelper openHelper;

    public SqliteDatabase(Context context, SQLiteOpenHelper openHelper) {
        this.openHelper = openHelper;
        delegate = new ReflectiveRepositoryFactory(
            new Class[] { Context.class, SQLiteOpenHelper.class },
            new Object[] { context, openHelper });
    }
}
