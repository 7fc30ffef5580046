/*
 * Keeps KeyValue entries in a map keyed by each entry's own key, so adding an entry whose key
 * already exists replaces the old one.
 */
package app.icl.data;

import java.util.HashMap;

public class CommandStatistics
{
	private HashMap<String, KeyValue> entries = new HashMap<>();

	public void clear()
	{
		entries.clear();
	}

	public KeyValue getEntry(String key)
	{
		if (!entries.containsKey(key))
			return null;

		return entries.get(key);
	}

	public void removeEntry(String key)
	{
		if (entries.containsKey(key))
			entries.remove(key);
	}

	public void putEntry(String key, String value)
	{
		addEntry(new KeyValue(key, value));
	}

	public void addEntry(KeyValue value)
	{
		if (value == null)
			throw new IllegalArgumentException("Parameter is null.");

		entries.put(value.getKey(), value);
	}

	public int size()
	{
		return entries.size();
	}

	/**
	 * Returns the map's live value view in no set order; later changes to the statistics show
	 * through it.
	 */
	public Iterable<KeyValue> values()
	{
		return entries.values();
	}
}
