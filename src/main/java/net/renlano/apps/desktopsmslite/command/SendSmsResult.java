/*
 * Result of an SMS send, adding the request's messageId and messageGuid to the status and optional
 * message kept by the base class. createGroup writes the two fields, and readFrom reads them back
 * under the same keys, so the receiver can match the result to the command that produced it.
 */
package net.renlano.apps.desktopsmslite.command;

import app.settings.PropertyGroup;
import app.settings.PropertyValueException;
import icl.IclCommandResult;

public class SendSmsResult extends IclCommandResult {

    public static final String RESULT_NAME = "result.sendsms.dsms.cmd.icl";

    private static final int MIN_VERSION = 1;
    private static final int MAX_VERSION = 1;

    private long messageId;

    private String messageGuid;

    /**
     * Needed when a result is rebuilt from a PropertyGroup via readFrom.
     */
    public SendSmsResult(){
        super();
    }

    /**
     * Used for the OK outcome, where no text message accompanies the status.
     */
    public SendSmsResult(String commandGuid, int resultCode, long messageId, String messageGuid) {
        super(commandGuid, resultCode);
        this.messageId = messageId;
        this.messageGuid = messageGuid;
    }

    /**
     * Used when a status needs explanatory text, such as the list of failed recipients or an
     * exception message.
     */
    public SendSmsResult(String commandGuid, int resultCode, String message, long messageId, String messageGuid) {
        super(commandGuid, resultCode, message);
        this.messageId = messageId;
        this.messageGuid = messageGuid;
    }

    @Override
    public String getKey() {
        return RESULT_NAME;
    }

    @Override
    public PropertyGroup createGroup() throws PropertyValueException {
        PropertyGroup g = super.createGroup();
        g.putLong("MessageId", messageId);
        g.putString("MessageGuid", messageGuid);
        return g;
    }

    @Override
    public int getMajorVersion() {
        return MAX_VERSION;
    }

    @Override
    public int getMinorVersion() {
        return MIN_VERSION;
    }

    @Override
    public void readFrom(PropertyGroup propertyGroup) throws PropertyValueException {
        super.readFrom(propertyGroup);

        // A missing MessageId reads as -1, the same default the command uses for an absent id.
        messageId = propertyGroup.getLong("MessageId", -1);

        messageGuid = propertyGroup.getString("MessageGuid");
    }
}
