/*
 * Receives the product query result for the licensing screen and turns it into the visible upgrade
 * list. Products whose name or description starts with "[-]" are skipped. Each remaining product
 * becomes an UpgradeOptionItem with a localized title and description, a price label and a
 * purchase click listener. The list is installed only when it is non-empty, and both the success
 * and failure paths dismiss the activity's static progress dialog.
 */
package net.renlano.apps.desktopsmslite.ui.licensing;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.renlano.apps.desktopsmslite.R;
import net.renlano.apps.desktopsmslite.ui.CustomLinearLayoutManager;
import net.renlano.apps.desktopsmslite.util.BillingManager;

class UpgradeOptionsCallback implements BillingManager.InventoryListener {

    final Context context;
    final LicensingOverviewActivity activity;

    UpgradeOptionsCallback(LicensingOverviewActivity activity) {
        this.activity = activity;
        // The activity doubles as the Context for the string lookups and the layout manager.
        this.context = activity;
    }

    @Override
    public void onUpgradeOptionsLoaded(int responseCode, List<UpgradeOption> products) {
        List<UpgradeOptionItem> itemList = new ArrayList<>();

        for (UpgradeOption upgradeOption : products) {
            // The marker prefix on either field hides the product; for example, a name "[-] Old
            // plan" is skipped even when its description is normal.
            if (upgradeOption.getName().startsWith("[-]") || upgradeOption.getGooglePlayDescription().startsWith("[-]"))
                continue;

            // The price label is the currency, then the price with two decimals in the default
            // locale, so currency "EUR" with price 4.5 gives "EUR 4.50".
            UpgradeOptionItem item = new UpgradeOptionItem(
                    LicenseUtils.getLicenseTitle(context, upgradeOption.getLicense()),
                    LicenseUtils.getLicenseDescription(context, upgradeOption.getLicense()),
                    upgradeOption.getName(),
                    upgradeOption.getGooglePlayDescription(),
                    String.format("%s %.2f", upgradeOption.getCurrency(), upgradeOption.getPrice())
            );

            item.setClickListener(new UpgradeOptionClickListener(UpgradeOptionsCallback.this, upgradeOption));

            itemList.add(item);
        }


        // With no items the header stays hidden and the RecyclerView gets no adapter, so the
        // screen shows only the current license.
        if (itemList.size() > 0) {

            TextView upgradeOptionsHeader = activity.findViewById(R.id.licensing_overview_upgrade_options_header);
            upgradeOptionsHeader.setVisibility(View.VISIBLE);

            RecyclerView recyclerView = activity.findViewById(R.id.licensing_overview_upgrade_options_recycler_view);
            recyclerView.setLayoutManager(new CustomLinearLayoutManager(context, false));
            recyclerView.setAdapter(new UpgradeOptionsAdapter(context, itemList));
        }

        LicensingOverviewActivity.progressDialog.dismiss();
    }

    @Override
    public void onQueryFailed(int responseCode) {
        // On failure the response code is not shown; the header stays hidden and no list is set.
        LicensingOverviewActivity.progressDialog.dismiss();
    }
}
