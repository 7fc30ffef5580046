package app.connection.service;

import app.icl.data.KeyValue;

/**
 * Holds values as passed in. The devices iterable is kept by reference, not copied.
 */
public class DeviceListing {
    private final long timestamp;
    private final int port;
    private final int flags;
    private final Iterable<KeyValue> devices;

    public DeviceListing(long timestamp, int port, int flags, Iterable<KeyValue> devices) {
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

    public Iterable<KeyValue> getDevices() {
        return devices;
    }

    public long getRegisteredDeviceId() {
        return timestamp;
    }
}
