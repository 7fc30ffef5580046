/*
 * A row with a title and a description, view type 2, whose text dims when the item is not
 * clickable. Clicks go through ClickableItem first, then the row's texts are written again from
 * the item's current fields.
 */
package net.renlano.apps.desktopsmslite.ui.listitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.renlano.apps.desktopsmslite.R;

public class TextItem extends TitledItem {
    public TextItem(Context context) {
        super(context);
    }

    @Override
    public int getViewType() {
        return 2;
    }

    @Override
    public View createView(View oldView, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (!this.isVisible()) {
            return inflater.inflate(R.layout.shared_list_property_gone, viewGroup, false);
        }

        View view = inflater.inflate(R.layout.shared_list_property_text, viewGroup, false);

        TextView nameTextView = view.findViewById(R.id.shared_list_property_text_title);
        nameTextView.setText(this.getTitle());

        nameTextView.setEnabled(this.isClickable());

        TextView descTextView = view.findViewById(R.id.shared_list_property_text_description);
        descTextView.setText(this.getDescription());

        descTextView.setEnabled(this.isClickable());

        view.setVisibility(!this.isVisible() ? View.GONE : View.VISIBLE);
        return view;
    }

    @Override
    public void onItemClicked(View v, Object item) {
        // Runs the clickable check and the click listener first, so a listener that calls setTitle
        // or setDescription sees its change on the clicked row without the view being rebuilt.
        super.onItemClicked(v, item);

        // v must be a row inflated from the text layout; the lookups below expect these ids in it.
        TextView nameTextView = v.findViewById(R.id.shared_list_property_text_title);
        nameTextView.setText(this.getTitle());

        nameTextView.setEnabled(this.isClickable());

        TextView descTextView = v.findViewById(R.id.shared_list_property_text_description);
        descTextView.setText(this.getDescription());

        descTextView.setEnabled(this.isClickable());
    }
}
