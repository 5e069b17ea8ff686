/*
 * Cancel listener that sends a dismissed ChoiceDialog down the same ChoiceDialog.cancelDeletion
 * path as ButtonClickListener's cancel button.
 */
package app.ui;

import android.content.DialogInterface;

/**
 * On cancel, calls cancelDeletion with the captured index and kind.
 */
public final class ItemCancelListener implements DialogInterface.OnCancelListener {

    public final ChoiceDialog owner;
    public final int index;
    /**
     * Not a branch selector here: it fills cancelDeletion's third argument, the slot where
     * ButtonClickListener passes its code.
     */
    public final int kind;

    public ItemCancelListener(ChoiceDialog owner, int index, int kind) {
        this.owner = owner;
        this.index = index;
        this.kind = kind;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        ChoiceDialog.cancelDeletion(this.owner, this.index, kind);
    }
}
