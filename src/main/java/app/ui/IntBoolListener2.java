/*
 * Callback receiving the chosen file menu type and whether it was cancelled.
 */
package app.ui;

public interface IntBoolListener2 {
    void onFileMenuSelected(int type, boolean isCancel);
}
