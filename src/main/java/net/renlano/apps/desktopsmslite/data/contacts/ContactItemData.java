package net.renlano.apps.desktopsmslite.data.contacts;

import app.icl.data.IclDataBase;
import net.renlano.apps.desktopsmslite.database.contacts.PhoneEntry;

/**
 * Base for serialized contact entries. The item stays null until a subclass constructor or readFrom
 * sets it.
 */
public abstract class ContactItemData extends IclDataBase
{
	public static final String DATA_TYPE = "item.contact.data.dsms";
	
	protected ContactItemData()
	{ }
	
	protected ContactItemData(PhoneEntry item)
	{
		this.item = item;
	}
	
	protected PhoneEntry item;


	public PhoneEntry getItem()
	{
		return item;
	}
}
