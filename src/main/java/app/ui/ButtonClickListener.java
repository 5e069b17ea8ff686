/*
 * Click listener that keeps a ChoiceDialog, an index and a code, and on a click hands all three to
 * the ChoiceDialog static handler that kind selects.
 */
package app.ui;

import android.view.View;

/**
 * 0 confirms the deletion; any other value cancels it.
 */
public final class ButtonClickListener implements View.OnClickListener {

	public final int kind;
	public final ChoiceDialog owner;
	public final int index;
	public final int code;

	public ButtonClickListener(ChoiceDialog owner, int index, int code, int kind) {
		this.kind = kind;
		this.owner = owner;
		this.index = index;
		this.code = code;
	}

	@Override
	public final void onClick(View view) {
		// Both branches pass the same index and code; only the handler that receives them differs.
		switch (kind) {
			case 0: {
				ChoiceDialog.confirmDeletion(owner, index, code);
				return;
			}

			default: {
				ChoiceDialog.cancelDeletion(owner, index, code);
			}
		}
	}
}
