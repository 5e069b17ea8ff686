package app.ui;

/**
 * Callback of the item operation chooser: the chosen operation code (-1 for none) and whether the
 * choice was cancelled.
 */
public interface BooleanListener {

	void onItemOperationSelected(int code, boolean isCancel);
}
