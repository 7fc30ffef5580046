/*
 * Maps store SKU strings to license levels, and turns a license level into the title, description
 * and SKU list that the licensing screens show. The title and description lookups read string
 * resources through the given Context, so they need a live Context. The SKU and feature lookups
 * need none.
 */
package net.renlano.apps.desktopsmslite.ui.licensing;

import android.content.Context;

import net.renlano.apps.desktopsmslite.AppConstants;
import net.renlano.apps.desktopsmslite.R;
import net.renlano.apps.desktopsmslite.license.LicenseLevel;

public class LicenseUtils {
    /**
     * Matches the SKU exactly. A base SKU and its ".upgrade" variant give the same level, any
     * other string returns null, and a null sku throws NullPointerException from the string
     * switch.
     */
    public static LicenseLevel licenseForSku(String sku) {

        switch (sku) {
            case "dsms.lite.personal":
                return LicenseLevel.PERSONAL;
            case "dsms.lite.pro.perpetual":
            case "dsms.lite.pro.perpetual.upgrade":
                return LicenseLevel.PROFESSIONAL_PERPETUAL;
            case "dsms.lite.personalplus":
            case "dsms.lite.personalplus.upgrade":
                return LicenseLevel.PERSONAL_PLUS;
            default:
                return null;
        }
    }

    /**
     * FREE and both personal levels fill a format string with two numbers. For example,
     * PERSONAL_PLUS formats the personal description with 200 and 30, while PERSONAL uses 100 and
     * 20. The professional levels use fixed strings, and any other level falls to the invalid
     * description. A null license throws NullPointerException from the enum switch.
     */
    public static String getLicenseDescription(Context context, LicenseLevel license) {
        switch (license) {
            case FREE:
                return String.format(context.getString(R.string.desktopsms_licensing_free_description), 80, 10);
            case PERSONAL_PLUS:
                return String.format(context.getString(R.string.desktopsms_licensing_personal_description), 200, 30);
            case PERSONAL:
                return String.format(context.getString(R.string.desktopsms_licensing_personal_description), 100, 20);
            case PROFESSIONAL_SUBSCRIPTION:
                return context.getString(R.string.desktopsms_licensing_professional_subscription_description);
            case PROFESSIONAL_PERPETUAL:
                return context.getString(R.string.desktopsms_licensing_professional_perpetual_description);
            default:
                return context.getString(R.string.desktopsms_licensing_invalid_description);
        }
    }

    /**
     * Picks one resource id per level and resolves it once at the end, so every unlisted level
     * gets the invalid title. A null license throws NullPointerException here as well.
     */
    public static String getLicenseTitle(Context context, LicenseLevel license) {
        int id;

        switch (license) {
            case FREE:
                id = R.string.desktopsms_licensing_free_title;
                break;
            case PERSONAL:
                id = R.string.desktopsms_licensing_personal_title;
                break;
            case PERSONAL_PLUS:
                id = R.string.desktopsms_licensing_personalplus_title;
                break;
            case PROFESSIONAL_PERPETUAL:
                id = R.string.desktopsms_licensing_professional_perpetual_title;
                break;
            case PROFESSIONAL_SUBSCRIPTION:
                id = R.string.desktopsms_licensing_professional_subscription_title;
                break;
            default:
                id = R.string.desktopsms_licensing_invalid_title;
                break;
        }

        return context.getString(id);
    }

    /**
     * Returns the AppConstants SKU array for FREE, PERSONAL and PERSONAL_PLUS, and a new empty
     * array for every other level.
     */
    public static String[] getLicenseFeatures(LicenseLevel license) {
        switch (license) {
            case FREE:
                return AppConstants.SKUS_PRO_PERPETUAL;
            case PERSONAL:
                return AppConstants.SKUS_PRO_PERPETUAL_UPGRADE;
            case PERSONAL_PLUS:
                return AppConstants.SKUS_PRO_UPGRADE_ALT;
            default:
                return new String[]{};
        }
    }
}
