/*
 * Builds a settings screen as a list of header, checkbox and text items handed to a
 * PropertyListAdapter, and sends each list click to the clicked item's own onItemClicked. The
 * activity binds to DesktopSmsService in onStart and unbinds in onStop; the service field is
 * filled only by the connection callback, so each handler that uses it checks for null first.
 * Toggling the foreground checkbox, tapping reset connection and getting a permission result each
 * call into the bound service when it is present. onResume and onPause report entering and leaving
 * the foreground to DesktopSmsApp.
 */
package net.renlano.apps.desktopsmslite.ui.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import app.connection.service.PairingPreferences;
import net.renlano.apps.desktopsmslite.BuildConfig;
import net.renlano.apps.desktopsmslite.DesktopSmsApp;
import net.renlano.apps.desktopsmslite.DesktopSmsService;
import net.renlano.apps.desktopsmslite.R;
import net.renlano.apps.desktopsmslite.UserPrefs;
import net.renlano.apps.desktopsmslite.ui.OnValueChangedListener;
import net.renlano.apps.desktopsmslite.ui.listitem.CheckboxItem;
import net.renlano.apps.desktopsmslite.ui.listitem.HeaderItem;
import net.renlano.apps.desktopsmslite.ui.listitem.ListItem;
import net.renlano.apps.desktopsmslite.ui.listitem.PermissionHelper;
import net.renlano.apps.desktopsmslite.ui.listitem.PropertyListAdapter;
import net.renlano.apps.desktopsmslite.ui.listitem.TextItem;
import net.renlano.apps.desktopsmslite.ui.listitem.TitledItem;

public class DesktopSmsSettingsActivity extends AppCompatActivity {

    private static final String LOG_TAG = "DeskSMS:settings";

    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected, so click handlers
     * and the permission callback must test it before use.
     */
    DesktopSmsService service;
    boolean serviceBound = false;

    private ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder iBinder)
        {
            // The cast assumes the service returns its LocalBinder, which only works when it runs
            // in this same process; any other binder type would throw ClassCastException here.
            DesktopSmsService.LocalBinder binder = (DesktopSmsService.LocalBinder) iBinder;
            service = binder.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0)
        {
            // Android calls this when the service's connection is lost unexpectedly, not on a
            // normal unbindService, so clearing the reference here is what keeps later clicks from
            // calling into a dead service.
            serviceBound = false;
            service = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_desktopsms_settings);

        Toolbar toolbar = findViewById(R.id.licensing_overview_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The toolbar was installed as the support action bar just above, which is why
        // getSupportActionBar is used without a null check.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.desktopsms_settings_title));

        // Items are shown in the order they are added, so each header must be added before the
        // items of its group.
        ArrayList<ListItem> items = new ArrayList<>();

        final HeaderItem notificationHeader = new HeaderItem(this);
        notificationHeader.setTitle(getString(R.string.desktopsms_settings_notifications_title));
        items.add(notificationHeader);

        // Each checkbox gets a preference key and its default value; this first one takes both
        // from PairingPreferences, the next two from UserPrefs.
        TitledItem playOnConnectionItem = new CheckboxItem(this, PairingPreferences.PREF_PLAY_NOTIFICATION, PairingPreferences.DEFAULT_PLAY_NOTIFICATION);
        playOnConnectionItem.setTitle(getString(R.string.desktopsms_settings_play_notification_on_connection_title));
        playOnConnectionItem.setDescription(getString(R.string.desktopsms_settings_play_notification_on_connection_text));
        items.add(playOnConnectionItem);

        TitledItem playOnMessageSentItem = new CheckboxItem(this, UserPrefs.PREF_PLAY_NOTIFICATION_ON_MESSAGE_SENT, UserPrefs.PLAY_NOTIFICATION_DEFAULT);
        playOnMessageSentItem.setTitle(getString(R.string.desktopsms_settings_play_notification_on_message_sent_title));
        playOnMessageSentItem.setDescription(getString(R.string.desktopsms_settings_play_notification_on_message_sent_text));
        items.add(playOnMessageSentItem);

        final HeaderItem backgroundServiceHeader = new HeaderItem(this);
        backgroundServiceHeader.setTitle(getString(R.string.desktopsms_settings_background_service_title));
        items.add(backgroundServiceHeader);

        CheckboxItem keepOnForegroundItem = new CheckboxItem(this, UserPrefs.PREF_KEEP_SERVICE_ON_FOREGROUND, UserPrefs.KEEP_SERVICE_ON_FOREGROUND_DEFAULT);
        keepOnForegroundItem.setTitle(getString(R.string.desktopsms_settings_background_service_foreground_title));
        keepOnForegroundItem.setDescription(getString(R.string.desktopsms_settings_background_service_foreground_text));
        // The listener does not pass the new value on; it asks the service to recompute its
        // foreground state itself. When no service is bound the call is skipped.
        keepOnForegroundItem.setOnToggleListener(new OnValueChangedListener() {
            @Override
            public void onValueChanged(Object value, boolean checked) {
                if(service != null){
                    service.updateForegroundState(getApplicationContext());
                }
            }
        });
        items.add(keepOnForegroundItem);

        // Runtime permission requests exist from API 23 (M); on older versions the whole
        // permissions section, header included, is left out of the list.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // PERMISSIONS HEADER
            final HeaderItem permissionsHeader = new HeaderItem(this);
            permissionsHeader.setTitle(getString(R.string.desktopsms_settings_permissions_title));
            items.add(permissionsHeader);

            // CHECK PERMISSIONS
            TextItem checkPermissionsItem = new TextItem(this);
            checkPermissionsItem.setTitle(getString(R.string.desktopsms_settings_permissions_check_permissions_title));
            checkPermissionsItem.setDescription(getString(R.string.desktopsms_settings_permissions_check_permissions_text));
            checkPermissionsItem.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All granted is said only after requestMissingPermissions returns true.
                    if (PermissionHelper.requestMissingPermissions(DesktopSmsSettingsActivity.this)) {
                        PermissionHelper.showPermissionsGrantedDialog(DesktopSmsSettingsActivity.this);
                    }
                }
            });
            items.add(checkPermissionsItem);
        }

        // SYSTEM STUFF HEADER
        final HeaderItem appSystemHeader = new HeaderItem(this);
        appSystemHeader.setTitle(getString(R.string.desktopsms_settings_app_system_header));
        items.add(appSystemHeader);

        // RESET CONNECTION
        TextItem resetConnectionItem = new TextItem(this);
        resetConnectionItem.setTitle(getString(R.string.desktopsms_settings_reset_connection_title));
        resetConnectionItem.setDescription(getString(R.string.desktopsms_settings_reset_connection_text));
        resetConnectionItem.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the service is bound, or after it went away, there is no connection here
                // to reset.
                if (service != null) {
                    service.disconnectDevice();
                    // The toast is built with the service's application context rather than the
                    // activity, which is about to finish.
                    Toast.makeText(service.getApplicationContext(), "Connection reset", Toast.LENGTH_SHORT).show();
                }
                // finish runs whether or not a service was bound, so a tap on this item always
                // closes the settings screen.
                finish();
            }
        });
        items.add(resetConnectionItem);

        // APP VERSION
        TitledItem appVersionItem = new TextItem(this);
        appVersionItem.setTitle(getString(R.string.desktopsms_settings_app_version_title));
        // Shown as version name and code, e.g. "1.9.0 (20)".
        appVersionItem.setDescription(String.format("%s (%s)", BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE));
        items.add(appVersionItem);

        // DEVICE INFO
        TitledItem deviceInfoItem = new TextItem(this);
        deviceInfoItem.setTitle(getString(R.string.desktopsms_settings_device_info_title));
        // If building the string throws, the item still shows a fixed fallback text, so the list
        // is never missing this row.
        try {
            deviceInfoItem.setDescription(String.format("%s (%s)", Build.MANUFACTURER, Build.MODEL));
        } catch (Exception e) {
            // fail silently...
            deviceInfoItem.setDescription("failed to get device info...");
        }
        items.add(deviceInfoItem);

        // The layout must contain a ListView with the platform id android.R.id.list; the adapter
        // is given null as its second argument and the items list built above.
        ListView listView = findViewById(android.R.id.list);
        ListAdapter adapter = new PropertyListAdapter(this, null, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter was built from the items list, so each entry can be cast to
                // ListItem; the item receives both the clicked view and itself and decides what a
                // click does.
                Adapter listAdapter = parent.getAdapter();
                ListItem listItem = (ListItem) listAdapter.getItem(position);
                listItem.onItemClicked(view, listItem);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with enterForeground in onResume, so DesktopSmsApp sees the screen as foreground
        // only while it is resumed.
        DesktopSmsApp.exitForeground();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only PermissionHelper.REQUEST_CODE is handled here; any other code goes only to super.
        if(requestCode == PermissionHelper.REQUEST_CODE) {
            if(service != null) {
                // The service is told to re-register its observers before the result is judged,
                // whether or not every permission was granted.
                service.reregisterObservers();
            }
            // take an action depending on if permissions are granted now or not..
            if (!PermissionHelper.allGranted(permissions, grantResults)) {
                // The warning is shown with false as its second argument when any requested
                // permission was refused; the granted dialog is shown only when all were.
                PermissionHelper.showPermissionWarning(this, false);
            } else {
                PermissionHelper.showPermissionsGrantedDialog(this);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DesktopSmsApp.enterForeground();
        // Called on every resume, after enterForeground, not only the first time the screen opens.
        DesktopSmsApp.markServiceRunning();
    }

    @Override
    protected void onStart()
    {
        Log.d(LOG_TAG, "onStart");
        super.onStart();
        Log.d(LOG_TAG, "Bind DesktopSms service");
        // BIND_AUTO_CREATE creates the service if it is not already running; the connection
        // callback then fills the service field asynchronously, so it may still be null while the
        // list is first shown.
        bindService(new Intent(this, DesktopSmsService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop()
    {
        Log.d(LOG_TAG, "onStop");
        super.onStop();
        Log.d(LOG_TAG, "Unbind DesktopSms service");

        if(serviceConnection != null) {
            // This undoes the bindService made in onStart, so binding and unbinding stay paired
            // across each start and stop of the activity.
            unbindService(serviceConnection);
        }
    }
}
