package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Show listener that puts the focus on the input field once the dialog is shown.
 */
public final class ShowListener implements DialogInterface.OnShowListener {

	/**
	 * 0 expects the EditText itself; any other value expects a GroupController.
	 */
	public final Object target;
	public final int kind;

	public ShowListener(Object target, int kind) {
		this.target = target;
		this.kind = kind;
	}

	@Override
	public final void onShow(DialogInterface dialog) {
		// kind decides how target is cast, so a target of the other type throws ClassCastException
		// when the dialog is shown.
		switch (this.kind) {
			case 0: {
				((EditText) this.target).requestFocus();
				return;
			}

			default: {
				GroupController.focusInput((GroupController) this.target);
			}
		}
	}
}
