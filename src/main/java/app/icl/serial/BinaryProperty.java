package app.icl.serial;

import app.settings.NamedProperty;

/**
 * Holds byte array property for a group.
 */
public class BinaryProperty extends NamedProperty
{
	/**
	 * The same array is held and returned as it is, with no copy made.
	 */
	private final byte[] data;

	/**
	 * Creates an instance of the {@link BinaryProperty} class.
	 *
	 * @param name the name of the property.
	 * @param data the binary data.
	 */
	public BinaryProperty(String name, byte[] data)
	{
		super(name);
		this.data = data;
	}

	/**
	 * Gets the binary data.
	 *
	 * @return the binary data.
	 */
	public byte[] getData()
	{
		return data;
	}
}
