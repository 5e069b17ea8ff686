/*
 * Cancel listener that sends a dialog cancel to LongTapDialog or ChoiceDialog, casting the owner
 * and payload to the types that handler takes.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;

/**
 * Forwards a dialog cancel to the handler selected by kind.
 */
public final class DialogCancelListener implements DialogInterface.OnCancelListener {

	public final int kind;
	public final BaseAlertDialog owner;
	/**
	 * Typed as Object so one class serves both cases: a View for kind 0 and a String otherwise;
	 * any other type throws ClassCastException on cancel.
	 */
	public final Object payload;

	public DialogCancelListener(BaseAlertDialog owner, Object payload, int kind) {
		this.kind = kind;
		this.owner = owner;
		this.payload = payload;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		switch (kind) {
			case 0: {
				LongTapDialog.onCancelled((LongTapDialog) owner, (View) payload);
				return;
			}

			default: {
				ChoiceDialog.cancelRounding((ChoiceDialog) owner, (String) payload);
			}
		}
	}
}
