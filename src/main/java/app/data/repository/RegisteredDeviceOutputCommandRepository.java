/*
 * Store for device-to-command links, adding a lookup by device id and command guid and a paged
 * list of unsent links.
 */
package app.data.repository;

import app.model.RegisteredDeviceOutputCommand;

import java.util.List;

public interface RegisteredDeviceOutputCommandRepository extends Repository<RegisteredDeviceOutputCommand> {
    RegisteredDeviceOutputCommand findByRegisteredDeviceAndGuid(long registeredDeviceId, String objectGuid);
    List<RegisteredDeviceOutputCommand> listUnsentAfter(long registeredDeviceId, long afterLocalId, int count);
}
