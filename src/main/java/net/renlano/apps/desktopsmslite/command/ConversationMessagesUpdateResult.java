/*
 * Result of a conversation-messages update request. It carries either a bad-request status with
 * the requested conversation id, or a success result with an optional ConversationData snapshot.
 * The fields are written by createGroup and restored by readFrom under matching property names.
 */
package net.renlano.apps.desktopsmslite.command;

import app.settings.PropertyGroup;
import app.settings.PropertyValueException;
import icl.IclCommandResult;
import net.renlano.apps.desktopsmslite.model.Conversation;
import net.renlano.apps.desktopsmslite.data.objects.conversation.ConversationData;

public class ConversationMessagesUpdateResult extends IclCommandResult {

    // constants
    public static final String RESULT_NAME = "result.conversation-messages-update-request.dsms.cmd.icl";
    private static final int VERSION_MAJOR = 1;
    private static final int VERSION_MINOR = 1;
    /**
     * Status used by the request when the thread has no messages.
     */
    public static final int BAD_REQUEST_STATUS = 400;
    // local storage
    private long conversationId;
    /**
     * Left null when built from a null conversation, for example after cancellation.
     */
    private ConversationData iclData;

    //region Ctors
    public ConversationMessagesUpdateResult() {
    }

    public ConversationMessagesUpdateResult(String guid, int resultStatus) {
        super(guid, resultStatus);
    }

    public ConversationMessagesUpdateResult(String guid, Conversation conversation) {
        super(guid);

        if (conversation != null) {
            // The wrapped snapshot is what gets serialized, not the Conversation itself.
            iclData = new ConversationData(1, conversation);
        }
    }
    //endregion

    //region IclObject impl overrides
    @Override
    public String getKey() {
        return RESULT_NAME;
    }

    @Override
    public PropertyGroup createGroup() throws PropertyValueException {
        PropertyGroup group = super.createGroup();

        // Written even when never set, in which case it is 0.
        group.putLong("ConversationId", conversationId);

        if (iclData != null) {
            // The key is omitted entirely when there is no snapshot.
            group.putSerializer("ConversationIclDataObject", iclData);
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
    public void readFrom(PropertyGroup propertyGroup) throws PropertyValueException {
        super.readFrom(propertyGroup);

        // A missing key reads back as -1.
        conversationId = propertyGroup.getLong("ConversationId", -1L);

        // The stored serializer is expected to be a ConversationData. The cast fails at runtime
        // for any other type.
        iclData = (ConversationData)propertyGroup.getSerializer("ConversationIclDataObject");
    }
    //endregion

    public void setConversationId(long conversationId) {
        // The request sets this only on its bad-request path.
        this.conversationId = conversationId;
    }

}
