package app.ui;

/**
 * Callback that reports a rate in hundredths, the dialog title and whether the entry was cancelled.
 */
public interface IndexedStringListener {

	void onEntryChosen(int rate, String title, boolean isCancel);
}
