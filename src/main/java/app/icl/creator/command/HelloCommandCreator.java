/*
 * Creator that returns a new HelloCommand for HelloCommand.FILE_NAME and null for every other
 * name.
 */
package app.icl.creator.command;

import app.icl.creator.ObjectCreator;
import app.settings.Serializer;
import icl.hello.HelloCommand;

public class HelloCommandCreator implements ObjectCreator
{
	@Override
	public Serializer create(String objectName)
	{
		switch (objectName)
		{
			case HelloCommand.FILE_NAME:
				return new HelloCommand();
		}

		return null;
	}
}
