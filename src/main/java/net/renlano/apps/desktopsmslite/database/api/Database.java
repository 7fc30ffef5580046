/*
 * Marker interface for the app database, implemented by SqliteDatabase and returned by
 * DatabaseProvider.getDatabase.
 */
package net.renlano.apps.desktopsmslite.database.api;

public interface Database {

}
