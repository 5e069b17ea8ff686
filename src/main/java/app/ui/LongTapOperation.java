package app.ui;

import android.view.View;

/**
 * Callback of LongTapDialog: the long-tapped view, whether the menu was cancelled and the chosen
 * operation (0 copy, 1 paste, 2 reset, 3 and up edit).
 */
public interface LongTapOperation {
	/**
	 * One callback serves several fields; view tells which one was tapped.
	 */
	void handleClipboardAction(View view, boolean isCancel, int actionCode);
}
