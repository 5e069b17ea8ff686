/*
 * Dialog button listener that takes no action for any kind. Each branch only reads a static
 * constant from the class that kind names and then returns. The click and the which index change
 * nothing here.
 */
package app.ui;

import android.content.DialogInterface;

public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {

	/**
	 * Values 0 to 7 name specific classes; any other value falls through to the SaveTargetDialog
	 * branch.
	 */
	public final int kind;

	public NoOpDialogClickListener(int kind) {
		this.kind = kind;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (this.kind) {
			case 0: {
				// nothing
				int actionNone = ConfirmAddQuantityDialog.ACTION_NONE;
				return;
			}

			case 1: {
				// nothing
				int defaultResult = ChoiceDialog.DEFAULT_RESULT;
				return;
			}

			case 2: {
				// nothing
				int defaultFlags = ExportDialog.DEFAULT_FLAGS;
				return;
			}

			case 3: {
				// nothing
				int kindData = ImportDialog.KIND_DATA;
				return;
			}

			case 4: {
				// nothing
				int value = ListNameDialog.NO_ACTION;
				return;
			}

			case 5: {
				// nothing
				int groupValue = GroupController.NO_ACTION;
				return;
			}

			case 6: {
				// nothing
				int optionValue = OptionPresenter.NO_ACTION;
				return;
			}

			case 7: {
				// nothing
				int taxValue = TaxRateDialog.NO_ACTION;
				return;
			}

			default: {
				// nothing
				int actionValue = SaveTargetDialog.NO_ACTION;
				return;
			}
		}
	}
}
