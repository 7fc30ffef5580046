/*
 * Exercises the SQLite repositories under Robolectric. One test checks the seeded connection
 * types, then inserts a registered device, looks it up, lists it and deletes it. The other checks
 * that updating a device-to-command link's state leaves the link unsent. Each test builds its own
 * provider from the application context and DbHelper's shared instance.
 */
package app.data.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import app.data.repository.ConnectionTypeRepository;
import app.data.repository.RegisteredDeviceRepository;
import app.data.repository.RegisteredDeviceOutputCommandRepository;
import app.model.ConnectionType;
import app.model.OutputCommand;
import app.model.RegisteredDeviceOutputCommand;
import app.model.RegisteredDevice;
import java.util.Date;
import net.renlano.apps.desktopsmslite.database2.DbHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisteredDeviceDaoTest {
    @Test
    public void aDeviceIsInsertedFoundListedAndDeleted() {
        Context context = RuntimeEnvironment.getApplication();
        SqliteRepositoryProvider provider = new SqliteRepositoryProvider(context, DbHelper.getInstance(context));
        ConnectionTypeRepository types = provider.getConnectionTypeRepository();
        RegisteredDeviceRepository devices = provider.getRegisteredDeviceRepository();

        // The connection types BLTH, CABL and NETW must exist before anything is inserted, so the
        // database has to come seeded with them.
        assertEquals("Bluetooth", types.findByCode("BLTH").getDescription());
        assertEquals("CABL", types.findByCode("CABL").getCode());
        ConnectionType network = types.findByCode("NETW");

        // Counting first keeps the size checks relative, so devices already in the database do not
        // affect them.
        int before = devices.listAll().size();
        // The 2 and 5 are the app major and minor versions that are read back below.
        long id = devices.insert(new RegisteredDevice("dao-guid-1", "Desk", "/127.0.0.1", network.getEntityId(), new Date(1000), null, true, 2, 5));

        RegisteredDevice found = devices.findByGuid("dao-guid-1");
        assertEquals(id, found.getEntityId());
        assertEquals("Desk", found.getName());
        // findByGuid has to give back the connection type as a whole object, because its code NETW
        // is read from the found device.
        assertEquals("NETW", found.getConnectionType().getCode());
        assertEquals(2, found.getAppMajorVersion());
        assertEquals(5, found.getAppMinorVersion());
        assertEquals(before + 1, devices.listAll().size());

        devices.deleteById(id);
        assertNull(devices.findByGuid("dao-guid-1"));
        assertEquals(before, devices.listAll().size());
    }

    @Test
    public void aLinkNotYetSentIsStillUnsentAfterAnUpdate() {
        Context context = RuntimeEnvironment.getApplication();
        SqliteRepositoryProvider provider = new SqliteRepositoryProvider(context, DbHelper.getInstance(context));
        long device = provider.getRegisteredDeviceRepository().insert(new RegisteredDevice("dao-guid-2", "Desk", "/127.0.0.1",
                provider.getConnectionTypeRepository().findByCode("NETW").getEntityId(), new Date(1000), null, true, 2, 5));
        long command = provider.getOutputCommandRepository().insert(new OutputCommand(new Date(1000), 0, "cmd-guid", 100, new byte[] {1}));
        RegisteredDeviceOutputCommandRepository links = provider.getRegisteredDeviceOutputCommandRepository();
        // The link starts with state 0 and a null sent date.
        long link = links.insert(new RegisteredDeviceOutputCommand(device, command, 0, new Date(1000), null, null));

        RegisteredDeviceOutputCommand stored = links.findById(link);
        // The test requires that a state of -1 neither fills the sent date nor drops the link from
        // listUnsentAfter. With after-id -1 and limit 10, listUnsentAfter must return just this
        // one link for the new device.
        stored.setState(-1);
        links.update(stored);

        assertNull(links.findById(link).getSentDate());
        assertEquals(1, links.listUnsentAfter(device, -1, 10).size());
    }
}
