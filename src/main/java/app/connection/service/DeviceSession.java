/*
 * Holds the registered device id, the app major and minor version and the hello parameters of one
 * device session. Each field is final and set once in the constructor, and each getter returns its
 * field unchanged.
 */
package app.connection.service;

import app.icl.data.KeyValue;

/**
 * Holds values as passed in. The parameters iterable is kept by reference, not copied.
 */
public class DeviceSession {
    private final long registeredDeviceId;
    private final int appMajorVersion;
    private final int appMinorVersion;
    private final Iterable<KeyValue> parameters;

    public DeviceSession(long registeredDeviceId, int appMajorVersion, int appMinorVersion, Iterable<KeyValue> parameters) {
        this.registeredDeviceId = registeredDeviceId;
        this.appMajorVersion = appMajorVersion;
        this.appMinorVersion = appMinorVersion;
        // There is no null check here, so a null parameters value is stored and getParameters
        // returns null.
        this.parameters = parameters;
    }

    public int getAppMajorVersion() {
        return appMajorVersion;
    }

    public int getAppMinorVersion() {
        return appMinorVersion;
    }

    public Iterable<KeyValue> getParameters() {
        return parameters;
    }

    public long getRegisteredDeviceId() {
        return registeredDeviceId;
    }
}
