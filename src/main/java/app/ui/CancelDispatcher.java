/*
 * Turns a dialog's cancel event, such as back press or touch outside, into a call on the owning
 * dialog class. An integer kind set at construction selects that call. One listener class
 * therefore serves many dialogs, and each dialog picks its behavior only by the kind it passes in.
 */
package app.ui;

import android.content.DialogInterface;

public final class CancelDispatcher implements DialogInterface.OnCancelListener {

    public final BaseAlertDialog owner;
    /**
     * The kind must match the owner's real class, because each case casts owner and a mismatch
     * throws ClassCastException when the dialog is cancelled.
     */
    public final int kind;

    public CancelDispatcher(BaseAlertDialog owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Cancelling can run different actions per dialog, including opening version dialogs in
        // case 7, not only cleanup.
        switch (kind) {
            case 0:
                // Kinds 11, 12 and 13 call the same ChoiceDialog methods as ClickDispatcher kinds
                // 3, 0 and 1, so for those dialogs cancelling acts like pressing that button.
                ChoiceDialog.cancelResetConsent((ChoiceDialog) owner);
                break;
            case 1:
                GroupController.onCancelled((GroupController) owner);
                break;
            case 2:
                OptionPresenter.onCancelled((OptionPresenter) owner);
                break;
            case 3:
                TaxRateDialog.onCancelled((TaxRateDialog) owner);
                break;
            case 4:
                // Kinds 4 and 9 both run SaveTargetDialog.onCancelled, so either value gives the
                // same result.
                SaveTargetDialog.onCancelled((SaveTargetDialog) owner);
                break;
            case 5:
                ChoiceDialog.cancelVersionInfo((ChoiceDialog) owner);
                break;
            case 6:
                ((ImageCaptureDialog) owner).onCancelled();
                break;
            case 7:
                ChoiceDialog.openVersionInfo((ChoiceDialog) owner);
                break;
            case 8:
                ((OperationDialog) owner).onCancelled();
                break;
            case 9:
                SaveTargetDialog.onCancelled((SaveTargetDialog) owner);
                break;
            case 10:
                TaxTargetDialog.onCancelled((TaxTargetDialog) owner);
                break;
            case 11:
                ChoiceDialog.clearTaxRate((ChoiceDialog) owner);
                break;
            case 12:
                ChoiceDialog.selectNoOperation((ChoiceDialog) owner);
                break;
            case 13:
                ChoiceDialog.cancelLanguage((ChoiceDialog) owner);
                break;
            default:
                // The default branch covers kind 14 and any other value outside 0 to 13, and it
                // always treats the owner as a ChoiceDialog.
                ChoiceDialog.selectNoListName((ChoiceDialog) owner);
                break;
        }
    }
}
