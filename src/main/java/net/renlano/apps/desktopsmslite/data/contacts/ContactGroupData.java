/*
 * Writes the fields of a ContactGroup (id, account type and name, title, visibility and two
 * counts) to a PropertyGroup and reads them back, under key contactgroup.data.dsms and version
 * 1.1. createGroup starts from the group the base class builds and adds one property per field.
 * readFrom sets the same fields back on the wrapped group, so both methods must use the same
 * property names.
 */
package net.renlano.apps.desktopsmslite.data.contacts;

import app.settings.PropertyGroup;
import app.settings.PropertyLoadException;
import app.settings.PropertyValueException;
import app.icl.data.IclDataBase;
import net.renlano.apps.desktopsmslite.database.contacts.ContactGroup;

/**
 * Serializes a ContactGroup. The no-argument constructor gives readFrom a fresh group to fill.
 */
public class ContactGroupData extends IclDataBase
{
	public static final String DATA_TYPE = "contactgroup.data.dsms"; 
	
	private static final int VERSION_MAJOR = 1, VERSION_MINOR = 1;
	
	private ContactGroup contactGroup;
	
	
	public ContactGroupData() 
	{
		this.contactGroup = new ContactGroup();
	}
	
	public ContactGroupData(ContactGroup contactGroup) 
	{
		// Kept by reference, so readFrom on this instance updates the caller's group.
		this.contactGroup = contactGroup; 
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
		group.putLong("Id", contactGroup.getId());
		group.putString("AccountType", contactGroup.getAccountType());
		group.putString("AccountName", contactGroup.getAccountName());
		group.putString("Title", contactGroup.getTitle());
		group.putBoolean("GroupVisible", contactGroup.isGroupVisible());
		group.putInt("SummaryCount", contactGroup.getSummaryCount());
		// Written as "SummaryWithPhonesCount" but held in summaryPhones; readFrom reads it back
		// under the same name.
		group.putInt("SummaryWithPhonesCount", contactGroup.getSummaryPhones());
		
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
		contactGroup.setId(group.getLong("Id", -1));
		contactGroup.setAccountType(group.getString("AccountType"));
		contactGroup.setAccountName(group.getString("AccountName"));
		contactGroup.setTitle(group.getString("Title"));
		// When a property is absent, id becomes -1, visibility true and both counts 0, so a
		// partial group loads as a visible group with zero counts.
		contactGroup.setGroupVisible(group.getBoolean("GroupVisible", true));
		contactGroup.setSummaryCount(group.getInt("SummaryCount", 0));
		contactGroup.setSummaryPhones(group.getInt("SummaryWithPhonesCount", 0));
		
	}

}
