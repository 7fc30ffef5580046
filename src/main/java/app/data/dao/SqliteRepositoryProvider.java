/*
 * Hands out the four SQLite repositories through one ReflectiveRepositoryFactory set up with a
 * Context and an SQLiteOpenHelper, so every repository class named here must have a public
 * constructor taking exactly those two types in that order. The factory caches instances, so each
 * getter returns the same object on every call after the first success. Any failure to construct
 * is caught and turned into a null result, so callers must check for null.
 */
package app.data.dao;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import app.data.ReflectiveRepositoryFactory;
import app.data.repository.ConnectionTypeRepository;
import app.data.repository.OutputCommandRepository;
import app.data.repository.RegisteredDeviceOutputCommandRepository;
import app.data.repository.RegisteredDeviceRepository;
import app.data.repository.RepositoryFactory;
import app.data.repository.RepositoryProvider;
import app.model.ConnectionType;
import app.model.OutputCommand;
import app.model.RegisteredDevice;
import app.model.RegisteredDeviceOutputCommand;

public class SqliteRepositoryProvider implements RepositoryProvider {

    private final RepositoryFactory repositoryFactory;

    public SqliteRepositoryProvider(Context context, SQLiteOpenHelper databaseFactory) {
        // The order must match both the parameters array below and the repository constructors.
        Class[] parameterTypes = {
                Context.class,
                SQLiteOpenHelper.class,
        };
        Object[] parameters = {
                context,
                databaseFactory
        };
        // One factory per provider, so repositories are cached per provider, not across providers.
        this.repositoryFactory = new ReflectiveRepositoryFactory(parameterTypes, parameters);
    }

    @Override
    public RegisteredDeviceOutputCommandRepository getRegisteredDeviceOutputCommandRepository() {
        try {
            return repositoryFactory.getRepository(RegisteredDeviceOutputCommand.class, SqliteRegisteredDeviceOutputCommandRepository.class);

        } catch (Exception ex) {
            // the repository could not be created
        }
        // Reached only when construction threw; a later call tries again, since nothing was cached
        // on failure.
        return null;
    }

    @Override
    public OutputCommandRepository getOutputCommandRepository() {
        try {
            return repositoryFactory.getRepository(OutputCommand.class, SqliteOutputCommandRepository.class);

        } catch (Exception ex) {
            // the repository could not be created
        }
        return null;
    }

    @Override
    public RegisteredDeviceRepository getRegisteredDeviceRepository() {
        try {
            return repositoryFactory.getRepository(RegisteredDevice.class, RegisteredDeviceDao.class);

        } catch (Exception ex) {
            // the repository could not be created
        }
        return null;
    }

    @Override
    public ConnectionTypeRepository getConnectionTypeRepository() {
        try {
            return repositoryFactory.getRepository(ConnectionType.class, SqliteConnectionTypeRepository.class);

        } catch (Exception ex) {
            // the repository could not be created
        }
        return null;
    }
}
