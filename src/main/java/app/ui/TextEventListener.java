package app.ui;

/**
 * Callback that receives a text value, a code and two flags.
 */
public interface TextEventListener {
	void onTextEvent(String value, int code, boolean isCancel, boolean isNewName);
}
