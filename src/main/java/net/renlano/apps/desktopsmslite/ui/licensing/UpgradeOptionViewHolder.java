/*
 * Caches the five text views of one upgrade-option row, so that UpgradeOptionsAdapter can fill
 * them on each bind without searching the layout again. The views are looked up once in the
 * constructor from the row the adapter inflates, and the getters simply hand them back.
 */
package net.renlano.apps.desktopsmslite.ui.licensing;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import net.renlano.apps.desktopsmslite.R;

public class UpgradeOptionViewHolder extends RecyclerView.ViewHolder {

    private final TextView titleView;
    private final TextView descriptionView;
    private final TextView priceView;
    private final TextView googlePlayDescriptionView;
    /**
     * Typed as TextView because the adapter only sets its text and its click listener.
     */
    private final TextView upgradeButton;

    /**
     * Expects the view inflated from the upgrade option item layout. An id missing from that
     * layout leaves the matching field null, because findViewById returns null for it.
     */
    public UpgradeOptionViewHolder(@NonNull View view) {
        super(view);

        titleView = view.findViewById(R.id.activity_licensing_overview_upgrade_option_item_title);
        descriptionView = view.findViewById(R.id.activity_licensing_overview_upgrade_option_item_description);
        priceView = view.findViewById(R.id.activity_licensing_overview_upgrade_option_item_price);
        googlePlayDescriptionView = view.findViewById(R.id.activity_licensing_overview_upgrade_option_item_google_play_description);
        upgradeButton = view.findViewById(R.id.activity_licensing_overview_upgrade_option_item_upgrade_button);
    }

    public TextView getDescriptionView() {
        return descriptionView;
    }

    public TextView getGooglePlayDescriptionView() {
        return googlePlayDescriptionView;
    }

    public TextView getPriceView() {
        return priceView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getUpgradeButton() {
        return upgradeButton;
    }
}
