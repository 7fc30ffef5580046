/*
 * Single access point for the four repositories the data layer defines, one getter each.
 */
package app.data.repository;

public interface RepositoryProvider {
    RegisteredDeviceOutputCommandRepository getRegisteredDeviceOutputCommandRepository();
    OutputCommandRepository getOutputCommandRepository();
    RegisteredDeviceRepository getRegisteredDeviceRepository();
    ConnectionTypeRepository getConnectionTypeRepository();
}
