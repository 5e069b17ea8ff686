package app.ui;

import android.view.View;

/**
 * Forwards a click to one of two SaveTargetDialog handlers, chosen by kind.
 */
public final class ActionClickListener implements View.OnClickListener {

	/**
	 * 0 runs the first action; every other value runs the second.
	 */
	public final int kind;
	public final SaveTargetDialog owner;

	public ActionClickListener(SaveTargetDialog owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		switch (kind) {
			case 0: {
				SaveTargetDialog.onCancelClick(owner);
				return;
			}

			default: {
				SaveTargetDialog.onCancelled(owner);
				return;
			}
		}
	}
}
