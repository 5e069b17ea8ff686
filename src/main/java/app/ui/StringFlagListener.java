/*
 * Callback that receives a code, a name and a cancel flag.
 */
package app.ui;

public interface StringFlagListener {

	void onSelect(int code, String name, boolean isCancel);
}
