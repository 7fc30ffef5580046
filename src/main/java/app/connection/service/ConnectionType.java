/*
 * The three transports that a device connection can use.
 */
package app.connection.service;

public enum ConnectionType {
    Bluetooth,
    Network,
    Cable
}
