package net.renlano.apps.desktopsmslite;

/**
 * The newest call log, MMS and SMS ids already sent to the connected desktop. A field that was
 * never set reads as 0.
 */
public class SyncState {
    private long lastCallLogId;
    private long lastMmsId;
    private long lastSmsId;

    public long getLastCallLogId() {
        return lastCallLogId;
    }

    public long getLastMmsId() {
        return lastMmsId;
    }

    public long getLastSmsId() {
        return lastSmsId;
    }

    public void setLastCallLogId(long lastCallLogId) {
        this.lastCallLogId = lastCallLogId;
    }

    public void setLastMmsId(long lastMmsId) {
        this.lastMmsId = lastMmsId;
    }

    public void setLastSmsId(long lastSmsId) {
        this.lastSmsId = lastSmsId;
    }
}
