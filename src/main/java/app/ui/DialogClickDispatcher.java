/*
 * Click listener for the consent-reset confirmation of ChoiceDialog. Kind 0 resets the consent
 * status and any other kind cancels the reset.
 */
package app.ui;

import android.content.DialogInterface;

public final class DialogClickDispatcher implements DialogInterface.OnClickListener {

    public final ChoiceDialog owner;
    public final int kind;

    public DialogClickDispatcher(ChoiceDialog owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int mode) {
        // The pressed button is ignored; which action runs depends only on the kind each button's
        // listener was created with.
        switch (kind) {
            case 0:
                ChoiceDialog.resetConsentStatus(owner);
                break;
            default:
                ChoiceDialog.cancelResetConsent(owner);
                break;
        }
    }
}
