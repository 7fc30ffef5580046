/*
 * Creator for command results: maps each of the two result file names to a new result object and
 * returns null for any other name.
 */
package app.icl.creator.command;

import app.icl.creator.ObjectCreator;
import app.settings.Serializer;
import icl.hello.HelloCommandResult;
import icl.hello.HelloSimpleResult;

public class CommandResultCreator implements ObjectCreator
{
	@Override
	public Serializer create(String objectName)
	{
		switch (objectName)
		{
			case HelloCommandResult.RESULT_FILE_NAME:
				return new HelloCommandResult();

			case HelloSimpleResult.FILE_NAME:
				return new HelloSimpleResult();
		}

		return null;
	}
}
