package net.renlano.apps.desktopsmslite.model;

import java.util.Date;

/**
 * Common fields of an SMS or MMS message. Subclasses report their kind through getMessageType:
 * SmsMessage2 returns 0 and MmsMessage returns 1.
 */
public abstract class Message {
    private long id;
    private long timestamp;
    private long threadId;
    private boolean incoming;

    private Date date;

    protected Message() {
    }

    /**
     * This parameter order (threadId before incoming, date last) differs from the subclass
     * constructors, so check argument positions when calling it.
     */
    protected Message(long id, long timestamp, long threadId, boolean incoming, Date date) {
        this.id = id;
        this.timestamp = timestamp;
        this.threadId = threadId;
        this.incoming = incoming;
        this.date = date;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Date getDate() {
        return date;
    }

    public long getId() {
        return id;
    }

    public long getThreadId() {
        return threadId;
    }

    public abstract int getMessageType();

    public boolean isIncoming() {
        return incoming;
    }

    /**
     * The timestamp and the date are kept separately. Setting one never updates the other.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    public void setIncoming(boolean incoming) {
        this.incoming = incoming;
    }
}
