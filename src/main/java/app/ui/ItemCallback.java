/*
 * Callback told which adapter and row position a list item click came from.
 */
package app.ui;

public interface ItemCallback {
    void onListItemClicked(ItemAdapter adapter, int position);
}
