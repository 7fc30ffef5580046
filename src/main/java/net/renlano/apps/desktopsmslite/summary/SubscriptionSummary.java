package net.renlano.apps.desktopsmslite.summary;

/**
 * Holds the id, SIM slot, carrier name and display name of one active subscription; every field
 * is final and is set once in the constructor.
 */
public class SubscriptionSummary {
    private final int subscriptionId;
    private final int simSlot;
    private final CharSequence carrierName;
    private final CharSequence displayName;

    public SubscriptionSummary(int subscriptionId, int simSlot, CharSequence carrierName, CharSequence displayName) {
        this.subscriptionId = subscriptionId;
        this.carrierName = carrierName;
        this.displayName = displayName;
        this.simSlot = simSlot;
    }

    public CharSequence getCarrierName() {
        return carrierName;
    }

    public CharSequence getDisplayName() {
        return displayName;
    }

    public int getSimSlot() {
        return simSlot;
    }

    public int getSubscriptionId() {
        return subscriptionId;
    }
}
