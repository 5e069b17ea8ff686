/*
 * Click listener for a minus and plus pair that passes a TextView kept from construction, not the
 * clicked view, to an OptionPresenter step handler.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

/**
 * Forwards a click to one of two OptionPresenter handlers, chosen by kind.
 */
public final class OptionClickListener implements View.OnClickListener {

	/**
	 * 0 is the minus handler; any other value is the plus handler.
	 */
	public final int kind;
	public final OptionPresenter presenter;
	/**
	 * This field shares its name with onClick's parameter, so the handlers receive this.view, the
	 * TextView given at construction.
	 */
	public final TextView view;

	public OptionClickListener(OptionPresenter presenter, TextView view, int kind) {
		this.kind = kind;
		this.presenter = presenter;
		this.view = view;
	}

	@Override
	public final void onClick(View view) {
		switch (kind) {
			case 0: {
				OptionPresenter.onMinusClicked(presenter, this.view);
				return;
			}

			default: {
				OptionPresenter.onPlusClicked(presenter, this.view);
				return;
			}
		}
	}
}
