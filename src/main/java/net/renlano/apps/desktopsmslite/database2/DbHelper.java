/*
 * Opens the app's SQLite database and builds or upgrades its schema by running, in order, the SQL
 * scripts that UpgradeScripts returns for each version step. A fresh database is treated as an
 * upgrade from version 0, so creating and upgrading share one path. getInstance hands out one
 * shared helper.
 */
package net.renlano.apps.desktopsmslite.database2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbHelper extends SQLiteOpenHelper
{
	private static final String DB_NAME = "icllib.db";
	private static final int DB_VERSION = 1;
	private static final String TAG = "IclLibDbHelper";
	private static DbHelper instance;

	public DbHelper(Context context)
	{
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static void executeScripts(SQLiteDatabase database,String[] scripts)
	{
		for(String script : scripts)
		{
			database.execSQL(script);
		}
	}

	/**
	 * Keeps one helper per process and holds the application context rather than the caller's
	 * context, so an activity is not kept alive by it.
	 */
	public static synchronized DbHelper getInstance(Context context)
	{
		if(instance == null)
		{
			instance = new DbHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase database)
	{
		Log.d(TAG,"Creating database.");
		// With DB_VERSION at 1, this runs only the version 1 scripts.
		this.onUpgrade(database,0,DB_VERSION);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Log.wtf(TAG,"Downgrade not supported!");

		// The base class throws at this point, so opening a database newer than DB_VERSION fails
		// after the log entry.
		super.onDowngrade(db, oldVersion, newVersion);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
	{
		Log.d(TAG,"Upgrading database from version " + oldVersion + " to version " + newVersion + ".");

		// Apply the scripts of every version after oldVersion up to newVersion in order
		for(int i = oldVersion + 1; i <= newVersion; i++)
		{
			String[] upgradeScripts = UpgradeScripts.getUpgradeScripts(i);
			// A null result means nothing to run for that version; a version with no case in
			// UpgradeScripts throws instead.
			if(upgradeScripts != null)
			{
				executeScripts(database,upgradeScripts);
			}
		}
	}
}
