package app.ui;

import android.content.DialogInterface;

/**
 * Forwards a dialog cancel to the handler selected by kind.
 */
public final class CancelDispatchListener implements DialogInterface.OnCancelListener {

	/**
	 * 0 and 1 pick specific dialogs; any other value calls ChoiceDialog.notifyNoDataOnCancel.
	 */
	public final int kind;
	public final BaseAlertDialog owner;
	public final int code;

	public CancelDispatchListener(BaseAlertDialog owner, int code, int kind) {
		this.kind = kind;
		this.owner = owner;
		this.code = code;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		switch (kind) {
			case 0: {
				ConfirmAddQuantityDialog.onCancelled((ConfirmAddQuantityDialog) owner, code);
				return;
			}

			case 1: {
				ExportDialog.onCancelled((ExportDialog) owner, code);
				return;
			}

			default: {
				// Argument order differs here: code comes before the owner.
				ChoiceDialog.notifyNoDataOnCancel(code, (ChoiceDialog) owner);
			}
		}
	}
}
