package net.renlano.apps.desktopsmslite.data.objects.conversation;

import app.settings.PropertyGroup;
import app.settings.PropertyValueException;
import app.common.core.io.settings.base.AbstractSerializer;

import net.renlano.apps.desktopsmslite.model.Contact;

/**
 * Stores one recipient's id, address and display name; ConversationData nests one of these per
 * contact.
 */
public class RecipientAddressData extends AbstractSerializer {

    public static final String TYPE_NAME = "recipient-address.data.dsms";

    private Contact contact;

    private static final int VERSION_MAJOR = 1;
    private static final int VERSION_MINOR = 1;

    public RecipientAddressData() {
    }

    public RecipientAddressData(Contact contact) {
        this.contact = contact;
    }

    @Override
    public String getTypeName() {
        return TYPE_NAME;
    }

    @Override
    public PropertyGroup createGroup() throws PropertyValueException {
        PropertyGroup group = super.createGroup();

        group.putLong("Id", contact.getId());
        group.putString("Address", contact.getAddress());
        group.putString("DisplayName", contact.getDisplayName());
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
    public void writeTo(PropertyGroup group) throws PropertyValueException {
        // Fills the existing contact in place instead of creating one; a missing Id becomes -1.
        contact.setId(group.getLong("Id", -1));
        contact.setAddress(group.getString("Address"));
        contact.setDisplayName(group.getString("DisplayName"));
    }

    public Contact getContact() {
        return contact;
    }
}
