package app.ui;

import android.view.View;
import android.widget.TextView;

/**
 * Forwards a click to one of two OptionPresenter handlers, chosen by kind.
 */
public final class OptionClickListener implements View.OnClickListener {

	/**
	 * 0 selects the first handler; every other value selects the second.
	 */
	public final int kind;
	public final OptionPresenter presenter;
	public final TextView view;

	public OptionClickListener(OptionPresenter presenter, TextView view, int kind) {
		this.kind = kind;
		this.presenter = presenter;
		this.view = view;
	}

	@Override
	public final void onClick(View view) {
		int kind = this.kind;
		TextView view2 = this.view;
		OptionPresenter presenter = this.presenter;
		switch (kind) {
			case 0: {
				OptionPresenter.onMinusClicked(presenter, view2);
				return;
			}

			default: {
				OptionPresenter.onPlusClicked(presenter, view2);
				return;
			}
		}
	}
}
