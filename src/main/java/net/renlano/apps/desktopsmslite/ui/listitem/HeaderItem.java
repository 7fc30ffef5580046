/*
 * A section heading row showing a single title, with view type 0. It reports itself as not
 * enabled, so the adapter's isEnabled returns false for its position and the row is neither
 * selectable nor clickable in the list.
 */
package net.renlano.apps.desktopsmslite.ui.listitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.renlano.apps.desktopsmslite.R;

public class HeaderItem extends ListItem {
    /**
     * Kept separately from TitledItem's title, since HeaderItem extends ListItem directly.
     */
    String title;

    public HeaderItem(Context context) {
        super(context);
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public View createView(View oldView, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (!this.isVisible()) {
            return inflater.inflate(R.layout.shared_list_property_gone, viewGroup, false);
        }

        View view = inflater.inflate(R.layout.shared_list_property_header, viewGroup, false);

        TextView nameTextView = view.findViewById(R.id.shared_list_property_header_title);
        nameTextView.setText(this.getTitle());

        // Always VISIBLE here, since hidden items returned the gone layout above.
        view.setVisibility(!this.isVisible() ? View.GONE : View.VISIBLE);
        return view;
    }

    @Override
    public boolean isItemEnabled() {
        return false;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
