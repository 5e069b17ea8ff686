package app.ui;

import android.view.View;
import android.view.WindowManager;

/**
 * Focus listener of the input field of a name or price dialog: once the field has focus, the soft
 * keyboard is shown. 0 is the ListNameDialog field and 1 the GroupController field.
 */
public final class FocusChangeListener implements View.OnFocusChangeListener {

	public final BaseAlertDialog owner;
	public final int kind;

	public FocusChangeListener(BaseAlertDialog owner, int kind) {
		this.owner = owner;
		this.kind = kind;
	}

	@Override
	public final void onFocusChange(View view, boolean hasFocus) {
		// Both kinds do the same; losing the focus does nothing.
		if (hasFocus) {
			// Set on the dialog's window so the keyboard opens with the focus; the mode stays set
			// after the focus leaves.
			owner.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}
}
