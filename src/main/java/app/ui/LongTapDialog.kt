/*
 * Shows a list of long-tap operations for a view and reports the outcome to the given
 * LongTapOperation. Each companion function passes the view to handleClipboardAction and then
 * dismisses the dialog.
 */
package app.ui

import android.content.Context
import android.content.DialogInterface
import android.view.View
import com.telbedor.quickshoppingcalculator.R

class LongTapDialog(pContext: Context, pView: View, pSelectedLongTapOperation: LongTapOperation) : BaseAlertDialog(pContext)
{
	private val operation: LongTapOperation

	companion object
	{
		// Handles a tap on an operation of the list.
		@JvmStatic
		fun onOperationSelected(dialog: LongTapDialog, pView: View, pItem: Int)
		{
			dialog.operation.handleClipboardAction(pView , false, pItem)
			// Dismisses the dialog.
			dialog.dismiss()
		}

		// Called when the dialog is cancelled.
		@JvmStatic
		fun onCancelled(pDialog: LongTapDialog, pView: View)
		{
			// A cancel passes true and -1 as the item, since no operation was chosen.
			pDialog.operation.handleClipboardAction(pView , true, -1)
			pDialog.dismiss()
		}

		// Called when the cancel button is pressed.
		@JvmStatic
		fun onCancelClick(pDialog: LongTapDialog, pView: View)
		{
			pDialog.operation.handleClipboardAction(pView, true, -1)
			pDialog.dismiss()
		}
	}

	init
	{
		this.operation = pSelectedLongTapOperation
		// The string array is copied into an ArrayList, the form createListView is given.
		val operations = ArrayList<String>()
		for (s in hostContext.resources.getStringArray(R.array.dialog_long_tap_operation_list))
		{
			operations.add(s)
		}
		val listListener = ItemClickListener2(this, pView, 1)

		setTitle(hostContext.resources.getString(R.string.dialog_long_tap_operation_list_title))
		setButton(DialogInterface.BUTTON_POSITIVE, hostContext.resources.getString(android.R.string.cancel), DialogClickListener(this, pView, 0))
		setOnCancelListener(DialogCancelListener(this, pView, 0))
		setView(createListView(operations, listListener))
		// Building the dialog is enough to display it.
		show()
	}
}
