package net.renlano.apps.desktopsmslite.smsmms;

import net.renlano.apps.desktopsmslite.model.Message;

import java.util.List;

/**
 * The messages stored since the last known SMS and MMS ids, with the newest id of each kind, or
 * -1 where none of that kind was found.
 */
public class SmsMmsUpdate {
    private final List<Message> messages;
    private final long latestSmsId;
    private final long latestMmsId;

    public SmsMmsUpdate(List<Message> messages, long latestSmsId, long latestMmsId) {
        this.messages = messages;
        this.latestSmsId = latestSmsId;
        this.latestMmsId = latestMmsId;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public long getLatestSmsId() {
        return latestSmsId;
    }

    public long getLatestMmsId() {
        return latestMmsId;
    }
}
