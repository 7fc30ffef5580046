/*
 * Maps a schema version to its SQL scripts, taking versions 1 and 2 from two different sources;
 * any other version throws.
 */
package net.renlano.apps.desktopsmslite.database2;

import app.data.dao.schema.MigrationScripts;
import net.renlano.apps.desktopsmslite.database.impl.UpdateScripts;

public class UpgradeScripts
{
	public static String[] getUpgradeScripts(int version)
	{
		switch(version)
		{
			case 1: return MigrationScripts.getScriptsForVersion(version);
			// Version 2 is passed on as version 1 of the second source.
			case 2: return UpdateScripts.getScriptsForVersion(version - 1);

			default: throw new IllegalArgumentException(String.format("Invalid db upgrade script version: %s",version));
		}
	}
}
