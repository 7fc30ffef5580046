/*
 * Holds one contact's id, display name, lookup key and its phone entries. ContactQuery.loadContact
 * builds it and ContactQuery.loadPhoneNumbers fills its phones.
 */
package net.renlano.apps.desktopsmslite.database.contacts;

import java.util.ArrayList;
import java.util.List;

public class Contact
{
	private long id;
	private String displayName;
	private String lookupKey;
	private List<PhoneEntry> phones = new ArrayList<>();

	public Contact(){}

	public Contact(long id, String displayName, String lookupKey)
	{
		this.id = id;
		this.displayName = displayName;
		this.lookupKey = lookupKey;
	}

	public void addPhone(PhoneEntry phone)
	{
		phones.add(phone);
	}

	public PhoneEntry[] getPhones()
	{
		// Returns a new array in the order the entries were added, so changing the array does not
		// change the contact.
		return phones.toArray(new PhoneEntry[0]);
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public long getId()
	{
		return id;
	}

	public String getLookupKey()
	{
		return lookupKey;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public void setId(long id)
	{
		this.id = id;
	}
}
