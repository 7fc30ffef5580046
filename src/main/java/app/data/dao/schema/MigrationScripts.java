/*
 * Chooses the SQL statements for a schema version and concatenates them for a range of versions.
 * Version 1 is the only one handled, and any other version throws IllegalArgumentException.
 */
package app.data.dao.schema;

import app.data.dao.SqlScriptBuilder;

public class MigrationScripts {

    public static String[] getScriptsForVersion(int version)
            throws IllegalArgumentException {

        switch (version) {
            case 1:
                return DatabaseSchema.createScripts();
            default:
                throw new IllegalArgumentException(
                        String.format("Invalid update script version: %s", version));
        }
    }

    public static String[] getScriptsForRange(int dbVersion, int appVersion)
                throws IllegalArgumentException {

        SqlScriptBuilder builder = new SqlScriptBuilder();

        // Both ends are inclusive: (1, 1) returns the version 1 scripts, (1, 2) throws on version
        // 2, and a dbVersion above appVersion runs no iterations.
        for(int i=dbVersion; i<=appVersion; i++) {
            builder.addStatements(getScriptsForVersion(i));
        }

        return builder.getStatements();
    }
}
