/*
 * Adds a title and a description, both null until set, to a clickable item; the checkbox and text
 * rows display them and dim them when not clickable.
 */
package net.renlano.apps.desktopsmslite.ui.listitem;

import android.content.Context;

public abstract class TitledItem extends ClickableItem {
    String title;
    String description;

    public TitledItem(Context context) {
        super(context);
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
