package app.icl.data;

/**
 * One named value, such as a hello command's parameter or a statistics entry.
 */
public class KeyValue
{
	private final String key;
	private final String value;

	public KeyValue(String key, String value)
	{
		this.key = key;
		this.value = value;
	}

	public String getKey()
	{
		return key;
	}

	public String getValue()
	{
		return value;
	}
}
