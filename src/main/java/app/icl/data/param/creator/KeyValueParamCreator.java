/*
 * Creator that returns a new, empty KeyValueParam for KeyValueParam.PARAM_NAME and null for other
 * names.
 */
package app.icl.data.param.creator;

import app.icl.creator.ObjectCreator;
import app.icl.data.param.KeyValueParam;
import app.settings.Serializer;

public class KeyValueParamCreator implements ObjectCreator
{
	@Override
	public Serializer create(String objectName)
	{
		switch (objectName)
		{
			case KeyValueParam.PARAM_NAME:
				return new KeyValueParam();
		}

		return null;
	}
}
