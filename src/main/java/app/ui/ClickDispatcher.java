/*
 * Button click listener for alert dialogs. An integer kind set at construction maps a click to one
 * handler on the owning dialog class. The mode argument that reports which button was pressed is
 * never read, so each registered button needs its own instance with its own kind.
 */
package app.ui;

import android.content.DialogInterface;

public final class ClickDispatcher implements DialogInterface.OnClickListener {

    public final BaseAlertDialog owner;
    public final int kind;

    public ClickDispatcher(BaseAlertDialog owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int mode) {
        switch (kind) {
            // Several kinds share handlers with CancelDispatcher; for example, kind 0 here and
            // cancel kind 12 both call selectNoOperation.
            case 0:
                ChoiceDialog.selectNoOperation((ChoiceDialog) owner);
                break;
            case 1:
                ChoiceDialog.cancelLanguage((ChoiceDialog) owner);
                break;
            case 2:
                ((ImageCaptureDialog) owner).onCancelClick();
                break;
            case 3:
                ChoiceDialog.clearTaxRate((ChoiceDialog) owner);
                break;
            case 4:
                ((OperationDialog) owner).onCancelClick();
                break;
            case 5:
                SaveTargetDialog.onCancelClick((SaveTargetDialog) owner);
                break;
            case 6:
                TaxTargetDialog.onCancelClick((TaxTargetDialog) owner);
                break;
            case 7:
                ChoiceDialog.selectNoTax((ChoiceDialog) owner);
                break;
            case 8:
                ChoiceDialog.selectNoItem((ChoiceDialog) owner);
                break;
            default:
                // Kind 9 and any larger or negative value fall through to selectNoList.
                ChoiceDialog.selectNoList((ChoiceDialog) owner);
                break;
        }
    }
}
