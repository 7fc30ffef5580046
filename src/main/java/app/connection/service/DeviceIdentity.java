package app.connection.service;

/**
 * The id and type are fixed. Guid and name stay null until set. Equality is by object identity.
 */
public class DeviceIdentity {
    private final String deviceId;
    private final ConnectionType type;
    private String guid;
    private String name;

    public DeviceIdentity(String deviceId, ConnectionType type) {
        this.deviceId = deviceId;
        this.type = type;
    }

    public ConnectionType getType() {
        return type;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setName(String name) {
        this.name = name;
    }
}
