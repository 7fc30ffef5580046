/*
 * Base for list items that can react to clicks: onItemClicked forwards the click to the registered
 * View.OnClickListener only when the item is clickable and enabled.
 */
package net.renlano.apps.desktopsmslite.ui.listitem;

import android.content.Context;
import android.view.View;

public abstract class ClickableItem extends ListItem {
    View.OnClickListener clickListener;
    boolean clickable = true;

    public ClickableItem(Context context) {
        super(context);
    }

    @Override
    public boolean isItemEnabled() {
        return true;
    }

    @Override
    public void onItemClicked(View v, Object item) {
        super.onItemClicked(v, item);

        // Clickable defaults to true; setClickable(false) stops the listener from firing while the
        // row still receives clicks.
        if (!this.isClickable())
            return;

        if (this.isItemEnabled()) {
            if (this.clickListener != null) {
                this.clickListener.onClick(v);
            }
        }
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
