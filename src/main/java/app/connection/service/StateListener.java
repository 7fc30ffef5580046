/*
 * Notified of a device's new connection state, along with a message.
 */
package app.connection.service;

public interface StateListener {
    void onStateChanged(DeviceIdentity deviceIdentity, ConnectionState state, String message);
}
