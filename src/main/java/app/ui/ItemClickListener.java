/*
 * Item-click listener for list-based dialogs that forwards the clicked position to one of seven
 * static dialog handlers chosen by kind, casting the owner to that handler's dialog type.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Forwards an item click to the dialog handler selected by kind.
 */
public final class ItemClickListener implements AdapterView.OnItemClickListener {

	/**
	 * Values 0 to 5 map to the explicit cases; any other value, negatives included, goes to
	 * ChoiceDialog.openVersionDialog.
	 */
	public final int kind;
	public final BaseAlertDialog owner;

	public ItemClickListener(BaseAlertDialog owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (kind) {
			case 0: {
				ChoiceDialog.applyLanguage((ChoiceDialog) owner, position);
				return;
			}

			case 1: {
				ImageCaptureDialog.onItemChosen((ImageCaptureDialog) owner, position);
				return;
			}

			case 2: {
				OperationDialog.onItemClick((OperationDialog) owner, position);
				return;
			}

			case 3: {
				SaveTargetDialog.onTargetClick((SaveTargetDialog) owner, position);
				return;
			}

			case 4: {
				TaxTargetDialog.onTaxTargetSelected((TaxTargetDialog) owner, position);
				return;
			}

			case 5: {
				ChoiceDialog.selectListAt((ChoiceDialog) owner, position);
				return;
			}

			default: {
				ChoiceDialog.openVersionDialog((ChoiceDialog) owner, position);
			}
		}
	}
}
