package app.ui;

/**
 * Callback of the list name chooser: the chosen name (or the no-data or name-input label), the
 * request code, a cancel flag and whether a new name is to be typed.
 */
public interface TextEventListener {
	void onListNameSelected(String listName, int code, boolean isCancel, boolean isNewName);
}
