package app.model;

import java.util.Date;

/**
 * No constructor sets connectionType, so it stays null until setConnectionType is called.
 */
public class RegisteredDevice extends Entity {
    private String name;
    private String guid;
    private ConnectionType connectionType;
    private String address;
    private long lastSeenTime;
    private boolean enabled;
    private Date lastSyncDate;
    private Date registeredDate;
    private int status;
    private int retryCount;

    public RegisteredDevice(long entityId, String name, String guid, String address, long lastSeenTime, Date registeredDate, Date lastSyncDate, boolean enabled, int status, int retryCount) {
        super(entityId);
        this.name = name;
        this.guid = guid;
        this.address = address;
        this.lastSeenTime = lastSeenTime;
        this.registeredDate = registeredDate;
        this.lastSyncDate = lastSyncDate;
        this.enabled = enabled;
        this.status = status;
        this.retryCount = retryCount;
    }

    /**
     * Uses id -1 for a device not yet inserted.
     */
    public RegisteredDevice(String name, String guid, String address, long lastSeentime, Date registeredDate, Date lastSyncDate, boolean enabled, int status, int retryCount) {
        this(-1, name, guid, address, lastSeentime, registeredDate, lastSyncDate, enabled, status, retryCount);
    }

    public ConnectionType getConnectionType() {
        return this.connectionType;
    }

    public long getLastSeenTime() {
        return this.lastSeenTime;
    }

    public String getAddress() {
        return this.address;
    }

    public String getName() {
        return this.name;
    }

    public String getGuid() {
        return this.guid;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public Date getLastSyncDate() {
        return this.lastSyncDate;
    }

    public Date getRegisteredDate() {
        return this.registeredDate;
    }

    public int getStatus() {
        return this.status;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public void setConnectionType(ConnectionType value) {
        this.lastSeenTime = value.getEntityId();
        this.connectionType = value;
    }

    public void setAddress(String value) {
        this.address = value;
    }

    public void setGuid(String value) {
        this.guid = value;
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    public void setLastSyncDate(Date value) {
        this.lastSyncDate = value;
    }

    /**
     * Status and retry count have no separate setters, so both are always written together.
     */
    public void setStatusAndRetryCount(int status, int retryCount) {
        this.status = status;
        this.retryCount = retryCount;
    }
}
