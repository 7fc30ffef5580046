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
        // Cases that use TYPE_NAME stay in step with their class; the literal strings have to be
        // kept equal to those classes' type names by hand, or saved data of that type stops
        // loading.
        switch (typeName) {
            case "contactgroup.data.dsms": return new ContactGroupData();
            case "contact.data.dsms": return new ContactData();
            case "phone.item.contact.data.dsms": return new PhoneContactItemData();
            case "contactgroupmember.data.dsms": return new ContactGroupMemberData();
            case "call-log.data.dsms": return new CallLogData();
            case ConversationData.TYPE_NAME: return new ConversationData();
            case ConversationMessageData.TYPE_NAME: return new ConversationMessageData();
            case MessageData.TYPE_NAME: return new MessageData();
            case MmsPartData.TYPE_NAME: return new MmsPartData();
            case RecipientAddressData.TYPE_NAME: return new RecipientAddressData();
        }
        // An unknown type name returns null instead of throwing; a null typeName throws
        // NullPointerException from the switch itself.
        return null;
    }
}
