package net.renlano.apps.desktopsmslite.ui;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Linear layout manager whose canScrollVertically() can be forced to false when it is constructed.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    private final boolean verticalScrollEnabled;

    public CustomLinearLayoutManager(Context context, boolean verticalScrollEnabled) {
        super(context);
        this.verticalScrollEnabled = verticalScrollEnabled;
    }

    @Override
    public boolean canScrollVertically() {
        // With verticalScrollEnabled false this is always false; otherwise the superclass decides.
        return verticalScrollEnabled && super.canScrollVertically();
    }
}
