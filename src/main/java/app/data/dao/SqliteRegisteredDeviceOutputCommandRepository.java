/*
 * SQLite store for the links that assign an output command to a registered device, each with a
 * state and assigned, sent and confirmed dates. Besides the BaseDao mapping it offers two joins
 * with the OutputCommandObjects table: a lookup of one link by device and command guid, and a
 * paged list of a device's unsent links that also fills in each command. readDate keeps NULL sent
 * and confirmed dates as null and toContentValues writes a null date back as NULL, so a link stays
 * unsent until its sent date is set.
 */
package app.data.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import app.util.Converters;
import app.data.repository.RegisteredDeviceOutputCommandRepository;
import app.model.OutputCommand;
import app.model.RegisteredDeviceOutputCommand;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SqliteRegisteredDeviceOutputCommandRepository extends BaseDao<RegisteredDeviceOutputCommand>
        implements RegisteredDeviceOutputCommandRepository {

    public final static String TABLE_NAME = "RegisteredDeviceOutputCommands";
    public final static String REGISTERED_DEVICE_ID_COLUMN = "RegisteredDeviceId";
    public final static String OUTPUT_COMMAND_OBJECT_ID_COLUMN = "OutputCommandObjectId";
    public final static String STATE_COLUMN = "State";
    public final static String ASSIGNED_DATE_COLUMN = "AssignedDate";
    public final static String SENT_DATE_COLUMN = "SentDate";
    public final static String CONFIRMED_DATE_COLUMN = "ConfirmedDate";

    /**
     * Projection handed to BaseDao through getColumns; it holds only this table's columns, no
     * command data.
     */
    private String[] columns = {
            "Id",
            REGISTERED_DEVICE_ID_COLUMN,
            STATE_COLUMN,
            OUTPUT_COMMAND_OBJECT_ID_COLUMN,
            ASSIGNED_DATE_COLUMN,
            SENT_DATE_COLUMN,
            CONFIRMED_DATE_COLUMN
    };

    public SqliteRegisteredDeviceOutputCommandRepository(Context context, SQLiteOpenHelper databaseFactory) {
        super(context, databaseFactory);
    }

    @Override
    public RegisteredDeviceOutputCommand findByRegisteredDeviceAndGuid(long registeredDeviceId, String objectGuid) {
        // Formats to SELECT RDOC.* FROM RegisteredDeviceOutputCommands RDOC INNER JOIN
        // OutputCommandObjects OC ON RDOC.OutputCommandObjectId = OC.Id WHERE
        // RDOC.RegisteredDeviceId = ? AND OC.ObjectGuid = ?, so only the link columns come back.
        String pattern = "SELECT  RDOC.* FROM %s RDOC INNER JOIN %s OC " +
                " ON RDOC.%s = OC.%s" +
                " WHERE " +
                " RDOC.%s = ?" +
                " AND OC.%s = ?";
        String sql = String.format(pattern,
                TABLE_NAME,
                SqliteOutputCommandRepository.TABLE_NAME,
                OUTPUT_COMMAND_OBJECT_ID_COLUMN,
                "Id",
                REGISTERED_DEVICE_ID_COLUMN,
                SqliteOutputCommandRepository.OBJECT_GUID_COLUMN);

        // Both values are bound as string parameters; the device id is turned into text first.
        Cursor cursor = getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(registeredDeviceId),  objectGuid });
        try {
            // No match returns null; if several links match, only the first is read.
            if (!cursor.moveToNext()) return null;
            // A NULL sent or confirmed date stays null, so the link is still listed as unsent.
            RegisteredDeviceOutputCommand entity = new RegisteredDeviceOutputCommand(
                    cursor.getLong(cursor.getColumnIndex("Id")),
                    cursor.getLong(cursor.getColumnIndex(REGISTERED_DEVICE_ID_COLUMN)),
                    cursor.getLong(cursor.getColumnIndex(OUTPUT_COMMAND_OBJECT_ID_COLUMN)),
                    cursor.getInt(cursor.getColumnIndex(STATE_COLUMN)),
                    Converters.toDate(cursor.getLong(cursor.getColumnIndex(ASSIGNED_DATE_COLUMN))),
                    readDate(cursor, SENT_DATE_COLUMN),
                    readDate(cursor, CONFIRMED_DATE_COLUMN)
            );
            return entity;
        } finally {
            // Closed in finally, so the early null return also releases the cursor.
            if (!cursor.isClosed())
                cursor.close();
        }
    }

    /**
     * Keyset paging: returns up to count links of the device whose Id exceeds afterLocalId and
     * whose SentDate is NULL, in ascending Id order, so passing the last Id of one page fetches
     * the next. For example afterLocalId 40 and count 10 give at most ten unsent links, all with
     * Id above 40.
     */
    @Override
    public List<RegisteredDeviceOutputCommand> listUnsentAfter(long registeredDeviceId, long afterLocalId, int count){
        // Both tables have an Id column, so they are renamed RDOCId and OCId to keep
        // getColumnIndex from picking the wrong one.
        String pattern = "SELECT RDOC.Id AS %s, %s, %s, %s, %s, %s, %s, OC.Id as %s, %s, %s, %s, %s, %s FROM %s RDOC INNER JOIN %s OC " +
                " ON RDOC.%s = OC.%s" +
                " WHERE " +
                " RDOC.%s = ?" +
                "  AND RDOC.%s > ?" +
                "  AND RDOC.%s is null" +
                " ORDER BY RDOC.%s ASC" +
                " LIMIT ?" ;
        // The 21 arguments fill the placeholders in order; the last four give the device filter
        // column, the Id bound, the SentDate null test and the sort column.
        String sql = String.format(pattern,
                "RDOCId",
                REGISTERED_DEVICE_ID_COLUMN,
                OUTPUT_COMMAND_OBJECT_ID_COLUMN,
                STATE_COLUMN,
                ASSIGNED_DATE_COLUMN,
                SENT_DATE_COLUMN,
                CONFIRMED_DATE_COLUMN,
                "OCId",
                SqliteOutputCommandRepository.DATE_CREATED_COLUMN,
                SqliteOutputCommandRepository.OBJECT_TYPE_COLUMN,
                SqliteOutputCommandRepository.OBJECT_GUID_COLUMN,
                SqliteOutputCommandRepository.PRIORITY_COLUMN,
                SqliteOutputCommandRepository.DATA_COLUMN,
                TABLE_NAME,
                SqliteOutputCommandRepository.TABLE_NAME,
                OUTPUT_COMMAND_OBJECT_ID_COLUMN,
                "Id",
                REGISTERED_DEVICE_ID_COLUMN,
                "Id",
                SENT_DATE_COLUMN,
                "Id");

        List<RegisteredDeviceOutputCommand> items;
        // count reaches LIMIT as a bound parameter, like the two ids.
        Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{
                String.valueOf(registeredDeviceId),
                String.valueOf(afterLocalId),
                String.valueOf(count)
        });
        try {
            items = new ArrayList<>();
            // An empty result returns the empty list straight away.
            if (cursor.isAfterLast()) {
                return items;
            }
            // The cursor starts before the first row, so moveToNext visits each row once.
            while (cursor.moveToNext()) {
                // Each row yields its command, read from the joined OC columns under the OCId
                // alias, and the link that carries it.
                OutputCommand outputCommand = new OutputCommand(
                        cursor.getLong(cursor.getColumnIndex("OCId")),
                        Converters.toDate(cursor.getLong(cursor.getColumnIndex(SqliteOutputCommandRepository.DATE_CREATED_COLUMN))),
                        cursor.getInt(cursor.getColumnIndex(SqliteOutputCommandRepository.OBJECT_TYPE_COLUMN)),
                        cursor.getString(cursor.getColumnIndex(SqliteOutputCommandRepository.OBJECT_GUID_COLUMN)),
                        cursor.getInt(cursor.getColumnIndex(SqliteOutputCommandRepository.PRIORITY_COLUMN)),
                        cursor.getBlob(cursor.getColumnIndex(SqliteOutputCommandRepository.DATA_COLUMN)));
                RegisteredDeviceOutputCommand entity = new RegisteredDeviceOutputCommand(
                        cursor.getLong(cursor.getColumnIndex("RDOCId")),
                        cursor.getLong(cursor.getColumnIndex(REGISTERED_DEVICE_ID_COLUMN)),
                        cursor.getLong(cursor.getColumnIndex(OUTPUT_COMMAND_OBJECT_ID_COLUMN)),
                        cursor.getInt(cursor.getColumnIndex(STATE_COLUMN)),
                        Converters.toDate(cursor.getLong(cursor.getColumnIndex(ASSIGNED_DATE_COLUMN))),
                        readDate(cursor, SENT_DATE_COLUMN),
                        readDate(cursor, CONFIRMED_DATE_COLUMN),
                        outputCommand);

                items.add(entity);
            }
        }finally {
            if(!cursor.isClosed()){
                cursor.close();
            }
        }

        return items;
    }

    /**
     * NULL reads as null rather than as the epoch, so that an update writes NULL back.
     */
    private static Date readDate(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return cursor.isNull(index) ? null : Converters.toDate(cursor.getLong(index));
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
    protected RegisteredDeviceOutputCommand readEntity(Cursor cursor) {
        // Null past the last row, as in the other readers.
        if(cursor.isAfterLast()){
            return null;
        }
        // the related output command is not loaded here
        RegisteredDeviceOutputCommand entity = new RegisteredDeviceOutputCommand(
                cursor.getLong(cursor.getColumnIndex("Id")),
                cursor.getLong(cursor.getColumnIndex(REGISTERED_DEVICE_ID_COLUMN)),
                cursor.getLong(cursor.getColumnIndex(OUTPUT_COMMAND_OBJECT_ID_COLUMN)),
                cursor.getInt(cursor.getColumnIndex(STATE_COLUMN)),
                Converters.toDate(cursor.getLong(cursor.getColumnIndex(ASSIGNED_DATE_COLUMN))),
                readDate(cursor, SENT_DATE_COLUMN),
                readDate(cursor, CONFIRMED_DATE_COLUMN)
        );
        return entity;
    }

    @Override
    protected ContentValues toContentValues(RegisteredDeviceOutputCommand entity) {
        // Adds each link column to the base values; toTimestamp turns a null sent or confirmed
        // date into a NULL column value.
        ContentValues contentValues = super.toContentValues(entity);

        contentValues.put(REGISTERED_DEVICE_ID_COLUMN, entity.getRegisteredDeviceId());
        contentValues.put(OUTPUT_COMMAND_OBJECT_ID_COLUMN, entity.getOutputCommandObjectId());
        contentValues.put(STATE_COLUMN, entity.getState());
        contentValues.put(ASSIGNED_DATE_COLUMN, Converters.toTimestamp(entity.getAssignedDate()));
        contentValues.put(SENT_DATE_COLUMN, Converters.toTimestamp(entity.getSentDate()));
        contentValues.put(CONFIRMED_DATE_COLUMN, Converters.toTimestamp(entity.getConfirmedDate()));

        return contentValues;
    }
}
