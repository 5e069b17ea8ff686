/*
 * Cancel listener for two dialogs that need extra data when cancelled: the import dialog with its
 * position and item list, and the list name dialog with its text field and position.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import java.util.ArrayList;

public final class CancelDispatcher2 implements DialogInterface.OnCancelListener {

    public final BaseAlertDialog owner;
    public final int position;
    public final Object extra;
    public final int kind;

    public CancelDispatcher2(
        ImportDialog dialog,
        int position,
        ArrayList items
    ) {
        // Each constructor fixes kind by itself, so the ArrayList or EditText stored in extra
        // always matches the cast applied in onCancel.
        this.kind = 0;
        this.owner = dialog;
        this.position = position;
        this.extra = items;
    }

    public CancelDispatcher2(
        ListNameDialog dialog,
        EditText field,
        int position
    ) {
        this.kind = 1;
        this.owner = dialog;
        this.extra = field;
        this.position = position;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Cancelling an ImportDialog reports the import as cancelled rather than doing nothing.
        switch (this.kind) {
            case 0: {
                ImportDialog.cancelImport((ImportDialog) owner, position, (ArrayList) extra);
                break;
            }
            default: {
                // Kind 1 uses the same handler as the list name cancel button in
                // ViewClickDispatcher2, so cancelling the dialog and pressing cancel behave alike.
                ListNameDialog.onCancelPressed((ListNameDialog) owner, (EditText) extra, position);
                break;
            }
        }
    }
}
