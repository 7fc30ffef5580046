/*
 * Renders one paired device as a clickable list row. createView inflates a new row from the
 * current fields. onItemClicked runs the base click handling, then rewrites the title and
 * last-connected text of the row it is given. The setters change name, connected state and
 * last-connected date without touching any view, so changes appear only when the row is rebuilt or
 * clicked. The connected icon is set only in createView.
 */
package net.renlano.apps.desktopsmslite.ui.mainactivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

import net.renlano.apps.desktopsmslite.R;
import net.renlano.apps.desktopsmslite.ui.listitem.ClickableItem;
import net.renlano.apps.desktopsmslite.util.DateTicks;

/**
 * List row for one paired device. Address, connection type name and guid are fixed at
 * construction. Name, connection state and last-connected time can change, so the row can be
 * refreshed in place.
 */
public class PairedDeviceItem extends ClickableItem {
    private final String address;
    private final String connectionTypeName;
    private final String guid;

    private String name;
    private boolean connected;
    private Date lastConnected;

    /**
     * Builds "<last-connected label>: <formatted date>" from the string resource and the current
     * lastConnected value, read at each call.
     */
    private String formatLastConnected() {
        return String.format("%s: %s", getContext().getString(R.string.connection_last_connected), DateTicks.formatDateTime(getContext(), getLastConnected()));
    }

    /**
     * Title is the name with the connection type name in parentheses, e.g. name "Laptop" and
     * connection type name "Wi-Fi" give "Laptop (Wi-Fi)".
     */
    private String formatTitle() {
        return String.format("%s (%s)", getName(), getConnectionTypeName());
    }

    /**
     * The parameter order is name, address, connection type name, guid, date. connected starts
     * false, so the icon stays hidden until setConnected(true) is followed by a rebuild.
     */
    public PairedDeviceItem(Context context, String deviceName, String deviceAddress, String connectionTypeName, String deviceGuid, Date lastConnected) {
        super(context);
        this.name = deviceName;
        this.connectionTypeName = connectionTypeName;
        this.guid = deviceGuid;
        this.address = deviceAddress;
        this.lastConnected = lastConnected;
    }

    @Override
    public int getViewType() {
        return 103;
    }

    @Override
    public View createView(View convertView, ViewGroup parent) {
        // convertView is not reused, so every call inflates a fresh row. attachToRoot is false
        // because the list attaches the row itself.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.activity_mainactivity_property_paired_device, parent, false);

        TextView nameView = rowView.findViewById(R.id.activity_mainactivity_property_paired_device_name);
        nameView.setText(formatTitle());
        // The text's enabled state follows isClickable, so a non-clickable row shows its text
        // disabled.
        nameView.setEnabled(isClickable());

        TextView descrView = rowView.findViewById(R.id.activity_mainactivity_property_paired_device_description);
        descrView.setText(formatLastConnected());
        descrView.setEnabled(isClickable());

        ImageView connectedIcon = rowView.findViewById(R.id.activity_mainactivity_property_paired_device_connected_icon);
        // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift when
        // the state changes.
        connectedIcon.setVisibility(isConnected() ? View.VISIBLE : View.INVISIBLE);

        return rowView;
    }

    @Override
    public void onItemClicked(View view, Object original) {
        // The base handling runs first. The text is then refreshed from the current fields on the
        // clicked view, which must be a row built by createView so the ids are found.
        super.onItemClicked(view, original);

        TextView nameView = view.findViewById(R.id.activity_mainactivity_property_paired_device_name);
        nameView.setText(formatTitle());
        nameView.setEnabled(isClickable());

        TextView descrView = view.findViewById(R.id.activity_mainactivity_property_paired_device_description);
        descrView.setText(formatLastConnected());
        descrView.setEnabled(isClickable());
    }

    public String getConnectionTypeName() {
        return connectionTypeName;
    }

    public String getAddress() {
        return address;
    }

    public String getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }

    public Date getLastConnected() {
        return lastConnected;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLastConnected(Date lastConnected) {
        this.lastConnected = lastConnected;
    }
}
