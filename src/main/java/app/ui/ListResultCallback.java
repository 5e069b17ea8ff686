/*
 * Activity-result callback for ListActivity that hands each result to one of two static export
 * handlers, chosen by kind.
 */
package app.ui;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.telbedor.quickshoppingcalculator.ListActivity;

public final class ListResultCallback implements ActivityResultCallback<ActivityResult> {
	/**
	 * 0 handles the item export result; any other value handles the list export result.
	 */
	public final int kind;
	public final ListActivity activity;

	public ListResultCallback(ListActivity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public final void onActivityResult(ActivityResult result) {
		switch (kind) {
			case 0: {
				ListActivity.handleItemExportResult(activity, (ActivityResult) result);
				return;
			}

			default: {
				ListActivity.handleListExportResult(activity, (ActivityResult) result);
				return;
			}
		}
	}
}
