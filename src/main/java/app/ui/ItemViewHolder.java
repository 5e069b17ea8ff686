package app.ui;

import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder that keeps a reference to the wrapped item row view and exposes it via ItemViewHolder.getItem().
 */
public final class ItemViewHolder extends RecyclerView.ViewHolder {

    private final ItemRowView item;

    /**
     * Create a view holder wrapping the provided item row view and keep a reference to it.
     *
     * @param itemView the ItemRowView to wrap
     */
    public ItemViewHolder(ItemRowView itemView) {
        super(itemView);
        this.item = itemView;
    }

    /**
     * Returns the item row view associated with this view holder.
     *
     * @return the ItemRowView hosted by this ViewHolder
     */
    public final ItemRowView getItem() {
        return item;
    }
}
