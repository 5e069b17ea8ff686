package app.ui;

import java.util.ArrayList;

/**
 * Callback that receives the parsed items (or null), the import kind and a cancel flag.
 */
public interface ImportType {
	/**
	 * items can be null, so check it before reading it.
	 */
	void handleImportChoice(ArrayList<Item> items, int select, boolean canceled);
}
