/*
 * Callback that receives a changed flag together with a minimum and maximum long.
 */
package app.ui;

public interface LongRangeListener {
	void onRangeChanged(boolean changed, long min, long max);
}
