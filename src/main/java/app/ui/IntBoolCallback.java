package app.ui;

/**
 * Callback taking the mode a confirmation was opened for and whether it was cancelled.
 */
public interface IntBoolCallback {
    void onConfirmAddQuantity(int mode, boolean isCancel);
}
