package app.connection.service;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Streams are stored as given; this class never opens or closes them, and subclasses define close().
 */
public abstract class StreamConnection {
    private final DeviceIdentity device;
    private final InputStream inputStream;
    private final OutputStream outputStream;

    public StreamConnection(DeviceIdentity device, InputStream inputStream, OutputStream outputStream) {
        this.device = device;
        this.inputStream = inputStream;
        this.outputStream = outputStream;
    }

    public abstract void close();

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public DeviceIdentity getDevice() {
        return device;
    }
}
