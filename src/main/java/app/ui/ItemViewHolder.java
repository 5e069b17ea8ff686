package app.ui;

import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder that keeps a reference to the wrapped item row view and exposes it via ItemViewHolder.getRowView().
 */
public final class ItemViewHolder extends RecyclerView.ViewHolder {

    private final ItemRowView rowView;

    /**
     * Create a view holder wrapping the provided item row view and keep a reference to it.
     *
     * @param itemView the ItemRowView to wrap
     */
    public ItemViewHolder(ItemRowView itemView) {
        super(itemView);
        this.rowView = itemView;
    }

    /**
     * Returns the item row view associated with this view holder.
     *
     * @return the ItemRowView hosted by this ViewHolder
     */
    public final ItemRowView getRowView() {
        return rowView;
    }
}
