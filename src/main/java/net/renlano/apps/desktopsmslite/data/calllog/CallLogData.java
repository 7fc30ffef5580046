package net.renlano.apps.desktopsmslite.data.calllog;

import app.settings.PropertyGroup;
import app.settings.PropertyValueException;
import app.icl.data.IclDataBase;
import net.renlano.apps.desktopsmslite.database.sms.Message;

import java.util.Date;

/**
 * Carries a call log entry in a Message by reusing its fields: Duration in the thread id,
 * CachedName in the body, CachedNumberType in the status and CachedNumberLabel in the subject.
 */
public class CallLogData extends IclDataBase
{
	public static final String DATA_TYPE = "call-log.data.dsms";

	private static final int VERSION_MAJOR = 1, VERSION_MINOR = 1;

	private Message callLog;

	public CallLogData()
	{
		this.callLog = new Message();

	}

	public CallLogData(Message callLog)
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
		group.putString("Number", callLog.getAddress());
		group.putDate("DateTime", callLog.getDate());
		group.putLong("Duration", callLog.getThreadId());
		group.putInt("Type", callLog.getType());
		group.putString("CachedName", callLog.getBody());
		group.putInt("CachedNumberType", callLog.getStatus());
		group.putString("CachedNumberLabel", callLog.getSubject());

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
		callLog.setId(group.getLong("Id", -1));
		callLog.setAddress(group.getString("Number"));
		// A missing DateTime becomes the time of reading; missing numbers become -1.
		callLog.setDate(group.getDate("DateTime", new Date()));
		callLog.setThreadId(group.getLong("Duration", -1));
		callLog.setType(group.getInt("Type", -1));
		callLog.setBody(group.getString("CachedName"));
		callLog.setStatus(group.getInt("CachedNumberType", -1));
		callLog.setSubject(group.getString("CachedNumberLabel"));
	}

}
