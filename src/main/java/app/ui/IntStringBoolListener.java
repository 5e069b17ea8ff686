package app.ui;

/**
 * Callback taking an adapter position, a display line and an update flag.
 */
public interface IntStringBoolListener {
    void onRoundingSelected(int index, String title, boolean isCancel);
}
