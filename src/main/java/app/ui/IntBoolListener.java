/*
 * Callback receiving the chosen operation index and whether it was cancelled.
 */
package app.ui;

public interface IntBoolListener {
    void onOperationSelected(int which, boolean isCancel);
}
