package app.ui;

/**
 * Callback of the deletion confirmation: the two values the dialog was opened with and whether the
 * deletion was cancelled.
 */
public interface IntIntBoolListener {
    void onConfirmDelete(int action, int position, boolean isCancel);
}
