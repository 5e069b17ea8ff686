package app.ui;

/**
 * Callback taking an adapter position, a display line and an update flag.
 */
public interface IntStringBoolListener {
    void onEntry(int adapterPosition, String displayLine, boolean needUpdate);
}
