/*
 * Stores one conversation recipient as a Contact with an id, an address and a display name. The
 * no-argument form starts from a placeholder Contact with id -1, which readFrom fills in place.
 * getContact hands that same object back, and this is how ConversationData rebuilds its contact
 * list.
 */
package net.renlano.apps.desktopsmslite.data.objects.conversation;

import app.settings.PropertyGroup;
import app.settings.PropertyValueException;
import app.icl.data.IclDataBase;

import net.renlano.apps.desktopsmslite.model.Contact;

public class RecipientAddressData extends IclDataBase {

    public static final String TYPE_NAME = "recipient-address.data.dsms";

    private Contact contact;

    private static final int VERSION_MAJOR = 1;
    private static final int VERSION_MINOR = 1;

    public RecipientAddressData() {
        contact = new Contact(-1, null, null);
    }

    public RecipientAddressData(Contact contact) {
        this.contact = contact;
    }

    @Override
    public String getKey() {
        return TYPE_NAME;
    }

    @Override
    public PropertyGroup createGroup() throws PropertyValueException {
        PropertyGroup group = super.createGroup();

        group.putLong("Id", contact.getId());
        // The contact's number goes under Address, the key readFrom maps back to setNumber.
        group.putString("Address", contact.getNumber());
        group.putString("DisplayName", contact.getName());
        return group;
    }

    @Override
    public int getMajorVersion() {
        return VERSION_MAJOR;
    }

    @Override
    public int getMinorVersion() {
        return VERSION_MINOR;
    }

    @Override
    public void readFrom(PropertyGroup group) throws PropertyValueException {
        // Changes the held Contact in place, so a Contact passed to the constructor is changed
        // too; a missing Id becomes -1.
        contact.setId(group.getLong("Id", -1));
        contact.setNumber(group.getString("Address"));
        contact.setName(group.getString("DisplayName"));
    }

    public Contact getContact() {
        return contact;
    }
}
