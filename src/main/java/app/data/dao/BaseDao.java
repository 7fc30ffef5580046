/*
 * Provides the shared SQLite read, insert, update and delete logic for one table, while subclasses
 * supply the table name, the column list, the row-to-entity mapping and the entity-to-values
 * mapping. Reads open a readable database from the helper and query by Id or ROWID. They map only
 * the first row through readEntity, then let loadRelated attach related objects before returning.
 * Writes obtain a writable database and wrap their single statement in a transaction that commits
 * only when setTransactionSuccessful runs, so an exception rolls it back in endTransaction.
 */
package app.data.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.data.repository.Repository;
import app.model.Entity;

public abstract class BaseDao<TEntity extends Entity> implements Repository<TEntity> {

    /**
     * Primary key column used by the Id-based lookup, update and delete; subclasses include it in
     * their column lists.
     */
    public static final String idColumn = "Id";

    protected final SQLiteOpenHelper dbHelper;
    protected final Context context;

    /**
     * Filters on the Id column and maps only the first matching row. On an empty result
     * moveToFirst finds no row, isAfterLast is true, and the method falls through to return null.
     */
    @Override
    public TEntity findById(long entityId) {

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;

        try {

            cursor = db
                    .query(
                            getTableName(),
                            getColumns(),
                            "Id = ?",
                            new String[]{
                                    String.valueOf(entityId)
                            },
                            null,
                            null,
                            null,
                            null);

            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                TEntity entity = readEntity(cursor);
                loadRelated(entity);
                return entity;
            }

        } finally {
            // Runs on every path, including the early return, so the cursor is released even when
            // readEntity or loadRelated throws.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return null;
    }

    protected abstract TEntity readEntity(Cursor cursor);

    protected abstract String[] getColumns();

    /**
     * Filters on SQLite's ROWID rather than the Id column, so it accepts the value returned by
     * insert; for a table whose Id is declared integer PRIMARY KEY both name the same value.
     */
    @Override
    public TEntity getById(long rowid) {

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;

        try {

            cursor = db.query(
                    getTableName(),
                    getColumns(),
                    "ROWID = ?",
                    new String[]{String.valueOf(rowid)},
                    null,
                    null,
                    null);

            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                TEntity entity = readEntity(cursor);
                loadRelated(entity);
                return entity;
            }

        } finally {

            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return null;
    }

    protected SQLiteDatabase getReadableDatabase() {
        return dbHelper.getReadableDatabase();
    }

    protected abstract String getTableName();

    /**
     * Does nothing by default; subclasses override it to fill in objects stored in other tables,
     * and every read path calls it right after readEntity.
     */
    protected void loadRelated(TEntity entity) { }

    protected BaseDao(Context context, SQLiteOpenHelper dbHelper) {
        this.context = context;
        this.dbHelper = dbHelper;
    }

    /**
     * Returns the row id from SQLiteDatabase.insert, which is -1 when the insert fails without
     * throwing.
     */
    @Override
    public long insert(TEntity entity) {

        SQLiteDatabase db;

        long rowid;
        db = getWritableDatabase();

        try {
            db.beginTransaction();

            ContentValues values = toContentValues(entity);
            rowid = db.insert(
                    getTableName(),
                    null,
                    values);

            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }

        return rowid;
    }

    /**
     * Starts from an empty set; subclass overrides call this and add their own columns.
     */
    protected ContentValues toContentValues(TEntity entity) {
        ContentValues values = new ContentValues();
        return values;
    }


    protected SQLiteDatabase getWritableDatabase() {
        return dbHelper.getWritableDatabase();
    }

    /**
     * Matches by the entity's Id. When no row has that Id nothing changes and no error is raised,
     * because the affected-row count is discarded.
     */
    @Override
    public void update(TEntity entity) {

        SQLiteDatabase db = getWritableDatabase();

        try {
            db.beginTransaction();

            db.update(
                    getTableName(),
                    toContentValues(entity),
                    "Id = ?",
                    new String[]{
                            String.valueOf(entity.getEntityId())
                    });

            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
    }

    /**
     * As with update, an Id that matches no row deletes nothing and raises no error.
     */
    @Override
    public void deleteById(long entityId) {

        SQLiteDatabase db = getWritableDatabase();

        try {
            db.beginTransaction();

            db.delete(
                    getTableName(),
                    "Id = ?",
                    new String[]{
                            String.valueOf(entityId)
                    });

            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
    }
}
