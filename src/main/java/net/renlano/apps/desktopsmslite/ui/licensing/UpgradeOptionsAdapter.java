/*
 * Feeds a fixed list of UpgradeOptionItem objects into a RecyclerView, one card per item. Each
 * bind copies the item's strings into the holder's views. It also wires both the card and its
 * upgrade button to the item's own click listener, so a tap anywhere on the card does the same as
 * the button. The list is held by reference, and this class only reads it.
 */
package net.renlano.apps.desktopsmslite.ui.licensing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.renlano.apps.desktopsmslite.R;

public class UpgradeOptionsAdapter extends RecyclerView.Adapter<UpgradeOptionViewHolder> {

    private final List<UpgradeOptionItem> items;

    public UpgradeOptionsAdapter(Context context, List<UpgradeOptionItem> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull UpgradeOptionViewHolder holder, int position) {
        final UpgradeOptionItem item = items.get(position);

        // Both the title and the button text build on the level title: a title T becomes
        // "DesktopSMS T" on the card and "Upgrade to T" on the button.
        holder.getTitleView().setText(String.format("DesktopSMS %s", item.getTitle()));
        holder.getDescriptionView().setText(item.getDescription());
        holder.getPriceView().setText(item.getPriceLabel());
        holder.getGooglePlayDescriptionView().setText(item.getGooglePlayDescription());
        holder.getUpgradeButton().setText(String.format("Upgrade to %s", item.getTitle()));

        // Listeners are set again on every bind because a recycled holder would otherwise keep the
        // previous item's listener. A null item listener turns the tap into a no-op.
        holder.getUpgradeButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getClickListener() != null)
                    item.getClickListener().onClick(v);
            }
        });

        // The card is found through itemView rather than cached in the holder, so this lookup runs
        // on every bind.
        CardView cardView = holder.itemView.findViewById(R.id.activity_licensing_overview_upgrade_option_cardview);
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getClickListener() != null)
                    item.getClickListener().onClick(v);
            }
        });
    }

    @NonNull
    @Override
    public UpgradeOptionViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so that the row's layout params resolve against it.
        View view = inflater.inflate(R.layout.activity_licensing_overview_upgrade_option_item, viewGroup, false);

        return new UpgradeOptionViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
