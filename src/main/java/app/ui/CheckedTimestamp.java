package app.ui;

/**
 * Holds a row's id that never changes, together with a selection flag that can.
 */
public final class CheckedTimestamp {

    private final long id;
    /**
     * Starts as false, the Java default, until setSelected is called.
     */
    private boolean selected;

    public CheckedTimestamp(long id) {
        this.id = id;
    }

    public final long getId() {
        return this.id;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }
}
