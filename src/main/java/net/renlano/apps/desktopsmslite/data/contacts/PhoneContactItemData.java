/*
 * Serializes one phone number of a contact as number, normalized number, type, custom label and
 * primary flag, under key phone.item.contact.data.dsms and version 1.1. The argument constructor
 * accepts only PhoneNumber instances, so createGroup can cast item without a check. readFrom
 * replaces item with a new PhoneNumber built from the stored values.
 */
package net.renlano.apps.desktopsmslite.data.contacts;

import app.settings.PropertyGroup;
import app.settings.PropertyValueException;
import app.settings.SerializationException;
import net.renlano.apps.desktopsmslite.database.contacts.PhoneEntry;
import net.renlano.apps.desktopsmslite.database.contacts.PhoneNumber;

public class PhoneContactItemData extends ContactItemData
{
	public static final String TYPE_NAME = "phone.item.contact.data.dsms";

	private static final int VERSION_MAJOR = 1, VERSION_MINOR = 1;

	public PhoneContactItemData()
	{
		super();
	}

	public PhoneContactItemData(PhoneEntry item) throws SerializationException
	{
		super(item);
		// A wrong subtype is rejected here at construction; otherwise it would only surface later
		// as a ClassCastException in createGroup.
		if (!(item instanceof PhoneNumber))
			throw new SerializationException(this, "Invalid instance of contact item object (expected ContactPhoneItem).");
	}

	@Override
	public String getKey()
	{
		return TYPE_NAME;
	}

	@Override
	public PropertyGroup createGroup() throws PropertyValueException
	{
		PropertyGroup group = super.createGroup();

		// A default-constructed instance must go through readFrom first; while item is null, the
		// getters below throw NullPointerException.
		PhoneNumber phone = (PhoneNumber)item; 
		group.putString("Number", phone.getNumber());
		group.putString("NormalizedNumber", phone.getNormalizedNumber());
		group.putInt("Type", phone.getType());
		group.putString("TypeCustomLabel", phone.getLabel());
		group.putBoolean("IsPrimary", phone.isPrimary());
		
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
	public void readFrom(PropertyGroup group) throws PropertyValueException
	{
		// A missing type comes back as -1 and a missing IsPrimary as false; any earlier item is
		// discarded rather than updated.
		this.item = new PhoneNumber(group.getString("Number"), group.getString("NormalizedNumber"), 
				group.getInt("Type", -1), group.getString("TypeCustomLabel"), group.getBoolean("IsPrimary", false));
	}

}
