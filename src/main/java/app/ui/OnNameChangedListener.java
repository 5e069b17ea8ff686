package app.ui;

/**
 * Callback of OptionPresenter: the confirmed quantity (1 to 999).
 */
public interface OnNameChangedListener {
	/**
	 * Called only after validation passes, never on cancel.
	 */
	void setQuantity(int quantity);
}
