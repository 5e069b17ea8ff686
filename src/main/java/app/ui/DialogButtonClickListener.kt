/*
 * Sends a click on a GroupController button by index: 0 clears the field, 1 submits it, and any
 * other index clears the price and dismisses.
 */
package app.ui

import android.view.View

class DialogButtonClickListener(val dialog: GroupController, val index: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (index) {
            0 -> GroupController.clearInput(dialog)
            1 -> dialog.submitInput()
            else -> GroupController.onDialogClear(dialog)
        }
    }
}
