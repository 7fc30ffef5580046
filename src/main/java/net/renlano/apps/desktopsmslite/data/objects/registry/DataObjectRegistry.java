/*
 * Gives the loader a fresh serializer for each stored type name across the contact, call log and
 * conversation data objects, using each class's no-argument form. A type name with no case here
 * cannot be turned into an object by this creator.
 */
package net.renlano.apps.desktopsmslite.data.objects.registry;

import app.settings.Serializer;
import app.icl.creator.ObjectCreator;

import net.renlano.apps.desktopsmslite.data.calllog.CallLogData;
import net.renlano.apps.desktopsmslite.data.contacts.ContactData;
import net.renlano.apps.desktopsmslite.data.contacts.ContactGroupData;
import net.renlano.apps.desktopsmslite.data.contacts.ContactGroupMemberData;
import net.renlano.apps.desktopsmslite.data.contacts.PhoneContactItemData;
import net.renlano.apps.desktopsmslite.data.objects.conversation.ConversationData;
import net.renlano.apps.desktopsmslite.data.objects.conversation.ConversationMessageData;
import net.renlano.apps.desktopsmslite.data.objects.conversation.MessageData;
import net.renlano.apps.desktopsmslite.data.objects.conversation.MmsPartData;
import net.renlano.apps.desktopsmslite.data.objects.conversation.RecipientAddressData;

/**
 * Maps a stored type name to a new, empty serializer that the loader then fills through readFrom.
 */
public class DataObjectRegistry implements ObjectCreator {
    @Override
    public Serializer create(String typeName) {
        // Each case is its class's own type name, so the two stay in step.
        switch (typeName) {
            case ContactGroupData.DATA_TYPE: return new ContactGroupData();
            case ContactData.DATA_TYPE: return new ContactData();
            case PhoneContactItemData.TYPE_NAME: return new PhoneContactItemData();
            case ContactGroupMemberData.DATA_TYPE: return new ContactGroupMemberData();
            case CallLogData.DATA_TYPE: return new CallLogData();
            // The five conversation types start empty. ConversationData and RecipientAddressData
            // hold placeholder model objects, while MessageData, ConversationMessageData and
            // MmsPartData hold null fields.
            case ConversationData.TYPE_NAME: return new ConversationData();
            case ConversationMessageData.TYPE_NAME: return new ConversationMessageData();
            case MessageData.TYPE_NAME: return new MessageData();
            case MmsPartData.TYPE_NAME: return new MmsPartData();
            case RecipientAddressData.TYPE_NAME: return new RecipientAddressData();
        }
        // An unknown name returns null instead of throwing, leaving the caller to handle a type it
        // cannot create. A null name throws NullPointerException at the switch, since switching on
        // a String dereferences it.
        return null;
    }
}
