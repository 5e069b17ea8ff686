package app.ui;

/**
 * Callback of NoTaxDialogHelper: the confirmed tax rounding (0 up, 1 nearest, 2 down) and tax
 * calculation (0 or 1).
 */
public interface RoundingSelectListener {
	/**
	 * Called on Set, and also each time the rounding chooser is opened.
	 */
	void applyRounding(int taxRounding, int taxCalculation);
}
