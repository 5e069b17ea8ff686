package app.ui;

/**
 * Callback taking the chosen rounding position, the dialog title and a cancel flag.
 */
public interface IntStringBoolListener {
    void onRoundingSelected(int index, String title, boolean isCancel);
}
