/*
 * Creates repositories by reflection and keeps one instance per repository class. Each class is
 * built through its public constructor whose parameter types match the array given here, using the
 * fixed argument array, so every repository gets the same constructor arguments.
 */
package app.data;

import app.data.repository.Repository;
import app.data.repository.RepositoryFactory;
import app.model.Entity;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.util.concurrent.ConcurrentHashMap;

public class ReflectiveRepositoryFactory implements
        RepositoryFactory {

    private final Object[] constructorArgs;
    private final Class[] constructorParamTypes;
    private final ConcurrentHashMap<Type, Object> instances;

    public ReflectiveRepositoryFactory(Class[] constructorParamTypes, Object[] constructorArgs) {
        this.instances = new ConcurrentHashMap<>();
        this.constructorParamTypes = constructorParamTypes;
        this.constructorArgs = constructorArgs;
    }

    @Override
    public <TEntity extends Entity, TRepository extends Repository<TEntity>> TRepository getRepository(Class<TEntity> entityType, Class<TRepository> repositoryType) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        // The lock-free read serves a cached instance; only a miss takes the lock.
        if (this.instances.get(repositoryType) != null) {
            //noinspection unchecked
            return (TRepository) this.instances.get(repositoryType);
        }

        synchronized (this) {
            // Checked again under the lock, so two threads that miss together still create one
            // instance.
            if (this.instances.get(repositoryType) == null) {
                Constructor<TRepository> constructor = repositoryType.getConstructor(constructorParamTypes);
                this.instances.put(repositoryType, constructor.newInstance(constructorArgs));
            }
            return (TRepository) this.instances.get(repositoryType);
        }
    }
}
