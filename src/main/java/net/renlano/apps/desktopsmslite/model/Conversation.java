/*
 * Each field has a plain getter and setter with no checks. The constructor and setContacts keep
 * the given Contact array itself, so later changes to that array show through getContacts, and the
 * Date is held by reference in the same way.
 */
package net.renlano.apps.desktopsmslite.model;

import java.util.Date;

/**
 * Mutable summary of one conversation. The no-argument constructor leaves contacts, date and
 * snippet null, id and messageCount 0, and read false.
 */
public class Conversation {
    private long id;
    private boolean read;
    private Date date;
    private int messageCount;
    private String snippet;

    private Contact[] contacts;

    public Conversation() {
    }

    /**
     * Parameter order differs from the field order: contacts comes second, between id and read.
     */
    public Conversation(long id, Contact[] contacts, boolean read, Date date, int messageCount, String snippet) {
        this.id = id;
        this.contacts = contacts;
        this.read = read;
        this.date = date;
        this.messageCount = messageCount;
        this.snippet = snippet;
    }

    public Date getDate() {
        return date;
    }

    public long getId() {
        return id;
    }

    public String getSnippet() {
        return snippet;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public boolean isRead() {
        return read;
    }

    public Contact[] getContacts() {
        return contacts;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setContacts(Contact[] contacts) {
        this.contacts = contacts;
    }
}
