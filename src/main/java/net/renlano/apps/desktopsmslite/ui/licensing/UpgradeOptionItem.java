/*
 * Carries the ready-to-display strings for one upgrade row, built by UpgradeOptionsCallback. It
 * also holds an optional click listener that the adapter calls when the card or its button is
 * tapped. The text fields are fixed at construction, and only the listener can be set later.
 */
package net.renlano.apps.desktopsmslite.ui.licensing;

import android.view.View;

public class UpgradeOptionItem {

    private final String title;
    private final String description;
    private final String name;
    private final String googlePlayDescription;
    private final String priceLabel;

    /**
     * Left null unless set; the adapter checks for null before forwarding a tap, so a row without
     * a listener ignores taps.
     */
    private View.OnClickListener clickListener;

    public UpgradeOptionItem(String title, String description, String name, String googlePlayDescription, String priceLabel) {
        this.title = title;
        this.description = description;
        this.name = name;
        this.googlePlayDescription = googlePlayDescription;
        this.priceLabel = priceLabel;
    }

    public String getDescription() {
        return description;
    }

    public String getGooglePlayDescription() {
        return googlePlayDescription;
    }

    public String getName() {
        return name;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public String getPriceLabel() {
        return priceLabel;
    }

    public String getTitle() {
        return title;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
