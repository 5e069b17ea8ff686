/*
 * Shows a confirmation dialog before a quantity is added and reports the answer, with the mode it
 * was opened with, to an IntBoolCallback. Construction builds the message, adds both buttons,
 * shows the dialog and then attaches the real button handlers. The companion functions pass the
 * answer to the stored listener and then dismiss: OK reports false, and both the Cancel button and
 * a cancel report true.
 */
package app.ui

import android.app.AlertDialog
import android.content.Context
import com.telbedor.quickshoppingcalculator.R

class ConfirmAddQuantityDialog(pContext: Context,
    pMode: Int,
    pConfirmedAddQuantity: IntBoolCallback) : BaseAlertDialog(pContext) {

  /**
   * Listener that receives the user's selection of proper action
   */
  private val confirmListener: IntBoolCallback

  init {
    this.confirmListener = pConfirmedAddQuantity
    setTitle(hostContext.resources.getString(R.string.dialog_confirm_add_quantity_title))
    var message = hostContext.resources.getString(R.string.dialog_confirm_add_quantity_message1)
    // The message is built from fixed fragments joined by UiUtils.lineBreak() separators. Their
    // order is the reading order.
    var nextFragment = UiUtils.lineBreak()
    message += nextFragment
    nextFragment = hostContext.resources.getString(R.string.dialog_confirm_add_quantity_message2)
    message += nextFragment
    nextFragment = UiUtils.lineBreak()
    message += nextFragment
    nextFragment = hostContext.resources
        .getString(R.string.dialog_confirm_add_quantity_message3)
    // The %1 placeholder in the third fragment is replaced with the same OK caption the positive
    // button shows, so the text names the visible button. A fragment without %1 is added
    // unchanged.
    val buttonCaption = hostContext.resources.getString(android.R.string.ok)
    nextFragment = nextFragment.replace("%1", buttonCaption)
    message += nextFragment
    nextFragment = UiUtils.lineBreak()
    message += nextFragment
    nextFragment = UiUtils.lineBreak()
    message += nextFragment
    nextFragment = hostContext.resources.getString(R.string.dialog_confirm_add_quantity_message4)
    message += nextFragment
    nextFragment = UiUtils.lineBreak()
    message += nextFragment
    val behaviorText: String
    // The mode picks the closing sentence: 1 and 4 share message6, 2 uses message5 and 3 uses
    // message7. Any other mode ends the message after its last line break.
    when (pMode) {
      1,
      4 -> behaviorText = hostContext.resources
          .getString(R.string.dialog_confirm_add_quantity_message6)
      2 -> behaviorText = hostContext.resources
          .getString(R.string.dialog_confirm_add_quantity_message5)
      3 -> behaviorText = hostContext.resources
          .getString(R.string.dialog_confirm_add_quantity_message7)
      else -> behaviorText = ""
    }
    message += behaviorText
    setMessage(message)
    val noOpOnClickListener = NoOpDialogClickListener(0)
    setButton(AlertDialog.BUTTON_POSITIVE, hostContext.resources.getString(android.R.string.ok),
        noOpOnClickListener)
    setButton(AlertDialog.BUTTON_NEGATIVE, hostContext.resources.getString(android.R.string.cancel),
        noOpOnClickListener)
    setCancelable(true)
    setOnCancelListener(CancelDispatchListener(this, pMode, 0))
    // getButton returns the button views only after show() has created the dialog, so both
    // setOnClickListener calls must stay below this line. Setting a View click listener also
    // replaces AlertDialog's own button handling, which would otherwise dismiss the dialog on
    // every click.
    show()
    getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(ItemActionClickListener(this, pMode, 0))
    getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(ItemActionClickListener(this, pMode, 1))
  }

  companion object {

    @JvmField
    val ACTION_NONE: Int = 0

    /**
     * Disposes the dialog since the user has allowed the operation
     */
    @JvmStatic
    fun onOkClicked(pDialog: ConfirmAddQuantityDialog, pMode: Int) {
      pDialog.confirmListener.onConfirmAddQuantity(pMode, false)
      pDialog.dismiss()
    }

    @JvmStatic
    fun onCancelClicked(pDialog: ConfirmAddQuantityDialog, pMode: Int) {
      // The Cancel button reports true, the same as onCancelled, so the listener cannot tell these
      // two paths apart.
      pDialog.confirmListener.onConfirmAddQuantity(pMode, true)
      pDialog.dismiss()
    }

    /**
     * Disposes the dialog since the user has not allowed the add operation
     */
    @JvmStatic
    fun onCancelled(pDialog: ConfirmAddQuantityDialog, pMode: Int) {
      pDialog.confirmListener.onConfirmAddQuantity(pMode, true)
      pDialog.dismiss()
    }
  }
}
