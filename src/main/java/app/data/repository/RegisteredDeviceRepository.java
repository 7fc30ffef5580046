package app.data.repository;

import app.model.RegisteredDevice;

import java.util.List;

/**
 * Device store that adds a full listing and a lookup by guid.
 */
public interface RegisteredDeviceRepository extends Repository<RegisteredDevice> {
    List<RegisteredDevice> listAll();

    RegisteredDevice findByGuid(String guid);
}
