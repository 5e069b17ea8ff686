package app.ui;

/**
 * Callback that receives a code and an on or off state.
 */
public interface BooleanListener {

	void onToggle(int code, boolean isOn);
}
