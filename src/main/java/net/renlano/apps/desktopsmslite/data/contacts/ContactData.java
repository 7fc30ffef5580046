/*
 * Serializes a Contact as its id, its display name and a ContactItems list with one nested entry
 * per phone. createGroup converts each PhoneEntry through DataObjectFactory.createItem. readFrom
 * turns each stored entry back into a PhoneEntry and passes it to the wrapped contact's addPhone.
 * Both directions use key contact.data.dsms and version 1.1.
 */
package net.renlano.apps.desktopsmslite.data.contacts;

import app.settings.PropertyGroup;
import app.settings.PropertyList;
import app.settings.PropertyLoadException;
import app.settings.PropertyValueException;
import app.settings.SerializationException;
import app.settings.SerializerProperty;
import app.icl.data.IclDataBase;
import net.renlano.apps.desktopsmslite.data.objects.contacts.factory.DataObjectFactory;
import net.renlano.apps.desktopsmslite.database.contacts.Contact;
import net.renlano.apps.desktopsmslite.database.contacts.PhoneEntry;

public class ContactData extends IclDataBase
{
	public static final String DATA_TYPE = "contact.data.dsms";
	private static final int VERSION_MAJOR = 1, VERSION_MINOR = 1;

	private Contact contact;

	public ContactData()
	{
		this.contact = new Contact();
	}

	public ContactData(Contact contact)
	{
		this.contact = contact;
	}

	@Override
	public String getKey()
	{
		return DATA_TYPE;
	}

	@Override
	public PropertyGroup createGroup() throws PropertyValueException
	{
		PropertyGroup group = super.createGroup();
		group.putLong("Id", contact.getId());
		group.putString("DisplayName", contact.getDisplayName());

		PropertyList items = new PropertyList("ContactItems");
		// A phone that cannot be converted, whether the factory returns null or throws
		// SerializationException, aborts the whole group with PropertyValueException instead of
		// being skipped.
		for (PhoneEntry item : contact.getPhones())
		{
			try
			{
				ContactItemData dataItem = DataObjectFactory.createItem(item);
				if (dataItem != null)
					items.addSerializer(dataItem);
				else
					throw new PropertyValueException(String.format("Failed to create ContactItemIclDataObject from source ContactItem item. Source item object: %s",
							item.getClass().toString()));
			} catch (SerializationException ex)
			{
				throw new PropertyValueException("Failed to get property values, see inner exception for more details.", ex);
			}
		}

		group.putList(items);

		return group;
	}

	@Override
	public int getMajorVersion()
	{
		return VERSION_MAJOR;
	}

	@Override
	public int getMinorVersion()
	{
		return VERSION_MINOR;
	}

	@Override
	public void readFrom(PropertyGroup group) throws PropertyValueException, PropertyLoadException
	{
		contact.setId(group.getLong("Id", -1));
		contact.setDisplayName(group.getString("DisplayName"));
		PropertyList items = group.getList("ContactItems");
		// Unlike the scalar fields, the list has no default, so a group without ContactItems fails
		// to load.
		if (items == null)
			throw new PropertyLoadException("ContactItems");

		for (SerializerProperty prop : items.getItems())
		{
			// Each list entry must have deserialized to a ContactItemData subclass, or this cast
			// throws ClassCastException.
			ContactItemData obj = (ContactItemData) prop.getSerializer();
			contact.addPhone(obj.getItem());
		}

	}

}
