/*
 * Builds a Serializer by object name; ObjectCreatorRegistry reads a null result as a name this
 * creator does not handle.
 */
package app.icl.creator;

import app.settings.Serializer;

public interface ObjectCreator
{
	Serializer create(String name);
}
