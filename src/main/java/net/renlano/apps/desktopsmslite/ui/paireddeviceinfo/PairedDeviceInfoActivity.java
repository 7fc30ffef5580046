/*
 * Shows the stored details of one registered device, looked up in the legacy database by the long
 * "id" intent extra. The details appear as a list of header and text rows followed by a remove
 * action. The activity binds DesktopSmsService in onStart and unbinds in onStop. The remove row
 * starts non-clickable and onServiceConnected enables it, so removal can only begin once a service
 * is available. RemoveDeviceClickListener and ConfirmRemoveListener read the package-visible
 * service and bound fields to perform the removal, and row clicks are forwarded to each ListItem's
 * own onItemClicked.
 */
package net.renlano.apps.desktopsmslite.ui.paireddeviceinfo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import app.model.RegisteredDevice;
import net.renlano.apps.desktopsmslite.DesktopSmsApp;
import net.renlano.apps.desktopsmslite.DesktopSmsService;
import net.renlano.apps.desktopsmslite.R;
import net.renlano.apps.desktopsmslite.database.DatabaseProvider;
import app.data.repository.RegisteredDeviceRepository;
import app.data.repository.RepositoryProvider;
import net.renlano.apps.desktopsmslite.ui.listitem.HeaderItem;
import net.renlano.apps.desktopsmslite.ui.listitem.ListItem;
import net.renlano.apps.desktopsmslite.ui.listitem.PropertyListAdapter;
import net.renlano.apps.desktopsmslite.ui.listitem.TextItem;
import net.renlano.apps.desktopsmslite.ui.listitem.TitledItem;
import net.renlano.apps.desktopsmslite.util.DateTicks;

public class PairedDeviceInfoActivity extends AppCompatActivity {

    private final static String TAG = "DeskSMS:pairinfo";

    private PropertyListAdapter adapter;
    private ListView listView;
    private long deviceId;
    /**
     * Package-visible so the remove listeners can reach it. It is set on connect and cleared to
     * null on disconnect.
     */
    DesktopSmsService service;
    /**
     * Kept as a field so onServiceConnected can make the row clickable after the list is built.
     */
    TextItem removeItem;
    /**
     * True between onServiceConnected and onServiceDisconnected. ConfirmRemoveListener checks it
     * before using service.
     */
    boolean bound = false;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            DesktopSmsService.LocalBinder binder = (DesktopSmsService.LocalBinder) service;
            PairedDeviceInfoActivity.this.service = binder.getService();
            // bound and service are set before the remove row becomes clickable, so they are in
            // place by the time a removal can be confirmed.
            bound = true;

            // Notifying the adapter redraws the remove row with its new clickable state. Without a
            // loaded device there is no list and no remove row.
            if (adapter != null) {
                removeItem.setClickable(true);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Runs when the connection to the service is lost. The remove row stays clickable, but
            // ConfirmRemoveListener then skips the removal and just finishes.
            bound = false;
            PairedDeviceInfoActivity.this.service = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paired_device_info);
        Toolbar toolbar = findViewById(R.id.licensing_overview_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Any exception while loading the device leaves the screen without a list; it is logged,
        // not rethrown.
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // Bundle.getLong returns 0 when there is no "id" key, and that 0 is then looked up
                // like any other id.
                deviceId = extras.getLong("id");

                RepositoryProvider databaseProvider = DatabaseProvider.getLegacyDatabase(this);
                RegisteredDeviceRepository registeredDevicesDao = databaseProvider.getRegisteredDeviceRepository();
                RegisteredDevice registeredDevice = registeredDevicesDao.getById(deviceId);

                // Set page title
                actionBar.setTitle(registeredDevice.getName());

                // Fill in device info
                ArrayList<ListItem> listItems = new ArrayList<>();

                HeaderItem devicePropertiesHeader = new HeaderItem(this);
                devicePropertiesHeader.setTitle(getString(R.string.paired_device_info_activity_text_paired_device_info_header));
                listItems.add(devicePropertiesHeader);

                // Each row pairs a string-resource title with one value from registeredDevice.
                TitledItem deviceNameItem = new TextItem(this);
                deviceNameItem.setTitle(getString(R.string.devices_device_name));
                deviceNameItem.setDescription(registeredDevice.getName());
                listItems.add(deviceNameItem);

                TitledItem deviceConnTypeItem = new TextItem(this);
                deviceConnTypeItem.setTitle(getString(R.string.connection_connection_type));
                deviceConnTypeItem.setDescription(registeredDevice.getConnectionType().getDescription());
                listItems.add(deviceConnTypeItem);

                TitledItem deviceAddressItem = new TextItem(this);
                deviceAddressItem.setTitle(getString(R.string.connection_device_address));
                deviceAddressItem.setDescription(registeredDevice.getAddress());
                listItems.add(deviceAddressItem);

                TitledItem deviceGuidItem = new TextItem(this);
                deviceGuidItem.setTitle(getString(R.string.connection_device_guid));
                deviceGuidItem.setDescription(registeredDevice.getGuid());
                listItems.add(deviceGuidItem);

                TitledItem deviceVersionItem = new TextItem(this);
                deviceVersionItem.setTitle(getString(R.string.connection_device_version));
                // Joins the major and minor version with a dot, e.g. 2 and 5 give "2.5".
                deviceVersionItem.setDescription(String.format("%s.%s",registeredDevice.getAppMajorVersion(),registeredDevice.getAppMinorVersion()));
                listItems.add(deviceVersionItem);

                TitledItem lastConnectedItem = new TextItem(this);
                lastConnectedItem.setTitle(getString(R.string.connection_last_connected));
                // The row titled as last connected shows the device's last sync date.
                lastConnectedItem.setDescription(DateTicks.formatDateTime(this,registeredDevice.getLastSyncDate()));
                listItems.add(lastConnectedItem);

                // Show action items
                HeaderItem actionOptionsHeader = new HeaderItem(this);
                actionOptionsHeader.setTitle(getString(R.string.text_options));
                listItems.add(actionOptionsHeader);

                removeItem = new TextItem(this);
                removeItem.setTitle(getString(R.string.paired_device_info_activity_text_remove_device));
                removeItem.setDescription(getString(R.string.paired_device_info_activity_text_remove_device_description));
                removeItem.setClickListener(new RemoveDeviceClickListener(this, registeredDevice));
                // Clickable only after the service connection arrives. Binding starts in onStart,
                // which runs after this list is built.
                removeItem.setClickable(false);
                listItems.add(removeItem);

                // Show device info
                listView = findViewById(android.R.id.list);
                adapter = new PropertyListAdapter(this, null, listItems);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The clicked item handles the click itself and is passed as both the
                        // handler and the original object.
                        ListItem listItem = (ListItem)parent.getAdapter().getItem(position);
                        listItem.onItemClicked(view, listItem);
                    }
                });
            }
        }
        catch(Exception e) {
            // The message and stack trace go to the log. The screen keeps its toolbar but shows no
            // rows.
            Log.e(TAG, "Failed to load the paired device: " + e.getMessage(), e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DesktopSmsApp.markServiceRunning();
    }

    @Override
    protected void onStart() {
        Log.v(TAG, "onStart");
        super.onStart();

        Log.d(TAG, "Bind DesktopSms service");
        Intent intent = new Intent(this, DesktopSmsService.class);
        // BIND_AUTO_CREATE starts the service if it is not running. Each bind in onStart is
        // matched by the unbind in onStop.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        Log.v(TAG, "onStop");
        super.onStop();

        Log.d(TAG, "Unbind DesktopSms service");
        // Unbinding does not call onServiceDisconnected, so bound and service keep their last
        // values after onStop until the next connection replaces them.
        if (serviceConnection != null)
            unbindService(serviceConnection);
    }
}
