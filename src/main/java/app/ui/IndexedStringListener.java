package app.ui;

/**
 * Callback that reports a code, the chosen string and whether the choice is final.
 */
public interface IndexedStringListener {

	void onEntryChosen(int code, String selected, boolean isFinal);
}
