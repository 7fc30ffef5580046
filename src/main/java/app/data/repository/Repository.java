/*
 * Generic store of Entity subtypes keyed by long id: lookups, update, delete and insert.
 */
package app.data.repository;

import app.model.Entity;

public interface Repository<TEntity extends Entity> {
    TEntity findById(long entityId);

    TEntity getById(long entityId);

    void update(TEntity value);

    void deleteById(long entityId);

    long insert(TEntity entity);
}
