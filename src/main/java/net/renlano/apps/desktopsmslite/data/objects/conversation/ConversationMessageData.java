/*
 * Pairs a ConversationData with a MessageData so that a message is stored together with the
 * conversation it belongs to. createGroup nests both as serializers under two fixed keys. readFrom
 * takes them back by the same keys and casts them to their types. Either part can be replaced
 * through the setters before saving.
 */
package net.renlano.apps.desktopsmslite.data.objects.conversation;

import app.settings.PropertyGroup;
import app.settings.PropertyValueException;
import app.icl.data.IclDataBase;

public class ConversationMessageData extends IclDataBase {

    public static final String TYPE_NAME = "conversation-message.data.dsms";

    private ConversationData conversationData;
    private MessageData messageData;

    private static final int VERSION_MAJOR = 1;
    private static final int VERSION_MINOR = 1;

    /**
     * The registry uses this form; both fields stay null until readFrom or the setters run.
     */
    public ConversationMessageData() {
    }

    public ConversationMessageData(ConversationData conversationData, MessageData messageData) {
        this.conversationData = conversationData;
        this.messageData = messageData;
    }

    @Override
    public String getKey() {
        return TYPE_NAME;
    }

    @Override
    public PropertyGroup createGroup() throws PropertyValueException {
        PropertyGroup group = super.createGroup();

        // The two parts go under separate keys, and readFrom must read them back under exactly
        // these names.
        group.putSerializer("ConversationDataObject", conversationData);
        group.putSerializer("MessageDataObject", messageData);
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
    public void readFrom(PropertyGroup group) {
        // The casts assume the stored objects match what createGroup wrote; an object of another
        // type under either key raises ClassCastException.
        conversationData = (ConversationData) group.getSerializer("ConversationDataObject");
        messageData = (MessageData) group.getSerializer("MessageDataObject");
    }

    public ConversationData getConversationData() {
        return conversationData;
    }

    public MessageData getMessageData() {
        return messageData;
    }

    public void setConversationData(ConversationData conversationData) {
        this.conversationData = conversationData;
    }

    public void setMessageData(MessageData messageData) {
        this.messageData = messageData;
    }
}
