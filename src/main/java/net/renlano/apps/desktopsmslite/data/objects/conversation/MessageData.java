/*
 * Saves and restores one SMS or MMS message with an integer state through a PropertyGroup.
 * createGroup writes the common fields, then either the SMS body or an MmsParts list of
 * MmsPartData items, chosen by the message type. readFrom reads the type code first and builds the
 * matching message subclass from the common fields. On either side, any type code other than 0 or
 * 1 raises PropertyValueException.
 */
package net.renlano.apps.desktopsmslite.data.objects.conversation;

import app.settings.PropertyGroup;
import app.settings.PropertyList;
import app.settings.PropertyValueException;
import app.icl.data.IclDataBase;

import net.renlano.apps.desktopsmslite.model.Message;
import net.renlano.apps.desktopsmslite.model.MmsMessage;
import net.renlano.apps.desktopsmslite.model.MmsPart;
import net.renlano.apps.desktopsmslite.model.SmsMessage;

import java.util.Date;

/**
 * Serializes an SMS or MMS message; MessageType 0 means SmsMessage and 1 means MmsMessage, and
 * reading uses the same codes to pick the subclass.
 */
public class MessageData extends IclDataBase {
    public static final String TYPE_NAME = "message.data.dsms";

    private Message message;
    /**
     * Caller-defined state, written as DataObjectState; it is -1 after readFrom when that key is
     * absent.
     */
    private int state;

    private static final int VERSION_MAJOR = 1;
    private static final int VERSION_MINOR = 1;

    /**
     * The registry uses this form; message stays null until readFrom runs, so createGroup must come
     * after it.
     */
    public MessageData() {
    }

    public MessageData(int state, Message message) {
        this.state = state;
        this.message = message;
    }

    @Override
    public String getKey() {
        return TYPE_NAME;
    }

    @Override
    public PropertyGroup createGroup() throws PropertyValueException {
        PropertyGroup group = super.createGroup();

        group.putInt("DataObjectState", state);

        group.putLong("Id", message.getId());
        group.putLong("ConversationId", message.getConversationId());

        group.putInt("MessageType", message.getMessageType());
        group.putLong("MessageFolderType", message.getFolderType());
        group.putBoolean("Read", message.isRead());
        group.putDate("Date", message.getDate());

        // The type code decides the cast, so a code that does not match the runtime class, such as
        // 0 on an MmsMessage, fails with ClassCastException.
        switch (message.getMessageType()) {
            case 0:
                group.putString("Body", ((SmsMessage)message).getBody());
                break;
            case 1:
                MmsMessage mmsMessage = (MmsMessage)message;
                // Stores the parts in getParts order, one MmsPartData each, and that class's
                // createGroup rejects part classes it does not know.
                PropertyList mmsPartList = new PropertyList("MmsParts");
                for (MmsPart part : mmsMessage.getParts()) {
                    mmsPartList.addSerializer(new MmsPartData(part));
                }
                group.putList(mmsPartList);
                break;
            // Stops the save for any other code, rather than writing a group that readFrom would
            // refuse to rebuild.
            default:
                throw new PropertyValueException(String
                        .format("Unknown MessageType: %s", message.getMessageType()));
        }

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
        state = group.getInt("DataObjectState", -1);
        // The type code is read first because it decides which constructor runs; a missing key
        // gives -1 and ends in the default branch.
        int messageType = group.getInt("MessageType", -1);
        switch (messageType) {
            case 0:
                // Missing keys fall back to -1 for the ids and folder type, the earliest Date, and
                // read set to true.
                message = new SmsMessage(
                        group.getLong("Id", -1),
                        group.getLong("ConversationId", -1),
                        group.getDate("Date", new Date(Long.MIN_VALUE)),
                        group.getBoolean("Read", true),
                        group.getInt("MessageFolderType", -1),
                        group.getString("Body")
                );
                break;
            case 1:
                message = new MmsMessage(
                        group.getLong("Id", -1),
                        group.getLong("ConversationId", -1),
                        group.getDate("Date", new Date(Long.MIN_VALUE)),
                        group.getBoolean("Read", true),
                        group.getInt("MessageFolderType", -1)
                );
                break;
            default:
                throw new PropertyValueException(String
                        .format("Unknown MessageType: %s", messageType));
        }
    }
}
