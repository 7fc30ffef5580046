package net.renlano.apps.desktopsmslite.calllog;

import net.renlano.apps.desktopsmslite.database.sms.CallLogEntry;

import java.util.List;

/**
 * The call log entries added since a known id, and the newest id among them (-1 when none).
 */
public class CallLogUpdate {
    private final List<CallLogEntry> items;
    private final long lastId;

    public CallLogUpdate(List<CallLogEntry> items, long lastId) {
        this.items = items;
        this.lastId = lastId;
    }

    public List<CallLogEntry> getItems() {
        return items;
    }

    public long getLastId() {
        return lastId;
    }
}
