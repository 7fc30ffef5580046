/*
 * Checked exception for input whose top-level object could not be created; it keeps the signature
 * and object name that were looked up so the caller can report the unknown command.
 */
package app.icl.creator;

public class UnknownCommandException extends Exception
{
	private String signature;
	private String objectName;

	public UnknownCommandException(String detailMessage, String signature, String objectName)
	{
		this(detailMessage, signature, objectName, null);
	}

	public UnknownCommandException(String detailMessage, String signature, String objectName, Throwable throwable)
	{
		super(detailMessage, throwable);
		this.signature = signature;
		this.objectName = objectName;
	}

	public String getObjectName()
	{
		return objectName;
	}

	public String getSignature()
	{
		return signature;
	}
}
