/*
 * Wraps one CallLogEntry so it can be written to and read from a PropertyGroup, under key
 * call-log.data.dsms and version 1.1. The no-argument constructor supplies an empty entry for
 * readFrom to fill in place. The other constructor wraps an existing entry for createGroup to
 * write out.
 */
package net.renlano.apps.desktopsmslite.data.calllog;

import app.settings.PropertyGroup;
import app.settings.PropertyValueException;
import app.icl.data.IclDataBase;
import net.renlano.apps.desktopsmslite.database.sms.CallLogEntry;

import java.util.Date;

/**
 * Carries one call log entry.
 */
public class CallLogData extends IclDataBase
{
	public static final String DATA_TYPE = "call-log.data.dsms";

	private static final int VERSION_MAJOR = 1, VERSION_MINOR = 1;

	/**
	 * Kept by reference when passed in, so readFrom changes that same entry rather than a copy.
	 */
	private CallLogEntry callLog;

	public CallLogData()
	{
		this.callLog = new CallLogEntry();

	}

	public CallLogData(CallLogEntry callLog)
	{
		this.callLog = callLog;
	}

	@Override
	public String getKey()
	{
		return DATA_TYPE;
	}

	@Override
	public PropertyGroup createGroup() throws PropertyValueException
	{
		// createGroup and readFrom must keep the same names and field mapping, or a round trip
		// mixes up values.
		PropertyGroup group = super.createGroup();
		group.putLong("Id", callLog.getId());
		group.putString("Number", callLog.getNumber());
		group.putDate("DateTime", callLog.getDate());
		group.putLong("Duration", callLog.getDuration());
		group.putInt("Type", callLog.getType());
		group.putString("CachedName", callLog.getCachedName());
		group.putInt("CachedNumberType", callLog.getCachedNumberType());
		group.putString("CachedNumberLabel", callLog.getCachedNumberLabel());

		return group;
	}

	@Override
	public int getMajorVersion()
	{
		return VERSION_MAJOR;
	}

	@Override
	public int getMinorVersion()
	{
		return VERSION_MINOR;
	}

	@Override
	public void readFrom(PropertyGroup group) throws PropertyValueException
	{
		// Missing numeric values come back as -1 and a missing DateTime as the time of reading, so
		// a partly filled group still loads; the string getters are given no default.
		callLog.setId(group.getLong("Id", -1));
		callLog.setNumber(group.getString("Number"));
		callLog.setDate(group.getDate("DateTime", new Date()));
		callLog.setDuration(group.getLong("Duration", -1));
		callLog.setType(group.getInt("Type", -1));
		callLog.setCachedName(group.getString("CachedName"));
		callLog.setCachedNumberType(group.getInt("CachedNumberType", -1));
		callLog.setCachedNumberLabel(group.getString("CachedNumberLabel"));
	}

}
