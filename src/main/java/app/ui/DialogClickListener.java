/*
 * Button listener paired with DialogCancelListener: kind 0 goes to LongTapDialog.onCancelClick,
 * and every other kind reaches the same ChoiceDialog.cancelRounding call that its cancel path
 * uses.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;

/**
 * Forwards a dialog button click to the handler selected by kind.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {

	public final int kind;
	public final BaseAlertDialog owner;
	public final Object payload;

	public DialogClickListener(BaseAlertDialog owner, Object payload, int kind) {
		this.kind = kind;
		this.owner = owner;
		this.payload = payload;
	}

	@Override
	public final void onClick(DialogInterface dialog, int itemIndex) {
		switch (kind) {
			case 0: {
				LongTapDialog.onCancelClick((LongTapDialog) owner, (View) payload);
				return;
			}

			default: {
				ChoiceDialog.cancelRounding((ChoiceDialog) owner, (String) payload);
			}
		}
	}
}
