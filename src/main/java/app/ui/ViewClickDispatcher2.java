/*
 * The constructor chosen decides the owner type and the payload. Import buttons carry the dialog's
 * position and item list with a caller-given kind. The list name button carries its text field
 * with a fixed kind of 2. onClick then casts owner and extra back according to kind.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;

/**
 * Click listener shared by import buttons and the list name cancel button.
 */
public final class ViewClickDispatcher2 implements View.OnClickListener {

    public final BaseAlertDialog owner;
    public final int position;
    public final Object extra;
    public final int kind;

    public ViewClickDispatcher2(
        ImportDialog dialog,
        int position,
        ArrayList items,
        int kind
    ) {
        // The kind is supplied by the caller here and must be 0 or 1, because any other value
        // reaches the default branch, which casts owner to ListNameDialog.
        this.kind = kind;
        this.owner = dialog;
        this.position = position;
        this.extra = items;
    }

    public ViewClickDispatcher2(
        ListNameDialog dialog,
        EditText field,
        int position
    ) {
        // A fixed kind of 2 sends this instance to the default branch, where extra is cast back to
        // the EditText stored here.
        this.kind = 2;
        this.owner = dialog;
        this.extra = field;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // Kinds 0 and 1 both confirm the import of the kind in position; the default cancels the
        // name input.
        switch (this.kind) {
            case 0: {
                ImportDialog.confirmImport(
                    (ImportDialog) owner,
                    position,
                    (ArrayList) extra
                );
                break;
            }
            case 1: {
                // This makes the same call with the same arguments as case 0, so kinds 0 and 1
                // cannot be told apart by their effect.
                ImportDialog.confirmImport(
                    (ImportDialog) owner,
                    position,
                    (ArrayList) extra
                );
                break;
            }
            default: {
                // Runs the same handler as CancelDispatcher2 kind 1, so the cancel button and a
                // dialog cancel lead to the same outcome.
                ListNameDialog.onCancelPressed(
                    (ListNameDialog) owner,
                    (EditText) extra,
                    position
                );
                break;
            }
        }
    }
}
