/*
 * Saves and restores a Conversation together with an integer state through a PropertyGroup.
 * createGroup writes the state, the conversation's scalar fields and one RecipientAddressData per
 * contact under an "Addresses" list. readFrom reads the same keys back into the held Conversation,
 * using a default for each missing scalar key. Both methods must use the same key names, because a
 * key renamed on only one side is read back as its default.
 */
package net.renlano.apps.desktopsmslite.data.objects.conversation;

import app.settings.PropertyGroup;
import app.settings.PropertyList;
import app.settings.PropertyLoadException;
import app.settings.PropertyValueException;
import app.settings.SerializerProperty;
import app.icl.data.IclDataBase;

import net.renlano.apps.desktopsmslite.model.Contact;
import net.renlano.apps.desktopsmslite.model.Conversation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ConversationData extends IclDataBase {
    public static final String TYPE_NAME = "conversation.data.dsms";

    /**
     * Caller-defined state, stored under DataObjectState; readFrom sets -1 when that key is
     * absent.
     */
    private int state;
    private Conversation conversation;

    private static final int VERSION_MAJOR = 1;
    private static final int VERSION_MINOR = 1;

    /**
     * The registry uses this form and then fills the object through readFrom; state stays 0 until
     * then.
     */
    public ConversationData() {
        conversation = new Conversation();
    }

    public ConversationData(int state, Conversation conversation) {
        this.conversation = conversation;
        this.state = state;
    }

    @Override
    public String getKey() {
        return TYPE_NAME;
    }

    @Override
    public PropertyGroup createGroup() throws PropertyValueException {
        PropertyGroup group = super.createGroup();

        group.putInt("DataObjectState", state);

        group.putLong("Id", conversation.getId());
        group.putBoolean("Read", conversation.isRead());
        group.putDate("Date", conversation.getDate());
        group.putInt("MessageCount", conversation.getMessageCount());
        group.putString("LastMessagePreview", conversation.getSnippet());
        PropertyList addressList = new PropertyList("Addresses");
        // Writes one entry per contact in the order getContacts returns them, and readFrom
        // restores that order.
        for (Contact c : conversation.getContacts())
            addressList.addSerializer(new RecipientAddressData(c));

        group.putList(addressList);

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
    public void readFrom(PropertyGroup group) throws PropertyValueException, PropertyLoadException {
        state = group.getInt("DataObjectState", -1);

        conversation.setId(group.getLong("Id", -1));
        conversation.setRead(group.getBoolean("Read", true));
        // A missing Date becomes the earliest Date that can be represented, so it sorts before any
        // real date instead of being null.
        conversation.setDate(group.getDate("Date", new Date(Long.MIN_VALUE)));
        conversation.setMessageCount(group.getInt("MessageCount", 0));
        conversation.setSnippet(group.getString("LastMessagePreview"));

        // Unlike the scalar fields, a missing Addresses list has no default and fails the whole
        // load.
        PropertyList addressList = group.getList("Addresses");
        if (addressList == null)
            throw new PropertyLoadException("Addresses");
        List<Contact> list = new ArrayList<>();
        // Casts each item to RecipientAddressData, so the list must hold only items like those
        // createGroup writes; any other serializer type raises ClassCastException.
        for (SerializerProperty p : addressList.getItems())
            list.add(((RecipientAddressData)p.getSerializer()).getContact());
        // Replaces the conversation's contacts with the collected ones in list order; an empty
        // list gives an empty array.
        conversation.setContacts(list.toArray(new Contact[list.size()]));
    }
}
