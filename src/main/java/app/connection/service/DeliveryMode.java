/*
 * Which devices an outgoing command is meant to reach.
 */
package app.connection.service;

public enum DeliveryMode {
    ConnectedDeviceOnlineDelivery, ConnectedDeviceOfflineDelivery, AllRegisteredDevicesDelivery
}
