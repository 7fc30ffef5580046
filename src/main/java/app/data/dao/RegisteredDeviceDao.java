/*
 * Maps registered devices to and from the RegisteredDevices table. On top of the base Id and ROWID
 * reads, it adds a lookup by device GUID and a full list ordered by last use. Each read builds the
 * device from the cursor by column name in readEntity. It then calls loadRelated, which fetches
 * the device's connection type through a separate repository using the stored ConnectionTypeId.
 * Writes reuse the base insert, update and delete, with toContentValues converting dates and the
 * enabled flag through Converters.
 */
package app.data.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import app.data.repository.RegisteredDeviceRepository;
import app.model.RegisteredDevice;
import app.util.Converters;

public class RegisteredDeviceDao extends BaseDao<RegisteredDevice> implements RegisteredDeviceRepository {

    public static final String tableName = "RegisteredDevices";
    public static final String colDeviceGuid = "DeviceGuid";
    public static final String colDeviceName = "DeviceName";
    public static final String colDeviceAddress = "DeviceAddress";
    public static final String colConnectionTypeId = "ConnectionTypeId";
    public static final String colRegisteredDate = "RegisteredDate";
    public static final String colLastUsedDate = "LastUsedDate";
    public static final String colEnabled = "Enabled";
    public static final String colVersionMajor = "VersionReportedMajor";
    public static final String colVersionMinor = "VersionReportedMinor";
    /**
     * Column names passed to every query. readEntity looks each column up by name, so their order
     * here does not matter, but every column it reads must be listed or getColumnIndex returns -1.
     */
    private String[] columns = new String[]{idColumn,colDeviceGuid,colDeviceName,colDeviceAddress,colConnectionTypeId,colRegisteredDate,colLastUsedDate,colEnabled,colVersionMajor,colVersionMinor};;

    public RegisteredDeviceDao(Context context, SQLiteOpenHelper dbHelper) {
        super(context, dbHelper);
    }

    /**
     * DeviceGuid is UNIQUE in the schema, so at most one row matches; when none does, entity stays
     * null and null is returned.
     */
    @Override
    public RegisteredDevice findByGuid(String deviceGuid) {

        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;
        RegisteredDevice entity = null;

        try {

            cursor = db
                    .query(
                            tableName,
                            columns,
                            "DeviceGuid = ?",
                            new String[]{ deviceGuid },
                            null,
                            null,
                            null);

            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                entity = readEntity(cursor);
                loadRelated(entity);
                return entity;
            }

        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return entity;
    }

    /**
     * Sorted newest LastUsedDate first. An empty table returns an empty list rather than null.
     */
    @Override
    public List<RegisteredDevice> listAll() {

        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;

        try {

            cursor = db.query(
                    tableName,
                    columns,
                    null,
                    null,
                    null,
                    null,
                    colLastUsedDate + " DESC");

            List<RegisteredDevice> deviceList = new ArrayList<>();
            cursor.moveToFirst();

            if (cursor.isAfterLast()){
                return deviceList;
            }

            RegisteredDevice device;

            // Each pass maps the current row before advancing, and the loop ends when moveToNext
            // reports no further row; the early return above guarantees at least one row on entry.
            while (true) {

                device = readEntity(cursor);
                // Each device triggers its own connection-type query, so a list of n devices costs
                // n extra lookups.
                loadRelated(device);
                deviceList.add(device);
                if (cursor.moveToNext() == false)
                    break;
            }

            return deviceList;
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    @Override
    protected String[] getColumns() {
        return this.columns;
    }

    @Override
    protected String getTableName() {
        return tableName;
    }

    /**
     * Returns null only when the cursor is already past the last row.
     */
    @Override
    protected RegisteredDevice readEntity(Cursor cursor) {

        if (cursor.isAfterLast())
            return null;

        // Arguments follow the RegisteredDevice constructor order: id, guid, name, address,
        // connection type id, registered and last-used dates, enabled flag, then major and minor
        // version. The dates are read as longs and the flag as an int, and Converters turns them
        // back into objects.
        return new RegisteredDevice(
                cursor.getLong(cursor.getColumnIndex(idColumn)),
                cursor.getString(cursor.getColumnIndex(colDeviceGuid)),
                cursor.getString(cursor.getColumnIndex(colDeviceName)),
                cursor.getString(cursor.getColumnIndex(colDeviceAddress)),
                cursor.getLong(cursor.getColumnIndex(colConnectionTypeId)),
                Converters.toDate(cursor.getLong(cursor.getColumnIndex(colRegisteredDate))),
                Converters.toDate(cursor.getLong(cursor.getColumnIndex(colLastUsedDate))),
                Converters.toBoolean(cursor.getInt(cursor.getColumnIndex(colEnabled))),
                cursor.getInt(cursor.getColumnIndex(colVersionMajor)),
                cursor.getInt(cursor.getColumnIndex(colVersionMinor)));
    }

    @Override
    protected ContentValues toContentValues(RegisteredDevice entity) {

        // Starts from the base class's empty set, so only the columns put below are written.
        ContentValues values = super.toContentValues(entity);

        // do not insert entity id, it will be auto-generated

        values.put(colDeviceGuid, entity.getGuid());
        values.put(colDeviceName, entity.getName());
        values.put(colDeviceAddress, entity.getAddress());
        values.put(colConnectionTypeId, entity.getConnectionTypeId());
        values.put(colRegisteredDate, Converters.toTimestamp(entity.getRegisteredDate()));
        // LastUsedDate is written from the entity's last sync date, and it is the same column
        // listAll sorts on.
        values.put(colLastUsedDate, Converters.toTimestamp(entity.getLastSyncDate()));
        values.put(colEnabled, Converters.boolToInt(entity.isEnabled()));
        values.put(colVersionMajor, entity.getAppMajorVersion());
        values.put(colVersionMinor, entity.getAppMinorVersion());
        return values;
    }

    /**
     * Null-guarded because readEntity may return null. A fresh connection-type repository is built
     * on each call from the same context and helper.
     */
    @Override
    protected void loadRelated(RegisteredDevice entity) {

        if (entity == null)
            return;

        entity.setConnectionType(new SqliteConnectionTypeRepository(context, dbHelper)
                .findById(entity.getConnectionTypeId()));
    }
}
