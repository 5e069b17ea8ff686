/*
 * Raw activity-result callback for SettingsActivity that casts each result to ActivityResult and
 * hands it to the export or the import handler, chosen by kind.
 */
package app.ui;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.telbedor.quickshoppingcalculator.SettingsActivity;

public final class SettingsResultCallback implements ActivityResultCallback {
	/**
	 * 0 routes to onExportResult; any other value routes to onImportResult.
	 */
	public final int kind;
	public final SettingsActivity activity;

	public SettingsResultCallback(SettingsActivity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public final void onActivityResult(Object result) {
		switch (kind) {
			case 0: {
				SettingsActivity.onExportResult(activity, (ActivityResult) result);
				return;
			}

			default: {
				SettingsActivity.onImportResult(activity, (ActivityResult) result);
				return;
			}
		}
	}
}
