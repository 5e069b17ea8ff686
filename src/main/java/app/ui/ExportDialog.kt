/*
 * Builds and immediately shows a confirmation dialog whose title and three-part message are picked
 * by the integer type, then reports the user's choice to an IntBoolListener2 through the companion
 * functions. The constructor does all the work. It chooses string resources, joins them into one
 * message, installs placeholder button listeners and calls show(). Only after that does it replace
 * the OK and Cancel view listeners. Each companion function calls onFileMenuSelected with the
 * clicked id and a cancel flag before dismissing, so the listener runs while the dialog is still
 * open.
 */
package app.ui

import android.content.Context
import android.content.DialogInterface
import com.telbedor.quickshoppingcalculator.R
import util.StringFormatter

class ExportDialog(context: Context, type: Int, private val exportListener: IntBoolListener2) :
    BaseAlertDialog(context) {

    init {
        var stringToDisplay = ""
        var prefix1 = ""
        var prefix2 = ""
        var prefix3 = ""
        var message: String
        var suffix = ""

        // Types 3, 2, 4 and 1 each select their own title and message resources; any other value,
        // including 0 or a negative number, falls to the else branch.
        setTitle(context.resources.getString(
            when (type) {
                3 ->
                    R.string.dialog_item_export_for_mail_title
                2 ->
                    R.string.dialog_item_export_title
                4 ->
                    R.string.dialog_list_export_title
                1 ->
                    R.string.dialog_backup_execute_title
                else -> R.string.dialog_list_export_for_mail_title
            }
        ))

        // Every branch puts its first message plus a line break in prefix1, and sets suffix to its
        // last message passed to StringFormatter.replace with "%1" and the localized OK label.
        // Type 1 has no middle message, so it uses a bare line break as prefix2 and leaves prefix3
        // empty.
        when (type) {
            3 -> {
                prefix1 = context.resources.getString(R.string.dialog_item_export_for_mail_message1) + UiUtils.lineBreak()
                prefix2 = context.resources.getString(R.string.dialog_item_export_for_mail_message2) + UiUtils.lineBreak()
                prefix3 = UiUtils.lineBreak()
                stringToDisplay = context.resources.getString(R.string.dialog_item_export_for_mail_message3)
                suffix = StringFormatter.replace(stringToDisplay, "%1",
                    context.resources.getString(android.R.string.ok))
            }
            2 -> {
                prefix1 = context.resources.getString(R.string.dialog_item_export_message1) + UiUtils.lineBreak()
                prefix2 = context.resources.getString(R.string.dialog_item_export_message2) + UiUtils.lineBreak()
                prefix3 = UiUtils.lineBreak()
                stringToDisplay = context.resources.getString(R.string.dialog_item_export_message3)
                suffix = StringFormatter.replace(stringToDisplay, "%1",
                    context.resources.getString(android.R.string.ok))
            }
            4 -> {
                prefix1 = context.resources.getString(R.string.dialog_list_export_message1) + UiUtils.lineBreak()
                prefix2 = context.resources.getString(R.string.dialog_list_export_message2) + UiUtils.lineBreak()
                prefix3 = UiUtils.lineBreak()
                stringToDisplay = context.resources.getString(R.string.dialog_list_export_message3)
                suffix = StringFormatter.replace(stringToDisplay, "%1",
                    context.resources.getString(android.R.string.ok))
            }
            1 -> {
                prefix1 = context.resources.getString(R.string.dialog_backup_execute_message1) + UiUtils.lineBreak()
                prefix2 = UiUtils.lineBreak()
                stringToDisplay = context.resources.getString(R.string.dialog_backup_execute_message2)
                suffix = StringFormatter.replace(stringToDisplay, "%1",
                    context.resources.getString(android.R.string.ok))
            }
            else -> {
                prefix1 = context.resources.getString(R.string.dialog_list_export_for_mail_message1) + UiUtils.lineBreak()
                prefix2 = context.resources.getString(R.string.dialog_list_export_for_mail_message2) + UiUtils.lineBreak()
                prefix3 = UiUtils.lineBreak()
                stringToDisplay = context.resources.getString(R.string.dialog_list_export_for_mail_message3)
                suffix = StringFormatter.replace(stringToDisplay, "%1",
                    context.resources.getString(android.R.string.ok))
            }
        }
        // For type 2 this yields message1, break, message2, break, break, message3; for type 1 it
        // is message1, break, break, message2, so both end with a blank line before the final
        // text.
        message = prefix1 + prefix2 + prefix3 + suffix
        setMessage(message)

        // Each button gets a listener here because AlertDialog only shows a button whose text was
        // set through setButton; the real handling is attached after show().
        val noOpListener = NoOpDialogClickListener(2)
        setButton(DialogInterface.BUTTON_POSITIVE,
            context.resources.getString(android.R.string.ok), noOpListener)
        setButton(DialogInterface.BUTTON_NEGATIVE,
            context.resources.getString(android.R.string.cancel), noOpListener)
        setCancelable(true)
        setOnCancelListener(CancelDispatchListener(this, type, 1))
        // show() must come before getButton, which returns null until the dialog has been created.
        show()

        // Setting the button view's own click listener replaces AlertDialog's handler, which would
        // otherwise dismiss the dialog by itself, so closing now depends on the listener set here.
        this.getButton(DialogInterface.BUTTON_POSITIVE)
            .setOnClickListener(ViewClickDispatcher(this, type, 0))
        this.getButton(DialogInterface.BUTTON_NEGATIVE)
            .setOnClickListener(ViewClickDispatcher(this, type, 1))
    }

    companion object {
        const val DEFAULT_FLAGS = 0

        /**
         * OK reports no cancel before dismissing; the cancel button and cancelling report a cancel.
         */
        @JvmStatic
        fun onCancelled(currentDialog: ExportDialog, clickedId: Int) {
            currentDialog.exportListener.onFileMenuSelected(clickedId, true)
            currentDialog.dismiss()
        }

        /**
         * Same as onCancelled: reports the clicked id with a cancel flag of true, then dismisses.
         */
        @JvmStatic
        fun onCancelClicked(currentDialog: ExportDialog, clickedId: Int) {
            currentDialog.exportListener.onFileMenuSelected(clickedId, true)
            currentDialog.dismiss()
        }

        /**
         * The only companion function that reports false for the cancel flag.
         */
        @JvmStatic
        fun onOkClicked(currentDialog: ExportDialog, clickedId: Int) {
            currentDialog.exportListener.onFileMenuSelected(clickedId, false)
            currentDialog.dismiss()
        }
    }
}
