/*
 * SQLite store for connection types in the ConnectionTypes table, built on BaseDao, which it
 * supplies with the table name, column list, a row reader and a row writer. findByCode adds a
 * lookup on the Code column.
 */
package app.data.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import app.data.repository.ConnectionTypeRepository;
import app.model.ConnectionType;

public class SqliteConnectionTypeRepository extends BaseDao<ConnectionType>
        implements ConnectionTypeRepository {

    public final static String TABLE_NAME = "ConnectionTypes";
    public final static String CODE_COLUMN = "Code";
    public final static String DESCRIPTION_COLUMN = "Description";

    /**
     * Column order does not matter to readEntity, which looks each column up by name.
     */
    private String[] columns = {
            "Id",
            CODE_COLUMN,
            DESCRIPTION_COLUMN
    };

    public SqliteConnectionTypeRepository(Context context, SQLiteOpenHelper databaseFactory) {
        super(context, databaseFactory);
    }

    @Override
    public ConnectionType findByCode(String value) {
        String where = CODE_COLUMN + " = ?";

        // The code is bound as a parameter rather than written into the SQL text.
        Cursor cursor = getWritableDatabase().query(TABLE_NAME, columns, where, new String[]{value}, null, null, null);
        ConnectionType entity;
        try {
            cursor.moveToFirst();
            // An empty result leaves moveToFirst on the after-last position, so no match returns
            // null; with several matches only the first row is used.
            if (cursor.isAfterLast()) {
                return null;
            }

            entity = this.readEntity(cursor);
            this.loadRelated(entity);
        } finally {
            // The finally block also closes the cursor on the null return.
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return entity;
    }

    @Override
    protected String[] getColumns() {
        return this.columns;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected ConnectionType readEntity(Cursor cursor) {
        ConnectionType entity = new ConnectionType(cursor.getLong(cursor.getColumnIndex("Id")),
                cursor.getString(cursor.getColumnIndex(CODE_COLUMN)),
                cursor.getString(cursor.getColumnIndex(DESCRIPTION_COLUMN)));

        return entity;
    }

    @Override
    protected ContentValues toContentValues(ConnectionType entity) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(CODE_COLUMN, entity.getCode());
        contentValues.put(DESCRIPTION_COLUMN, entity.getDescription());
        return contentValues;
    }
}
