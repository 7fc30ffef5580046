/*
 * Shows the user's current license and offers upgrades by binding to DesktopSmsService and asking
 * it for purchasable options. onCreate reads the license code from the launching intent, fills the
 * header and shows a progress dialog. onStart binds the service and registers a receiver for
 * purchase results, and onStop undoes both. Once the service connects, the license goes to
 * applyLicenseUpdate together with an UpgradeOptionsCallback, which builds the option list and
 * dismisses the shared static progress dialog. A purchase result of 0 closes the screen, and any
 * other code shows a Snackbar.
 */
package net.renlano.apps.desktopsmslite.ui.licensing;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;

import net.renlano.apps.desktopsmslite.DesktopSmsApp;
import net.renlano.apps.desktopsmslite.DesktopSmsService;
import net.renlano.apps.desktopsmslite.R;
import net.renlano.apps.desktopsmslite.license.LicenseLevel;

public class LicensingOverviewActivity extends AppCompatActivity {

    private static final String TAG = "DeskSMS:lic";

    /**
     * Set in onCreate, before the service can connect, and read by the connection callback when it
     * requests upgrade options.
     */
    LicenseLevel license;
    /**
     * Static so that UpgradeOptionsCallback can dismiss it through the class name; it is created
     * in onCreate.
     */
    static ProgressDialog progressDialog;
    /**
     * Null until onServiceConnected runs and again after a disconnect; UpgradeOptionClickListener
     * reaches the service through this field.
     */
    DesktopSmsService service;
    boolean serviceBound = false;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast holds because the binding targets DesktopSmsService, which hands back its
            // LocalBinder.
            DesktopSmsService.LocalBinder localBinder = (DesktopSmsService.LocalBinder) binder;

            service = localBinder.getService();
            serviceBound = true;

            // Options are requested here rather than in onCreate because the service is reachable
            // only after binding. Each bind in onStart triggers a new request.
            loadUpgradeOptions(service, license);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
            service = null;
        }
    };

    private BroadcastReceiver licensingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing extra reads as -1, which falls to the generic error message below.
            int resultCode = intent.getIntExtra("ResponseCode", -1);

            if (resultCode == 0)
                finish();
            else {

                Snackbar snackbar;

                // Codes 1 and 2 get their own messages, shown for 4000 ms. Any other nonzero code,
                // for example 7, is inserted into the generic error text and shown for 5000 ms.
                switch (resultCode) {
                    case 1:
                        snackbar = Snackbar.make(findViewById(R.id.coordinator_layout), R.string.pruchase_text_failed_user_cancelled, 4000);
                        break;
                    case 2:
                        snackbar = Snackbar.make(findViewById(R.id.coordinator_layout), R.string.pruchase_text_failed_service_unavailable, 4000);
                        break;
                    default:
                        snackbar = Snackbar.make(findViewById(R.id.coordinator_layout), String.format(getString(R.string.pruchase_text_failed_error), resultCode), 5000);
                        break;
                }

                snackbar.show();
            }
        }
    };

    private void loadUpgradeOptions(DesktopSmsService service, LicenseLevel license) {
        service.applyLicenseUpdate(license, new UpgradeOptionsCallback(this));
    }

    private void registerLicensingReceiver() {
        // Registered in onStart and unregistered in onStop, so each visible period has exactly one
        // registration.
        registerReceiver(licensingReceiver, new IntentFilter("net.renlano.apps.desktopsmsliteLICENSING_CHANGED"));
        Log.d(TAG, "Licensing changed listener registered.");
    }

    private void unregisterLicensingReceiver() {
        unregisterReceiver(licensingReceiver);
        Log.d(TAG, "Licensing changed listener unregistered.");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Without extras the screen assumes FREE. With extras but no "currentLicenseCode" key,
        // getInt yields 0 and fromValue(0) decides the level.
        Bundle extras = getIntent().getExtras();

        if (extras == null) {
            license = LicenseLevel.FREE;
        } else {
            license = LicenseLevel.fromValue(extras.getInt("currentLicenseCode"));
        }

        setContentView(R.layout.activity_licensing_overview);

        Toolbar toolbar = findViewById(R.id.licensing_overview_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        // setSupportActionBar was just called, so a null action bar stops the screen with an
        // exception instead of continuing without the up button.
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
        else
            throw new RuntimeException("Error, action bar instance is NULL.");

        // Set header elements
        TextView licenseAvailableTitle = findViewById(R.id.licensing_overview_license_available_title);
        TextView licenseAvailableDescription = findViewById(R.id.licensing_overview_license_available_description);
        TextView upgradeOptionsHeader = findViewById(R.id.licensing_overview_upgrade_options_header);

        // Stays hidden until the callback finds at least one option to list.
        upgradeOptionsHeader.setVisibility(View.GONE);
        licenseAvailableTitle.setText(String.format("DesktopSMS %s", LicenseUtils.getLicenseTitle(this, license)));
        licenseAvailableDescription.setText(LicenseUtils.getLicenseDescription(this, license));

        // Stays up until the callback reports either the loaded options or a failed query.
        progressDialog = ProgressDialog.show(LicensingOverviewActivity.this, getString(R.string.working), getString(R.string.desktopsms_licensing_checking_available_upgrade_options));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the app as leaving the foreground; onResume marks it back, so the two calls pair
        // up across each pause and resume.
        DesktopSmsApp.exitForeground();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DesktopSmsApp.enterForeground();
        DesktopSmsApp.markServiceRunning();
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");

        super.onStart();

        Log.d(TAG, "Bind DesktopSms service");
        Intent serviceIntent = new Intent(this, DesktopSmsService.class);

        // BIND_AUTO_CREATE starts the service if it is not running, so onServiceConnected follows
        // even on a cold start.
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        registerLicensingReceiver();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");

        super.onStop();

        Log.d(TAG, "Unbind DesktopSms service");
        if (serviceConnection != null) {
            // Pairs with the bindService call in onStart, so the next onStart can bind again and
            // request fresh options.
            unbindService(serviceConnection);
        }

        unregisterLicensingReceiver();
    }
}
