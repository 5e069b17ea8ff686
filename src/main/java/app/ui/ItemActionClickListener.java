package app.ui;

import android.view.View;

/**
 * Forwards a click to one of two ConfirmAddQuantityDialog handlers, chosen by kind.
 */
public final class ItemActionClickListener implements View.OnClickListener {

	/**
	 * 0 is the OK button; every other value is the cancel button.
	 */
	public final int kind;
	public final ConfirmAddQuantityDialog owner;
	public final int code;

	public ItemActionClickListener(ConfirmAddQuantityDialog owner, int code, int kind) {
		this.kind = kind;
		this.owner = owner;
		this.code = code;
	}

	@Override
	public final void onClick(View view) {
		switch (kind) {
			case 0: {
				ConfirmAddQuantityDialog.onOkClicked(owner, code);
				return;
			}

			default: {
				ConfirmAddQuantityDialog.onCancelClicked(owner, code);
			}
		}
	}
}
