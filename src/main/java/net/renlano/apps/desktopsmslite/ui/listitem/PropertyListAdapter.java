/*
 * Adapts a fixed list of ListItem objects to a list view. Although it extends CursorAdapter, the
 * count, items and views all come from the list: getView asks each item to build its own view and
 * isEnabled asks each item whether it can be selected. The cursor is only handed to the
 * superclass, and the cursor hooks newView and bindView do nothing, since the overridden getView
 * never calls them.
 */
package net.renlano.apps.desktopsmslite.ui.listitem;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;

import java.util.List;

public class PropertyListAdapter extends CursorAdapter implements AbsListView.RecyclerListener  {

    private OnItemsChangedListener itemsChangedListener;
    private final Context context;
    private final Cursor cursor;
    private final LayoutInflater inflater;
    /**
     * Held by reference, so the list returned by getItems is the same one the adapter reads.
     */
    private final List<ListItem> items;

    public PropertyListAdapter(Context context, Cursor cursor, List<ListItem> items) {
        super(context, cursor, false);

        this.context = context;
        this.cursor = cursor;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public Context getHostContext() {
        return this.context;
    }

    public interface OnItemsChangedListener {
        void onItemsChanged(PropertyListAdapter adapter);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False makes the list view ask isEnabled per position, so header rows stay unclickable.
        return false;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

    }

    public List<ListItem> getItems() {
        return this.items;
    }

    public void setItemsChangedListener(OnItemsChangedListener itemsChangedListener) {
        this.itemsChangedListener = itemsChangedListener;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 for headers, 1 for checkboxes and 2 for text rows.
        return this.items.get(position).getViewType();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View ret = this.items.get(i).createView(view, viewGroup);
        return ret;
    }

    @Override
    public boolean isEnabled(int i) {
        ListItem item = this.items.get(i);
        return item.isItemEnabled();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        return null;
    }

    @Override
    public void onMovedToScrapHeap(View view) {

    }
}
