package app.connection.service;

import net.example.libs.intercom.icl.devices.Device;

/**
 * Holds values as passed in. The devices iterable is kept by reference, not copied.
 */
public class DeviceListing {
    private final long timestamp;
    private final int port;
    private final int flags;
    private final Iterable<Device> devices;

    public DeviceListing(long timestamp, int port, int flags, Iterable<Device> devices) {
        this.timestamp = timestamp;
        this.port = port;
        this.flags = flags;
        this.devices = devices;
    }

    public int getPort() {
        return port;
    }

    public int getFlags() {
        return flags;
    }

    public Iterable<Device> getDevices() {
        return devices;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
