/*
 * Lists the device's active SIM subscriptions as SubscriptionSummary objects, ordered by SIM slot
 * with slot numbers made one-based. Both public methods first require API 22 and the
 * READ_PHONE_STATE permission; canAccessSubscriptions answers that check alone, so callers can
 * learn before listing whether getActiveSubscriptions will return null.
 */
package net.renlano.apps.desktopsmslite.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import net.renlano.apps.desktopsmslite.summary.SubscriptionSummary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SimUtils {
    private static final String TAG = "SimUtils";

    /**
     * Orders subscriptions by ascending SIM slot index; getActiveSubscriptions uses it before
     * numbering slots.
     */
    public static class SlotComparator {
        public static  Comparator<SubscriptionInfo> comparator = new Comparator<SubscriptionInfo>() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
            @Override
            public int compare(SubscriptionInfo a, SubscriptionInfo b) {
                return a.getSimSlotIndex() - b.getSimSlotIndex();
            }
        };
    }

    public static boolean canAccessSubscriptions(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            Log.w(TAG, "ActiveSubscriptions not supported: not supported Android version.");
            return false;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) !=
                PackageManager.PERMISSION_GRANTED) {
            Log.w(TAG, "ActiveSubscriptions not supported: Read phone state permission not granted.");
            return false;
        }
        return true;
    }

    /**
     * Returns null when the API level or the permission is missing, but an empty list when the
     * check passes and no subscription is active, so callers can tell the two cases apart.
     */
    public static List<SubscriptionSummary> getActiveSubscriptions(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            Log.w(TAG, "ActiveSubscriptions not supported: not supported Android version.");
            return null;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) !=
                PackageManager.PERMISSION_GRANTED) {
            Log.w(TAG, "ActiveSubscriptions not supported: Read phone state permission not granted.");
            return null;
        }
        SubscriptionManager sm = SubscriptionManager.from(context);
        List<SubscriptionInfo> infoList = sm.getActiveSubscriptionInfoList();
        List<SubscriptionSummary> result = new ArrayList<>();

        if (infoList == null || infoList.size() == 0) {
            return result;
        }

        // Sorts the list from SubscriptionManager in place, so index 0 holds the lowest slot.
        Collections.sort(infoList, SlotComparator.comparator);
        // If the lowest slot is 0, every slot gets 1 added: slots 0 and 1 become 1 and 2. If the
        // lowest slot is already 1, for example only the second SIM is active, no offset is
        // applied and it stays 1.
        int offset = 0;
        if (infoList.get(0).getSimSlotIndex() == 0)
            offset = 1;
        for (SubscriptionInfo info : infoList) {
            // Each summary carries the subscription id, the adjusted slot number, the carrier name
            // and the display name.
            result.add(new SubscriptionSummary(info.getSubscriptionId(),
                    info.getSimSlotIndex() + offset,
                    info.getCarrierName(),
                    info.getDisplayName()));
        }
        return result;
    }
}
