/*
 * Starts an in-app purchase of one option's SKU when its row is tapped, reaching DesktopSmsService
 * through the callback's activity, whose service field is set only while the service is bound.
 */
package net.renlano.apps.desktopsmslite.ui.licensing;

import android.view.View;

class UpgradeOptionClickListener implements View.OnClickListener {

    final UpgradeOptionsCallback callback;
    final UpgradeOption option;

    UpgradeOptionClickListener(UpgradeOptionsCallback callback, UpgradeOption option) {
        this.callback = callback;
        this.option = option;
    }

    @Override
    public void onClick(View v) {
        callback.activity.service.launchPurchaseFlow(callback.activity, option.getSku(), "inapp");
    }
}
