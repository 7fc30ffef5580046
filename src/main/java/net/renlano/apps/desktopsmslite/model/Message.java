package net.renlano.apps.desktopsmslite.model;

import java.util.Date;

/**
 * Common fields of an SMS or MMS message. Subclasses report their kind through getMessageType:
 * SmsMessage returns 0 and MmsMessage returns 1.
 */
public abstract class Message {
    private long id;
    private long conversationId;
    private long folderType;
    private boolean read;

    private Date date;

    protected Message() {
    }

    /**
     * This parameter order (folderType before read, date last) differs from the subclass
     * constructors, so check argument positions when calling it.
     */
    protected Message(long id, long conversationId, long folderType, boolean read, Date date) {
        this.id = id;
        this.conversationId = conversationId;
        this.folderType = folderType;
        this.read = read;
        this.date = date;
    }

    public long getConversationId() {
        return conversationId;
    }

    public Date getDate() {
        return date;
    }

    public long getId() {
        return id;
    }

    public long getFolderType() {
        return folderType;
    }

    public abstract int getMessageType();

    public boolean isRead() {
        return read;
    }

    /**
     * The conversation id and the date are kept separately. Setting one never updates the other.
     */
    public void setConversationId(long conversationId) {
        this.conversationId = conversationId;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setFolderType(long folderType) {
        this.folderType = folderType;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
