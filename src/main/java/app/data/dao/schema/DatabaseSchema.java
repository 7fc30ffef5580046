/*
 * Builds the version 1 schema as an array of single SQL statements. It creates the registered
 * device table, the connection type lookup table with its three default rows, the output command
 * object table and the table linking devices to output commands. Each statement passes through
 * SqlScriptBuilder, which leaves the existing trailing semicolons alone and returns the statements
 * in the order they were added.
 */
package app.data.dao.schema;

import app.data.dao.SqlScriptBuilder;

class DatabaseSchema {

    public static String[] createScripts() {

        SqlScriptBuilder builder = new SqlScriptBuilder();

        // Id is integer PRIMARY KEY AUTOINCREMENT, which makes it SQLite's ROWID alias;
        // BaseDao.getById relies on that when it queries ROWID. The foreign key names
        // ConnectionTypes, which the next statement creates; SQLite checks foreign keys when rows
        // change, not when the table is created.
        builder.addStatement("CREATE TABLE RegisteredDevices ("
                + "Id integer PRIMARY KEY AUTOINCREMENT, "
                + "DeviceGuid text UNIQUE NOT NULL, "
                + "DeviceName text NOT NULL, "
                + "DeviceAddress text NOT NULL, "
                + "RegisteredDate datetime NOT NULL, "
                + "LastUsedDate datetime, "
                + "ConnectionTypeId integer NOT NULL, "
                + "Enabled boolean NOT NULL,"
                + "VersionReportedMajor int NOT NULL,"
                + "VersionReportedMinor int NOT NULL,"
                + "FOREIGN KEY(ConnectionTypeId) REFERENCES ConnectionTypes(Id));");

        // Code is UNIQUE, so repeating the default inserts below against an existing table fails
        // on that constraint.
        builder.addStatement("CREATE TABLE ConnectionTypes ("
                + "Id integer PRIMARY KEY AUTOINCREMENT, "
                + "Code text UNIQUE NOT NULL, "
                + "Description text"
                + ");");

        // default values of connection types
        builder.addStatements(new String[]{
                "INSERT INTO ConnectionTypes (Code, Description) VALUES ('BLTH', 'Bluetooth');",
                "INSERT INTO ConnectionTypes (Code, Description) VALUES ('NETW', 'Network (Wifi)');",
                "INSERT INTO ConnectionTypes(Code, Description) VALUES ('CABL', 'Cable (USB)');"});

        builder.addStatement("CREATE TABLE OutputCommandObjects ("
                + "Id integer PRIMARY KEY AUTOINCREMENT, "
                + "ObjectType integer NOT NULL, "
                + "ObjectGuid text NOT NULL, "
                + "DateCreated datetime NOT NULL, "
                + "Priority integer NOT NULL, "
                + "Data blob NOT NULL"
                + ");");

        // Each row pairs one registered device with one output command object, so one command can
        // be assigned to many devices; AssignedDate is the only one of the three dates that is
        // required.
        builder.addStatement("CREATE TABLE RegisteredDeviceOutputCommands ("
                + "Id integer PRIMARY KEY AUTOINCREMENT, "
                + "RegisteredDeviceId integer NOT NULL, "
                + "OutputCommandObjectId integer NOT NULL, "
                + "State integer NOT NULL, "
                + "AssignedDate datetime NOT NULL, "
                + "SentDate datetime, "
                + "ConfirmedDate datetime, "
                + "FOREIGN KEY(RegisteredDeviceId) REFERENCES RegisteredDevices(Id),"
                + "FOREIGN KEY(OutputCommandObjectId) REFERENCES OutputCommandObjects(Id)"
                + ");");

        return builder.getStatements();
    }
}
