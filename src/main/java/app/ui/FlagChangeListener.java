package app.ui;

/**
 * Callback of the tax rate list: the chosen rate in hundredths (-1 for typing one in) and whether
 * the choice was cancelled.
 */
public interface FlagChangeListener {
    void onTaxRateActionSelected(int value, boolean isCancel);
}
