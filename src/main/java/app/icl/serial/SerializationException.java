/*
 * Checked exception for input that cannot be read back into an object.
 */
package app.icl.serial;

public class SerializationException extends Exception
{
	public SerializationException(String detailMessage)
	{
		super(detailMessage);
	}

	public SerializationException(String detailMessage, Exception cause)
	{
		super(detailMessage, cause);
	}
}
