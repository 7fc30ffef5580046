/*
 * Carries one KeyValue pair as an IclData object named PARAM_NAME. createGroup writes the pair as
 * string properties Key and Value, and readFrom rebuilds the pair from those same names, so both
 * must stay in step.
 */
package app.icl.data.param;

import app.icl.data.IclDataBase;
import app.icl.data.KeyValue;
import app.settings.PropertyGroup;
import app.settings.PropertyLoadException;
import app.settings.PropertyValueException;

public class KeyValueParam extends IclDataBase
{
	public static final String PARAM_NAME = "param.hello.icl";

	private static final int VERSION = 1;
	private static final int MIN_VERSION = 1;

	private KeyValue entry;

	/**
	 * Leaves entry null; readFrom (as the XML reader calls it) must run before createGroup can
	 * write anything or getEntry returns a pair.
	 */
	public KeyValueParam()
	{
	}

	public KeyValueParam(KeyValue entry)
	{
		this.entry = entry;
	}

	@Override
	public String getKey()
	{
		return PARAM_NAME;
	}

	@Override
	public PropertyGroup createGroup() throws PropertyValueException
	{
		PropertyGroup group = super.createGroup();
		group.putString("Key", entry.getKey());
		group.putString("Value", entry.getValue());

		return group;
	}

	@Override
	public int getMajorVersion()
	{
		return VERSION;
	}

	@Override
	public int getMinorVersion()
	{
		return MIN_VERSION;
	}

	@Override
	public void readFrom(PropertyGroup group) throws PropertyValueException, PropertyLoadException
	{
		entry = new KeyValue(group.getString("Key"), group.getString("Value"));
	}

	public KeyValue getEntry()
	{
		return entry;
	}
}
