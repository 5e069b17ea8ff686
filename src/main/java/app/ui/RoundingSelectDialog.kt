package app.ui

import android.content.Context
import android.view.Gravity
import android.widget.Toast
import app.prefs.arrangeItems
import app.prefs.calculateTotal
import com.telbedor.quickshoppingcalculator.R

/**
 * Dialog that provides the user a list of selectable discount roundings to choose
 * from
 * @param pContext the Context from which it can get resources
 * @param pTitle the title of the dialog
 * @param pSelectedRounding the Listener that must see the selected discount rounding
 * @param pItems list of Item values of the list
 *
 */
class RoundingSelectDialog(pContext: Context,
    pTitle: String,
    pSelectedRounding: IntStringBoolListener,
    private val items: ArrayList<Item>) : ChoiceDialog(pContext, pTitle, pSelectedRounding) {

  /**
   * Invokes user provided action for the selected rounding mode and disposes this dialog.
   * Overrides to check the effect of the discount rounding on a copy of the head item;
   * a negative total shows an error message instead
   * @param pMode the selected rounding mode
   * @param pRoundingTitle the string indicating the label of the proposed rounding mode
   */
  override fun commitRounding(pMode: Int, pRoundingTitle: String) {
    // The rounding is tried on a trial group first, so a mode that makes the total negative is
    // never committed.
    val itemGroup = ItemGroup(this.items)
    val item: Item
    if (itemGroup.headItem != null) {
      // The head item is cloned so the trial rounding does not change the stored head item.
      item = itemGroup.headItem!!.clone()
    } else {
      // With no head item, a zero-valued one named after the list stands in, so the total can
      // still be computed.
      item = Item(itemGroup.listName, 0)
    }
    item.discountRounding = pMode
    itemGroup.headItem = item
    // A negative total keeps the dialog open with an error. Only a non-negative total commits the
    // choice.
    if (calculateTotal(arrangeItems(itemGroup.clonedItems, item, itemGroup.specialItem)) < 0) {
      val toast = Toast.makeText(hostContext, R.string.CM_ERR_0460, Toast.LENGTH_LONG)
      toast.setGravity(Gravity.CENTER, 0, 0)
      toast.show() // Show error.
    } else {
      super.commitRounding(pMode, pRoundingTitle)
    }
  }
}
