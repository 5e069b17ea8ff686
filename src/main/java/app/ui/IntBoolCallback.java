package app.ui;

/**
 * Callback taking an adapter position and a boolean toggle value.
 */
public interface IntBoolCallback {
    void onConfirmAddQuantity(int mode, boolean isCancel);
}
