/*
 * Writes one GroupMembership under key contactgroupmember.data.dsms and version 1.1. It stores the
 * membership's own id, the id of its group, and the member contact nested in full as a
 * ContactData. The contact's phones are therefore included, while the group appears only by id.
 */
package net.renlano.apps.desktopsmslite.data.contacts;

import app.settings.PropertyGroup;
import app.settings.PropertyLoadException;
import app.settings.PropertyValueException;
import app.icl.data.IclDataBase;
import net.renlano.apps.desktopsmslite.database.contacts.GroupMembership;

public class ContactGroupMemberData extends IclDataBase
{
	public static final String DATA_TYPE = "contactgroupmember.data.dsms";

	private static final int VERSION_MAJOR = 1, VERSION_MINOR = 1;

	private GroupMembership groupMember;

	public ContactGroupMemberData()
	{
		this.groupMember = new GroupMembership();
	}

	public ContactGroupMemberData(GroupMembership groupMember)
	{
		this.groupMember = groupMember;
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
		group.putLong("Id", groupMember.getId());
		// getGroup() and getContact() must both be non-null here, because both are dereferenced.
		group.putLong("ContactGroupId", groupMember.getGroup().getId());
		group.putSerializer("ContactData", new ContactData(groupMember.getContact()));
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
		throw new PropertyValueException("Not implemented.");
	}

}
