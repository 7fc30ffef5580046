/*
 * A settings row with a checkbox whose state is stored as a boolean in the default
 * SharedPreferences under key. The constructor loads the saved value or defaultValue; createView
 * inflates a fresh row each time, and ticking the box writes the new value with commit and then
 * tells the toggle listener. Clicking the row flips the box, which goes through the same change
 * listener. setChecked and toggle change only the in-memory field, not the stored preference or a
 * shown view.
 */
package net.renlano.apps.desktopsmslite.ui.listitem;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.TextView;

import net.renlano.apps.desktopsmslite.R;
import net.renlano.apps.desktopsmslite.ui.OnValueChangedListener;

public class CheckboxItem extends TitledItem implements Checkable {
    private OnValueChangedListener toggleListener;
    private final String key;

    private boolean checked;

    public CheckboxItem(Context context, String key, boolean defaultValue) {
        super(context);

        this.key = key;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.checked = prefs.getBoolean(key, defaultValue);
    }

    @Override
    public int getViewType() {
        // View type 1 lets the adapter tell checkbox rows from header (0) and text (2) rows.
        return 1;
    }

    @Override
    public View createView(View oldView, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (!this.isVisible()) {
            // Hidden items get a separate gone layout instead of the checkbox row.
            return inflater.inflate(R.layout.shared_list_property_gone, viewGroup, false);
        }

        View view = inflater.inflate(R.layout.shared_list_property_checkbox, viewGroup, false);

        TextView nameTextView = view.findViewById(R.id.shared_list_property_checkbox_title);
        nameTextView.setText(this.getTitle());

        nameTextView.setEnabled(this.isClickable());

        TextView descTextView = view.findViewById(R.id.activity_mainactivity_property_checkbox_description);
        descTextView.setText(this.getDescription());

        descTextView.setEnabled(this.isClickable());

        final CheckBox checkbox = view.findViewById(R.id.shared_list_property_checkbox_checkbox);
        // The checked state is set before the listener is attached, so filling the view does not
        // write the preference again.
        checkbox.setChecked(this.checked);
        checkbox.setEnabled(this.isClickable());

        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                CheckboxItem.this.checked = b;

                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(CheckboxItem.this.getContext());
                SharedPreferences.Editor editor = pref.edit();

                editor.putBoolean(CheckboxItem.this.key, b);
                // commit writes synchronously, so the value is stored before the toggle listener
                // is called.
                editor.commit();

                if (CheckboxItem.this.toggleListener != null) {
                    CheckboxItem.this.toggleListener.onValueChanged(this, b);
                }
            }
        });

        view.setVisibility(!this.isVisible() ? View.GONE : View.VISIBLE);
        return view;
    }

    @Override
    public void onItemClicked(View v, Object item) {
        // This override does not call ClickableItem's, so the click listener and the clickable
        // flag are bypassed; the flip triggers the change listener above, which saves the value.
        CheckBox checkbox = v.findViewById(R.id.shared_list_property_checkbox_checkbox);
        checkbox.setChecked(!checkbox.isChecked());
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    public void setOnToggleListener(OnValueChangedListener onToggleListener) {
        this.toggleListener = onToggleListener;
    }

    @Override
    public void setChecked(boolean b) {
        this.checked = b;
    }

    @Override
    public void toggle() {
        this.checked = !this.checked;
    }
}
