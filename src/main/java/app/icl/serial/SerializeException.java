/*
 * Checked exception for an object that cannot be written to the output.
 */
package app.icl.serial;

public class SerializeException extends Exception
{
	public SerializeException(String detailMessage)
	{
		super(detailMessage);
	}

	public SerializeException(String detailMessage, Exception cause)
	{
		super(detailMessage, cause);
	}
}
