/*
 * Holds one purchasable product as delivered to UpgradeOptionsCallback: its license level, SKU,
 * store name and description, price and currency. The callback reads these fields through the
 * getters to build display rows. It also hands the whole option to the click listener, so the SKU
 * is still available at purchase time.
 */
package net.renlano.apps.desktopsmslite.ui.licensing;

import net.renlano.apps.desktopsmslite.license.LicenseLevel;

public class UpgradeOption {

    public String sku;
    private String name;
    private String googlePlayDescription;
    private String currency;
    private double price;

    private LicenseLevel license;

    public UpgradeOption(LicenseLevel license, String sku, String name, String googlePlayDescription, double price, String currency) {
        this.license = license;
        this.sku = sku;
        this.name = name;
        this.googlePlayDescription = googlePlayDescription;
        this.price = price;
        this.currency = currency;
    }

    public String getCurrency() {
        return currency;
    }

    public String getGooglePlayDescription() {
        return googlePlayDescription;
    }

    public LicenseLevel getLicense() {
        return license;
    }

    public double getPrice() {
        return price;
    }

    public String getSku() {
        return sku;
    }

    public String getName() {
        return name;
    }
}
