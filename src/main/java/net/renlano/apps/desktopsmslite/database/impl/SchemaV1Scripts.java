/*
 * Supplies the schema version 1 statements, which UpdateScripts returns for version 1.
 */
package net.renlano.apps.desktopsmslite.database.impl;

import app.data.dao.SqlScriptBuilder;

public class SchemaV1Scripts {
    public static String[] getScripts() {
        return new SqlScriptBuilder()
            .getStatements();
    }
}
