/*
 * Maps a type signature to an ordered list of creators and builds objects from it. The constructor
 * registers the built-in creators for commands, command results and IclData parameters, and
 * register can add more. createObject asks the creators under a signature in registration order
 * and returns the first non-null object.
 */
package app.icl.creator;

import app.icl.creator.command.CommandResultCreator;
import app.icl.creator.command.HelloCommandCreator;
import app.icl.data.IclDataBase;
import app.icl.data.param.creator.KeyValueParamCreator;
import app.settings.Serializer;
import icl.IclCommand;
import icl.IclCommandResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ObjectCreatorRegistry
{
	/**
	 * Lists keep registration order; a signature registered twice keeps both creators, and the
	 * earlier one is asked first.
	 */
	private HashMap<String, List<ObjectCreator>> creatorsByName = new HashMap<>();

	public ObjectCreatorRegistry()
	{
		register(IclCommand.NAME, new HelloCommandCreator());
		register(IclCommandResult.NAME, new CommandResultCreator());

		register(IclDataBase.typeName, new KeyValueParamCreator());
	}

	public Serializer createObject(String signature, String objectName) throws ObjectCreationException
	{
		if (creatorsByName.containsKey(signature))
		{
			for (Iterator<ObjectCreator> it = creatorsByName.get(signature).iterator(); it.hasNext(); )
			{
				ObjectCreator creator = it.next();
				Serializer obj = creator.create(objectName);
				// Null means this creator does not handle the name, so the next one is asked; e.g.
				// signature IclDataBase.typeName with name KeyValueParam.PARAM_NAME ends at
				// KeyValueParamCreator.
				if (obj != null)
					return obj;
			}
		} else
			throw new ObjectCreationException("No such object creator registered: '" + signature + "'");

		// Reached only when the signature is known but every creator under it returned null.
		throw new ObjectCreationException("Failed to create IclObject, name: '" + objectName + "', " +
				"signature: '" + signature + "'");
	}

	public void register(String signature, ObjectCreator creator)
	{
		List<ObjectCreator> creators;
		if (creatorsByName.containsKey(signature))
		{
			creators = creatorsByName.get(signature);
		} else
		{
			creators = new ArrayList<>();
			creatorsByName.put(signature, creators);
		}

		creators.add(creator);
	}
}
