/*
 * Maps schema versions to SQL statement lists and joins those lists for an upgrade.
 */
package net.renlano.apps.desktopsmslite.database.impl;

import app.data.dao.SqlScriptBuilder;

public class UpdateScripts {
    public static String[] getScriptsForVersion(int version) throws IllegalArgumentException {
        switch (version)
        {
            // Version 0 returns null rather than an empty array.
            case 0: return null;
            case 1: return SchemaV1Scripts.getScripts();
            default:
                throw new IllegalArgumentException(String.format("Invalid update script version: %s", version));
        }
    }

    public static String[] getScriptsInRange(int fromVersion, int toVersion) throws IllegalArgumentException {
        SqlScriptBuilder scriptBuilder = new SqlScriptBuilder();
        // Both ends are inclusive, walked in ascending order. Example: 0 to 1 adds version 0's
        // null, then version 1's statements; any version past 1 throws IllegalArgumentException,
        // and fromVersion above toVersion adds nothing.
        for (int i = fromVersion; i <= toVersion; i++) {
            scriptBuilder.addStatements(getScriptsForVersion(i));
        }

        return scriptBuilder.getStatements();
    }
}
