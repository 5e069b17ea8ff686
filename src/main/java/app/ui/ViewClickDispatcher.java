/*
 * Click listener for the export dialog's buttons. It passes the stored position to the dialog's OK
 * handler when kind is 0, and to its cancel handler for any other kind.
 */
package app.ui;

import android.view.View;

public final class ViewClickDispatcher implements View.OnClickListener {

    public final ExportDialog owner;
    public final int position;
    public final int kind;

    public ViewClickDispatcher(
        ExportDialog owner,
        int position,
        int kind
    ) {
        this.owner = owner;
        // The position is captured when the listener is built, so it reflects the row at that
        // moment and is not re-read at click time.
        this.position = position;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // Kind 0 confirms; any other value cancels, so an unexpected kind cancels.
        switch(this.kind) {
            case 0: {
                ExportDialog.onOkClicked(owner, position);
                break;
            }
            default: {
                ExportDialog.onCancelClicked(owner, position);
                break;
            }
        }
    }
}
