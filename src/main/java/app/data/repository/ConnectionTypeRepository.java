/*
 * Connection type store with an added lookup by its code value.
 */
package app.data.repository;

import app.model.ConnectionType;

public interface ConnectionTypeRepository extends Repository<ConnectionType> {
    ConnectionType findByCode(String code);
}
