package app.ui;

/**
 * Holds a timestamp in milliseconds that never changes, together with a selection flag that can.
 */
public final class CheckedTimestamp {

    private final long ms;
    /**
     * Starts as false, the Java default, until setSelected is called.
     */
    private boolean on;

    public CheckedTimestamp(long ms) {
        this.ms = ms;
    }

    public final long getTimestamp() {
        return this.ms;
    }

    public final boolean isSelected() {
        return this.on;
    }

    public final void setSelected(boolean selected) {
        this.on = selected;
    }
}
