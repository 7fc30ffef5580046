/*
 * Registered device record: guid, name, address, connection type, enabled flag, registration and
 * last sync dates, and an app version in two parts. The connection type is held both as its id,
 * which the constructors fill, and as an optional ConnectionType object, which stays null until
 * setConnectionType is called. Name, address, enabled flag, last sync date and version can be
 * changed afterwards; the guid and registration date cannot through this class.
 */
package app.model;

import java.util.Date;

public class RegisteredDevice extends Entity {
    private String guid;
    private String name;
    private ConnectionType connectionType;
    private String address;
    private long connectionTypeId;
    private boolean enabled;
    private Date lastSyncDate;
    private Date registeredDate;
    private int appMajorVersion;
    private int appMinorVersion;

    public RegisteredDevice(long entityId, String guid, String name, String address, long connectionTypeId, Date registeredDate, Date lastSyncDate, boolean enabled, int appMajorVersion, int appMinorVersion) {
        super(entityId);
        this.guid = guid;
        this.name = name;
        this.address = address;
        this.connectionTypeId = connectionTypeId;
        this.registeredDate = registeredDate;
        this.lastSyncDate = lastSyncDate;
        this.enabled = enabled;
        this.appMajorVersion = appMajorVersion;
        this.appMinorVersion = appMinorVersion;
    }

    /**
     * For a device not yet stored: the id is set to -1.
     */
    public RegisteredDevice(String guid, String name, String address, long connectionTypeId, Date registeredDate, Date lastSyncDate, boolean enabled, int appMajorVersion, int appMinorVersion) {
        this(-1, guid, name, address, connectionTypeId, registeredDate, lastSyncDate, enabled, appMajorVersion, appMinorVersion);
    }

    /**
     * Null until setConnectionType is called; the constructors set only the id.
     */
    public ConnectionType getConnectionType() {
        return this.connectionType;
    }

    public long getConnectionTypeId() {
        return this.connectionTypeId;
    }

    public String getAddress() {
        return this.address;
    }

    public String getGuid() {
        return this.guid;
    }

    public String getName() {
        return this.name;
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

    public int getAppMajorVersion() {
        return this.appMajorVersion;
    }

    public int getAppMinorVersion() {
        return this.appMinorVersion;
    }

    /**
     * Copies the object's id into connectionTypeId so the two agree after this call; value must
     * not be null, since its id is read first.
     */
    public void setConnectionType(ConnectionType value) {
        this.connectionTypeId = value.getEntityId();
        this.connectionType = value;
    }

    public void setAddress(String value) {
        this.address = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    public void setLastSyncDate(Date value) {
        this.lastSyncDate = value;
    }

    /**
     * The two parts of the version have no separate setters, so both are always written together.
     */
    public void setAppVersion(int appMajorVersion, int appMinorVersion) {
        this.appMajorVersion = appMajorVersion;
        this.appMinorVersion = appMinorVersion;
    }
}
