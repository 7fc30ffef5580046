/*
 * Contract for producing a repository for an entity type; creation may fail with the reflection
 * exceptions declared on its one method.
 */
package app.data.repository;

import app.model.Entity;

import java.lang.reflect.InvocationTargetException;

public interface RepositoryFactory {
    <TEntity extends Entity, TRepository extends Repository<TEntity>> TRepository getRepository(Class<TEntity> entityType, Class<TRepository> repositoryType) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException;
}
