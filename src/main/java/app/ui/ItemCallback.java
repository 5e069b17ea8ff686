package app.ui;

/**
 * Callback that receives the adapter together with the affected position.
 */
public interface ItemCallback {
    void onItemAction(ItemAdapter adapter, int position);
}
