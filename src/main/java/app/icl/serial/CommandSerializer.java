/*
 * Writes a Serializer to a stream and reads one back, reporting unknown top-level object types
 * separately.
 */
package app.icl.serial;

import app.icl.creator.UnknownCommandException;
import app.settings.Serializer;

import java.io.InputStream;
import java.io.OutputStream;

public interface CommandSerializer
{
	Serializer deserialize(InputStream is) throws SerializationException, UnknownCommandException;

	void serialize(Serializer object, OutputStream os) throws SerializeException;
}
