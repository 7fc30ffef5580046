/*
 * SQLite store for output commands in the OutputCommandObjects table, giving BaseDao the table,
 * the columns and the mapping between rows and OutputCommand objects. Creation dates are kept as
 * millisecond timestamps through Converters, and the payload as a blob. The table and column names
 * are public because the registered device command repository joins on them.
 */
package app.data.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import app.util.Converters;
import app.data.repository.OutputCommandRepository;
import app.model.OutputCommand;

public class SqliteOutputCommandRepository  extends BaseDao<OutputCommand>
        implements OutputCommandRepository {

    public final static String TABLE_NAME = "OutputCommandObjects";
    public final static String OBJECT_TYPE_COLUMN = "ObjectType";
    public final static String OBJECT_GUID_COLUMN = "ObjectGuid";
    public final static String DATE_CREATED_COLUMN = "DateCreated";
    public final static String PRIORITY_COLUMN = "Priority";

    public final static String DATA_COLUMN = "Data";

    private String[] columns = {
            "Id",
            OBJECT_TYPE_COLUMN,
            OBJECT_GUID_COLUMN,
            DATE_CREATED_COLUMN,
            PRIORITY_COLUMN,
            DATA_COLUMN
    };

    public SqliteOutputCommandRepository(Context context, SQLiteOpenHelper databaseFactory) {
        super(context, databaseFactory);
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
    protected OutputCommand readEntity(Cursor cursor){
        // Past the last row there is no entity to read, so null is returned.
        if(cursor.isAfterLast()) {
            return null;
        }
     // getColumnIndex looks columns up by name, so the order of the columns array is free.
     return new OutputCommand(
                cursor.getLong(cursor.getColumnIndex("Id")),
                Converters.toDate(cursor.getLong(cursor.getColumnIndex(DATE_CREATED_COLUMN))),
                cursor.getInt(cursor.getColumnIndex(OBJECT_TYPE_COLUMN)),
                cursor.getString(cursor.getColumnIndex(OBJECT_GUID_COLUMN)),
                cursor.getInt(cursor.getColumnIndex(PRIORITY_COLUMN)),
                cursor.getBlob(cursor.getColumnIndex(DATA_COLUMN)));
    }

    @Override
    protected ContentValues toContentValues(OutputCommand entity){
        // Starts from the base values and adds every data column; a null creation date becomes a
        // NULL timestamp.
        ContentValues contentValues = super.toContentValues(entity);
        contentValues.put(DATE_CREATED_COLUMN, Converters.toTimestamp(entity.getCreatedDate()));
        contentValues.put(OBJECT_TYPE_COLUMN, entity.getObjectType());
        contentValues.put(OBJECT_GUID_COLUMN, entity.getObjectGuid());
        contentValues.put(PRIORITY_COLUMN, entity.getPriority());
        contentValues.put(DATA_COLUMN, entity.getData());
        return contentValues;
    }
}
