/*
 * Message subclass for a plain SMS that adds a text body, which can be changed after construction.
 * The constructor forwards the shared fields to Message and stores the body as given.
 */
package net.renlano.apps.desktopsmslite.model;

import java.util.Date;

public class SmsMessage extends Message {
    private String body;

    public SmsMessage(long id, long conversationId, Date date, boolean read, long folderType, String body) {
        super(id, conversationId, folderType, read, date);
        this.body = body;
    }

    @Override
    public int getMessageType() {
        return 0;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
