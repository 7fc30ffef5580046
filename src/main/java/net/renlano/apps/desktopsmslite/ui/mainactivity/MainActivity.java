/*
 * Drives the app's main screen: a single list of rows showing this device's name and pairing
 * visibility, the network status, the license status and the paired devices, plus a navigation
 * drawer. onStart binds DesktopSmsService and registers the broadcast receivers, and onStop
 * unbinds and unregisters them. Once the binding arrives, the service reference feeds the
 * paired-device rows, the license rows, the foreground state and discovery. Pair requests arrive
 * either as broadcasts or as launch intents, and the answer goes back as an ordered result
 * broadcast. On first run a chain of three dialogs, each opened from the previous one's dismiss
 * listener, runs before missing permissions are requested.
 */
package net.renlano.apps.desktopsmslite.ui.mainactivity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import app.connection.service.ConnectionState;
import app.connection.service.ConnectionTypes;
import app.connection.service.DeviceIdentity;
import app.connection.service.PairingPreferences;
import app.model.RegisteredDevice;
import app.data.DeviceSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.renlano.apps.desktopsmslite.AppConstants;
import net.renlano.apps.desktopsmslite.AppPrefs;
import net.renlano.apps.desktopsmslite.DesktopSmsApp;
import net.renlano.apps.desktopsmslite.DesktopSmsService;
import net.renlano.apps.desktopsmslite.R;
import net.renlano.apps.desktopsmslite.UserPrefs;
import net.renlano.apps.desktopsmslite.database.DatabaseProvider;
import net.renlano.apps.desktopsmslite.license.LicenseLevel;
import net.renlano.apps.desktopsmslite.ui.OnValueChangedListener;
import net.renlano.apps.desktopsmslite.ui.listitem.AlertHelper;
import net.renlano.apps.desktopsmslite.ui.listitem.CheckboxItem;
import net.renlano.apps.desktopsmslite.ui.listitem.HeaderItem;
import net.renlano.apps.desktopsmslite.ui.listitem.ListItem;
import net.renlano.apps.desktopsmslite.ui.listitem.PermissionHelper;
import net.renlano.apps.desktopsmslite.ui.listitem.PropertyListAdapter;
import net.renlano.apps.desktopsmslite.ui.listitem.TextItem;
import net.renlano.apps.desktopsmslite.ui.licensing.LicenseUtils;
import net.renlano.apps.desktopsmslite.ui.licensing.LicensingOverviewActivity;
import net.renlano.apps.desktopsmslite.ui.paireddeviceinfo.PairedDeviceInfoActivity;
import net.renlano.apps.desktopsmslite.ui.settings.DesktopSmsSettingsActivity;
import net.renlano.apps.desktopsmslite.util.NetworkUtils;

/**
 * The service reference is null until onServiceConnected runs and is reset on disconnection, so
 * the callbacks below that can run outside that window check it for null before use.
 */
public class MainActivity extends AppCompatActivity {
  private static final String logTag = "DeskSMS:main";
  // Layout fields
  private DrawerLayout drawerLayout;
  /**
   * Stays null until buildDeviceList runs in onCreate; refreshDeviceList does nothing while it is
   * null.
   */
  private PropertyListAdapter deviceAdapter;
  /**
   * Holds the pair request dialog shown last; onPause treats a dialog still held here as rejected
   * and clears the field.
   */
  private PairRequestDialog pairRequestDialog;
  /**
   * Backing rows for deviceAdapter. The fixed rows are added first by buildDeviceList, and
   * paired-device rows are appended after the paired-devices header, so they can be removed and
   * re-added without touching the fixed rows.
   */
  List<ListItem> items = new ArrayList<>();
  // UI elements
  private TextItem networkItem;
  private HeaderItem licenseHeader;
  private TextItem licenseItem;
  /**
   * Paired-device rows keyed by device GUID. It mirrors the paired rows in items so a connection
   * state broadcast can find its row; clearDeviceItems empties both together.
   */
  private HashMap<String, PairedDeviceItem> deviceItems = new HashMap<>();
  // Service
  private DesktopSmsService service;
  private boolean serviceBound = false;
  /**
   * Set by onResume when the foreground state must be applied but the service is not bound yet;
   * onServiceConnected applies it and clears the flag.
   */
  private boolean startServiceOnConnect = false;
  // Broadcast receivers
  private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
    public void onReceive(Context context, Intent intent) {
      Log.d(logTag, "Wi-Fi state change received.");
      // Update UI
      String[] status = NetworkUtils.getNetworkStatus(getApplicationContext());
      networkItem.setTitle(status[0]);
      networkItem.setDescription(status[1]);
      deviceAdapter.notifyDataSetChanged();
    }
  };
  private BroadcastReceiver licensingReceiver = new BroadcastReceiver() {
    public void onReceive(Context context, Intent intent) {
      updateLicensingItems();
    }
  };
  private BroadcastReceiver pairRequestReceiver  = new BroadcastReceiver() {
    @Override
    public void onReceive(Context ctx, Intent intent) {
      Log.d(logTag, "Pair request received.");
      // Missing extras fall back to "unknown" so the dialog always has text to show.
      String deviceName = "unknown";
      String connectionTypeName = "unknown";
      if(intent.getStringExtra("deviceName") != null) {
        deviceName = intent.getStringExtra("deviceName");
      }
      if(intent.getStringExtra("connectionTypeName") != null) {
        connectionTypeName = intent.getStringExtra("connectionTypeName");
      }

      // A broadcast arriving while this screen is registered plays the user alert; the
      // launch-intent path passes false instead.
      showPairRequestDialog(deviceName, connectionTypeName, true);
    }
  };
  /**
   * Dismisses the open pair request dialog.
   */
  private BroadcastReceiver pairDismissReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context ctx, Intent intent) {
      // Null when no pair request dialog has been shown in this instance.
      if(pairRequestDialog != null) {
        pairRequestDialog.dismiss();
      }
    }
  };
  private BroadcastReceiver connectionStateReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context ctx, Intent intent) {
      ConnectionState connectionState = (ConnectionState)intent.getSerializableExtra("connectionState");
      String deviceGuid = intent.getStringExtra("deviceGuid");
      // The row is updated only when both extras are present and the GUID matches a listed row;
      // otherwise the method returns early without refreshing the adapter.
      if(connectionState != null && deviceGuid != null) {
        PairedDeviceItem deviceItem = deviceItems.get(deviceGuid);
        if (deviceItem != null) {
          // Update connection state of this individual paired device
          RegisteredDevice device = DatabaseProvider.getLegacyDatabase(ctx).getRegisteredDeviceRepository().findByGuid(deviceGuid);
          // Only ConnectionState.Connected marks the row as connected; every other state shows it
          // as not connected.
          deviceItem.setConnected(connectionState == ConnectionState.Connected);
          if(device != null) {
            deviceItem.setName(device.getName());
            deviceItem.setLastConnected(device.getLastSyncDate());
          }
        } else {
          return;
        }
      } else {
        return;
      }
      deviceAdapter.notifyDataSetChanged();
    }
  };
  private BroadcastReceiver deviceListReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context ctx, Intent intent) {
      refreshDeviceList();
    }
  };
  private ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
      DesktopSmsService.LocalBinder localBinder = (DesktopSmsService.LocalBinder) service;
      MainActivity.this.service = localBinder.getService();
      MainActivity.this.serviceBound = true;
      refreshDeviceList();
      MainActivity.this.service.refreshLicense();
      updateLicensingItems();

      // Applies a foreground state update that onResume deferred because the service was not bound
      // at that point.
      if(startServiceOnConnect == true) {
        MainActivity.this.service.updateForegroundState(getApplicationContext());
        startServiceOnConnect = false;
      }

      MainActivity.this.service.startDiscovery();
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
      // Clearing the reference makes the null checks elsewhere skip service calls until the next
      // connection.
      MainActivity.this.serviceBound = false;
      MainActivity.this.service = null;
    }
  };

  /**
   * Each register method below is paired with an unregister method called from onStop, so
   * receivers live only between onStart and onStop.
   */
  private void registerLicensingReceiver() {
    registerReceiver(licensingReceiver, new IntentFilter("net.renlano.apps.desktopsmsliteLICENSING_CHANGED"));
    Log.d(logTag, "Licensing changed listener registered.");
  }

  private void registerPairDismissReceiver() {
    registerReceiver(pairDismissReceiver, new IntentFilter("net.renlano.libs.intercomlib.COM_PAIR_REQUEST_DISMISS"));
    Log.d(logTag, "Pair request dismiss listener registered.");
  }

  private void registerPairRequestReceiver() {
    registerReceiver(pairRequestReceiver, new IntentFilter("net.renlano.libs.intercomlib.COM_PAIR_REQUEST"));
    Log.d(logTag, "Pair request listener registered.");
  }

  private void registerWifiStateReceiver() {
    registerReceiver(wifiStateReceiver, new IntentFilter("net.renlano.libs.intercomlib.COM_WIFI_STATE_CHANGED"));
    Log.d(logTag, "Wifi state change receiver registered.");
  }

  /**
   * First wizard page. Any dismissal, whether by the button or by back, fires dismissListener,
   * which opens the next page.
   */
  private void showFirstRunWizard(Context ctx, DialogInterface.OnDismissListener dismissListener) {
    AlertDialog.Builder wizard1Builder = new AlertDialog.Builder(ctx)
            .setTitle(ctx.getText(R.string.main_activity_first_run_wizard_title))
            .setMessage(String.valueOf(ctx.getText(R.string.main_activity_first_run_wizard_page1_text)))
            .setPositiveButton(ctx.getText(R.string.next),new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
              }
            })
            .setOnDismissListener(dismissListener);

    wizard1Builder.show();
  }
  /**
   * Second wizard page. Both buttons store PREF_KEEP_SERVICE_ON_FOREGROUND and ask a bound service
   * to apply it. If the service is not bound yet, the choice is only stored.
   */
  private void showFirstRunServicePage(Context ctx, DialogInterface.OnDismissListener dismissListener) {
    AlertDialog.Builder wizard2Builder = new AlertDialog.Builder(ctx)
            .setTitle(ctx.getText(R.string.main_activity_first_run_wizard_page2_title))
            .setMessage(ctx.getText(R.string.main_activity_first_run_wizard_page2_enable_foreground_service))
            .setNegativeButton(ctx.getText(R.string.no),new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
                editor.putBoolean(UserPrefs.PREF_KEEP_SERVICE_ON_FOREGROUND, false);
                editor.apply();
                if(service != null) {
                  service.updateForegroundState(ctx);
                }
                dialogInterface.dismiss();
              }
            })
            .setPositiveButton(ctx.getText(R.string.yes), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                // getDefaultSharedPreferences resolves to the same default file for the
                // application context as for the activity context used by the other button.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                editor.putBoolean(UserPrefs.PREF_KEEP_SERVICE_ON_FOREGROUND, true);
                editor.apply();
                if(service != null) {
                  service.updateForegroundState(ctx);
                }
                dialogInterface.dismiss();
              }
            })
            .setOnDismissListener(dismissListener);

    wizard2Builder.show();

  }

  /**
   * Last wizard page. When PermissionHelper reports missing permissions, the message gets an extra
   * paragraph.
   */
  private void showFirstRunFinalPage(Context ctx, DialogInterface.OnDismissListener dismissListener) {
    StringBuilder sbFinalMessage = new StringBuilder();

    sbFinalMessage.append(ctx.getText(R.string.main_activity_first_run_wizard_page_final_text));

    if(PermissionHelper.hasMissingPermissions(ctx)) {
      sbFinalMessage.append(ctx.getText(R.string.main_activity_first_run_wizard_page_final_permissions_check));
    }

    AlertDialog.Builder wizard3Builder = new AlertDialog.Builder(ctx)
            .setTitle(ctx.getText(R.string.main_activity_first_run_wizard_page_final_title))
            .setMessage(sbFinalMessage.toString())
            .setNegativeButton(ctx.getText(R.string.dismiss),new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                // Dismissing here leaves the first-run flag set, so onCreate shows the whole
                // wizard again on the next launch.
                dialogInterface.dismiss();
              }
            })
            .setPositiveButton(ctx.getText(R.string.main_activity_first_run_wizard_dont_show_again), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                // Only this button clears the first-run flag that onCreate checks.
                AppPrefs.setAppFirstRun(ctx, false);
                dialogInterface.dismiss();
              }
            })
            .setOnDismissListener(dismissListener);

    wizard3Builder.show();

  }

  /**
   * Creates a new dialog on each call and replaces the field. Cancel sends a rejection and confirm
   * sends an acceptance, both as the same ordered result broadcast with a boolean extra.
   */
  private void showPairRequestDialog(String deviceName, String connectionTypeName, boolean playAlert) {
    pairRequestDialog = new PairRequestDialog();
    pairRequestDialog.setDeviceName(deviceName);
    pairRequestDialog.setConnectionTypeName(connectionTypeName);
    pairRequestDialog.setListener(new PairRequestDialog.PairRequestListener() {
      @Override
      public void onCancel() {
        sendPairRequestRejected();
      }

      @Override
      public void onConfirm() {
        Intent resultIntent = new Intent("net.renlano.libs.intercomlib.COM_PAIR_REQUEST_RESULT");
        resultIntent.putExtra("result", true);
        sendOrderedBroadcast(resultIntent, null);
      }
    });
    pairRequestDialog.show(getSupportFragmentManager(), "PairRequestDialog");

    if(playAlert) {
      AlertHelper.alertUser(this, true);
    }
  }

  private void unregisterConnectionStateReceiver() {
    unregisterReceiver(connectionStateReceiver);
    Log.d(logTag, "Device connection state change listener unregistered.");
  }

  private void unregisterDeviceListReceiver() {
    unregisterReceiver(deviceListReceiver);
    Log.d(logTag, "Device list changed listener unregistered.");
  }

  private void unregisterLicensingReceiver() {
    unregisterReceiver(licensingReceiver);
    Log.d(logTag, "Licensing changed listener unregistered.");
  }

  private void unregisterPairDismissReceiver() {
    unregisterReceiver(pairDismissReceiver);
    Log.d(logTag, "Pair request dismiss listener unregistered.");
  }

  private void unregisterPairRequestReceiver() {
    unregisterReceiver(pairRequestReceiver);
    Log.d(logTag, "Pair request listener unregistered.");
  }

  private void unregisterWifiStateReceiver() {
    unregisterReceiver(wifiStateReceiver);
    Log.d(logTag, "Wifi state change receiver unregistered.");
  }

  /**
   * Runs after the service connects and whenever a licensing-changed broadcast arrives, and does
   * nothing while unbound. The free level and every other level choose different texts for the
   * header, the row and the drawer menu entry. It also makes those hidden rows visible and sets
   * the toolbar subtitle.
   */
  private void updateLicensingItems() {
    if(service == null) { return; }

    MenuItem mnuRegistration =  ((NavigationView) findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_upgrade_free_license);
    LicenseLevel licenseLevel = service.getLicenseType();
    if(licenseLevel == LicenseLevel.FREE) {
      licenseHeader.setTitle(getString(R.string.desktopsms_licensing_free_version_information));
      licenseItem.setTitle(getString(R.string.desktopsms_licensing_upgrade_your_license));
      licenseItem.setDescription(getString(R.string.desktopsms_licensing_this_device_is_running_free_version));
      mnuRegistration.setTitle(getString(R.string.desktopsms_licensing_upgrade_your_license));
    } else {
      licenseHeader.setTitle(getString(R.string.desktopsms_licensing_activated_license));
      licenseItem.setTitle(String.format("DesktopSMS %s", LicenseUtils.getLicenseTitle(this, licenseLevel)));
      licenseItem.setDescription(getString(R.string.desktopsms_licensing_tap_here_for_more_details));
      mnuRegistration.setTitle(getString(R.string.desktopsms_licensing_license_info));
    }

    licenseItem.setClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The service may have been unbound between building this row and the tap, so it is
        // checked again here.
        if(service == null) return;
        Intent intent = new Intent(MainActivity.this, LicensingOverviewActivity.class);
        // The current license level value is passed so the overview screen knows which license is
        // active.
        intent.putExtra("currentLicenseCode", service.getLicenseType().getValue());
        startActivity(intent);
      }
    });

    licenseHeader.setVisible(true);
    licenseItem.setVisible(true);
    mnuRegistration.setVisible(true);

    deviceAdapter.notifyDataSetChanged();

    Toolbar licensingToolBar = findViewById(R.id.licensing_overview_toolbar);
    licensingToolBar.setSubtitle(LicenseUtils.getLicenseTitle(this, licenseLevel));
  }

  private void sendPairRequestRejected() {
    Intent resultIntent = new Intent("net.renlano.libs.intercomlib.COM_PAIR_REQUEST_RESULT");
    resultIntent.putExtra("result", false);
    sendOrderedBroadcast(resultIntent, null);
  }

  /**
   * Removes each mapped row from items through List.remove and then empties the map. The fixed
   * rows are never in the map, so they stay.
   */
  private void clearDeviceItems() {
    for (Map.Entry<String, PairedDeviceItem> entry : deviceItems.entrySet()) {
      PairedDeviceItem deviceItem = entry.getValue();
      items.remove(deviceItem);
    }
    deviceItems.clear();
  }

  /**
   * Appends one row per stored registered device to the end of items and registers it in
   * deviceItems. The connected device is queried only while bound, and is used to mark the
   * matching row.
   */
  private void addPairedDeviceItems() {
    // retrieve paired device list
    DeviceIdentity connectedDevice = null;

    if(serviceBound == true) {
      if (service != null) {
        connectedDevice = service.getConnectedDevice();
      }
    }

    Context ctx = this;
    List<RegisteredDevice> devices = DatabaseProvider.getLegacyDatabase(this).getRegisteredDeviceRepository().listAll();
    for(RegisteredDevice device : devices) {
      PairedDeviceItem item = new PairedDeviceItem(
              this,
              device.getName(),
              device.getAddress(),
              ConnectionTypes.getConnectionTypeNameFromCode(
                      this,
                      device.getConnectionType().getCode()),
              device.getGuid(),
              device.getLastSyncDate()
      );
      // Open info on click
      item.setClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Opens the detail screen for this device, identified by its entity id rather than its
          // GUID.
          Intent intent = new Intent(ctx, PairedDeviceInfoActivity.class);
          intent.putExtra("id", device.getEntityId());
          ctx.startActivity(intent);
        }
      });
      // The key is the GUID's string form, the same value connectionStateReceiver looks up.
      String key = String.format("%s",
              device.getGuid());
      // determine if device is active
      if(connectedDevice != null) {
        // With no connected device, setConnected is not called and the row keeps whatever state
        // its constructor gives it.
        item.setConnected(connectedDevice.getGuid().equals(device.getGuid()));
      }

      // Register item in device list
      deviceItems.put(key, item);
      items.add(item);
    }
  }

  /**
   * Builds the fixed rows in this order: this-device header, device name row, visibility checkbox,
   * network header, network row, hidden license header and row, and the paired-devices header.
   * Paired rows are appended later by refreshDeviceList, once the service connects or the device
   * list changes.
   */
  private void buildDeviceList() {
    items = new ArrayList<>();

    HeaderItem deviceText = new HeaderItem(this);
    deviceText.setTitle(getString(R.string.main_activity_text_this_device_header));
    items.add(deviceText);

    TextItem thisDeviceItem = new TextItem(this);
    thisDeviceItem.setTitle(DeviceSettings.getDeviceName(this));
    thisDeviceItem.setDescription(String.format("id: %s", DeviceSettings.getDeviceGuid(this)));
    thisDeviceItem.setClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The rename dialog is pre-filled with the stored device name.
        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());

        builder.setTitle(getString(R.string.main_activity_text_this_device_set_device_name));

        // Set up the input
        final EditText text = new EditText(v.getContext());
        text.setInputType(InputType.TYPE_CLASS_TEXT);
        text.setText(DeviceSettings.getDeviceName(v.getContext()));
        builder.setView(text);

        // Set up the buttons
        builder.setPositiveButton(getText(android.R.string.ok), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            String name = text.getText().toString();
            // The name is stored first and the row updated, so the change sticks even when no
            // service is bound to receive it.
            DeviceSettings.setDeviceName(v.getContext(), name);
            thisDeviceItem.setTitle(name);
            deviceAdapter.notifyDataSetChanged();
            // Change device name in running app, when it is bound
            if (service != null) {
              service.setDeviceName(name);
            }
          }
        });

        builder.setNegativeButton(getText(android.R.string.cancel), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
          }
        });

        Dialog dialog = builder.create();
        //noinspection ConstantConditions
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        dialog.show();
      }
    });
    items.add(thisDeviceItem);

    // Add device visibility option as item
    CheckboxItem devVisibleItem = new CheckboxItem(this, PairingPreferences.PREF_PAIRING_AVAILABLE, PairingPreferences.DEFAULT_PAIRING_AVAILABLE);
    devVisibleItem.setTitle(getString(R.string.main_activity_text_this_device_visibility_status));
    devVisibleItem.setDescription(getString(R.string.main_activity_text_this_device_visibility_status_description));
    devVisibleItem.setOnToggleListener(new OnValueChangedListener() {
      @Override
      public void onValueChanged(Object newValue, boolean result) {
        if (service != null) {
          service.setAutoConnectEnabled(result);
        }
      }
    });
    items.add(devVisibleItem);

    HeaderItem networkText = new HeaderItem(this);
    networkText.setTitle(getString(R.string.main_activity_text_network_connection_status_header));
    items.add(networkText);

    networkItem = new TextItem(this);
    String[] status = NetworkUtils.getNetworkStatus(getApplicationContext());
    networkItem.setTitle(status[0]);
    networkItem.setDescription(status[1]);
    items.add(networkItem);

    networkItem.setClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String[] status = NetworkUtils.getNetworkStatus(getApplicationContext());
        networkItem.setTitle(status[0]);
        networkItem.setDescription(status[1]);
        Toast.makeText(getApplicationContext(), "Connection status info updated", Toast.LENGTH_SHORT).show();
      }
    });

    // Both license rows start hidden and are filled in and shown only by updateLicensingItems once
    // the service is bound.
    licenseHeader = new HeaderItem(this);
    licenseHeader.setVisible(false);
    items.add(licenseHeader);

    licenseItem = new TextItem(this);
    licenseItem.setVisible(false);
    items.add(licenseItem);

    HeaderItem pairedText = new HeaderItem(this);
    pairedText.setTitle(getString(R.string.main_activity_text_paired_devices_header));
    items.add(pairedText);

    ListView deviceList = findViewById(android.R.id.list);

    // The adapter starts without a cursor; onStop closes any cursor it holds later.
    deviceAdapter = new PropertyListAdapter(this, null, items);
    deviceList.setAdapter(deviceAdapter);


    // Every row handles its own click through ListItem.onItemClicked, so each click listener set
    // while building the rows takes effect here.
    deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Adapter adapter = parent.getAdapter();
        ListItem clickedItem = (ListItem)adapter.getItem(position);
        clickedItem.onItemClicked(view, clickedItem);
      }
    });
  }

  /**
   * Runs from onCreate and from onNewIntent. A pair-request launch shows the dialog without the
   * alert and then clears the action, so handling the same intent again does not open a second
   * dialog. An accept launch answers directly with a positive ordered result and cancels the pair
   * request notification.
   */
  private void handleLaunchIntent() {
    Intent launchIntent = getIntent();
    String launchAction = launchIntent.getAction();
    if(launchAction == null) return;
    switch(launchAction) {
      case AppConstants.ACTION_PAIR_REQUEST:
        String deviceName = "unknown";
        String connectionTypeName = "unknown";
        if(launchIntent.getStringExtra("deviceName") != null) {
          deviceName = launchIntent.getStringExtra("deviceName");
        }
        if(launchIntent.getStringExtra("connectionTypeName") != null) {
          connectionTypeName = launchIntent.getStringExtra("connectionTypeName");
        }
        showPairRequestDialog(deviceName, connectionTypeName, false);
        launchIntent.setAction(null);
        break;
      case AppConstants.ACTION_PAIR_REQUEST_ACCEPT:
        Intent resultIntent = new Intent("net.renlano.libs.intercomlib.COM_PAIR_REQUEST_RESULT");
        resultIntent.putExtra("result", true);
        sendOrderedBroadcast(resultIntent, null);
        NotificationManagerCompat.from(getApplicationContext()).cancel(AppConstants.PAIR_REQUEST_NOTIFICATION_ID);
        break;
    }
  }

  /**
   * Rebuilds only the paired rows from the repository; the fixed rows and their state stay as they
   * are.
   */
  private void refreshDeviceList() {
    if(deviceAdapter != null) {
      clearDeviceItems();
      addPairedDeviceItems();
      deviceAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Paired with unregisterConnectionStateReceiver in onStop.
   */
  private void registerConnectionStateReceiver() {
    registerReceiver(connectionStateReceiver, new IntentFilter("net.renlano.libs.intercomlib.COM_WIFI_STATE_CHANGED"));
    Log.d(logTag, "Device connection state change registered.");
  }

  private void registerDeviceListReceiver() {
    registerReceiver(deviceListReceiver, new IntentFilter("net.renlano.libs.intercomlib.COM_DEVICE_LIST_CHANGED"));
    Log.d(logTag, "Device list changed listener registered.");
  }

  @Override
  protected  void onCreate(Bundle savedInstanceState) {
    Log.d(logTag, "onCreate");
    super.onCreate(savedInstanceState);
    // The launch intent is handled before the layout is set, so a pair request dialog can be
    // queued straight away.
    handleLaunchIntent();

    setContentView(R.layout.activity_mainactivity);

    final Toolbar toolbar = findViewById(R.id.licensing_overview_toolbar);
    setSupportActionBar(toolbar);

    ActionBar actionBar = getSupportActionBar();
    // The toolbar set just above is expected to become the action bar; without it the drawer
    // toggle cannot be installed, so startup stops here.
    if (actionBar == null) {
      throw new RuntimeException("Fatal error, action bar instance is NULL.");
    }

    actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);
    actionBar.setDisplayHomeAsUpEnabled(true);

    drawerLayout = findViewById(R.id.drawer_layout);


    NavigationView navigationView = findViewById(R.id.nav_view);
    if(navigationView != null) {
      // set up the drawer's list input listener
      navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {

          // close drawer when item is tapped
          drawerLayout.closeDrawers();

          // Look for handled menu item ids
          int id = menuItem.getItemId();
          Intent mnuIntent  = null;
          if (id == R.id.nav_settings) {
            mnuIntent  = new Intent(MainActivity.this, DesktopSmsSettingsActivity.class);
          } else if (id == R.id.nav_rate_app) {
            final String appPackageName = getPackageName();
            try {
              // Tries the store app's URI first and falls back to the web address when no activity
              // can handle it.
              startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
              startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
          } else if (id == R.id.nav_closeApp) {
            Intent killService = new Intent(MainActivity.this.getApplicationContext(), DesktopSmsService.class);
            stopService(killService);
            // Wait for the service to quit before terminating the main activity
            while( DesktopSmsApp.isDesktopSmsServiceActive(MainActivity.this.getApplicationContext()) ) {
              try {
                Thread.sleep(250);
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
            }
            // finishAffinity finishes this activity together with the activities below it in the
            // task that share its affinity.
            finishAffinity();
          } else if (id == R.id.nav_upgrade_free_license) {
            // While unbound the license level is unknown, so the tap is consumed without opening
            // anything.
            if(service == null) return true;
            Intent intent = new Intent(MainActivity.this, LicensingOverviewActivity.class);
            intent.putExtra("currentLicenseCode", service.getLicenseType().getValue());
            mnuIntent = intent;
          } else if (id == R.id.nav_help) {

            Uri url = Uri.parse("http://www.vendor.example/fw?id=help");
            mnuIntent = new Intent(Intent.ACTION_VIEW, url);

          }

          if(mnuIntent != null) {
            startActivity(mnuIntent);
          }

          // Returning true marks every selection as handled, including item ids not matched above.
          return true;

        }
      });
    }

    // Prepare list of devices
    buildDeviceList();

    // On first run the three wizard pages chain through their dismiss listeners, and the
    // permission request runs only after the final page closes. Otherwise permissions are
    // requested straight away.
    if(AppPrefs.isAppFirstRun(this) == true) {
      Context ctx = this;

      showFirstRunWizard(this, new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
          showFirstRunServicePage(ctx, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
              showFirstRunFinalPage(ctx, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                  PermissionHelper.requestMissingPermissions(MainActivity.this);
                }
              });
            }
          });
        }
      });

    } else {
      PermissionHelper.requestMissingPermissions(this);
    }

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    //Inflate the menu; this adds items to the action bar if it is present
    Log.d(logTag, "onCreateOptionsMenu");
    // The menu holds the settings entry handled in onOptionsItemSelected.
    getMenuInflater().inflate(R.menu.main_activity_actionbar_menu, menu);
    return true;
  }

  @Override
  protected void onDestroy() {
    Log.d(logTag, "onDestroy");
    super.onDestroy();

  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // setIntent must come first so that handleLaunchIntent reads the new intent rather than the
    // one that started the activity.
    setIntent(intent);
    handleLaunchIntent();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    Log.d(logTag, "onOptionsItemSelected");
    int id = item.getItemId();
    if(id == android.R.id.home) {
      // The home button set in onCreate opens the navigation drawer instead of navigating up.
      drawerLayout.openDrawer(GravityCompat.START);
      return true;
    }

    if (id == R.id.activity_mainactivity_menu_settings) {
      Intent settings = new Intent(this, DesktopSmsSettingsActivity.class);
      startActivity(settings);
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    Log.d(logTag, "onPause");
    super.onPause();

    // A pair request still open when the screen leaves the foreground is answered as rejected
    // before the dialog is dismissed and released.
    if(pairRequestDialog != null) {
      sendPairRequestRejected();
      pairRequestDialog.dismiss();
      pairRequestDialog = null;
    }

    // Mark activity as no longer in the foreground
    DesktopSmsApp.exitForeground();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    switch (requestCode) {
      // After any permission result a bound service re-registers its observers, so newly granted
      // permissions take effect. A warning is shown unless every requested permission was granted.
      case PermissionHelper.REQUEST_CODE: {
        if(service != null) {
          service.reregisterObservers();
        }

        if (!PermissionHelper.allGranted(permissions, grantResults)) {
          PermissionHelper.showPermissionWarning(this, true);
        }
        return;
      }
    }
  }

  @Override
  protected void onResume() {
    Log.d(logTag, "onResume");
    super.onResume();

    // Mark activity as active in the foreground
    DesktopSmsApp.enterForeground();

    // Start the DesktopSMS service if needed
    DesktopSmsApp.startServiceIfNeeded(this);

    // Enable foreground mode if needed
    if(DesktopSmsApp.isServiceRunning() == false) {
      if (service != null) {
        service.updateForegroundState(getApplicationContext());
        startServiceOnConnect = false;
      } else {
        startServiceOnConnect = true;
      }
    }

    DesktopSmsApp.markServiceStopped();
  }

  @Override
  protected void onStart() {
    Log.d(logTag, "onStart");
    super.onStart();
    // BIND_AUTO_CREATE creates the service if needed; the binder arrives asynchronously in
    // serviceConnection.
    Intent bindIntent = new Intent(this, DesktopSmsService.class);
    bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);


    // register all event handlers
    registerLicensingReceiver();
    registerWifiStateReceiver();
    registerPairRequestReceiver();
    registerPairDismissReceiver();
    registerConnectionStateReceiver();
    registerDeviceListReceiver();
  }

  @Override
  protected void onStop() {
    Log.d(logTag, "onStop");
    super.onStop();
    if(serviceConnection != null) {
      // Releases the binding made in onStart.
      unbindService(serviceConnection);
    }

    // unregister all event handlers
    unregisterLicensingReceiver();
    unregisterWifiStateReceiver();
    unregisterPairRequestReceiver();
    unregisterPairDismissReceiver();
    unregisterConnectionStateReceiver();
    unregisterDeviceListReceiver();

    // Close and reset property list adapter and properly close cursor
    Cursor cursor = deviceAdapter.getCursor();
    if(cursor != null && cursor.isClosed() == false) {
      cursor.close();
    }
    deviceAdapter.changeCursor(null);
  }

}
