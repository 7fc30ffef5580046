/*
 * Links one contact to one group under a membership id; no setters exist, so the fields are set
 * only through the constructor.
 */
package net.renlano.apps.desktopsmslite.database.contacts;

public class GroupMembership
{
	private long id;
	private ContactGroup group;
	private Contact contact;

	public GroupMembership(){}

	public GroupMembership(long id, ContactGroup group, Contact contact)
	{
		this.id = id;
		this.group = group;
		this.contact = contact;
	}

	public Contact getContact()
	{
		return contact;
	}

	public ContactGroup getGroup()
	{
		return group;
	}

	public long getId()
	{
		return id;
	}
}
