/*
 * Base type for IclData objects, whose type name the registry links to KeyValueParamCreator.
 */
package app.icl.data;

import app.settings.Serializer;

public abstract class IclDataBase extends Serializer
{
	public static final String typeName = "IclData";

	protected static final String fileName = "data.dsms";

	@Override
	public String getTypeName()
	{
		return typeName;
	}
}
