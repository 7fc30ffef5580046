package net.renlano.apps.desktopsmslite;

import android.widget.ListView;
import java.util.ArrayList;
import java.util.List;
import net.renlano.apps.desktopsmslite.ui.listitem.ListItem;
import net.renlano.apps.desktopsmslite.ui.listitem.PropertyListAdapter;
import net.renlano.apps.desktopsmslite.ui.mainactivity.MainActivity;
import net.renlano.apps.desktopsmslite.ui.mainactivity.PairedDeviceItem;

/** Test helper: what the main screen's list shows. */
public final class MainScreen {
    private MainScreen() {
    }

    public static List<ListItem> items(MainActivity activity) {
        return ((PropertyListAdapter) ((ListView) activity.findViewById(android.R.id.list)).getAdapter()).getItems();
    }

    /** Each paired device row as "title", with " connected" when its mark shows. */
    public static List<String> pairedDevices(MainActivity activity) {
        List<String> rows = new ArrayList<>();
        for (ListItem item : items(activity)) {
            if (item instanceof PairedDeviceItem) {
                PairedDeviceItem device = (PairedDeviceItem) item;
                rows.add(String.format("%s (%s)%s", device.getName(), device.getVersion(), device.isConnected() ? " connected" : ""));
            }
        }
        return rows;
    }
}
