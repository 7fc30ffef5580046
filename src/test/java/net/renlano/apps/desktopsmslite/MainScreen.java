/*
 * Reads and drives the list on an activity's screen from tests. Rows come from the list view's
 * PropertyListAdapter and are matched by title, or by name for paired-device rows. A matching row
 * is clicked through the ListView itself, so the activity's item-click handling runs as it would
 * for a tap. loseService instead cuts the activity off from the service by calling its
 * serviceConnection's disconnect callback through reflection.
 */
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

    /**
     * Assumes the android.R.id.list view is a ListView backed by a PropertyListAdapter; any other
     * adapter fails the cast.
     */
    public static List<ListItem> items(MainActivity activity) {
        return ((PropertyListAdapter) ((ListView) activity.findViewById(android.R.id.list)).getAdapter()).getItems();
    }

    /** Taps the row with this title (or, for a paired device, this name) in the activity's list. */
    public static void click(android.app.Activity activity, String title) {
        ListView list = activity.findViewById(android.R.id.list);
        List<ListItem> items = ((PropertyListAdapter) list.getAdapter()).getItems();
        for (int i = 0; i < items.size(); i++) {
            ListItem item = items.get(i);
            // Rows that are neither titled nor paired devices get a null title, which equals()
            // never matches, so they are skipped.
            String itemTitle = item instanceof net.renlano.apps.desktopsmslite.ui.listitem.TitledItem
                    ? ((net.renlano.apps.desktopsmslite.ui.listitem.TitledItem) item).getTitle()
                    : item instanceof PairedDeviceItem ? ((PairedDeviceItem) item).getName() : null;
            if (title.equals(itemTitle)) {
                // The row's view is built fresh from the adapter, and the index is passed as both
                // position and id, so the listener sees the same number either way.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        // Failing here stops a renamed or absent row from letting a test pass without the click
        // happening.
        throw new AssertionError("no row " + title);
    }

    /** The activity's binding to the service ends, as when the service goes away. */
    public static void loseService(android.app.Activity activity) throws ReflectiveOperationException {
        // getDeclaredField looks only at the activity's own runtime class, so the field must be
        // declared there and not in a superclass.
        java.lang.reflect.Field connection = activity.getClass().getDeclaredField("serviceConnection");
        connection.setAccessible(true);
        ((android.content.ServiceConnection) connection.get(activity)).onServiceDisconnected(null);
    }

    public static String description(android.app.Activity activity, String title) {
        ListView list = activity.findViewById(android.R.id.list);
        for (ListItem item : ((PropertyListAdapter) list.getAdapter()).getItems()) {
            if (item instanceof net.renlano.apps.desktopsmslite.ui.listitem.TitledItem
                    && title.equals(((net.renlano.apps.desktopsmslite.ui.listitem.TitledItem) item).getTitle())) {
                return ((net.renlano.apps.desktopsmslite.ui.listitem.TitledItem) item).getDescription();
            }
        }
        // Null means no titled row had this title; paired-device rows are not searched here.
        return null;
    }

    /** Each paired device row as "title", with " connected" when its mark shows. */
    public static List<String> pairedDevices(MainActivity activity) {
        List<String> rows = new ArrayList<>();
        for (ListItem item : items(activity)) {
            if (item instanceof PairedDeviceItem) {
                PairedDeviceItem device = (PairedDeviceItem) item;
                // Yields rows such as "Desk (Wi-Fi) connected", the exact form the tests compare
                // against.
                rows.add(String.format("%s (%s)%s", device.getName(), device.getConnectionTypeName(), device.isConnected() ? " connected" : ""));
            }
        }
        return rows;
    }
}
