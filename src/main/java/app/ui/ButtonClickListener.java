package app.ui;

import android.view.View;

/**
 * 0 confirms deleting one entry; any other value confirms deleting all of them.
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
		int kind = this.kind;
		ChoiceDialog owner2 = this.owner;
		int code2 = this.code;
		int index = this.index;
		switch (kind) {
			case 0: {
				ChoiceDialog.confirmDeleteOne(owner2, index, code2);
				return;
			}

			default: {
				ChoiceDialog.confirmDeleteAll(owner2, index, code2);
			}
		}
	}
}
