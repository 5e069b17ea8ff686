/*
 * Dialog button listener that ignores which button was pressed and passes the ChoiceDialog and
 * code it holds to ChoiceDialog.notifyNoDataAt.
 */
package app.ui;

import android.content.DialogInterface;

public final class DialogConfirmListener implements DialogInterface.OnClickListener {

	public final ChoiceDialog owner;
	public final int code;

	public DialogConfirmListener(ChoiceDialog owner, int code) {
		this.owner = owner;
		this.code = code;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		ChoiceDialog.notifyNoDataAt(this.owner, this.code);
	}
}
