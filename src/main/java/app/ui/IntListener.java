/*
 * Single-method callback that delivers one int value to its listener.
 */
package app.ui;

public interface IntListener {
	void onValue(int index);
}
