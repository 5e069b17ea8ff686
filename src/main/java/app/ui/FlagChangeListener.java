package app.ui;

/**
 * Callback reporting a position and the new boolean flag value.
 */
public interface FlagChangeListener {
    void onTaxRateActionSelected(int value, boolean isCancel);
}
