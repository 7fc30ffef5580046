/*
 * Checked exception raised when no registered creator can build an object for a signature and
 * name.
 */
package app.icl.creator;

public class ObjectCreationException extends Exception
{
	public ObjectCreationException(String detailMessage)
	{
		super(detailMessage);
	}

	public ObjectCreationException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}
}
