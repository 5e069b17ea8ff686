/*
 * Callback interface that receives a request code, an Intent and a result code, in that order.
 */
package app.ui;

import android.content.Intent;

public interface ActivityResultHandler {
	void onResult(int reqCode, Intent intent, int resultCode);
}
