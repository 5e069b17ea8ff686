/*
 * Shows the list-level tax settings from a string-array resource as a clickable list with a single
 * Cancel button, then opens a ChoiceDialog for the chosen entry. The listener passed to the
 * constructor must be a ListActivity, because onTaxTargetSelected casts it to one and uses it as
 * both the context and the listener.
 */
package app.ui

import android.app.AlertDialog
import android.content.Context
import com.telbedor.quickshoppingcalculator.ListActivity
import com.telbedor.quickshoppingcalculator.R

/**
 * Dialog with the list of selectable list-level tax settings to change
 */
class TaxTargetDialog(pContext: Context, pSelectedTargetListTaxSetting: ListTaxSettingListener) : BaseAlertDialog(pContext) {

  /**
   * Listener that receives the user's selection of proper action
   */
  private val selectedTaxSetting: ListTaxSettingListener

  init {
    this.selectedTaxSetting = pSelectedTargetListTaxSetting
    val selections = ArrayList<String>()
    val selectionsArray = hostContext.resources
        .getStringArray(R.array.dialog_list_tax_target_select_list)
    for (selection in selectionsArray) {
      selections.add(selection)
    }
    val clickListener = ItemClickListener(this, 4)
    setTitle(hostContext.resources.getString(R.string.dialog_list_tax_target_select_title))
    setButton(AlertDialog.BUTTON_POSITIVE,
        hostContext.resources.getString(android.R.string.cancel),
        ClickDispatcher(this, 6))
    setOnCancelListener(CancelDispatcher(this, 10))
    setView(createListView(selections, clickListener))
    show()
  }

  companion object {

    @JvmStatic
    fun onTaxTargetSelected(dialog: TaxTargetDialog, pWhich: Int) {
      // A listener that is not a ListActivity throws ClassCastException here. Entry 0 also needs
      // the listener to be a FlagChangeListener.
      val listTaxSetting = dialog.selectedTaxSetting as ListActivity
      // Indexes follow the order of the string array. Any index other than 0, 1 or 2 opens
      // nothing, but the dialog is still dismissed.
      when (pWhich) {
        0 -> {
          ChoiceDialog(listTaxSetting, (listTaxSetting as FlagChangeListener))
        }
        1 -> {
          val taxRoundingTitle = listTaxSetting.resources.getString(R.string.dialog_tax_rounding_title)
          ChoiceDialog(listTaxSetting, taxRoundingTitle, listTaxSetting)
        }
        2 -> {
          ChoiceDialog(listTaxSetting, listTaxSetting)
        }
      }
      dialog.dismiss()
    }

    /**
     * Disposes the dialog without a selection
     */
    @JvmStatic
    fun onCancelled(dialog: TaxTargetDialog) {
      dialog.dismiss()
    }

    /**
     * Disposes the dialog without a selection
     */
    @JvmStatic
    fun onCancelClick(dialog: TaxTargetDialog) {
      dialog.dismiss()
    }
  }
}
