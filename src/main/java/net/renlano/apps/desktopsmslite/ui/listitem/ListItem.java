/*
 * Base for the rows served by PropertyListAdapter: each item builds its own view, reports a view
 * type and whether it is enabled, and can react to clicks. Items start visible; after
 * setVisible(false) the subclasses here render a gone placeholder instead.
 */
package net.renlano.apps.desktopsmslite.ui.listitem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class ListItem {
    private final Context context;
    private boolean visible = true;

    public ListItem(Context context) {
        this.context = context;
    }

    public abstract View createView(View view, ViewGroup viewGroup);

    public abstract boolean isItemEnabled();

    public Context getContext() {
        return this.context;
    }

    public abstract int getViewType();

    public boolean isVisible() {
        return visible;
    }

    public void onItemClicked(View v, Object item) {
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
